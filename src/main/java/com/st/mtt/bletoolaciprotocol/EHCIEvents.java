/*
 * Describes the HCI events by one-byte event code, each with the literal shown for it and, in the
 * order given, the EHciEventParameters that open its parameters; each of those carries a field
 * name and a byte length. Subevent_code and Ecode carry the codes listed by EHCIEventsLeMeta and
 * EHCIEventsVendor.
 */
package com.st.mtt.bletoolaciprotocol;

import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.COMMAND_OPCODE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.CONNECTION_HANDLE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ECODE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.NUM_HCI_COMMAND_PACKETS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.REASON;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.STATUS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.SUBEVENT_CODE;

/**
 * HCI events: code, literal and first fields. The return values of a command complete, the
 * LE meta sub-events and the vendor events follow these fields.
 */
public enum EHCIEvents {

    HCI_DISCONNECTION_COMPLETE_EVENT(0x05, "Disconnection Complete", STATUS, CONNECTION_HANDLE, REASON),
    /**
     * Command_Opcode is the last listed field, so Num_HCI_Command_Packets (1 byte) plus
     * Command_Opcode (2 bytes) put the return values at offset 3 of the parameters.
     */
    HCI_COMMAND_COMPLETE_EVENT(0x0E, "Command Complete", NUM_HCI_COMMAND_PACKETS, COMMAND_OPCODE),
    HCI_COMMAND_STATUS_EVENT(0x0F, "Command Status", STATUS, NUM_HCI_COMMAND_PACKETS, COMMAND_OPCODE),
    HCI_LE_META_EVENT(0x3E, "LE Meta", SUBEVENT_CODE),
    /**
     * Ecode is 2 bytes, wide enough for the 16-bit codes of EHCIEventsVendor such as 0x0C0F.
     */
    HCI_VENDOR_EVENT(0xFF, "Vendor Specific", ECODE);

    private final int code;
    private final String literal;
    private final EHciEventParameters[] fields;

    EHCIEvents(int code, String literal, EHciEventParameters... fields) {
        this.code = code;
        this.literal = literal;
        this.fields = fields;
    }

    public String getLiteral() {
        return literal;
    }

    int getCode() {
        return code;
    }

    EHciEventParameters[] getFields() {
        return fields;
    }
}
