/*
 * Reads an attribute of a connected peer. takeOver queues a read carrying the connection and value
 * handles, then nextAction keeps the value of this connection's 0x0C07 event and returns it on its
 * 0x0C10 event.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;

/**
 * Reads the value of a characteristic; the value is the result of the action.
 */
public class PeerDeviceCharReader extends PeerDeviceCharAction {

    /**
     * Stays empty when 0x0C10 comes with no 0x0C07 before it, and a later 0x0C07 overwrites an
     * earlier one.
     */
    private String value = "";

    public PeerDeviceCharReader(PeerDevice peerDevice, String valueHandle, ItfAciCmd dtCmdObject) {
        super(peerDevice, valueHandle, dtCmdObject);
    }

    @Override
    public void takeOver() {
        queue(new AciCmd(EGATTCmd.ACI_GATT_READ_CHAR_VALUE, connectionAndHandle(0)));
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        // Checked first, so an error status or a lost connection ends the read even after a value
        // was kept.
        ActionStatus failure = failure(aciResp);
        if (failure != null) {
            return failure;
        }
        if (isMine(aciResp, "0x0C07")) {
            value = AciRespManager.getAttributeValue(aciResp);
        } else if (isMine(aciResp, "0x0C10")) {
            return new ActionStatus(value, Status.ACTION_COMPLETED);
        }
        return new ActionStatus("", Status.WAIT_MORE_EVENT);
    }
}
