package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadplugin.ItfThreadPlugin;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.uart.UART;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Board driven by an RF plugin. The lines that the board prints, the open results and the command
 * timeouts go into a mailbox that the plugin thread empties with processMailbox; the mailbox is
 * guarded by the plugin's queueSynchro. One device command is in flight at a time: it reads the
 * lines until it is complete or in error, then its requester gets the result and the next queued
 * command is written.
 */
public class RfDevice {

    private static final Logger LOGGER = LogManager.getLogger(RfDevice.class.getName());

    public enum DeviceMode {
        RF802154, THREAD
    }

    public enum DeviceRole {
        NONE, DUT, TESTER
    }

    /**
     * A device command and the requester of its result.
     */
    private static class PendingCmd {
        private final DeviceCmd cmd;
        private final ItfCmdRequester requester;

        PendingCmd(DeviceCmd cmd, ItfCmdRequester requester) {
            this.cmd = cmd;
            this.requester = requester;
        }
    }

    /**
     * A mailbox message: a line, a timeout of a command, or a result for a requester.
     */
    private static class Message {
        private final String line;
        private final PendingCmd timedOut;
        private final DeviceCmdResult result;
        private final ItfCmdRequester requester;

        Message(String line, PendingCmd timedOut, DeviceCmdResult result, ItfCmdRequester requester) {
            this.line = line;
            this.timedOut = timedOut;
            this.result = result;
            this.requester = requester;
        }
    }

    private final ItfThreadPlugin plugin;
    /**
     * Written by the API lines, the timer and callers, so it is only touched under queueSynchro.
     */
    private final LinkedList<Message> mailbox = new LinkedList<>();
    private final LinkedList<PendingCmd> cmdQueue = new LinkedList<>();
    private ProtocolFacade testProtocol;
    private API standard;
    private String port = "";
    /**
     * The command in flight, or null. There is never more than one.
     */
    private PendingCmd current;
    private Timer timer;
    private TimerTask timeoutTask;

