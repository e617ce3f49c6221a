package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.testutil.PtyPair;
import com.st.mtt.testutil.StandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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
 * The IEEE 802.15.4 jobs through the Controller and the Model, against two boards of the stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreIeee802154Test {

    /**
     * Frame bytes shared by the transmit and PER tests, given as the comma-separated hex text the
     * Controller parses.
     */
    private static final String FRAME = "0x0B,0x01,0x00,0x01,0xd1,0xd2,0xd3,0xd4,0xd5,0xd6";
    private static StandIn standIn;
    private static Controller controller;
    private static RecordingGui gui;
    private static String dut;
    private static String tester;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Two boards: port 0 becomes the DUT and port 1 the tester.
        standIn = new StandIn("802154", 2);
        dut = standIn.port(0);
        tester = standIn.port(1);
        controller = new Controller();
        gui = new RecordingGui();
        controller.init(gui);
        // The mode is set on the Controller and also written into the model as MDL_SET_MODE before
        // any port opens.
        controller.setMode(ModelAbstract.ToolMode.IEEE_802_15_4);
        gui.model.setValue(enumSetValue.MDL_SET_MODE, "MODE_802154");
        assertEquals("1.0.0-standin", RecordingGui.open(controller, gui, dut, "MODE_802154", "DUT"));
        assertEquals("1.0.0-standin", RecordingGui.open(controller, gui, tester, "MODE_802154", "TESTER"));
    }

    @AfterAll
    static void stop() throws Exception {
        controller.closeDataTreatment();
        standIn.close();
    }

    @Test
    @Order(1)
    void transmitterSendsTheTypedFrame() throws Exception {
        controller.start802154TxContinuous(235, 15);
        assertEquals("START_TX_802154_CONTINUOUS", gui.await(enumSetValue.MDL_CMD_DONE));
        controller.stop802154Tx(dut);
        assertEquals("STOP_TX_802154", gui.await(enumSetValue.MDL_CMD_DONE));
        controller.start802154Tx(dut, 235, 15, FRAME);
        assertEquals("START_TX_802154", gui.await(enumSetValue.MDL_CMD_DONE));
        // Frame text that is not hex is refused with MDL_ERROR_START_TX. RecordingGui joins the
        // error's message and info with a slash, so the port comes first and the reason second.
        controller.start802154Tx(dut, 235, 15, "0xZZ");
        assertEquals(dut + "/Wrong frame", gui.await(enumErrId.MDL_ERROR_START_TX));
    }

    @Test
    @Order(2)
    void receiverWithNoFrame() throws Exception {
        controller.start802154Rx(dut, 20);
        assertEquals("START_RX_802154", gui.await(enumSetValue.MDL_CMD_DONE));
        controller.stop802154Rx(dut);
        // Nothing is sent to the DUT in this test, so the measurement reported at stop counts zero
        // received packets.
        assertTrue(gui.await(enumSetValue.MDL_802154_PER_MEAS).contains("MDL_SET_NB_802154_RX_PACKETS=0"));
    }

    @Test
    @Order(3)
    void perTestOverEveryChannelWithItsReport() throws Exception {
        Path report = dir.resolve("per.csv");
        // Report writing is switched on in the model before the job starts; the file itself is
        // passed to the job below.
        gui.model.setValue(enumSetValue.MDL_SET_REPORT_FILE, "true");
        List<Integer> channels = new ArrayList<>();
        for (int channel = 11; channel <= 26; channel++) {
            channels.add(channel);
        }
        // Channels 11 through 26, sixteen in all. The -21 and 20 passed here come back in columns
        // three and four of each report row.
        controller.start802154PERTestContinuous(dut, tester, channels, -21, 20, FRAME, true,
                new File(report.toString()), "0 0 0xff");
        // Measurements arrive one per channel in list order: the first reports a PER of 0, and the
        // second is for channel 12.
        assertTrue(gui.await(enumSetValue.MDL_802154_PER_MEAS).contains("MDL_SET_802154_PER=0"));
        assertTrue(gui.await(enumSetValue.MDL_802154_PER_MEAS).contains("MDL_CHANNEL_UNDER_TEST=12"));
        assertEquals("true", gui.await(enumSetValue.MDL_END_OF_MEAS));
        // Every measurement received all the frames of the tester.
        List<String> rows = Files.readAllLines(report);
        for (int channel = 11; channel <= 26; channel++) {
            // The row index is channel - 10, so channel 11 is row 1 and row 0 is not compared. The
            // second column is 2405 + 5 * (channel - 11), so channel 11 gives 2405 and channel 26
            // gives 2480.
            assertEquals(channel + ";" + (2405 + 5 * (channel - 11)) + ";-21;20;20;0;-66;108", rows.get(channel - 10));
        }
    }

    @Test
    @Order(4)
    void perMeasurementWithTheLargestFrameCount() throws Exception {
        // A single run on channel 11 alone with 100000 frames; the received count must come back
        // whole, as 100000.
        controller.start802154PERTestSingle(dut, tester, 11, 11, -21, 100000, FRAME, "0 0 0xff");
        String measurement = gui.await(enumSetValue.MDL_802154_PER_MEAS);
        assertTrue(measurement.contains("MDL_SET_NB_802154_RX_PACKETS=100000"), measurement);
    }

    @Test
    @Order(5)
    void aVersionThatIsNotCorrect() throws Exception {
        // PtyPair gives two linked ends: the Controller opens host, and the test plays the board
        // through board.
        try (PtyPair board = new PtyPair(dir)) {
            String port = board.host.toString();
            gui.model.setValue(enumSetValue.MDL_TESTER_PORT_COM, port);
            controller.openComPort(port, "MODE_802154", "TESTER");
            try (InputStream in = new FileInputStream(board.board.toFile());
                    OutputStream out = new FileOutputStream(board.board.toFile())) {
                StringBuilder command = new StringBuilder();
                // The request is read up to its CRLF before answering, so the reply follows the
                // command the model sent on opening.
                while (!command.toString().endsWith("\r\n")) {
                    command.append((char) in.read());
                }
                // This reply's version text is not in the form the model expects, so it must raise
                // MDL_ERROR_GET_VERSION with the port as its message.
                out.write("Version\r\nfirmware 2\r\n".getBytes(StandardCharsets.US_ASCII));
                assertEquals(port + "/Version information is not correct", gui.await(enumErrId.MDL_ERROR_GET_VERSION));
            }
            controller.closeComPort(port);
        }
    }
}
