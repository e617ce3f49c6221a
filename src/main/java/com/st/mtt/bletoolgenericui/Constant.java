/*
 * Collects, in one class that cannot be instantiated, the fixed values the package exchanges:
 * plugin, command and parameter names, result and error texts, datastream and item names, script
 * tokens, address-type codes and report labels, plus a timeout, two item counts and a
 * carriage-return char. Every member is static final. All are package-private except the six OTA
 * scan-mode, OTA CPU-target and carriage-return members, which are public. Fields initialised from
 * literals are compile-time constants, which javac copies into each class that reads them, so
 * changing a value means recompiling those readers. String.equals compares exact, case-sensitive
 * text, so any key compared that way must keep its spelling, case and spacing.
 */
package com.st.mtt.bletoolgenericui;

/**
 * class listing all the different constant required for the interface
 *
 */
public class Constant {

  /** command timeout */
  static final long DT_CMD_TIMEOUT = 500000L;

  /** name of the ACAP plugin */
  static final String PLUGIN_NAME_BLE = "BLE_PI";
  /**
   * The Thread and BLE plugin names end in _PI, and the second 802.15.4 name differs from the
   * first only by its _2 suffix, so the two stay distinct keys.
   */
  static final String PLUGIN_NAME_THREAD = "THREAD_PI";
  static final String PLUGIN_NAME_RF802154_1 = "802154_PI";
  static final String PLUGIN_NAME_RF802154_2 = "802154_PI_2";

