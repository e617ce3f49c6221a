package com.st.mtt.datatreatmentmanager;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs one or two plugins of the same kind and routes the commands and data streams to them.
 */
public class DataTreatmentManager implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentManager.class.getName());

    private final List<DataTreatmentPlugin> plugins;

    public DataTreatmentManager(DataTreatmentPlugin plugin) {
        // A fixed-size list of one or two plugins, never empty, so get(0) below always works.
        plugins = Arrays.asList(plugin);
    }

    public DataTreatmentManager(DataTreatmentPlugin plugin1, DataTreatmentPlugin plugin2) {
        plugins = Arrays.asList(plugin1, plugin2);
    }

    /**
     * Start each plugin that runs a loop in a thread of its own name.
     */
    @Override
    public void run() {
        for (DataTreatmentPlugin plugin : plugins) {
            if (plugin instanceof Runnable) {
                // The thread carries the plugin name, which then shows in logs. A plugin that is
                // not Runnable gets no thread.
                new Thread((Runnable) plugin, plugin.dtGetPluginName()).start();
            }
        }
    }

    /**
     * Send a command to the plugin named by the command, else to the first plugin.
     */
    public int dtSendCommand(DTCommand cmd) {
        for (DataTreatmentPlugin plugin : plugins) {
            // A command with no plugin name, or an unknown one, goes to the first plugin.
            if (plugin.dtGetPluginName().equals(cmd.getPluginName())) {
                return plugin.dtSendCommand(cmd);
            }
        }
        return plugins.get(0).dtSendCommand(cmd);
    }

    /**
     * @return clones of the commands of the plugins, one per id
     */
    public List<DTCommand> dtGetAvailableCommands() {
        Map<String, DTCommand> commands = new LinkedHashMap<>();
        for (DataTreatmentPlugin plugin : plugins) {
            for (DTCommand cmd : plugin.dtGetAvailableCommands()) {
                // On a duplicate id the first plugin's command wins. Callers get clones, so their
                // changes never touch the templates.
                commands.putIfAbsent(cmd.getId(), cmd.clone());
            }
        }
        return new ArrayList<>(commands.values());
    }

    /**
     * @return the data streams of the plugins, one per id
     */
    public List<DTDataStream> dtGetAvailableDataStreams() {
        Map<String, DTDataStream> streams = new LinkedHashMap<>();
        for (DataTreatmentPlugin plugin : plugins) {
            for (DTDataStream ds : plugin.dtGetAvailableDataStreams()) {
                // Streams are not cloned; callers get the plugin's own instances.
                streams.putIfAbsent(ds.getId(), ds);
            }
        }
        return new ArrayList<>(streams.values());
    }

    /**
     * Open the stream on every plugin.
     *
     * @return true when one plugin at least opened it
     */
    public boolean dtOpenDataStream(DTDataStream ds) {
        boolean opened = false;
        for (DataTreatmentPlugin plugin : plugins) {
            // The operator |= keeps asking every plugin after one succeeds.
            opened |= plugin.dtOpenDataStream(ds);
        }
        LOGGER.debug("Open data stream " + ds.getId() + ": " + opened);
        return opened;
    }

    /**
     * Close the stream on every plugin.
     *
     * @return true when one plugin at least closed it
     */
    public boolean dtCloseDataStream(DTDataStream ds) {
        boolean closed = false;
        for (DataTreatmentPlugin plugin : plugins) {
            closed |= plugin.dtCloseDataStream(ds);
        }
        return closed;
    }

    public void terminate() {
        for (DataTreatmentPlugin plugin : plugins) {
            plugin.terminate();
        }
    }
}
