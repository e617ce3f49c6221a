package com.st.mtt.rf802154plugin;

/**
 * Define constants value used by the 802.15.4 plugin
 *
 */
public interface ConstantsDef802154 {

    String DATASTREAM_RX_RESULT = "RX_RESULT";
    String DATASTREAM_TX_RESULT = "TX_RESULT";

    /**
     * Frame, number of frames and option of the PER test, used when a command gives none.
     */
    String DEFAULT_TX_FRAME = "0x0B,0x01,0x00,0x01,0xd1,0xd2,0xd3,0xd4,0xd5,0xd6";
    /**
     * Kept as text, since command parameters reach the CLI line as strings.
     */
    String DEFAULT_NB_FRAME = "100";
    String DEFAULT_FRAME_OPTION = "0 0 0xff";
}
