package com.st.mtt.datatreatmentplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.List;

/**
 * Base of the data treatment plugins: the commands, data sets and data streams a plugin offers.
 */
public abstract class DataTreatmentPlugin {

    protected String pluginName;

    /**
     * The manager routes commands by this name and names the plugin thread after it, calling
     * equals on it, so it must not be null.
     */
    public abstract String dtGetPluginName();

    public abstract List<DTCommand> dtGetAvailableCommands();

    /**
     * Queue a command; its result reaches the command listeners.
     *
     * @return 0 when queued
     */
    public abstract int dtSendCommand(DTCommand cmd);

    public abstract List<DTDataSet> dtGetAvailableDataSets();

    public abstract List<DTDataStream> dtGetAvailableDataStreams();

    public abstract boolean dtOpenDataStream(DTDataStream ds);

    public abstract boolean dtCloseDataStream(DTDataStream ds);

    public abstract void terminate();
}
