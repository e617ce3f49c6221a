/*
 * Writes without waiting for the peer. It sends the parent's parameters (connection handle,
 * attribute handle, length byte, value) under another opcode, and completes on the first 0x0E
 * event that passes the failure check.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;

/**
 * Writes the value of a characteristic without response: done once the board took the command.
 */
public class PeerDeviceCharWriterNoResp extends PeerDeviceCharWriter {

    public PeerDeviceCharWriterNoResp(PeerDevice peerDevice, String handle, int length, String hexValue,
            ItfAciCmd dtCmdObject) {
        super(peerDevice, handle, length, hexValue, dtCmdObject);
    }

    @Override
    public void takeOver() {
        queue(new AciCmd(EGATTCmd.ACI_GATT_WRITE_WITHOUT_RESP, writeParams()));
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        ActionStatus failure = failure(aciResp);
        if (failure != null) {
            return failure;
        }
        // The failure check above has already turned a non-zero status into an error, so a 0x0E
        // event reaching here completes the write.
        boolean taken = "0x0E".equals(AciRespManager.getEventCodeValue(aciResp));
        return new ActionStatus("", taken ? Status.ACTION_COMPLETED : Status.WAIT_MORE_EVENT);
    }
}
