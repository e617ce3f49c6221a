package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.ble.ACIManager;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;
import java.util.List;

/**
 * Stops the running scan at once: the plugin runs it without waiting for the scan to end.
 */
public class DtCmdStopScan extends DtCmdAciAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopScan();
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        dtCmdCurrent = currentDtCmd;
        // The result is set here in initDtCmd, so no ACI command is queued; a refused abort gives
        // the wrong-command error.
        if (ACIManager.getACIManager().abortCurrentDtcmd()) {
            setResult(CMD_RESULT_OK);
        } else {
            sendError(CMD_ERROR_WRONG_COMMAND);
        }
    }

    @Override
    public List<AciCmd> getAciCommands() {
        return new LinkedList<>();
    }
}
