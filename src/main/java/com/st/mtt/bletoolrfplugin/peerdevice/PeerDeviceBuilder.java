/*
 * Turns an advertising report into a PeerDevice, then, as a peer-device action, drives connection
 * and GATT discovery from the device state. takeOver hands the connection to a PeerDeviceConnect.
 * Once it completes, each phase queues its next ACI command on the DtCmd through
 * setAdditionalCommand and sets the state that tells nextAction how to read the next responses.
 * Services come from 0x0C0A events, characteristics from 0x0C06 events one service at a time, and
 * descriptors from 0x0C04 events over one range; a 0x0C10 event on this connection ends each
 * phase. Any response whose status is not 0x00 stops the action with CMD_STATUS_ERROR.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTDescriptor;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a peer device from its advertising data, then connects to it and walks its GATT profile:
 * primary services, the characteristics of each, then the descriptors of the whole range; it then
 * disconnects. The fields of the events come most significant byte first, so the lists are turned
 * back to the order of the air before they are read.
 */
public class PeerDeviceBuilder implements PeerDeviceActionItf {

    private static final Logger LOGGER = LogManager.getLogger(PeerDeviceBuilder.class.getName());

    /**
     * These are the standard advertising data types: shortened local name, complete local name and
     * manufacturer specific data.
     */
    private static final int AD_SHORT_NAME = 0x08;
    private static final int AD_COMPLETE_NAME = 0x09;
    private static final int AD_MANUFACTURER = 0xFF;
    /**
     * These are the GATT declaration UUIDs. As 4-digit hex text they mark descriptor entries that
     * are really service or characteristic declarations.
     */
    private static final int UUID_PRIMARY_SERVICE = 0x2800;
    private static final int UUID_CHARACTERISTIC = 0x2803;
    /**
     * isOtaCharacteristics is true as soon as any one of these four is in the profile, not only
     * when all four are.
     */
    private static final String[] OTA_CHARACTERISTICS = {ConstantsDef.OTA_REBOOT_REQUEST_UUID,
        ConstantsDef.OTA_BASE_ADDRESS_UUID, ConstantsDef.OTA_INDICATE_UUID, ConstantsDef.OTA_RAW_DATA_UUID};

    protected PeerDevice peerDevice;
    protected ItfAciCmd dtCmdObject;
    /**
     * The handle stays empty until the connection completes, so isMine and isDisconnection match
     * no event before then.
     */
    protected String connectionHandle = "";
    /**
     * Holds the status text of the last response; it keeps the non-zero status when nextAction
     * stops in error.
     */
    protected String lastStatus = "0x00";
    private PeerDeviceConnect connector;
    /**
     * Index in the service list of the service whose characteristics are being discovered; once it
     * reaches the list size, descriptor discovery starts.
     */
    private int serviceAsked;

    /**
     * Sets nothing: peerDevice stays null until a subclass assigns it, and the methods here read
     * it.
     */
    protected PeerDeviceBuilder() {
    }

    /**
     * @param advData advertising data of the device, as the advertising report gives it
     */
    public PeerDeviceBuilder(String address, String addressType, String advData, ItfAciCmd dtCmdObject) {
        this.dtCmdObject = dtCmdObject;
        // advData is hex text. Each AD structure is a length byte, a type byte and length - 1 data
        // bytes.
        byte[] ad = GenericFunctions.getBytesFromHexadecimalString(advData);
        String name = "";
        int deviceId = ConstantsDef.ST_DEVICE_INFO_UNDEFINED;
        int groupB = 0;
        // The loop stops at a zero length byte, at a length byte of 0x80 or more (negative as a
        // signed byte), or when fewer than two bytes remain. With bytes 02 01 06 05 09 followed by
        // four more, the first structure moves i to 3, and the second (type 0x09, length 5) gives
        // a 4-byte name read from index 5.
        for (int i = 0; i + 1 < ad.length && ad[i] > 0; i += (ad[i] & 0xFF) + 1) {
            // Clamps a length that runs past the end to the bytes left, so the reads below stay
            // inside the array.
            int length = Math.min(ad[i] & 0xFF, ad.length - i - 1);
            int type = ad[i + 1] & 0xFF;
            // A later name structure replaces an earlier one.
            if (type == AD_SHORT_NAME || type == AD_COMPLETE_NAME) {
                name = new String(ad, i + 2, length - 1, StandardCharsets.US_ASCII);
            } else if (type == AD_MANUFACTURER && length >= 7) {
                deviceId = ad[i + 3] & 0xFF;
                groupB = ((ad[i + 6] & 0xFF) << 8) | (ad[i + 7] & 0xFF);
            }
        }
        // Without a name in the advertising, a defined ST device id names the device through the
        // table; if the name is still empty, the fixed text below is used.
        if (name.isEmpty() && deviceId != ConstantsDef.ST_DEVICE_INFO_UNDEFINED) {
            name = ConstantsDef.ST_DEVICE_NAME_TABLE.getDeviceName((byte) deviceId);
        }
        if (name.isEmpty()) {
            name = "Unknown device";
        }
        peerDevice = new PeerDevice(address, addressType, name, deviceId, groupB);
    }

