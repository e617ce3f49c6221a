/*
 * Runs the OpenThread pane. It loads its own layout from an FXML file, with itself as both root
 * and controller, and then drives a command console, a script runner and an explorer tab. Commands
 * are found as a tree: a listener on the model's command-list property asks for the subcommands of
 * each node in turn. The user picks a node or types a line, parameter values from paramList are
 * appended, the line goes to the controller, and the replies come back through threadCmdLinePropty
 * into the history text area. Scripts advance through scriptReadLinePropty: each change highlights
 * one line and hands it to ScriptThread. State names on the static transitionPropty are turned by
 * manageControls into the enabling and disabling of controls, and sent commands are kept in a
 * capped history file under the BackupPath system property.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Also acts as the CommandDetailParamCallback given to the parameter grid, so edits in the grid
 * come back through setCommandParam and specificActionOnCommandDetails.
 */
public class OpenThreadPaneJavaFX extends AnchorPane implements Initializable, CommandDetailParamCallback {
    // Logger
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    /**
     * Resolved against the BackupPath system property by every history-file method, so that
     * property must be set before the pane is built.
     */
    private static final String CMD_HISTORY_FILE = "otCommandHistory.txt";
    private static final String SET_PARAM_LBL = "SET PARAM";
    private static final String SEND_COMMAND_LBL = "SEND COMMAND";
    private static final String PARAMETERS_DETAILS = " Parameters Details";
    private static final String CMD_PARAMETERS_DETAILS = "Command Parameters Details";
    /**
     * Caps both the in-memory history list and the history file; the oldest entry goes first once
     * the cap is reached.
     */
    private static final int MAX_CMD_HISTORY = 200;
    private static final String USER_HOME = "user.home";
    private static final String CSS_STYLE_MEDIUMBLUE_TEXT = "label-mediumblue";
    private static final String CSS_STYLE_PINK_TEXT = "label-pink";
    /**
     * handleRecordScript compares the shown image with this instance to tell whether recording is
     * off, so the icon doubles as the recording state.
     */
    private static final Image RECORD_ICON = new Image("styles/circle-solid.png");
    private static final Image STOP_ICON = new Image("styles/stop-solid.png");
    /**
     * Search text longer than this is cut back to its first 15 characters by the search listener.
     */
    private static final int MAX_CHAR_SEARCH = 15;
    /**
     * Placeholder shown in the search field; the search listener and resetSearchCmd also treat
     * this exact text as meaning that no search is under way.
     */
    private static final String SEARCH_CMD = "Search...";
    /**
     * Recorded as the script error whenever a run ends by user stop or interruption rather than by
     * reaching the last line.
     */
    private static final String SCRIPT_STOPPED = "User stopped script";

    // FXML members
    @FXML
    private TextField pauseValueTextField;
    @FXML
    private Group addPauseScriptBtn;
    @FXML
    private Group recordScriptBtn;
    @FXML
    private ImageView recordScriptIcon;
    @FXML
    private Label startStopRecordLbl;
    @FXML
    private Label sendCommandLbl;
    @FXML
    private Button sendBtn;
    @FXML
    private TextArea cliHistoryTxt;
    @FXML
    private TextArea cliCmdTxt;
    /**
     * Raw TreeView whose hidden root is dummyRoot; during a search it shows a filtered copy of the
     * full tree instead.
     */
    @FXML
    private TreeView otCmdTree;
    /**
     * Redrawn from model.otCmdParams each time the parameter index property changes.
     */
    @FXML
    private CommandParamGrid paramGrid;
    @FXML
    private Button getBtn;
    @FXML
    private ImageView searchCommandIcon;
    @FXML
    private Label cmdParamLbl;
    @FXML
    private Label cmdParamInfo;
    @FXML
    private ImageView eraseIcon;
    @FXML
    private ImageView deleteIcon;
    @FXML
    private Tab cmdTab;
    @FXML
    private Tab scriptTab;
    @FXML
    private CheckBox scriptVerdictCB;
    @FXML
    private TextField scriptFileNameTextField;
    @FXML
    private Button browseScriptButton;
    @FXML
    private HBox scriptSeparatorBox;
    @FXML
    private ScrollPane scriptScrollPane;
    @FXML
    private GridPane scriptProgressGrid;
    @FXML
    private Label startscriptLbl;
    @FXML
    private TabPane selectorTabs;
    @FXML
    private Button startScriptBtn;
    @FXML
    private Group groupSendReadBtns;
    @FXML
    private Group groupstartScriptBtn;
    @FXML
    private ImageView deleteSearchCommandIcon;
    @FXML
    private TextField searchTextFieldOT;
    @FXML
    private SplitPane splitPane;
    @FXML
    private AnchorPane console;
    /**
     * Package-private so manageControls and the response listener can test whether the explorer
     * tab is selected.
     */
    @FXML
    Tab exploTab;
    /**
     * Owner window for the verdict alert and the script open dialog.
     */
    protected final BorderPane mainBorderPane;

    // Controller
    private Controller controller;

    // Model
    private ModelFx model;

    // Private members
    private TreeItem<String> dummyRoot = new TreeItem();
    /**
     * Space-joined path of the selected tree item from its top-level ancestor down, e.g. item "c"
     * under "b" under "a" gives "a b c"; empty once a command has been sent.
     */
    private String selectedCmd = "";
    /**
     * One value per parameter, by index, parallel to model.otCmdParams; filled by the parameter
     * index listener, edited through setCommandParam, cleared on every new selection and every
     * send.
     */
    private List<String> paramList = new ArrayList<>();
    private List<String> cmdHistory;
    /**
     * Position of the history entry that UP and DOWN recall; set to the newest entry after each
     * send and after loading the file.
     */
    private int cmdHistoryIndex;
    /**
     * Queue of tree items still waiting for their subcommands to be requested; items are taken
     * from the front and added at the back, so the tree is filled level by level.
     */
    private Deque<TreeItem> cmdList = new LinkedList<>();
    /**
     * Item whose subcommands are being received right now; null means the top level, whose items
     * go under dummyRoot.
     */
    private TreeItem currItem;
    /**
     * Full copy of the command tree taken when a search begins; every filter pass and every reset
     * starts again from a fresh copy of it.
     */
    private TreeItem<String> savedRoot;
    /**
     * True while the tree shows a filtered copy, so the click handler knows it must map the
     * clicked item back onto the full tree.
     */
    private boolean fromSearchCmd  = false;
    /**
     * Keeps the search listeners from being added again on later clicks of the search icon.
     */
    private boolean searchListenersAdded;
    /**
     * Held in a field so removeListeners can detach this lambda from the static property.
     */
    private ChangeListener<Number> otCmdParamIndexListener;

    /**
     * The save and open choosers pass their last directory to each other, so the second one
     * created starts where the first was last used.
     */
    private FileChooser scriptSaveFC;
    private FileChooser scriptExeFC;
    /**
     * Index in scriptProgressGrid of the highlighted line, or -1 when no line is highlighted.
     */
    private int currentScriptProgress = -1;
    private final FXMLController otMainFxmlCtrl;
    private final ScriptThread script;
    /**
     * Created anew on each hover of a help icon and hidden when the pointer leaves it.
     */
    private Popup popInfo;


