package com.st.mtt.bletoolaciprotocol;

import java.util.List;

/**
 * A decoded packet: the echo of a command sent, or an event of the board.
 */
public class AciResp {

    private final List<AciRespElement> aciPacketResp;
    private final String raw;
    private final String timeSent;
    private final String timeReceived;

    /**
     * @param elements     decoded fields, in packet order
     * @param raw          the packet bytes in hex
     * @param timeSent     time a command was sent, or ""
     * @param timeReceived time an event was received, or ""
     */
    public AciResp(List<AciRespElement> elements, String raw, String timeSent, String timeReceived) {
        // The list is kept as given, not copied.
        this.aciPacketResp = elements;
        this.raw = raw;
        this.timeSent = timeSent;
        // ACI sets only one of the two times: the sent time for an echo, the received time for an
        // event.
        this.timeReceived = timeReceived;
    }

    public List<AciRespElement> getAciPacketResp() {
        return aciPacketResp;
    }

    public String getRaw() {
        return raw;
    }

    public String getTimeSent() {
        return timeSent;
    }

    public String getTimeReceived() {
        return timeReceived;
    }

    @Override
    public String toString() {
        // Gives only the hex bytes, not the decoded fields.
        return raw;
    }
}
