package com.st.mtt.bletooljavafxui;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Text field that refuses every edit whose text does not match its pattern.
 */
class PatternTextField extends TextField {

    PatternTextField(String pattern) {
        // The whole new text is matched, pasted text too; returning null drops the change, so the
        // field keeps its last matching text.
        setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches(pattern) ? change : null));
    }
}
