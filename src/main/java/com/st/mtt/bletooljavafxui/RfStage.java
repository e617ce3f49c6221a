package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The start of the program: the model, the controller, the startup mode (the saved one, or the
 * one the user chooses), then the main window. Closing the window closes the open ports and the
 * data treatment, and ends the process. No logger is made before the model sets the log paths.
 */
public class RfStage extends Application {

    private static final String MODE_SETTING = "startupMode";
    /**
     * A node per user for this package, kept between runs.
     */
    private static final Preferences SETTINGS = Preferences.userNodeForPackage(RfStage.class);

    /**
     * @return the saved startup mode, or null when the user is asked
     */
    static ToolMode getModeSetting() {
        String mode = SETTINGS.get(MODE_SETTING, null);
        // A saved name that is no ToolMode makes valueOf throw IllegalArgumentException.
        return mode == null ? null : ToolMode.valueOf(mode);
    }

    /**
     * @param mode the startup mode to save, or null to ask the user at the next start
     */
    public static void setModeSetting(ToolMode mode) {
        if (mode == null) {
            // With the key gone, getModeSetting returns null and the next start asks.
            SETTINGS.remove(MODE_SETTING);
        } else {
            SETTINGS.put(MODE_SETTING, mode.name());
        }
    }

    @Override
    public void start(Stage stage) throws IOException {
        ModelFx model = new ModelFx();
        // The system property configurationPath must be set; new File throws NullPointerException
        // on null.
        File backup = new File(System.getProperty("configurationPath"));
        backup.mkdirs();
        // BackupPath is set before the controller is made, so it is in place when the controller
        // is built and initialized.
        System.setProperty("BackupPath", backup.getAbsolutePath());
        Controller controller = new Controller();
        controller.init(model);

        ToolMode mode = getModeSetting();
        if (mode == null) {
            mode = chooseMode();
        }
        // Cancelling the choice ends the program before any window opens.
        if (mode == null) {
            Platform.exit();
            return;
        }

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));
        Parent root = loader.load();
        Scene scene = new Scene(root);
        scene.getStylesheets().add("/styles/Styles.css");
        FXMLController fxmlController = loader.getController();
        // The main controller gets the model, the controller and the mode only after
        // controller.init.
        fxmlController.init(model, controller, mode);

        ResourceBundle about = ResourceBundle.getBundle("about");
        stage.setTitle(about.getString("tool.name") + " " + about.getString("tool.version"));
        stage.getIcons().add(RfUtils.getSTIcon());
        // Bound here, maximizedProp follows the stage and can no longer be set directly.
        ModelFx.maximizedProp.bind(stage.maximizedProperty());
        // Ports and data treatment close first; System.exit then ends every thread they may leave.
        stage.setOnCloseRequest(event -> {
            if (model.isDutOpenned()) {
                controller.closeComPort(model.getComPortSelected());
            }
            if (model.isTesterOpenned()) {
                controller.closeComPort(model.getTesterComPort());
            }
            controller.closeDataTreatment();
            Platform.exit();
            System.exit(0);
        });
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Ask the user for the mode, and whether to remember it.
     *
     * @return the mode, or null when the user cancels
     */
    private static ToolMode chooseMode() {
        // LinkedHashMap keeps the dialog order: BLE, IEEE 802.15.4, OpenThread.
        Map<String, ToolMode> modes = new LinkedHashMap<>();
        modes.put("BLE", ToolMode.BLE);
        modes.put("IEEE 802.15.4", ToolMode.IEEE_802_15_4);
        modes.put("OpenThread", ToolMode.OPEN_THREAD);
        ComboBox<String> modeCombo = new ComboBox<>();
        modeCombo.getItems().setAll(modes.keySet());
        modeCombo.setValue("BLE");
        CheckBox remember = new CheckBox("Remember my choice");
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle("Mode");
        dialog.getDialogPane().setContent(new VBox(10, new Label("Choose the mode of the tool"), modeCombo, remember));
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().getStylesheets().add("/styles/Styles.css");
        Optional<ButtonType> answer = dialog.showAndWait();
        // Closing the dialog without a button counts as cancel.
        if (answer.isEmpty() || answer.get() != ButtonType.OK) {
            return null;
        }
        ToolMode mode = modes.get(modeCombo.getValue());
        // The choice is saved only on OK with the box checked.
        if (remember.isSelected()) {
            setModeSetting(mode);
        }
        return mode;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
