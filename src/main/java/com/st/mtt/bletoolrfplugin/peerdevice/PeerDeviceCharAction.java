package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * A read or write of an attribute of a connected peer: it queues one ACI command on the
 * connection, then follows the events of that connection.
 */
abstract class PeerDeviceCharAction implements PeerDeviceActionItf {

    protected final PeerDevice peerDevice;
    protected final String handle;
    private final ItfAciCmd dtCmdObject;

    PeerDeviceCharAction(PeerDevice peerDevice, String handle, ItfAciCmd dtCmdObject) {
        this.peerDevice = peerDevice;
        this.handle = handle;
        this.dtCmdObject = dtCmdObject;
    }

    /**
     * @return the connection handle and the attribute handle, then room for the given bytes
     */
    protected byte[] connectionAndHandle(int extraBytes) {
        // Bytes 0-1 hold the connection handle, 2-3 the attribute handle, and the extra bytes
        // follow. With extraBytes 0 the array is 4 bytes.
        byte[] param = new byte[4 + extraBytes];
        GenericFunctions.paramCopyBytesFromHexadecimalString(peerDevice.getConnectionHandle(), 2, param, 0);
        GenericFunctions.paramCopyBytesFromHexadecimalString(handle, 2, param, 2);
        return param;
    }

    protected void queue(AciCmd cmd) {
        // The command is only handed to the command object; this method does not wait for it.
        dtCmdObject.setAdditionalCommand(cmd);
    }

    /**
     * @return true when the response is the vendor event of this Ecode on this connection
     */
    protected boolean isMine(AciResp aciResp, String ecode) {
        // Both the Ecode and the connection must match, so events of other connections never end
        // this action. The Ecode is compared ignoring case.
        return ecode.equalsIgnoreCase(AciRespManager.getEcodeValue(aciResp))
                && peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp));
    }

    /**
     * @return the status of a failed command, a GATT error or the loss of the connection, or null
     */
    protected ActionStatus failure(AciResp aciResp) {
        // Event code 0x05 counts as lost only when it names this connection.
        boolean lost = "0x05".equals(AciRespManager.getEventCodeValue(aciResp))
                && peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp));
        // Any status other than "0x00" fails the action, as does Ecode 0x0C11 on this connection.
        // This check runs before any success test in the subclasses.
        if (!"0x00".equals(AciRespManager.getStatus(aciResp)) || lost || isMine(aciResp, "0x0C11")) {
            return new ActionStatus("", Status.CMD_STATUS_ERROR);
        }
        return null;
    }
}
