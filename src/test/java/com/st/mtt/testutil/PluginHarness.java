package com.st.mtt.testutil;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins a DataTreatmentManager as the Controller does: every stream opened with listeners, every
 * command sent as a clone of its template. It records the stream events and the results.
 */
public class PluginHarness {

    private final DataTreatmentManager manager;
    private final Map<String, DTCommand> commands = new LinkedHashMap<>();
    private final BlockingQueue<DTCommand> results = new LinkedBlockingQueue<>();
    /** A copy of the stream at each of its events, per stream id. */
    private final Map<String, BlockingQueue<DTDataStream>> events = new LinkedHashMap<>();

    public PluginHarness(DataTreatmentManager manager) {
        this.manager = manager;
        // Results of every command go to one queue, so send() takes the next result whatever
        // command it came from; sends must not overlap.
        new Thread(manager, "DTManager").start();
        for (DTCommand cmd : manager.dtGetAvailableCommands()) {
            cmd.addCommandEventListener(e -> results.add((DTCommand) e.getSource()));
            commands.put(cmd.getId(), cmd);
        }
        for (DTDataStream template : manager.dtGetAvailableDataStreams()) {
            DTDataStream ds = template.clone();
            BlockingQueue<DTDataStream> queue = new LinkedBlockingQueue<>();
            events.put(ds.getId(), queue);
            // The cast picks which listener type the lambda implements; only item changes are
            // queued, each as a clone taken at the event.
            ds.addDataStreamListener((DTDataStreamItemChangedListener) e -> queue.add(((DTDataStream) e.getSource()).clone()));
            manager.dtOpenDataStream(ds);
        }
    }

    /** Send a command with parameters given as name, value pairs and wait for its result. */
    public DTCommand send(String id, String pluginName, String... params) throws InterruptedException {
        // An unknown id throws NullPointerException. Cloning keeps the parameter updates off the
        // stored template.
        DTCommand cmd = commands.get(id).clone();
        // Params go in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < params.length; i += 2) {
            cmd.updateParameterValue(params[i], params[i + 1]);
        }
        // A null plugin name keeps the template's plugin name.
        if (pluginName != null) {
            cmd.setPluginName(pluginName);
        }
        manager.dtSendCommand(cmd);
        DTCommand result = results.poll(20, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no result for " + id);
        }
        return result;
    }

    /** @return the next event of a stream, waiting at most 10 s */
    public DTDataStream next(String streamId) throws InterruptedException {
        // Gives null when no event comes within 10 s; an unknown stream id throws
        // NullPointerException.
        return events.get(streamId).poll(10, TimeUnit.SECONDS);
    }

    /** Drop the events received so far. */
    public void clear() {
        events.values().forEach(BlockingQueue::clear);
    }

    public void stop() {
        manager.terminate();
    }
}
