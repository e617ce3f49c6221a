package com.st.mtt.bletoolaciprotocol;

/**
 * HCI commands: opcode, parameters and return values (names of EHciCmdParameters constants).
 */
public enum EHciCmd {

    /**
     * 0x0C03 is OGF 0x03, OCF 0x003. The LE commands below use OGF 0x08, so 0x200A has OCF 0x00A.
     */
    HCI_RESET(0x0C03,
            null,
            new String[] {"STATUS"}),
    /**
     * The return values total 9 bytes: 1 + 1 + 2 + 1 + 2 + 2.
     */
    HCI_READ_LOCAL_VERSION_INFORMATION(0x1001,
            null,
            new String[] {"STATUS", "HCI_VERSION", "HCI_REVISION", "LMP_PAL_VERSION", "MANUFACTURER_NAME", "LMP_PAL_SUBVERSION"}),
    HCI_LE_SET_ADVERTISE_ENABLE(0x200A,
            new String[] {"ADVERTISING_ENABLE"},
            new String[] {"STATUS"}),
    HCI_LE_RECEIVER_TEST(0x201D,
            new String[] {"RX_FREQUENCY"},
            new String[] {"STATUS"}),
    HCI_LE_TRANSMITTER_TEST(0x201E,
            new String[] {"TX_FREQUENCY", "LENGTH_OF_TEST_DATA", "PACKET_PAYLOAD"},
            new String[] {"STATUS"}),
    HCI_LE_TEST_END(0x201F,
            null,
            new String[] {"STATUS", "NUMBER_OF_PACKETS"}),
    HCI_LE_ENHANCED_RECEIVER_TEST(0x2033,
            new String[] {"RX_FREQUENCY", "PHY", "MODULATION_INDEX"},
            new String[] {"STATUS"}),
    HCI_LE_ENHANCED_TRANSMITTER_TEST(0x2034,
            new String[] {"TX_FREQUENCY", "LENGTH_OF_TEST_DATA", "PACKET_PAYLOAD", "PHY"},
            new String[] {"STATUS"}),
    /**
     * The return values total 17 bytes. Each version is 4 bytes, in the order major, minor, sub,
     * type.
     */
    LHCI_READ_DEVICE_INFORMATION(0xFD62,
            null,
            new String[] {"STATUS", "REVISION_ID", "DEVICE_CODE_ID", "FUS_VERSION", "WIRELESS_FW_VERSION", "APP_FW_VERSION"});

    private final int opcode;
    private final String[] cmdParam;
    private final String[] returnParam;

    EHciCmd(int opcode, String[] cmdParam, String[] returnParam) {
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
        return cmdParam;
    }

    String[] getReturnParam() {
        return returnParam;
    }

    int getOpcode() {
        return opcode;
    }
}
