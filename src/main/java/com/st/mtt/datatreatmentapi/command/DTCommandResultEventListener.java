package com.st.mtt.datatreatmentapi.command;

import java.util.EventListener;

/**
 * Listener of the results of a DTCommand.
 */
public interface DTCommandResultEventListener extends EventListener {

    /**
     * Runs on the thread that calls setResult or sendError.
     */
    void dtCommandResult(DTCommandResultEvent e);
}
