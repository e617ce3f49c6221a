package com.st.mtt.bletoolaciprotocol;

/**
 * GAP commands: opcode, parameters and return values (names of EHciCmdParameters constants).
 */
public enum EGAPCmd {

    /**
     * null parameters: AciCmd sends no parameter bytes.
     */
    ACI_GAP_SET_NON_DISCOVERABLE(0xFC81,
            null,
            new String[] {"STATUS"}),
    /**
     * layout sizes a data field from the field just before it. So LOCAL_NAME_LENGTH stays right
     * before LOCAL_NAME, and SERVICE_UUID_LENGTH right before the list.
     */
    ACI_GAP_SET_DISCOVERABLE(0xFC83,
            new String[] {"ADVERTISING_TYPE", "ADVERTISING_INTERVAL_MIN", "ADVERTISING_INTERVAL_MAX", "OWN_ADDRESS_TYPE", "ADVERTISING_FILTER_POLICY", "LOCAL_NAME_LENGTH", "LOCAL_NAME", "SERVICE_UUID_LENGTH", "SERVICE_UUID_LIST", "SLAVE_CONN_INTERVAL_MIN", "SLAVE_CONN_INTERVAL_MAX"},
            new String[] {"STATUS"}),
    /**
     * The return values are decoded in this order from the command complete event, after its
     * opcode.
     */
    ACI_GAP_INIT(0xFC8A,
            new String[] {"ROLE", "PRIVACY_ENABLED", "DEVICE_NAME_CHAR_LEN"},
            new String[] {"STATUS", "SERVICE_HANDLE", "DEV_NAME_CHAR_HANDLE", "APPEARANCE_CHAR_HANDLE"}),
    ACI_GAP_UPDATE_ADV_DATA(0xFC8E,
            new String[] {"ADV_DATA_LEN", "ADV_DATA"},
            new String[] {"STATUS"}),
    ACI_GAP_TERMINATE(0xFC93,
            new String[] {"CONNECTION_HANDLE", "REASON"},
            new String[] {"STATUS"}),
    ACI_GAP_START_GENERAL_DISCOVERY_PROC(0xFC97,
            new String[] {"LE_SCAN_INTERVAL", "LE_SCAN_WINDOW", "OWN_ADDRESS_TYPE", "FILTER_DUPLICATES"},
            new String[] {"STATUS"}),
    /**
     * PEER_ADDRESS, an address, goes on the wire reversed whole.
     */
    ACI_GAP_CREATE_CONNECTION(0xFC9C,
            new String[] {"LE_SCAN_INTERVAL", "LE_SCAN_WINDOW", "PEER_ADDRESS_TYPE", "PEER_ADDRESS", "OWN_ADDRESS_TYPE", "CONN_INTERVAL_MIN", "CONN_INTERVAL_MAX", "CONN_LATENCY", "SUPERVISION_TIMEOUT", "MINIMUM_CE_LENGTH", "MAXIMUM_CE_LENGTH"},
            new String[] {"STATUS"}),
    ACI_GAP_TERMINATE_GAP_PROCEDURE(0xFC9D,
            new String[] {"PROCEDURE_CODE"},
            new String[] {"STATUS"});

    /**
     * Each opcode must differ from those of the other families. Otherwise ACI's opcode maps keep
     * only the family registered last.
     */
    private final int opcode;
    private final String[] cmdParam;
    private final String[] returnParam;

    EGAPCmd(int opcode, String[] cmdParam, String[] returnParam) {
        this.opcode = opcode;
        this.cmdParam = cmdParam;
        this.returnParam = returnParam;
    }

    public String getName() {
        return name();
    }

    /**
     * @param version stack version of the board, null when not read yet
     * @return true when the board has this command: every command of this table exists in every
     *         stack version
     */
    public boolean isCompatible(Version version) {
        // Always true, and the version may be null.
        return true;
    }

    /**
     * @return the parameter names, or null when the command has none
     */
    public String[] getCmdParam() {
        return cmdParam;
    }

    /**
     * Every name here and in cmdParam must be an EHciCmdParameters constant. Otherwise valueOf
     * throws IllegalArgumentException when the field is laid out.
     */
    String[] getReturnParam() {
        return returnParam;
    }

    int getOpcode() {
        return opcode;
    }
}
