/*
 * Gives each command parameter and each return value its display name, length, default, range,
 * picklist and help text. The command tables name these constants by string, so a renamed constant
 * has to be renamed in their arrays too. Three short constructors feed the full one. Fixed
 * parameters are editable and get an explicit range. Length and data fields get their range only
 * from the selector. Return values are read-only, with empty strings. isNeedCheck,
 * getVariableParameter and getLiteral derive answers from those fields; the other getters return
 * them as stored.
 */
package com.st.mtt.bletoolaciprotocol;

import java.math.BigInteger;

/**
 * Parameters and return values of the ACI and HCI commands. Each has the name shown for its field,
 * a length in bytes, a type ("hex", or "table" for a list of entries of that length), a default,
 * a range and a picklist ("value:label" pairs separated by ";"), a help text, and a selector:
 * "variable size" on a length field sizes the data field after it, whose selector is the name of
 * that length field; a choice selector lists value and parameter name pairs.
 */
public enum EHciCmdParameters {

    // HCI test commands
    RX_FREQUENCY("RX_Frequency", 1, "0x00", "0x00", "0x27", "", "Channel: (F - 2402 MHz) / 2"),
    /**
     * The range 0x00..0x27 covers channels 0 to 39; by the help formula, channel 0x13 = 19 gives F
     * = 2402 + 2 × 19 = 2440 MHz.
     */
    TX_FREQUENCY("TX_Frequency", 1, "0x00", "0x00", "0x27", "", "Channel: (F - 2402 MHz) / 2"),
    LENGTH_OF_TEST_DATA("Length_Of_Test_Data", 1, "0x25", "0x00", "0xFF", "", "Length in bytes of the payload of a test packet"),
    /**
     * getLiteral maps these bytes to labels, so a payload byte 0x03 yields "PRBS15"; the picklist
     * entries run from 0x00 to 0x07, matching the range.
     */
    PACKET_PAYLOAD("Packet_Payload", 1, "0x00", "0x00", "0x07",
            "0x00:PRBS9;0x01:11110000;0x02:10101010;0x03:PRBS15;0x04:11111111;0x05:00000000;0x06:00001111;0x07:01010101",
            "Payload of the test packets"),
    /**
     * The range starts at 0x01, so 0x00 is outside it, and the picklist covers every value from
     * 0x01 to 0x04.
     */
    PHY("PHY", 1, "0x01", "0x01", "0x04", "0x01:LE 1M;0x02:LE 2M;0x03:LE Coded S8;0x04:LE Coded S2", "PHY of the test packets"),
    MODULATION_INDEX("Modulation_Index", 1, "0x00", "0x00", "0x01", "0x00:Standard;0x01:Stable", "Modulation index of the transmitter"),
    ADVERTISING_ENABLE("Advertising_Enable", 1, "0x00", "0x00", "0x01", "0x00:Disabled;0x01:Enabled", "Advertising"),
    // HAL commands
    OFFSET("Offset", 1, "0x00", "0x00", "0xFF", "", "Offset of the configuration data, 0x00 is the public address"),
    /**
     * Built by the length-field constructor: the selector "variable size" gives it the range 0x00
     * to 0xFF and the selector row {"variable size"}.
     */
    LENGTH("Length", 1, "0x06", "Length in bytes of the value", "variable size"),
    /**
     * The selector "LENGTH" must equal the constant name of the length field. The default has 12
     * hex digits, that is 6 bytes, which matches LENGTH's default of 0x06.
     */
    VALUE("Value", 1, "0x000000000000", "Configuration data", "LENGTH"),
    EN_HIGH_POWER("En_High_Power", 1, "0x00", "0x00", "0x01", "0x00:Standard;0x01:High power", "Power amplifier mode"),
    PA_LEVEL("PA_Level", 1, "0x19", "0x00", "0x1F", "", "Power amplifier level"),
    RF_CHANNEL("RF_Channel", 1, "0x00", "0x00", "0x27", "", "RF channel, 0 to 39"),
    FREQ_OFFSET("Freq_offset", 1, "0x00", "0x00", "0xFF", "", "Frequency offset of the tone"),
    // GAP commands
    ADVERTISING_TYPE("Advertising_Type", 1, "0x00", "0x00", "0x03",
            "0x00:ADV_IND;0x01:ADV_DIRECT_IND;0x02:ADV_SCAN_IND;0x03:ADV_NONCONN_IND", "Advertising type"),
    /**
     * Units are 0.625 ms: 0x0020 = 32 gives 20 ms, 0x4000 = 16384 gives 10240 ms, and the default
     * 0x0800 = 2048 gives 1280 ms.
     */
    ADVERTISING_INTERVAL_MIN("Advertising_Interval_Min", 2, "0x0800", "0x0020", "0x4000", "", "Minimum advertising interval, in 0.625 ms"),
    ADVERTISING_INTERVAL_MAX("Advertising_Interval_Max", 2, "0x0800", "0x0020", "0x4000", "", "Maximum advertising interval, in 0.625 ms"),
    OWN_ADDRESS_TYPE("Own_Address_Type", 1, "0x00", "0x00", "0x03",
            "0x00:Public;0x01:Random;0x02:Resolvable or public;0x03:Resolvable or random", "Own address type"),
    ADVERTISING_FILTER_POLICY("Advertising_Filter_Policy", 1, "0x00", "0x00", "0x03", "", "Advertising filter policy"),
    LOCAL_NAME_LENGTH("Local_Name_Length", 1, "0x00", "Length in bytes of the local name", "variable size"),
    /**
     * The empty default pairs with LOCAL_NAME_LENGTH's 0x00; as a data field its min and max are
     * "", so no range check applies.
     */
    LOCAL_NAME("Local_Name", 1, "", "Local name, its first byte being the AD type", "LOCAL_NAME_LENGTH"),
    SERVICE_UUID_LENGTH("Service_Uuid_length", 1, "0x00", "Length in bytes of the service UUID list", "variable size"),
    SERVICE_UUID_LIST("Service_Uuid_List", 1, "", "Service UUID list, its first byte being the AD type", "SERVICE_UUID_LENGTH"),
    SLAVE_CONN_INTERVAL_MIN("Slave_Conn_Interval_Min", 2, "0x0000", "0x0000", "0xFFFF", "", "Minimum connection interval, in 1.25 ms"),
    SLAVE_CONN_INTERVAL_MAX("Slave_Conn_Interval_Max", 2, "0x0000", "0x0000", "0xFFFF", "", "Maximum connection interval, in 1.25 ms"),
    /**
     * The values are single bits or-ed together, so 0x0F sets all four; getLiteral only matches
     * whole entries, so 0x05 yields "".
     */
    ROLE("Role", 1, "0x01", "0x01", "0x0F", "0x01:Peripheral;0x02:Broadcaster;0x04:Central;0x08:Observer", "GAP roles, or-ed"),
    PRIVACY_ENABLED("Privacy_Enabled", 1, "0x00", "0x00", "0x02", "0x00:Disabled;0x01:Host;0x02:Controller", "Privacy"),
    DEVICE_NAME_CHAR_LEN("Device_Name_Char_Len", 1, "0x07", "0x00", "0xFF", "", "Length of the device name characteristic"),
    ADV_DATA_LEN("AdvDataLen", 1, "0x00", "Length in bytes of the advertising data", "variable size"),
    ADV_DATA("AdvData", 1, "", "Advertising data: AD structures", "ADV_DATA_LEN"),
    CONNECTION_HANDLE("Connection_Handle", 2, "0x0801", "0x0000", "0x0EFF", "", "Connection handle"),
    /**
     * The range 0x05..0x3B holds more values than the six in the picklist, so an in-range value
     * such as 0x06 gets "" from getLiteral.
     */
    REASON("Reason", 1, "0x13", "0x05", "0x3B",
            "0x05:Authentication failure;0x13:Remote user terminated;0x14:Low resources;0x15:Power off;0x1A:Unsupported remote feature;0x3B:Unacceptable connection parameters",
            "Reason of the disconnection"),
    /**
     * 0x0004 × 0.625 ms = 2.5 ms and 0x4000 gives 10240 ms; the default equals the maximum.
     */
    LE_SCAN_INTERVAL("LE_Scan_Interval", 2, "0x4000", "0x0004", "0x4000", "", "Scan interval, in 0.625 ms"),
    LE_SCAN_WINDOW("LE_Scan_Window", 2, "0x4000", "0x0004", "0x4000", "", "Scan window, in 0.625 ms"),
    FILTER_DUPLICATES("Filter_Duplicates", 1, "0x00", "0x00", "0x01", "0x00:Disabled;0x01:Enabled", "Duplicate filtering"),
    PEER_ADDRESS_TYPE("Peer_Address_Type", 1, "0x00", "0x00", "0x01", "0x00:Public;0x01:Random", "Peer address type"),
    PEER_ADDRESS("Peer_Address", 6, "0x000000000000", "0x000000000000", "0xFFFFFFFFFFFF", "", "Peer address"),
    /**
     * Units are 1.25 ms: 0x0006 gives 7.5 ms, 0x0C80 = 3200 gives 4000 ms, and the default 0x0020
     * = 32 gives 40 ms.
     */
    CONN_INTERVAL_MIN("Conn_Interval_Min", 2, "0x0020", "0x0006", "0x0C80", "", "Minimum connection interval, in 1.25 ms"),
    CONN_INTERVAL_MAX("Conn_Interval_Max", 2, "0x0020", "0x0006", "0x0C80", "", "Maximum connection interval, in 1.25 ms"),
    CONN_LATENCY("Conn_Latency", 2, "0x0000", "0x0000", "0x01F3", "", "Slave latency, in connection events"),
    /**
     * Units are 10 ms: 0x000A gives 100 ms, 0x0C80 gives 32000 ms, and the default 0x015E = 350
     * gives 3500 ms.
     */
    SUPERVISION_TIMEOUT("Supervision_Timeout", 2, "0x015E", "0x000A", "0x0C80", "", "Supervision timeout, in 10 ms"),
    MINIMUM_CE_LENGTH("Minimum_CE_Length", 2, "0x0030", "0x0000", "0xFFFF", "", "Minimum connection event length, in 0.625 ms"),
    MAXIMUM_CE_LENGTH("Maximum_CE_Length", 2, "0x0030", "0x0000", "0xFFFF", "", "Maximum connection event length, in 0.625 ms"),
    /**
     * Each picklist value is one bit, so an in-range value that is not a single listed bit, such
     * as 0x03, gets "" from getLiteral.
     */
    PROCEDURE_CODE("Procedure_Code", 1, "0x02", "0x01", "0x80",
            "0x01:Limited discovery;0x02:General discovery;0x04:Name discovery;0x08:Auto connection;0x10:General connection;0x20:Selective connection;0x40:Direct connection;0x80:Observation",
            "GAP procedure"),
    // GATT commands
    SERVICE_HANDLE("Service_Handle", 2, "0x0001", "0x0001", "0xFFFF", "", "Handle of the service"),
    CHAR_HANDLE("Char_Handle", 2, "0x0001", "0x0001", "0xFFFF", "", "Handle of the characteristic"),
    VAL_OFFSET("Val_Offset", 1, "0x00", "0x00", "0xFF", "", "Offset of the value to update"),
    /**
     * The data field CHAR_VALUE finds this field by the selector string "CHAR_VALUE_LENGTH01", not
     * by the display name "Char_Value_Length".
     */
    CHAR_VALUE_LENGTH01("Char_Value_Length", 1, "0x00", "Length in bytes of the value", "variable size"),
    CHAR_VALUE("Char_Value", 1, "", "Value of the characteristic", "CHAR_VALUE_LENGTH01"),
    START_HANDLE("Start_Handle", 2, "0x0001", "0x0001", "0xFFFF", "", "First handle of the range"),
    END_HANDLE("End_Handle", 2, "0xFFFF", "0x0001", "0xFFFF", "", "Last handle of the range"),
    ATTR_HANDLE("Attr_Handle", 2, "0x0001", "0x0001", "0xFFFF", "", "Handle of the attribute"),
    /**
     * Serves the GATT write commands as their value length; ATTRIBUTE_VAL names it in its
     * selector.
     */
    ATTR_VAL_LEN_GATT("Attribute_Val_Length", 1, "0x00", "Length in bytes of the value", "variable size"),
    ATTRIBUTE_VAL("Attribute_Val", 1, "", "Value to write", "ATTR_VAL_LEN_GATT"),
    // L2CAP commands
    SLAVE_LATENCY("Slave_latency", 2, "0x0000", "0x0000", "0x01F3", "", "Slave latency, in connection events"),
    /**
     * Same default and range as SUPERVISION_TIMEOUT: 0x015E = 350, which in 10 ms units is 3500
     * ms.
     */
    TIMEOUT_MULTIPLIER("Timeout_Multiplier", 2, "0x015E", "0x000A", "0x0C80", "", "Supervision timeout, in 10 ms"),
    // Return values
    STATUS("Status", 1, "Status of the command"),
    HCI_VERSION("HCI_Version", 1, "Version of the HCI"),
    HCI_REVISION("HCI_Revision", 2, "Revision of the HCI"),
    LMP_PAL_VERSION("LMP/PAL_Version", 1, "Version of the link layer"),
    MANUFACTURER_NAME("Manufacturer_Name", 2, "Company identifier"),
    LMP_PAL_SUBVERSION("LMP/PAL_Subversion", 2, "Subversion of the link layer"),
    NUMBER_OF_PACKETS("Number_Of_Packets", 2, "Packets received"),
    PACKET_COUNTER("Packet_Counter", 4, "Packets transmitted"),
    /**
     * Three bytes: per its help text, a 2-byte value followed by a 1-byte AGC.
     */
    RAW_RSSI("Value", 3, "Raw RSSI: value (2 bytes) and AGC (1 byte)"),
    DEV_NAME_CHAR_HANDLE("Dev_Name_Char_Handle", 2, "Handle of the device name characteristic"),
    APPEARANCE_CHAR_HANDLE("Appearance_Char_Handle", 2, "Handle of the appearance characteristic"),
    REVISION_ID("Revision_Id", 2, "Revision of the device"),
    DEVICE_CODE_ID("Device_Code_Id", 2, "Identifier of the device"),
    FUS_VERSION("FUS_Version", 4, "Version of the firmware upgrade service: major, minor, sub, type"),
    WIRELESS_FW_VERSION("Wireless_Fw_Version", 4, "Version of the wireless stack: major, minor, sub, type"),
    APP_FW_VERSION("App_Fw_Version", 4, "Version of the application: major, minor, sub, type");

