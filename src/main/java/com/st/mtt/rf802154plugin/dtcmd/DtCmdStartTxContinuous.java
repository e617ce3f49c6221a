/*
 * Starts continuous transmission by queuing three commands: SET_CHANNEL with TX_Channel, SET_POWER
 * with PA_LEVEL, and a parameterless START_TX_CONTINUOUS. It then sends them one per completed
 * result. initDtCmd fills the queue and sends the first command. setCmdResult either sends the
 * next queued command or, once the queue is empty, reports "OK" without writing any data stream.
 * DtCmdStopTxContinuous sends the matching stop command.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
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

public class DtCmdStartTxContinuous extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTxContinuous.class.getName());
    
    /**
     * Holds the unsent commands in send order. An empty list means the latest result came from
     * START_TX_CONTINUOUS.
     */
    LinkedList<DeviceCmd> cmdList;

    
    public DtCmdStartTxContinuous() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace("BEGIN");

        // The command is stored directly in the inherited field rather than through
        // super.initDtCmd, which DtCmdOpen and DtCmdStopTxContinuous call.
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

        // Start TX continuous
        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_TX_CONTINUOUS, this);
        // The start command goes last, so channel and power are applied before transmission
        // begins.
        cmdList.add(tmpCmd);

        sendNextCommand();


        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartTxContinuous();
    }


    @Override
    public void setCmdResult(DeviceCmdResult result) {

        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            if (cmdList.isEmpty() == true) {
                // Three commands give three results. The first two each trigger a send, and the
                // third lands here.
                setResult("OK");
            } else {
                sendNextCommand();
            }
        } else {
            // On failure the queue is abandoned, so power or start may never be sent. A failure
            // with no error code is reported as "Error".
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            String errorCode = errorParam == null ? "Error" : errorParam.getString();
            sendError(errorCode);
        }
    }

    /**
     * Removes and sends the front command. It is called only right after the queue is filled, or
     * after the queue was found non-empty.
     */
    protected void sendNextCommand() {
        RfDevice device = pluginItf.getDevice();
        device.sendCommand(cmdList.pollFirst(), this);
    }

}
