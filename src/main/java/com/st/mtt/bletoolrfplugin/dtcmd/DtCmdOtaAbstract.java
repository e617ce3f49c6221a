package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriterNoResp;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

/**
 * An OTA procedure on a scanned device: a series of actions (connect, read the profile, write
 * the OTA characteristics, wait for events), each started when the one before is completed.
 * Values are written in the order of the air.
 */
public abstract class DtCmdOtaAbstract extends DtCmdAciAbstract {

    protected PeerDevice peerDevice;
    protected byte[] image;
    protected int baseAddress;
    private PeerDeviceActionItf actuator;

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> initialAciCmdList = new LinkedList<>();
        // A device missing from the cache ends the command with no ACI command sent.
        peerDevice = PeerDeviceCache.getInstance().getDevice(dtCmdCurrent.getParameterValue(CMD_PARAMETER_DEVICE_NAME));
        if (peerDevice == null) {
            errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
            return initialAciCmdList;
        }
        try {
            // A missing or malformed file name or base address throws a RuntimeException here;
            // like a failed read, it gives CMD_ERROR_WRONG_FILE.
            image = Files.readAllBytes(Paths.get(dtCmdCurrent.getParameterValue(CMD_PARAMETER_FILE_NAME)));
            // Integer.decode takes decimal, "0x" or "#" hex and leading-zero octal: "0x100", "256"
            // and "0400" all give 256.
            baseAddress = Integer.decode(dtCmdCurrent.getParameterValue(CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS));
        } catch (IOException | RuntimeException e) {
            errorCode = CMD_ERROR_WRONG_FILE;
            return initialAciCmdList;
        }
        start();
        // Actions queue through setAdditionalCommand, which appends, so the command start adds is
        // the last of aciCmdList; an empty queue gives an empty list.
        if (!aciCmdList.isEmpty()) {
            initialAciCmdList.add(aciCmdList.getLast());
        }
        return initialAciCmdList;
    }

    /**
     * Start the first action, or queue nothing when no ACI command is needed.
     */
    protected abstract void start();

    /**
     * The action is completed: start the next one, or start none when the procedure is done.
     */
    protected abstract void nextStep(PeerDeviceActionItf.ActionStatus completed);

    protected void run(PeerDeviceActionItf action) {
        // Set before takeOver, so the responses to the command that takeOver queues reach this
        // action.
        actuator = action;
        action.takeOver();
    }

    protected void connect() {
        run(new PeerDeviceConnect(peerDevice, this));
    }

    /**
     * Write a value without response.
     */
    protected void write(String valueHandle, byte[] airValue) {
        // Two upper-case hex digits per byte, in order: {0x0A, 0xFF} gives "0AFF", with length 2.
        StringBuilder hex = new StringBuilder();
        for (byte airByte : airValue) {
            hex.append(String.format("%02X", airByte & 0xFF));
        }
        run(new PeerDeviceCharWriterNoResp(peerDevice, valueHandle, airValue.length, hex.toString(), this));
    }

    /**
     * Wait for an event of the peer that no command asks for.
     */
    protected void waitFor(PeerDeviceActionItf action) {
        // Nothing is queued: the action only sees the responses that come next.
        actuator = action;
    }

    /**
     * @return the characteristic of this UUID in the profile of the device
     */
    protected GATTCharacteristics characteristic(String uuid) {
        // The first match wins; the UUID must equal the stored text exactly, else null.
        for (GATTServices service : peerDevice.profile.getServices()) {
            for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
                if (characteristic.getUuidOfCharacteristics().equals(uuid)) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * Stop: the procedure ends in error.
     */
    protected void fail() {
        // With the queue empty and no actuator, the next response ends the waiting.
        aciCmdList.clear();
        actuator = null;
        errorCode = CMD_ERROR_UNDEFINED;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        boolean waitNextAciResp = true;
        typeToDisplay = AciRespManager.isEvent(aciResp) ? AciRespManager.getEventCodeName(aciResp) : originAciCmd.getName();
        // With no current action the DtCmd stops waiting on this command.
        PeerDeviceActionItf.ActionStatus status = actuator == null ? null : actuator.nextAction(aciResp);
        if (status == null) {
            waitNextAciResp = false;
        } else if (status.getStatus() == PeerDeviceActionItf.Status.ACTION_COMPLETED) {
            // Cleared before nextStep, so a null actuator afterwards means nextStep started no
            // action.
            actuator = null;
            nextStep(status);
            // Go on at once when a command is queued or when the procedure is done.
            waitNextAciResp = aciCmdList.isEmpty() && actuator != null;
        } else if (status.getStatus() == PeerDeviceActionItf.Status.SEND_NEXT_CMD) {
            waitNextAciResp = false;
        } else if (status.getStatus() != PeerDeviceActionItf.Status.WAIT_MORE_EVENT) {
            fail();
            waitNextAciResp = false;
        }
        // Every response is logged after its handling, even when the procedure failed.
        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue(CMD_PARAMETER_COM_PORT), typeToDisplay, aciResp);
        }
        return waitNextAciResp;
    }

    @Override
    public void setAdditionalCommand(AciCmd cmd) {
        aciCmdList.addLast(cmd);
    }

    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        return AciWatchdog.Timeout.LONG_TIMEOUT;
    }
}
