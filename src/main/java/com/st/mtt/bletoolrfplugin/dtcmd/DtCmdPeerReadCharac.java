/*
 * Reads one characteristic value from a cached peer. getAciCommands finds the device by its
 * Peer_Address parameter, lets a reader for the Peer_Charac_Handle parameter queue ACI commands
 * through setAdditionalCommand, and returns the last one. Responses then pass through
 * sendACIResultToDTCmdObject to the reader. When the reader completes, its result value is kept in
 * readValue, which setResult later stores as the command's result.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharReader;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdPeerReadCharac extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());
    private PeerDeviceActionItf deviceActuator;
    /**
     * Stays empty unless the reader reports ACTION_COMPLETED, so a failed or unfinished read
     * stores "" as the result.
     */
    private String readValue = "";

    public DtCmdPeerReadCharac() {
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerReadCharac();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        String charHandle = dtCmdCurrent.getParameterValue("Peer_Charac_Handle");
        // Kept local, since the device is needed only to build the reader.
        PeerDevice peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if (peerDevice != null) {
            deviceActuator = new PeerDeviceCharReader(peerDevice, charHandle, this);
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

    /**
     * Ignores the passed result; only the value captured from the reader is stored.
     */
    @Override
    public void setResult(String result) {
        dtCmdCurrent.setResult(readValue);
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
        // Statuses other than "0x00" and "0x64" clear the queue and mark an error, but the reader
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


        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        // ACTION_COMPLETED ends the wait and captures the value. CMD_STATUS_ERROR ends the wait
        // with readValue unchanged, and any other status keeps waiting.
        if (actionResult.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            waitNextAciResp = false;
            readValue = actionResult.getResultValue();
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
     * Callback for the reader; null commands are refused, so this path never puts null into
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
