package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Tells that the items of a data stream were changed.
 */
public class DTDataStreamItemChangedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTDataStreamItemChangedEvent(DTDataStream source) {
        // Listeners read the items through the source stream.
        super(source);
    }
}
