package com.st.mtt.mttutils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the exceptions that no code caught, with the name of their thread.
 */
public class MttExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = LogManager.getLogger(MttExceptionHandler.class.getName());

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only logs; the thread still ends.
        LOGGER.fatal("Uncaught exception in thread " + t.getName(), e);
    }
}
