package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Starts a tone on a channel (CHANNEL_ID) at a PA level, both in hex.
 */
public class DtCmdStartTone extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartTone();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // The PA level is set before the tone starts; the second byte of the tone command stays 0.
        result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, new byte[] {0, params("PA_LEVEL", 1)[0]}));
        result.add(new AciCmd(EHalCmd.ACI_HAL_TONE_START, new byte[] {params("CHANNEL_ID", 1)[0], 0}));
        return result;
    }
}
