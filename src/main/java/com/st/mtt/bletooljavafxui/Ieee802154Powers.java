/*
 * Holds the 28 transmit power labels from "+6 dBm" down to "-21 dBm" in 1 dB steps, highest first;
 * the transmitter pane shows index 0 by default and strips " dBm" before parsing each label.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class Ieee802154Powers extends ArrayList<String> {
	
    public Ieee802154Powers() {
        super();

        add(0, "+6 dBm");
        add(1, "+5 dBm");
        add(2, "+4 dBm");
        add(3, "+3 dBm");
        add(4, "+2 dBm");
        add(5, "+1 dBm");
        add(6, "0 dBm");
        add(7, "-1 dBm");
        add(8, "-2 dBm");
        add(9, "-3 dBm");
        add(10, "-4 dBm");
        add(11, "-5 dBm");
        add(12, "-6 dBm");
        add(13, "-7 dBm");
        add(14, "-8 dBm");
        add(15, "-9 dBm");
        add(16, "-10 dBm");
        add(17, "-11 dBm");
        add(18, "-12 dBm");
        add(19, "-13 dBm");
        add(20, "-14 dBm");
        add(21, "-15 dBm");
        add(22, "-16 dBm");
        add(23, "-17 dBm");
        add(24, "-18 dBm");
        add(25, "-19 dBm");
        add(26, "-20 dBm");
        add(27, "-21 dBm");

    }

}
