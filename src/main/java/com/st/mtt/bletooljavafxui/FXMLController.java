/*
 * Runs the main window of a JavaFX tool that connects to a device under test (DUT) and a tester
 * over COM ports, in a BLE, 802.15.4 or OpenThread mode. User actions lock the window with lockUi
 * and call the Controller. Results come back as changes of static ModelFx properties: the
 * transition name, error code, command-done flag and port list. Listeners registered in
 * initializeListeners update the controls on the FX thread and lift the lock. init must run once
 * after FXML loading and before any handler. changeMode swaps the center pane, and the casts of
 * currentPane depend on toolMode naming that pane's mode.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/* FXML Controller class. */
public class FXMLController implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
    /**
     * Prefix stripped from the first entry of the model's versions string to form the
     * device-information popup subtitle.
     */
    private static final String DEVICE_ID_TEXT = "Device identification: ";

    @FXML
    private BorderPane mainBorderPane;
    @FXML
    private ComboBox<String> comPortsCombo;
    @FXML
    private ToggleButton openBtn;
    @FXML
    private Button resetBtn;
    @FXML
    private TextArea boardRev;
    @FXML
    private MenuItem otaMenuItem;
    @FXML
    private MenuItem deviceInformationMenuItem;
    @FXML
    private ImageView modeLogo;
    @FXML
    private Menu changeModeMenu;

    private Controller controller;
    private ModelFx model;

    /**
     * Null until init makes the first changeMode call. After changeMode returns, it names the mode
     * whose pane is held in currentPane, and the casts of currentPane in this class rely on that
     * pairing.
     */
    private ToolMode toolMode = null;
    private OtaFXMLController otaController;
    /**
     * Latest port list, split on semicolons. It stays null until the first list arrives.
     */
    protected String[] deviceList = null;
    private Node currentPane; // instance of the current pane for mode

    /**
     * One-shot listener attached by handleComPortsCombo and resetComPortList. It handles the next
     * port-list value and then detaches itself, so each refresh request is answered once. The
     * value is semicolon-separated: "COM3;COM7" becomes two combo entries. An empty string would
     * split to one blank entry, which is why it is checked before the items are added.
     */
    ChangeListener<String> deviceListListener = new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            deviceList = newValue.split(";");
            // The combo is changed on the FX thread. While the DUT is open the update is skipped,
            // and the combo keeps its items.
            Platform.runLater(() -> {
                if (!model.isDutOpenned()) {
                    comPortsCombo.hide();
                    comPortsCombo.getItems().clear();
                    if (!("").equals(newValue)) {
                        comPortsCombo.getItems().addAll(deviceList);
                    }
                    // Dropping the count to zero first means the row-count property registers a
                    // change even when the number of ports is the same as before.
                    comPortsCombo.setVisibleRowCount(0);
                    comPortsCombo.setVisibleRowCount(comPortsCombo.getItems().size());
                    // The dropdown, hidden before its items were replaced, is reopened only if the
                    // combo still has focus.
                    if (comPortsCombo.isFocused()) {
                        comPortsCombo.show();
                    }
                }
            });
            ModelFx.comPortsPropty.removeListener(this);
        }
    };

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Popup popInfo = new Popup();
        modeLogo.setOnMouseEntered((MouseEvent mouseEvent) -> {
            Label fullInfo = new Label("To change mode, use Settings menu");
            fullInfo.getStylesheets().add("styles/Popup.css");
            popInfo.getContent().clear();
            popInfo.getContent().add(fullInfo);

            popInfo.show(modeLogo.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
        });

        modeLogo.setOnMouseExited((MouseEvent mouseEvent) -> {
            popInfo.hide();
        });
    }

    /**
     * Every handler uses controller or model, so this must be called before any user action.
     * toolMode is still null here, so the first changeMode never skips, and its removeListeners
     * call does nothing.
     */
    protected void init(ModelFx mdl, Controller ctrl, ToolMode mode) {
        controller = ctrl;
        model = mdl;
        initializeListeners();
        changeMode(mode);
    }

    /* Refresh the COM port list when the combo is clicked */
    @FXML
    private void handleComPortsCombo(MouseEvent event) {
        // deviceListListener never unlocks, so the window stays locked until the cmdDonePropty or
        // errorValuePropty listener runs.
        lockUi(true);
        controller.getComPorts();
        // The placeholder is set before the listener is attached. A property only notifies on a
        // differing value, so a later list equal to the previous one still counts as a change and
        // reaches the listener.
        ModelFx.comPortsPropty.set("-");
        ModelFx.comPortsPropty.addListener(deviceListListener);
    }

    /**
     * Toggles the DUT connection. Closing calls closeDutComPort without writing a transition, so
     * the label and controls change only when a CLOSE_DUT transition arrives through
     * transitionPropty. Opening maps the mode to the string sent with the request: IEEE_802_15_4
     * gives MODE_802154, OPEN_THREAD gives MODE_THREAD, and BLE or LORA fall to MODE_BLE. An empty
     * combo value makes no request, so the lock is lifted at once.
     */
    @FXML
    private void handleOpenCloseBtn(ActionEvent event) {
        lockUi(true);
        if (model.isDutOpenned()) {
            closeDutComPort();
        } else {
            if (!comPortsCombo.getValue().isEmpty()) {
                String mode;
                // Set to false on open; closeDutComPort sets it back to true.
                ModelFx.resetCmdSelectAllCBPropty.setValue(false);
                switch (toolMode) {
                    case IEEE_802_15_4:
                        mode = "MODE_802154";
                        break;
                    case OPEN_THREAD:
                        mode = "MODE_THREAD";
                        break;
                    default:
                        mode = "MODE_BLE";
                        break;
                }
                // The port is stored in the model first, because closeDutComPort later closes the
                // port it reads back from there.
                model.setComPortSelected(comPortsCombo.getValue());
                controller.openComPort(comPortsCombo.getValue(), mode, "DUT");
            } else {
                lockUi(false);
            }
        }
    }

    @FXML
    private void handleResetBtn(ActionEvent event) {
        lockUi(true);
        controller.resetHwAction();
    }

    @FXML
    private void handleAboutMenuItem(ActionEvent event) {
        // Reads four keys from the about bundle; a missing key makes getString throw. The internal
        // number is shown only when it is non-empty and not "0". Version X with internal N gives
        // "Version X-SN"; otherwise the text is just "Version X".
        ResourceBundle rb = ResourceBundle.getBundle("about");
        String version = rb.getString("tool.version");
        String internal = rb.getString("tool.internal.version");
        String name = rb.getString("tool.name");
        String manufacturer = rb.getString("tool.manufacturer");
        if (!internal.isEmpty() && !"0".equals(internal)) {
            openPopup("About", name, "Version " + version + "-S" + internal + "\nCopyright \u00a9 " + manufacturer);
        } else {
            openPopup("About", name, "Version " + version + "\nCopyright \u00a9 " + manufacturer);
        }
    }

    @FXML
    private void handleOtaMenuItem(ActionEvent event) {
        // Builds a new OTA window on each use and hands it the shared controller and model,
        // overwriting otaController. The window is modal to the whole application and owned by the
        // main window. A close request on the window calls otaController.quit(). If the FXML fails
        // to load, the error is logged and no window opens.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Ota.fxml"));
        Scene otaScene;
        try {
            otaScene = new Scene(loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Ota FXML controller fails with error: " + ex);
            return;
        }
        otaController = loader.getController();
        otaController.configure(controller, model);
        Stage otaStage = new Stage();
        otaStage.initModality(Modality.APPLICATION_MODAL);
        otaStage.setResizable(false);
        otaStage.initOwner(mainBorderPane.getScene().getWindow());
        otaStage.getIcons().add(RfUtils.getSTIcon());
        otaStage.setScene(otaScene);
        otaStage.show();
        otaStage.setOnCloseRequest(new EventHandler() {
            @Override
            public void handle(Event event) {
                otaController.quit();
            }
        });
    }

    @FXML
    private void handleCommunity(MouseEvent event) {
        // All five link handlers delegate to openWebpage, which does nothing when the desktop
        // cannot browse.
        openWebpage("https://community.st.com/community/stm32-community");
    }

    @FXML
    private void handleFB(MouseEvent event) {
        openWebpage("https://www.facebook.com/STMicroelectronics.NV");
    }

    @FXML
    private void handleYT(MouseEvent event) {
        openWebpage("https://www.youtube.com/c/STMicroelectronics");
    }

    @FXML
    private void handleTW(MouseEvent event) {
        openWebpage("https://twitter.com/st_world");
    }

    @FXML
    private void handleST(MouseEvent event) {
        openWebpage("https://www.st.com");
    }

    @FXML
    private void handleDeviceInformationMenuItem(ActionEvent event) {
        // The versions string is semicolon-separated. For "Device identification: N;F", the
        // subtitle is "N" and the body lists "Device identification: N" and "F" on separate lines.
        openPopup("Device information", model.getVersions().split(";")[0].replaceAll(DEVICE_ID_TEXT, ""), model.getVersions().replaceAll(";", "\n"));
    }

    @FXML
    private void handleSelectBLE(ActionEvent event) {
        // Each mode handler defers to changeMode, which ignores a selection equal to the current
        // mode.
        changeMode(ToolMode.BLE);
    }

    @FXML
    private void handleSelect802154(ActionEvent event) {
        changeMode(ToolMode.IEEE_802_15_4);
    }

    @FXML
    private void handleSelectThread(ActionEvent event) {
        changeMode(ToolMode.OPEN_THREAD);
    }

    @FXML
    private void handleSelectLora(ActionEvent event) {
        changeMode(ToolMode.LORA);
    }

    @FXML
    private void handleResetChoice(ActionEvent event) {
        RfStage.setModeSetting(null);
    }

    @FXML
    public void showDefaultCursor(MouseEvent event) {
        mainBorderPane.getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    public void showHandCursor(MouseEvent event) {
        mainBorderPane.getScene().setCursor(Cursor.HAND);
    }

    /*
     * JFX view methods
     */
    private void initializeListeners() {
        // Wires the shared ModelFx properties to this window. It runs once from init, and these
        // listeners stay attached, since removeListeners only detaches the mode panes' own
        // listeners.
        comPortsCombo.getSelectionModel().selectedItemProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            Platform.runLater(() -> {
                // Clearing the combo items clears the selection, so a null value disables the open
                // button until a port is chosen again.
                if (newValue != null) {
                    openBtn.setDisable(false);
                    model.setComPortHighLightValue(comPortsCombo.getValue());
                } else {
                    openBtn.setDisable(true);
                }
            });
        });

        // valueOf throws for an unknown name, so every value written to transitionPropty must be
        // the name of an enumTransitions constant.
        ModelFx.transitionPropty.addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            manageControls(enumTransitions.valueOf(newValue));
        });

        // The error is handled first and only then reset to MDL_ERROR_NONE. manageError's case for
        // MDL_ERROR_NONE only logs, so a listener call caused by that reset just lifts the lock.
        ModelFx.errorValuePropty.addListener((ObservableValue<? extends Number> ov, Number oldV, Number newV) -> {
            lockUi(false);
            manageError(enumErrId.getErr(newV.intValue()));
            model.setError(enumErrId.MDL_ERROR_NONE, "", "");
        });

        // Any change of cmdDonePropty lifts the lock; its value is not read.
        ModelFx.cmdDonePropty.addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue) -> {
            lockUi(false);
        });

        // A positive count means a script verdict must be saved, in BLE and OpenThread mode alike,
        // so a file chooser is shown each time, in the folder of the script.
        ModelFx.verdictSaveErrorCountPropty.addListener((observable, oldValue, newValue) -> {
            // Zero and negative counts are ignored; each positive change opens a save dialog.
            if (newValue.intValue() > 0) {
                FileChooser scriptVerdictSaveFC = new FileChooser();
                scriptVerdictSaveFC.setTitle("Save script verdict");
                scriptVerdictSaveFC.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text Files", "*.txt"));
                // The dialog starts in the folder of the model's script file when that folder
                // exists, otherwise in the user's home directory.
                File scriptFolder = model.getScriptFile() == null ? null : model.getScriptFile().getAbsoluteFile().getParentFile();
                scriptVerdictSaveFC.setInitialDirectory(scriptFolder != null && scriptFolder.isDirectory()
                        ? scriptFolder : new File(System.getProperty("user.home")));
                // No owner window is passed. A cancelled dialog returns null, and then nothing is
                // stored in the model.
                final File file = scriptVerdictSaveFC.showSaveDialog(null);
                if (file != null) {
                    model.setSaveScriptVerdict(file);
                }
            }
        });
    }

    /*
     * @brief Open a popup window
     *  @param title window title
     *  @param subtitle will be diplayed in larger font
     *  @param text message body to be displayed
     */
    public void openPopup(String title, String subtitle, String text) {
        // Builds and shows the popup inside a runLater task, so any thread may call this, and it
        // returns before the popup appears. If the FXML fails to load, the error is logged and
        // nothing is shown.
        Platform.runLater(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
            Scene popupScene;
            try {
                popupScene = new Scene(loader.load(), -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
                return;
            }
            PopupFXMLController popupController = loader.getController();
            Stage popupStage = new Stage();
            popupStage.initModality(Modality.APPLICATION_MODAL);
            popupStage.setResizable(false);
            popupStage.initOwner(mainBorderPane.getScene().getWindow());
            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());
            // A title containing ERROR makes the window's close request end the whole process.
            // manageError uses that title for close-port failures and command timeouts, so closing
            // those popups exits the tool.
            popupStage.setOnCloseRequest(new EventHandler() {
                @Override
                public void handle(Event event) {
                    if (title.contains("ERROR")) {
                        Platform.exit();
                        System.exit(0);
                    }
                }
            });
            popupController.setTitle(subtitle, title.contains("ERROR"));
            popupController.setText(text);
            popupStage.setScene(popupScene);
            // Only script pause or error popups, and the two interruption warnings, block until
            // closed; each then runs a follow-up step.
            if (title == "SCRIPT" && subtitle == "Pause" || title == "SCRIPT" && subtitle == "ERROR") {
                popupStage.showAndWait();
                // Setting false before true guarantees a change to true, so continue listeners
                // fire even if the value was already true.
                ModelFx.continueScriptBtnStatusProperty.setValue(false);
                ModelFx.continueScriptBtnStatusProperty.setValue(true);
            } else if (title == "WARNING" && (subtitle == "TESTER INTERRUPTION" || subtitle == "DUT INTERRUPTION")) {
                popupStage.showAndWait();
                textInterruption(subtitle);
            } else {
                popupStage.show();
            }
        }
        );
    }

    /*
     * @brief Open a popup window and wait for its closure
     *  @param title window title
     *  @param subtitle will be diplayed in larger font
     *  @param text message body to be displayed
     */
    public void openPopupWait(String title, String subtitle, String text) {
        // Unlike openPopup, this runs on the calling thread and blocks in showAndWait until the
        // popup closes, so it must be called on the FX application thread. The stage stays
        // resizable, and the same ERROR title rule ends the process on close.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
        Scene popupScene;
        try {
            popupScene = new Scene(loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
            return;
        }
        PopupFXMLController popupController = loader.getController();
        Stage popupStage = new Stage();
        popupStage.initModality(Modality.APPLICATION_MODAL);
        popupStage.initOwner(mainBorderPane.getScene().getWindow());
        popupStage.setTitle(title);
        popupStage.getIcons().add(RfUtils.getSTIcon());
        popupStage.setOnCloseRequest(new EventHandler() {
            @Override
            public void handle(Event event) {
                if (title.contains("ERROR")) {
                    Platform.exit();
                    System.exit(0);
                }
            }
        });

        popupStage.setScene(popupScene);
        popupController.setTitle(subtitle, title.contains("ERROR"));
        popupController.setText(text);
        popupStage.showAndWait();
    }

    /**
     * @brief set visibility of items according to the new mode
     * @param transition is the new appli mode
     */
    private void manageControls(enumTransitions transition) {
        // Applies the control states for one transition on the FX thread. Most branches call
        // lockUi(false). INIT does not, so a lock set before an INIT transition stays until
        // another listener lifts it.
        Platform.runLater(() -> {
            LOGGER.info("manageControls execute transition : " + transition.name());
            switch (transition) {
                case OPEN_DUT: {
                    LOGGER.debug("Entering OPEN DUT transition");
                    StringBuilder revision = new StringBuilder();
                    lockUi(false);
                    openBtn.setText("DISCONNECT");
                    comPortsCombo.setDisable(true);
                    // In BLE mode, at least seven version entries are required, and three of them
                    // are picked by the ordinals of RfUtils.revisionStringInfo.
                    String[] version = model.getVersions().split(";");
                    if (toolMode.equals(ToolMode.BLE)) {
                        // With fewer than seven entries the board text is set empty, but the text
                        // area is still made visible.
                        if (version.length < 7) {
                            LOGGER.error("incomplete version info");
                        } else {
                            //Prepare formatted editable status
                            revision.append(version[RfUtils.revisionStringInfo.DEVICE_NAME.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]);
                        }
                    } else {
                        // Other modes show every version entry, each followed by a newline.
                        for (int i = 0; i < version.length; i++) {
                            revision.append(version[i]);
                            revision.append("\n");
                        }
                    }
                    boardRev.setText(revision.toString());
                    boardRev.setVisible(true);
                    resetBtn.setDisable(false);
                    // The OTA item is enabled only in BLE mode.
                    if (toolMode.equals(ToolMode.BLE)) {
                        otaMenuItem.setDisable(false);
                    }
                    deviceInformationMenuItem.setDisable(false);
                    changeModeMenu.setDisable(true);
                    if (toolMode.equals(ToolMode.BLE)) {
                        if (!((BlePaneJavaFX) currentPane).getRFPanelList().isEmpty()) {
                            // transitionPropty notifies only when its value differs. Writing
                            // OPEN_DUT back therefore re-triggers listeners only if the transition
                            // moved on while this runLater task was queued.
                            ModelFx.transitionPropty.setValue(enumTransitions.OPEN_DUT.name());
                        }
                    }
                    break;
                }
                case CLOSE_DUT:

                    LOGGER.debug("Entering CLOSE DUT transition");
                    lockUi(false);
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    deviceInformationMenuItem.setDisable(true);
                    // The mode menu is enabled again only once the tester port is closed as well.
                    changeModeMenu.setDisable(model.isTesterOpenned());
                    // Same write-back as in OPEN_DUT: it has an effect only if the value changed
                    // meanwhile.
                    ModelFx.transitionPropty.setValue(enumTransitions.CLOSE_DUT.name());
                    break;
                case OPEN_TESTER:
                    LOGGER.debug("Entering OPEN TESTER transition");
                    lockUi(false);
                    changeModeMenu.setDisable(true);

                    break;
                case CLOSE_TESTER:
                    LOGGER.debug("Entering CLOSE TESTER transition");
                    lockUi(false);
                    // The tester port name is cleared; the mode menu unlocks only if no DUT is
                    // open.
                    model.setTesterComPort("");
                    changeModeMenu.setDisable(model.isDutOpenned());
                    if (ToolMode.BLE.equals(toolMode)) {
                        ((BlePaneJavaFX) currentPane).updatePanelList("TX_PER_TEST");
                    }
                    break;
                case START_PER_TEST:
                case START_TX:
                case START_TONE:
                case START_RX:
                case START_SCRIPT:
                case SCANNING_REMOTE:
                case CONNECTING_REMOTE:
                case REMOTE_CONNECTED:
                case START_ADV_TEST:
                case BEACON_FLASHING:
                case BEACON_SCANNING:
                    // While an operation runs, the window stays usable, but connect/disconnect and
                    // reset are disabled until the matching stop transition below re-enables them.
                    lockUi(false);
                    openBtn.setDisable(true);
                    resetBtn.setDisable(true);
                    break;
                case STOP_PER_TEST:
                case STOP_TX:
                case STOP_TONE:
                case STOP_RX:
                case STOP_SCRIPT:
                case REMOTE_SCANNED:
                case REMOTE_DISCONNECTED:
                case STOP_ADV_TEST:
                case BEACON_FLASHED:
                case BEACON_SCANNED:
                    lockUi(false);
                    openBtn.setDisable(false);
                    resetBtn.setDisable(false);
                    break;
                // INIT resets the connection controls but leaves the device-information and mode
                // menus as they were.
                case INIT:
                    LOGGER.debug("Entering INIT transition");
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    break;
                case TESTER_CONNECTED:
                    lockUi(false);
                    // The port list is cleared only when no DUT is connected.
                    if (model.isDutOpenned() == false) {
                        comPortsCombo.getItems().clear();
                    }
                    break;
                // Transitions not listed here only log. This includes NEXT_PER_CHANNEL and
                // WAITING_CLOSE, which manageError reads or writes.
                default:
                    LOGGER.info("Unknow transition in this fxmlcontroller " + transition.toString());
                    break;
            }
        });
    }

    /**
     * @brief Report an error to the user and react to it
     *
     * @param err error to handle
     */
    private void manageError(enumErrId err) {
        // Maps each error code to a message and a recovery step. Popups are queued with runLater,
        // so the recovery calls that follow in a case run before the popup appears.
        switch (err) {
            case MDL_ERROR_OPEN_COM_PORT:
                openPopup("WARNING", "Warning", "Could not open COM port");
                break;
            case MDL_ERROR_GET_COM_PORT:
                openPopup("WARNING", "Warning", "Could not get list of COM ports");
                break;
            case MDL_ERROR_CLOSE_COM_PORT:
                openPopup("ERROR", "Error", "Could not close COM port");
                break;
            case MDL_ERROR_SCRIPT_NOT_FOUND:
                // Both script panes mirror their file field into scriptFileNamePropty.
                BlePaneJavaFX blePane;
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " not found");
                break;
            case MDL_ERROR_SCRIPT_EMPTY:
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " has no relevant command lines");
                break;
            case MDL_ERROR_READING_SCRIPT:
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " could not be read");
                break;
            case MDL_ERROR_CMD_TIMEOUT:
                openPopup("ERROR", "Error", "Device not responding\nPlease check connection and restart the application");
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            case MDL_ERROR_PI_TIMEOUT_DUT:
                // During a PER or advertising test, only the interruption popup is shown; the test
                // stop and the port close wait for its closing, through textInterruption.
                if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()) || ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name()) || ModelFx.transitionPropty.getValue().equals(enumTransitions.START_ADV_TEST.name())) {
                    openPopup("WARNING", "DUT INTERRUPTION", "Device under test not responding\nThe test will be interrupted "
                            + "and the DUT com port closed\n\nPlease check the DUT connection");
                } else {
                    // Outside those tests, the DUT is dropped at once. A running script is
                    // interrupted on the BLE or OpenThread pane, the port is closed, CLOSE_DUT is
                    // written, the model's script lines are cleared, and a new port list is
                    // requested.
                    openPopup("WARNING", "Warning", "Device under test not responding\nCOM port closed");
                    if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                        switch (toolMode) {
                            case OPEN_THREAD: {
                                ((OpenThreadPaneJavaFX) currentPane).interruptionScript();
                                break;
                            }
                            case BLE: {
                                blePane = (BlePaneJavaFX) currentPane;
                                blePane.interruptionScript();
                                break;
                            }
                            default:
                                LOGGER.debug("Unsupported mode");
                                break;
                        }
                    }
                    closeDutComPort();
                    ModelFx.transitionPropty.setValue(enumTransitions.CLOSE_DUT.name());
                    model.getScriptLines().clear();
                    // This locks the window again until cmdDonePropty or errorValuePropty changes.
                    resetComPortList();

                }
                break;
            case MDL_ERROR_PI_TIMEOUT_TESTER:
                // As for the DUT, a timeout during a PER or advertising test only shows the
                // interruption popup; textInterruption closes the tester port afterwards.
                if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()) || ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name()) || ModelFx.transitionPropty.getValue().equals(enumTransitions.START_ADV_TEST.name())) {
                    openPopup("WARNING", "TESTER INTERRUPTION", "Tester not responding\nThe test will be interrupted "
                            + "and the tester com port closed\n\nPlease check the tester connection");
                } else {
                    switch (toolMode) {
                        case IEEE_802_15_4: {
                            openPopup("WARNING", "Warning", "Tester not responding\nCOM port closed");
                            ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().testerOpenError();
                            // These returns end manageError just as break would, since nothing
                            // follows the switch.
                            return;
                        }
                        case BLE: {
                            blePane = (BlePaneJavaFX) currentPane;
                            openPopup("WARNING", "Warning", "Tester not responding\nCOM port closed");
                            // In BLE mode the tester port is closed here, and the WAITING_CLOSE
                            // transition falls to the logging default of manageControls.
                            controller.closeComPort(model.getTesterComPort());
                            ModelFx.transitionPropty.set(enumTransitions.WAITING_CLOSE.name());
                            blePane.getCurrentRFPanelBox().testerOpenError();
                            return;
                        }
                        default:
                            LOGGER.debug("Unsupported mode");
                            return;
                    }
                }
                break;
            case MDL_ERROR_PI_TIMEOUT_NO_PORT:
                LOGGER.error("Plug In timeout, no port matches");
                break;
            case MDL_ERROR_UNDEFINED:
                LOGGER.error("Unknown Plugin error");
                break;
            case MDL_ERROR_NONE:
                LOGGER.info("Error code set to none");
                break;
            case MDL_ERROR_GET_VERSION:
                openPopup("WARNING", "Warning", "Device not properly detected \nPlease check the device \nCOM port closed");
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            case MDL_ERROR_EXPLORER:
                // This case casts currentPane to OpenThreadPaneJavaFX, so it is valid only in
                // OpenThread mode; any other pane type throws ClassCastException.
                openPopup("WARNING", "Warning", "Device not connected to a Thread network \n\nPlease start Thread on the device");
                model.setError(enumErrId.MDL_ERROR_NONE, "", "");
                OpenThreadPaneJavaFX threadPane = ((OpenThreadPaneJavaFX) currentPane);
                MeshTabController meshTab = (MeshTabController) threadPane.exploTab.getContent(); // pour acceder directement au bouton d'exploration
                // The explore button is fired in a later FX task, after the warning popup has been
                // queued.
                Platform.runLater(() -> meshTab.exploreButton.fire());
                break;
            case MDL_ERROR_OPEN_PROJECT_BACKGROUND:
                openPopup("WARNING", "Warning", "Background image has been removed \n\nPositions of icones may be inexact");
                break;
            case MDL_ERROR_OPEN_PROJECT_FORMAT:
                openPopup("WARNING", "Warning", "The project file is not recognized (wrong format) \n\nSaved configuration can not be loaded");
                break;
            case MDL_ERROR_SAVE_PROJECT:
                openPopup("WARNING", "Warning", "The project could not be saved");
                break;
            case MDL_ERROR_PANID_UNCONFIGURED: {
                openPopup("WARNING", "Warning", "Panid has to be configured first");
                ((MeshTabController) ((OpenThreadPaneJavaFX) currentPane).exploTab.getContent()).channelField.setText("");
                break;
            }
            default:
                LOGGER.error("Unknown error code");
                break;
        }
    }

    /*
     * @breif Open the web page in the default web browser
     * @param urlString
     */
    private static void openWebpage(String urlString) {
        // Does nothing when the desktop cannot browse. browse runs on a new thread, keeping the
        // call off the FX thread, and URL or I/O failures are only logged.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(new URL(urlString).toURI());
                } catch (IOException | URISyntaxException e) {
                    LOGGER.catching(e);
                }
            }).start();
        }
    }

    /*
     * @breif changes mode logo
     * @param mode new mode
     */
    void setModeLogo(ToolMode mode) {
        // A new Image is loaded from the classpath on every call. BLE, and any mode not listed,
        // gets the Bluetooth logo.
        Image img;
        switch (mode) {
            case IEEE_802_15_4:
                img = new Image("styles/ST737_RF_link_white_black.png");
                break;
            case OPEN_THREAD:
                img = new Image("styles/thread-logo.png");
                break;
            case LORA:
                img = new Image("styles/lora-logo.png");
                break;
            default:
                img = new Image("styles/bluetooth-logo.png");
                break;
        }
        modeLogo.setImage(img);
    }

    /*
     * @breif disables UI inputs
     * @param true disable, false enable
     */
    private void lockUi(boolean transparency) {
        // true locks and false unlocks. Only mouse input is blocked. The change is queued on the
        // FX thread, so locks and unlocks take effect in the order they were requested.
        Platform.runLater(() -> mainBorderPane.setMouseTransparent(transparency));
    }

    /**
     * @brief set visibility of items according to the new mode
     * @param newMode is the new appli mode
     */
    private void changeMode(ToolMode newMode) {
        // Does nothing when newMode equals the current mode. Otherwise it detaches the old pane,
        // tells the controller and model the new mode, and builds a fresh pane for the center.
        // LORA has no pane: the default branch recurses with BLE. From BLE, selecting LORA removes
        // the BLE pane's listeners, sets toolMode to LORA, then the recursive call finds BLE
        // differs, skips listener removal for LORA, and builds a new BLE pane.
        if (!newMode.equals(toolMode)) {
            // This must run while toolMode still names the old mode, because removeListeners picks
            // its cast from toolMode.
            removeListeners();
            controller.setMode(newMode);
            setModeLogo(newMode);
            toolMode = newMode;
            mainBorderPane.setCenter(null);
            // Clearing the combo value drops the port chosen for the previous mode.
            comPortsCombo.valueProperty().set(null);
            switch (toolMode) {
                case IEEE_802_15_4:
                    currentPane = new Ieee802154PaneModeSelectionController(controller, model, mainBorderPane);
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_802154");
                    break;
                case OPEN_THREAD:
                    currentPane = new OpenThreadPaneJavaFX(this, controller, model, mainBorderPane);
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_THREAD");
                    break;
                case BLE:
                    currentPane = new BlePaneJavaFX(this, model, controller, mainBorderPane);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_BLE");
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(true);
                    break;
                // LORA has no pane yet: the tool falls back to BLE, as the port's mode does.
                default:
                    LOGGER.warn("Mode not yet implemented");
                    changeMode(ToolMode.BLE);
                    return;
            }
            BorderPane.setAlignment(currentPane, Pos.CENTER);
            mainBorderPane.setCenter(currentPane);
        }
    }

    public String[] getDeviceList() {
        return deviceList;
    }

    private void removeListeners() {
        // Casts currentPane by toolMode and detaches its listeners. With no mode yet, or with
        // LORA, nothing is done.
        if (toolMode != null) {
            switch (toolMode) {
                case IEEE_802_15_4:
                    ((Ieee802154PaneModeSelectionController) currentPane).removeListeners();
                    break;
                case OPEN_THREAD:
                    ((OpenThreadPaneJavaFX) currentPane).removeListeners();
                    break;
                case BLE:
                    ((BlePaneJavaFX) currentPane).removeListeners();
                    break;

            }
        }
    }

    /**
     * Queues a non-blocking script error dialog on the FX thread, so the user's choice drives the
     * continue property and may interrupt the script.
     */
    public void displayScriptErrorRunLater(Pair<Integer, String> scriptLinePair, String errorText) {
        Platform.runLater(() -> {
            displayScriptError(scriptLinePair, errorText, false);
        });
    }

    /**
     * Shows a modal CONTINUE/CANCEL dialog for a failed script line and returns the label of the
     * chosen button. It waits for the user, so it must be called on the FX thread. The continue
     * property is set to false first. With blocking false, CANCEL interrupts the BLE or OpenThread
     * script, and any other result sets the property back to true. With blocking true, the
     * property stays false and the caller acts on the returned text.
     */
    public String displayScriptError(Pair<Integer, String> scriptLinePair, String errorText, Boolean blocking) {
        ModelFx.continueScriptBtnStatusProperty.setValue(false);

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("SCRIPT");
        alert.setHeaderText("ERROR");
        // The pair's key is a zero-based line index shown one-based: key 4 is reported as 5,
        // followed by the line text on a new line.
        alert.setContentText(errorText + (scriptLinePair.getKey() + 1) + "\n \"" + scriptLinePair.getValue());
        alert.initStyle(StageStyle.UNIFIED);
        alert.initOwner(mainBorderPane.getScene().getWindow());

        // Set the icon of the alert window
        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
        alertStage.getIcons().add(new Image(getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));

        // Add css to the dialog
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());

        // Remove the default graphic
        alert.setGraphic(null);

        ButtonType buttonTypeCancel = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("CONTINUE", ButtonBar.ButtonData.OK_DONE);

        alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

        // The alert's own stage is shown and waited on; the chosen button is then read from the
        // alert.
        alertStage.showAndWait();
        ButtonType result = alert.getResult();
        if (blocking == false) {
            if (result == buttonTypeCancel) {
                if (currentPane instanceof BlePaneJavaFX) {
                    BlePaneJavaFX blePane = ((BlePaneJavaFX) currentPane);
                    ModelFx.continueScriptBtnStatusProperty.setValue(false);

                    blePane.interruptionScript();
                } else if (currentPane instanceof OpenThreadPaneJavaFX) {
                    OpenThreadPaneJavaFX otPane = ((OpenThreadPaneJavaFX) currentPane);
                    ModelFx.continueScriptBtnStatusProperty.setValue(false);
                    otPane.interruptionScript();
                }
                LOGGER.debug("User cancel the script");
            } else {
                // The property was set to false at the start, so this write is always a change and
                // reaches its listeners.
                ModelFx.continueScriptBtnStatusProperty.setValue(true);
                LOGGER.debug("User continue the script");
            }
        }

        return result.getText();
    }

    private void closeDutComPort() {
        // Closes the port stored at open time and resets the model's version text, command list
        // and indexes. It writes no transition; manageError and textInterruption write CLOSE_DUT
        // themselves afterwards.
        controller.closeComPort(model.getComPortSelected());
        model.setValue(enumSetValue.MDL_SET_VERSION, "");
        model.aciCommandList.clear();
        model.resetSelectedCmdIndex();
        ModelFx.latestSupportedCmdPropty.setValue("");
        // Set back to true here; handleOpenCloseBtn sets it to false before opening.
        ModelFx.resetCmdSelectAllCBPropty.setValue(true);
        model.resetAciCmdIndex();
    }

    private void resetComPortList() {
        // Same refresh as handleComPortsCombo, used after a DUT timeout has closed the port.
        lockUi(true);
        controller.getComPorts();
        // The listener is added after set("clear"), so that placeholder value is not treated as a
        // port list.
        ModelFx.comPortsPropty.set("clear");
        ModelFx.comPortsPropty.addListener(deviceListListener);
    }

    private void textInterruption(String subtitle) {
        // First stops the running measurement and writes its stop transition, which re-enables the
        // open and reset buttons. OpenThread and LORA have no branch, so nothing is stopped there.
        switch (toolMode) {
            case IEEE_802_15_4:
                ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().stopMeasurement();
                ModelFx.transitionPropty.set(enumTransitions.STOP_ADV_TEST.name());
                break;
            case BLE:
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                blePane.getCurrentRFPanelBox().stopPER();
                ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
                break;
        }
        // Then closes the device named by the popup subtitle. Any other subtitle only logs.
        switch (subtitle) {
            case "DUT INTERRUPTION":
                closeDutComPort();
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_DUT.name());
                // The port list is emptied; the user reloads it by clicking the combo.
                comPortsCombo.getItems().clear();
                break;
            case "TESTER INTERRUPTION":
                closeTesterComPort();
                break;
            default:
                LOGGER.info("Device closing after test interruption unknow");
        }
    }

    private void closeTesterComPort() {
        // In 802.15.4 mode, closes the tester port named by the current RF panel, writes
        // CLOSE_TESTER and clears that panel's device list. Other modes except BLE do nothing.
        switch (toolMode) {
            case IEEE_802_15_4: {
                controller.closeComPort(((Ieee802154Pane) currentPane).getCurrentRFPanelBox().getNameOfTesterComPort());
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_TESTER.name());
                ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().populateDeviceList(null);
                break;
            }
            case BLE: {
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                // In BLE mode, the pane closes the tester port, clears its tester information,
                // writes CLOSE_TESTER, and sets the panel list and next step to CONNECT_TESTER.
                blePane.testerOpenClose(model.getTesterComPort());
                blePane.getCurrentRFPanelBox().setTesterInformation(false);
                ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CLOSE_TESTER.name());
                blePane.updatePanelList("CONNECT_TESTER");
                blePane.setNextRfTestStep("CONNECT_TESTER");

                break;
            }
        }
    }
}