  /** command navigation bar **/
  static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
  /**
   * In many command names the value is the constant name without CMD_NAME_, but not in all, so
   * search by value, not by constant name, when tracing a command string.
   */
  static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
  static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
  static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
  /** RF commands **/
  static final String CMD_NAME_START_TONE = "START_TONE";
  /**
   * The start and stop values pair up for tone, TX and RX, and each stop string differs from its
   * start string only in the first word.
   */
  static final String CMD_NAME_STOP_TONE = "STOP_TONE";
  static final String CMD_NAME_START_TX = "START_TX";
  static final String CMD_NAME_START_RX = "START_RX";
  static final String CMD_NAME_STOP_TX = "STOP_TX";
  static final String CMD_NAME_STOP_RX = "STOP_RX";
  /** ACI commands **/
  static final String CMD_NAME_ACI_CMD = "ACI_CMD";
  /**
   * The constant is named HW_RESET_CMD but its value is HCI_RESET, and PRIORITY_REQUEST below
   * likewise does not spell out its constant's name.
   */
  static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
  static final String CMD_NAME_GET_ACICMD_DETAILS = "GET_ACICMD_DETAILS";
  static final String CMD_NAME_CHECK_ACICMD_DETAILS = "CHECK_ACICMD_DETAILS";
  static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";
  /** OTA commands **/
  static final String CMD_NAME_SCAN_OTA_DEVICES = "SCAN_OTA_DEVICES";
  static final String CMD_NAME_CONFIGURE_OTA_DEVICE = "CONFIGURE_OTA_DEVICE";
  static final String CMD_NAME_FLASH_OTA_DEVICE = "FLASH_OTA_DEVICE";
  /** beacon commands **/
  static final String CMD_NAME_CONFIGURE_ONLINE_BEACON = "CONFIGURE_ONLINE_BEACON";
  static final String CMD_NAME_CONFIGURE_OFFLINE_BEACON = "CONFIGURE_OFFLINE_BEACON";
  /** calibration commands **/
  static final String CMD_NAME_GET_RSSI = "GET_RSSI";
  /**
   * The RSSI start and stop values carry an _RSSI suffix, which keeps them unequal to the plain
   * START_RX and STOP_RX values above.
   */
  static final String CMD_NAME_START_RX_RSSI = "START_RX_RSSI";
  static final String CMD_NAME_STOP_RX_RSSI = "STOP_RX_RSSI";
  /** command line **/
  static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";
  /** 802.15.4 commands **/
  static final String CMD_NAME_START_TX_802154_CONTINUOUS = "START_TX_802154_CONTINUOUS";
  /**
   * The 802.15.4 TX and RX names repeat the plain RF ones with an _802154 suffix, and the
   * continuous-TX value extends START_TX_802154 further, so a startsWith test would match more
   * than one of them; only equals tells them apart.
   */
  static final String CMD_NAME_START_TX_802154 = "START_TX_802154";
  static final String CMD_NAME_START_RX_802154 = "START_RX_802154";
  static final String CMD_NAME_STOP_TX_802154 = "STOP_TX_802154";
  static final String CMD_NAME_STOP_RX_802154 = "STOP_RX_802154";
  /** Thread commands **/
  static final String CMD_NAME_GET_OT_CMD_LIST = "GET_CMD_LIST";
  /**
   * The constants are named OT, but their values are the generic GET_CMD_LIST and GET_CMD_PARAM
   * with no Thread marker in the text.
   */
  static final String CMD_NAME_GET_OT_CMD_PARAM = "GET_CMD_PARAM";
  /** BLE commands **/
  static final String CMD_NAME_ADV_ENABLE = "ADVERTISING_ENABLE";
  /**
   * The ADV constants expand to ADVERTISING_ in their values.
   */
  static final String CMD_NAME_ADV_SETUP = "ADVERTISING_SETUP";
  static final String CMD_NAME_ADV_INIT_DEVICE = "ADVERTISING_INIT_DEVICE";
  static final String CMD_NAME_STOP_SCAN = "STOP_SCAN";
  static final String CMD_NAME_PEER_CONNECT = "PEER_CONNECT";
  static final String CMD_NAME_PEER_DISCONNECT = "PEER_DISCONNECT";
  static final String CMD_NAME_PEER_READ = "PEER_READ";
  static final String CMD_NAME_PEER_WRITE = "PEER_WRITE";
  static final String CMD_NAME_PEER_NOTIFY = "PEER_NOTIFY";
  /** Others **/
  static final String CMD_NAME_START_ADV_802154 = "CMD_NAME_START_ADV_802154";
  /**
   * These two values are the full constant names, CMD_NAME_ prefix included, unlike the other
   * command names in this class.
   */
  static final String CMD_NAME_STOP_ADV_802154 = "CMD_NAME_STOP_ADV_802154";
  static final String CMD_NAME_EXPLORER = "EXPLORER";
  static final String CMD_NAME_PANID_CONFIG = "PANID_CONFIG";
  static final String CMD_NAME_CHANNEL_CONFIG = "CHANNEL_CONFIG";
  /** command parameters **/
  static final String CMD_PARAMETER_COM_PORT = "COM PORT";
  /**
   * Parameter names mix styles: upper-case tokens, mixed-case names such as TX_Channel, and
   * phrases with spaces such as COM PORT; because equals is case-sensitive, TX_Channel and
   * TX_CHANNEL would be two different keys.
   */
  static final String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
  static final String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";
  static final String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
  static final String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
  static final String CMD_PARAMETER_DATA_LENGTH = "Length_Of_Test_Data";
  static final String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
  static final String CMD_PARAMETER_ACI_COMMAND = "ACI_CMD_NAME";
  static final String CMD_PARAMETER_ACI_PARAMETERS = "ACI_CMD_PARAMS";
  static final String CMD_PARAMETER_ACICMD_ADJUST_PARAMS = "ACI_CMD_ADJUST_PARAMS";
  static final String CMD_PARAMETER_PACKET_COUNTER = "Packet_Counter";
  static final String CMD_PARAMETER_SCAN_TYPE = "LE_Scan_Type";
  static final String CMD_PARAMETER_SCAN_INTERVAL = "LE_Scan_Interval";
  static final String CMD_PARAMETER_SCAN_WINDOW = "LE_Scan_Window";
  static final String CMD_PARAMETER_ADDRESS_TYPE = "Own_Address_Type";
  static final String CMD_PARAMETER_FILTER_POLICY = "Scanning_Filter_Policy";
  static final String CMD_PARAMETER_SCAN_ENABLE = "LE_Scan_Enable";
  static final String CMD_PARAMETER_FILTER_DUPLICATE = "Filter_Duplicates";
  static final String CMD_PARAMETER_HAL_WCD_ROLE = "HAL_WCD_Role";
  static final String CMD_PARAMETER_GAP_ROLE = "GAP_Role";
  /**
   * Role, GAP_Role above and Device_Role further down are three distinct keys, and none can stand
   * in for another.
   */
  static final String CMD_PARAMETER_ROLE = "Role";
  /**
   * These two values are descriptive phrases, not identifiers; the second says the device name is
   * ASCII given in hex, so a name such as AB would be written 4142.
   */
  static final String CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS = "Public Address of the device";
  static final String CMD_PARAMETER_DEVICE_NAME = "ASCII Name of the device (in hexa)";
  static final String CMD_PARAMETER_SERVICE_HANDLE = "Service_Handle";
  static final String CMD_PARAMETER_DEV_NAME_CHAR_HANDLE = "Dev_Name_Char_Handle";
  static final String CMD_PARAMETER_APPEARANCE_CHAR_HANDLE = "Appearance_Char_Handle";
  static final String CMD_PARAMETER_REMOTE_DEVICE_ID = "Remote_Device_Id";
  static final String CMD_PARAMETER_BEACON_PARAM_ADDRESS = "Beacon_Param_Address";
  static final String CMD_PARAMETER_DEVICE_OWN_ADDRESS = "Device_Own_Address";
  static final String CMD_PARAMETER_BEACON_DATA = "Beacon_Data";
  static final String CMD_PARAMETER_FILE_NAME = "File Name";
  static final String CMD_PARAMETER_BEACON_EXTENSION = "Beacon_Extension";
  static final String CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS = "Ota_Flash_Base_Address";
  static final String CMD_PARAMETER_OTA_SCAN_MODE = "Ota_Scan_Mode";
  static final String CMD_PARAMETER_OTA_TARGET_CPU = "Ota_Cpu_Target";
  static final String CMD_PARAMETER_RF_MODE = "RF_Mode";
  static final String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
  static final String CMD_PARAMETER_COMMAND_LINE = "Command_Line";
  static final String CMD_PARAMETER_STRING_VALUE = "String_Value";
  static final String CMD_PARAMETER_OT_COMMAND = "Thread_Command";
  static final String CMD_PARAMETER_PHY = "PHY";
  static final String CMD_PARAMETER_MODULATION_INDEX = "Modulation_Index";
  static final String CMD_PARAMETER_ENABLE_ADVERTISE = "Enable_Advertise";
  static final String CMD_PARAMETER_ADV_EVENT_TYPE = "Advertising_Event_Type";
  static final String CMD_PARAMETER_ADV_INTERVAL_MIN = "Adv_Interval_Min";
  static final String CMD_PARAMETER_ADV_INTERVAL_MAX = "Adv_Interval_Max";
  static final String CMD_PARAMETER_ADV_FILTER_POLICY = "Adv_Filter_Policy";
  static final String CMD_PARAMETER_LOCAL_NAME_LENGTH = "Local_Name_Length";
  static final String CMD_PARAMETER_LOCAL_NAME = "Local_Name";
  static final String CMD_PARAMETER_SERVICE_UUID_LENGTH = "Service_UUID_Length";
  static final String CMD_PARAMETER_SERVICE_UUID_LIST = "Service_UUID_List";
  static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN = "Slave_Conn_Interval_Min";
  static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX = "Slave_Conn_Interval_Max";
  static final String CMD_PARAMETER_VAL_OFFSET = "Val_Offset";
  static final String CMD_PARAMETER_PEER_ADDRESS_TYPE = "Peer_Address_Type";
  static final String CMD_PARAMETER_PEER_ADDRESS = "Peer_Address";
  static final String CMD_PARAMETER_ADVERTISING_CHANNEL_MAP = "Advertising_Channel_Map";
  static final String CMD_PARAMETER_ADV_DATA = "Advertising_Data";
  static final String CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE = "Peer_Charac_Handle";
  static final String CMD_PARAMETER_PEER_CHARACTERISTIC_DATA = "Peer_Charac_Data";
  static final String CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG = "Peer_Charac_Config";
  static final String CMD_PARAMETER_TX_FRAME = "TX_Frame";
  static final String CMD_PARAMETER_NB_FRAME = "NB_Frame";
  /**
   * The value keeps the spelling Optionnal_Parameter, and any string matched against it must use
   * the same spelling.
   */
  static final String CMD_PARAMETER_OPTION = "Optionnal_Parameter";
  static final String CMD_PARAMETER_NEW_PANID = "New_Panid";
  static final String CMD_PARAMETER_NEW_CHANNEL = "New_Channel";
  /** command result **/
  static final String CMD_RESULT_ERROR = "ERROR";
  /**
   * Generic command results are the upper-case words OK and ERROR.
   */
  static final String CMD_RESULT_OK = "OK";
  /**
   * 802.15.4 commands report success as the digit string "0" rather than "OK", so a success check
   * must use the constant for its command family; a "0" reply never equals CMD_RESULT_OK.
   */
  static final String CMD_802154_RESULT_OK = "0";
  /** command error **/
  static final String CMD_ERROR_NO_RESPONSE = "No response";
  /**
   * The error values are whole sentences meant for display, so changing their wording changes the
   * text a user sees.
   */
  static final String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
  /** ERROR OPEN PORT COM **/
  static final String CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE = "The application manages only one DUT and a unique TESTER : no more";
  static final String CMD_ERROR_OPEN_PORT_COM_VERSION_NOT_CORRECT = "Version information is not correct";

