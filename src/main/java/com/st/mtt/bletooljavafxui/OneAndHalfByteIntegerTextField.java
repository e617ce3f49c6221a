package com.st.mtt.bletooljavafxui;

/**
 * A signed integer of 3 digits at most.
 */
public class OneAndHalfByteIntegerTextField extends PatternTextField {

    public OneAndHalfByteIntegerTextField() {
        // Empty text and a lone "-" also match, so a number can be typed from scratch.
        super("-?\\d{0,3}");
    }
}
