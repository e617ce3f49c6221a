/*
 * Runs the BLE features end to end through Controller and its Model, the way the panes do, against
 * a StandIn of two boards: the first is opened as DUT and the second as tester. Each step calls
 * the controller or sets a model value, then awaits on RecordingGui the value the model publishes
 * under a given key; loops that await again skip earlier values. State is static and shared.
 * @Order fixes the sequence because later tests rely on the ports, the chosen command and the
 * devices left by earlier ones.
 */
package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.testutil.PtyPair;
import com.st.mtt.testutil.StandIn;
import com.st.mtt.uart.UART;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE jobs through the Controller and the Model, as the panes drive them, against two boards
 * of the stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreBleTest {

    /**
     * Address the scan, connection and characteristic calls use for the remote peripheral.
     */
    private static final String PERIPHERAL = "0x0080E1112233";
    private static StandIn standIn;
    private static Controller controller;
    private static RecordingGui gui;
    private static String dut;
    private static String tester;

    /**
     * One temporary folder for the whole class, holding every file the tests write and the
     * PtyPair.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn("ble", 2);
        dut = standIn.port(0);
        tester = standIn.port(1);
        controller = new Controller();
        gui = new RecordingGui();
        controller.init(gui);
        controller.setMode(ModelAbstract.ToolMode.BLE);
        gui.model.setValue(enumSetValue.MDL_SET_MODE, "MODE_BLE");
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing a port republishes that role's version. Waiting for MDL_SET_VERSION lets the DUT
        // close finish before the data treatment and the StandIn shut down; the tests below await
        // MDL_SET_TESTER_VERSION the same way after closing the tester.
        controller.closeComPort(tester);
        controller.closeComPort(dut);
        gui.await(enumSetValue.MDL_SET_VERSION);
        controller.closeDataTreatment();
        standIn.close();
    }

    @Test
    @Order(1)
    void portsOpenVersionsAndReset() throws Exception {
        controller.getComPorts();
        // The published list is port names joined by ";". They lack the first five characters of
        // the StandIn's port paths, so the DUT path is cut before the lookup.
        assertTrue(List.of(gui.await(enumSetValue.MDL_SET_PORT_COM).split(";")).contains(dut.substring(5)));
        // open returns the board's identification text: the DUT's starts with the device
        // identification, and the tester's names its wireless stack version.
        assertTrue(RecordingGui.open(controller, gui, dut, "MODE_BLE", "DUT").startsWith("Device identification: "));
        assertTrue(RecordingGui.open(controller, gui, tester, "MODE_BLE", "TESTER").contains("CM0 wireless stack version"));
        controller.resetHwAction();
        assertEquals("HCI_RESET", gui.await(enumSetValue.MDL_CMD_DONE));
    }

    @Test
    @Order(2)
    void aciConsoleDetailsSendAndLog() throws Exception {
        controller.getCmdDetails("ACI_HAL_SET_TX_POWER_LEVEL");
        String parameter = gui.await(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER);
        // Empty parameter names can be published first; the loop skips them until the first real
        // one.
        while (parameter.isEmpty()) {
            parameter = gui.await(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER);
        }
        assertEquals("Packet_Type", parameter);
        gui.clear();
        // Values follow the detail parameters, separated by ";", header fields first. The
        // recording below keeps only the last two, and the verdict run leaves the first three
        // blank, so only 0x00 and 0x10 belong to the command itself.
        controller.sendAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", "0x01;0xFC0F;0x02;0x00;0x10", true);
        assertEquals("ACI_HAL_SET_TX_POWER_LEVEL", gui.await(enumSetValue.MDL_SET_ACI_LOG_TYPE));
        assertEquals("Command Complete", gui.await(enumSetValue.MDL_SET_ACI_LOG_TYPE));
        assertEquals("false", gui.await(enumSetValue.MDL_SET_ACI_LOG_CMD_STATUS_VALUE));
        assertEquals("OK", gui.await(enumSetValue.MDL_SET_ACI_CMD_EXECUTED));

        // SEND of the chosen command with the details that the model holds, as the console does.
        controller.getCmdDetails("ACI_HAL_WRITE_CONFIG_DATA");
        // Details come as a parameter name, then its info. The loop consumes each pair up to
        // "Value", and the next await takes the info for Value, so all details are in the model
        // before the command is chosen.
        while (!"Value".equals(gui.await(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER))) {
            gui.await(enumSetValue.MDL_SET_CMD_DETAILS_INFO);
        }
        gui.await(enumSetValue.MDL_SET_CMD_DETAILS_INFO);
        int index = 0;
        // The model's command list is searched by name for the index that MDL_SELECTED_ACI_CMD
        // takes as decimal text.
        while (!"ACI_HAL_WRITE_CONFIG_DATA".equals(((Model) gui.model).getAciCommandName(index))) {
            index++;
        }
        gui.model.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, Integer.toString(index));
        gui.clear();
        controller.sendAciCmd();
        assertEquals("ACI_HAL_WRITE_CONFIG_DATA", gui.await(enumSetValue.MDL_SET_ACI_LOG_TYPE));
        assertEquals("Command Complete", gui.await(enumSetValue.MDL_SET_ACI_LOG_TYPE));
        assertEquals("OK", gui.await(enumSetValue.MDL_SET_ACI_CMD_EXECUTED));
        // The DUT opened again after that choice lists its commands at the places the console shows.
        controller.closeComPort(dut);
        gui.await(enumSetValue.MDL_SET_VERSION);
        RecordingGui.open(controller, gui, dut, "MODE_BLE", "DUT");
        assertEquals("ACI_HAL_WRITE_CONFIG_DATA", ((Model) gui.model).getAciCommandName(index));
    }

    @Test
    @Order(3)
    void scriptRecordingAndVerdict() throws Exception {
        Path script = dir.resolve("script.txt");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_PATH, script.toString());
        // Recording starts before the send and stops after the pause is set, so the script holds
        // the Send line and then Wait(500). The file is read only once recording is off, and its
        // first line is skipped.
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "true");
        controller.sendAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", "0x01;0xFC0F;0x02;0x00;0x10", true);
        gui.await(enumSetValue.MDL_SET_ACI_CMD_EXECUTED);
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_PAUSE_VALUE, "500");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "false");
        List<String> lines = Files.readAllLines(script);
        assertEquals(List.of("Send(ACI_HAL_SET_TX_POWER_LEVEL;0x00;0x10)", "Wait(500)"), lines.subList(1, 3));

        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, "true");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, script.toString());
        // The verdict run expects ACI_HAL_SET_TX_POWER_LEVEL next. Sending it with the first three
        // values blank and then stopping gives a "true" result, and the saved verdict ends with
        // PASSED.
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_NEXT_LINE, "ACI_HAL_SET_TX_POWER_LEVEL");
        gui.clear();
        controller.sendAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", " ; ; ;0x00;0x10", false);
        assertEquals("OK", gui.await(enumSetValue.MDL_SET_ACI_CMD_EXECUTED));
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("true", gui.await(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT));
        Path verdict = dir.resolve("verdict.txt");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, verdict.toString());
        assertTrue(Files.readString(verdict).endsWith("PASSED\n"));

        // Stopped by the user, as the pane does: the stop's error fails the verdict shown.
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, script.toString());
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_ERROR, "User stopped script");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("false", gui.await(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT));
    }

    @Test
    @Order(4)
    void toneTransmitterAndReceiver() throws Exception {
        // Each start and stop is confirmed by its status value: "true" once running, "false" once
        // stopped.
        controller.startTone(0x1F, 10);
        assertEquals("true", gui.await(enumSetValue.MDL_SET_START_TONE_STATUS));
        controller.stopTone();
        assertEquals("false", gui.await(enumSetValue.MDL_SET_START_TONE_STATUS));
        controller.startTx(dut, 0x1F, 5, 0x25, 0, 0x63);
        assertEquals("true", gui.await(enumSetValue.MDL_SET_TX_STATUS));
        // The 200 ms pause lets the DUT transmit, and more than 100 packets are expected in that
        // time. The receiver test then runs after the transmitter was stopped and counts 0.
        Thread.sleep(200);
        controller.stopTx(dut);
        assertTrue(Integer.parseInt(gui.await(enumSetValue.MDL_SET_NB_TX_PACKET)) > 100);
        controller.startReceiverTest(5, 0x63, 0);
        assertEquals("true", gui.await(enumSetValue.MDL_SET_RX_STATUS));
        controller.stopReceiverTest();
        assertEquals("0", gui.await(enumSetValue.MDL_SET_NB_RX_PACKET));
    }

    @Test
    @Order(5)
    void perTestBetweenTwoBoardsWithItsReport() throws Exception {
        gui.model.setValue(enumSetValue.MDL_SET_REPORT_FILE, "true");
        controller.startPerTest(0x1F, 7, 7, 0x25, 0, 0x63, 0, 0x63);
        // The tester sends for 300 ms. Stopping gives the sent count and then the received count,
        // and up to two fewer packets received still pass.
        Thread.sleep(300);
        controller.stopPerTest(tester);
        int sent = Integer.parseInt(gui.await(enumSetValue.MDL_SET_NB_TX_PACKET));
        int received = Integer.parseInt(gui.await(enumSetValue.MDL_SET_NB_RX_PACKET));
        // The pane gives a PER only when the DUT received no more than the tester sent.
        assertTrue(sent > 100 && received <= sent && received >= sent - 2, received + " of " + sent);
        // Locale.ROOT keeps a dot as the decimal separator: 998 received of 1000 gives (1000 -
        // 998) * 100.0 / 1000 = 0.2, written "0.20".
        String per = String.format(Locale.ROOT, "%.2f", (sent - received) * 100.0 / sent);
        gui.model.setValue(enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, per + " %");
        Path report = dir.resolve("report.csv");
        // Stopping with a path writes the report. Its row shows the hex arguments in decimal (0x1F
        // as 31, 0x25 as 37, 0x63 as 99) and the PER without the " %" the model was given.
        gui.model.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, report.toString());
        assertEquals(List.of("Channel;Frequency (MHz);PA level;Length of data (bytes);Packet payload;PHY;PER(%)",
                "7;2416;31;37;0;99;" + per), Files.readAllLines(report));
    }

    @Test
    @Order(6)
    void beaconOnlineAndOffline() throws Exception {
        // Both calls take the same remaining arguments. Only the offline one names a file, which
        // it fills; the file is checked here only by its 17-byte size.
        controller.configureOnLineBeacon("0x0080E1000000", "0", 0x10, "0x0201060303AAFE");
        assertEquals("CONFIGURE_ONLINE_BEACON", gui.await(enumSetValue.MDL_BEACON_DEVICE_CONFIGURED));
        Path beacon = dir.resolve("beacon.bin");
        controller.configureOffLineBeacon(beacon.toString(), true, "0x0080E1000000", "0", 0x10, "0x0201060303AAFE");
        assertEquals("CONFIGURE_OFFLINE_BEACON", gui.await(enumSetValue.MDL_BEACON_DEVICE_CONFIGURED));
        assertEquals(17, Files.size(beacon));
    }

    @Test
    @Order(7)
    void advertisingSeesARemoteConnection() throws Exception {
        // A remote central, the tester board driven by hand, will connect to the DUT.
        controller.closeComPort(tester);
        gui.await(enumSetValue.MDL_SET_TESTER_VERSION);
        controller.advertisingInitDevice(0x10, "0x0080E1000000", 1, "0x0005", "0x0006", "0x00", "0x00", "");
        assertEquals("OK", gui.await(enumSetValue.MDL_ADVERTISING_INITIALIZED));
        controller.advertisingSetup(0, "0x0800", "0x0800", "00", "0x00", "0x00", "", "0x00", "", "0xFFFF", "0xFFFF",
                "0x0106010302", 7, "0x01", "0x00");
        assertEquals("OK", gui.await(enumSetValue.MDL_ADVERTISING_SETUP));
        UART central = new UART(tester);
        // Raw bytes are written to the tester port as the central's command, and the model then
        // publishes an advertising response of "true".
        central.write(new byte[] {0x01, (byte) 0x9C, (byte) 0xFC, 0x18, (byte) 0xD0, 0x01, (byte) 0xD0, 0x01, 0x00,
            0x00, 0x00, 0x00, (byte) 0xE1, (byte) 0x80, 0x00, 0x00, 0x20, 0x00, 0x20, 0x00, 0x00, 0x00, 0x5E, 0x01, 0x30,
            0x00, 0x30, 0x00});
        assertEquals("true", gui.await(enumSetValue.MDL_ADVERTISING_RESPONSE));
        central.closeComPort();
        RecordingGui.open(controller, gui, tester, "MODE_BLE", "TESTER");
    }

    @Test
    @Order(8)
    void remoteScanConnectReadWriteNotifyDisconnect() throws Exception {
        controller.scanDevices(false, false, 4, "");
        // Device lists are published while scanning. The loop waits for one that includes
        // STANDIN-PERIPHERAL, then for the end of the scan.
        String devices = gui.await(enumSetValue.MDL_SET_OTA_DEVICES);
        while (!devices.contains("STANDIN-PERIPHERAL")) {
            devices = gui.await(enumSetValue.MDL_SET_OTA_DEVICES);
        }
        gui.await(enumSetValue.MDL_SCAN_CMD_DONE);
        controller.connectDevice(PERIPHERAL);
        assertTrue(gui.await(enumSetValue.MDL_PEER_PROFILE).contains("AAA3"));
        assertEquals("true", gui.await(enumSetValue.MDL_PEER_CONNECTED));
        controller.readCharac(PERIPHERAL, "000A");
        assertEquals("0x48656C6C6F", gui.await(enumSetValue.MDL_CHARAC_VALUE));
        controller.notifyCharac(PERIPHERAL, "000D", ModelAbstract.RegisterType.NOTIFY);
        // Notifications come as the value handle and the value, separated by ";". Registering on
        // 000D yields notifications from handle 0x000E, the first holding 0x00.
        assertEquals("0x000E;0x00", gui.await(enumSetValue.MDL_ATTRIBUTE_VALUE_NOTIFY));
        // A text is written as its bytes in order: the peripheral notifies back what it holds.
        controller.writeCharac(PERIPHERAL, "000C", "hi!");
        assertEquals("0x000E;0x686921", gui.await(enumSetValue.MDL_ATTRIBUTE_VALUE_NOTIFY));
        controller.readCharac(PERIPHERAL, "000C");
        assertEquals("0x686921", gui.await(enumSetValue.MDL_CHARAC_VALUE));
        controller.disconnectRemote(PERIPHERAL);
        assertEquals("false", gui.await(enumSetValue.MDL_PEER_CONNECTED));
    }

    @Test
    @Order(9)
    void otaUpdateOfAScannedDevice() throws Exception {
        Path image = dir.resolve("image.bin");
        Files.write(image, new byte[300]);
        // The second update finds the device already in its loader.
        for (String expected : new String[] {"STANDIN-OTA-APP", "STANDIN-OTA"}) {
            controller.scanOtaDevices(true, false);
            String device = gui.await(enumSetValue.MDL_SET_OTA_DEVICES);
            gui.await(enumSetValue.MDL_SCAN_CMD_DONE);
            assertTrue(device.endsWith(expected), device);
            gui.model.setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, device);
            gui.model.setValue(enumSetValue.MDL_SET_OTA_FILE_PATH, image.toString());
            gui.model.setValue(enumSetValue.MDL_SET_OTA_BASE_ADDRESS, "0x6000");
            controller.configureOtaDevices();
            gui.await(enumSetValue.MDL_OTA_DEVICE_CONFIGURED);
            controller.flashOtaDevices("Ota_CPU1");
            // lastProgress returns only on "100", so this holds once it returns; the flashed value
            // is awaited after it.
            assertEquals("100", lastProgress());
            gui.await(enumSetValue.MDL_OTA_DEVICE_FLASHED);
        }
    }

    private static String lastProgress() throws InterruptedException {
        String progress = gui.await(enumSetValue.MDL_SET_OTA_FLASH_PROGRESS);
        while (!"100".equals(progress)) {
            progress = gui.await(enumSetValue.MDL_SET_OTA_FLASH_PROGRESS);
        }
        return progress;
    }

    @Test
    @Order(10)
    void aBoardThatDoesNotAnswer() throws Exception {
        controller.closeComPort(tester);
        gui.await(enumSetValue.MDL_SET_TESTER_VERSION);
        // PtyPair gives a terminal whose host end no board answers; try-with-resources closes it
        // when the test ends.
        try (PtyPair silent = new PtyPair(dir)) {
            // The model gets the port as tester before the open, and the timeout error carries the
            // port followed by "/No response".
            gui.model.setValue(enumSetValue.MDL_TESTER_PORT_COM, silent.host.toString());
            controller.openComPort(silent.host.toString(), "MODE_BLE", "TESTER");
            assertEquals(silent.host + "/No response", gui.await(enumErrId.MDL_ERROR_PI_TIMEOUT_TESTER));
            controller.closeComPort(silent.host.toString());
            gui.await(enumSetValue.MDL_SET_TESTER_VERSION);
        }
    }
}