  /** datastream name **/
  static final String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
  /**
   * Datastream names form a separate set of keys from command names; DATASTREAM_ACI_LOG has the
   * plural value ACI_LOGS.
   */
  static final String DATASTREAM_ACI_LOG = "ACI_LOGS";
  static final String DATASTREAM_AVAILABLE_ACICMDS = "AVAILABLE_ACICMDS";
  static final String DATASTREAM_ACICMD_DETAILS = "ACICMD_DETAILS";
  static final String DATASTREAM_SCAN_SERVICES = "SCAN_SERVICES";
  static final String DATASTREAM_OTA_FLASH_PROGRESS = "OTA_FLASH_PROGRESS";
  static final String DATASTREAM_CMD_LINE = "CMD_LINE";
  /** 802.15.4 datastreams **/
  static final String DATASTREAM_802154_RX_RESULT = "RX_RESULT";
  /**
   * The 802.15.4 result streams have the bare values RX_RESULT and TX_RESULT, with no 802154
   * marker.
   */
  static final String DATASTREAM_802154_TX_RESULT = "TX_RESULT";
  /** Thread datastreams **/
  static final String DATASTREAM_OT_CMD_LIST = "THREAD_CMD_LIST";
  /**
   * The Thread stream values use THREAD_ where the constants use OT_.
   */
  static final String DATASTREAM_OT_CMD_PARAM = "THREAD_CMD_PARAM";
  /**generic ble datastreams**/
  static final String DATASTREAM_GATT_ATTRIBUTE_VALUE = "GATT_ATTRIBUTE_VALUE";
  static final String DATASTREAM_PEER_DISCONNECTION = "PEER_DISCONNECTION";

