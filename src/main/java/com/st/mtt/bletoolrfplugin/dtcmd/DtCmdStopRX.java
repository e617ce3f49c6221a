/*
 * Ends the receiver test with HCI_LE_TEST_END and reports the packet count from the response
 * instead of the raw result.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Stops the receiver test; the result is the number of packets received, in decimal.
 */
public class DtCmdStopRX extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopRX();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));
        return result;
    }

    @Override
    public void setResult(String result) {
        // The text handed in is not used. The result is what returnedNumber gives for
        // CMD_PARAMETER_RX_NUMBER_OF_PACKETS, and a null there ends the command with
        // CMD_ERROR_UNDEFINED.
        String packets = returnedNumber(CMD_PARAMETER_RX_NUMBER_OF_PACKETS);
        if (packets == null) {
            sendError(CMD_ERROR_UNDEFINED);
        } else {
            super.setResult(packets);
        }
    }
}
