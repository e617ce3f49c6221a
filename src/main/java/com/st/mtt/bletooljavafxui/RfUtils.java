package com.st.mtt.bletooljavafxui;

import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * Helpers shared by the screens.
 */
public final class RfUtils {

    /**
     * Every add goes through highlightLine's check, so the class is never in the list twice and a
     * single remove in unHighlightLine clears it.
     */
    private static final String SELECTED_LINE = "selected-line";

    /**
     * Fields of the ";" version text of a BLE board, in order.
     */
    public enum revisionStringInfo {
        DEVICE_NAME, DEVICE_REVISION, HCI_VERSION, LMP_VERSION, MANUFACTURER, FUS_VERSION, CM0_WIRELESS_VERSION,
        VERSION_CM4_FW_INFO
    }

    private RfUtils() {
    }

    /**
     * @return the icon of the windows
     */
    public static Image getSTIcon() {
        return new Image(RfUtils.class.getResource("/styles/icon-64px.png").toString());
    }

    /**
     * @return the new packet count when it is a count (decimal, or hex with "0x"), else the old one
     */
    public static String checkNumberValue(String oldValue, String newValue) {
        try {
            // Integer.decode also takes "#" hex, a leading 0 as octal and a sign. "0x10" is kept,
            // "-5" keeps the old value, and a value past the int range throws and keeps it too.
            return Integer.decode(newValue) >= 0 ? newValue : oldValue;
        } catch (NumberFormatException e) {
            return oldValue;
        }
    }

    public static double getGridRowCount(GridPane grid) {
        return grid.getRowCount();
    }

    public static void highlightLine(HBox line) {
        if (!line.getStyleClass().contains(SELECTED_LINE)) {
            line.getStyleClass().add(SELECTED_LINE);
        }
    }

    public static void unHighlightLine(HBox line) {
        line.getStyleClass().remove(SELECTED_LINE);
    }
}
