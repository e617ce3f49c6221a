/*
 * Queues one ACI_HAL_TONE_STOP command, with no parameter bytes, to end the tone that
 * DtCmdStartTone began.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Stops the tone.
 */
public class DtCmdStopTone extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopTone();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHalCmd.ACI_HAL_TONE_STOP));
        return result;
    }
}