    private static final String HEX = "hex";
    /**
     * getEscapeValue returns this for every constant.
     */
    private static final String NO_ESCAPE = "-1";

    private final String name;
    private final int length;
    private final String typeOfValue;
    private final String defaultValue;
    private final String minValue;
    private final String maxValue;
    private final String picklist;
    private final String info;
    private final boolean editable;
    /**
     * Null for fixed parameters and return values; for length and data fields it is a single row
     * holding one string, the selector.
     */
    private final String[][] paramSelector;

    /**
     * A parameter of fixed length.
     */
    EHciCmdParameters(String name, int length, String defaultValue, String minValue, String maxValue,
            String picklist, String info) {
        // Fixed parameters are editable with the given range, so isNeedCheck is true whenever
        // minValue is non-empty.
        this(name, length, HEX, defaultValue, minValue, maxValue, picklist, info, true, null);
    }

    /**
     * A length field ("variable size") or the data field that it sizes.
     */
    EHciCmdParameters(String name, int length, String defaultValue, String info, String selector) {
        // Trace: LENGTH passes "variable size", so min is "0x00" and max is "0xFF"; VALUE passes
        // "LENGTH", so min and max are "" and isNeedCheck returns false for it.
        this(name, length, HEX, defaultValue, "variable size".equals(selector) ? "0x00" : "",
                "variable size".equals(selector) ? "0xFF" : "", "", info, true, new String[][] {{selector}});
    }

