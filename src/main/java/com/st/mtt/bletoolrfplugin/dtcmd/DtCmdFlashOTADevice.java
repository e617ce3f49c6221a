package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceDisconnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceProfile;

import java.util.Arrays;

/**
 * Flashes an image into a device in OTA download mode: connect, read the profile, enable the
 * indication of the OTA confirmation, write the base address with the target (0x02 application,
 * 0x01 wireless stack), write the image in chunks to the raw data characteristic, write the end
 * of upload (0x07 with the end address), wait for the confirmation of the device (0x01 when the
 * image is complete), then disconnect. The progress goes from 0 to 100.
 */
public class DtCmdFlashOTADevice extends DtCmdOtaAbstract {

    /**
     * 20 bytes fit one write with the default ATT MTU of 23 less its 3-byte header.
     */
    private static final int CHUNK = 20;
    private static final byte ACTION_APPLICATION = 0x02;
    private static final byte ACTION_WIRELESS = 0x01;
    private static final byte ACTION_UPLOAD_FINISHED = 0x07;
    private static final byte IMAGE_OK = 0x01;

    private enum Step { CONNECT, PROFILE, INDICATION, BASE_ADDRESS, UPLOAD, CONFIRMATION, DISCONNECT, DONE }

    private Step step = Step.CONNECT;
    private int sent;
    private int progress = -1;
    private GATTCharacteristics baseAddressChar;
    private GATTCharacteristics rawData;
    private GATTCharacteristics confirmation;

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdFlashOTADevice();
    }

    @Override
    protected void start() {
        connect();
    }

    @Override
    protected void nextStep(PeerDeviceActionItf.ActionStatus completed) {
        switch (step) {
            case CONNECT:
                step = Step.PROFILE;
                run(new PeerDeviceProfile(peerDevice, this));
                break;
            case PROFILE:
                baseAddressChar = characteristic(OTA_BASE_ADDRESS_UUID);
                rawData = characteristic(OTA_RAW_DATA_UUID);
                confirmation = characteristic(OTA_INDICATE_UUID);
                if (baseAddressChar == null || rawData == null || confirmation == null) {
                    fail();
                    return;
                }
                step = Step.INDICATION;
                // Writing 02 to the descriptor turns on indications, so the confirmation can
                // arrive later.
                run(new PeerDeviceCharWriter(peerDevice,
                        peerDevice.profile.getMyCharacteristicCCCDHandle(OTA_INDICATE_UUID), 1, "02", this));
                break;
            case INDICATION:
                step = Step.BASE_ADDRESS;
                // Any target other than OTA_TARGET_CPU2 flashes the application.
                byte action = OTA_TARGET_CPU2.equals(dtCmdCurrent.getParameterValue(CMD_PARAMETER_OTA_TARGET_CPU))
                        ? ACTION_WIRELESS : ACTION_APPLICATION;
                write(baseAddressChar.getCharValueHandle(), address(action, baseAddress));
                break;
            case BASE_ADDRESS:
            // BASE_ADDRESS falls through, so the first chunk follows the base address write. Each
            // finished write comes back here for the next chunk. A 45-byte image goes out as 20,
            // 20 and 5 bytes.
            case UPLOAD:
                step = Step.UPLOAD;
                // Progress is taken before the write. Math.max keeps an empty image from dividing
                // by zero; such an image goes straight to the end of upload.
                setProgress(sent * 100 / Math.max(1, image.length));
                if (sent < image.length) {
                    int end = Math.min(image.length, sent + CHUNK);
                    write(rawData.getCharValueHandle(), Arrays.copyOfRange(image, sent, end));
                    sent = end;
                } else {
                    step = Step.CONFIRMATION;
                    // End address is base plus length: base 0x7000 with 0x1234 bytes gives 0x8234.
                    write(baseAddressChar.getCharValueHandle(), address(ACTION_UPLOAD_FINISHED, baseAddress + image.length));
                }
                break;
            case CONFIRMATION:
                step = Step.DISCONNECT;
                waitFor(new Confirmation());
                break;
            case DISCONNECT:
                // The confirmation value must read exactly "0x01"; anything else fails without
                // disconnecting.
                if (!completed.getResultValue().equals(String.format("0x%02X", IMAGE_OK))) {
                    fail();
                    return;
                }
                step = Step.DONE;
                run(new PeerDeviceDisconnect(peerDevice, this));
                break;
            // Reached after the disconnect; setProgress filters out a repeated 100.
            default:
                setProgress(100);
                break;
        }
    }

    private void setProgress(int percent) {
        // Only changes are fed, so a percent shared by several chunks is sent once.
        if (percent != progress) {
            progress = percent;
            dataStreamItf.feedOtaFlashProgressDataStream(String.valueOf(percent));
        }
    }

    /** @return the action byte, then the 3 bytes of the address */
    private static byte[] address(byte action, int address) {
        // Only the low 24 bits are sent, big endian: 0x08007000 gives 00 70 00.
        return new byte[] {action, (byte) (address >> 16), (byte) (address >> 8), (byte) address};
    }

    /**
     * Waits for the indication of the OTA confirmation; its value is the result.
     */
    private class Confirmation implements PeerDeviceActionItf {
        @Override
        public void takeOver() {
            // The device indicates by itself once it has checked the image.
        }

        @Override
        public ActionStatus nextAction(AciResp aciResp) {
            // The handle is compared as exact text, so it must be formatted as the event formats
            // it, case included.
            if ("0x0C0E".equals(AciRespManager.getEcodeValue(aciResp))
                    && AciRespManager.getAttributeHandle(aciResp).equals("0x" + confirmation.getCharValueHandle())) {
                return new ActionStatus(AciRespManager.getAttributeValue(aciResp), Status.ACTION_COMPLETED);
            }
            return new ActionStatus("", Status.WAIT_MORE_EVENT);
        }
    }
}
