package com.st.mtt.bletoolaciprotocol;

/**
 * L2CAP commands: opcode, parameters and return values (names of EHciCmdParameters constants).
 */
public enum EL2CAPCmd {

    /**
     * 0xFD81 is OGF 0x3F, OCF 0x181. The parameters total 10 bytes: handle, two intervals, latency
     * and timeout, at 2 bytes each.
     */
    ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQ(0xFD81,
            new String[] {"CONNECTION_HANDLE", "CONN_INTERVAL_MIN", "CONN_INTERVAL_MAX", "SLAVE_LATENCY", "TIMEOUT_MULTIPLIER"},
            new String[] {"STATUS"});

    private final int opcode;
    private final String[] cmdParam;
    private final String[] returnParam;

    EL2CAPCmd(int opcode, String[] cmdParam, String[] returnParam) {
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
