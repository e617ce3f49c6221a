package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener of the items sent on a data stream.
 */
public interface DTDataStreamItemSentListener extends EventListener {

    /**
     * Runs after all changed listeners for the same confirmation.
     */
    void dtDataStreamItemSent(DTDataStreamItemSentEvent e);
}
