package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the data streams of the thread plugin, keyed by stream id. CMD_LINE, THREAD_CMD_LIST and
 * THREAD_CMD_PARAM have no items: each message fills a clone of them.
 */
public class InitAvailableDataStream implements ConstantsDefThread {

    private static final Logger LOGGER = LogManager.getLogger(InitAvailableDataStream.class.getName());

    private final HashMap<String, DTDataStream> dtAvailableDataStreams;

    public InitAvailableDataStream() {
        LOGGER.trace("BEGIN");
        dtAvailableDataStreams = new HashMap<>();

        //------------------ AVAILABLE_COM_PORTS ------------------
        DTDataStream dsComPorts = new DTDataStream("AVAILABLE_COM_PORTS", new DTDataItem("List", DTDataItem.dtType.TEXT));
        dtAvailableDataStreams.put(dsComPorts.getId(), dsComPorts);

        //------------------ CMD_LINE, THREAD_CMD_LIST, THREAD_CMD_PARAM ------------------
        for (String id : new String[] {DATASTREAM_CMD_LINE, DATASTREAM_THREAD_CMD_LIST, DATASTREAM_THREAD_CMD_PARAM}) {
            // Keyed by the id string itself, while the COM ports stream is keyed by getId. The
            // templates stay empty, since the DtCmds fill clones.
            dtAvailableDataStreams.put(id, new DTDataStream(id));
        }
        LOGGER.trace("END");
    }

    /**
     * @return a new map of the streams; the stream objects are shared
     */
    public Map<String, DTDataStream> getAvailableDataStream() {
        return new HashMap<>(dtAvailableDataStreams);
    }
}
