/*
 * Stops reception with a single STOP_RX command and publishes its counts to the RX_RESULT data
 * stream. initDtCmd sends the command. setCmdResult then copies the total frames, LQI and RSSI
 * into the stream items "frameReceived", "lqi" and "rssi", commits them and reports "OK". A
 * failure whose code is "RX_NO_FRAME_RECEIVED." becomes a success with zero frames. Other failures
 * report their code.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rf802154plugin.DeviceCmdGeneric;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStopRx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStopRx.class.getName());

    
    public DtCmdStopRx() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace("BEGIN");

        dtCmdCurrent = currentDtCmd;

        DeviceCmd stopRxCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_RX, this);
        RfDevice device = pluginItf.getDevice();
        device.sendCommand(stopRxCmd, this);
        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopRx();
    }


    @Override
    public void setCmdResult(DeviceCmdResult result) {

        LOGGER.trace("BEGIN");

        // Get DataStream
        DTDataStream ds = pluginItf.getDataStream("RX_RESULT");
        // The stream is checked before the status, so a missing RX_RESULT fails the command even
        // when the device succeeded.
        if (ds == null) {
            sendError("Error");
        } else if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
        	// Each item is written only if the device returned that parameter. Absent ones are
        	// left as they were before the commit.
        	setDataStreamResult(result, Parameter.ParameterId.RX_NB_TOTAL, ds,"frameReceived");
        	setDataStreamResult(result, Parameter.ParameterId.RX_LQI, ds,"lqi");
        	setDataStreamResult(result, Parameter.ParameterId.RX_RSSI, ds,"rssi");
            ds.confirmItemChanges();
            setResult("OK");
        } else {
        	Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
        	
        	// A missing code becomes "Error". That text does not match the no-frame code, so it
        	// always reaches sendError.
        	if( errorParam == null)
        	    errorCode = "Error";
        	else
        	    errorCode = errorParam.getString();
            // Check if it is "not error" error code, ie not receive any frame
            if( "RX_NO_FRAME_RECEIVED.".equals(errorCode)) {
                // Only frameReceived is written in this case. lqi and rssi keep their previous
                // values.
                ds.setValue("frameReceived", "0");
                ds.confirmItemChanges();
                setResult("OK");
            } else 
                sendError(errorCode);
        }
        LOGGER.trace("END");

    }

    /**
     * Copies one result parameter into a stream item as text, skipping parameters that are absent.
     */
    private void setDataStreamResult(DeviceCmdResult result, Parameter.ParameterId paramId, DTDataStream ds, String dataItem) {
        Parameter data = result.getParam(paramId);
        if( data != null)
            ds.setValue(dataItem, data.getString());

    }

}
