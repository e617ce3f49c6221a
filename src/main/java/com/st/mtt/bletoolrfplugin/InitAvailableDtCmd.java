/*
 * Builds the table of command templates this plugin offers, keyed by command id. Each entry is
 * made by add, which puts a COM PORT parameter first, then one TEXT parameter per name in a ";"
 * list, each with "" as its value, and tags the command with the plugin name. Related commands
 * share a parameter string and extend it by concatenation. getAvailableDtCmd returns a new map on
 * each call.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the BLE command templates, each with its COM PORT and the parameters that the user
 * interface sets, all "" by default.
 */
public class InitAvailableDtCmd implements ConstantsDef {

    /**
     * The two constants are placed between ";" separators, so each becomes its own parameter name
     * in add.
     */
    private static final String SCAN_PARAMS = "HAL_WCD_Role;PA_LEVEL;GAP_Role;" + CMD_PARAMETER_DEVICE_NAME
            + ";LE_Scan_Interval;LE_Scan_Window;Own_Address_Type;Filter_Duplicates;Ota_Scan_Mode;"
            + CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS;
    /**
     * Flashing adds Ota_Cpu_Target to this list, so it takes one more parameter than configuring.
     */
    private static final String OTA_PARAMS = CMD_PARAMETER_DEVICE_NAME + ";File Name;Ota_Flash_Base_Address";
    private static final String BEACON_PARAMS = "Device_Own_Address;Own_Address_Type;PA_LEVEL;Beacon_Data";
    private static final String PEER_PARAMS = "Peer_Address;Peer_Charac_Handle";

    /**
     * Filled only by the constructor through add.
     */
    private final HashMap<String, DTCommand> dtAvailableCommands = new HashMap<>();

