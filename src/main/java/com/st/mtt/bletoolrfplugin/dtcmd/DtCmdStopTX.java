/*
 * Queues the end of the test and then the read of the transmit packet counter, in that order, and
 * reports the counter instead of the raw result.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Stops the transmitter test, then reads its counter: the result is the number of packets sent,
 * in decimal.
 */
public class DtCmdStopTX extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStopTX();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));
        // The counter is read in the command that follows HCI_LE_TEST_END, once the test has been
        // ended.
        result.add(new AciCmd(EHalCmd.ACI_HAL_LE_TX_TEST_PACKET_NUMBER));
        return result;
    }

    @Override
    public void setResult(String result) {
        // When returnedNumber gives no value for CMD_PARAMETER_TX_PACKET_COUNTER, the command ends
        // with CMD_ERROR_UNDEFINED instead of a result.
        String packets = returnedNumber(CMD_PARAMETER_TX_PACKET_COUNTER);
        if (packets == null) {
            sendError(CMD_ERROR_UNDEFINED);
        } else {
            super.setResult(packets);
        }
    }
}
