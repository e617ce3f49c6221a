/*
 * Runs a BLE scan for devices and reports them to the data stream. getAciCommands resets the
 * controller, optionally writes a public address and TX power, then initialises GATT and GAP. The
 * response to GAP init queues an optional device-name update and a general discovery procedure.
 * Advertising reports create one PeerDeviceBuilder per new address, kept in a map and in a contact
 * queue. When the vendor end-of-discovery event arrives, "Profile" mode hands control to the first
 * queued builder, and each later event goes to it until it disconnects or fails, then to the next.
 * Other modes publish the collected devices at once, filtered by scan mode.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the implementation of scanDevices decoder toolkit command (ACI cmd)
 *
 */
public class DtCmdScanOTADevices extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdScanOTADevices.class.getName());

    /**
     * Shared device cache, flushed at the start of each scan and filled by setOtaDeviceToUI.
     */
    private PeerDeviceCache deviceCache;
    /**
     * Handles read from the GAP init response and reused to build the device-name update command.
     */
    private String serviceHandle = "";
    private String devNameCharHandle = "";
    /**
     * Last status read from an event while no device was under treatment. It is checked on every
     * call, even when the current response did not update it.
     */
    private String status = "0x00";
    /**
     * Device name length in bytes, taken as half the hex digit count, e.g. "0x414243" gives 3. An
     * odd trailing digit is dropped.
     */
    private int sizeDeviceName = 0;
    /**
     * Builders keyed by advertiser address. Being a HashMap, iteration in setOtaDeviceToUI does
     * not follow discovery order.
     */
    private final HashMap<String, PeerDeviceBuilder> peerDevicesBuilderList = new HashMap<>();
    /**
     * Addresses in discovery order. The head is the device under treatment, and it is removed when
     * that device disconnects or fails.
     */
    private final LinkedList<String> peerDeviceToContact = new LinkedList<>();
    /**
     * Non-null while a device is under treatment. In that state every event is routed to this
     * builder, and the scan-phase handling is skipped.
     */
    private PeerDeviceBuilder currentPeerDevice = null;
    /**
     * Expected to hold "Profile", "All" or "Adv", which are the cases setOtaDeviceToUI handles.
     */
    private String scanMode;

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdScanOTADevices();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        deviceCache = PeerDeviceCache.getInstance();
        // Flushing ensures only devices found by this scan end up in the cache.
        deviceCache.flushCache();
        try {
            //hci_reset()
            initialAciCmdList.add(new AciCmd(EHciCmd.HCI_RESET));
            LOGGER.trace("HCI_RESET is added in initialAciCmdList");

            //public address
            if (!dtCmdCurrent.getParameterValue("Public Address of the device").isEmpty()) {
                // Layout: an offset byte, a length byte of 6, then the six address bytes taken
                // from the hex parameter.
                byte[] param = new byte[8];
                param[0] = (byte) 0x00; //offset to be checked
                param[1] = (byte) 0x06; // length of [value] in bytes
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"),6), 0, param, 2, 6);
                initialAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, param));
                LOGGER.trace("ACI_HAL_WRITE_CONFIG_DATA is added in initialAciCmdList");
            }

            //PA_LEVEL
            if (!dtCmdCurrent.getParameterValue("PA_LEVEL").isEmpty()) {
                // First byte is fixed at 0x00, and the second carries PA_LEVEL parsed from hex.
                byte[] param = new byte[2];
                param[0] = (byte) 0x00;
                param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
                initialAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, param));
                LOGGER.trace("ACI_HAL_SET_TX_POWER_LEVEL is added in initialAciCmdList");
            }

            initialAciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
            LOGGER.trace("ACI_GATT_INIT is added in initialAciCmdList");

            String name = dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)");
            // remove 0x
            name = GenericFunctions.remove0x(name);
            sizeDeviceName = name.length() / 2;

            // Layout: GAP_Role, a 0x00 byte, then the name length in bytes computed above.
            byte[] param = new byte[3];
            param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("GAP_Role"));
            param[1] = (byte) 0x00;
            param[2] = (byte) sizeDeviceName;
            initialAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_INIT, param));
            LOGGER.trace("ACI_GAP_INIT is added in initialAciCmdList");
            scanMode = dtCmdCurrent.getParameterValue("Ota_Scan_Mode");

        } catch (NumberFormatException e) {
            LOGGER.error("Bad parameter in initDevice command");
            initialAciCmdList.clear();
        }

        LOGGER.trace("END");
        return initialAciCmdList;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        LOGGER.trace("Send AciEvent to the DtCmdObject BEGIN ");
        boolean result = sendACIResultToDTCmdObject(currentAciCommand, aciResp);
        LOGGER.trace("Send AciEvent to the DtCmdObject END, status : " + result);
        return result;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        //Assume we will be waiting for next packet
        boolean waitNextAciResp = true;
        // Stays empty unless an event arrives while no device is under treatment. Events 0x0E and
        // 0x0F supply a command name, and 0x3E supplies a sub-event name.
        String answer = "";
        //type the decoded Event or CMD
        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }

        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);

            if (currentPeerDevice == null) { // currently no peer device is under treatment
                if (AciRespManager.getEventCodeValue(aciResp).matches("0x0E") || AciRespManager.getEventCodeValue(aciResp).matches("0x0F")) {
                    answer = AciRespManager.getCommandCodeName(aciResp);
                } else if (AciRespManager.getEventCodeValue(aciResp).matches("0x3E")) {
                    answer = AciRespManager.getSubEventCodeName(aciResp);
                } else {
                    LOGGER.debug("Event sent only to Log");
                }

                //analyse all aci answer
                status = AciRespManager.getStatus(aciResp);

                // Captures the handles from the GAP init response; the appearance handle is only
                // logged.
                if (answer.matches(EGAPCmd.ACI_GAP_INIT.name())) {
                    for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
                        if (line_parameter.getParameters().equals("Service_Handle")) {
                            serviceHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("service_handler = [" + serviceHandle + "]");
                        }
                        if (line_parameter.getParameters().equals("Dev_Name_Char_Handle")) {
                            devNameCharHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("devNameCharHandle = [" + devNameCharHandle + "]");
                        }
                        if (line_parameter.getParameters().equals("Appearance_Char_Handle")) {
                            String appearanceCharHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("appearanceCharHandle = [" + appearanceCharHandle + "]");
                        }
                    }
                }
                if (answer.matches(EHCIEventsLeMeta.HCI_LE_ADVERTISING_REPORT_EVENT.name())) {
                    analyseAdvertisingEvent(aciResp);
                }

                // A 0x0E event ends the wait for the current response.
                if (AciRespManager.getEventCodeValue(aciResp).matches("0x0E")) {//Stop the Waiting process to build the final aciResp

                    waitNextAciResp = false;
                    LOGGER.debug("No more answer from ACI awaited. Set waitNextAciResp to FALSE.");
                }

                if (AciRespManager.getEventCodeValue(aciResp).matches("0xFF")) {
                    if (AciRespManager.getEcodeValue(aciResp).matches("0x0407")) { // vendor event 0x0407: discovery procedure ended
                        // With no advertiser collected, the scan simply ends, and nothing is
                        // published or cached.
                        if (peerDeviceToContact.isEmpty()) {
                            LOGGER.debug("No more answer from ACI awaited. Set waitNextAciResp to FALSE.");
                        } else { // start device services initialization
                            if ("Profile".equals(scanMode)) {
                                // Starting the first queued builder switches later events to the
                                // device-treatment branch.
                                if (currentPeerDevice == null) { // take over on currentPeerDevice
                                    // takeOver starts the builder, which is expected to queue its
                                    // commands through setAdditionalCommand.
                                    currentPeerDevice = peerDevicesBuilderList.get(peerDeviceToContact.getFirst());
                                    currentPeerDevice.takeOver();
                                }
                            } else {
                                setOtaDeviceToUI();
                            }
                        }

                        // Each end-of-discovery event stops the wait, whatever the mode or queue
                        // state.
                        waitNextAciResp = false;
                    }
                }
            } else { // peerdevice currently under treatment
                LOGGER.debug("Call currentPeerDevice.nextAction : typeToDisplay = [" + typeToDisplay + "]");
                PeerDeviceActionItf.ActionStatus result = currentPeerDevice.nextAction(aciResp);
                // update device

                LOGGER.debug("Switch case with the result = [" + result.getStatus().name() + "]");
                // SERVICES_IDENTIFIED and SEND_NEXT_CMD stop the wait, so the builder's queued
                // command can be sent. WAIT_MORE_EVENT keeps waiting.
                switch (result.getStatus()) {
                    case SERVICES_IDENTIFIED:
                    case SEND_NEXT_CMD:
                        waitNextAciResp = false;
                        break;
                    case CMD_STATUS_ERROR:
                    case PEER_DISCONNECTION: // take next device
                        // With queue [A, B], A failing leaves [B] and B takes over. When B then
                        // fails, the queue is empty, the current device is cleared and all devices
                        // are published.
                        peerDeviceToContact.removeFirst();
                        if (peerDeviceToContact.isEmpty()) {
                            currentPeerDevice = null;
                            setOtaDeviceToUI();
                        } else {
                            currentPeerDevice = peerDevicesBuilderList.get(peerDeviceToContact.getFirst());
                            currentPeerDevice.takeOver();
                        }
                        waitNextAciResp = false;
                        break;
                    case WAIT_MORE_EVENT:
                        waitNextAciResp = true;
                        break;
                    default:
                        LOGGER.error("next error is not in case statements");
                        break;
                }

            }
        }


        // Reached only on a command event naming ACI_GAP_INIT, so the handles above were just
        // captured. The name update is queued before the discovery command and is sent first.
        if (answer.matches(EGAPCmd.ACI_GAP_INIT.name())) {
            //Automatic setting of the device Name Characteristic
            if (!dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)").isEmpty()) {
                LOGGER.trace("ACI_GATT_UPDATE_CHAR_VALUE AciCmd is under building");
                // Layout: service handle (2), name characteristic handle (2), offset 0x00, length,
                // then the name bytes. A 3-byte name gives 9 bytes.
                int sizeParam = 2 + 2 + 2 + sizeDeviceName;
                byte[] param = new byte[sizeParam];
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(serviceHandle,2), 0, param, 0, 2);
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(devNameCharHandle,2), 0, param, 2, 2);
                param[4] = (byte) 0x00;
                param[5] = (byte) sizeDeviceName;
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)"),sizeDeviceName), 0, param, 6, sizeDeviceName);
                aciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_UPDATE_CHAR_VALUE, param));
                LOGGER.trace("ACI_GATT_UPDATE_CHAR_VALUE AciCmd is added");
            }

            // Start Scan proc
            LOGGER.trace("ACI_GAP_START_GENERAL_DISCOVERY_PROC AciCmd is under building");
            // Layout: scan interval (2), scan window (2), own address type, then the duplicate
            // filter flag, each parsed from hex.
            byte[] param = new byte[6];
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("LE_Scan_Interval"),2), 0, param, 0, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("LE_Scan_Window"),2), 0, param, 2, 2);
            param[4] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Own_Address_Type"));
            param[5] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Filter_Duplicates"));
            aciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_START_GENERAL_DISCOVERY_PROC, param));
            LOGGER.trace("ACI_GAP_START_GENERAL_DISCOVERY_PROC AciCmd is added");
        }

        // push data stream to graphical interface
        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }

        // A non-"0x00" status drops every queued command and stores the status itself as the error
        // code.
        if (!status.matches("0x00")) {
            LOGGER.error("Status error : [" + status + "]");
            aciCmdList.clear();
            errorCode = status;
        }
        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");

        return waitNextAciResp;
    }

    /**
     * Keeps only reports of event type 0x00. The first report from an address creates its builder
     * and queues the address, and repeats are ignored.
     */
    private void analyseAdvertisingEvent(AciResp aciResp) {
        int nbReport = AciRespManager.getNumReports(aciResp);
        for (int i = 0; i < nbReport; i++) {
            String evType = AciRespManager.getEventType(aciResp, i);
            if ("0x00".equals(evType)) { // ADV_IND
                String address = AciRespManager.getAddress(aciResp, i);
                String addressType = AciRespManager.getAddressType(aciResp, i);
                String data = AciRespManager.getData(aciResp, i);

                LOGGER.debug("Address = [" + address + "] and numreport = [" + nbReport + "] and event type = [" + evType + "] and data = [" + data + "]");

                if (!peerDevicesBuilderList.containsKey(address)) {
                    peerDevicesBuilderList.put(address, new PeerDeviceBuilder(address, addressType, data, this));
                    peerDeviceToContact.addLast(address);
                }
            }
        }
    }

    @Override
    public void setAdditionalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        if (cmd != null) {
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }

    private void setOtaDeviceToUI() {
        LOGGER.trace("BEGIN");
        // Every collected device is added to the cache. Only the stream output is filtered by
        // mode.
        for (Map.Entry<String, PeerDeviceBuilder> entry : peerDevicesBuilderList.entrySet()) {
            PeerDeviceBuilder pdb = entry.getValue();
            deviceCache.addDevice(pdb.getPeerDevice());

            switch (scanMode) {
                case "Profile":
                    if (pdb.isOtaServices() || pdb.isOtaCharacteristics()) {
                        dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    }
                    break;
                case "All":
                    dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    break;
                case "Adv":
                    int stDeviceInformationB = pdb.getPeerDevice().getStInfoGroupB();
                    int stDeviceId = pdb.getPeerDevice().getStInfoDeviceId();
                    // "Adv" mode publishes a device whose id is 134 or whose group B information
                    // has bit 0x2000 set.
                    if ((stDeviceId == 134) || ((stDeviceInformationB & 0x2000) == 0x2000)) {
                        dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    }
                    break;
                default:
                    LOGGER.error("INVALID SCAN MODE");
                    break;
            }
        }
        LOGGER.trace("END");
    }

    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        return AciWatchdog.Timeout.LONG_TIMEOUT;
    }

    /**
     * Publishes whatever was collected. If no device is under treatment, it replaces queued
     * commands with a terminate-GAP-procedure command using parameter 0x02. Otherwise it drops the
     * device state and queue and reports the result "OK". It always returns true.
     */
    @Override
    public boolean abortCommand() {
        if (!peerDevicesBuilderList.isEmpty()) {
            setOtaDeviceToUI();
        }
        if (currentPeerDevice == null) {
            aciCmdList.clear();
            // Stop Scan proc
            byte[] param = new byte[1];
            param[0] = (byte) 0x02;
            setAdditionalCommand(new AciCmd(EGAPCmd.ACI_GAP_TERMINATE_GAP_PROCEDURE, param));
        } else {
            currentPeerDevice = null;
            peerDeviceToContact.clear();
            aciCmdList.clear();
            super.setResult("OK");
        }
        return true;
    }
}
