package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * Writes the value of a characteristic or a descriptor, and waits for the answer of the peer.
 */
public class PeerDeviceCharWriter extends PeerDeviceCharAction {

    private final byte[] value;

    /**
     * @param length   length of the value in bytes
     * @param hexValue the value in hex
     */
    public PeerDeviceCharWriter(PeerDevice peerDevice, String handle, int length, String hexValue, ItfAciCmd dtCmdObject) {
        super(peerDevice, handle, dtCmdObject);
        this.value = GenericFunctions.getBytesFromHexadecimalString(hexValue, length);
    }

    /**
     * @return connection handle, attribute handle, length and value
     */
    protected byte[] writeParams() {
        // Layout: 4 bytes of handles, the length at byte 4, the value from byte 5. A 3-byte value
        // gives 8 bytes.
        byte[] param = connectionAndHandle(1 + value.length);
        // The length takes one byte, so values are meant to stay within 255 bytes.
        param[4] = (byte) value.length;
        System.arraycopy(value, 0, param, 5, value.length);
        return param;
    }

    @Override
    public void takeOver() {
        queue(new AciCmd(EGATTCmd.ACI_GATT_WRITE_CHAR_VALUE, writeParams()));
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        ActionStatus failure = failure(aciResp);
        if (failure != null) {
            return failure;
        }
        // Ecode 0x0C10 on this connection is the answer of the peer; every other event keeps the
        // action waiting.
        return new ActionStatus("", isMine(aciResp, "0x0C10") ? Status.ACTION_COMPLETED : Status.WAIT_MORE_EVENT);
    }
}
