/*
 * Runs a peer connection as two steps driven by ACI responses. getAciCommands looks the peer up in
 * the shared cache by its Peer_Address parameter, starts a connect actuator and returns the last
 * command that actuator queued. Each response then passes through sendACIResultToDTCmdObject to
 * the current actuator. When a step completes, nextAction swaps in a profile reader, and when that
 * step completes the updated device goes back into the cache. state and deviceActuator must change
 * together, because the READ_PROFILE branch casts the actuator to the profile reader.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceProfile;
import com.st.mtt.datatreatmentapi.exception.DTException;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Connects to a cached peer device, then reads its profile; each step is driven by a peer device
 * actuator that queues ACI commands back through setAdditionalCommand.
 */
public class DtCmdPeerConnect extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());


    /**
     * Set from the cache in getAciCommands, then replaced by the profile reader's device once the
     * profile is read; setResult serializes its profile.
     */
    private PeerDevice peerDevice;
    private PeerDeviceActionItf deviceActuator;


    /**
     * INIT holds only until a cached device is found, so a missing device leaves the command at
     * INIT.
     */
    private enum ConnectState { INIT, CONNECTING, READ_PROFILE};
    private ConnectState state = ConnectState.INIT;


    public DtCmdPeerConnect() {
    }


    /**
     * Returns a fresh command in state INIT with no device or actuator; nothing from this instance
     * is carried over.
     */
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerConnect();
    }


    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        // A null lookup means the peer is not cached, and the command fails with "Device not
        // detected" and an empty list.
        peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if (peerDevice != null) {
            // The state must already be CONNECTING when the first ACTION_COMPLETED arrives, or
            // nextAction would fall into its default branch.
            state = ConnectState.CONNECTING;
            deviceActuator = new PeerDeviceConnect(peerDevice, this);
            // takeOver is expected to queue at least one command via setAdditionalCommand before
            // returning.
            deviceActuator.takeOver();
            if (aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
                // Only the most recently queued command is returned; any earlier ones remain in
                // aciCmdList.
                initialAciCmdList.add(aciCmdList.getLast());
            }
        } else {
            LOGGER.error("Peer Device not found : " + deviceName);
            errorCode = "Device not detected";
        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }


    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }


    /**
     * Called after an actuator reports ACTION_COMPLETED, and it always returns false. CONNECTING
     * starts the profile reader, whose takeOver queues its commands through setAdditionalCommand.
     * READ_PROFILE ends the sequence with no further step, and INIT is only logged.
     */
    private boolean nextAction() {
        boolean waitMoreAci = false;
        switch (state) {
        case CONNECTING:
            state = ConnectState.READ_PROFILE;
            deviceActuator = new PeerDeviceProfile(peerDevice, this);
            deviceActuator.takeOver();
            break;  
        case READ_PROFILE:
            // read profile completed !
            peerDevice = ((PeerDeviceProfile)deviceActuator).getPeerDevice();
            // Puts the device, now holding its read profile, back into the shared cache.
            PeerDeviceCache.getInstance().addDevice(peerDevice);
            // peerDevice contains all peer device info
            break;  
        default:
            LOGGER.error("Switch case not managed : " + state.toString());
            break;
        }
        return waitMoreAci;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        String status;
        boolean waitNextAciResp = true;


        status = AciRespManager.getStatus(aciResp);
        // Any status other than "0x00" or "0x64" drops every queued command and marks the command
        // failed, yet the response is still handed to the actuator below.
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
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
            LOGGER.info("Decoded EVENT : [" + typeToDisplay + "]");
        }


        // ACTION_COMPLETED, SEND_NEXT_CMD and CMD_STATUS_ERROR all make this method return false;
        // any other status keeps the default true and waits for another response.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if (actionResult.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            // move on to the next connection step
            waitNextAciResp = nextAction();
        } else if (actionResult.getStatus() == PeerDeviceActionItf.Status.SEND_NEXT_CMD) {
            // send next queued command
            waitNextAciResp = false;
        } else if (actionResult.getStatus() == PeerDeviceActionItf.Status.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }
        // Each response is logged against the COM PORT parameter, whatever its status.
        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }
        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");
        return waitNextAciResp;
    }


    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        return AciWatchdog.Timeout.LONG_TIMEOUT;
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
     * Ignores the passed result and stores the serialized profile of peerDevice; a DTException is
     * logged and rethrown.
     */
    @Override
    public void setResult(String result) {
        String name = dtCmdCurrent.getId();


        LOGGER.trace("setResult for [" + name + "]");
        try {
            dtCmdCurrent.setResult(peerDevice.profile.getSerialized());
        } catch (DTException e) {
            LOGGER.error(dtCmdCurrent.toString() + " is not in the right level");
            throw e;
        }
   }
}
