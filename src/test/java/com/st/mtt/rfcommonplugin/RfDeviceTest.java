/*
 * Tests RfDevice in THREAD mode over a PtyPair. The device opens the host end, and the test plays
 * the board by reading and writing the board end through plain file streams. The class itself is
 * the ItfThreadPlugin the device is built with. It supplies the shared queueSynchro lock and
 * collects every line passed to streamCliToDS in uiLines. A loop thread waits on that lock while
 * the device mailbox is empty and then calls processMailbox. Command results land in the results
 * queue, and each test polls with five-second limits, checking the exact text the board receives.
 */
package com.st.mtt.rfcommonplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfthreadplugin.ItfThreadPlugin;
import com.st.mtt.testutil.PtyPair;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RfDevice over a socat PTY pair: the device opens one end through UART, the test plays the board
 * on the other end.
 */
class RfDeviceTest implements ItfThreadPlugin {

    /**
     * Returned by getQueueSynchro. The loop thread waits on this object, so it wakes only when
     * something notifies it.
     */
    private final Object queueSynchro = new Object();
    private final BlockingQueue<String> uiLines = new LinkedBlockingQueue<>();
    private final BlockingQueue<DeviceCmdResult> results = new LinkedBlockingQueue<>();
    /**
     * Built with this test as its plugin, so its lines and lock come from the overrides at the
     * bottom of the class.
     */
    private final RfDevice device = new RfDevice(this);
    private PtyPair pty;
    private Thread loop;
    private InputStream boardIn;
    private OutputStream boardOut;

    @TempDir
    Path dir;

