/*
 * Gathers the plugin's shared constants as fields of one interface, so each is implicitly public,
 * static and final and is read by implementing or qualifying ConstantsDef. The groups are CLI
 * command names with their help texts and parameter labels, result and error messages, JSON
 * data-stream and item keys, ACI/HCI parameter and event identifiers, command type codes, RF mode
 * and role values, and OTA UUIDs. Nearly every String or int is a compile-time constant that the
 * compiler inlines into callers, but the three event literals read from EHCIEvents are computed
 * when the interface itself is initialized. The nested ST_DEVICE_NAME_TABLE turns a one-byte
 * device id into a display name by linear search.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.EHCIEvents;

public interface ConstantsDef {

    /**
     * A nested enum in an interface is implicitly static, so it needs no ConstantsDef instance.
     * Its ordinal() values follow declaration order, so OPEN is 0 and TEST_ONLY_CMD is 3;
     * inserting or reordering entries shifts any ordinal kept elsewhere.
     */
    enum DeviceCmdId {
        OPEN,
        GET_VERSION,
        START_TX,
        TEST_ONLY_CMD,
    }

    //List of all the CLI plugin commands
    String PLUGIN_NAME = "BLE Tool RF Plugin";
    /**
     * Command names are the exact text used as CLI command keys, so changing a value changes what
     * callers must send while the Java field name stays the same.
     */
    String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
    String CMD_NAME_START_TONE = "START_TONE";
    String CMD_NAME_STOP_TONE = "STOP_TONE";
    String CMD_NAME_START_TX = "START_TX";
    String CMD_NAME_START_RX = "START_RX";
    String CMD_NAME_STOP_TX = "STOP_TX";
    String CMD_NAME_STOP_RX = "STOP_RX";
    String CMD_NAME_ACI_CMD = "ACI_CMD";
    /**
     * The field name says hardware reset, but the command string itself is HCI_RESET.
     */
    String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    String CMD_NAME_GET_ACICMD_DETAILS = "GET_ACICMD_DETAILS";
    String CMD_NAME_CHECK_ACICMD_DETAILS = "CHECK_ACICMD_DETAILS";
    String CMD_NAME_STOP_SCAN = "STOP_SCAN";
    String CMD_NAME_SCAN_OTA_DEVICES="SCAN_OTA_DEVICES";
    String CMD_NAME_CONFIGURE_OTA_DEVICE="CONFIGURE_OTA_DEVICE";
    String CMD_NAME_FLASH_OTA_DEVICE="FLASH_OTA_DEVICE";
    String CMD_NAME_CONFIGURE_ONLINE_BEACON = "CONFIGURE_ONLINE_BEACON";
    String CMD_NAME_CONFIGURE_OFFLINE_BEACON = "CONFIGURE_OFFLINE_BEACON";

    String CMD_NAME_GET_RSSI = "GET_RSSI";
    /**
     * The field name ends in FOR_RSSI, while the command text is START_RX_RSSI; the same pattern
     * holds for the stop command below.
     */
    String CMD_NAME_START_RX_FOR_RSSI = "START_RX_RSSI";
    String CMD_NAME_STOP_RX_FOR_RSSI = "STOP_RX_RSSI";
    String CMD_NAME_ADV_ENABLE = "ADVERTISING_ENABLE";
    String CMD_NAME_ADV_INIT_DEVICE = "ADVERTISING_INIT_DEVICE";
    String CMD_NAME_ADV_SETUP = "ADVERTISING_SETUP";
    String CMD_NAME_PEER_CONNECT="PEER_CONNECT";
    String CMD_NAME_PEER_DISCONNECT="PEER_DISCONNECT";
    String CMD_NAME_PEER_READ="PEER_READ";
    String CMD_NAME_PEER_WRITE="PEER_WRITE";
    String CMD_NAME_PEER_NOTIFY="PEER_NOTIFY";


    //Help of all the CLI commands
    String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";
    /**
     * Help strings are free text shown to the user and carry no matching logic, so their trailing
     * spaces and spelling do not affect any lookup.
     */
    String CMD_HELP_OPEN_COM_PORT = "Open the serial link with the board on the defined port com ";
    String CMD_HELP_CLOSE_COM_PORT = "Close the serial link with the board on the defined port com ";
    String CMD_HELP_GET_VERSIONS = "Get firmware and board versions";
    String CMD_HELP_START_TONE = "Start Tone";
    String CMD_HELP_STOP_TONE = "Stop Tone";
    String CMD_HELP_ACICMD = "Container to send an isolate ACI command";
    String CMD_HELP_START_TX = "Start transimission";
    String CMD_HELP_START_RX = "Start reception";
    String CMD_HELP_STOP_RX = "Stop reception";
    String CMD_HELP_STOP_TX = "Stop emission";
    String CMD_HELP_HW_RESET = "HCI Reset";
    String CMD_HELP_GET_ACICMD_DETAILS = "Command to get verbose details of one ACI command";
    String CMD_HELP_CHECK_ACICMD_DETAILS = "Command to check the parameters of one ACI command";
    String CMD_HELP_SCAN_OTA_DEVICES="Scan for neighbour devices in order to select one for OTA update";
    String CMD_HELP_STOP_SCAN="Stop the scan process";
    String CMD_HELP_FLASH_OTA_DEVICE="Flash a OTA device.";
    String CMD_HELP_CONFIGURE_OTA_DEVICE="Configure an OTA enabled device in OTA downlaod mode";
    String CMD_HELP_INIT_DEVICE="GAP and GATT device initialization";
    String CMD_HELP_CONFIGURE_ONLINE_BEACON = "Configure online beacon";
    String CMD_HELP_CONFIGURE_OFFLINE_BEACON = "Configure offline beacon";
    String CMD_HELP_CONFIGURE_OTA_BEACON = "Configure ota beacon";

    String CMD_HELP_GET_RSSI = "Get RSSI measurement";
    String CMD_HELP_START_RX_FOR_RSSI = "HAL_START_RX in order to be able to get RSSI";
    String CMD_HELP_STOP_RX_FOR_RSSI = "HAL_STOP_RX";
    String CMD_HELP_ADV_ENABLE = "Enable or disable the advertising signal";
    String CMD_HELP_ADV_INIT_DEVICE = "Set role of device, Adress if public and set the tx power leve for advertising";
    String CMD_HELP_ADV_SETUP = "Configure the discoverage mode, advertising type, filter policy ...";
    String CMD_HELP_PEER_CONNECT="connect to peer device and return peer profile";
    String CMD_HELP_PEER_DISCONNECT="disconnect the peer device";
    String CMD_HELP_PEER_READ="read characteristic of a connected peer device";
    String CMD_HELP_PEER_WRITE="write characteristic of a connected peer device";
    String CMD_HELP_PEER_NOTIFY="set notificaiton for a characteristic of a connected peer device";

    //List of all the parameters of the CLI commands

    String CMD_PARAMETER_COM_PORT = "COM PORT";
    String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";

    /**
     * TX and RX channel labels use mixed case, unlike CHANNEL_ID and PA_LEVEL above, so a match on
     * these strings must respect their exact case.
     */
    String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";

    String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";

    String CMD_PARAMETER_LENGTH_OF_TEST_DATA = "Length_Of_Test_Data";
    String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
    String CMD_PARAMETER_ACICMD_NAME = "ACI_CMD_NAME";
    String CMD_PARAMETER_ACICMD_PARAMETERS = "ACI_CMD_PARAMS";
    String CMD_PARAMETER_ACICMD_ADJUST_PARAMS = "ACI_CMD_ADJUST_PARAMS";
    String CMD_PARAMETER_TX_PACKET_COUNTER = "Packet_Counter";
    String CMD_PARAMETER_RX_NUMBER_OF_PACKETS = "Number_Of_Packets";
    String CMD_PARAMETER_SCAN_TYPE="LE_Scan_Type";
    String CMD_PARAMETER_SCAN_INTERVAL="LE_Scan_Interval";
    String CMD_PARAMETER_SCAN_WINDOW="LE_Scan_Window";
    /**
     * Holds the same text, Own_Address_Type, as CMD_PARAMETER_OWN_ADDRESS_TYPE, so a map keyed by
     * parameter label treats both fields as one key.
     */
    String CMD_PARAMETER_ADDRESS_TYPE="Own_Address_Type";
    String CMD_PARAMETER_FILTER_POLICY="Scanning_Filter_Policy";
    String CMD_PARAMETER_SCAN_ENABLE="LE_Scan_Enable";
    String CMD_PARAMETER_FILTER_DUPLICATES="Filter_Duplicates";

    String CMD_PARAMETER_HAL_WCD_ROLE="HAL_WCD_Role";
    String CMD_PARAMETER_GAP_ROLE="GAP_Role";
    String CMD_PARAMETER_ROLE="Role";

    /**
     * Unlike most labels, these two contain spaces and parentheses, because they are descriptive
     * text rather than identifier-style names.
     */
    String CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS="Public Address of the device";
    String CMD_PARAMETER_DEVICE_NAME = "ASCII Name of the device (in hexa)";
    String CMD_PARAMETER_SERVICE_HANDLE="Service_Handle";
    String CMD_PARAMETER_DEV_NAME_CHAR_HANDLE="Dev_Name_Char_Handle";
    String CMD_PARAMETER_APPEARANCE_CHAR_HANDLE="Appearance_Char_Handle";
    String CMD_PARAMETER_REMOTE_DEVICE_ID="Remote_Device_Id";
    String CMD_PARAMETER_BEACON_PARAM_ADDRESS="Beacon_Param_Address";
    String CMD_PARAMETER_DEVICE_OWN_ADDRESS="Device_Own_Address";
    String CMD_PARAMETER_BEACON_DATA="Beacon_Data";
    String CMD_PARAMETER_FILE_NAME="File Name";
    String CMD_PARAMETER_BEACON_EXTENSION="Beacon_Extension";
    String CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS="Ota_Flash_Base_Address";
    String CMD_PARAMETER_OTA_SCAN_MODE="Ota_Scan_Mode";
    String CMD_PARAMETER_OTA_TARGET_CPU="Ota_Cpu_Target";
    String CMD_PARAMETER_RF_MODE = "RF_Mode";
    String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";


    /**
     * The separator is a single semicolon placed between ACI command parameters, so a parameter
     * value that itself contains ';' cannot be told apart from a boundary.
     */
    String CMD_PARAMETER_ACICMD_SEPARATOR=";";

    String CMD_PARAMETER_FREQUENCY_OFFSET="Frequency_Offset";
    String CMD_PARAMETER_PHY="PHY";
    String CMD_PARAMETER_MODULATION_INDEX="Modulation_Index";

    String CMD_PARAMETER_ENABLE_ADVERTISE="Enable_Advertise";
    String CMD_PARAMETER_ADV_EVENT_TYPE="Advertising_Event_Type";
    String CMD_PARAMETER_ADV_INTERVAL_MIN="Adv_Interval_Min";
    String CMD_PARAMETER_ADV_INTERVAL_MAX="Adv_Interval_Max";
    String CMD_PARAMETER_OWN_ADDRESS_TYPE="Own_Address_Type";
    String CMD_PARAMETER_ADV_FILTER_POLICY="Adv_Filter_Policy";
    String CMD_PARAMETER_LOCAL_NAME_LENGTH="Local_Name_Length";
    String CMD_PARAMETER_LOCAL_NAME="Local_Name";
    String CMD_PARAMETER_SERVICE_UUID_LENGTH="Service_UUID_Length";
    String CMD_PARAMETER_SERVICE_UUID_LIST="Service_UUID_List";
    String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN="Slave_Conn_Interval_Min";
    String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX="Slave_Conn_Interval_Max";

    String CMD_PARAMETER_VAL_OFFSET="Val_Offset";
    String CMD_PARAMETER_PEER_ADDRESS_TYPE="Peer_Address_Type";
    String CMD_PARAMETER_PEER_ADDRESS="Peer_Address";
    String CMD_PARAMETER_ADVERTISING_CHANNEL_MAP="Advertising_Channel_Map";
    String CMD_PARAMETER_ADV_DATA="Advertising_Data";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE="Peer_Charac_Handle";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_DATA="Peer_Charac_Data";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG="Peer_Charac_Config";

    /**
     * OK and ERROR are the two result words; the CMD_ERROR_ strings that follow are the message
     * texts paired with an error result.
     */
    String CMD_RESULT_OK = "OK";
    String CMD_RESULT_ERROR = "ERROR";
    String CMD_ERROR_NO_RESPONSE = "No response";
    String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
    /**
     * The message states the limit of one DUT and one TESTER, matching the two role values
     * CMD_PARAM_DEVICE_ROLE_DUT and CMD_PARAM_DEVICE_ROLE_TESTER defined further down.
     */
    String CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE ="The application manages only one DUT and a unique TESTER : no more";
    String CMD_ERROR_OPEN_PORT_COM_FAILED ="Failure to open COM port";
    String CMD_ERROR_WRONG_COMMAND = "Command is not correct";
    String CMD_ERROR_WRONG_PARAMETER = "Parameter not correct";
    String CMD_ERROR_WRONG_FILE = "File not correct";
    String CMD_ERROR_PEER_DEVICE_NOT_DETECTED = "Device not detected";
    String CMD_ERROR_UNDEFINED = "Error";
    String CMD_ERROR_WRONG_PORT = "Wrong port";

    // List of all the JSON data streams
    String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
    /**
     * Data-stream names identify JSON streams, and the DATASTREAM_ITEM_ strings below are the keys
     * of the items inside those streams.
     */
    String DATASTREAM_ACI_LOG = "ACI_LOGS";
    String DATASTREAM_AVAILABLE_ACICMDS = "AVAILABLE_ACICMDS";
    String DATASTREAM_ACICMD_DETAILS = "ACICMD_DETAILS";
    String DATASTREAM_SCAN_SERVICES="SCAN_SERVICES";
    String DATASTREAM_OTA_FLASH_PROGRESS="OTA_FLASH_PROGRESS";
    String DATASTREAM_CMD_LINE= "CMD_LINE";
    String DATASTREAM_GATT_ATTRIBUTE_VALUE="GATT_ATTRIBUTE_VALUE";
    String DATASTREAM_PEER_DISCONNECTION="PEER_DISCONNECTION";

    //List of all the items in the JSON data stream
    String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING="List";
    /**
     * ACI log item keys are plain words, whereas the ACICMD_DETAILS keys below carry an ACI_
     * prefix, so the two streams use different key sets for similar fields.
     */
    String DATASTREAM_ITEM_ACI_LOG_COM_PORT="COM PORT";
    String DATASTREAM_ITEM_ACI_LOG_NUMBER="Number";
    String DATASTREAM_ITEM_ACI_LOG_TIME_STRING="Time";
    String DATASTREAM_ITEM_ACI_LOG_TYPE_STRING="Type";
    String DATASTREAM_ITEM_ACI_LOG_RAW_STRING="Raw";
    String DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING="Parameter";
    String DATASTREAM_ITEM_ACI_LOG_VALUE_STRING="Value";
    String DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING="Literal";
    String DATASTREAM_ITEM_ACI_LOG_INFO_STRING="Info";
    /**
     * The ACI log prefix and DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX further down are both "P", so
     * the two streams share the same parameter prefix text.
     */
    String DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX= "P";

    String DATASTREAM_ITEM_ACICMD_DETAILS_NUMBER="ACI_Number";
    String DATASTREAM_ITEM_ACICMD_DETAILS_TIME_STRING="ACI_Time";
    String DATASTREAM_ITEM_ACICMD_DETAILS_TYPE_STRING="ACI_Type";
    String DATASTREAM_ITEM_ACICMD_DETAILS_RAW_STRING="ACI_Raw";
    String DATASTREAM_ITEM_ACICMD_DETAILS_PARAMETER_STRING="ACI_Parameter";
    String DATASTREAM_ITEM_ACICMD_DETAILS_VALUE_STRING="ACI_Value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_LITERAL_STRING="ACI_Literal";
    String DATASTREAM_ITEM_ACICMD_DETAILS_INFO_STRING="ACI_Info";
    String DATASTREAM_ITEM_ACICMD_DETAILS_MIN_VALUE_STRING="ACI_Min_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_MAX_VALUE_STRING="ACI_Max_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_DEFAULT_VALUE_STRING= "ACI_Default_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_PICKLIST_STRING = "ACI_Picklist_values";
    String DATASTREAM_ITEM_ACICMD_DETAILS_IS_ENUMERABLE = "ACI_Is_enumerable";
    String DATASTREAM_ITEM_ACICMD_DETAILS_IS_EDITABLE = "ACI_Is_editable";
    String DATASTREAM_ITEM_ACICMD_DETAILS_NEED_CHECK = "ACI_Need_check";
    String DATASTREAM_ITEM_ACICMD_DETAILS_ESCAPE_CHAR = "ACI_Escape_char";
    String DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX= "P";

    int OFFSET_TO_BYPASS_THIRD_FIRST_PARAMETERS = 3;
    int CHARS_TO_FORGET = 2;

    String DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING="ACI commands name";
    String DSITEM_SCANSERV_DEVICE_ID="DEVICE_ID";
    String DSITEM_OTAFLASHPROGRESS = "Flash_Progress";
    String DS_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    String DS_ITEM_CLI_LOG_LINE = "CLI LINE";
    String DS_ITEM_ATTRIBUTE_HANDLE="Attribute Handle";
    String DS_ITEM_ATTRIBUTE_VALUE="Attribute Value";

    //List of all the ACI parameters
    String ACICMD_PARAM_OP_CODE_NAME="Op_Code";
    /**
     * ACI parameter names must match the parameter names of the ACI/HCI command and event
     * definitions exactly, including case, as in Subevent_code against Command_Opcode.
     */
    String ACICMD_PARAM_EVENT_CODE_NAME="Event_Code";
    String ACICMD_PARAM_SUB_EVENT_CODE_NAME="Subevent_code";
    String ACICMD_PARAM_EVENT_COMMAND_OPCODE_NAME="Command_Opcode";
    String ACICMD_PARAM_EVENT_CONNECTION_HANDLE="Connection_Handle";
    /**
     * Holds the same text, Ecode, as ACICMD_PARAM_EVENT_ECODE, so both names refer to one
     * parameter.
     */
    String ACICMD_PARAM_EVENT_ECODE_NAME="Ecode";
    String ACICMD_PARAM_EVENT_TYPE_NAME="Event_Type";
    String ACICMD_PARAM_EVENT_NUM_REPORTS_NAME="Num_Reports";
    String ACICMD_PARAM_EVENT_ADDRESS_NAME="Address";
    String ACICMD_PARAM_EVENT_PEER_ADDRESS_NAME="Peer_Address";
    String ACICMD_PARAM_EVENT_ADDRESS_TYPE="Address_Type";
    String ACICMD_PARAM_EVENT_LENGTH_DATA_NAME="Length";
    String ACICMD_PARAM_EVENT_DATA_NAME="Data";
    String ACICMD_PARAM_EVENT_FORMAT="Format";
    String ACICMD_PARAM_EVENT_DATA_LENGTH="Data_Length";
    String ACICMD_PARAM_EVENT_EVENT_DATA_LENGTH="Event_Data_Length";
    String ACICMD_PARAM_EVENT_HANDLE_UUID_PAIR="Handle_UUID_Pair";
    String ACICMD_PARAM_EVENT_HANDLE_VALUE_PAIR_LENGTH="Handle_Value_Pair_Length";
    String ACICMD_PARAM_EVENT_HANDLE_VALUE_PAIR="Handle_Value_Pair";
    String ACICMD_PARAM_EVENT_ECODE="Ecode";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_VALUE="Attribute_value";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_HANDLE="Attribute_handle";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_VALUE_LENGTH="Attribute_Value_Length";
    String ACICMD_PARAM_HCI_VERSION_NAME="HCI_Version";
    String ACICMD_PARAM_HCI_REVISION_NAME="HCI_Revision";
    /**
     * The slash in LMP/PAL is part of the name, so any split on '/' would break this value into
     * two.
     */
    String ACICMD_PARAM_LMP_VERSION_NAME="LMP/PAL_Version";
    String ACICMD_PARAM_LMP_SUBVERSION_NAME="LMP/PAL_Subversion";
    String ACICMD_PARAM_MANUFACTURER_NAME="Manufacturer_Name";
    String ACICMD_PARAM_STATUS="Status";
    String ACICMD_PARAM_REGISTER_VALUE="Value";

    // List of all the ACI events
    String EVENT_CODE_COMMAND_COMPLETE="0x0E";
    /**
     * Event codes are kept as hex text with a 0x prefix and uppercase digits: two digits for the
     * HCI event codes, four for the ACI_ event codes below. A comparison by string equality only
     * succeeds if the other side is written in the same form, so 0x0e would not match 0x0E.
     */
    String EVENT_CODE_COMMAND_STATUS="0x0F";
    String EVENT_CODE_LE_META_EVENT="0x3E";
    String EVENT_CODE_HCI_VENDOR_SPECIFIC="0xFF";
    String EVENT_CODE_DISCONNECTION_COMPLETE="0x05";
    /**
     * The four-digit ACI event codes share a high byte within each group, 0x04 for the GAP one and
     * 0x0C for the GATT/ATT ones, while the low byte tells the events apart.
     */
    String ACI_GAP_PROC_COMPLETE_EVENT = "0x0407";
    String ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT = "0x0C0A";
    String ACI_ATT_READ_BY_TYPE_RESP_EVENT = "0x0C06";
    String ACI_ATT_FIND_INFO_RESP_EVENT="0x0C04";
    String ACI_ATT_READ_RESP_EVENT="0x0C07";
    String ACI_GATT_PROC_COMPLETE_EVENT= "0x0C10";
    String ACI_GATT_INDICATION_EVENT="0x0C0E";
    String ACI_GATT_NOTFICATION_EVENT="0x0C0F";
    String ACI_GATT_TX_POOL_AVAILABLE_EVENT="0x0C16";
    String ACI_GATT_ERROR_RESP_EVENT="0x0C11";

    //Check if ACICMD is an ACI commands otherwise it s hci commands
    int ACI_UNKNOWN_CMD_TYPE = 0x00;
    /**
     * The type codes run consecutively from 0x00 to 0x06, with 0x00 kept for an unrecognised
     * command, so new types can be appended without clashing.
     */
    int ACI_HCI_CMD_TYPE = 0x01;
    int ACI_HAL_CMD_TYPE = 0x02;
    int ACI_L2CAP_CMD_TYPE = 0x03;
    int ACI_GAP_CMD_TYPE = 0x04;
    int ACI_GATT_CMD_TYPE = 0x05;
    int ACI_VS_CMD_TYPE = 0x06;

    //Different ACI Event literals
    String ACICMD_HCI_VENDOR_EVENT= EHCIEvents.HCI_VENDOR_EVENT.getLiteral();
    /**
     * These literals come from a method call rather than a constant expression, so they are not
     * inlined. Reading one forces ConstantsDef to initialize and EHCIEvents to load, and a failure
     * in EHCIEvents surfaces as an initialization error on first access.
     */
    String ACICMD_HCI_LE_META_EVENT= EHCIEvents.HCI_LE_META_EVENT.getLiteral();
    String ACICMD_DISCONNECTION_COMPLETE_EVENT=EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT.getLiteral();

    /**
     * As an int constant, this buffer size is inlined into each caller at compile time, so a
     * change needs those callers recompiled.
     */
    int IOSTREAM_BUFFER_SIZE = 2048;

    /**
     * The LOG_ strings are plain markers, and the wait-more-event text includes its spaces and
     * colon exactly.
     */
    String LOG_BEGIN="BEGIN";
    String LOG_END="END";
    String LOG_RETURN_WAIT_MORE_EVENT="return : wait more event";


    // other parameters
    String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    /**
     * RF mode values are the texts accepted for the RF_Mode parameter, one each for BLE, Thread
     * and 802.15.4.
     */
    String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    String CMD_PARAM_RF_MODE_802154 = "MODE_802154";

    String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";
    /**
     * Address types are kept as decimal text rather than ints, public "0", private "1" and none
     * "2", so they can be placed directly into string parameters.
     */
    String ADDR_TYPE_NONE = "2";
    String ADDR_TYPE_PUBLIC = "0";
    String ADDR_TYPE_PRIVATE = "1";
    /**
     * Success is written as two-digit hex text, 0x00, in the same form as the event codes above,
     * for comparison against a status shown as text.
     */
    String ACI_RESP_SUCCESS = "0x00";

    // potential parameters from XML for get_ACICMD_details
    String PARAM_LENGTH="LENGTH";
    /**
     * These names are matched against parameter names coming from XML command definitions; most
     * identify a parameter holding the length or count of another one, while two describe a
     * variable-size parameter and a table parameter.
     */
    String PARAM_LOCAL_NAME_LENGTH="LOCAL_NAME_LENGTH";
    String PARAM_SERVICE_UUID_LENGTH="SERVICE_UUID_LENGTH";
    String PARAM_CHAR_VALUE_LENGTH01="CHAR_VALUE_LENGTH01";
    String PARAM_ATTR_VAL_LEN_GATT="ATTR_VAL_LEN_GATT";
    String PARAM_VAL_LEN="VAL_LEN";
    String PARAM_CHAR_DESC_VALUE_LENGTH="CHAR_DESC_VALUE_LENGTH";
    String PARAM_ADV_DATA_LENGTH="ADV_DATA_LENGTH";
    String PARAM_NUM_WHITELIST_ENTRIES="NUM_WHITELIST_ENTRIES";
    String PARAM_ADV_DATA_LEN="ADV_DATA_LEN";
    String PARAM_VAL_UPDATE_LENGTH="VAL_UPDATE_LENGTH";
    String PARAM_ATT_VAL_LEN="ATT_VAL_LEN";
    String PARAM_DESC_VAL_LEN="DESC_VAL_LEN";
    String PARAM_ATTR_VAL_LEN_ATT="ATTR_VAL_LEN_ATT";
    String PARAM_VARIABLE_SIZE_PARAM="variable size";
    String PARAM_TABLE_PARAM="table";
    String PARAM_OOB_DATA_LEN="OOB_DATA_LEN";
    String PARAM_NUM_OF_RESOLVING_LIST_ENTRIES="NUM_OF_RESOLVING_LIST_ENTRIES";
    String PARAM_NUM_HANDLES="NUM_HANDLES";

    // OTA value
    String OTA_SERVICE_UUID="0000FE20CC7A482A984A7F2ED5B3E58F";
    /**
     * The OTA UUIDs are 32 hex digits with no dashes, so they must be compared against UUIDs
     * written in the same compact uppercase form.
     */
    String OTA_REBOOT_REQUEST_UUID="0000FE118E2245419D4C21EDAE82ED19";
    String OTA_BASE_ADDRESS_UUID="0000FE228E2245419D4C21EDAE82ED19";
    String OTA_RAW_DATA_UUID="0000FE248E2245419D4C21EDAE82ED19";
    String OTA_INDICATE_UUID="0000FE238E2245419D4C21EDAE82ED19";
    /**
     * The scan modes All, Adv and Profile and the CPU targets are the accepted values for the
     * Ota_Scan_Mode and Ota_Cpu_Target parameters.
     */
    String OTA_SCAN_MODE_ALL="All";
    String OTA_SCAN_MODE_ADV="Adv";
    String OTA_SCAN_MODE_PROFILE="Profile";
    String OTA_TARGET_CPU1="Ota_CPU1";
    String OTA_TARGET_CPU2="Ota_CPU2";


    /**
     * Maps a one-byte device id to a display name. The (byte) casts store ids above 0x7F as
     * negatives, so 0x83 becomes -125, and callers must pass the raw signed byte they received,
     * not an int.
     */
    enum ST_DEVICE_NAME_TABLE {
        //ID, "DEVICE NAME"
        P2PSERV1((byte) 0x83,"STM32WB P2P Server 1 / End Device 1 / Throughput Server / Cable Server"),
        P2PSERV2((byte) 0x84,"STM32WB P2P Server 2 / End Device 2"),
        P2PROUT((byte) 0x85, "STM32WB P2P Routeur"),
        FWOTA((byte) 0x86,"STM32WB FW Update OTA Application"),
        WBAUDIO((byte) 0x87,"STM32WB Audio "),

        /**
         * GENERIC uses id 0x00, so a zero id byte resolves to the generic name rather than to the
         * empty string.
         */
        GENERIC((byte) 0x00,"STM32WB Generic");


        /**
         * These fields are package-private and not final. The field called name holds the display
         * text, while the inherited name() method still returns the constant's identifier, such as
         * P2PSERV1.
         */
        byte id;
        String name;

        //Constructor.
        ST_DEVICE_NAME_TABLE(byte id, String name) {
            // The constructor only stores its two arguments, so each constant's id and name are
            // exactly the values written in its declaration.
            this.id = id;
            this.name = name;
        }

        /**
         * Scans values() in declaration order and returns the first name whose id equals the
         * argument, so a duplicated id would always resolve to the earlier entry. For example, the
         * byte 0x85 (-123) returns the router name, and an id not in the table returns an empty
         * string rather than null.
         */
        public static String getDeviceName(byte id){
            for (ST_DEVICE_NAME_TABLE idIndex : ST_DEVICE_NAME_TABLE.values()) {
                if (idIndex.id == id) {
                    return idIndex.name;
                }
            }
            return "";
        }

    };

    // ID de state de la device information
    //DTM = 0x80, => but it is not possible because byte are signed : id =  -128, DTM mode not possible to detect
    // Reserved = [0x81 - 0x82]
    int ST_DEVICE_INFO_OTA_REBOOT_MASK = 0x2000;
    /**
     * As an int, 0x86 is 134, while the enum stores (byte)0x86, which is -122, so comparing this
     * constant with a signed byte needs the byte masked with 0xFF first. The mask above is the
     * single bit 13 (0x2000).
     */
    int ST_DEVICE_INFO_OTA_LOADER_ID = 0x86;
    /**
     * 0xFF is 255 as an int but -1 as a byte, so the same masking rule applies when it is compared
     * with a signed byte value.
     */
    int ST_DEVICE_INFO_UNDEFINED = 0xFF;
}
