package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Choices of an advertising parameter, as "0xNN - text": the advertising type ("Adv type") or the
 * own address type ("Own address").
 */
public class AdvParams extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    static final Logger LOGGER = LogManager.getLogger(AdvParams.class.getName());

    public AdvParams(String kind) {
        // Any other kind, null included, gives the own address types.
        if ("Adv type".equals(kind)) {
            // Each entry starts with its four-character code, before " - ".
            add("0x00 - ADV_IND");
            add("0x02 - ADV_SCAN_IND");
            add("0x03 - ADV_NONCONN_IND");
        } else {
            add("0x00 - Public");
            add("0x01 - Random");
            add("0x02 - Resolvable private (public)");
            add("0x03 - Resolvable private (random)");
        }
    }
}