  /** datastream parameter for each datastream type **/
  static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";
  /** datastream AVAILABLE_ACICMDS **/
  static final String DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING = "ACI commands name";
  /** datastream ACI_LOG **/
  static final String DATASTREAM_ITEM_ACI_LOG_COM_PORT = "COM PORT";
  /**
   * The ACI log's COM PORT item above has the same text as CMD_PARAMETER_COM_PORT, so the two
   * compare equal even though one names a command parameter and the other a log item.
   */
  static final String DATASTREAM_ITEM_ACI_LOG_NUMBER = "Number";
  static final String DATASTREAM_ITEM_ACI_LOG_TIME_STRING = "Time";
  static final String DATASTREAM_ITEM_ACI_LOG_TYPE_STRING = "Type";
  static final String DATASTREAM_ITEM_ACI_LOG_RAW_STRING = "Raw";
  static final String DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING = "Parameter";
  static final String DATASTREAM_ITEM_ACI_LOG_VALUE_STRING = "Value";
  static final String DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING = "Literal";
  static final String DATASTREAM_ITEM_ACI_LOG_INFO_STRING = "Info";
  /**
   * Unlike its neighbours, this value is the single letter P rather than a full item name.
   */
  static final String DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX = "P";
  /** datastream_ACICMD_DETAILS **/
  static final String DATASTREAM_ITEM_CMD_DETAILS_PARAMETER_STRING = "ACI_Parameter";
  static final String DATASTREAM_ITEM_CMD_DETAILS_VALUE_STRING = "ACI_Value";
  static final String DATASTREAM_ITEM_CMD_DETAILS_LITERAL_STRING = "ACI_Literal";
  static final String DATASTREAM_ITEM_CMD_DETAILS_INFO_STRING = "ACI_Info";
  static final String DATASTREAM_ITEM_CMD_DETAILS_MIN_VALUE_STRING = "ACI_Min_value";
  static final String DATASTREAM_ITEM_CMD_DETAILS_MAX_VALUE_STRING = "ACI_Max_value";
  static final String DATASTREAM_ITEM_CMD_DETAILS_DEFAULT_VALUE_STRING = "ACI_Default_value";
  static final String DATASTREAM_ITEM_CMD_DETAILS_PICKLIST_STRING = "ACI_Picklist_values";
  static final String DATASTREAM_ITEM_CMD_DETAILS_IS_ENUMERABLE = "ACI_Is_enumerable";
  static final String DATASTREAM_ITEM_CMD_DETAILS_IS_EDITABLE = "ACI_Is_editable";
  static final String DATASTREAM_ITEM_CMD_DETAILS_NEED_CHECK = "ACI_Need_check";
  static final String DATASTREAM_ITEM_CMD_DETAILS_ESCAPE_CHAR = "ACI_Escape_char";
  /**
   * Equals the count of the twelve ACI_ detail item names just above: parameter, value, literal,
   * info, min, max, default, picklist, is-enumerable, is-editable, need-check and escape-char.
   * Adding or removing one of those names without changing this number leaves the two out of step.
   */
  static final int DATASTREAM_CMD_DETAILS_ACI_ITEM_NB = 12;
  /** datastream SCAN_SERVICES **/
  static final String DATASTREAM_ITEM_CMD_DETAILS_SCANSERV_DEVICE_ID = "DEVICE_ID";
  /** datastream DATASTREAM_OTA_FLASH_PROGRESS **/
  static final String DATASTREAM_ITEM_OTA_FLASH_PROGRESS = "Flash_Progress";
  /** datastream CMD_LINE_LOG **/
  static final String DATASTREAM_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
  /**
   * The CLI log items have spaced values, CLI COM PORT and CLI LINE, so they never equal the ACI
   * log's COM PORT.
   */
  static final String DATASTREAM_ITEM_CLI_LOG_LINE = "CLI LINE";
  /** ACI LOGS **/
  static final String DATASTREAM_ITEM_ACI_LOG_STATUS_STRING = "Error";
  /** 802.15.4 **/
  static final String DATASTREAM_ITEM_RX_TOTAL_NUMBER_OF_PACKETS = "frameReceived";
  /**
   * The 802.15.4 result items are lower camel case, such as frameReceived and nbOfTxComplete, or
   * all lower case, unlike the underscore style elsewhere, and case-sensitive matching must use
   * them as written.
   */
  static final String DATASTREAM_ITEM_RX_RSSI = "rssi";
  static final String DATASTREAM_ITEM_RX_LQI = "lqi";
  static final String DATASTREAM_ITEM_TX_TOTAL_NUMBER_OF_PACKETS = "nbOfTxComplete";
  /** Thread **/
  static final String DATASTREAM_ITEM_OT_CMD_LIST_CMD = "DSI_THREAD_SUBCMD";
  /**
   * Every Thread item value starts with DSI_THREAD_, and the four items not marked PARAM are the
   * sub-command, name, getter flag and info.
   */
  static final String DATASTREAM_ITEM_OT_CMD_NAME = "DSI_THREAD_CMD_NAME";
  static final String DATASTREAM_ITEM_OT_CMD_HAS_GETTER = "DSI_THREAD_CMD_IS_GETTER";
  static final String DATASTREAM_ITEM_OT_CMD_INFO = "DSI_THREAD_CMD_INFO";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_NAME = "DSI_THREAD_CMD_PARAM_NAME";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_TYPE = "DSI_THREAD_CMD_PARAM_TYPE";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_MIN = "DSI_THREAD_CMD_PARAM_MIN";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_MAX = "DSI_THREAD_CMD_PARAM_MAX";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_DEFAULT = "DSI_THREAD_CMD_PARAM_DEFAULT";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_OPTIONAL = "DSI_THREAD_CMD_PARAM_OPTIONAL";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_CURRENT_VALUE = "DSI_THREAD_CMD_PARAM_CURRENT_VALUE";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_INFO = "DSI_THREAD_CMD_PARAM_INFO";
  static final String DATASTREAM_ITEM_OT_CMD_PARAM_PICKLIST_STRING = "DSI_THREAD_CMD_PARAM_PICKLIST";
  /**
   * Matches the nine DSI_THREAD_CMD_PARAM_ item names above: name, type, min, max, default,
   * optional, current value, info and picklist. The four Thread items not marked PARAM are not
   * counted.
   */
  static final int DATASTREAM_CMD_PARAM_ITEM_NB = 9;
  /** generic ble **/
  static final String DATASTREAM_ITEM_ATTRIBUTE_HANDLE = "Attribute Handle";
  static final String DATASTREAM_ITEM_ATTRIBUTE_VALUE = "Attribute Value";
  /**
   * Connection_Handle uses an underscore, while the two attribute item values use a space.
   */
  static final String DATASTREAM_ITEM_CONNECTION_HANDLE = "Connection_Handle";

