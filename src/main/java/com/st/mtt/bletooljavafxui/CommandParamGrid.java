/*
 * Builds one grid row per parameter and sends each accepted value to the callback, using the row
 * index as the line number. showParamDetails rebuilds the whole grid. valueCell chooses a combo
 * box, a text field or a plain label for each value. check tests typed text with isInRange before
 * it calls commit. commit passes the value on and, when the parameter asks for it, starts the
 * owner's follow-up action.
 */
package com.st.mtt.bletooljavafxui;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Grid of the parameters of a command: name (with its help), value, literal and, on four
 * columns, the default. A value is picked from its picklist, typed when it is editable (and
 * checked against its range), or only shown. Each value set goes to the callback.
 */
public class CommandParamGrid extends GridPane {

    /**
     * A picklist such as "1:On;0:Off" splits into the entries "1:On" and "0:Off". Only the part
     * before VALUE_SEPARATOR ("1" or "0") is matched and committed.
     */
    private static final String PICK_SEPARATOR = ";";
    private static final String VALUE_SEPARATOR = ":";
    /**
     * Style class put on a text field whose text is out of range, and taken off once a valid value
     * is committed.
     */
    private static final String WRONG_VALUE = "label-pink";

    public CommandParamGrid() {
        super();
        setHgap(10);
        setVgap(4);
    }

    public void showParamDetails(List<CommandParamItf> params, CommandDetailParamCallback callback, int nbColumns) {
        // Clearing first lets the same grid be refilled for another command without stacking the
        // old rows under the new ones.
        getChildren().clear();
        for (int row = 0; row < params.size(); row++) {
            CommandParamItf param = params.get(row);
            LabelWithPopup name = new LabelWithPopup(param.getParameter(), param.getInfo());
            name.initInfoEvents(this);
            add(name, 0, row);
            // The row is passed on, so the callback's line argument equals the parameter's index
            // in params.
            add(valueCell(param, row, callback), 1, row);
            add(new Label(param.getLiteral()), 2, row);
            // With three columns the default value is left out; with four or more it goes in
            // column 3.
            if (nbColumns > 3) {
                add(new Label(param.getDefaultValue()), 3, row);
            }
        }
    }

    private Node valueCell(CommandParamItf param, int row, CommandDetailParamCallback callback) {
        // An enumerable parameter with an empty picklist falls through to the editable or
        // read-only cases.
        if (Boolean.TRUE.equals(param.getIsEnumerable()) && !param.getPicklist().isEmpty()) {
            ComboBox<String> combo = new ComboBox<>();
            for (String entry : param.getPicklist().split(PICK_SEPARATOR)) {
                combo.getItems().add(entry);
                // The match ignores case and looks only at the value part, so the value "1"
                // selects "1:On". If several entries match, the last one stays selected.
                if (entry.split(VALUE_SEPARATOR)[0].equalsIgnoreCase(param.getValue())) {
                    combo.setValue(entry);
                }
            }
            combo.setOnAction(event -> commit(param, row, combo.getValue().split(VALUE_SEPARATOR)[0], callback));
            return combo;
        }
        if (Boolean.TRUE.equals(param.getIsEditable())) {
            TextField field = new TextField(param.getValue());
            field.setOnAction(event -> check(field, param, row, callback));
            // Losing focus also checks the text, but only when it differs from the current value,
            // so tabbing through an unchanged field commits nothing.
            field.focusedProperty().addListener((observable, was, is) -> {
                if (!is && !field.getText().equals(param.getValue())) {
                    check(field, param, row, callback);
                }
            });
            return field;
        }
        return new Label(param.getValue());
    }

    private void check(TextField field, CommandParamItf param, int row, CommandDetailParamCallback callback) {
        if (isInRange(param, field.getText())) {
            field.getStyleClass().remove(WRONG_VALUE);
            commit(param, row, field.getText(), callback);
        } else if (!field.getStyleClass().contains(WRONG_VALUE)) {
            field.getStyleClass().add(WRONG_VALUE);
        }
    }

    private static void commit(CommandParamItf param, int row, String value, CommandDetailParamCallback callback) {
        // The new value is set before the follow-up action, so that action runs with the value
        // already stored.
        callback.setCommandParam(row, value);
        if (Boolean.TRUE.equals(param.getNeedAction())) {
            callback.specificActionOnCommandDetails();
        }
    }

    /**
     * @return true when the value is within the range of the parameter: numbers are decimal or
     *         "0x" hex; a text parameter, or one with no range, takes any value
     */
    static boolean isInRange(CommandParamItf param, String value) {
        String min = param.getMinValue() == null ? "" : param.getMinValue();
        String max = param.getMaxValue() == null ? "" : param.getMaxValue();
        // A "string" parameter, or one with both bounds empty or null, accepts any text.
        if ("string".equals(param.getType()) || (min.isEmpty() && max.isEmpty())) {
            return true;
        }
        try {
            // Long.decode reads decimal, "0x" or "#" hex, and a leading 0 as octal. With min
            // "0x10" and max "0x20", "20" gives 20, which lies within 16..32 and passes; "0x21"
            // gives 33 and fails. Text that does not parse, in the value or in a bound, returns
            // false.
            long number = Long.decode(value.trim());
            return (min.isEmpty() || number >= Long.decode(min)) && (max.isEmpty() || number <= Long.decode(max));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
