package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener of the item changes of a data stream.
 */
public interface DTDataStreamItemChangedListener extends EventListener {

    /**
     * Runs on the thread that calls confirmItemChanges, before any sent listener.
     */
    void dtDataStreamItemChanged(DTDataStreamItemChangedEvent e);
}