    public RfDevice(ItfThreadPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Use this link instead of a serial port at the next open.
     */
    public void setTestProtocol(ProtocolFacade testProtocol) {
        this.testProtocol = testProtocol;
    }

    public API getStandard() {
        return standard;
    }

    /**
     * @return the open port, or "" when none is open
     */
    public String getPort() {
        return port;
    }

    /**
     * Open the port; on success the requester gets a complete OPEN result through the mailbox.
     *
     * @return SUCCESS, or FAILURE with no result sent
     */
    public OpStatus open(DeviceMode mode, String portName, DeviceRole role, ItfCmdRequester requester) {
        LOGGER.info("Open " + portName + " in mode " + mode + " as " + role);
        // Reopening first closes the previous link, dropping its queued commands.
        if (standard != null) {
            close();
        }
        // testProtocol is never cleared, so it stays in use for every later open.
        ProtocolFacade link = testProtocol != null ? testProtocol : new UART();
        if (!link.open(portName)) {
            return OpStatus.FAILURE;
        }
        port = portName;
        // A daemon timer, so a pending timeout does not keep the JVM running. One timer is made
        // per open.
        timer = new Timer(portName + " timeout", true);
        // Each line from the API is posted, so it is handled on the plugin thread.
        standard = new API(link, line -> post(new Message(line, null, null, null)), portName);
        // The open result also goes through the mailbox, so the requester gets it after open
        // returns.
        post(new Message(null, null, new DeviceCmdResult(DeviceCmd.DeviceCmdId.OPEN,
                DeviceCmdResult.ResultStatus.RESULT_COMPLETE), requester));
        return OpStatus.SUCCESS;
    }

    /**
     * Close the port and drop the commands in flight.
     */
    public OpStatus close() {
        if (standard == null) {
            return OpStatus.FAILURE;
        }
        // Queued commands are dropped and their requesters get no result.
        standard.terminate();
        standard = null;
        timer.cancel();
        // A timeout message still in the mailbox no longer matches current and is ignored.
        current = null;
        cmdQueue.clear();
        port = "";
        return OpStatus.SUCCESS;
    }

    /**
     * Write the command now, or after the command in flight. When no port is open the requester
     * gets an error result.
     */
    public void sendCommand(DeviceCmd cmd, ItfCmdRequester requester) {
        PendingCmd pending = new PendingCmd(cmd, requester);
        // The error is posted rather than delivered directly, so the requester gets it later, from
        // processMailbox.
        if (standard == null) {
            DeviceCmdResult result = new DeviceCmdResult(cmd.getCmdId(), DeviceCmdResult.ResultStatus.RESULT_ERROR);
            result.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_WRONG_PORT));
            post(new Message(null, null, result, requester));
        } else if (current == null) {
            start(pending);
        } else {
            cmdQueue.addLast(pending);
        }
    }

    private void start(PendingCmd pending) {
        current = pending;
        // Arming before the write ensures timeoutTask is set when finish cancels it.
        armTimeout();
        standard.write(pending.cmd.getRaw(standard));
    }

    private void armTimeout() {
        // Only one timeout is live, and each call restarts the full CMD_TIMEOUT.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        // Captured so that a late timeout can be told apart from the command now in flight.
        final PendingCmd pending = current;
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                post(new Message(null, pending, null, null));
            }
        };
        timer.schedule(timeoutTask, ConstantsDef.CMD_TIMEOUT);
    }

    private void post(Message message) {
        // notifyAll wakes the plugin thread waiting on the same monitor.
        Object lock = plugin.getQueueSynchro();
        synchronized (lock) {
            mailbox.addLast(message);
            lock.notifyAll();
        }
    }

    public boolean isMailboxEmpty() {
        synchronized (plugin.getQueueSynchro()) {
            return mailbox.isEmpty();
        }
    }

    /**
     * Handle one mailbox message, on the plugin thread.
     */
    public void processMailbox() {
        Message message;
        // Only the poll holds the lock. Handling runs unlocked, so the API lines and the timer are
        // not blocked meanwhile.
        synchronized (plugin.getQueueSynchro()) {
            message = mailbox.pollFirst();
        }
        // One message per call. An empty mailbox does nothing.
        if (message == null) {
            return;
        }
        // Requester messages carry a result built earlier: the open result and the no-port error.
        if (message.requester != null) {
            message.requester.setCmdResult(message.result);
        } else if (message.timedOut != null) {
            // A timeout of a command already finished or dropped is ignored.
            if (message.timedOut == current) {
                LOGGER.warn("No response to " + current.cmd.getCmdId());
                DeviceCmdResult result = new DeviceCmdResult(current.cmd.getCmdId(),
                        DeviceCmdResult.ResultStatus.RESULT_ERROR);
                result.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_NO_RESPONSE));
                finish(result);
            }
        } else {
            processLine(message.line);
        }
    }

    private void processLine(String line) {
        // A line goes to the CLI stream when no command is in flight, or when the current command
        // logs to the UI.
        if (current == null || current.cmd.isLogToUi()) {
            plugin.streamCliToDS(line, port);
        }
        if (current == null) {
            return;
        }
        DeviceCmdResult result = current.cmd.processDeviceResult(line, standard);
        // A null result is handled like INCOMPLETE: the command stays in flight and its timeout
        // restarts.
        if (result == null || result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE) {
            armTimeout();
        } else {
            finish(result);
        }
    }

    private void finish(DeviceCmdResult result) {
        // current is cleared before the callback, so a command sent from the callback starts at
        // once.
        timeoutTask.cancel();
        PendingCmd done = current;
        current = null;
        done.requester.setCmdResult(result);
        // A command sent from the callback has already started and goes ahead of the queued ones.
        // After a close from the callback, the queue is empty.
        if (current == null && standard != null && !cmdQueue.isEmpty()) {
            start(cmdQueue.pollFirst());
        }
    }
}
