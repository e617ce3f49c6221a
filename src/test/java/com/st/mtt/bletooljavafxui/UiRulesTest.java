/*
 * Checks the screen-side rules the jobs depend on, one test each. These cover the OpenThread
 * script runner with loops and variables, the limits of the hex and integer input fields and
 * parameter ranges, the raw data of each beacon type, and where logging takes its configuration.
 * They also cover a multi-axis chart built before any series and the parsing of PER channel lists.
 * The classes are used directly, without a window; only the toolkit is started once. The script
 * test replaces the board with a Controller whose send moves the shared script line index, and a
 * listener turns each new index into the next line to process.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.Controller;

import java.nio.file.Files;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the screens that the jobs rest on: scripts, input fields, beacons, channel lists.
 */
class UiRulesTest {

    /**
     * Not static, so each test gets a fresh folder.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startToolkit() {
        try {
            // Controls such as TextField need a running toolkit; if an earlier class started it,
            // startup throws IllegalStateException.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // The toolkit of an earlier test is used.
        }
    }

    @Test
    void otScriptRunsLoopsWithDecimalAndHexVariables() throws Exception {
        Path file = dir.resolve("script.txt");
        // The loop runs i from 1 to 3 in steps of 1. As the expected lines show, [i] gives the
        // value in decimal and [&i] gives it in hex with 0x.
        Files.writeString(file, "# loop\nLoop(i;1;3;1)\nSend(channel [i])\nSend(panid [&i])\nEndLoop\nWait(10)\n");
        List<String> sent = new CopyOnWriteArrayList<>();
        ModelFx model = new ModelFx();
        // Replaces the board: each line sent is recorded and answered at once by moving the script
        // to its next line.
        Controller controller = new Controller() {
            @Override
            public void sendThreadCommandLine(String line) {
                sent.add(line);
                // The board answered "Done": the script goes on.
                ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
            }
        };
        controller.init(model);
        // Starts from an empty list of script lines before this file is loaded.
        model.getScriptLines().clear();
        model.setScriptFile(file.toFile());
        ScriptThread script = new ScriptThread(null, model, controller);
        assertTrue(script.loadfile());
        BlockingQueue<Integer> end = new LinkedBlockingQueue<>();
        // Each new index below the line count runs that line, whose send moves the index again. An
        // index at or past the line count records where the run ended.
        ChangeListener<Number> runner = (observable, oldValue, newValue) -> {
            if (newValue.intValue() < model.getScriptLines().size()) {
                script.processNextLine(model.getScriptLines().get(newValue.intValue()));
            } else {
                end.add(newValue.intValue());
            }
        };
        // The property notifies only on a change. It is set to -1 first and to 0 once the listener
        // is on, which starts the run at the first line.
        ModelFx.scriptReadLinePropty.setValue(-1);
        ModelFx.scriptReadLinePropty.addListener(runner);
        ModelFx.scriptReadLinePropty.setValue(0);
        // The run must end at index 5 within five seconds.
        assertEquals(5, end.poll(5, TimeUnit.SECONDS));
        // The property is static and shared, so the listener comes off before other tests use it.
        ModelFx.scriptReadLinePropty.removeListener(runner);
        // Three passes of the loop, each sending channel in decimal and panid in hex.
        assertEquals(List.of("channel 1", "panid 0x1", "channel 2", "panid 0x2", "channel 3", "panid 0x3"), sent);
    }

    @Test
    void inputFieldsRefuseBadValues() {
        TextField twoBytes = new TwoBytesHexTextField();
        twoBytes.setText("0x1A2B");
        // A digit past two bytes is refused and the text stays as it was; text that is not hex is
        // refused the same way.
        twoBytes.appendText("C");
        assertEquals("0x1A2B", twoBytes.getText());
        twoBytes.setText("zz");
        assertEquals("0x1A2B", twoBytes.getText());

        TextField power = new OneAndHalfByteIntegerTextField();
        power.setText("-128");
        // An extra digit making -1280 is refused, and -128 is kept.
        power.appendText("0");
        assertEquals("-128", power.getText());

        TextField uuid = new SixteenBytesHexTextField();
        uuid.setText("00112233-4455-6677-8899-AABBCCDDEEFF");
        // A character past the full UUID form is refused.
        uuid.appendText("0");
        assertEquals("00112233-4455-6677-8899-AABBCCDDEEFF", uuid.getText());

        AciCmdParam level = new AciCmdParam();
        level.setMinValue("0x00");
        level.setMaxValue("0x1F");
        // The bounds are hex text. 0x1F, the upper bound itself, is in range; 32 is above it; and
        // text that is not a number is out of range rather than an error.
        assertTrue(CommandParamGrid.isInRange(level, "0x1F"));
        assertFalse(CommandParamGrid.isInRange(level, "32"));
        assertFalse(CommandParamGrid.isInRange(level, "high"));
    }

    @Test
    void beaconPayloads() {
        // One beacon object is switched through three types, and its raw data must follow the
        // settings of each type in turn.
        Beacon beacon = new Beacon();
        beacon.setiBeaconUUID("0x00112233-4455-6677-8899-AABBCCDDEEFF");
        assertEquals("0x0201061AFF4C00021500112233445566778899AABBCCDDEEFF00010001EC", beacon.formatRawBeaconData());
        beacon.setBeaconType("Eddystone UID");
        beacon.setReferenceTXPower("-4");
        assertEquals("0x0201060303AAFE1716AAFE00FC00112233445566778899AABBCCDDEEFF0000", beacon.formatRawBeaconData());
        beacon.setBeaconType("Eddystone URL");
        beacon.setUrlPrefix("http://www.");
        beacon.setUrl("st.com");
        assertEquals("0x0201060303AAFE0C16AAFE10FC0073742E636F6D", beacon.formatRawBeaconData());
    }

    @Test
    void loggingConfigurationIsReadFromTheUsersOwnFolder() {
        // Building ModelFx sets up logging; the active configuration must then come from a path
        // under the user's home folder.
        new ModelFx();
        URI configuration = ((LoggerContext) LogManager.getContext(false)).getConfigLocation();
        assertTrue(Paths.get(configuration).startsWith(System.getProperty("user.home")), configuration.toString());
    }

    @Test
    void chartWithNoSeriesYetTakesItsAxes() {
        LineChart<Number, Number> perChart = new LineChart<>(new NumberAxis(), new NumberAxis());
        // With no series yet, ChartMultiAxes must still place the given chart as its first child.
        assertEquals(perChart, new ChartMultiAxes(perChart, "#002052", null).getChildren().get(0));
    }

    @Test
    void perChannelLists() {
        // Entries are separated by commas with or without spaces, and a dash gives an inclusive
        // range, so 10-12 gives 10, 11 and 12.
        assertEquals(List.of(0, 5, 10, 11, 12), BleRFTestJavaFX.channels("0, 5,10-12"));
        // A single entry that is not a number empties the whole list.
        assertEquals(List.of(), BleRFTestJavaFX.channels("5,x"));
    }
}