    public InitAvailableDtCmd(String pluginName) {
        // An empty list splits to a single "", which add skips, so the command ends up with only
        // its COM PORT parameter.
        add(pluginName, CMD_NAME_GET_COM_PORTS, CMD_HELP_GET_COM_PORTS, "");
        add(pluginName, CMD_NAME_OPEN_COM_PORT, CMD_HELP_OPEN_COM_PORT, "RF_Mode;Device_Role");
        add(pluginName, CMD_NAME_GET_VERSIONS, CMD_HELP_GET_VERSIONS, "");
        add(pluginName, CMD_NAME_CLOSE_COM_PORT, CMD_HELP_CLOSE_COM_PORT, "");
        add(pluginName, CMD_NAME_HW_RESET_CMD, CMD_HELP_HW_RESET, "");
        add(pluginName, CMD_NAME_START_TONE, CMD_HELP_START_TONE, "PA_LEVEL;CHANNEL_ID");
        add(pluginName, CMD_NAME_STOP_TONE, CMD_HELP_STOP_TONE, "");
        add(pluginName, CMD_NAME_START_TX, CMD_HELP_START_TX,
                "PA_LEVEL;TX_Channel;Length_Of_Test_Data;Packet_Payload;PHY");
        add(pluginName, CMD_NAME_STOP_TX, CMD_HELP_STOP_TX, "");
        add(pluginName, CMD_NAME_START_RX, CMD_HELP_START_RX, "RX_Channel;PHY;Modulation_Index");
        add(pluginName, CMD_NAME_STOP_RX, CMD_HELP_STOP_RX, "");
        add(pluginName, CMD_NAME_ACI_CMD, CMD_HELP_ACICMD, "ACI_CMD_NAME;ACI_CMD_PARAMS;ACI_CMD_ADJUST_PARAMS");
        add(pluginName, CMD_NAME_GET_ACICMD_DETAILS, CMD_HELP_GET_ACICMD_DETAILS, "ACI_CMD_NAME");
        add(pluginName, CMD_NAME_CHECK_ACICMD_DETAILS, CMD_HELP_CHECK_ACICMD_DETAILS, "ACI_CMD_NAME;ACI_CMD_PARAMS");
        add(pluginName, CMD_NAME_SCAN_OTA_DEVICES, CMD_HELP_SCAN_OTA_DEVICES, SCAN_PARAMS);
        add(pluginName, CMD_NAME_STOP_SCAN, CMD_HELP_STOP_SCAN, "");
        add(pluginName, CMD_NAME_FLASH_OTA_DEVICE, CMD_HELP_FLASH_OTA_DEVICE, OTA_PARAMS + ";Ota_Cpu_Target");
        add(pluginName, CMD_NAME_CONFIGURE_OTA_DEVICE, CMD_HELP_CONFIGURE_OTA_DEVICE, OTA_PARAMS);
        add(pluginName, CMD_NAME_CONFIGURE_ONLINE_BEACON, CMD_HELP_CONFIGURE_ONLINE_BEACON, BEACON_PARAMS);
        // The offline beacon takes the online beacon parameters plus a file name and an extension.
        add(pluginName, CMD_NAME_CONFIGURE_OFFLINE_BEACON, CMD_HELP_CONFIGURE_OFFLINE_BEACON,
                BEACON_PARAMS + ";File Name;Beacon_Extension");
        add(pluginName, CMD_NAME_GET_RSSI, CMD_HELP_GET_RSSI, "");
        add(pluginName, CMD_NAME_START_RX_FOR_RSSI, CMD_HELP_START_RX_FOR_RSSI, "RX_Channel");
        add(pluginName, CMD_NAME_STOP_RX_FOR_RSSI, CMD_HELP_STOP_RX_FOR_RSSI, "");
        add(pluginName, CMD_NAME_ADV_ENABLE, CMD_HELP_ADV_ENABLE, "Enable_Advertise");
        add(pluginName, CMD_NAME_ADV_INIT_DEVICE, CMD_HELP_ADV_INIT_DEVICE, "PA_LEVEL;" + CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS
                + ";Device_Role;Service_Handle;Dev_Name_Char_Handle;Val_Offset;Local_Name_Length;Local_Name");
        add(pluginName, CMD_NAME_ADV_SETUP, CMD_HELP_ADV_SETUP, "Advertising_Event_Type;Adv_Interval_Min;Adv_Interval_Max;"
                + "Own_Address_Type;Adv_Filter_Policy;Local_Name_Length;Local_Name;Service_UUID_Length;Service_UUID_List;"
                + "Slave_Conn_Interval_Min;Slave_Conn_Interval_Max;Advertising_Data;Advertising_Channel_Map;"
                + "Peer_Address_Type;Peer_Address");
        add(pluginName, CMD_NAME_PEER_CONNECT, CMD_HELP_PEER_CONNECT, "Peer_Address");
        add(pluginName, CMD_NAME_PEER_DISCONNECT, CMD_HELP_PEER_DISCONNECT, "Peer_Address");
        add(pluginName, CMD_NAME_PEER_READ, CMD_HELP_PEER_READ, PEER_PARAMS);
        add(pluginName, CMD_NAME_PEER_WRITE, CMD_HELP_PEER_WRITE, PEER_PARAMS + ";Peer_Charac_Data");
        add(pluginName, CMD_NAME_PEER_NOTIFY, CMD_HELP_PEER_NOTIFY, PEER_PARAMS + ";Peer_Charac_Config");
    }

    /**
     * Add a command with its COM PORT, then the parameters named in a ";" list.
     */
    private void add(String pluginName, String id, String help, String params) {
        List<DTCmdParameter> list = new ArrayList<>();
        list.add(new DTCmdParameter(CMD_PARAMETER_COM_PORT, DTCmdParameter.Type.TEXT, ""));
        // split drops trailing empty strings but keeps inner ones; for example, "a;;b" gives a, ""
        // and b, and the check below drops the empty name, leaving two parameters.
        for (String name : params.split(";")) {
            if (!name.isEmpty()) {
                list.add(new DTCmdParameter(name, DTCmdParameter.Type.TEXT, ""));
            }
        }
        DTCommand cmd = new DTCommand(id, help, DTCommand.ResultType.TEXT, list);
        cmd.setPluginName(pluginName);
        // A repeated id would replace the template added earlier.
        dtAvailableCommands.put(id, cmd);
    }

    public Map<String, DTCommand> getAvailableDtCmd() {
        // The map is new, but its DTCommand values are the same objects held here.
        return new HashMap<>(dtAvailableCommands);
    }
}
