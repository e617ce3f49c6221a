/*
 * Tears down the connection to one peer. takeOver hands a GAP terminate command, built from the
 * peer's stored handle, to the command object and sets DISCONNECTION_ONGOING. nextAction then
 * consumes responses and reports completion only for a disconnection-complete event that carries
 * the peer's handle, which also moves the peer to NOT_CONNECTED. A non-"0x00" status reports an
 * error and leaves the state unchanged.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDeviceDisconnect implements PeerDeviceActionItf {
    private final static Logger LOGGER = LogManager.getLogger(PeerDeviceDisconnect.class.getName());

    /**
     * Device on which the actions are performed
     */
    private final PeerDevice peerDevice;

    /**
     * list of command to the ACI Layer
     */
    private final ItfAciCmd dtCmdObject;

    /**
     * Define Device Status return after command
     */
    protected final ActionStatus disconnectStatus;


    public PeerDeviceDisconnect(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {

        this.peerDevice = peerDevice;
        this.dtCmdObject = dtCmdObject;
        // A single status object is reused and mutated by every nextAction call.
        disconnectStatus = new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    @Override
    public void takeOver() {
        LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
        // Any state other than NOT_CONNECTED triggers termination, including CONNECTING and the
        // discovery states, as long as the peer holds a handle to put in the command.
        if ((!peerDevice.getState().equals(PeerDevice.DeviceState.NOT_CONNECTED))) {
            addGAPDisconnectionAciCmd();
            peerDevice.setState(PeerDevice.DeviceState.DISCONNECTION_ONGOING);
        } else {
            LOGGER.warn("Peer Device state is not correct");
        }
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        LOGGER.trace("BEGIN PeerDevicedisconnect nextAction");

        String eventName = AciRespManager.getEventCodeName(aciResp);
        String lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
        // An error status leaves the peer in DISCONNECTION_ONGOING, so the caller decides what
        // follows.
        if (!"0x00".equals(lastStatus)) {
            disconnectStatus.setStatus(Status.CMD_STATUS_ERROR);
            return disconnectStatus;
        }

        // search reference
        EHCIEvents casSwitch = null;
        // Same name-to-enum lookup as the connect action: no break, and an unknown name gives null
        // and keeps waiting.
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
                casSwitch = cas;
            }
        }

        if ((peerDevice.getState() == PeerDevice.DeviceState.DISCONNECTION_ONGOING) && (casSwitch != null)) {
            LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");
            // Acknowledgement and meta events arriving while the terminate is pending only keep
            // the action waiting.
            switch (casSwitch) {
                case HCI_COMMAND_STATUS_EVENT:
                case HCI_COMMAND_COMPLETE_EVENT:
                case HCI_VENDOR_EVENT:
                case HCI_LE_META_EVENT:
                    LOGGER.trace("return : wait more event");
                    disconnectStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return disconnectStatus;
                case HCI_DISCONNECTION_COMPLETE_EVENT:
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    // A disconnection event for another handle belongs to a different link, so the
                    // action keeps waiting for its own.
                    if (peerDevice.getConnectionHandle().equals(handle)) {
                        LOGGER.debug("HCI_DISCONNECTION_COMPLETE_EVENT, handle match");
                        peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                        disconnectStatus.setStatus(Status.ACTION_COMPLETED);
                        return disconnectStatus;
                    } else {
                        LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle do not match");
                        disconnectStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return disconnectStatus;
                    }
                default:
                    LOGGER.trace("default case : return WAIT_MORE_EVENT");
                    disconnectStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return disconnectStatus;
            }
        } else {
            LOGGER.trace("return : wait more event");
            disconnectStatus.setStatus(Status.WAIT_MORE_EVENT);
            return disconnectStatus;
        }
    }

    /**
     * add Disconnection command to the Action List
     */
    private void addGAPDisconnectionAciCmd() {

        // Three bytes: the two-byte connection handle at offsets 0 and 1, then the one-byte reason
        // code at offset 2.
        byte[] param = new byte[3];

        //connectionHandle
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getConnectionHandle(), 2), 0, param, 0, 2);
        //reason - remote user terminated connection (0x13)
        param[2] = 19;
        //the command "ACI_GAP_TERMINATE" is added to Action List
        AciCmd newAciCmd = new AciCmd(EGAPCmd.ACI_GAP_TERMINATE, param);
        // The command object is only given the command; the events that complete the action come
        // back through nextAction.
        dtCmdObject.setAdditionalCommand(newAciCmd);
        LOGGER.info("Add ACI_GAP_TERMINATE AciCmd with connectionHandle = [" + peerDevice.getConnectionHandle() + "]");
    }

}
