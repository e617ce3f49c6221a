/*
 * Defines the contract that model objects implement, and the shared vocabulary they exchange. It
 * holds string constants for packet counts and command parameters, and an enumSetValue key telling
 * which item a setValue or setValues call carries. enumErrId codes go to setError together with a
 * message and extra info. Further enums cover state transitions, tool modes, 802.15.4 test types
 * and notification registration. setModel takes another ModelAbstract, so implementations can be
 * linked to each other through this same interface.
 */
package com.st.mtt.bletoolgenericui;

import java.util.Map;

public interface
ModelAbstract
{
    // Undefined number of packet set in DUT
    final static String  MDL_UNDEFINED_PACKET_NB = "-1";
    final static String  MDL_SAME_VALUE = "-FF";
    final static String  MDL_LAST_CMD_SENT = "Last command sent";

    /**
     * Text values for command parameters that select the RF mode (BLE, Thread or 802.15.4) and the
     * device role, DUT or TESTER.
     */
    final static String  CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    final static String  CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    final static String  CMD_PARAM_RF_MODE_802154 = "MODE_802154";
    final static String  CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    final static String  CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";

    /**
     * Keys naming which item a setValue or setValues call updates. Each call pairs one of these
     * keys with either a single string (setValue) or a Map (setValues), so the receiver tells
     * values apart only by this key.
     */
    enum enumSetValue
    {
        MDL_SET_VERSION,
        MDL_SET_PORT_COM,
        MDL_SELECT_PORT_COM,
        MDL_TESTER_PORT_COM,
        MDL_SET_ACI_LOG_COM_PORT,
        MDL_SET_ACI_LOG_NUMBER,
        MDL_SET_ACI_LOG_TIME,
        MDL_SET_ACI_LOG_TYPE,
        MDL_SET_ACI_LOG_RAW,
        MDL_SET_ACI_LOG_CMD_STATUS_VALUE,
        MDL_SET_ACI_LOG_PARAMETER,
        MDL_SET_ACI_LOG_VALUE,
        MDL_SET_ACI_LOG_LITERAL,
        MDL_SET_ACI_LOG_INFO,
        MDL_SET_START_TONE_STATUS,
        MDL_SET_ACI_CMD,
        MDL_SELECTED_ACI_CMD,
        MDL_SET_TX_STATUS,
        MDL_SET_RX_STATUS,
        MDL_SET_NB_TX_PACKET,
        MDL_SET_NB_RX_PACKET,
        MDL_SET_CMD_DETAILS_PARAMETER,
        MDL_SET_CMD_DETAILS_VALUE,
        MDL_SET_CMD_DETAILS_LITERAL,
        MDL_SET_CMD_DETAILS_INFO,
        MDL_SET_CMD_DETAILS_MIN_VALUE,
        MDL_SET_CMD_DETAILS_MAX_VALUE,
        MDL_SET_CMD_DETAILS_DEFAULT_VALUE,
        MDL_SET_CMD_DETAILS_PICKLIST,
        MDL_SET_CMD_DETAILS_IS_EDITABLE,
        MDL_SET_CMD_DETAILS_IS_ENUMERABLE,
        MDL_SET_CMD_DETAILS_NEED_CHECK,
        MDL_SET_CMD_DETAILS_ESCAPE_VALUE,
        MDL_SET_ACI_CMD_EXECUTED,
        MDL_SET_TESTER_VERSION,
        MDL_SET_TRANSITION,
        MDL_CMD_DONE,
        MDL_SET_SCRIPT_PATH,
        MDL_SET_SCRIPT_REGISTERING,
        MDL_SET_SCRIPT_PAUSE_VALUE,
        MDL_SET_SCRIPT_STARTED,
        MDL_SET_SCRIPT_STOPPED,
        MDL_SET_SCRIPT_SAVE_VERDICT,
        MDL_SET_SCRIPT_SAVE_ERROR,
        MDL_SET_SCRIPT_NEXT_LINE,
        MDL_SET_SCRIPT_VERDICT_RESULT,
        MDL_SET_SCRIPT_VERDICT_ENABLED,
        MDL_SET_SCRIPT_ERROR,
        MDL_SET_SCRIPT_COMMENT,
        MDL_SET_OTA_DEVICES,
        MDL_OTA_DEVICE_CONFIGURED,
        MDL_OTA_DEVICE_FLASHED,
        MDL_OTA_ABORTED,
        MDL_SCAN_CMD_DONE,
        MDL_SET_OTA_DEVICE_NAME,
        MDL_SET_OTA_FILE_PATH,
        MDL_SET_OTA_BASE_ADDRESS,
        MDL_SET_OTA_FLASH_PROGRESS,
        MDL_BEACON_DEVICE_CONFIGURED,
        MDL_SCRIPT_RECORDING_IS_EMPTY,
        NEW_RX_VALUE,
        MDL_RSSI_VALUE,
        MDL_SEND_PER_VALUE_IN_REPORT_FILE,
        MDL_SEND_RSSI_VALUE_IN_REPORT_FILE,
        MDL_SET_RF_TEST_STOPPED,
        MDL_SET_RF_REPORT_SAVE_ERROR,
        MDL_SET_RSSI_IS_ACTIVATED,
        MDL_SET_RF_TEST_STOPPED_WITH_DELAY,
        MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING,
        MDL_SET_RF_TEST_PATH_FILE,
        MDL_SET_THREAD_CMD_RESULT,
        MDL_SET_OT_CMD,
        MDL_SET_OT_CMD_NAME,
        MDL_SET_OT_CMD_HAS_GETTER,
        MDL_SET_OT_CMD_INFO,
        MDL_SET_OT_PARAM_NAME,
        MDL_SET_OT_PARAM_TYPE,
        MDL_SET_OT_PARAM_MIN,
        MDL_SET_OT_PARAM_MAX,
        MDL_SET_OT_PARAM_DEFAULT,
        MDL_SET_OT_PARAM_OPTIONAL,
        MDL_SET_OT_PARAM_VALUE,
        MDL_SET_OT_PARAM_INFO,
        MDL_SET_OT_PARAM_PICKLIST,
        MDL_SET_CMD_LINE_EXECUTED,
        MDL_SET_MODE,
        MDL_SET_STAT_OF_OT_COMMAND_LINE,
        MDL_SET_RSSI_ONLY,
        MDL_ADVERTISING_INITIALIZED,
        MDL_ADVERTISING_SETUP,
        MDL_ADVERTISING_ENABLE,
        MDL_ADVERTISING_RESPONSE,
        MDL_PEER_CONNECTED,
        MDL_PEER_PROFILE,
        MDL_CHARAC_VALUE,
        MDL_CHANNEL_UNDER_TEST,
        MDL_SET_NEW_MEAS_NB,
        MDL_SET_NB_802154_RX_PACKETS,
        MDL_SET_NB_802154_TX_PACKETS,
        MDL_SET_802154_PER,
        MDL_SET_LAST_802154_RX_PACKET,
        MDL_SET_RSSI_802154,
        MDL_SET_LQI_802154,
        MDL_802154_PER_MEAS,
        MDL_802154_RECEIVER_MEAS,
        MDL_802154_TRANSMITTER_MEAS,
        MDL_END_OF_MEAS,
        MDL_SET_REPORT_FILE,
        MDL_SET_POWER_LEVEL,
        MDL_SET_FRAME_LENGTH,
        MDL_802154_MEAS_TYPE,
        MDL_ATTRIBUTE_VALUE_NOTIFY,
        MDL_PEER_DISCONNECT_NOTIFY,
        MDL_PANID_RESULT,
        MDL_CHANNEL_RESULT,
        MDL_EXPLORER_RESULT,
        MDL_ERROR_OPEN_PROJECT
    }
    
    /**
     * Error causes passed to setError. getErr maps an integer back to a constant by its ordinal,
     * so declaration order is the integer encoding. Inserting or reordering constants changes
     * which error an existing number denotes.
     */
    enum enumErrId  { 
        MDL_ERROR_NONE,
        MDL_ERROR_GET_COM_PORT,
        MDL_ERROR_OPEN_COM_PORT,
        MDL_ERROR_CLOSE_COM_PORT,
        MDL_ERROR_START_TONE,
        MDL_ERROR_STOP_TONE,
        MDL_ERROR_START_TX,
        MDL_ERROR_STOP_TX,
        MDL_ERROR_START_RX,
        MDL_ERROR_STOP_RX,
        MDL_ERROR_CMD_TIMEOUT,
        MDL_ERROR_SCRIPT_NOT_FOUND,
        MDL_ERROR_SCRIPT_EMPTY,
        MDL_ERROR_READING_SCRIPT,
        MDL_ERROR_PI_TIMEOUT_DUT,
        MDL_ERROR_PI_TIMEOUT_TESTER,
        MDL_ERROR_PI_TIMEOUT_NO_PORT,
        MDL_ERROR_UNDEFINED,
        MDL_ERROR_GET_VERSION,
        MDL_ERROR_PANID_UNCONFIGURED,
        MDL_ERROR_EXPLORER,
        MDL_ERROR_OPEN_PROJECT_BACKGROUND,
        MDL_ERROR_OPEN_PROJECT_FORMAT,
        MDL_ERROR_SAVE_PROJECT;
        
        /**
         * Scans all 24 constants for a matching ordinal. For example, getErr(0) gives
         * MDL_ERROR_NONE, getErr(2) gives MDL_ERROR_OPEN_COM_PORT and getErr(23) gives
         * MDL_ERROR_SAVE_PROJECT.
         */
        public static enumErrId getErr(int index) {
            for (enumErrId err : enumErrId.values()) {
                if(err.ordinal() == index)
                    return err;
            }
            
            // Reached for any index below 0 or above 23, such as getErr(24) or getErr(-1). Callers
            // get an IllegalArgumentException rather than null.
            throw new IllegalArgumentException("Unsupported error index");
        }
    };
    
    /**
     * Names of state transitions; the enum itself holds no values and no rules about which
     * transition may follow which.
     */
    enum enumTransitions
    {
        INIT,
        OPEN_DUT,
        CLOSE_DUT,
        OPEN_TESTER,
        CLOSE_TESTER,
        START_PER_TEST,
        STOP_PER_TEST,
        START_TX,
        STOP_TX,
        START_RX,
        STOP_RX,
        START_TONE,
        STOP_TONE,
        START_SCRIPT,
        STOP_SCRIPT,
        NAME_OF_REPORT,
        RX_VALUE,
        NEXT_PER_CHANNEL,
        SELECT_TAB_SCRIPT,
        SELECT_TAB_COMMAND_OT,
        SELECT_TAB_EXPLORER,
        ADVERTISING_DEVICE_INIT,
        ADVERTISING_SETUP,
        ADVERTISING_ENABLE,
        ADVERTISING_DISABLE,
        ADVERTISING_CONNECTED,
        ADVERTISING_DISCONNECTED,
        TESTER_CONNECTION,
        SCANNING_REMOTE,
        REMOTE_SCANNED,
        CONNECTING_REMOTE,
        REMOTE_CONNECTED,
        REMOTE_DISCONNECTED,
        TESTER_CONNECTED,
        CONFIGURE_TESTER,
        CONFIGURE_DUT,
        CONFIGURE_PARAM,
        START_ADV_TEST,
        STOP_ADV_TEST,
        NEXT_MEAS,
        BEING_STOPPING_TEST,
        WAITING_CLOSE,
        BEACON_SCANNING,
        BEACON_SCANNED,
        BEACON_FLASHING,
        BEACON_FLASHED
    };
    
    /**
     * Mode the tool works in, one radio stack or a test mode at a time.
     */
    enum ToolMode {
        BLE,
        IEEE_802_15_4,
        OPEN_THREAD,
        LORA,
        TEST_MODE
    };
    
    /**
     * Kinds of 802.15.4 test: PER, receiver, transmitter and continuous transmitter. RECIEVER is
     * spelled this way in the constant name itself.
     */
    enum TestType {
        IEEE_802_15_4_PER,
        IEEE_802_15_4_RECIEVER,
        IEEE_802_15_4_TRANSMITTER,
        IEEE_802_15_4_TRANSMITTER_CONTINUOUS
    };
    
    /**
     * Choice between notification, indication or removal of a registration.
     */
    enum RegisterType {
        NOTIFY,INDICATE,UNREGISTER};

    /**
     * Delivers one string value under the given key.
     */
    void setValue(enumSetValue beingSetAndValue, String value);
    /**
     * Delivers several values at once under one key as a raw Map, so neither key nor value types
     * are checked at compile time.
     */
    void setValues(enumSetValue beingSet, Map values);
    /**
     * Links this model to another ModelAbstract.
     */
    void setModel(ModelAbstract model);
    /**
     * Reports an error with its cause code, a message text and extra information text.
     */
    void setError(enumErrId errCause, String message, String info);
}
