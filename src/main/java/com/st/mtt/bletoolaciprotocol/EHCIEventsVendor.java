/*
 * Lists the vendor events by 16-bit Ecode, each with the fields that follow the Ecode, in order.
 * The enum is package-private, so only this package reads it, through getCode and getFields. Most
 * lists end in a REST-sized field of length 0, which spans whatever bytes are left in the event.
 */
package com.st.mtt.bletoolaciprotocol;

import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ATTRIBUTE_DATA_LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ATTRIBUTE_DATA_LIST;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ATTRIBUTE_HANDLE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ATTRIBUTE_VALUE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ATTRIBUTE_VALUE_LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.AVAILABLE_BUFFERS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.CONNECTION_HANDLE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.DATA_LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ERROR_CODE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.EVENT_DATA_LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.FORMAT;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.HANDLE_UUID_PAIR;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.HANDLE_VALUE_PAIR;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.HANDLE_VALUE_PAIR_LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.PROCEDURE_CODE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.PROCEDURE_DATA;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.REQ_OPCODE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.STATUS;

/**
 * Vendor events of the board, by their Ecode; the literal of an Ecode is the constant name.
 */
enum EHCIEventsVendor {

    /**
     * Procedure_Data is REST-sized, so it spans the rest of the event; Data_Length is listed
     * before it as an ordinary 1-byte field.
     */
    ACI_GAP_PROC_COMPLETE_EVENT(0x0407, PROCEDURE_CODE, STATUS, DATA_LENGTH, PROCEDURE_DATA),
    /**
     * The fixed prefix is 2 + 1 + 1 = 4 bytes (Connection_Handle, Format, Event_Data_Length);
     * Handle_UUID_Pair spans the bytes after it.
     */
    ACI_ATT_FIND_INFO_RESP_EVENT(0x0C04, CONNECTION_HANDLE, FORMAT, EVENT_DATA_LENGTH, HANDLE_UUID_PAIR),
    ACI_ATT_READ_BY_TYPE_RESP_EVENT(0x0C06, CONNECTION_HANDLE, HANDLE_VALUE_PAIR_LENGTH, DATA_LENGTH, HANDLE_VALUE_PAIR),
    ACI_ATT_READ_RESP_EVENT(0x0C07, CONNECTION_HANDLE, EVENT_DATA_LENGTH, ATTRIBUTE_VALUE),
    ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT(0x0C0A, CONNECTION_HANDLE, ATTRIBUTE_DATA_LENGTH, DATA_LENGTH,
            ATTRIBUTE_DATA_LIST),
    /**
     * Indication and notification share one field list and differ only by Ecode, 0x0C0E against
     * 0x0C0F.
     */
    ACI_GATT_INDICATION_EVENT(0x0C0E, CONNECTION_HANDLE, ATTRIBUTE_HANDLE, ATTRIBUTE_VALUE_LENGTH, ATTRIBUTE_VALUE),
    ACI_GATT_NOTIFICATION_EVENT(0x0C0F, CONNECTION_HANDLE, ATTRIBUTE_HANDLE, ATTRIBUTE_VALUE_LENGTH, ATTRIBUTE_VALUE),
    /**
     * There is no REST field here: the event is exactly 2 + 1 = 3 bytes after the Ecode.
     */
    ACI_GATT_PROC_COMPLETE_EVENT(0x0C10, CONNECTION_HANDLE, ERROR_CODE),
    /**
     * Fixed fields only: 2 + 1 + 2 + 1 = 6 bytes, Req_Opcode being a single byte.
     */
    ACI_GATT_ERROR_RESP_EVENT(0x0C11, CONNECTION_HANDLE, REQ_OPCODE, ATTRIBUTE_HANDLE, ERROR_CODE),
    /**
     * Available_Buffers is 2 bytes, giving 4 bytes in all after the Ecode.
     */
    ACI_GATT_TX_POOL_AVAILABLE_EVENT(0x0C16, CONNECTION_HANDLE, AVAILABLE_BUFFERS);

    private final int code;
    private final EHciEventParameters[] fields;

    EHCIEventsVendor(int code, EHciEventParameters... fields) {
        this.code = code;
        this.fields = fields;
    }

    int getCode() {
        return code;
    }

    EHciEventParameters[] getFields() {
        return fields;
    }
}
