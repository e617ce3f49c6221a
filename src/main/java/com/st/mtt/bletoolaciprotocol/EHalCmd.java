package com.st.mtt.bletoolaciprotocol;

/**
 * HAL commands: opcode, parameters and return values (names of EHciCmdParameters constants).
 */
public enum EHalCmd {

    /**
     * 0xFC0C is OGF 0x3F, OCF 0x00C. LENGTH must come before VALUE because VALUE is sized by it.
     */
    ACI_HAL_WRITE_CONFIG_DATA(0xFC0C,
            new String[] {"OFFSET", "LENGTH", "VALUE"},
            new String[] {"STATUS"}),
    ACI_HAL_SET_TX_POWER_LEVEL(0xFC0F,
            new String[] {"EN_HIGH_POWER", "PA_LEVEL"},
            new String[] {"STATUS"}),
    /**
     * Null means the command has no parameters.
     */
    ACI_HAL_LE_TX_TEST_PACKET_NUMBER(0xFC14,
            null,
            new String[] {"STATUS", "PACKET_COUNTER"}),
    ACI_HAL_TONE_START(0xFC15,
            new String[] {"RF_CHANNEL", "FREQ_OFFSET"},
            new String[] {"STATUS"}),
    ACI_HAL_TONE_STOP(0xFC16,
            null,
            new String[] {"STATUS"}),
    /**
     * RAW_RSSI is a single 3-byte return value: 2 bytes of value and 1 of AGC.
     */
    ACI_HAL_READ_RAW_RSSI(0xFC32,
            null,
            new String[] {"STATUS", "RAW_RSSI"}),
    ACI_HAL_RX_START(0xFC33,
            new String[] {"RF_CHANNEL"},
            new String[] {"STATUS"}),
    ACI_HAL_RX_STOP(0xFC34,
            null,
            new String[] {"STATUS"});

    private final int opcode;
    private final String[] cmdParam;
    private final String[] returnParam;

    EHalCmd(int opcode, String[] cmdParam, String[] returnParam) {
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
        return true;
    }

    /**
     * @return the parameter names, or null when the command has none
     */
    public String[] getCmdParam() {
        // This is the array itself, not a copy.
        return cmdParam;
    }

    String[] getReturnParam() {
        return returnParam;
    }

    int getOpcode() {
        return opcode;
    }
}
