/*
 * Sends CmdVersion to the device when initialised and answers the DTCommand from the device
 * result: the VERSION text as read on completion, otherwise the ERROR_CODE text.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.CmdVersion;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

/**
 * Reads the OpenThread version of the board; the result is the version text.
 */
public class DtCmdCliGetVersion extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

    public DtCmdCliGetVersion() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        pluginItf.getDevice().sendCommand(new CmdVersion(this), this);
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdCliGetVersion();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            // Unlike the 802.15.4 version command, the text is passed on untrimmed.
            setResult(result.getParam(Parameter.ParameterId.VERSION).getString());
        } else {
            // Each error result built in RfDevice and CmdVersion adds an ERROR_CODE parameter, so
            // it is read without a null check.
            sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        }
    }
}
