package com.st.mtt.bletoolgenericui;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the measurements of a continuous or multi-channel 802.15.4 PER test: it starts the first
 * one itself, then one more each time the controller asks for the next, on the next channel of
 * the list (multi-channel) or on the same channel, until it is disabled.
 */
public class TestSequencer802154PER {

    private static final Logger LOGGER = LogManager.getLogger(TestSequencer802154PER.class.getName());
    /** Delay before a measurement, so that the controller has finished its own update. */
    private static final long STEP_DELAY_MS = 50L;

    private final Controller controller;
    /**
     * A daemon timer with one thread: measurements start one at a time, and it does not keep the
     * JVM alive.
     */
    private final Timer timer = new Timer("802154 PER test", true);
    private boolean running = true;

    public TestSequencer802154PER(Controller controller) {
        this.controller = controller;
        // Only the first measurement is scheduled here; each later one waits for next().
        next();
    }

    /**
     * Start the next measurement, after a short delay, unless the test was stopped.
     */
    public synchronized void next() {
        if (!running) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                measure();
            }
        }, STEP_DELAY_MS);
    }

    private void measure() {
        int channel;
        synchronized (this) {
            // When the list is empty, no measurement starts, even though next() keeps scheduling.
            if (!running || controller.channelList.isEmpty()) {
                return;
            }
            // Multi-channel consumes the head of the list, so every channel is measured once.
            // Otherwise the first channel is measured again each time.
            channel = controller.measMultiChann ? controller.channelList.remove(0) : controller.channelList.get(0);
        }
        // The controller is called outside the lock, so next() and disableRunning() from other
        // threads are not held up while a measurement starts.
        LOGGER.info("PER measurement on channel " + channel);
        controller.newTest();
        controller.start802154PERTestSingle(controller.dutComPort, controller.txComPort, channel, channel,
                controller.txLevel, controller.nbOfFrame, controller.frameValue, controller.frameOption);
    }

    /**
     * Stop: no measurement starts after this.
     */
    public synchronized void disableRunning() {
        running = false;
        // A cancelled Timer throws IllegalStateException on schedule. The running flag, set under
        // the same lock, keeps next() from reaching it.
        timer.cancel();
    }
}
