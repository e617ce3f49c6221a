/*
 * Builds the one-command queue for a board reset: a single HCI_RESET ACI command with no parameter
 * bytes, in a new list on each call.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Resets the board.
 */
public class DtCmdHciReset extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdHciReset();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHciCmd.HCI_RESET));
        return result;
    }
}