    @BeforeEach
    void linkBoard() throws Exception {
        pty = new PtyPair(dir);
        Path host = pty.host;
        // Separate input and output streams on the board path let the test read commands and write
        // answers independently.
        boardIn = new FileInputStream(pty.board.toFile());
        boardOut = new FileOutputStream(pty.board.toFile());
        loop = new Thread(() -> {
            try {
                while (true) {
                    synchronized (queueSynchro) {
                        // The empty check sits inside the synchronized block and loops around
                        // wait, so a wakeup with nothing queued goes back to waiting.
                        while (device.isMailboxEmpty()) {
                            queueSynchro.wait();
                        }
                    }
                    // The mailbox is processed outside the lock, so the device can queue more work
                    // while this runs.
                    device.processMailbox();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        loop.start();
        // open reports asynchronously through results::add. The first result must be
        // RESULT_COMPLETE within five seconds, and a null from poll after a timeout would fail the
        // test.
        assertEquals(OpStatus.SUCCESS,
                device.open(RfDevice.DeviceMode.THREAD, host.toString(), RfDevice.DeviceRole.DUT, results::add));
        assertEquals(DeviceCmdResult.ResultStatus.RESULT_COMPLETE, results.poll(5, TimeUnit.SECONDS).getResStatus());
        assertEquals(host.toString(), device.getPort());
    }

    @AfterEach
    void unlink() throws Exception {
        // Teardown runs in order: the device is closed first, then the loop is stopped, then the
        // board streams and the PTY pair are released.
        device.close();
        loop.interrupt();
        boardIn.close();
        boardOut.close();
        pty.close();
    }

    /**
     * Reads one byte at a time, as one char each, until the text ends with CRLF, and returns the
     * whole line with its CRLF.
     */
    private String readCommandOnBoard() throws Exception {
        StringBuilder text = new StringBuilder();
        while (!text.toString().endsWith("\r\n")) {
            text.append((char) boardIn.read());
        }
        return text.toString();
    }

    @Test
    void cutsLinesAndDropsThePromptBeforeACommand() throws Exception {
        // The board sends "first", an empty line, "second" and then a "> " prompt with no line
        // end. Only the three lines are expected in uiLines, and the prompt is not passed on.
        boardOut.write("first\r\n\r\nsecond\n> ".getBytes(StandardCharsets.UTF_8));
        boardOut.flush();
        assertEquals("first", uiLines.poll(5, TimeUnit.SECONDS));
        assertEquals("", uiLines.poll(5, TimeUnit.SECONDS));
        assertEquals("second", uiLines.poll(5, TimeUnit.SECONDS));
        // The pause lets the device read the prompt before the command below is sent.
        Thread.sleep(200);

        // A DeviceCmd with id RLOC16 goes out as "Command : RLOC16", while CmdRloc16 in the next
        // test goes out as "rloc16".
        device.sendCommand(new DeviceCmd(DeviceCmd.DeviceCmdId.RLOC16, results::add), results::add);
        assertEquals("Command : RLOC16\r\n", readCommandOnBoard());
        boardOut.write("0400\r\n".getBytes(StandardCharsets.UTF_8));
        boardOut.flush();

        DeviceCmdResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(DeviceCmdResult.ResultStatus.RESULT_COMPLETE, result.getResStatus());
        // The answer line is both stored in the result under ParameterId.UNDEF and shown in
        // uiLines.
        assertEquals("0400", result.getParam(Parameter.ParameterId.UNDEF).getString());
        assertEquals("0400", uiLines.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void aSilentBoardGivesNoResponseThenTheQueuedCommandGoesOut() throws Exception {
        // Two commands are queued, and the version command is written only after the first one has
        // ended.
        device.sendCommand(new CmdRloc16(results::add), results::add);
        device.sendCommand(new CmdVersion(results::add), results::add);
        assertEquals("rloc16\r\n", readCommandOnBoard());

        // The board never answers rloc16, so the device times out within five seconds with
        // RESULT_ERROR and "No response".
        DeviceCmdResult timeout = results.poll(5, TimeUnit.SECONDS);
        assertEquals(DeviceCmdResult.ResultStatus.RESULT_ERROR, timeout.getResStatus());
        assertEquals("No response", timeout.getParam(Parameter.ParameterId.ERROR_CODE).getString());

        assertEquals("version\r\n", readCommandOnBoard());
        // The reply echoes the command, then gives the value line, then "Done". The value is
        // stored under VERSION, and none of these lines reach uiLines.
        boardOut.write("version\r\nOPENTHREAD/1.0; STM32WB\r\nDone\r\n".getBytes(StandardCharsets.UTF_8));
        boardOut.flush();
        DeviceCmdResult version = results.poll(5, TimeUnit.SECONDS);
        assertEquals("OPENTHREAD/1.0; STM32WB", version.getParam(Parameter.ParameterId.VERSION).getString());
        assertTrue(uiLines.isEmpty(), "the version exchange is not shown");
    }

    @Test
    void aNetworkOfOneRouterAndANodeWithNoAddress() throws Exception {
        device.sendCommand(new CmdRouterList(results::add), results::add);
        assertEquals("router list\r\n", readCommandOnBoard());
        // A router list reply of one line, "8", becomes the ROUTERLIST parameter.
        boardOut.write("router list\r\n8\r\nDone\r\n".getBytes(StandardCharsets.UTF_8));
        boardOut.flush();
        assertEquals("8", results.poll(5, TimeUnit.SECONDS).getParam(Parameter.ParameterId.ROUTERLIST).getString());

        device.sendCommand(new CmdIpAddr(results::add), results::add);
        assertEquals("ipaddr\r\n", readCommandOnBoard());
        // An ipaddr reply with nothing before "Done" is turned into an error, "No IP address",
        // rather than an empty result.
        boardOut.write("ipaddr\r\nDone\r\n".getBytes(StandardCharsets.UTF_8));
        boardOut.flush();
        DeviceCmdResult noAddress = results.poll(5, TimeUnit.SECONDS);
        assertEquals(DeviceCmdResult.ResultStatus.RESULT_ERROR, noAddress.getResStatus());
        assertEquals("No IP address", noAddress.getParam(Parameter.ParameterId.ERROR_CODE).getString());
    }

    @Override
    public RfDevice getDevice() {
        return device;
    }

    @Override
    public DTDataStream getDataStream(String dataStreamName) {
        // No data stream is used in these tests, so null is returned for every name.
        return null;
    }

    @Override
    public Object getQueueSynchro() {
        return queueSynchro;
    }

    @Override
    public void streamCliToDS(String line, String port) {
        // The port argument is ignored. Only the line text is recorded for the assertions.
        uiLines.add(line);
    }

    @Override
    public boolean feedAvailableComPortDataStream(String comPortList) {
        return false;
    }
}
