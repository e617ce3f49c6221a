/*
 * Lists the LE meta sub-events by subevent code, each with the fields that follow the
 * Subevent_code byte, in order. The static imports make ROLE, CONNECTION_HANDLE and STATUS the
 * event-field constants, not the command-parameter constants of the same names. getCode and
 * getFields return the code and the array as given to the constructor.
 */
package com.st.mtt.bletoolaciprotocol;

import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ADDRESS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ADDRESS_TYPE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.CONNECTION_HANDLE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.CONN_INTERVAL;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.CONN_LATENCY;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.DATA;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.EVENT_TYPE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.LENGTH;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.MASTER_CLOCK_ACCURACY;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.NUM_REPORTS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.PEER_ADDRESS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.PEER_ADDRESS_TYPE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.ROLE;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.RSSI;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.STATUS;
import static com.st.mtt.bletoolaciprotocol.EHciEventParameters.SUPERVISION_TIMEOUT;

/**
 * Sub-events of the HCI LE meta event; the literal of a sub-event code is the constant name.
 */
public enum EHCIEventsLeMeta {

    /**
     * Every field here is FIXED, so the sub-event body is 1+2+1+1+6+2+2+2+1 = 18 bytes after the
     * subevent code.
     */
    HCI_LE_CONNECTION_COMPLETE_EVENT(0x01, STATUS, CONNECTION_HANDLE, ROLE, PEER_ADDRESS_TYPE, PEER_ADDRESS,
            CONN_INTERVAL, CONN_LATENCY, SUPERVISION_TIMEOUT, MASTER_CLOCK_ACCURACY),
    /**
     * Only Num_Reports is fixed; the PER_REPORT fields hold one entry per report, so with
     * Num_Reports = 2 Address spans 2 × 6 = 12 bytes. Data has length 0 because its size comes
     * from the Length entries.
     */
    HCI_LE_ADVERTISING_REPORT_EVENT(0x02, NUM_REPORTS, EVENT_TYPE, ADDRESS_TYPE, ADDRESS, LENGTH, DATA, RSSI);

    private final int code;
    private final EHciEventParameters[] fields;

    EHCIEventsLeMeta(int code, EHciEventParameters... fields) {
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
