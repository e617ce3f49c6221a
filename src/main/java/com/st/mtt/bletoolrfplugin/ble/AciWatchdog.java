package com.st.mtt.bletoolrfplugin.ble;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watchdog of the ACI command in flight: when the board does not answer in time, the ACI manager
 * is told.
 */
public class AciWatchdog {

    private static final Logger LOGGER = LogManager.getLogger(AciWatchdog.class.getName());

    /** Time given to an ACI command: short for a plain command, long for scans and connections. */
    public enum Timeout {
        SHORT_TIMEOUT(3000L), LONG_TIMEOUT(30000L);

        private final long delay;

        Timeout(long delay) {
            this.delay = delay;
        }
    }

    /**
     * Daemon timer, so a pending watchdog never keeps the JVM alive. The task is static, so only
     * one command is watched at a time, whichever manager armed it.
     */
    private static final Timer TIMER = new Timer("AciWatchdog", true);
    private static TimerTask task;

    private final ACIManager aciManager;

    private AciWatchdog(ACIManager aciManager) {
        this.aciManager = aciManager;
    }

    public static AciWatchdog getWatchdog(ACIManager aciManager) {
        return new AciWatchdog(aciManager);
    }

    /**
     * Arm the watchdog for the next ACI command, replacing the running one.
     */
    public void start(Timeout timeout) {
        // Locking on TIMER makes cancel-then-schedule atomic, so two concurrent starts never leave
        // two tasks armed.
        synchronized (TIMER) {
            // A task already running is not stopped by this and still tells its manager.
            cancel();
            task = new TimerTask() {
                @Override
                public void run() {
                    LOGGER.warn("No answer within " + timeout.delay + " ms");
                    aciManager.noAciCmdResponse();
                }
            };
            TIMER.schedule(task, timeout.delay);
        }
    }

    /**
     * Static, so it disarms the watchdog of any manager; does nothing when none is armed.
     */
    public static void cancel() {
        synchronized (TIMER) {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }
}
