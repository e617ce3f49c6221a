/*
 * Runs the BLE RF plugin, wrapped in a DataTreatmentManager and a PluginHarness, against two
 * StandIn boards: port 0 is opened as DUT and port 1 as TESTER. The static fields are shared by
 * every test, and the tests run in their @Order sequence, so later tests rely on the ports opened
 * in setup and on earlier state. The helpers command and send put the "COM PORT" pair in front of
 * the other parameters. send also fails on any error and returns the result text. Streams pushed
 * by the plugin are read with plugin.next, after plugin.clear has dropped older ones.
 */
package com.st.mtt.bletoolrfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.testutil.PluginHarness;
import com.st.mtt.testutil.PtyPair;
import com.st.mtt.testutil.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE plugin as the Controller builds it, against two boards of the stand-in and the devices
 * that it simulates.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlePluginTest {

    /**
     * Device addresses the scans are expected to find, each reported as the address, " - ", then
     * the device name.
     */
    private static final String PERIPHERAL = "0x0080E1112233";
    private static final String OTA_APP = "0x0080E1445566";
    private static StandIn standIn;
    private static PluginHarness plugin;
    private static String dut;
    private static String tester;

    @TempDir
    static Path dir;

    @BeforeAll
    static void openBoards() throws Exception {
        // Two boards are asked for: index 0 becomes the DUT port and index 1 the tester port.
        standIn = new StandIn("ble", 2);
        dut = standIn.port(0);
        tester = standIn.port(1);
        // Only one plugin is wrapped, so every command this class sends with a null plugin name
        // goes to it.
        plugin = new PluginHarness(new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI")));
        // A failed assertion here stops every test in the class, which fits because all of them
        // assume both ports are open.
        assertEquals("OK", send("OPEN_COM_PORT", dut, "RF_Mode", "MODE_BLE", "Device_Role", "DUT"));
        assertEquals("OK", send("OPEN_COM_PORT", tester, "RF_Mode", "MODE_BLE", "Device_Role", "TESTER"));
    }

    @AfterAll
    static void closeBoards() throws Exception {
        // The close results are not checked, so a port already closed by the last test does not
        // trip an assertion during teardown.
        plugin.send("CLOSE_COM_PORT", null, "COM PORT", dut);
        plugin.send("CLOSE_COM_PORT", null, "COM PORT", tester);
        plugin.stop();
        standIn.close();
    }

    /**
     * Builds the list "COM PORT", port, then the given name/value pairs in order, and returns the
     * command without checking its error, so callers can assert on failures.
     */
    private static DTCommand command(String id, String port, String... params) throws InterruptedException {
        List<String> all = new ArrayList<>(List.of("COM PORT", port));
        all.addAll(List.of(params));
        return plugin.send(id, null, all.toArray(new String[0]));
    }

    /**
     * The assertion message names the command id, so a failure shows which command returned an
     * error.
     */
    private static String send(String id, String port, String... params) throws InterruptedException {
        DTCommand cmd = command(id, port, params);
        assertNull(cmd.getError(), id + " failed");
        return cmd.getResult();
    }

    /**
     * Every scan uses the same fixed settings and an empty device name. Only Ota_Scan_Mode
     * changes, and each test reads the devices found from SCAN_SERVICES streams.
     */
    private static String scan(String mode) throws InterruptedException {
        return send("SCAN_OTA_DEVICES", dut, "HAL_WCD_Role", "2", "PA_LEVEL", "1f", "GAP_Role", "0x04",
                "ASCII Name of the device (in hexa)", "", "LE_Scan_Interval", "07D0", "LE_Scan_Window", "07D0",
                "Own_Address_Type", "1", "Filter_Duplicates", "1", "Ota_Scan_Mode", mode);
    }

    @Test
    @Order(1)
    void versionsAndTheCommandList() throws Exception {
        // Clearing first makes the AVAILABLE_ACICMDS stream read below one that follows this
        // GET_VERSIONS.
        plugin.clear();
        // The versions answer is one semicolon-separated string with at least seven fields, and
        // the device identification comes first.
        String[] versions = send("GET_VERSIONS", dut).split(";");
        assertTrue(versions.length >= 7);
        assertTrue(versions[0].startsWith("Device identification: "));
        // The first entry of the semicolon-separated command list is the port itself, and the ACI
        // command names follow it.
        String[] commands = plugin.next("AVAILABLE_ACICMDS").getStringValue("ACI commands name").split(";");
        assertEquals(dut, commands[0]);
        assertTrue(List.of(commands).contains("ACI_GAP_SET_DISCOVERABLE"));
    }

    @Test
    @Order(2)
    void aciCommandIsLoggedWithItsAnswer() throws Exception {
        plugin.clear();
        // The expected Raw echo is 0x01, then the opcode 0xFC0F with its bytes swapped (0F FC),
        // then 02 01 18. That is the bytes from the parameter list, joined without separators.
        assertEquals("OK", send("ACI_CMD", dut, "ACI_CMD_NAME", "ACI_HAL_SET_TX_POWER_LEVEL",
                "ACI_CMD_PARAMS", "0x01;0xFC0F;0x02;0x01;0x18", "ACI_CMD_ADJUST_PARAMS", "true"));
        // Each ACI command yields two ACI_LOGS streams in order: first the echo of the command
        // sent, then the board's answer.
        DTDataStream echo = plugin.next("ACI_LOGS");
        assertEquals("ACI_HAL_SET_TX_POWER_LEVEL", echo.getStringValue("Type"));
        assertEquals("0x010FFC020118", echo.getStringValue("Raw"));
        DTDataStream answer = plugin.next("ACI_LOGS");
        assertEquals("Command Complete", answer.getStringValue("Type"));
        assertEquals("SUCCESS", answer.getStringValue("P4_Literal"));

        // The same command with a two-byte last value and ACI_CMD_ADJUST_PARAMS set to false must
        // fail with this exact error.
        DTCommand tooLong = command("ACI_CMD", dut, "ACI_CMD_NAME", "ACI_HAL_SET_TX_POWER_LEVEL",
                "ACI_CMD_PARAMS", "0x01;0xFC0F;0x02;0x01;0x1234", "ACI_CMD_ADJUST_PARAMS", "false");
        assertEquals("Parameter not correct", tooLong.getError());
    }

    @Test
    @Order(3)
    void testerPacketsAreReceivedByTheDut() throws Exception {
        // RX is started before TX, so the DUT is listening before the tester sends its first
        // packet. The 300 ms sleep lets packets flow.
        assertEquals("OK", send("START_RX", dut, "RX_Channel", "5", "PHY", "63", "Modulation_Index", "0"));
        assertEquals("OK", send("START_TX", tester, "PA_LEVEL", "1f", "TX_Channel", "5", "Length_Of_Test_Data", "25",
                "Packet_Payload", "0", "PHY", "63"));
        Thread.sleep(300);
        // Stopping RX before TX means the tester's count, read last, covers every packet the DUT
        // could have counted. The received <= sent check relies on this.
        int received = Integer.parseInt(send("STOP_RX", dut));
        int sent = Integer.parseInt(send("STOP_TX", tester));
        assertTrue(received > 100 && received <= sent, received + " of " + sent);
    }

    @Test
    @Order(4)
    void remoteDeviceConnectReadWriteNotifyDisconnect() throws Exception {
        plugin.clear();
        scan("All");
        List<String> devices = new ArrayList<>();
        // Collects DEVICE_ID values until plugin.next returns null or two devices have been seen.
        for (DTDataStream ds = plugin.next("SCAN_SERVICES"); ds != null; ds = plugin.next("SCAN_SERVICES")) {
            devices.add(ds.getStringValue("DEVICE_ID"));
            if (devices.size() == 2) {
                break;
            }
        }
        assertTrue(devices.contains(PERIPHERAL + " - STANDIN-PERIPHERAL"), devices.toString());

        // The PEER_CONNECT result is JSON describing the peer's GATT layout, parsed into a
        // GATTProfile.
        GATTProfile profile = GATTProfile.buildFromJson(send("PEER_CONNECT", dut, "Peer_Address", PERIPHERAL));
        assertTrue(profile.isMyServiceUUID("AAA0"));
        assertEquals("000F", profile.getMyCharacteristicCCCDHandle("AAA3"));

        assertEquals("0x48656C6C6F", send("PEER_READ", dut, "Peer_Address", PERIPHERAL, "Peer_Charac_Handle", "000A"));
        // Enabling notifications with config 0x01 first yields a GATT_ATTRIBUTE_VALUE of 0x00,
        // which is read off here so the next read sees the notification.
        assertEquals("OK", send("PEER_NOTIFY", dut, "Peer_Address", PERIPHERAL, "Peer_Charac_Handle", "000D",
                "Peer_Charac_Config", "0x01"));
        assertEquals("0x00", plugin.next("GATT_ATTRIBUTE_VALUE").getStringValue("Attribute Value"));
        // Writing 0x1234 to handle 000C is expected to come back as a notification on handle
        // 0x000E with the same value.
        assertEquals("OK", send("PEER_WRITE", dut, "Peer_Address", PERIPHERAL, "Peer_Charac_Handle", "000C",
                "Peer_Charac_Data", "0x1234"));
        DTDataStream notification = plugin.next("GATT_ATTRIBUTE_VALUE");
        assertEquals("0x000E", notification.getStringValue("Attribute Handle"));
        assertEquals("0x1234", notification.getStringValue("Attribute Value"));

        assertEquals("OK", send("PEER_DISCONNECT", dut, "Peer_Address", PERIPHERAL));
        // The disconnection is also reported as a PEER_DISCONNECTION stream carrying the
        // connection handle 0x0801.
        assertEquals("0x0801", plugin.next("PEER_DISCONNECTION").getStringValue("Connection_Handle"));
    }

    @Test
    @Order(5)
    void otaUpdateReachesTheEnd() throws Exception {
        plugin.clear();
        // In "Adv" mode the first device reported is expected to be the OTA application, not the
        // peripheral.
        scan("Adv");
        assertEquals(OTA_APP + " - STANDIN-OTA-APP", plugin.next("SCAN_SERVICES").getStringValue("DEVICE_ID"));

        Path image = dir.resolve("image.bin");
        // The image is 1000 zero bytes in the JUnit temporary directory.
        Files.write(image, new byte[1000]);
        // Configuring returns the loader as "address - name". Its address is OTA_APP with the last
        // byte one higher: 0x...445566 becomes 0x...445567.
        String loader = send("CONFIGURE_OTA_DEVICE", dut, "ASCII Name of the device (in hexa)", OTA_APP,
                "File Name", image.toString(), "Ota_Flash_Base_Address", "0x6000");
        assertEquals("0x0080E1445567 - STANDIN-OTA", loader);

        plugin.clear();
        // split(" - ")[0] keeps only the address part of the loader string for the flash command.
        assertEquals("OK", send("FLASH_OTA_DEVICE", dut, "ASCII Name of the device (in hexa)", loader.split(" - ")[0],
                "File Name", image.toString(), "Ota_Flash_Base_Address", "0x6000", "Ota_Cpu_Target", "Ota_CPU1"));
        String progress = "";
        // Reads progress values until "100" arrives or plugin.next returns null. The assertion
        // after the loop tells these two endings apart.
        for (DTDataStream ds = plugin.next("OTA_FLASH_PROGRESS"); ds != null; ds = plugin.next("OTA_FLASH_PROGRESS")) {
            progress = ds.getStringValue("Flash_Progress");
            if ("100".equals(progress)) {
                break;
            }
        }
        assertEquals("100", progress);
    }

    @Test
    @Order(6)
    void aBoardThatDoesNotAnswer() throws Exception {
        // Closes the tester first, so this test's silent port is opened with the TESTER role while
        // no other tester port is open.
        assertEquals("OK", send("CLOSE_COM_PORT", tester));
        // Nothing is attached to the board end of the PtyPair, so the open is never answered and
        // must fail with "No response". The port is still closed before the pair is released.
        try (PtyPair silent = new PtyPair(dir)) {
            DTCommand open = command("OPEN_COM_PORT", silent.host.toString(), "RF_Mode", "MODE_BLE", "Device_Role", "TESTER");
            assertEquals("No response", open.getError());
            send("CLOSE_COM_PORT", silent.host.toString());
        }
    }
}
