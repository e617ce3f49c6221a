/*
 * Builds one DTCommand template for each 802.15.4 command id, all with a TEXT result and tagged
 * with the plugin name given at construction. Every template starts with a COM PORT parameter with
 * an empty default, followed by its own parameters given as name and default pairs. The map is
 * keyed by id, so a repeated id would replace the earlier template.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the 802.15.4 command templates, each with the plugin name.
 */
public class InitAvailableDtCmd implements ConstantsDef802154 {

    private final HashMap<String, DTCommand> dtAvailableCommands = new HashMap<>();
    private final String pluginName;

    public InitAvailableDtCmd(String pluginName) {
        this.pluginName = pluginName;
        add("GET_COM_PORTS", "To get the list of available COM ports");
        add("OPEN_COM_PORT", "Open the serial link with the board on the defined port com", "RF_Mode", "", "Device_Role", "");
        add("GET_VERSIONS", "Get firmware and board versions");
        add("CLOSE_COM_PORT", "Close the serial link with the board on the defined port com");
        // START_TX_802154 is the only template with non-empty defaults, taken from the plugin
        // constants for the frame, the frame count and the options.
        add("START_TX_802154", "Transmit frames", "PA_LEVEL", "", "TX_Channel", "", "TX_Frame", DEFAULT_TX_FRAME,
                "NB_Frame", DEFAULT_NB_FRAME, "Optionnal_Parameter", DEFAULT_FRAME_OPTION);
        add("START_TX_802154_CONTINUOUS", "Transmit a continuous carrier", "PA_LEVEL", "", "TX_Channel", "");
        add("STOP_TX_802154", "Stop the continuous transmission");
        add("START_RX_802154", "Start the reception", "RX_Channel", "");
        add("STOP_RX_802154", "Stop the reception and give its results");
    }

    /**
     * Add a command with its COM PORT parameter, then the given name and default value pairs.
     */
    private void add(String id, String help, String... params) {
        List<DTCmdParameter> list = new ArrayList<>();
        list.add(new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, ""));
        // Reads params two at a time: ("PA_LEVEL", "", "TX_Channel", "") adds PA_LEVEL and then
        // TX_Channel, both empty by default. An odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            list.add(new DTCmdParameter(params[i], DTCmdParameter.Type.TEXT, params[i + 1]));
        }
        DTCommand cmd = new DTCommand(id, help, DTCommand.ResultType.TEXT, list);
        cmd.setPluginName(pluginName);
        dtAvailableCommands.put(id, cmd);
    }

    public Map<String, DTCommand> getAvailableDtCmd() {
        return new HashMap<>(dtAvailableCommands);
    }
}
