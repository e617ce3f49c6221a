package com.st.mtt.bletooljavafxui;

/**
 * Ten bytes in hex: 20 hex digits at most, after an optional "0x".
 */
public class TenBytesTextField extends PatternTextField {

    public TenBytesTextField() {
        // The longest match is "0x" plus 20 digits, 22 characters.
        super("(0x)?[0-9a-fA-F]{0,20}");
    }
}
