package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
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
 * The OpenThread jobs through the Controller and the Model, against a board of the stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreThreadTest {

    private static StandIn standIn;
    private static Controller controller;
    private static RecordingGui gui;
    private static String dut;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn("thread", 1);
        dut = standIn.port(0);
        controller = new Controller();
        gui = new RecordingGui();
        controller.init(gui);
        controller.setMode(ModelAbstract.ToolMode.OPEN_THREAD);
        gui.model.setValue(enumSetValue.MDL_SET_MODE, "MODE_THREAD");
        // Only the OPENTHREAD/ prefix of the reported version is checked.
        assertTrue(RecordingGui.open(controller, gui, dut, "MODE_THREAD", "DUT").startsWith("OPENTHREAD/"));
    }

    @AfterAll
    static void stop() throws Exception {
        controller.closeComPort(dut);
        // Closing the DUT port clears the version the model shows, which arrives as an empty
        // value.
        assertEquals("", gui.await(enumSetValue.MDL_SET_VERSION));
        controller.closeDataTreatment();
        standIn.close();
    }

    /** @return the values of an id up to the one given, which ends them */
    private static List<String> until(Object id, String last) throws InterruptedException {
        // Collects the values of id in arrival order, with the closing value included. Each wait
        // has RecordingGui's timeout, so a run that never sends last fails with an AssertionError.
        List<String> values = new ArrayList<>();
        do {
            values.add(gui.await(id));
        } while (!values.get(values.size() - 1).equals(last));
        return values;
    }

    @Test
    @Order(1)
    void commandTreeAndParameters() throws Exception {
        // An empty argument asks for the top of the command tree. The names come one event each,
        // and the list ends at the marker value.
        controller.getOtCmdList("");
        List<String> commands = until(enumSetValue.MDL_SET_OT_CMD, "Last command sent");
        assertTrue(commands.contains("networkdiagnostic") && commands.contains("channel"), commands.toString());
        controller.getOtCmdParam("channel");
        String name = gui.await(enumSetValue.MDL_SET_OT_PARAM_NAME);
        // Empty parameter names may arrive before the real one and are passed over.
        while (name.isEmpty()) {
            name = gui.await(enumSetValue.MDL_SET_OT_PARAM_NAME);
        }
        assertEquals("channel", name);
    }

    @Test
    @Order(2)
    void cliLineAndItsOutput() throws Exception {
        // Drops events left over from the command-tree test, so the first result counted comes
        // from this command line.
        gui.clear();
        controller.sendThreadCommandLine("state");
        // The board echoes the line, then gives its output, then Done.
        assertEquals(List.of("state", "disabled", "Done"), until(enumSetValue.MDL_SET_THREAD_CMD_RESULT, "Done"));
        assertEquals("OK", gui.await(enumSetValue.MDL_SET_CMD_LINE_EXECUTED));
    }

    @Test
    @Order(3)
    void scriptRecordingAndAFailedVerdict() throws Exception {
        Path script = dir.resolve("ot-script.txt");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_PATH, script.toString());
        // While recording is on, each command line sent is written to the script file as a Send
        // step.
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "true");
        controller.sendThreadCommandLine("ifconfig up");
        gui.await(enumSetValue.MDL_SET_CMD_LINE_EXECUTED);
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "false");
        // Line index 1 holds the recorded step; index 0 is not compared.
        assertEquals("Send(ifconfig up)", Files.readAllLines(script).get(1));

        // For a verdict run, the script is marked as started, its next expected line is set, and
        // the same line is sent. Stopping the script then makes the model report the verdict,
        // which here is false.
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, "true");
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, script.toString());
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_NEXT_LINE, "thread start");
        controller.sendThreadCommandLine("thread start");
        gui.await(enumSetValue.MDL_SET_CMD_LINE_EXECUTED);
        gui.model.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("false", gui.await(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT));
    }

    @Test
    @Order(4)
    void meshExplorerWithPanIdAndChannel() throws Exception {
        // Setting a channel before any PAN ID is refused, with an error that names the port.
        controller.channelConfig(dut, "15");
        assertEquals(dut + "/Unable to start thread because panid is not configured yet",
                gui.await(enumErrId.MDL_ERROR_PANID_UNCONFIGURED));
        controller.panidConfig(dut, "1234");
        assertEquals("1234", gui.await(enumSetValue.MDL_PANID_RESULT));
        controller.channelConfig(dut, "15");
        assertEquals("15", gui.await(enumSetValue.MDL_CHANNEL_RESULT));
        controller.exploreThreadNetwork(dut);
        String network = gui.await(enumSetValue.MDL_EXPLORER_RESULT);
        // The explorer's result text must include entries with ID 8 and ID 24.
        assertTrue(network.contains("\"ID\":8") && network.contains("\"ID\":24"), network);
    }
}
