package com.st.mtt.bletoolaciprotocol;

/**
 * Fields of the HCI events: the constant is the upper-case field name. A field has a fixed length,
 * or one entry per report of an advertising report, or the data of the reports (sized by their
 * Length), or the rest of the event.
 */
public enum EHciEventParameters {

    EVENT_CODE("Event_Code", 1),
    PARAMETER_TOTAL_LENGTH("Parameter_Total_Length", 1),
    NUM_HCI_COMMAND_PACKETS("Num_HCI_Command_Packets", 1),
    COMMAND_OPCODE("Command_Opcode", 2),
    STATUS("Status", 1),
    CONNECTION_HANDLE("Connection_Handle", 2),
    REASON("Reason", 1),
    SUBEVENT_CODE("Subevent_code", 1),
    ROLE("Role", 1),
    PEER_ADDRESS_TYPE("Peer_Address_Type", 1),
    PEER_ADDRESS("Peer_Address", 6),
    CONN_INTERVAL("Conn_Interval", 2),
    CONN_LATENCY("Conn_Latency", 2),
    SUPERVISION_TIMEOUT("Supervision_Timeout", 2),
    MASTER_CLOCK_ACCURACY("Master_Clock_Accuracy", 1),
    NUM_REPORTS("Num_Reports", 1),
    /**
     * PER_REPORT length is per report, so with NUM_REPORTS at 3, ADDRESS takes 18 bytes.
     */
    EVENT_TYPE("Event_Type", 1, Size.PER_REPORT),
    ADDRESS_TYPE("Address_Type", 1, Size.PER_REPORT),
    ADDRESS("Address", 6, Size.PER_REPORT),
    LENGTH("Length", 1, Size.PER_REPORT),
    /**
     * The length 0 is not used for sizing: REPORT_DATA and REST fields take their size elsewhere.
     */
    DATA("Data", 0, Size.REPORT_DATA),
    RSSI("RSSI", 1, Size.PER_REPORT),
    ECODE("Ecode", 2),
    PROCEDURE_CODE("Procedure_Code", 1),
    DATA_LENGTH("Data_Length", 1),
    /**
     * A REST field takes all bytes left in the event, so it must be the last of its field list.
     */
    PROCEDURE_DATA("Data", 0, Size.REST),
    FORMAT("Format", 1),
    EVENT_DATA_LENGTH("Event_Data_Length", 1),
    HANDLE_UUID_PAIR("Handle_UUID_Pair", 0, Size.REST),
    HANDLE_VALUE_PAIR_LENGTH("Handle_Value_Pair_Length", 1),
    HANDLE_VALUE_PAIR("Handle_Value_Pair", 0, Size.REST),
    ATTRIBUTE_DATA_LENGTH("Attribute_Data_Length", 1),
    ATTRIBUTE_DATA_LIST("Attribute_Data_List", 0, Size.REST),
    ATTRIBUTE_HANDLE("Attribute_handle", 2),
    ATTRIBUTE_VALUE_LENGTH("Attribute_Value_Length", 1),
    ATTRIBUTE_VALUE("Attribute_value", 0, Size.REST),
    REQ_OPCODE("Req_Opcode", 1),
    ERROR_CODE("Error_Code", 1),
    AVAILABLE_BUFFERS("Available_Buffers", 2),
    EVENT_PARAMETERS("Event_Parameters", 0, Size.REST);

    /** How the length of a field is found. */
    enum Size {
        /**
         * FIXED uses the length as is; PER_REPORT multiplies it by Num_Reports; REPORT_DATA is
         * sized by the reports' Length entries; REST takes whatever is left.
         */
        FIXED, PER_REPORT, REPORT_DATA, REST
    }

    private final String name;
    private final int length;
    private final Size size;

    EHciEventParameters(String name, int length) {
        this(name, length, Size.FIXED);
    }

    EHciEventParameters(String name, int length, Size size) {
        this.name = name;
        this.length = length;
        this.size = size;
    }

    String getName() {
        return name;
    }

    int getLength() {
        return length;
    }

    Size getSize() {
        return size;
    }
}
