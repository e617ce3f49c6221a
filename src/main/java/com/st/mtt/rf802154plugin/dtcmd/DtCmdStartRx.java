/*
 * Starts reception on a chosen channel by queuing two device commands, SET_CHANNEL carrying the
 * RX_Channel value and then START_RX, and sending them one at a time. initDtCmd builds the queue
 * and sends the first command. Each completed result delivered to setCmdResult sends the next, so
 * commands never overlap, and the first failure stops the chain with an error.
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

public class DtCmdStartRx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRx.class.getName());
    
    /**
     * Holds the pending device commands. sendNextCommand removes from the front, so the list only
     * ever holds commands not yet sent.
     */
    LinkedList<DeviceCmd> cmdList;

    
    public DtCmdStartRx() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace("BEGIN");

        dtCmdCurrent = currentDtCmd;

        cmdList = new LinkedList<DeviceCmd>();

        DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);
        String channel = dtCmdCurrent.getParameterValue("RX_Channel");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
        cmdList.add(tmpCmd);

        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX, this);
        cmdList.add(tmpCmd);

        sendNextCommand();

        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartRx();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {

        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            // An empty list means the result belongs to the last command. init sends SET_CHANNEL,
            // leaving one entry; its completion sends START_RX, leaving none; START_RX's
            // completion then reaches "OK".
            if (cmdList.isEmpty() == true) {
                setResult("OK");
            } else {
                sendNextCommand();
            }
        } else {
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            // A failure without an ERROR_CODE parameter is reported as the text "Error".
            String errorCode = errorParam == null ? "Error" : errorParam.getString();
            sendError(errorCode);
        }
    }

    protected void sendNextCommand() {
        RfDevice device = pluginItf.getDevice();
        // Removes and dispatches the front command with this object as requester. In this class it
        // is only called while the list holds at least one command.
        device.sendCommand(cmdList.pollFirst(), this);
    }

}
