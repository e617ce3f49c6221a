package com.st.mtt.bletooljavafxui;

import javafx.application.Platform;
import javafx.scene.layout.AnchorPane;

/**
 * A pane of the IEEE 802.15.4 mode. The mode selection pane holds the current test panel; the PER
 * panel has a tester board; the others keep these defaults.
 */
public abstract class Ieee802154Pane extends AnchorPane {

    /**
     * @return the test panel shown in this pane, or null
     */
    public Ieee802154Pane getCurrentRFPanelBox() {
        // Callers must expect null from every pane that keeps this default.
        return null;
    }

    /**
     * Stop the running measurement, when the pane has one.
     */
    public void stopMeasurement() {
        // A pane without measurement has nothing to stop.
    }

    /**
     * @return the port of the tester board, or null when the pane has none
     */
    public String getNameOfTesterComPort() {
        // Null tells the caller the pane has no tester board.
        return null;
    }

    /**
     * The tester board could not be opened.
     */
    public void testerOpenError() {
        // A pane without tester board has nothing to undo.
    }

    /**
     * @param ports the serial ports, for a pane that chooses a tester board
     */
    public void populateDeviceList(String[] ports) {
        // A pane without tester board lists no port.
    }

    /**
     * Lock or unlock the pane against the mouse.
     */
    protected void lockUi(boolean lock) {
        // runLater lets any thread call this; the change is made on the JavaFX thread.
        Platform.runLater(() -> setMouseTransparent(lock));
    }
}