    public PeerDevice getPeerDevice() {
        return peerDevice;
    }

    public boolean isOtaServices() {
        return peerDevice.profile.isMyServiceUUID(ConstantsDef.OTA_SERVICE_UUID);
    }

    public boolean isOtaCharacteristics() {
        for (String uuid : OTA_CHARACTERISTICS) {
            if (peerDevice.profile.isMyCharacteristicUUID(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void takeOver() {
        // The connector is kept because nextAction hands it the responses while the state is
        // CONNECTING.
        connector = new PeerDeviceConnect(peerDevice, dtCmdObject);
        connector.takeOver();
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        // The status is checked before the state is looked at, so a non-zero status ends the
        // action in every phase.
        lastStatus = AciRespManager.getStatus(aciResp);
        if (!"0x00".equals(lastStatus)) {
            LOGGER.error("Status " + lastStatus + " for " + peerDevice.getName());
            return new ActionStatus("", Status.CMD_STATUS_ERROR);
        }
        EHCIEvents event = null;
        // Compares the event name with every literal; with no match, event stays null, which
        // isDisconnection never accepts.
        for (EHCIEvents candidate : EHCIEvents.values()) {
            if (candidate.getLiteral().equals(AciRespManager.getEventCodeName(aciResp))) {
                event = candidate;
            }
        }
        switch (peerDevice.getState()) {
            case CONNECTING:
                // Anything but ACTION_COMPLETED from the connector goes back to the DtCmd
                // unchanged, including its waits and errors.
                ActionStatus connection = connector.nextAction(aciResp);
                if (connection.getStatus() != Status.ACTION_COMPLETED) {
                    return connection;
                }
                // The handle is copied before the discovery command is built, because that command
                // and isMine both read this field.
                connectionHandle = peerDevice.getConnectionHandle();
                createDiscoveryAllPrimaryServices();
                peerDevice.setState(PeerDevice.DeviceState.SERVICE_DISCOVERY_ONGOING);
                return new ActionStatus("", Status.SEND_NEXT_CMD);
            case SERVICE_DISCOVERY_ONGOING:
                return nextActionServiceDiscoveryOngoing(aciResp, event);
            case CHARACTERISTICS_DISCOVERY_ONGOING:
                return nextActionCharacteristicsDiscoveryOngoing(aciResp, event);
            case DESCRIPTOR_DISCOVERY_ONGOING:
                return nextActionDescriptorsDiscoveryOngoing(aciResp, event);
            case DISCONNECTION_ONGOING:
                // Only a disconnection of this connection ends the action; any other event keeps
                // it waiting.
                if (isDisconnection(aciResp, event)) {
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    return new ActionStatus("", Status.PEER_DISCONNECTION);
                }
                return new ActionStatus("", Status.WAIT_MORE_EVENT);
            // NOT_CONNECTED and CONNECTED have no step here, so they only wait.
            default:
                return new ActionStatus("", Status.WAIT_MORE_EVENT);
        }
    }

    protected void createDiscoveryAllPrimaryServices() {
        byte[] param = new byte[2];
        // The two parameter bytes come from the connection handle text.
        GenericFunctions.paramCopyBytesFromHexadecimalString(connectionHandle, 2, param, 0);
        dtCmdObject.setAdditionalCommand(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_PRIMARY_SERVICES, param));
    }

    protected ActionStatus nextActionServiceDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        // A disconnection in any discovery phase resets the device state and ends the action with
        // PEER_DISCONNECTION.
        if (isDisconnection(aciResp, casSwitch)) {
            peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
            return new ActionStatus("", Status.PEER_DISCONNECTION);
        }
        if (isMine(aciResp, "0x0C0A")) {
            // Each entry holds the start handle (2 bytes), the end handle (2) and the service UUID
            // in the rest. With Attribute_Data_Length 6 and a 12-byte list, entries at 0 and 6 add
            // two services with 16-bit UUIDs.
            byte[] list = field(aciResp, "Attribute_Data_List");
            int entry = field(aciResp, "Attribute_Data_Length")[0] & 0xFF;
            // entry > 4 keeps at least one UUID byte and keeps i moving; a missing length field
            // reads as 0 and adds nothing.
            for (int i = 0; entry > 4 && i + entry <= list.length; i += entry) {
                peerDevice.profile.getServices().add(new GATTServices(uuid(list, i + 4, entry - 4),
                        handle(list, i), handle(list, i + 2)));
            }
        } else if (isMine(aciResp, "0x0C10")) {
            // Characteristic discovery starts from the first service found.
            serviceAsked = 0;
            return askCharacteristics();
        }
        return new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    protected ActionStatus nextActionCharacteristicsDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        if (isDisconnection(aciResp, casSwitch)) {
            peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
            return new ActionStatus("", Status.PEER_DISCONNECTION);
        }
        if (isMine(aciResp, "0x0C06")) {
            // Each entry holds the declaration handle (2 bytes), the properties (1), the value
            // handle (2) and the UUID; a Handle_Value_Pair_Length of 7 means a 16-bit UUID at
            // offset 5.
            byte[] list = field(aciResp, "Handle_Value_Pair");
            int entry = field(aciResp, "Handle_Value_Pair_Length")[0] & 0xFF;
            // The characteristics go to the service at serviceAsked, the one last asked for.
            GATTServices service = peerDevice.profile.getServices().get(serviceAsked);
            for (int i = 0; entry > 5 && i + entry <= list.length; i += entry) {
                service.getCharacteristicsList().add(new GATTCharacteristics(uuid(list, i + 5, entry - 5),
                        handle(list, i), String.format("%02X", list[i + 2] & 0xFF), handle(list, i + 3)));
            }
        } else if (isMine(aciResp, "0x0C10")) {
            // The end of one service's procedure moves on to the next service, until
            // askCharacteristics turns to descriptors.
            serviceAsked++;
            return askCharacteristics();
        }
        return new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    protected ActionStatus nextActionDescriptorsDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        if (isDisconnection(aciResp, casSwitch)) {
            peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
            return new ActionStatus("", Status.PEER_DISCONNECTION);
        }
        if (isMine(aciResp, "0x0C04")) {
            catchDataOfDescriptor(aciResp);
        } else if (isMine(aciResp, "0x0C10")) {
            // The end of the descriptor procedure completes the profile and starts the
            // disconnection.
            return endOfDiscovery();
        }
        return new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    /**
     * Give each descriptor found to the characteristic whose value comes before it.
     */
    protected void catchDataOfDescriptor(AciResp aciResp) {
        byte[] list = field(aciResp, "Handle_UUID_Pair");
        // Format 1 gives 4-byte entries (a handle and a 16-bit UUID). Any other value, including a
        // missing field read as 0, gives 18-byte entries with a 128-bit UUID.
        int entry = (field(aciResp, "Format")[0] & 0xFF) == 1 ? 4 : 18;
        for (int i = 0; i + entry <= list.length; i += entry) {
            String descriptorHandle = handle(list, i);
            String descriptorUuid = uuid(list, i + 2, entry - 2);
            // Service and characteristic declarations fall inside the asked range and come back
            // with these UUIDs; they are flagged so they are not stored as descriptors.
            boolean declaration = descriptorUuid.equals(String.format("%04X", UUID_CHARACTERISTIC))
                    || descriptorUuid.equals(String.format("%04X", UUID_PRIMARY_SERVICE));
            GATTCharacteristics owner = null;
            for (GATTServices service : peerDevice.profile.getServices()) {
                for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
                    String valueHandle = characteristic.getCharValueHandle();
                    // A handle equal to a characteristic value handle is that value, not a
                    // descriptor.
                    declaration |= valueHandle.equals(descriptorHandle);
                    // The owner is the characteristic with the highest value handle below the
                    // descriptor. The 4-digit upper-case text from handle() sorts like the
                    // numbers, so with value handles 0003 and 0007, a descriptor at 0008 goes to
                    // 0007 and one at 0004 goes to 0003.
                    if (valueHandle.compareTo(descriptorHandle) < 0
                            && (owner == null || valueHandle.compareTo(owner.getCharValueHandle()) > 0)) {
                        owner = characteristic;
                    }
                }
            }
            // A descriptor below every value handle has no owner and is dropped.
            if (owner != null && !declaration) {
                owner.getDescriptorsList().add(new GATTDescriptor(descriptorUuid, descriptorHandle));
            }
        }
    }

    /**
     * Ask the characteristics of the next service, or the descriptors once all are known.
     */
    private ActionStatus askCharacteristics() {
        List<GATTServices> services = peerDevice.profile.getServices();
        // Each call asks for one service; the parameters are the connection handle, the service's
        // first handle and its end handle.
        if (serviceAsked < services.size()) {
            byte[] param = new byte[6];
            GenericFunctions.paramCopyBytesFromHexadecimalString(connectionHandle, 2, param, 0);
            GenericFunctions.paramCopyBytesFromHexadecimalString(services.get(serviceAsked).getAttributeHandle(), 2, param, 2);
            GenericFunctions.paramCopyBytesFromHexadecimalString(services.get(serviceAsked).getEndHandle(), 2, param, 4);
            dtCmdObject.setAdditionalCommand(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_OF_SERVICE, param));
            peerDevice.setState(PeerDevice.DeviceState.CHARACTERISTICS_DISCOVERY_ONGOING);
            return new ActionStatus("", Status.SEND_NEXT_CMD);
        }
        // From the first characteristic value (the first handle when there is none) to the end.
        String first = null;
        // Finds the lowest value handle over all services.
        for (GATTServices service : services) {
            for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
                if (first == null || characteristic.getCharValueHandle().compareTo(first) < 0) {
                    first = characteristic.getCharValueHandle();
                }
            }
        }
        // With no services found, the range runs from 0001 to FFFF; otherwise it ends at the end
        // handle of the last service in the list.
        if (first == null) {
            first = services.isEmpty() ? "0001" : services.get(0).getAttributeHandle();
        }
        byte[] param = new byte[6];
        GenericFunctions.paramCopyBytesFromHexadecimalString(connectionHandle, 2, param, 0);
        GenericFunctions.paramCopyBytesFromHexadecimalString(first, 2, param, 2);
        GenericFunctions.paramCopyBytesFromHexadecimalString(services.isEmpty() ? "FFFF"
                : services.get(services.size() - 1).getEndHandle(), 2, param, 4);
        // Descriptors are asked for once over the whole range, not per characteristic;
        // catchDataOfDescriptor assigns them.
        dtCmdObject.setAdditionalCommand(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_DESC, param));
        peerDevice.setState(PeerDevice.DeviceState.DESCRIPTOR_DISCOVERY_ONGOING);
        return new ActionStatus("", Status.SEND_NEXT_CMD);
    }

    /**
     * The profile is known: disconnect from the device.
     */
    private ActionStatus endOfDiscovery() {
        // The state reads CONNECTED while the disconnect action takes over. Its first command is
        // queued on the same DtCmd, and SEND_NEXT_CMD lets it be sent.
        peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
        new PeerDeviceDisconnect(peerDevice, dtCmdObject).takeOver();
        return new ActionStatus("", Status.SEND_NEXT_CMD);
    }

    private boolean isMine(AciResp aciResp, String ecode) {
        // The ecode compares without regard to case, but the handle compares as exact text, so
        // both must be formatted alike.
        return ecode.equalsIgnoreCase(AciRespManager.getEcodeValue(aciResp))
                && connectionHandle.equals(AciRespManager.getConnectionHandleValue(aciResp));
    }

    private boolean isDisconnection(AciResp aciResp, EHCIEvents event) {
        return event == EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT
                && connectionHandle.equals(AciRespManager.getConnectionHandleValue(aciResp));
    }

    /**
     * @return the bytes of a field of the event, in the order of the air
     */
    private static byte[] field(AciResp aciResp, String name) {
        for (AciRespElement element : aciResp.getAciPacketResp()) {
            if (element.getParameters().equals(name)) {
                return element.getValue();
            }
        }
        // A missing field yields one zero byte: a length read from it is 0, and a list read from
        // it is too short for any entry.
        return new byte[1];
    }

    /** @return the 2-byte handle at this offset, 4 upper-case hex digits */
    private static String handle(byte[] list, int offset) {
        // The byte at offset is the low byte, so bytes 0x01, 0x08 give "0801".
        return String.format("%04X", ((list[offset + 1] & 0xFF) << 8) | (list[offset] & 0xFF));
    }

    /** @return the UUID at this offset, most significant byte first in upper-case hex */
    private static String uuid(byte[] list, int offset, int length) {
        StringBuilder text = new StringBuilder();
        // Reads the bytes from last to first, so bytes 0x00, 0x28 give "2800".
        for (int i = offset + length - 1; i >= offset; i--) {
            text.append(String.format("%02X", list[i] & 0xFF));
        }
        return text.toString();
    }
}