    /**
     * A return value.
     */
    EHciCmdParameters(String name, int length, String info) {
        // The empty strings keep isNeedCheck false and make getLiteral return "", since an empty
        // picklist has no colon.
        this(name, length, HEX, "", "", "", "", info, false, null);
    }

    EHciCmdParameters(String name, int length, String typeOfValue, String defaultValue, String minValue,
            String maxValue, String picklist, String info, boolean editable, String[][] paramSelector) {
        this.name = name;
        this.length = length;
        this.typeOfValue = typeOfValue;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.picklist = picklist;
        this.info = info;
        this.editable = editable;
        this.paramSelector = paramSelector;
    }

    /**
     * @return the name of the field
     */
    public String getName() {
        return name;
    }

    public int getLengthInt() {
        return length;
    }

    public byte getLength() {
        // Casting to byte keeps the low 8 bits; the lengths here run from 0 to 6, so none change.
        return (byte) length;
    }

    public String getTypeOfValue() {
        return typeOfValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getPicklist() {
        return picklist;
    }

    public String getInfo() {
        return info;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * @return true when the value is checked against its range
     */
    public boolean isNeedCheck() {
        // True for fixed parameters and length fields; false for data fields (empty minimum) and
        // return values (not editable).
        return editable && !minValue.isEmpty();
    }

    public String getEscapeValue() {
        return NO_ESCAPE;
    }

    public String[][] getParamSelector() {
        return paramSelector;
    }

    /**
     * @param value value of a choice parameter
     * @return the name of the parameter that this value selects, or null
     */
    public String getVariableParameter(String value) {
        // A row matches only when it has two entries, a value then a parameter name; the selectors
        // built in this file are one-entry rows, so for these constants the result is null.
        if (paramSelector != null) {
            for (String[] choice : paramSelector) {
                // Case is ignored, so "0x0A" matches "0x0a".
                if (choice.length == 2 && choice[0].equalsIgnoreCase(value)) {
                    return choice[1];
                }
            }
        }
        return null;
    }

    /**
     * @param value field bytes, most significant first
     * @return the label of the value in the picklist, or ""
     */
    String getLiteral(byte[] value) {
        // Splits the picklist on ";" and each entry at its first ':'; an empty picklist gives one
        // empty entry whose colon index is -1, so that entry is skipped.
        for (String entry : picklist.split(";")) {
            int colon = entry.indexOf(':');
            // Long.decode reads "0x13" as 19, and BigInteger(1, value) reads the bytes as
            // unsigned, most significant first, so {0x00, 0x13} also gives 19 and REASON returns
            // "Remote user terminated"; an empty array is excluded before this comparison.
            if (colon > 0 && value.length > 0
                    && Long.decode(entry.substring(0, colon)) == new BigInteger(1, value).longValue()) {
                return entry.substring(colon + 1);
            }
        }
        // When no entry matches, for example ROLE 0x05 or any return value, the result is "".
        return "";
    }
}
