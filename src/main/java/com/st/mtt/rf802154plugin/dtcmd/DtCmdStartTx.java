/*
 * Starts a frame transmission by queuing three device commands in order: SET_CHANNEL, SET_POWER
 * and START_TX. The last carries the frame, frame count and option parameters, all taken from the
 * command as strings. Commands go out one at a time: initDtCmd sends the first, and each completed
 * result in setCmdResult sends the next. When the last one completes, its transmitted-frame count
 * is written to the TX_RESULT data stream before the command reports "OK". Any failure ends the
 * chain with the device's error code.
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

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStartTx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTx.class.getName());
    
    /**
     * Holds the commands not yet sent. The front is removed as each one is dispatched, so an empty
     * list marks the last result.
     */
    LinkedList<DeviceCmd> cmdList;

    
    public DtCmdStartTx() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace("BEGIN");

        dtCmdCurrent = currentDtCmd;

        cmdList = new LinkedList<DeviceCmd>();

        // Set Channel parameter 
        String channel = dtCmdCurrent.getParameterValue("TX_Channel");

        DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
        cmdList.add(tmpCmd);

        // Set Pa level Tx parameter       
        String level = dtCmdCurrent.getParameterValue("PA_LEVEL");

        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_POWER, this);
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_LEVEL, level, Parameter.ParameterType.STRING));
        cmdList.add(tmpCmd);

        // Start TX
        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_TX, this);
        // Set Tx Frame parameter       
        String txFrame = dtCmdCurrent.getParameterValue("TX_Frame");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_FRAME, txFrame, Parameter.ParameterType.STRING));

        // Set nb Frame Tx parameter       
        String nbFrame = dtCmdCurrent.getParameterValue("NB_Frame");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.NB_FRAME, nbFrame, Parameter.ParameterType.STRING));

        // Set frame option parameter       
        String frameOption = dtCmdCurrent.getParameterValue("Optionnal_Parameter");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.FRAME_OPTION, frameOption, Parameter.ParameterType.STRING));

        // START_TX is queued last, so channel and power are sent and completed before transmission
        // starts.
        cmdList.add(tmpCmd);

        sendNextCommand();


        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartTx();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {

        LOGGER.trace("BEGIN");


        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

            // Reached only after START_TX completes, because the two earlier commands were already
            // removed from the queue.
            if (cmdList.isEmpty() == true) {
                // Get DataStream
                DTDataStream ds = pluginItf.getDataStream("TX_RESULT");
                // Without the TX_RESULT stream nothing can be recorded, so the command fails with
                // "Error" even though the device succeeded.
                if (ds == null) {
                    sendError("Error");
                    return;
                }
                
            	// Only START_TX's result is consulted here. Its frame count is stored under the
            	// item "nbOfTxComplete".
            	setDataStreamResult(result, Parameter.ParameterId.NB_OF_TX_FRAME, ds,"nbOfTxComplete");
                // Commits the item written above. If the count was absent, nothing was written,
                // but the commit still happens.
                ds.confirmItemChanges();
                setResult("OK");
            } else {
                sendNextCommand();
            }
        } else {
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            String errorCode = errorParam == null ? "Error" : errorParam.getString();
            sendError(errorCode);
        }
    }
    /**
     * Copies one result parameter into a named data-stream item as a string. It does nothing when
     * the parameter is absent.
     */
    private void setDataStreamResult(DeviceCmdResult result, Parameter.ParameterId paramId, DTDataStream ds, String dataItem) {
        Parameter data = result.getParam(paramId);
        if( data != null)
            ds.setValue(dataItem, data.getString());

    }


    /**
     * Dispatches the front command with this object as requester. In this class it is only called
     * while the queue holds at least one command.
     */
    protected void sendNextCommand() {
        RfDevice device = pluginItf.getDevice();
        device.sendCommand(cmdList.pollFirst(), this);
    }

}