  /** script play indicator **/
  static final String SCRIPT_LINE_RESPONSE_DONE = "SCRIPT_LINE_RESPONSE_DONE";
  /**
   * The two script indicators differ only in their last word, DONE or WAITING.
   */
  static final String SCRIPT_LINE_RESPONSE_WAITING = "SCRIPT_LINE_RESPONSE_WAITING";

  /** additional datastream **/
  static final String LOCAL_DATASTREAM_ADV_RESPONSE = "DATASTREAM_ADV_RESPONSE";
  /**
   * Every value in this group starts with LOCAL_DATASTREAM_ except the advertising response, whose
   * value starts with DATASTREAM_.
   */
  static final String LOCAL_DATASTREAM_CHANNEL_UNDER_TEST = "LOCAL_DATASTREAM_CHANNEL_UNDER_TEST";
  static final String LOCAL_DATASTREAM_POWER_LEVEL = "LOCAL_DATASTREAM_POWER_LEVEL";
  static final String LOCAL_DATASTREAM_FRAME_NUMBER = "LOCAL_DATASTREAM_FRAME_NUMBER";
  static final String LOCAL_DATASTREAM_NEW_MEAS = "LOCAL_DATASTREAM_NEW_MEAS";
  static final String LOCAL_DATASTREAM_END_MEAS = "LOCAL_DATASTREAM_END_MEAS";

