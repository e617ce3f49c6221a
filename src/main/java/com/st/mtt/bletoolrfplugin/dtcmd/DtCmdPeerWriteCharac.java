/*
 * Turns one peer-write command into the ACI commands that write a value to a characteristic of a
 * device already held in PeerDeviceCache. getAciCommands normalises the value to hex with a byte
 * length and picks a writer that awaits a response or one that does not, based on the
 * characteristic's properties. It then starts the writer, which queues its ACI commands back
 * through setAdditionalCommand. Every later response or event goes through
 * sendACIResultToDTCmdObject to the same writer, and its action status decides whether more
 * responses are awaited.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriterNoResp;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the implementation of peer_write_operation decoder toolkit command (ACI cmd)
 *
 */
public class DtCmdPeerWriteCharac extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());
    /**
     * Writer created in getAciCommands and driven by every later response, so getAciCommands must
     * run before any response arrives.
     */
    private PeerDeviceActionItf deviceActuator;

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerWriteCharac();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();

        // Get parameter from Dt command list.
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address"); // device name
        String charHandle = dtCmdCurrent.getParameterValue("Peer_Charac_Handle"); // devicecharacteristic handle
        String charValue = dtCmdCurrent.getParameterValue("Peer_Charac_Data"); // characteristic data

        // Get the requested device from cache
        PeerDevice peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);

        // A name missing from the cache sends no command and only sets an error code.
        if (peerDevice != null) { // device found

            // Prepare data
            int length = charValue.length();
            try {
                // Any value that parses as hex, such as "cafe", is treated as hex bytes and not as
                // text, with or without a 0x prefix.
                new BigInteger(GenericFunctions.remove0x(charValue), 16); // if charValue is hex encoded then
                // Byte count rounds an odd digit count up, e.g. "0x1A2" becomes "1A2", so 3/2 +
                // 3%2 = 2 bytes.
                length = (GenericFunctions.remove0x(charValue).length()) / 2 + GenericFunctions.remove0x(charValue).length() % 2;
            } catch (NumberFormatException e) {
                // Text that is not hex is sent as its bytes in hex, and length is their count,
                // e.g. "hi" becomes "6869" with length 2.
                length = charValue.getBytes().length;
                charValue = String.format("%x", new BigInteger(1, charValue.getBytes())); // else encode in hex
            }

            // Build the writer, with or without response depending on the characteristic properties
            if (responseIsAwaited(peerDevice, charHandle)) {
                // The writer receives this object so it can append its ACI commands through
                // setAdditionalCommand.
                deviceActuator = new PeerDeviceCharWriter(peerDevice, charHandle, length, charValue, this);
            } else {
                deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, charHandle, length, charValue, this);
            }
            // takeOver must come before the emptiness check below, because it is what fills
            // aciCmdList.
            deviceActuator.takeOver(); // start procedure

            // If the writer queued nothing, an empty list is returned together with an error code.
            if (aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
                // Only the command appended last is handed back as the initial command, and
                // aciCmdList itself is left unchanged.
                initialAciCmdList.add(aciCmdList.getLast());
            }

        } else {
            LOGGER.error("Peer Device not found");
            errorCode = "Device not detected";
        }

        LOGGER.trace("END");

        return initialAciCmdList;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        // Events take the same path as command responses, so the writer sees both in arrival
        // order.
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        boolean waitNextAciResp = true;
        //type the decoded Event or CMD
        String status = AciRespManager.getStatus(aciResp);

        // A status other than 0x00 or 0x64 drops every queued command and sets the error. The
        // writer is still given the response below.
        if (!("0x00".equals(status) || "0x64".equals(status))) {
            LOGGER.error("Status error : [" + status + "]");
            aciCmdList.clear();
            errorCode = "Error";
        }

        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }

        // When a response is both a decoded command and an event, the event name wins as the
        // displayed type.
        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
        }

        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);

        // Only a completed action or a command status error ends the wait. Every other status
        // keeps waiting for the next response.
        if (actionResult.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            waitNextAciResp = false;
        } else if (actionResult.getStatus() == PeerDeviceActionItf.Status.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }

        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }

        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");

        return waitNextAciResp;
    }

    @Override
    public void setAdditionalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        if (cmd != null) {
            // Appending at the tail keeps commands in the order the writer issues them.
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }

    /**
     * Searches every service's characteristics for a value handle equal to the given string, so
     * the handle must match character for character. If none matches, it assumes a response is
     * awaited.
     */
    private boolean responseIsAwaited(PeerDevice peerDevice, String handle) {
        List<GATTServices> services = peerDevice.profile.getServices();
        for (GATTServices serv : services) {
            List<GATTCharacteristics> characteristics = serv.getCharacteristicsList();
            for (GATTCharacteristics charac : characteristics) {
                if (charac.getCharValueHandle().equals(handle)) {
                    String property = charac.getCharProperties();
                    // Properties are parsed as hex, and bit 0x04 selects the writer without
                    // response. For example, "0C" gives 12 & 4 = 4 and returns false, while "0A"
                    // gives 10 & 4 = 0 and returns true.
                    return ((Integer.parseInt(property, 16) & 0x04) != 0x04);
                }
            }
        }
        return true;
    }
}
