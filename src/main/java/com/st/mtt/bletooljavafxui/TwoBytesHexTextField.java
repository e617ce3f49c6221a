package com.st.mtt.bletooljavafxui;

/**
 * Two bytes in hex: 4 hex digits at most, after an optional "0x".
 */
public class TwoBytesHexTextField extends PatternTextField {

    public TwoBytesHexTextField() {
        // "0xFFFF" matches; a fifth hex digit fails the pattern.
        super("(0x)?[0-9a-fA-F]{0,4}");
    }
}
