package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

/**
 * The 16 IEEE 802.15.4 channels: "2405 MHz (11)" to "2480 MHz (26)".
 */
public class Ieee802154Frequency extends ArrayList<String> {

    private static final long serialVersionUID = 1L;
    private static final int FIRST_CHANNEL = 11;
    private static final int LAST_CHANNEL = 26;

    public Ieee802154Frequency() {
        for (int channel = FIRST_CHANNEL; channel <= LAST_CHANNEL; channel++) {
            // Entries run from channel 11 to 26, so the index of a channel is the channel minus
            // 11.
            add(getFrequency(String.valueOf(channel)) + " (" + channel + ")");
        }
    }

    /**
     * @return the frequency of a channel, e.g. "2405 MHz" for "11"
     */
    public String getFrequency(String channel) {
        // Channels are 5 MHz apart: "26" gives 2405 + 5 * 15 = 2480. Text that is not a number
        // throws NumberFormatException.
        return (2405 + 5 * (Integer.parseInt(channel) - FIRST_CHANNEL)) + " MHz";
    }
}
