/*
 * Disconnects a cached peer in a single step. getAciCommands finds the device by its Peer_Address
 * parameter, lets a disconnect actuator queue ACI commands through setAdditionalCommand and
 * returns the last one queued. Each later response or event goes through
 * sendACIResultToDTCmdObject, which checks its status, records the name to display, hands it to
 * the actuator and logs it to the data stream.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceDisconnect;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdPeerDisconnect extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerDisconnect.class.getName());


    /**
     * Created in getAciCommands and used by sendACIResultToDTCmdObject, so responses are expected
     * only after a device was found.
     */
    private PeerDeviceActionItf deviceActuator;


    public DtCmdPeerDisconnect() {
        // do nothing
    }


    /**
     * Returns a fresh instance with no actuator.
     */
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerDisconnect();
    }


    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        // Kept local, since the device is needed only to build the actuator.
        PeerDevice peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if (peerDevice != null) {
            deviceActuator = new PeerDeviceDisconnect(peerDevice, this);
            deviceActuator.takeOver();
            // If takeOver queued nothing, the command fails with "Error" and an empty list;
            // otherwise only the last queued command is returned.
            if (aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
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
        // Statuses other than "0x00" and "0x64" clear the queue and mark an error, but the
        // actuator still receives the response.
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
            // The log line shows the originating command's name, while typeToDisplay gets the
            // event code name.
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
        }


        // Only ACTION_COMPLETED and CMD_STATUS_ERROR stop the wait; any other status,
        // SEND_NEXT_CMD included, returns true.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if (actionResult.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            // disconnect completed
            waitNextAciResp = false;
        } else if (actionResult.getStatus() == PeerDeviceActionItf.Status.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }
        // Each response is logged to the data stream against the COM PORT parameter.
        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }
        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");
        return waitNextAciResp;
    }


    /**
     * Callback for the actuator; null commands are refused, so this path never puts null into
     * aciCmdList.
     */
    @Override
    public void setAdditionalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        if (cmd != null) {
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }
}
