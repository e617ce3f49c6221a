package com.st.mtt.bletooljavafxui;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Popup;

/**
 * Label that shows its help in a popup while the mouse is over it.
 */
public class LabelWithPopup extends Label {

    private final String info;

    public LabelWithPopup(String text, String info) {
        super(text);
        this.info = info;
    }

    /**
     * Show the help over the window of the owner while the mouse is on the label.
     */
    public void initInfoEvents(Node owner) {
        // With no help text, no popup is made and no mouse handler is set.
        if (info == null || info.isEmpty()) {
            return;
        }
        Popup popup = new Popup();
        Label help = new Label(info);
        help.getStylesheets().add("styles/Popup.css");
        popup.getContent().add(help);
        // The popup opens 10 px right of and below the pointer. The owner must be in a shown scene
        // by the time the mouse enters.
        setOnMouseEntered(event -> popup.show(owner.getScene().getWindow(), event.getScreenX() + 10, event.getScreenY() + 10));
        setOnMouseExited(event -> popup.hide());
    }
}