    /**
     * OT main Window GUI constructor
     *
     * @param fxmlController The main FXML controller which wraps this instance
     * @param mainController reference to main controller
     * @param mdl            Data model
     * @param parent         The main border pane
     */
    public OpenThreadPaneJavaFX(FXMLController fxmlController, Controller mainController, ModelFx mdl, BorderPane parent) {
        //FXML Loading
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/OpenThreadPane.fxml"));
        // Root and controller are set before load so the FXML's root element and @FXML fields bind
        // to this instance; load then calls initialize, before controller and model are assigned
        // below, so only deferred code in initialize may use them.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();

            // MVC binding
            controller = mainController;
            model = mdl;

        } catch (IOException exception) {
            // On a load failure the platform is asked to exit, but construction still goes on with
            // controller and model left null.
            LOGGER.error("Could not Load OpenThreadPane.fxml file");
            Platform.exit();

        }
        mainBorderPane = parent;
        // main controller
        otMainFxmlCtrl = fxmlController;
        // Built after controller and model are assigned so the script thread gets the real
        // instances.
        script = new ScriptThread(this.getOtMainFxmlCtrl(), model, controller);
    }

    /**
     * Runs from inside fxmlLoader.load(), wiring the static model properties, the tab switch, the
     * tree and the search field to this pane.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // set Listener
        ModelFx.transitionPropty.addListener(otTransitionProptyListener);
        // A new index n adds the value of parameter n-1 at position n-1, e.g. index 3 adds
        // model.otCmdParams.get(2); the adds stay in range only while indices arrive in order 1,
        // 2, 3. Index 0 adds nothing and only redraws the grid.
        ModelFx.otCmdParamIndexPropty.addListener(otCmdParamIndexListener = (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            Platform.runLater(() -> {
                if (((Integer) newValue) > 0) {
                    paramList.add(((Integer) newValue) - 1, model.otCmdParams.get(((Integer) newValue) - 1).getValue());
                }
                // Locks the shared parameter list as the send and details paths do, so the grid
                // does not read it while another thread changes it.
                synchronized (model.otCmdParams) {
                    paramGrid.showParamDetails(model.otCmdParams, this, 3);
                }
            });
        });

        // The command and script tabs both put the console back as the second split item, because
        // the explorer tab's handler takes it out.
        selectorTabs.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> observable, Tab tabOld, Tab tabNew) -> {
            Platform.runLater(() -> {
                if (tabNew.getText().equals(cmdTab.getText())) {
                    manageControls(ModelAbstract.enumTransitions.SELECT_TAB_COMMAND_OT);
                    // With two items the second is replaced by the console; with one, the console
                    // is added after the first.
                    if (splitPane.getItems().size() == 2) {

                        splitPane.getItems().set(1, console);
                    } else if (splitPane.getItems().size() == 1) {
                        splitPane.getItems().add(console);
                    }
                }
                if (tabNew.getText().equals(scriptTab.getText())) {
                    manageControls(ModelAbstract.enumTransitions.SELECT_TAB_SCRIPT);
                    if (splitPane.getItems().size() == 2) {

                        splitPane.getItems().set(1, console);
                    } else if (splitPane.getItems().size() == 1) {
                        splitPane.getItems().add(console);
                    }
                }

            });
        });
        // Each edit of the file name is pushed into the static property, whose listener then
        // enables or disables the start button.
        scriptFileNameTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            ModelFx.scriptFileNamePropty.set(newValue);
        });
        ModelFx.scriptFileNamePropty.addListener(otScriptFileNameProptyListener);
        ModelFx.scriptReadLinePropty.addListener(otScriptReadLineProptyListener);
        ModelFx.continueScriptBtnStatusProperty.addListener(otContinueScriptBtnStatusPropertyListener);
        // The root is never shown, so its children appear as top-level commands; cmdListLstn fills
        // it once a device is opened.
        otCmdTree.setRoot(dummyRoot);
        otCmdTree.setShowRoot(false);
        otCmdTree.addEventHandler(MouseEvent.MOUSE_CLICKED, selectCmdHandler);
        // Loads the saved history so UP can recall commands from earlier sessions.
        readCommandHistoryFile();
        cliHistoryTxt.setStyle("-fx-vbar-policy : as-needed;");
        recordScriptIcon.setImage(RECORD_ICON);
        // Starts the search field in its placeholder state.
        resetSearchTextField();
    }

    /**
     * Handles the explorer tab: its content is created the first time only, and on later visits a
     * running exploration, shown by its button reading STOP, is stopped by firing that button.
     */
    @FXML
    private void handleExploTab() {
        // The explorer gets the whole split area; the command and script tabs add the console
        // back.
        splitPane.getItems().remove(console);
        if (!(exploTab.getContent() instanceof MeshTabController)) {
            exploTab.setContent(new MeshTabController(selectorTabs, this.controller, this.model));
        } else {
            MeshTabController m = (MeshTabController) exploTab.getContent();
            if (m.exploreButton.getText().equals("STOP")) {
                m.exploreButton.fire();
            }

        }

        manageControls(ModelAbstract.enumTransitions.SELECT_TAB_EXPLORER);
    }

    /**
     * Relies on popInfo having been created by showHandCursorAndHelp when the pointer entered the
     * icon.
     */
    @FXML
    private void showDefaultCursorAndHideHelp(MouseEvent event) {
        this.getScene().setCursor(Cursor.DEFAULT);
        popInfo.hide();
    }

    @FXML
    private void showDefaultCursor(MouseEvent event) {
        this.getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    private void showHandCursor(MouseEvent event) {
        this.getScene().setCursor(Cursor.HAND);
    }

    /**
     * Shows a tooltip-like popup 25 pixels above the pointer; the erase icon gets "clear buffer"
     * and any other icon "delete history".
     */
    @FXML
    private void showHandCursorAndHelp(MouseEvent event) {
        popInfo = new Popup();
        this.getScene().setCursor(Cursor.HAND);

        Label fullInfo = new Label("");
        ImageView iw = (ImageView) event.getSource();
        if (iw.equals(eraseIcon)) {
            fullInfo.setText("clear buffer");
        } else {
            fullInfo.setText("delete history");
        }
        fullInfo.getStylesheets().add("styles/Popup.css");
        popInfo.getContent().clear();
        popInfo.getContent().add(fullInfo);
        popInfo.show(this.getScene().getWindow(), event.getScreenX(), event.getScreenY() - 25);

    }

    /**
     * Only clears the visible response text; the stored command history is untouched.
     */
    @FXML
    private void handleClearHistory(MouseEvent event) {
        cliHistoryTxt.setText("");
    }

    /**
     * Removes the history file and empties the in-memory list.
     */
    @FXML
    private void handleDeleteHistory(MouseEvent event) {
        deleteFileHistory();

    }

    @FXML
    private void handleDeleteSearchCommand(MouseEvent event) {
        resetSearchCmd();
        resetSearchTextField();

    }

    /**
     * Starts a search: it snapshots the full tree, clears the current selection and parameter
     * details, and adds the search listeners on the first call only.
     */
    @FXML
    private void handleSearchCommand(MouseEvent event) {
        searchTextFieldOT.setOpacity(1);
        searchTextFieldOT.clear();
        searchTextFieldOT.setStyle("-fx-text-fill: rgb(0,32,82);"
                + "-fx-background-color: white;"
                + "-fx-border-radius: 5 5 5 5;"
                + "-fx-border-color:rgb(57,169,220);"
                + "-fx-background-radius: 5 5 5 5;");
        searchTextFieldOT.requestFocus();
        // Taken on every click so each filter pass works from the tree as it is now, not from an
        // older snapshot.
        savedRoot = deepcopy(dummyRoot);
        Platform.runLater(() -> {
            searchCommandIcon.setMouseTransparent(true);
            paramGrid.getChildren().clear();
            getBtn.setVisible(false);
            sendBtn.setText(SEND_COMMAND_LBL);
            otCmdTree.getSelectionModel().select(null);
            cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
            cmdParamInfo.setText("");
        });

        // The search listeners are added at the first click only.
        if (searchListenersAdded) {
            return;
        }
        searchListenersAdded = true;
        searchTextFieldOT.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Ignores the placeholder text set by resetSearchTextField and ignores all typing
            // while no device is open.
            if (!SEARCH_CMD.equals(searchTextFieldOT.getText()) && model.isDutOpenned()) {
                // Each change restores the full tree before filtering, so deleting characters
                // widens the matches again.
                dummyRoot = deepcopy(savedRoot);
                Platform.runLater(() -> {
                    fromSearchCmd = true;

                    searchTextFieldOT.setStyle("-fx-text-fill: rgb(0,32,82);"
                            + "-fx-background-color: white;"
                            + "-fx-border-radius: 5 5 5 5;"
                            + "-fx-border-color:rgb(57,169,220);"
                            + "-fx-background-radius: 5 5 5 5;");

                    // On the first real keystroke any leftover placeholder is stripped and the
                    // magnifier icon is swapped for the clear icon.
                    if (newValue.length() > 0 && searchCommandIcon.isVisible()) {

                        String myNewValue = searchTextFieldOT.getText().replace(SEARCH_CMD, "");
                        searchTextFieldOT.setText(myNewValue);
                        searchTextFieldOT.positionCaret(myNewValue.length());
                        searchCommandIcon.setVisible(false);
                        deleteSearchCommandIcon.setVisible(true);
                        deleteSearchCommandIcon.setMouseTransparent(false);
                        deleteSearchCommandIcon.toFront();
                    }

                    // Setting the shortened text fires this listener again, which then filters
                    // with the 15-character text.
                    if (newValue.length() > MAX_CHAR_SEARCH) {
                        searchTextFieldOT.setText(newValue.substring(0, MAX_CHAR_SEARCH));
                        searchTextFieldOT.positionCaret(MAX_CHAR_SEARCH);
                    }

                    // The tree must point at the new copy before searchTextInCmdList prunes it.
                    otCmdTree.setRoot(dummyRoot);

                    searchTextInCmdList(searchTextFieldOT.getText());
                    // Clearing the field by hand returns it to the placeholder state.
                    if (newValue.length() == 0 && deleteSearchCommandIcon.isVisible()) {

                        resetSearchTextField();
                    }
                });
            }
        });
        // Escape restores the full tree and the placeholder without touching the selection.
        searchTextFieldOT.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent keyEvent) -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                Platform.runLater(() -> {
                    searchCommandIcon.setMouseTransparent(false);
                    dummyRoot = deepcopy(savedRoot);
                    otCmdTree.setRoot(dummyRoot);
                    resetSearchTextField();
                });
            }
        });
    }

    /**
     * Keyboard moves in the tree update the chosen command the same way a click does.
     */
    @FXML
    private void handleCmdGridKeyPressed(KeyEvent event) {
        getSelectedCmd();
    }

    /**
     * Accepts only digit strings, e.g. "1000" is added as a 1000 ms pause while "1.5" or an empty
     * field gives a warning; the field is cleared either way.
     */
    @FXML
    private void handleAddPauseInScript(MouseEvent event) {
        String pauseValue = pauseValueTextField.getText();
        pauseValueTextField.setText("");
        if (!pauseValue.matches("\\d+")) {
            this.getOtMainFxmlCtrl().openPopup("WARNING", "only digit are allowed (nb of ms) ", pauseValue + " not allowed. Example: 1000");

        } else {
            model.setRegisterPause(pauseValue);
            this.getOtMainFxmlCtrl().openPopup("INFO", "This pause has been added in the script : ", pauseValue + " ms");

        }
    }

    /**
     * Toggles script recording; stopping turns recording off and offers a save dialog when the
     * model reports a non-empty script.
     */
    @FXML
    private void handleRecordScript(MouseEvent event) {
        if (RECORD_ICON.equals(recordScriptIcon.getImage())) {
            model.setScriptRecord(true);
            addPauseScriptBtn.setDisable(false);
            recordScriptIcon.setImage(STOP_ICON);
            startStopRecordLbl.setText("Stop script recording");

        } else {
            startStopRecordLbl.setText("Start script recording");
            recordScriptIcon.setImage(RECORD_ICON);
            // The record button stays disabled while the save dialog is open and is enabled again
            // after it closes.
            recordScriptBtn.setDisable(true);
            // The chooser is built once, starting in the open chooser's last directory if that
            // exists, else in the user's home directory.
            if (scriptSaveFC == null) {
                scriptSaveFC = new FileChooser();
                scriptSaveFC.setTitle("Save Script");

                FileChooser.ExtensionFilter fileExtensions
                        = new FileChooser.ExtensionFilter("Text Files", "*.txt");

                scriptSaveFC.getExtensionFilters().add(fileExtensions);
                if (scriptExeFC != null) {
                    scriptSaveFC.setInitialDirectory(new File(scriptExeFC.getInitialDirectory().getAbsolutePath()));

                } else {
                    scriptSaveFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));

                }
                scriptSaveFC.setInitialFileName("myScript.txt");

            }
            // The model reports emptiness as a string, and only a value other than "true" opens
            // the save dialog.
            if (!"true".equalsIgnoreCase(model.getScriptIsEMPTY())) {
                model.getScriptFile();
                File file = scriptSaveFC.showSaveDialog(null);
                // Cancelling the dialog returns null, which leaves both the directory and the
                // model's folder unchanged.
                if (file != null) {
                    scriptSaveFC.setInitialDirectory(file.getParentFile());
                    model.setDefaultFolder(file);

                }
            }

            model.setScriptRecord(false);
            addPauseScriptBtn.setDisable(true);
            recordScriptBtn.setDisable(false);

        }

    }

    /**
     * Sends either the typed line or the selected command; typed text wins when both are present.
     */
    @FXML
    private void handlSendBtn(ActionEvent event) {
        cliCmdTxt.requestFocus();
        if (!cliCmdTxt.getText().isEmpty() || !selectedCmd.isEmpty()) {
            StringBuilder str;
            if (cliCmdTxt.getText().isEmpty()) {
                str = new StringBuilder(selectedCmd);
            } else {
                str = new StringBuilder(cliCmdTxt.getText());
            }
            // Removing before adding keeps the response listener registered exactly once, since
            // JavaFX properties accept the same listener twice.
            ModelFx.threadCmdLinePropty.removeListener(cmdRespLstn);
            ModelFx.threadCmdLinePropty.addListener(cmdRespLstn);

            // Parameters are appended only when the line is exactly the unedited selected command;
            // e.g. "a b" with values "" (mandatory, default "1") and "5" is sent as "a b 1 5".
            if (selectedCmd.equals(cliCmdTxt.getText())) {
                for (int i = 0; i < paramList.size(); i++) {
                    str.append(' ');

                    synchronized (model.otCmdParams) {
                        CommandParamItf param = model.otCmdParams.get(i);
                        if (!param.getIsOptional() && "".equals(paramList.get(i))) {
                            LOGGER.warn("Misssing " + param.getParameter() + " parameter, using default value");
                            str.append(param.getDefaultValue());
                        } else {
                            str.append(paramList.get(i));
                        }
                    }
                }
            }
            // Cleared on every path so old values never follow a later command.
            paramList.clear();

            controller.sendThreadCommandLine(str.toString());

            // A line equal to the newest history entry is not stored again; otherwise it is added,
            // the oldest entry is dropped past 200, and the index moves to the newest entry.
            if (cmdHistory.isEmpty() || !(cmdHistory.get(cmdHistory.size() - 1)).equals(str.toString())) {
                cmdHistory.add(str.toString());
                if (cmdHistory.size() > MAX_CMD_HISTORY) {
                    cmdHistory.remove(0);
                }

                cmdHistoryIndex = cmdHistory.size() - 1;
                addCmdToHistoryFile(str.toString());
            }
            selectedCmd = "";
            // The reset is queued on the FX thread after the send so the field and the tree are
            // cleared after this event.
            Platform.runLater(() -> {
                cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                cliCmdTxt.setText("");
                otCmdTree.getSelectionModel().clearSelection();
                paramGrid.getChildren().clear();
                getBtn.setVisible(false);
                cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
                cmdParamInfo.setText("");
                sendBtn.setText(SEND_COMMAND_LBL);
            });

        }
    }

    /**
     * Handles the command line keys: ENTER sends, while UP and DOWN walk the history.
     */
    @FXML
    private void handleCmdlineEdition(KeyEvent event) {

        if (event.getCode() == KeyCode.ENTER) {
            if (!sendBtn.isDisabled()) {
                // The text area has already taken the line break of the key: the line goes without it.
                cliCmdTxt.setText(cliCmdTxt.getText().replace("\n", ""));
                handlSendBtn(new ActionEvent());
            } else {
                Platform.runLater(() -> {
                    // With the send button disabled, the line break that the TextArea already
                    // inserted is removed, wherever the caret was. This runs later so that the
                    // key's own edit has been applied first.
                    cliCmdTxt.setText(cliCmdTxt.getText().replace("\n", ""));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            }
        } else if (event.getCode() == KeyCode.UP) {
            // UP moves back only when the field is not empty, so the first UP on an empty field
            // shows the newest entry; with history a, b, c and the index at 2 it shows c, then b.
            if (!cmdHistory.isEmpty()) {

                if (cmdHistoryIndex > 0 && !"".equals(cliCmdTxt.getText())) {
                    cmdHistoryIndex--;
                }

                Platform.runLater(() -> {
                    cliCmdTxt.setText(cmdHistory.get(cmdHistoryIndex));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            }
        } else if (event.getCode() == KeyCode.DOWN) {
            // DOWN moves forward until the newest entry; pressing it again there clears the field.
            if (cmdHistory.size() > 1 && cmdHistoryIndex < cmdHistory.size() - 1) {
                cmdHistoryIndex++;
                Platform.runLater(() -> {
                    cliCmdTxt.setText(cmdHistory.get(cmdHistoryIndex));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            } else {
                if (!cmdHistory.isEmpty() && cmdHistoryIndex == cmdHistory.size() - 1) {
                    cliCmdTxt.setText("");
                }
            }
        }
    }

    /**
     * Clearing the parameters and the text makes handlSendBtn send the bare selected command, the
     * read form of a command that has a getter.
     */
    @FXML
    private void handleGetBtn(ActionEvent event) {
        paramList.clear();
        cliCmdTxt.setText("");
        handlSendBtn(event);
    }

    @FXML
    private void handleScriptVerdictCB(ActionEvent event) {
        if (scriptVerdictCB.isSelected()) {
            model.setScriptVerdictEnabled(true);

        } else {
            model.setScriptVerdictEnabled(false);
        }

    }

    /**
     * Opens a script file; the chosen path goes to the model and its path is shown in the file
     * name field.
     */
    @FXML
    private void handleBrowseScriptBtn(ActionEvent event) {
        // Built once, starting in the save chooser's last directory if that exists, else in the
        // user's home directory.
        if (scriptExeFC == null) {
            scriptExeFC = new FileChooser();
            scriptExeFC.setTitle("Open Resource File");

            FileChooser.ExtensionFilter fileExtensions
                    = new FileChooser.ExtensionFilter("Text Files", "*.txt");

            scriptExeFC.getExtensionFilters().add(fileExtensions);
            if (scriptSaveFC != null) {
                scriptExeFC.setInitialDirectory(new File(scriptSaveFC.getInitialDirectory().getAbsolutePath()));

            } else {
                scriptExeFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));

            }

        }
        File file = scriptExeFC.showOpenDialog(mainBorderPane.getScene().getWindow());
        if (file != null) {
            scriptExeFC.setInitialDirectory(file.getParentFile());

        }

        // A cancelled dialog still passes null to the model and still clears the progress grid.
        model.setScriptFile(file);
        clearScriptProgress();
        if (model.getScriptFile() != null) {
            scriptFileNameTextField.setText(model.getScriptFile().getPath());

        }

    }

    /**
     * The button toggles: while the state is START_SCRIPT a click stops the run, otherwise it
     * loads and starts the file named in the text field.
     */
    @FXML
    private void handleStartScriptBtn(ActionEvent event) {
        if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_SCRIPT.name())) {
            //User stop script
            script.stopTimer();
            model.setScriptError(SCRIPT_STOPPED);
            model.setScriptStopped();
            if (scriptVerdictCB.isSelected()) {
                openVerdictPopup();
            }
            ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_SCRIPT.name());
        } else {
            //user start script
            ModelFx.scriptReadLinePropty.setValue(-1);
            ModelFx.threadCmdLinePropty.removeListener(cmdRespLstn);
            ModelFx.threadCmdLinePropty.addListener(cmdRespLstn);
            // Set before loading so the read-line listener accepts steps once index 0 is set.
            ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.START_SCRIPT.name());
            clearScriptProgress();
            model.getScriptLines().clear();
            model.setScriptFile(new File(scriptFileNameTextField.getText()));

            // The outcomes: a loaded file with steps starts; a loaded file with no steps stops
            // with an empty-script error; a file that failed to load is interrupted; a missing
            // file reports not found.
            boolean resultOfLoading = script.loadfile();
            boolean scriptFile = model.getScriptFile().isFile();
            if (scriptFile && resultOfLoading) {
                populateScriptProgress();
                if (model.getScriptLines().isEmpty()) {
                    ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_SCRIPT.name());
                    LOGGER.warn("Script file exist without any relevant actions");
                    model.setError(ModelAbstract.enumErrId.MDL_ERROR_SCRIPT_EMPTY, "", "");
                } else {
                    if (scriptVerdictCB.isSelected()) {
                        model.setScriptStarted(scriptFileNameTextField.getText());
                    }

                    // Setting index 0 makes otScriptReadLineProptyListener run the first step.
                    ModelFx.scriptReadLinePropty.setValue(0);
                }
            } else if (scriptFile) {
                interruptionScript();
                LOGGER.info("Script loading interruption");
            } else {
                model.setError(ModelAbstract.enumErrId.MDL_ERROR_SCRIPT_NOT_FOUND, "", "");
            }

        }

    }

    /**
     * Called back from the parameter grid: it builds the same line a send would and shows it in
     * the command field.
     */
    @Override
    public void specificActionOnCommandDetails() {

        StringBuilder str = new StringBuilder(selectedCmd);
        for (int i = 0; i < paramList.size(); i++) {
            str.append(" ");

            synchronized (model.otCmdParams) {
                CommandParamItf param = model.otCmdParams.get(i);
                if (!param.getIsOptional() && "".equals(paramList.get(i))) {
                    LOGGER.warn("Misssing " + param.getParameter() + " parameter, using default value");
                    str.append(param.getDefaultValue());
                } else {
                    str.append(paramList.get(i));
                }
            }
        }
        // Once parameters exist the field no longer equals selectedCmd, so a later send uses this
        // text as it is and does not append the parameters a second time.
        cliCmdTxt.setText(str.toString());
    }

    /**
     * Called back from the parameter grid with the parameter index and its new value; an index
     * outside paramList is logged and ignored.
     */
    @Override
    public void setCommandParam(int line, String newValue) {
        try {
            paramList.set(line, newValue);

        } catch (IndexOutOfBoundsException e) {
            LOGGER.error("Wrong parameter index");
            LOGGER.error(e);
        }

    }
    /**
     * Builds the command tree one level at a time: each name received is added under currItem and
     * queued, and the "Last command sent" marker moves on to the next queued item and requests its
     * subcommands; e.g. top level a, b, marker, then the children of a.
     */
    ChangeListener<String> cmdListLstn = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable,
                String oldValue, String newValue) {
            //TreeView <data = String>
            if (!"".equals(newValue)) {
                if ("Last command sent".equals(newValue)) {
                    currItem = cmdList.pollFirst();
                    if (null == currItem) {
                        // With the queue empty the walk is over, and the listener detaches itself
                        // until the next OPEN_DUT adds it again.
                        ModelFx.threadCmdListPropty.removeListener(this);
                    } else {
                        getSubcommand(currItem);

                    }
                } else {
                    TreeItem tree = new TreeItem(newValue);
                    cmdList.addLast(tree);
                    // The parent is fixed now, because currItem may change before the queued add
                    // runs on the FX thread.
                    TreeItem parentItem = (currItem == null) ? dummyRoot : currItem;
                    Platform.runLater(() -> {
                        parentItem.getChildren().add(tree);
                    });
                }
            }
        }

        // Asks the controller for the subcommands of the item's full command path.
        private void getSubcommand(TreeItem item) {
            StringBuilder command = getFullCmdTree(item);
            controller.getOtCmdList(command.toString());
        }

        // Prefixes each ancestor's value until it reaches one with a null value, the hidden root;
        // e.g. "c" under "b" under "a" gives "a b c".
        private StringBuilder getFullCmdTree(TreeItem item) {
            StringBuilder command = new StringBuilder(item.getValue().toString());
            TreeItem tempItem = item;
            while (tempItem.getParent() != null && tempItem.getParent().getValue() != null) {
                command.insert(0, " ");
                command.insert(0, tempItem.getParent().getValue().toString());
                tempItem = tempItem.getParent();
            }
            return command;
        }
    };

    /**
     * Appends each reply line to the history text, except while the explorer tab is selected.
     */
    ChangeListener<String> cmdRespLstn = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable,
                String oldValue, String newValue) {
            Platform.runLater(() -> {
                if (!exploTab.isSelected()) {
                    cliHistoryTxt.appendText("\n" + newValue);
                }
            });
        }
    };
    /**
     * Reacts only to clicks on a cell's text or on a non-empty cell, so clicks on empty rows
     * change nothing.
     */
    private final EventHandler<MouseEvent> selectCmdHandler = (MouseEvent event) -> {
        final Node node = event.getPickResult().getIntersectedNode();
        if (node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null)) {

            getBtn.setVisible(false);
            cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
            cmdParamInfo.setText("");
            sendBtn.setText(SEND_COMMAND_LBL);
            // A click in a filtered tree rebuilds the clicked path, puts back the full tree,
            // selects the same path there and scrolls to it, so getSelectedCmd works on the full
            // tree.
            if (fromSearchCmd) {
                TreeItem itm = (TreeItem) otCmdTree.getSelectionModel().getSelectedItem();
                if (itm != null) {
                    fromSearchCmd = false;
                    final StringBuilder name = new StringBuilder();
                    for (TreeItem eachItem = itm; eachItem != dummyRoot; eachItem = eachItem.getParent()) {
                        name.insert(0, eachItem.getValue());
                        name.insert(0, " ");
                    }
                    // Drops the leading space left by the loop.
                    selectedCmd = name.toString().substring(1);
                    dummyRoot = deepcopy(savedRoot);
                    otCmdTree.setRoot(dummyRoot);
                    retrieveSelectedItem(dummyRoot, selectedCmd);

                    otCmdTree.scrollTo(otCmdTree.getRow((TreeItem) otCmdTree.getSelectionModel().getSelectedItem()));
                    
                }

            }

            getSelectedCmd();
        }
    };
    /**
     * Runs the script one step per index change: an index in range executes that step, the first
     * index past the end finishes the run, and negative values such as -1 and -99 are ignored.
     */
    private ChangeListener<Number> otScriptReadLineProptyListener = new ChangeListener<Number>() {
        
        // Changes only whether the pane takes mouse input, done on the FX thread; the end of a run
        // calls it with false.
        private void lockUi(boolean transparency) {
            Platform.runLater(() -> {
                setMouseTransparent(transparency);
            });
        }
        
        // Moves the highlight from the previous label to the label at this index and scrolls in
        // proportion; e.g. index 5 of 20 labels sets vvalue 0.25.
        private void highlightProgressLine(Integer index) {
            Platform.runLater(() -> {
                if (currentScriptProgress >= 0) {
                    Label currLbl = (Label) scriptProgressGrid.getChildren().get(currentScriptProgress);
                    currLbl.getStyleClass().remove("selected-line");
                }
                Label lbl = (Label) scriptProgressGrid.getChildren().get(index);
                currentScriptProgress = index;
                lbl.getStyleClass().add("selected-line");
                scriptScrollPane.vvalueProperty().set((double) index / (double) scriptProgressGrid.getChildren().size());
            });
        }
        
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Careful there is one readline per line in the script
            if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_SCRIPT.name())) {
                // With 5 steps, indices 0 to 4 run steps and 5 ends the script; the pair's key
                // picks the label to highlight, since the grid holds one label per file line.
                if (newValue.intValue() >= 0 && newValue.intValue() < model.getScriptLines().size()) {
                    
                    Pair<Integer, String> p = model.getScriptLines().get(newValue.intValue());
                    model.setCurrentScriptLine(p);
                    highlightProgressLine(p.getKey());
                    script.processNextLine(p);

                } else if (newValue.intValue() >= 0) {
                    // end of script
                    model.setScriptStopped();
                    if (scriptVerdictCB.isSelected()) {
                        openVerdictPopup();
                    }

                    lockUi(false);
                    ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_SCRIPT.name());
                    LOGGER.info("End of script parsing");
                    System.gc();

                }

            }
        }
    };

    /**
     * The start button is enabled only for a non-empty file name while a device is open.
     */
    private ChangeListener<String> otScriptFileNameProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(() -> {

                if (!"".equals(newValue)) {
                    startScriptBtn.setDisable(!model.isDutOpenned());

                } else {
                    startScriptBtn.setDisable(true);
                }
            });
        }
    };
    /**
     * Each change to true while a script runs moves the read index on by one, which runs the next
     * step; a change to false does nothing.
     */
    private ChangeListener<Boolean> otContinueScriptBtnStatusPropertyListener = new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_SCRIPT.name())) {
                if (newValue) {
                    ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue().intValue() + 1);

                }

            }

        }

    };
    /**
     * The state string must be an enumTransitions constant name, because valueOf throws for any
     * other name.
     */
    private ChangeListener<String> otTransitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };

    /**
     * Queues the work on the FX thread, so transitions may be signalled from any thread; each case
     * enables, disables, shows or hides the controls for that state.
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {
        Platform.runLater(() -> {
            switch (transition) {
                case OPEN_DUT:
                    // Attaching the list listener before requesting the top-level list ("") means
                    // the first names received start the tree walk.
                    ModelFx.threadCmdListPropty.addListener(cmdListLstn);
                    controller.getOtCmdList("");
                    sendBtn.setDisable(false);
                    sendCommandLbl.setVisible(false);
                    startScriptBtn.setDisable(false);
                    getSelectedCmd();

                    // if EXplorer selected
                    if (selectorTabs.getSelectionModel().getSelectedItem().getText().equals(exploTab.getText())) {
                        MeshTabController m = (MeshTabController) exploTab.getContent();
                        m.exploreButton.setDisable(false);
                        m.okChannelBtn.setDisable(false);
                        m.okPanidBtn.setDisable(false);
                        m.channelField.setDisable(false);
                        m.panidField.setDisable(false);
                        controller.panidConfig(model.getComPortSelected(), "-1");
                        controller.channelConfig(model.getComPortSelected(), "-1");
                    }

                    break;

                case CLOSE_DUT:
                    ModelFx.threadCmdListPropty.removeListener(cmdListLstn);
                    // A walk cut short starts again from the root at the next opening.
                    cmdList.clear();
                    currItem = null;
                    // Emptying the root removes the whole command tree; the next OPEN_DUT builds
                    // it again.
                    dummyRoot.getChildren().clear();
                    sendBtn.setDisable(true);
                    getBtn.setVisible(false);
                    cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
                    cmdParamInfo.setText("");
                    sendBtn.setText(SEND_COMMAND_LBL);
                    paramGrid.getChildren().clear();
                    startScriptBtn.setDisable(true);
                    sendCommandLbl.setVisible(true);
                    resetSearchCmd();
                    resetSearchTextField();

                    // if EXplorer selected
                    if (selectorTabs.getSelectionModel().getSelectedItem().getText().equals(exploTab.getText())) {
                        MeshTabController m = (MeshTabController) exploTab.getContent();
                        // A running exploration is stopped before its controls are disabled and
                        // its fields cleared.
                        if (m.exploreButton.getText().equals("STOP")) {
                            m.exploreButton.fire();
                        }
                        m.exploreButton.setDisable(true);
                        m.okChannelBtn.setDisable(true);
                        m.okPanidBtn.setDisable(true);
                        m.panidField.setText("");
                        m.panidField.setDisable(true);
                        m.channelField.setText("");
                        m.channelField.setDisable(true);
                        m.log1.setText("");
                        m.log2.setText("");
                        // An open InfoBox is the last child of the explorer's left pane.
                        if (m.leftPane.getChildren().get(m.leftPane.getChildren().size() - 1) instanceof InfoBox) {
                            m.leftPane.getChildren().remove(m.leftPane.getChildren().size() - 1);
                            m.leftPaneUp.setMinHeight(m.leftPaneUp.getMinHeight() - 280);
                            m.leftPaneUp.setMaxHeight(m.leftPaneUp.getMaxHeight() - 280);
                            Platform.runLater(() -> {
                                m.bindLogger(0.0);
                            });
                        }

                    }
                    break;
                case INIT:
                    LOGGER.debug("Entering INIT transition");
                    sendBtn.setDisable(true);
                    sendBtn.setText(SEND_COMMAND_LBL);
                    sendBtn.setVisible(true);
                    cmdTab.setDisable(false);
                    scriptTab.setDisable(false);
                    recordScriptBtn.setVisible(true);
                    pauseValueTextField.setVisible(true);
                    addPauseScriptBtn.setVisible(true);
                    break;
                case SELECT_TAB_COMMAND_OT:
                    LOGGER.debug("Tab seletion changed: OT command");
                    // Shows the send and recording controls, and enables send only while a device
                    // is open.
                    startScriptBtn.setVisible(false);
                    sendBtn.setDisable(!model.isDutOpenned());
                    getBtn.setVisible(false);
                    getSelectedCmd();
                    sendBtn.setVisible(true);
                    recordScriptBtn.setVisible(true);
                    pauseValueTextField.setVisible(true);
                    addPauseScriptBtn.setVisible(true);

                    break;
                case SELECT_TAB_SCRIPT:
                    LOGGER.debug("Tab seletion changed: Script");
                    sendBtn.setVisible(false);
                    getBtn.setVisible(false);
                    startScriptBtn.setVisible(false);
                    startScriptBtn.setVisible(true);
                    // Start is enabled only for a non-empty script name while a device is open.
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()) || !model.isDutOpenned());
                    recordScriptBtn.setVisible(false);
                    pauseValueTextField.setVisible(false);
                    addPauseScriptBtn.setVisible(false);
                    resetSearchCmd();
                    break;
                case SELECT_TAB_EXPLORER:

                    LOGGER.debug("Tab selection changed: Explorer");
                    // While closed, the explorer's fields are cleared and an open InfoBox is
                    // removed; while open, the current settings are requested again.
                    MeshTabController m = (MeshTabController) exploTab.getContent();
                    if (!model.isDutOpenned()) {
                        m.panidField.setText("");
                        m.channelField.setText("");
                        if (m.leftPane.getChildren().get(m.leftPane.getChildren().size() - 1) instanceof InfoBox) {
                            m.leftPane.getChildren().remove(m.leftPane.getChildren().size() - 1);
                            m.leftPaneUp.setMinHeight(m.leftPaneUp.getMinHeight() - 280);
                            m.leftPaneUp.setMaxHeight(m.leftPaneUp.getMaxHeight() - 280);
                            Platform.runLater(() -> {
                                m.bindLogger(0.0);
                            });
                        }

                    } else {
                        controller.panidConfig(model.getComPortSelected(), "-1");
                        controller.channelConfig(model.getComPortSelected(), "-1");
                    }
                    m.exploreButton.setDisable(!model.isDutOpenned());
                    m.okChannelBtn.setDisable(!model.isDutOpenned());
                    m.okPanidBtn.setDisable(!model.isDutOpenned());
                    m.panidField.setDisable(!model.isDutOpenned());
                    m.channelField.setDisable(!model.isDutOpenned());

                    break;
                case START_SCRIPT:
                    LOGGER.debug("Entering START SCRIPT transition");
                    // The start button stays enabled as the stop button, while browsing and the
                    // command tab are locked for the whole run.
                    startScriptBtn.setDisable(false);
                    startScriptBtn.setText("STOP SCRIPT");
                    scriptSeparatorBox.setVisible(true);
                    browseScriptButton.setDisable(true);
                    cmdTab.setDisable(true);
                    break;
                case STOP_SCRIPT:
                    LOGGER.debug("Entering STOP SCRIPT transition");
                    startScriptBtn.setText("START SCRIPT");
                    browseScriptButton.setDisable(false);
                    cmdTab.setDisable(false);
                    break;
                // Any other state is turned into INIT, which comes back through the transition
                // listener and is handled above.
                default:
                    ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.INIT.name());
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");
                    break;
            }
        });
    }

    /**
     * Works out the command path of the selected item, asks the controller for its parameters
     * (they arrive through the parameter index property), puts it in the command field, and fills
     * its label, info and getter button from the matching otCmdList entry; with nothing selected
     * it does nothing.
     */
    private void getSelectedCmd() {

        final StringBuilder name = new StringBuilder();
        TreeItem itm = (TreeItem) otCmdTree.getSelectionModel().getSelectedItem();
        if (itm != null) {
            for (TreeItem eachItem = itm; eachItem != dummyRoot; eachItem = eachItem.getParent()) {
                name.insert(0, eachItem.getValue());
                name.insert(0, " ");
            }
            selectedCmd = name.toString().substring(1);
            paramList.clear();
            controller.getOtCmdParam(selectedCmd);
            cliCmdTxt.setText(selectedCmd);
            cliCmdTxt.positionCaret(cliCmdTxt.getLength());
            paramGrid.getChildren().clear();
            
            for (Iterator<ModelFx.OtCmd> it = ModelFx.otCmdList.iterator(); it.hasNext(); ) {
                ModelFx.OtCmd otc = it.next();

                if (otc.cmdName.equals(selectedCmd)) {
                    cmdParamLbl.setText(selectedCmd + " -" + PARAMETERS_DETAILS);
                    cmdParamInfo.setText(otc.cmdInfo);
                    getBtn.setVisible(otc.hasGetter);
                    // Commands with a getter show a GET button, and send is relabelled SET PARAM.
                    if (otc.hasGetter) {
                        sendBtn.setText(SET_PARAM_LBL);
                    } else {
                        sendBtn.setText(SEND_COMMAND_LBL);
                    }
                }
            }
            resetSearchCmd();
            resetSearchTextField();
        }
    }

    /**
     * Reads one command per line into a new list and points the index at the last one; a missing
     * file leaves the list empty, and a read error is logged, keeping any lines already read.
     */
    private void readCommandHistoryFile() {

        cmdHistory = new ArrayList<>();
        
        File file = Paths.get(System.getProperty("BackupPath"), CMD_HISTORY_FILE).toFile();
        if (file.exists()) {

            try (BufferedReader br = new BufferedReader(new FileReader(file))) {

                String line;
                while ((line = br.readLine()) != null) {
                    cmdHistory.add(line);
                }

                cmdHistoryIndex = cmdHistory.size() - 1;

            } catch (Exception e) {
                LOGGER.error("Exception occurred trying to read the command history file");
            }
        }
    }

    /**
     * Appends one command to the history file, creating the file first; if it cannot be created
     * the command is not written.
     */
    private void addCmdToHistoryFile(String cmd) {

        File file = Paths.get(System.getProperty("BackupPath"), CMD_HISTORY_FILE).toFile();
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    LOGGER.error("Could not create the command history file");
                    return;
                }

            } catch (IOException ex) {
                LOGGER.error("Exception occurred trying to create the command history file");
                return;
            }

        }
        // Index 199 means the in-memory list holds 200 entries, so the file's oldest line is
        // dropped before the new one is appended.
        if (cmdHistoryIndex == MAX_CMD_HISTORY - 1) {
            removeFirstLine();
        }

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true))) {

            bw.write(cmd + "\n");

        } catch (IOException e) {
            LOGGER.error("Exception occurred trying to write the command history file");

        }

    }

    /**
     * Filters only the top level: a top-level command stays, with all its children, when its name
     * or any name below it contains the text, and is otherwise removed.
     */
    private void searchTextInCmdList(String cmd) {
        List<Integer> listToRemove = new ArrayList<>();
        for (Iterator<TreeItem<String>> it = dummyRoot.getChildren().iterator(); it.hasNext(); ) {
            TreeItem<String> child = it.next();
            if (!textFoundInChild(child, cmd)) {
                listToRemove.add(dummyRoot.getChildren().indexOf(child));
            }
        }

        // Removing from the highest index down keeps the indices still to be removed valid.
        for (int i = listToRemove.size() - 1; i >= 0; i--) {
            TreeItem<String> itm = dummyRoot.getChildren().get(listToRemove.get(i));
            dummyRoot.getChildren().remove(itm);

        }
        // When nothing matches, the full tree comes back instead of an empty list.
        if (dummyRoot.getChildren().isEmpty()) {
            dummyRoot = deepcopy(savedRoot);
            otCmdTree.setRoot(dummyRoot);

        }

    }

    /**
     * Case-sensitive substring match on this item, then depth-first through its children, stopping
     * at the first match.
     */
    private boolean textFoundInChild(TreeItem<String> item, String cmd) {
        if (item.getValue().contains(cmd)) {
            return true;
        } else {
            for (Iterator<TreeItem<String>> it = item.getChildren().iterator(); it.hasNext(); ) {
                TreeItem<String> child = it.next();
                if (textFoundInChild(child, cmd)) {
                    return true;
                }
            }
        }
        return false;
    }
