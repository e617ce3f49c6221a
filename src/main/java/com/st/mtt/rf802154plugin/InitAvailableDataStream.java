package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the data streams of the 802.15.4 plugin, keyed by stream id.
 */
public class InitAvailableDataStream implements ConstantsDef802154 {

    private final HashMap<String, DTDataStream> dtAvailableDataStreams = new HashMap<>();

    public InitAvailableDataStream() {
        add(new DTDataStream("AVAILABLE_COM_PORTS"), "List");
        // Items keep the order given. Every item is TEXT, so lqi and rssi are fed as text.
        add(new DTDataStream(DATASTREAM_RX_RESULT), "frameReceived", "lqi", "rssi");
        add(new DTDataStream(DATASTREAM_TX_RESULT), "nbOfTxComplete");
    }

    private void add(DTDataStream ds, String... items) {
        for (String item : items) {
            ds.addItem(new DTDataItem(item, DTDataItem.dtType.TEXT));
        }
        // A later stream with the same id replaces the earlier one in the map.
        dtAvailableDataStreams.put(ds.getId(), ds);
    }

    /**
     * @return a new map of the streams; the stream objects are shared
     */
    public Map<String, DTDataStream> getAvailableDataStream() {
        return new HashMap<>(dtAvailableDataStreams);
    }
}
