/*
 * Drives the OTA reboot as a state machine: each call of nextStep comes when the action started by
 * the previous call completes. step names the action now in flight, so the switch picks the
 * follow-up. The loader field carries the outcome and decides between the loader name and an error
 * in setResult. The scan step queues its command and hands events to LoaderSearch, which sets
 * loader.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceProfile;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * Puts a device in OTA download mode. A device that runs the OTA loader is ready at once.
 * Otherwise the tool connects, writes the reboot request (boot the loader, first sector, number of
 * sectors of the image), waits for the reboot to disconnect, then scans for the loader, which
 * advertises at the next address. The result is the name of the loader.
 */
public class DtCmdConfigureOTADevice extends DtCmdOtaAbstract {

    /**
     * 4096-byte sectors turn both the image size and the base address into sector numbers for the
     * reboot request.
     */
    private static final int SECTOR_SIZE = 0x1000;
    private static final byte BOOT_OTA = 0x01;
    /** Scan interval and window 0x07D0, public address, duplicates filtered. */
    private static final byte[] SCAN = {0x07, (byte) 0xD0, 0x07, (byte) 0xD0, 0x00, 0x01};

    /**
     * The steps follow the order of the switch; step is set before each action starts, so its
     * completion lands in the next case.
     */
    private enum Step { CONNECT, PROFILE, REBOOT, DISCONNECTION, SCAN, DONE }

    private Step step = Step.CONNECT;
    private PeerDevice loader;

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOTADevice();
    }

    @Override
    protected void start() {
        // A peer already identified as the OTA loader needs no connection; it becomes the loader
        // at once and nothing is sent.
        if (peerDevice.getStInfoDeviceId() == ST_DEVICE_INFO_OTA_LOADER_ID) {
            loader = peerDevice;
        } else {
            connect();
        }
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        if (loader != null) {
            // Nothing to send: the ACI manager answers at once, with the name of the loader.
            errorCode = "";
        }
    }

    @Override
    protected void nextStep(PeerDeviceActionItf.ActionStatus completed) {
        switch (step) {
            case CONNECT:
                step = Step.PROFILE;
                run(new PeerDeviceProfile(peerDevice, this));
                break;
            case PROFILE:
                // Looked up in the profile just read; without it there is nothing to write and the
                // command fails.
                GATTCharacteristics reboot = characteristic(OTA_REBOOT_REQUEST_UUID);
                if (reboot == null) {
                    fail();
                    return;
                }
                step = Step.REBOOT;
                // Ceiling division: an image of 10241 bytes gives (10241 + 4095) / 4096 = 3
                // sectors.
                int sectors = (image.length + SECTOR_SIZE - 1) / SECTOR_SIZE;
                // A base address of 0x7000 gives first sector 7. The byte casts keep only the low
                // 8 bits of the sector number and of the count.
                write(reboot.getCharValueHandle(), new byte[] {BOOT_OTA, (byte) (baseAddress / SECTOR_SIZE), (byte) sectors});
                break;
            case REBOOT:
                step = Step.DISCONNECTION;
                waitFor(new PeerDeviceActionItf() {
                    @Override
                    public void takeOver() {
                        // The device disconnects by itself when it reboots.
                    }

                    @Override
                    public ActionStatus nextAction(AciResp aciResp) {
                        // Only event code 0x05, HCI Disconnection Complete, ends the wait; every
                        // other event keeps it waiting.
                        boolean rebooted = "0x05".equals(AciRespManager.getEventCodeValue(aciResp));
                        return new ActionStatus("", rebooted ? Status.ACTION_COMPLETED : Status.WAIT_MORE_EVENT);
                    }
                });
                break;
            case DISCONNECTION:
                // The link dropped through the reboot, not through a disconnect action, so the
                // peer state is set here.
                peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                step = Step.SCAN;
                // The scan command is queued before LoaderSearch starts waiting, so the search
                // takes every advertising report that follows.
                setAdditionalCommand(new AciCmd(EGAPCmd.ACI_GAP_START_GENERAL_DISCOVERY_PROC, SCAN));
                waitFor(new LoaderSearch());
                break;
            // Reached when the scan search completes; no further action is started.
            default:
                step = Step.DONE;
                break;
        }
    }

    @Override
    public void setResult(String result) {
        // The text from the ACI manager is not used; the result is the loader name, or an error
        // when no loader was found.
        if (loader == null) {
            sendError(CMD_ERROR_PEER_DEVICE_NOT_DETECTED);
        } else {
            super.setResult(loader.getName());
        }
    }

    /**
     * Waits for the advertising of the loader, then stops the scan.
     */
    private class LoaderSearch implements PeerDeviceActionItf {
        /**
         * Computed once when the search is created. The "0x" prefix is made uniform so the text
         * compares with the reported addresses whether increaseAddr adds the prefix or not.
         */
        private final String loaderAddress = "0x" + GenericFunctions.remove0x(GenericFunctions.increaseAddr(peerDevice.getAddress()));

        @Override
        public void takeOver() {
            // The scan is already queued.
        }

        @Override
        public ActionStatus nextAction(AciResp aciResp) {
            if (EHCIEventsLeMeta.HCI_LE_ADVERTISING_REPORT_EVENT.name().equals(AciRespManager.getSubEventCodeName(aciResp))) {
                // The loop stops at the first matching report, because loader is no longer null.
                for (int i = 0; i < AciRespManager.getNumReports(aciResp) && loader == null; i++) {
                    String address = AciRespManager.getAddress(aciResp, i);
                    PeerDevice device = new PeerDeviceBuilder(address, AciRespManager.getAddressType(aciResp, i),
                            AciRespManager.getData(aciResp, i), DtCmdConfigureOTADevice.this).getPeerDevice();
                    // Either the next address or the same address is accepted, but only when its
                    // advertising identifies the OTA loader.
                    if ((address.equalsIgnoreCase(loaderAddress) || address.equalsIgnoreCase(peerDevice.getAddress()))
                            && device.getStInfoDeviceId() == ST_DEVICE_INFO_OTA_LOADER_ID) {
                        loader = device;
                        PeerDeviceCache.getInstance().addDevice(loader);
                        // The scan is stopped with parameter 0x02, and SEND_NEXT_CMD has the
                        // queued command sent.
                        setAdditionalCommand(new AciCmd(EGAPCmd.ACI_GAP_TERMINATE_GAP_PROCEDURE, new byte[] {0x02}));
                        return new ActionStatus("", Status.SEND_NEXT_CMD);
                    }
                }
            } else if (loader != null && EGAPCmd.ACI_GAP_TERMINATE_GAP_PROCEDURE.name().equals(AciRespManager.getCommandCodeName(aciResp))) {
                // Once the loader is found, the answer to the terminate command ends the search.
                return new ActionStatus("", Status.ACTION_COMPLETED);
            } else if (ACI_GAP_PROC_COMPLETE_EVENT.equals(AciRespManager.getEcodeValue(aciResp)) && loader == null) {
                // A procedure that completes with no loader found ends the search with an error.
                return new ActionStatus("", Status.CMD_STATUS_ERROR);
            }
            return new ActionStatus("", Status.WAIT_MORE_EVENT);
        }
    }
}
