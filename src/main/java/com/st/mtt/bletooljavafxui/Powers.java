package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

/**
 * BLE output powers, from the highest (PA level 31) to the lowest (PA level 0).
 */
public class Powers extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public Powers() {
        // Index i is PA level 31 - i: index 0 is "+6 dBm" (level 31), index 31 is "-40 dBm" (level
        // 0). The order must be kept.
        for (String power : new String[] {"+6", "+5", "+4", "+3", "+2", "+1", "0", "-0.15", "-1.85", "-2.1", "-3.15",
            "-4.5", "-6.9", "-8.85", "-9", "-10.5", "-12.05", "-14.1", "-14.5", "-15", "-15.5", "-16", "-17", "-18",
            "-19", "-20", "-20.5", "-20.85", "-22", "-25", "-30", "-40"}) {
            add(power + " dBm");
        }
    }
}
