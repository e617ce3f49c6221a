/*
 * Rebuilds a connected peer's GATT profile in stages. takeOver copies the peer's connection handle
 * into the inherited connectionHandle field, clears the stored profile, starts primary-service
 * discovery and sets SERVICE_DISCOVERY_ONGOING. nextAction checks the status, resolves the event
 * type, then dispatches by peer state to the service, characteristic or descriptor phase handler.
 * The descriptor handler is overridden here: it records find-info responses and ends the action
 * with CONNECTED and ACTION_COMPLETED when the GATT procedure completes on this peer's handle.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * peerDevice, dtCmdObject, connectionHandle and lastStatus are assigned here without being
 * declared, so they are inherited from PeerDeviceBuilder and shared with its phase handlers.
 */
public class PeerDeviceProfile extends PeerDeviceBuilder implements PeerDeviceActionItf {

    private static final Logger LOGGER = LogManager.getLogger(PeerDeviceProfile.class.getName());


    private ActionStatus profileStatus;

    public PeerDeviceProfile(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
        this.peerDevice = peerDevice;
        this.dtCmdObject = dtCmdObject;
        profileStatus = new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    @Override
    public void takeOver() {

        LOGGER.warn("TAKE OVER address :" + peerDevice.getAddress());
        // The handle is captured once at takeOver; every later event is compared with this copy,
        // not with the peer's current value.
        connectionHandle = peerDevice.getConnectionHandle();
        // Clearing first keeps services from a previous discovery out of the new results.
        peerDevice.profile.cleanProfile();
        createDiscoveryAllPrimaryServices();
        peerDevice.setState(PeerDevice.DeviceState.SERVICE_DISCOVERY_ONGOING);
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDevice nextAction");

        lastStatus = AciRespManager.getStatus(aciResp);

        LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
        // Unlike connect and disconnect, an error status here also drops the peer to
        // NOT_CONNECTED.
        if (!"0x00".equals(lastStatus)) {
            peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
            profileStatus.setStatus(Status.CMD_STATUS_ERROR);
            return profileStatus;
        }

        // search reference
        EHCIEvents casSwitch = null;
        // This lookup breaks at the first match; an unknown event name leaves casSwitch null, and
        // that null is passed to the phase handlers.
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
                casSwitch = cas;
                break;
            }
        }


        // The peer state selects the phase, so phase handlers advance discovery by changing that
        // state; any other state just waits.
        switch (peerDevice.getState()) {
            case SERVICE_DISCOVERY_ONGOING:
                return nextActionServiceDiscoveryOngoing(aciResp, casSwitch);
            case CHARACTERISTICS_DISCOVERY_ONGOING:
                return nextActionCharacteristicsDiscoveryOngoing(aciResp, casSwitch);
            case DESCRIPTOR_DISCOVERY_ONGOING:
                return nextActionDescriptorsDiscoveryOngoing(aciResp, casSwitch);
            case CONNECTED:
            case CONNECTING:
            case NOT_CONNECTED:
            default:
                LOGGER.trace("return : WAIT_MORE_EVENT");
                profileStatus.setStatus(Status.WAIT_MORE_EVENT);
                return profileStatus;
        }
    }

    @Override
    protected ActionStatus nextActionDescriptorsDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        String eventName = AciRespManager.getEventCodeName(aciResp);

        // A null event type, from an unrecognised event name, keeps waiting rather than failing.
        if (casSwitch == null) {
            profileStatus.setStatus(Status.WAIT_MORE_EVENT);
            return profileStatus;
        }

        LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");
        String handle;
        switch (casSwitch) {
            case HCI_VENDOR_EVENT:
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);

                // Vendor events are told apart by their ecode string. A find-info response whose
                // handle matches is recorded, but it still falls through to WAIT_MORE_EVENT,
                // because only the procedure-complete event ends the phase.
                if (eCodeValue.equals("0x0C04")) {//"ACI_ATT_FIND_INFO_RESP_EVENT"

                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service " + this);
                        catchDataOfDescriptor(aciResp);
                    } else {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match");
                    }
                } else if (eCodeValue.equals("0x0C10")) {  //"ACI_GATT_PROCEDURE_COMPLETE_EVENT"
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle match");
                        LOGGER.debug("return : End of descriptor discovery");
                        // Descriptor discovery is the last phase, so its completion returns the
                        // peer to CONNECTED and ends the whole action.
                        peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
                        profileStatus.setStatus(Status.ACTION_COMPLETED);
                        return profileStatus;
                    } else {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle do not match");
                        profileStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return profileStatus;
                    }
                }
                LOGGER.trace("return : wait more event");
                profileStatus.setStatus(Status.WAIT_MORE_EVENT);
                return profileStatus;

            // If this peer's link drops mid-discovery, the action ends with PEER_DISCONNECTION and
            // NOT_CONNECTED, which is a separate outcome from a command error.
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace("handle match, return : PEER_DISCONNECTION");
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    profileStatus.setStatus(Status.PEER_DISCONNECTION);
                    return profileStatus;
                } else {
                    LOGGER.trace("handle do not math, return : wait more event");
                    profileStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return profileStatus;
                }
            default:
                LOGGER.trace("default case : return : wait more event");
                profileStatus.setStatus(Status.WAIT_MORE_EVENT);
                return profileStatus;
        }
    }
}
