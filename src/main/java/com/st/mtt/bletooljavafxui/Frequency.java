package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

/**
 * The 40 BLE RF channels by index: "2402 MHz" to "2480 MHz".
 */
public class Frequency extends ArrayList<String> {

    private static final long serialVersionUID = 1L;
    private static final int CHANNELS = 40;

    public Frequency() {
        for (int index = 0; index < CHANNELS; index++) {
            // Index i is 2402 + 2 * i MHz: index 0 is 2402, index 39 is 2480.
            add((2402 + 2 * index) + " MHz");
        }
    }

    /**
     * @return the BLE channel number of an RF channel: 37, 38 and 39 are the advertising channels
     */
    public static Object getChannelAtIndex(int rfIndex) {
        if (rfIndex == 0) {
            return 37;
        } else if (rfIndex == 12) {
            return 38;
        } else if (rfIndex == CHANNELS - 1) {
            return 39;
        }
        // Data channels skip the advertising indexes: 1 gives 0, 11 gives 10, 13 gives 11, 38
        // gives 36.
        return rfIndex < 12 ? rfIndex - 1 : rfIndex - 2;
    }
}
