/*
 * Drives a connection to one peer device as a small state machine. takeOver hands a GAP
 * create-connection command to the command object and moves the peer from NOT_CONNECTED to
 * CONNECTING. Each incoming ACI response is then passed to nextAction, which updates and returns
 * one shared status object: wait for more events, command error, or completed. Completion needs an
 * LE connection-complete meta event: the connection handle is copied from it when its peer address
 * matches this peer, and a matching handle moves the peer to CONNECTED. nextAction ignores every
 * event unless the peer is CONNECTING, so takeOver has to run first.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDeviceConnect implements PeerDeviceActionItf {
    private static final Logger LOGGER = LogManager.getLogger(PeerDeviceConnect.class.getName());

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
    protected final ActionStatus connectStatus;

    /**
     * Clearing the peer's handle means only a handle captured by catchDataOfDevice during this
     * action can match in nextActionCheckMetaEvent.
     */
    public PeerDeviceConnect(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
        this.peerDevice = peerDevice;
        this.dtCmdObject = dtCmdObject;
        // One status instance is created here and changed on every call, so each returned
        // reference is the same object and shows the latest outcome.
        connectStatus = new ActionStatus("", Status.WAIT_MORE_EVENT);
        peerDevice.setConnectionHandle("");
    }

    @Override
    public void takeOver() {
        LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
        // Only a NOT_CONNECTED peer gets the command; any other state just logs a warning, queues
        // nothing and leaves the state unchanged.
        if (peerDevice.getState().equals(PeerDevice.DeviceState.NOT_CONNECTED)) {
            addGAPConnectionAciCmd();
            peerDevice.setState(PeerDevice.DeviceState.CONNECTING);
        } else {
            LOGGER.warn("Peer Device state is not correct");

        }
    }


    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDeviceconnector nextAction");
        String lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
        // Any status other than exactly "0x00", a null status included, reports CMD_STATUS_ERROR
        // before the event is examined, and the peer stays CONNECTING.
        if (!"0x00".equals(lastStatus)) {
            connectStatus.setStatus(Status.CMD_STATUS_ERROR);
            return connectStatus;
        }
        // search reference
        EHCIEvents casSwitch = null;
        // Maps the event name to an enum constant by its literal; with no break the last matching
        // literal wins, and an unknown name leaves null, which falls to the WAIT_MORE_EVENT
        // branch.
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
                casSwitch = cas;
            }
        }
        if ((peerDevice.getState() == PeerDevice.DeviceState.CONNECTING) && (casSwitch != null)) {
            LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");
            // Command status, command complete and vendor events are intermediate
            // acknowledgements, so only an LE meta event can end the connection.
            switch (casSwitch) {
                case HCI_COMMAND_STATUS_EVENT:
                case HCI_COMMAND_COMPLETE_EVENT:
                case HCI_VENDOR_EVENT:
                    LOGGER.trace("return : wait more event");
                    connectStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return connectStatus;
                case HCI_LE_META_EVENT:

                    return nextActionCheckMetaEvent(aciResp);

                default:
                    LOGGER.trace("default case : return WAIT_MORE_EVENT");
                    connectStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return connectStatus;
            }
        } else {
            LOGGER.trace("return : wait more event");
            connectStatus.setStatus(Status.WAIT_MORE_EVENT);
            return connectStatus;
        }
    }

    /**
     * Only the LE connection-complete sub-event, compared with the enum constant's name, can
     * complete the action; any other sub-event keeps waiting.
     */
    private ActionStatus nextActionCheckMetaEvent(AciResp aciResp) {
        String subEventCodeName = AciRespManager.getSubEventCodeName(aciResp);

        if (subEventCodeName.equals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name())) {
            // The handle is copied from the event onto the peer only when the event is for this
            // peer's address; the comparison that follows then tells this peer's event apart.
            if (peerDevice.getAddress().equalsIgnoreCase(AciRespManager.getPeerAddress(aciResp))) {
                catchDataOfDevice(aciResp);
            }
            // The handle is read whether or not the address matched. For example, if another
            // peer's event carries handle 0x0801, this peer's handle was never set from it, the
            // comparison fails and this peer keeps waiting.
            String handle = AciRespManager.getConnectionHandleValue(aciResp);
            if (handle.equals(peerDevice.getConnectionHandle())) {
                LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle match");
                LOGGER.debug("return : HCI_LE_CONNECTION_COMPLETE_EVENT - Move to CONNECTED state");
                // The state change comes before the status, so a caller that sees ACTION_COMPLETED
                // always finds the peer CONNECTED.
                peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
                connectStatus.setStatus(Status.ACTION_COMPLETED);
                return connectStatus;
            } else {
                LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle do not match");
                connectStatus.setStatus(Status.WAIT_MORE_EVENT);
                return connectStatus;
            }
        } else {
            LOGGER.trace("return : wait more event");
            connectStatus.setStatus(Status.WAIT_MORE_EVENT);
            return connectStatus;
        }
    }

    /**
     * Add connection command
     */
    private void addGAPConnectionAciCmd() {
        // Builds the 24-byte create-connection parameter block at fixed offsets. Worked values:
        // scan interval and window 0x01D0 = 464 × 0.625 ms = 290 ms; connection interval 0x020 =
        // 32 × 1.25 ms = 40 ms; supervision timeout 0x015E = 350 × 10 ms = 3.5 s; connection
        // length 0x0030 = 48 × 0.625 ms = 30 ms.
        byte[] param = new byte[24];


        // scanInterval in 0,625 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 0, 2);
        //scanWindow in 0,625 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 2, 2);
        //peer address type
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddressType(), 1), 0, param, 4, 1);
        //peer address
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddress(), 6), 0, param, 5, 6);
        //own address type 0 means public address
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x00", 1), 0, param, 11, 1);
        //conIntervalMin in 1,25 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x020", 2), 0, param, 12, 2);
        //conIntervalMax in 1,25 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x020", 2), 0, param, 14, 2);
        //Connection latency
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0000", 2), 0, param, 16, 2);
        //supervisionTimeout in 10 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x015E", 2), 0, param, 18, 2);
        //ConnectionLengthMin in 0,625 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0030", 2), 0, param, 20, 2);
        //connectionLengthMax in 0,625 ms slot
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0030", 2), 0, param, 22, 2);


        AciCmd newAciCmd = new AciCmd(EGAPCmd.ACI_GAP_CREATE_CONNECTION, param);
        // The command is only handed to the command object here; nextAction relies on it being
        // sent and producing the events it consumes.
        dtCmdObject.setAdditionalCommand(newAciCmd);
        LOGGER.debug("ACI_GAP_CREATE_CONNECTION AciCmd is added for the device [" + peerDevice.getName() + "] ");

    }

    /**
     * Walks every element of the response and matches each parameter name case-insensitively
     * against the enum. Only CONNECTION_HANDLE changes anything: its raw value is converted to a
     * string and stored on the peer. Names matching no constant are skipped, and if several handle
     * elements appear, the last one wins.
     */
    private void catchDataOfDevice(AciResp aciResp) {
        LOGGER.trace("BEGIN");
        for (AciRespElement aciPkt : aciResp.getAciPacketResp()) {
            LOGGER.debug("Param = " + aciPkt.getParameters());
            EHciEventParameters casSwitch = null;
            String line_parameters = aciPkt.getParameters();
            for (EHciEventParameters cas : EHciEventParameters.values()) {
                if (line_parameters.equalsIgnoreCase(cas.name())) {
                    casSwitch = cas;
                    break;
                }
            }
            if (casSwitch != null) {
                switch (casSwitch) {
                    case ADDRESS_TYPE:
                    case SUBEVENT_CODE:
                    case ROLE:
                    case PEER_ADDRESS_TYPE:
                    case CONN_LATENCY:
                    case CONN_INTERVAL:
                    case SUPERVISION_TIMEOUT:
                    case MASTER_CLOCK_ACCURACY:
                    case STATUS:
                    case PEER_ADDRESS:
                        break;
                    case CONNECTION_HANDLE:
                        peerDevice.setConnectionHandle(GenericFunctions.convertRawToString(aciPkt.getValue()));
                        LOGGER.debug("Connection Handle = [" + peerDevice.getConnectionHandle() + "]");
                        break;
                    // Reached only by enum constants not listed above; it logs and changes
                    // nothing.
                    default:
                        LOGGER.warn("Unexpected value in switch case" + casSwitch);
                        break;
                }
            }
        }
    }

}
