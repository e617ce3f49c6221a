/*
 * Asks the board for its 802.15.4 CLI version as soon as the command is initialised. It answers
 * the DTCommand when the device result arrives: the trimmed VERSION text on completion, otherwise
 * the ERROR_CODE text, or "Error" when the result has no code.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.CmdVersionRF802154;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;

/**
 * Reads the version of the 802.15.4 CLI of the board; the result is the version text.
 */
public class DtCmdGetVersion extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    public DtCmdGetVersion() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        // This object both creates the device command and receives its result through
        // setCmdResult; pluginItf must already be set through setDataStreamItf.
        pluginItf.getDevice().sendCommand(new CmdVersionRF802154(this), this);
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdGetVersion();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            setResult(result.getParam(Parameter.ParameterId.VERSION).getString().trim());
        } else {
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            sendError(errorParam == null ? "Error" : errorParam.getString());
        }
    }
}
