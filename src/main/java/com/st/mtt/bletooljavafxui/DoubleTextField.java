package com.st.mtt.bletooljavafxui;

/**
 * A decimal number: digits and one point at most.
 */
public class DoubleTextField extends PatternTextField {

    public DoubleTextField() {
        // Empty text and a trailing point, as "3.", also match, so a number can be typed.
        super("\\d*(\\.\\d*)?");
    }
}
