package com.st.mtt.bletoolaciprotocol;

/**
 * GATT commands: opcode, parameters and return values (names of EHciCmdParameters constants).
 */
public enum EGATTCmd {

    /**
     * Opcodes put the OGF in the top 6 bits and the OCF in the low 10, so 0xFD01 is OGF 0x3F, OCF
     * 0x101. Null parameters mean the command carries none.
     */
    ACI_GATT_INIT(0xFD01,
            null,
            new String[] {"STATUS"}),
    /**
     * Each name must be an EHciCmdParameters constant, listed in sending order. The length field
     * CHAR_VALUE_LENGTH01 must sit just before the CHAR_VALUE that it sizes.
     */
    ACI_GATT_UPDATE_CHAR_VALUE(0xFD06,
            new String[] {"SERVICE_HANDLE", "CHAR_HANDLE", "VAL_OFFSET", "CHAR_VALUE_LENGTH01", "CHAR_VALUE"},
            new String[] {"STATUS"}),
    ACI_GATT_DISC_ALL_PRIMARY_SERVICES(0xFD12,
            new String[] {"CONNECTION_HANDLE"},
            new String[] {"STATUS"}),
    ACI_GATT_DISC_ALL_CHAR_OF_SERVICE(0xFD15,
            new String[] {"CONNECTION_HANDLE", "START_HANDLE", "END_HANDLE"},
            new String[] {"STATUS"}),
    ACI_GATT_DISC_ALL_CHAR_DESC(0xFD17,
            new String[] {"CONNECTION_HANDLE", "CHAR_HANDLE", "END_HANDLE"},
            new String[] {"STATUS"}),
    ACI_GATT_READ_CHAR_VALUE(0xFD18,
            new String[] {"CONNECTION_HANDLE", "ATTR_HANDLE"},
            new String[] {"STATUS"}),
    ACI_GATT_WRITE_CHAR_VALUE(0xFD1C,
            new String[] {"CONNECTION_HANDLE", "ATTR_HANDLE", "ATTR_VAL_LEN_GATT", "ATTRIBUTE_VAL"},
            new String[] {"STATUS"}),
    ACI_GATT_WRITE_CHAR_DESC(0xFD21,
            new String[] {"CONNECTION_HANDLE", "ATTR_HANDLE", "ATTR_VAL_LEN_GATT", "ATTRIBUTE_VAL"},
            new String[] {"STATUS"}),
    ACI_GATT_WRITE_WITHOUT_RESP(0xFD23,
            new String[] {"CONNECTION_HANDLE", "ATTR_HANDLE", "ATTR_VAL_LEN_GATT", "ATTRIBUTE_VAL"},
            new String[] {"STATUS"}),
    ACI_GATT_CONFIRM_INDICATION(0xFD25,
            new String[] {"CONNECTION_HANDLE"},
            new String[] {"STATUS"});

    private final int opcode;
    private final String[] cmdParam;
    private final String[] returnParam;

    EGATTCmd(int opcode, String[] cmdParam, String[] returnParam) {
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
        // The version is ignored, so null is accepted.
        return true;
    }

    /**
     * @return the parameter names, or null when the command has none
     */
    public String[] getCmdParam() {
        // This is the array itself, not a copy, so writing into it changes the command for every
        // caller.
        return cmdParam;
    }

    String[] getReturnParam() {
        return returnParam;
    }

    int getOpcode() {
        return opcode;
    }
}
