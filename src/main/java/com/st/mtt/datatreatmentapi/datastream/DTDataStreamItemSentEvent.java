package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Tells that the items of a data stream were sent.
 */
public class DTDataStreamItemSentEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTDataStreamItemSentEvent(DTDataStream source) {
        super(source);
    }
}
