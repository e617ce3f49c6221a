package com.st.mtt.datatreatmentapi.command;

import java.util.EventObject;

/**
 * Sent to the listeners of a DTCommand when its result or error is set.
 */
public class DTCommandResultEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTCommandResultEvent(DTCommand source) {
        // Listeners read the result and error through the source command.
        super(source);
    }
}
