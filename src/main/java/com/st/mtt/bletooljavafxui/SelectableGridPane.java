/*
 * Shows a column of clickable rows, one per command name, where each row is an HBox holding a
 * single Label at grid column 0. The handler given to init is attached to each row as addCmd
 * builds it. Selection is kept by name rather than by index: changeSelectedCmd highlights a row
 * and records its label text, and findCmd finds that name again to step up or down. Highlighting
 * is a style class set and cleared through RfUtils.
 */
package com.st.mtt.bletooljavafxui;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * List of command names, one row each; one row may be selected.
 */
public class SelectableGridPane extends GridPane {

    private static final double DEFAULT_ROW_HEIGHT = 25;

    private EventHandler<MouseEvent> rowClick;
    /**
     * Stays empty until a row is selected or a name is set, and then findCmd matches no row.
     */
    private String selectedCmdName = "";

    public SelectableGridPane() {
        super();
    }

    /**
     * @param rowClick called when a row is clicked; the row is its source
     */
    public void init(EventHandler<MouseEvent> rowClick) {
        // Must come before addCmd, because each row reads the field when it is added, so rows
        // added earlier get no click handler.
        this.rowClick = rowClick;
    }

    public void addCmd(String name) {
        HBox row = new HBox(new Label(name));
        row.setOnMouseClicked(rowClick);
        // The row index is the child count before the add, so rows fill 0, 1, 2 and so on; this
        // holds only while every child comes from addCmd.
        GridPane.setConstraints(row, 0, getChildren().size());
        getChildren().add(row);
    }

    /**
     * Select a row.
     */
    public void changeSelectedCmd(int row) {
        // An index outside the rows is ignored, and the highlight and the selected name stay as
        // they were.
        if (row >= 0 && row < getChildren().size()) {
            highlightCmdLine(row);
            selectedCmdName = name(getChildren().get(row));
        }
    }

    /**
     * @return the row after (down) or before the selected one, within the list
     */
    public int findCmd(boolean down) {
        // With no match the index stays -1, so down gives row 0 and up gives -2, which is clamped
        // to 0; with repeated names the last match wins.
        int selected = -1;
        for (int i = 0; i < getChildren().size(); i++) {
            if (name(getChildren().get(i)).equals(selectedCmdName)) {
                selected = i;
            }
        }
        int next = down ? selected + 1 : selected - 1;
        // Example with 5 rows and row 4 selected: down gives 5, which is clamped to 4; with no
        // rows the result is max(0, -1) = 0.
        return Math.max(0, Math.min(next, getChildren().size() - 1));
    }

    public double getCmdHboxHeight() {
        // The height is 0 until the row is laid out, so the 25 default is used before the first
        // layout.
        double height = getChildren().isEmpty() ? 0 : ((HBox) getChildren().get(0)).getHeight();
        return height > 0 ? height : DEFAULT_ROW_HEIGHT;
    }

    public String getSelectedCmdName() {
        return selectedCmdName;
    }

    public void setSelectedCmdName(String name) {
        selectedCmdName = name;
    }

    public void highlightCmdLine(int childIndex) {
        for (int i = 0; i < getChildren().size(); i++) {
            if (i == childIndex) {
                RfUtils.highlightLine((HBox) getChildren().get(i));
            } else {
                RfUtils.unHighlightLine((HBox) getChildren().get(i));
            }
        }
    }

    private static String name(Node row) {
        // Relies on the shape addCmd builds, an HBox whose first child is a Label; any other child
        // throws ClassCastException.
        return ((Label) ((HBox) row).getChildren().get(0)).getText();
    }
}
