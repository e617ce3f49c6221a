/*
 * Queues one ACI_HAL_RX_START command whose parameter is the single byte that params builds from
 * the RX_Channel parameter.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Starts the reception on a channel, to read the RSSI.
 */
public class DtCmdStartRxRssi extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartRxRssi();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // The reception stays on after this command; DtCmdStartRxRssi has no step that stops it.
        result.add(new AciCmd(EHalCmd.ACI_HAL_RX_START, params("RX_Channel", 1)));
        return result;
    }
}
