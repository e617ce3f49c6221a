/*
 * Ends continuous transmission with one STOP_TX_CONTINUOUS command, sent as soon as the command is
 * initialised. The device's answer arrives in setCmdResult. On completion, the text of the
 * CMD_RESULT parameter becomes the command result. Otherwise the error code is reported, or
 * "Error" if there is none.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStopTxContinuous extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStopTxContinuous.class.getName());
    
    
    public DtCmdStopTxContinuous() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace("BEGIN");

        // Unlike DtCmdStopRx, setup goes through the base class before the device command is sent.
        super.initDtCmd(currentDtCmd);

        DeviceCmd stopCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_TX_CONTINUOUS, this);
        RfDevice device = pluginItf.getDevice();
        device.sendCommand(stopCmd, this);
        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopTxContinuous();
    }


    @Override
    public void setCmdResult(DeviceCmdResult result) {
        LOGGER.trace("BEGIN");
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            // The result text is whatever the device put in CMD_RESULT, not the fixed "OK" used by
            // the other commands.
            String errorMsg = result.getParam(Parameter.ParameterId.CMD_RESULT).getString();
            setResult(errorMsg);
        } else {
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            String errorCode = errorParam == null ? "Error" : errorParam.getString();
            sendError(errorCode);
        }
        LOGGER.trace("END");
    }
}