// Script part

    private void clearScriptProgress() {
        currentScriptProgress = -1;
        scriptProgressGrid.getChildren().clear();

    }

    /**
     * Asks whether to save the verdict, with a header telling success when the model's verdict is
     * "true" and failure otherwise; both answers mark the script stopped, and YES first asks the
     * model to save.
     */
    public void openVerdictPopup() {
        String subtitle;
        if (Boolean.toString(true).equals(model.getScriptVerdict())) {
            subtitle = "Script finished successfully";
        } else {
            subtitle = "ERROR found in script results.\n Save and check result file.";

        }
        
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Script verdict");
            alert.setHeaderText(subtitle);
            alert.setContentText("Do you want to save verdict in file ?");
            alert.initStyle(StageStyle.UNIFIED);
            alert.initOwner(mainBorderPane.getScene().getWindow());

            // icon in the dialod
            Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
            alertStage.getIcons().add(new Image(getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));
            DialogPane dialogPane = alert.getDialogPane();
            dialogPane.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
            alert.setGraphic(null);

            ButtonType buttonTypeOk = new ButtonType("YES", ButtonBar.ButtonData.OK_DONE);
            ButtonType buttonTypeCancel = new ButtonType("NO", ButtonBar.ButtonData.CANCEL_CLOSE);

            alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

            // showAndWait blocks this queued task until the user answers.
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == buttonTypeOk) {
                LOGGER.debug("User ask to save verdict");
                model.setSaveScriptVerdict(null);
                model.setScriptStopped();
            } else {
                LOGGER.debug("User do not ask to save verdict");
                model.setScriptStopped();
            }
        });
    }

    /**
     * Builds one label per file line, blank and comment lines included, so label indices match
     * line positions in the file.
     */
    private void populateScriptProgress() {
        currentScriptProgress = -1;

        try {
            List<String> lines = Files.readAllLines(model.getScriptFile().toPath(),
                    StandardCharsets.ISO_8859_1);
            Platform.runLater(() -> {
                int i = 0;
                for (String line : lines) {
                    Label lbl = new Label(line);
                    // line style
                    if (line.contains("Pause")) {
                        line = line.replaceAll("^\\s+", "");
                    } else {
                        line = line.replaceAll("\\s+", "");
                    }

                    // Comments get the blue style; lines that are not empty and start with no
                    // known keyword get the pink style and the malformed-line warning.
                    if (line.startsWith("#")) {
                        lbl.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
                    } else if (!line.startsWith("Send") && !line.startsWith("Wait") && !line.startsWith("Pause") && !line.startsWith("Loop") && !line.startsWith("EndLoop") && !line.isEmpty()) {
                        // Malformed line
                        lbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                        startscriptLbl.setText("At least one line is malformed and ignored");
                        startscriptLbl.setVisible(true);

                    }
                    GridPane.setConstraints(lbl, 0, i);
                    scriptProgressGrid.getChildren().add(lbl);
                    i++;
                }

            });

        } catch (IOException ex) {
            LOGGER.error("Could not read script file error: " + ex);
        }

    }
    
    /**
     * Copies values only, recursively; the copies are new TreeItems, so they start collapsed.
     */
    TreeItem<String> deepcopy(TreeItem<String> item) {
        TreeItem<String> copy = new TreeItem<>(item.getValue());
        for (TreeItem<String> child : item.getChildren()) {
            copy.getChildren().add(deepcopy(child));
        }
        
        return copy;
    }

    /**
     * Follows a space-separated path down from the given item and selects the last match; e.g. "a
     * b c" finds a, then b under it, then selects c; an unmatched path leaves the selection as it
     * was.
     */
    private void retrieveSelectedItem(TreeItem<String> item, String cmd) {

        String[] subCmd = cmd.split(" ");
        for (TreeItem<String> child : item.getChildren()) {
            if (child.getValue().equals(subCmd[0])) {
                if (subCmd.length > 1) {
                    retrieveSelectedItem(child, cmd.substring((cmd.indexOf(' ') + 1)));
                } else {
                    otCmdTree.getSelectionModel().select(child);
                    return;
                }

            }
        }
    }

    /**
     * Rewrites the history file without its first line, using newline endings.
     */
    private void removeFirstLine() {

        File historyFile = Paths.get(System.getProperty("BackupPath"), CMD_HISTORY_FILE).toFile();
        try (BufferedReader inFile = new BufferedReader(new FileReader(historyFile))) {
            String line = inFile.readLine();

            StringBuilder input = new StringBuilder("");
            while ((line = inFile.readLine()) != null) {
                input.append(line);
                input.append('\n');
            }

            try (FileOutputStream outFile = new FileOutputStream(historyFile)) {
                outFile.write(input.toString().getBytes());
            } catch (Exception e) {
                LOGGER.error("Problem writing history file.");
            }

        } catch (Exception e) {
            LOGGER.error("Problem reading history file.");
        }
    }

    /**
     * Detaches this pane's listeners on the static script, transition, parameter index and
     * response properties, then lets the explorer tab detach its own.
     */
    public void removeListeners() {
        ModelFx.scriptReadLinePropty.removeListener(otScriptReadLineProptyListener);
        ModelFx.continueScriptBtnStatusProperty.removeListener(otContinueScriptBtnStatusPropertyListener);
        ModelFx.scriptFileNamePropty.removeListener(otScriptFileNameProptyListener);
        ModelFx.transitionPropty.removeListener(otTransitionProptyListener);
        ModelFx.otCmdParamIndexPropty.removeListener(otCmdParamIndexListener);
        ModelFx.threadCmdLinePropty.removeListener(cmdRespLstn);

        if (exploTab.getContent() instanceof MeshTabController) {
            MeshTabController temp = (MeshTabController) exploTab.getContent();
            temp.removeListeners();
        }

    }

    /**
     * Deletes the history file and empties the list; a failed delete is only logged, and the list
     * is cleared anyway.
     */
    private void deleteFileHistory() {
        
        File file = Paths.get(System.getProperty("BackupPath"), CMD_HISTORY_FILE).toFile();
        
        try {
            Files.delete(file.toPath());
        } catch (Exception e) {
            LOGGER.warn("Unable to delete OT command file history whereas it exists");
        }
        
        cmdHistoryIndex = 0;
        cmdHistory.clear();

    }

    /**
     * Stops a run from outside the pane; -99 is negative, so the read-line listener ignores it and
     * no further step runs.
     */
    public void stopScript() {
        script.stopTimer();

        ModelFx.scriptReadLinePropty.setValue(-99);
        model.setScriptError(SCRIPT_STOPPED);
        model.setScriptStopped();
        if (scriptVerdictCB.isSelected()) {
            openVerdictPopup();
        }
        ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_SCRIPT.name());
    }

    /**
     * Same as stopScript but without the verdict popup; used when a script file exists but fails
     * to load.
     */
    public void interruptionScript() {
        
        script.stopTimer();
        ModelFx.scriptReadLinePropty.setValue(-99);
        model.setScriptError(SCRIPT_STOPPED);
        model.setScriptStopped();
        ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_SCRIPT.name());

    }

    /**
     * Puts back the full tree and reselects the current command path in it, but only while a
     * search text is present.
     */
    private void resetSearchCmd() {

        // With no search begun there is no saved tree to bring back.
        if (!SEARCH_CMD.equals(searchTextFieldOT.getText()) && !searchTextFieldOT.getText().isEmpty() && savedRoot != null) {
            
            Platform.runLater(() -> {
                searchCommandIcon.setMouseTransparent(false);

                dummyRoot = deepcopy(savedRoot);

                otCmdTree.setRoot(dummyRoot);

                retrieveSelectedItem(dummyRoot, selectedCmd);

                otCmdTree.scrollTo(otCmdTree.getRow((TreeItem) otCmdTree.getSelectionModel().getSelectedItem()));
            });
        }

    }

    /**
     * Returns the search field to its grey placeholder and magnifier icon, and marks the tree as
     * no longer filtered.
     */
    private void resetSearchTextField() {
        
        Platform.runLater(() -> {
            fromSearchCmd = false;
            searchCommandIcon.setMouseTransparent(false);
            deleteSearchCommandIcon.setMouseTransparent(true);

            searchTextFieldOT.setStyle("-fx-text-fill: rgb(185,196,202);"
                    + "-fx-background-color: white;"
                    + "-fx-border-radius: 5 5 5 5;"
                    + "-fx-border-color:rgb(57,169,220);"
                    + "-fx-background-radius: 5 5 5 5;");
            searchTextFieldOT.setText(SEARCH_CMD);
            searchCommandIcon.setVisible(true);
            deleteSearchCommandIcon.setVisible(false);
            searchCommandIcon.setVisible(true);
            searchCommandIcon.toFront();
        });
    }

    static final boolean RESET_IS_AVAILABLE = false;

    /**
     * @return the otMainFxmlCtrl
     */
    public FXMLController getOtMainFxmlCtrl() {
        return otMainFxmlCtrl;
    }

}
