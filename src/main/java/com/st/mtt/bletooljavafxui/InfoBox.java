/*
 * Shows one ThreadDevice as a panel loaded from FXML, with this object as root and controller: an
 * editable nickname, its id (with parent id if any), a read-only copyable MAC field and its role.
 * The nickname is saved to the device from a button click or Enter. Closing removes the panel from
 * the root's left pane, shrinks the upper left pane by 280 and rebinds the logger.
 */
package com.st.mtt.bletooljavafxui;

import java.io.IOException;
import java.util.UUID;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class InfoBox extends AnchorPane{
    @FXML
    AnchorPane infoBoxBase;
    @FXML
    GridPane infoList;
    @FXML
    Rectangle border;
    @FXML
    Button closeButton;
    @FXML
    Button nickNameButton;

    private ThreadDevice node;
    private TextField nickNameField;
    private String macAddress;
    /**
     * Kept so the close handler, an anonymous class where this means the handler, can remove this
     * panel.
     */
    private InfoBox self;
    public InfoBox(ThreadDevice n) {
        node = n;
        self=this;

        macAddress=n.getMacAddress();
        // Created before load() because initialize, run during load(), adds it to the grid.
        nickNameField = new TextField(node.getNickName());
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/InfoBox.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        // A random UUID gives each panel its own node id.
        setId(UUID.randomUUID().toString());
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            // Load failure is rethrown unchecked, so the constructor fails instead of returning a
            // half-built panel.
            throw new RuntimeException(exception);
        }
    }

    @FXML
    private void initialize() {
        String role;
        border.toBack();
        // A parent id of -1 means no parent, so only the own id is shown; e.g. parent 3 and id 7
        // give "3 : 7".
        if(node.getParentId()!=-1){
            infoList.add(new Label(""+ node.getParentId()+" : "+node.getIdPerso()), 0, 5);
        }else{
            infoList.add(new Label(""+ node.getIdPerso()), 0, 5);
        }

        TextField copyableMac = new TextField(""+ node.getMacAddress());
        copyableMac.setEditable(false);
        copyableMac.getStyleClass().add("copyable-label");
        infoList.add(copyableMac, 0, 7);
        // Role codes: -1 Leader, 0 Router, 1 End device, any other value Unknown.
        switch (getNode().getRole()) {
            case -1:
                role = "Leader";
                break;
            case 0:
                role = "Router";
                break;
            case 1:
                role = "End device";
                break;
            default:
                role = "Unknown";
        }
        // Grid rows in column 0: nickname 1, role 3, ids 5, MAC 7.
        infoList.add(new Label(role), 0, 3);

        infoList.add(nickNameField, 0, 1);
        // After a 3 ms pause, the border height is set to the base height, read once the layout
        // has run.
        PauseTransition pause = new PauseTransition(Duration.millis(3));

        // the border is resized once the box has been laid out
        pause.setOnFinished(event -> Platform.runLater(() -> border.setHeight(infoBoxBase.getHeight())));

        pause.play();
        // The width is read once here, so the field keeps its limit if the left pane is later
        // resized.
        nickNameField.setMaxWidth(getNode().getRoot().leftPane.getWidth() - 65);
        nickNameButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                getNode().setNickName(nickNameField.getText());
            }
        });
        nickNameField.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Enter saves the nickname and moves focus to the root; the button saves without
                // moving focus.
                if(event.getCode().equals(KeyCode.ENTER)){
                    getNode().setNickName(nickNameField.getText());
                    getNode().getRoot().requestFocus();
                }
            }
        });
        closeButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                getNode().getRoot().leftPane.getChildren().remove(self);
                // Both limits drop by 260 + 20 = 280.
                getNode().getRoot().leftPaneUp.setMinHeight(getNode().getRoot().leftPaneUp.getMinHeight()-260-20);
                getNode().getRoot().leftPaneUp.setMaxHeight(getNode().getRoot().leftPaneUp.getMaxHeight()-260-20);
                // The logger is rebound after the removal and resizing have been handled.
                Platform.runLater(()-> getNode().getRoot().bindLogger(0.0));
            }
        });
    }

    public String getMacAddress() {
        return macAddress;
    }

    public ThreadDevice getNode() {
        return node;
    }
}
