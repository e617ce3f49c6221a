package com.st.mtt.bletooljavafxui;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * Controller of the popup window: a title, a text and an OK button. Closing an error popup ends
 * the program.
 */
public class PopupFXMLController {

    @FXML
    private Label titleLbl;
    @FXML
    private Label textLbl;

    /**
     * False until setTitle; such a popup only closes.
     */
    private boolean isError;

    public void setTitle(String subtitle, boolean isError) {
        titleLbl.setText(subtitle);
        this.isError = isError;
        if (isError) {
            // The same pink class CommandParamGrid uses to mark a wrong value.
            titleLbl.getStyleClass().add("label-pink");
        }
    }

    public void setText(String body) {
        textLbl.setText(body);
    }

    @FXML
    private void handleOkBtn(ActionEvent event) {
        ((Stage) titleLbl.getScene().getWindow()).close();
        // An error popup ends the process: Platform.exit stops JavaFX, System.exit also ends every
        // other thread.
        if (isError) {
            Platform.exit();
            System.exit(0);
        }
    }
}
