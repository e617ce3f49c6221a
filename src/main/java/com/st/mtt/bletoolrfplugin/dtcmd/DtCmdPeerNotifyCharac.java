/*
 * Writes a characteristic's client configuration on a cached peer. getAciCommands reads the peer
 * address, characteristic handle and configuration value parameters. It checks that the value is
 * hexadecimal and sizes it in bytes, then maps the handle to its CCCD handle through the device's
 * cached profile. A characteristic writer then queues ACI commands through setAdditionalCommand,
 * and each response passes through sendACIResultToDTCmdObject until the writer completes or
 * reports a command error. The mapping needs the services already in the profile, as a peer
 * connect stores them.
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
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdPeerNotifyCharac extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());


    /**
     * Kept as a field because getCccdHandle reads its profile after the lookup.
     */
    private PeerDevice peerDevice;
    private PeerDeviceActionItf deviceActuator;


    public DtCmdPeerNotifyCharac() {
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerNotifyCharac();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        String charHandle = dtCmdCurrent.getParameterValue("Peer_Charac_Handle");
        String charConfigValue = dtCmdCurrent.getParameterValue("Peer_Charac_Config");
        peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if (peerDevice != null) {
            // check charConfigValue is hexadecimal and compute its length in bytes
            int length = 0;
            try {
                // The parsed value is discarded; the call only validates. Over eight hex digits, a
                // value above 7FFFFFFF, or an empty string all throw, and each is reported as not
                // a number.
                Integer.parseInt(GenericFunctions.remove0x(charConfigValue),16);
                // The byte count rounds odd digit counts up: "0100" gives 4/2 + 0 = 2, "1" gives 0
                // + 1 = 1, and "abc" gives 1 + 1 = 2.
                length = GenericFunctions.remove0x(charConfigValue).length()/2 + (GenericFunctions.remove0x(charConfigValue).length() % 2);
            }
            catch(NumberFormatException e) {
                LOGGER.error("Characteristic configuration value is not a Number");
                // No writer is built: the empty list fails the command.
                errorCode = "Parameter not correct";
                return initialAciCmdList;
            }
            // The writer receives the original charConfigValue, not the stripped form, and an
            // empty CCCD handle when no characteristic matched.
            deviceActuator = new PeerDeviceCharWriter(peerDevice, getCccdHandle(charHandle), length, charConfigValue, this);
            deviceActuator.takeOver();
            if (aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
                // Only the last command queued by takeOver is returned to start the exchange.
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
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        String status;
        boolean waitNextAciResp = true;


        status = AciRespManager.getStatus(aciResp);
        // Statuses other than "0x00" and "0x64" clear the queue and mark an error, but the writer
        // still receives the response.
        if ((!"0x00".equals(status)) && (!"0x64".equals(status))) {
            LOGGER.error("Status error : [" + status + "]");
            aciCmdList.clear();
            errorCode = "Error";
        }


        // if decoded command
        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }


        // if event
        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
        }


        // Only ACTION_COMPLETED and CMD_STATUS_ERROR end the wait; nothing is taken from a
        // completed write.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if (actionResult.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            waitNextAciResp = false;
        } else if (actionResult.getStatus() == PeerDeviceActionItf.Status.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }
        if (dataStreamItf != null) {
            // Each response is logged against the COM PORT parameter.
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
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }


    /**
     * Walks every service and characteristic of the cached profile and stops at the first
     * characteristic whose handle string equals charHandle exactly. It returns the CCCD handle
     * looked up by that characteristic's UUID, or an empty string when nothing matches.
     */
    private String getCccdHandle(String charHandle) {
        for (GATTServices service: peerDevice.profile.getServices()) {
            for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
                if (characteristic.getCharHandle().equals(charHandle)) {
                    return peerDevice.profile.getMyCharacteristicCCCDHandle(characteristic.getUuidOfCharacteristics());
                }
            }
        }
        return "";
    }
}