  /** script command **/
  static final String SCRIPT_WAIT = "Wait";
  /**
   * SCRIPT_SEPARATOR and SCRIPT_COMMENT are one-character Strings, not chars, so they fit String
   * methods such as split and startsWith; a semicolon has no special meaning in a regular
   * expression, so split takes it literally.
   */
  static final String SCRIPT_SEND = "Send";
  static final String SCRIPT_SEPARATOR = ";";
  static final String SCRIPT_COMMENT = "#";

  /** address type **/
  static final String ADDR_TYPE_NONE = "2";
  /**
   * Address types are decimal digit strings, not numbers: public is "0", private "1" and none "2",
   * and they must be compared as text with equals.
   */
  static final String ADDR_TYPE_PUBLIC  = "0";
  static final String ADDR_TYPE_PRIVATE  = "1";

  /** RF report type **/
  static final String RF_REPORT_CHANNEL = "Channel";
  /**
   * Report labels carry their units in the text, such as MHz, dBm and %, so editing a label also
   * changes the unit it shows.
   */
  static final String RF_REPORT_FREQUENCY = "Frequency (MHz)";
  static final String RF_REPORT_PER = "PER(%)";
  static final String RF_REPORT_RSSI = "RSSI (dBm)";
  static final String RF_REPORT_PA_LEVEL = "PA level";
  static final String RF_REPORT_TX_LEVEL = "TX level (dBm)";
  static final String RF_REPORT_LENGTH_OF_DATA = "Length of data (bytes)";
  static final String RF_REPORT_PACKET_PAYLOAD = "Packet payload";
  static final String RF_REPORT_PHY = "PHY";
  static final String RF_REPORT_LQI = "LQI";

  /** scan mode **/
  public static final String OTA_SCAN_MODE_ALL = "All";
  /**
   * These OTA scan modes and the CPU targets below are public, unlike most members, so code
   * outside the package can read them as well.
   */
  public static final String OTA_SCAN_MODE_ADV = "Adv";
  public static final String OTA_SCAN_MODE_PROFILE = "Profile";
  /** cpu id **/
  public static final String OTA_TARGET_CPU1 = "Ota_CPU1";
  public static final String OTA_TARGET_CPU2 = "Ota_CPU2";

  /** CARRIAGE RETURN **/
  public static final char VAL_CARRIAGE_RETURN_CODE = 0x0D;


  // Private constructor to prevent instantiation
  private  Constant(){}
 }
