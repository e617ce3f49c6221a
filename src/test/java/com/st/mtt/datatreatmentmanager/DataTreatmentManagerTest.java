/*
 * Checks how DataTreatmentManager spreads work over several plugins, using RecordingPlugin, which
 * logs each command id, stream open and terminate call it gets. Two plugins that offer the same
 * command name and stream id are merged into one entry each. Opening a stream reaches both
 * plugins. A command that names a plugin reaches only that plugin, and one with no name reaches
 * the first plugin given. terminate reaches both.
 */
package com.st.mtt.datatreatmentmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataTreatmentManagerTest {

    /** Plugin that records what it is given. */
    static class RecordingPlugin extends DataTreatmentPlugin {
        /**
         * Calls are recorded in arrival order, so the final assertions also check the order of
         * open, command and terminate.
         */
        final List<String> received = new ArrayList<>();

        RecordingPlugin(String name) {
            // Sets the inherited pluginName. dtGetPluginName returns it, and the test routes the
            // tester command by this name.
            pluginName = name;
        }

        @Override
        public String dtGetPluginName() {
            return pluginName;
        }

        @Override
        public List<DTCommand> dtGetAvailableCommands() {
            // Every instance offers the same single command. The manager is expected to list it
            // once.
            return List.of(new DTCommand("GET_COM_PORTS", "", DTCommand.ResultType.TEXT));
        }

        @Override
        public int dtSendCommand(DTCommand cmd) {
            received.add(cmd.getId());
            return 0;
        }

        @Override
        public List<DTDataSet> dtGetAvailableDataSets() {
            return List.of();
        }

        @Override
        public List<DTDataStream> dtGetAvailableDataStreams() {
            // A new stream object is built on each call, but with the same id for both plugins.
            return List.of(new DTDataStream("RX_RESULT"));
        }

        @Override
        public boolean dtOpenDataStream(DTDataStream ds) {
            received.add("open " + ds.getId());
            return true;
        }

        @Override
        public boolean dtCloseDataStream(DTDataStream ds) {
            return true;
        }

        @Override
        public void terminate() {
            received.add("terminate");
        }
    }

    @Test
    void routesByPluginNameAndOpensStreamsOnEveryPlugin() {
        RecordingPlugin dut = new RecordingPlugin("802154_PI");
        RecordingPlugin tester = new RecordingPlugin("802154_PI_2");
        DataTreatmentManager manager = new DataTreatmentManager(dut, tester);

        // One command and one stream, even though two plugins each offer them.
        assertEquals(1, manager.dtGetAvailableCommands().size());
        List<DTDataStream> streams = manager.dtGetAvailableDataStreams();
        assertEquals(1, streams.size());
        // Opening the merged stream is expected to call dtOpenDataStream on both plugins, as the
        // "open RX_RESULT" entries at the end show.
        assertTrue(manager.dtOpenDataStream(streams.get(0)));

        DTCommand toTester = new DTCommand("START_RX_802154", "", DTCommand.ResultType.TEXT);
        // Naming "802154_PI_2" sends this command only to the tester.
        toTester.setPluginName("802154_PI_2");
        manager.dtSendCommand(toTester);
        // With no plugin name set, the command goes to the DUT, the first plugin given to the
        // manager, and not to the tester.
        manager.dtSendCommand(new DTCommand("EXPLORER", "", DTCommand.ResultType.TEXT));
        manager.terminate();

        assertEquals(List.of("open RX_RESULT", "EXPLORER", "terminate"), dut.received);
        assertEquals(List.of("open RX_RESULT", "START_RX_802154", "terminate"), tester.received);
    }
}
