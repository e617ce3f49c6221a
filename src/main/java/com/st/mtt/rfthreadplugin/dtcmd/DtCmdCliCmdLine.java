package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.CmdCliLine;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

/**
 * Sends a command line typed by the user. It is done once the board echoes it; the output of the
 * board goes to the CMD_LINE data stream.
 */
public class DtCmdCliCmdLine extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

    public DtCmdCliCmdLine() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        // Command_Line is sent as typed. Once the echo completes it, later board lines arrive with
        // no command in flight and go to the CLI stream.
        String line = getDtCmd().getParameterValue(PARAM_COMMAND_LINE);
        pluginItf.getDevice().sendCommand(new CmdCliLine(line, this), this);
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdCliCmdLine();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            setResult("OK");
        } else {
            // An error result is expected to carry ERROR_CODE. Both error results built by
            // RfDevice do.
            sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        }
    }
}
