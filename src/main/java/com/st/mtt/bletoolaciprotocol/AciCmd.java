/*
 * Wraps one command from any of the five command families as a name, an opcode, parameter names
 * and their bytes, which ACI.sendACICommand reads through the package-private getters to lay out
 * the fields and build the packet and its echo.
 */
package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * A command to send: its family constant and its parameter bytes, each field most significant
 * byte first.
 */
public class AciCmd {

    private final String name;
    private final int opcode;
    private final String[] paramNames;
    private final byte[] params;

    public AciCmd(EHciCmd cmd) {
        // Null bytes become an empty array in the private constructor, for a command sent without
        // parameters.
        this(cmd, null);
    }

    public AciCmd(EHciCmd cmd, byte[] params) {
        this(cmd.name(), cmd.getOpcode(), cmd.getCmdParam(), params);
    }

    public AciCmd(EHalCmd cmd) {
        this(cmd, null);
    }

    public AciCmd(EHalCmd cmd, byte[] params) {
        this(cmd.name(), cmd.getOpcode(), cmd.getCmdParam(), params);
    }

    public AciCmd(EL2CAPCmd cmd) {
        this(cmd, null);
    }

    public AciCmd(EL2CAPCmd cmd, byte[] params) {
        this(cmd.name(), cmd.getOpcode(), cmd.getCmdParam(), params);
    }

    public AciCmd(EGAPCmd cmd) {
        this(cmd, null);
    }

    public AciCmd(EGAPCmd cmd, byte[] params) {
        this(cmd.name(), cmd.getOpcode(), cmd.getCmdParam(), params);
    }

    public AciCmd(EGATTCmd cmd) {
        this(cmd, null);
    }

    public AciCmd(EGATTCmd cmd, byte[] params) {
        this(cmd.name(), cmd.getOpcode(), cmd.getCmdParam(), params);
    }

    /**
     * Null names and null bytes both become empty arrays, so layout and the packet length of 4
     * plus params.length need no null checks.
     */
    private AciCmd(String name, int opcode, String[] paramNames, byte[] params) {
        this.name = name;
        this.opcode = opcode;
        this.paramNames = paramNames == null ? new String[0] : paramNames;
        this.params = params == null ? new byte[0] : params;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name shown for the command
     */
    public String getAlias() {
        return name;
    }

    int getOpcode() {
        return opcode;
    }

    String[] getParamNames() {
        return paramNames;
    }

    byte[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Only the name when there are no bytes; otherwise the bytes follow in hex as held, not in
        // wire order.
        return name + (params.length == 0 ? "" : " " + GenericFunctions.convertRawToString(params));
    }
}
