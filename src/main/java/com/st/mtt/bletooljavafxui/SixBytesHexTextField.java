package com.st.mtt.bletooljavafxui;

/**
 * Six bytes in hex, e.g. an address: 12 hex digits at most, after an optional "0x".
 */
public class SixBytesHexTextField extends PatternTextField {

    public SixBytesHexTextField() {
        // Empty text and a bare "0x" also match, so a value can be typed step by step.
        super("(0x)?[0-9a-fA-F]{0,12}");
    }
}
