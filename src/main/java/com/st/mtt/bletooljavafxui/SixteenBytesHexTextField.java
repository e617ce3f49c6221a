package com.st.mtt.bletooljavafxui;

/**
 * Sixteen bytes in hex, e.g. a UUID: 32 hex digits at most, dashes allowed.
 */
public class SixteenBytesHexTextField extends PatternTextField {

    public SixteenBytesHexTextField() {
        // The lookahead counts hex digits around any dashes, so a 36 character UUID with four
        // dashes passes.
        super("(?=([^0-9a-fA-F]*[0-9a-fA-F]){0,32}[^0-9a-fA-F]*$)[0-9a-fA-F-]*");
    }
}
