package com.st.mtt.datatreatmentapi.datastream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stream of named items that a plugin feeds. Items are set first, then confirmItemChanges tells the
 * listeners once: the changed listeners, then the sent listeners. A clone has its own items and the
 * same listeners.
 */
public class DTDataStream implements Cloneable {

    public enum dtDataStreamOperationStatus {
        CREATED, OPENED, CLOSED
    }

    private final String id;
    /**
     * Insertion order gives listItemIds its order. Not final because clone replaces the map.
     */
    private Map<String, DTDataItem> items;
    private List<DTDataStreamItemChangedListener> changedListeners;
    private List<DTDataStreamItemSentListener> sentListeners;
    private dtDataStreamOperationStatus operationStatus;

    public DTDataStream(String id) {
        this.id = id;
        this.items = new LinkedHashMap<>();
        this.changedListeners = new ArrayList<>();
        this.sentListeners = new ArrayList<>();
        this.operationStatus = dtDataStreamOperationStatus.CREATED;
    }

    public DTDataStream(String id, DTDataItem item) {
        this(id);
        addItem(item);
    }

    public String getId() {
        return id;
    }

    /**
     * Add an item, or replace the item of the same name; no event.
     */
    public void addItem(DTDataItem item) {
        // Replacing an item of a known name keeps its first place in the order.
        items.put(item.getName(), item);
    }

    /**
     * Set an item value, creating the item when it is missing; no event.
     */
    public void setValue(String itemName, String value) {
        DTDataItem item = items.get(itemName);
        if (item == null) {
            // An item created here is always TEXT.
            items.put(itemName, new DTDataItem(itemName, value));
        } else {
            item.setValue(value);
        }
    }

    /**
     * @return the item value, or null when there is no such item
     */
    public String getStringValue(String itemName) {
        DTDataItem item = items.get(itemName);
        return item == null ? null : item.getValue();
    }

    /**
     * @return the item names, in the order they were added
     */
    public String[] listItemIds() {
        // The array is a snapshot; later changes to the items do not reach it.
        return items.keySet().toArray(new String[0]);
    }

    /**
     * Tell the changed listeners, then the sent listeners, on the calling thread.
     */
    public void confirmItemChanges() {
        List<DTDataStreamItemChangedListener> changed;
        List<DTDataStreamItemSentListener> sent;
        // Listeners are copied under the lock and called outside it, so a listener may add
        // listeners meanwhile.
        synchronized (this) {
            changed = new ArrayList<>(changedListeners);
            sent = new ArrayList<>(sentListeners);
        }
        DTDataStreamItemChangedEvent changedEvent = new DTDataStreamItemChangedEvent(this);
        for (DTDataStreamItemChangedListener listener : changed) {
            listener.dtDataStreamItemChanged(changedEvent);
        }
        // Sent listeners run only after every changed listener returns. An exception in one
        // listener stops the rest.
        DTDataStreamItemSentEvent sentEvent = new DTDataStreamItemSentEvent(this);
        for (DTDataStreamItemSentListener listener : sent) {
            listener.dtDataStreamItemSent(sentEvent);
        }
    }

    public dtDataStreamOperationStatus getOperationStatus() {
        return operationStatus;
    }

    /**
     * A failed open leaves the status as it was. Transitions are not checked, so a CLOSED stream
     * can become OPENED again.
     */
    public void streamOpened(boolean success) {
        if (success) {
            operationStatus = dtDataStreamOperationStatus.OPENED;
        }
    }

    public void streamClosed(boolean success) {
        if (success) {
            operationStatus = dtDataStreamOperationStatus.CLOSED;
        }
    }

    public synchronized void addDataStreamListener(DTDataStreamItemChangedListener listener) {
        changedListeners.add(listener);
    }

    public synchronized void addDataStreamListener(DTDataStreamItemSentListener listener) {
        sentListeners.add(listener);
    }

    /**
     * @return a copy with its own items and the same listeners
     */
    @Override
    public DTDataStream clone() {
        try {
            // The id and the operation status are copied as they are.
            DTDataStream copy = (DTDataStream) super.clone();
            copy.items = new LinkedHashMap<>();
            for (DTDataItem item : items.values()) {
                // Items are copied one by one, so setting values on the copy leaves this stream
                // unchanged.
                copy.items.put(item.getName(), item.copy());
            }
            synchronized (this) {
                copy.changedListeners = new ArrayList<>(changedListeners);
                copy.sentListeners = new ArrayList<>(sentListeners);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
