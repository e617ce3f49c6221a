package com.st.mtt.bletooljavafxui;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

/**
 * Controller of the window of an ACI log entry: one row per field, and the raw packet.
 */
public class LogFXMLController {

    @FXML
    private GridPane logGrid;
    @FXML
    private TextArea rawTxt;

    /**
     * @param row row of the field; rows 0 and 1 are the header
     */
    public void addLine(int row, String parameter, String value, String literal, String info) {
        // Columns in order: parameter, value, literal, info. Start at row 2 to keep the header; a
        // row already used gets the labels on top of its own.
        logGrid.addRow(row, new Label(parameter), new Label(value), new Label(literal), new Label(info));
    }

    public void setRaw(String rawHex) {
        rawTxt.setText(rawHex);
    }
}
