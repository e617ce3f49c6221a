/*
 * Drives a four-step wizard pane for IEEE 802.15.4 packet-error-rate tests between a tester board
 * and a device under test: connect tester, configure tester, configure device, configure settings,
 * then start or stop the test. Buttons do not swap panes themselves; they write a transition name
 * into the model's transitionPropty, whose listener calls manageControls, which resets the
 * controls on the JavaFX thread and shows the matching pane through updateStackPane. The text of
 * the next button stands for the current step, and both the next and back handlers switch on it.
 * Starting a test registers listeners on the model's measurement and end-of-test properties; they
 * forward results to the mode-selection controller and fire the stop transition. The constructor
 * must store the controller and model before loading the FXML, because initialize runs during that
 * load and uses them.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IEEE 802.15.4 Advanced Controller
 */
public class Ieee802154PaneAdvController extends Ieee802154Pane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneAdvController.class.getName());

    @FXML
    private Label mainLabel;

    @FXML
    private Label nbOfTransmittedLbl;

    @FXML
    private Label chanelListLbl;

    @FXML
    private Label fileEmptyWarn;

    @FXML
    private CheckBox measContinuousCB;

    @FXML
    private CheckBox multipleChannelCB;

    @FXML
    private CheckBox saveVerdictCB;

    @FXML
    private TextField nbOfTransmittedFrame;

    @FXML
    private TextField channelList;

    @FXML
    private Button recordRFBtn;

    @FXML
    private ComboBox<String> rxFrequencyCombo;

    /**
     * A Group rather than a button, so it reacts through mouse handlers; those handlers cast their
     * event to MouseEvent for the cursor and mode-change calls.
     */
    @FXML
    private Group backBtn;

    /**
     * Its text is one of the BTN_ constants and stands for the current wizard step; the next and
     * back handlers both switch on it, and a text outside those constants only logs.
     */
    @FXML
    private Button nextStack;

    @FXML
    private Button openTesterBtn;

    /**
     * Children are picked by position: indexes 0 to 3 must line up with the keys of stackPane,
     * since updateStackPane and goBack show the child at the matched index.
     */
    @FXML
    private StackPane perStackPane;

    @FXML
    private ComboBox<String> testerComPortsCombo;

    @FXML
    private Label closeDeviceLbl;

    @FXML
    private ComboBox<String> powerCombo;

    @FXML
    private ComboBox<String> txFrequencyCombo;

    @FXML
    private TextArea testerBoardRev;

    /**
     * The next and back handlers compare against these texts, so changing one string changes which
     * case a click lands in.
     */
    protected static final String BTN_CONFIGURE_TESTER = "CONFIGURE TESTER";
    protected static final String BTN_CONFIGURE_DUT = "CONFIGURE DUT";
    protected static final String BTN_CONFIGURE_PARAM = "CONFIGURE PARAM";
    protected static final String BTN_START_TEST = "START TEST";
    protected static final String BTN_STOP_TEST = "STOP TEST";

    protected static final String BTN_CONNECT = "CONNECT";
    protected static final String BTN_DISCONNECT = "DISCONNECT";

    /**
     * Maps a child index of perStackPane to a pane title; it is static and filled in the
     * constructor, so every instance writes the same four entries again.
     */
    private static final Map<Integer, String> stackPane = new HashMap<>();
    /**
     * Maps a pane title to the text the next button shows while that pane is visible, e.g.
     * "Connect tester" gives CONFIGURE TESTER, whose click fires the CONFIGURE_TESTER transition.
     */
    private static final Map<String, String> btnMapping = new HashMap<>();

    /**
     * Index into the frequency list used as the first value of both frequency combos.
     */
    private int defaultChannel = 0;

    private Ieee802154PaneModeSelectionController ieee802154PaneMainController;
    private Controller controller;
    private ModelFx modelFx;

    /**
     * Taken from the port combo selection; it becomes an empty string when the selection clears
     * and is null before the first selection.
     */
    private String nameOfTesterComPort;

    /**
     * Created anew on each CONFIGURE_PARAM transition and shown or hidden by the multi-channel
     * check box.
     */
    private LabelWithPopup popupChannelList;

    /**
     * Border styles: the first marks the channel list as accepted, the second marks an entry
     * outside channels 11 to 26.
     */
    private static final String ENABLE_COLOR_STRING = "-fx-border-color: rgb(57,169,220)";
    private static final String WARNING_COLOR_STRING = "-fx-border-color: rgb(212,0,122)";

    /**
     * Frame bytes and options sent unchanged with every test start; at start time the three
     * options are joined with spaces into one string, giving "0 0 0xff".
     */
    private static final String FRAME = "0x0B,0x01,0x00,0x01,0xd1,0xd2,0xd3,0xd4,0xd5,0xd6";
    private static final String FRAME_DELAY = "0";
    private static final String STOP_ON_TX_FAILED = "0";
    private static final String RSSI_THRESHOLD = "0xff";

    /**
     * Channel numbers for a continuous test, rebuilt by fillFreqList before each start; static, so
     * it is shared by every instance.
     */
    private static final ArrayList<Integer> freqIndexList = new ArrayList<>();

    /**
     * One-shot listener: the combo click handler adds it after asking for ports, and it removes
     * itself after the first change it sees.
     */
    private ChangeListener<String> comPortsProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // The model reports ports as one string separated by semicolons, e.g. "COM3;COM4"
            // gives two entries; an empty string empties the combo.
            if ("".equals(newValue)) {
                populateDeviceList(null);
            } else {
                populateDeviceList(newValue.split(";"));
            }
            // Removing here keeps later port updates from refilling the combo until the user
            // clicks it again.
            modelFx.comPortsPropty.removeListener(this);
        }
    };

    public Ieee802154PaneAdvController(Controller mainController, ModelFx mainModel, Ieee802154PaneModeSelectionController paneSelection) {

        stackPane.put(0, "Connect tester");
        stackPane.put(1, "Configure tester");
        stackPane.put(2, "Configure Device Under Test (DUT)");
        stackPane.put(3, "Configure Additionnal Settings");

        btnMapping.put("Connect tester", BTN_CONFIGURE_TESTER);
        btnMapping.put("Configure tester", BTN_CONFIGURE_DUT);
        btnMapping.put("Configure Device Under Test (DUT)", BTN_CONFIGURE_PARAM);
        btnMapping.put("Configure Additionnal Settings", BTN_START_TEST);

        controller = mainController;
        ieee802154PaneMainController = paneSelection;
        modelFx = mainModel;

        /*Set fxml root*/
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Iee802154PaneAdvTest.fxml"));
        // Root and controller are this object, so the FXML builds into this pane and injects into
        // its fields.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        // Anchors the pane to every edge of an AnchorPane parent so it fills it.
        AnchorPane.setBottomAnchor(this, 0.0);
        AnchorPane.setTopAnchor(this, 0.0);
        AnchorPane.setRightAnchor(this, 0.0);
        AnchorPane.setLeftAnchor(this, 0.0);

        try {
            // Loading injects the @FXML fields and calls initialize; every handler below needs
            // those fields.
            fxmlLoader.load();

            testerComPortsCombo.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    /*get the updated Com ports and wait user selection*/
                    controller.getComPorts();
                    // Resetting to "-" before adding the listener makes the next reported list a
                    // change even if it equals the previous one, and this reset itself is not seen
                    // by the listener.
                    modelFx.comPortsPropty.set("-");
                    modelFx.comPortsPropty.addListener(comPortsProptyListener);
                }
            });

            testerComPortsCombo.getSelectionModel().selectedItemProperty()
                    .addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                        // Selection changes are applied through runLater so the field and button
                        // update on the JavaFX thread.
                        Platform.runLater(() -> {
                            // A null item, from a cleared selection or an emptied list, disables
                            // connecting until a port is chosen again.
                            if (!(newValue == null)) {
                                nameOfTesterComPort = newValue;
                                openTesterBtn.setDisable(false);
                            } else {
                                nameOfTesterComPort = "";
                                testerComPortsCombo.getSelectionModel().clearSelection();
                                openTesterBtn.setDisable(true);
                            }
                        });
                    });

            /* Open or close tester **/
            openTesterBtn.setOnAction(new EventHandler() {
                @Override
                public void handle(Event ev) {
                    // The same button connects or disconnects depending on the model's tester
                    // state; its CONNECT/DISCONNECT label only changes when the OPEN_TESTER or
                    // CLOSE_TESTER transition arrives.
                    if (modelFx.isTesterOpenned() == false) {
                        if (!testerComPortsCombo.getValue().isEmpty()) {
                            // With no device open and the highlighted port equal to the chosen
                            // tester port, the port selected for the device is blanked and
                            // TESTER_CONNECTED is fired before the port opens, so the device does
                            // not keep the tester's port.
                            if (modelFx.isDutOpenned() == false && modelFx.getComPortHighLightValue().equals(nameOfTesterComPort)) {
                                modelFx.setComPortSelected(" - ");
                                modelFx.transitionPropty.set(ModelAbstract.enumTransitions.TESTER_CONNECTED.name());
                            }
                            mainModel.setTesterComPort(nameOfTesterComPort);
                            controller.openComPort(nameOfTesterComPort, "MODE_802154", "TESTER");
                        }
                    } else {
                        // Closing uses the stored port name; the label returns to CONNECT through
                        // the CLOSE_TESTER transition.
                        controller.closeComPort(nameOfTesterComPort);
                    }
                }
            });

            nextStack.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    // The button text names the step to go to; each case fires the matching
                    // transition, and manageControls then swaps the pane and relabels the button.
                    switch (nextStack.getText()) {
                        case BTN_CONFIGURE_TESTER:
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_TESTER.name());
                            break;

                        case BTN_CONFIGURE_DUT:
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_DUT.name());
                            break;

                        case BTN_CONFIGURE_PARAM:
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_PARAM.name());

                            break;

                        case BTN_START_TEST:
                            // The frame count is read first, so that a count that cannot be read
                            // leaves the pane as it is.
                            int nbFrame = Integer.parseInt(nbOfTransmittedFrame.getText());
                            /* reinit to false to acknowledge model indicator */
                            modelFx.enfOfTestPropty.setValue(false);
                            // Setting -1 makes any later measurement number other than -1 a
                            // change, so the listener added below fires on the first result.
                            modelFx.newMeasPropty.setValue(-1);

                            // These listeners are added only here; the end-of-test one removes
                            // itself when it fires, and the measurement one is removed on
                            // STOP_ADV_TEST.
                            modelFx.enfOfTestPropty.addListener(enfOfTestProptyListener);
                            modelFx.newMeasPropty.addListener(newMeasProptyListener);

                            if (multipleChannelCB.isSelected()) {
                                // The single-channel title takes the channel number from the last
                                // three characters of the rx combo value with ")" dropped, e.g. a
                                // value ending "15)" gives 15, plus the value's first eight
                                // characters.
                                ieee802154PaneMainController.initiateChart("Multi-channel test");
                            } else if (measContinuousCB.isSelected()) {
                                /* Set single channel chart label */
                                ieee802154PaneMainController.initiateChart("Channel "
                                        + Integer.parseInt(rxFrequencyCombo.getValue().substring(rxFrequencyCombo.getValue().length() - 3, rxFrequencyCombo.getValue().length()).replace(")", "")) + " ("
                                        + rxFrequencyCombo.getValue().substring(0, 8) + ")");
                            }

                            // Fired before the tester commands so the controls are locked while
                            // the test runs.
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_ADV_TEST.name());

                            // Saving checked while the warning still shows means the record button
                            // has not reported a file; the controller's report-file flag is then
                            // set and the warning hidden.
                            if (saveVerdictCB.isSelected() && fileEmptyWarn.isVisible()) {
                                controller.setReportFileMeas(true);
                                fileEmptyWarn.setVisible(false);
                            }

                            // The power text loses its last three characters and any "+" before
                            // parsing, e.g. "+5 dBm" gives "+5 ", then "5 ", then 5.
                            int power = Integer.parseInt((powerCombo.getValue()).substring(0, (powerCombo.getValue().length()-3)).replace("+","").trim());

                            /*Advanced options - Default config not editable*/
                            String frameOption = FRAME_DELAY + " " + STOP_ON_TX_FAILED + " " + RSSI_THRESHOLD;

                            if (measContinuousCB.isSelected()) {
                                // With multi-channel off this fills the list with the rx channel
                                // only; with it on, the channel list text is expanded.
                                fillFreqList(multipleChannelCB.isSelected());

                                controller.start802154PERTestContinuous(modelFx.getComPortSelected(), nameOfTesterComPort, freqIndexList,
                                        power, nbFrame, FRAME, multipleChannelCB.isSelected(), ieee802154PaneMainController.getRfReportFile(), frameOption);
                            } else {
                                // Rx and tx channel numbers are parsed the same way as in the
                                // chart title, from the last three characters of each combo value.
                                int rxFrequency = Integer.parseInt(rxFrequencyCombo.getValue().substring(rxFrequencyCombo.getValue().length() - 3, rxFrequencyCombo.getValue().length()).replace(")", ""));

                                int txFrequency = Integer.parseInt(txFrequencyCombo.getValue().substring(txFrequencyCombo.getValue().length() - 3, txFrequencyCombo.getValue().length()).replace(")", ""));

                                controller.start802154PERTestSingle(modelFx.getComPortSelected(), nameOfTesterComPort, rxFrequency, txFrequency, power, nbFrame, FRAME, frameOption);
                            }
                            break;

                        case BTN_STOP_TEST:
                            // The controller stops the running test first; the transition then
                            // restores the controls.
                            controller.interruptionTest();
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_ADV_TEST.name());
                            break;

                        default:
                            LOGGER.info("Unknow stack pane !!!");
                    }
                }
            });

            backBtn.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    // Back also switches on the next button text: each case fires the transition
                    // of the step before the one currently shown.
                    switch (nextStack.getText()) {
                        case BTN_CONFIGURE_TESTER:
                            /* Go back to device selection state but keep tester opened*/
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.OPEN_TESTER.name());
                            // The cast holds because this handler is registered through
                            // setOnMouseClicked.
                            ieee802154PaneMainController.handleChangeTestMode((MouseEvent) ev);
                            break;

                        case BTN_CONFIGURE_DUT:
                            /*Go back to tester connect mode*/
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.TESTER_CONNECTION.name());
                            break;

                        case BTN_CONFIGURE_PARAM:
                            /*Go previous step configure tester mode*/
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_TESTER.name());
                            break;

                        case BTN_START_TEST:
                            /*Go previous step of configuration param*/
                            modelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_DUT.name());
                            break;

                        default:
                            LOGGER.info("Unknow stack pane !!! " + nextStack.getText());
                    }
                }
            });

            // Hovering switches between the hand and default cursor through the mode-selection
            // controller.
            backBtn.setOnMouseEntered(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    ieee802154PaneMainController.showHandCursor((MouseEvent) ev);
                }
            });

            backBtn.setOnMouseExited(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    ieee802154PaneMainController.showDefaultCursor((MouseEvent) ev);
                }
            });

            measContinuousCB.setOnAction(new EventHandler() {
                @Override
                public void handle(Event ev) {
                    // Multi-channel can be chosen only while continuous mode is checked.
                    multipleChannelCB.setDisable(!measContinuousCB.isSelected());

                    // Unchecking continuous also unchecks multi-channel and hides its channel
                    // list, since the check box takes the continuous state.
                    if (multipleChannelCB.isSelected()) {
                        multipleChannelCB.setSelected(measContinuousCB.isSelected());
                        channelList.setVisible(measContinuousCB.isSelected());
                        chanelListLbl.setVisible(measContinuousCB.isSelected());
                    }

                    /*Report file controls are only enabled in continuous mode*/
                    recordRFBtn.setDisable(!measContinuousCB.isSelected());
                    fileEmptyWarn.setDisable(!measContinuousCB.isSelected());
                    saveVerdictCB.setDisable(!measContinuousCB.isSelected());

                    /*Enable or disable large scale if continuous is selected*/
                    ieee802154PaneMainController.setLargeDisplayButtonVisible(measContinuousCB.isSelected());
                }
            });

            // Reverting fires this listener again with the old text, which passes the check, so it
            // does not loop.
            nbOfTransmittedFrame.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                if (!newValue.isEmpty()) {
                    // Anything but a number from 1 to 100000 is reverted to the previous text. An
                    // empty field is let through, and the start action then does not start.
                    if (!newValue.matches("\\d{1,6}") || Integer.parseInt(newValue) == 0 || Integer.parseInt(newValue) > 100000) {
                        nbOfTransmittedFrame.setText(oldValue);
                    }
                }
            });

            saveVerdictCB.setOnAction(new EventHandler() {
                @Override
                public void handle(Event ev) {
                    // The record button and the missing-file warning appear together with the save
                    // option; unchecking also passes false to recordRFReport.
                    recordRFBtn.setVisible(saveVerdictCB.isSelected());
                    fileEmptyWarn.setVisible(saveVerdictCB.isSelected());
                    if (!saveVerdictCB.isSelected()) {
                        ieee802154PaneMainController.recordRFReport(false);
                    }
                }
            });

            multipleChannelCB.setOnAction(new EventHandler() {
                @Override
                public void handle(Event ev) {
                    channelList.setVisible(multipleChannelCB.isSelected());
                    chanelListLbl.setVisible(multipleChannelCB.isSelected());
                    popupChannelList.setVisible(multipleChannelCB.isSelected());
                    // Unchecking puts only the rx channel in the list and resets the text to
                    // 11-26, the range the popup describes as all channels.
                    if (!multipleChannelCB.isSelected()) {
                        fillFreqList(false);
                        channelList.setText("11-26");
                    } else {
                        fillFreqList(true);
                    }
                    // Continuous mode is locked while multi-channel is on, so continuous cannot be
                    // unchecked under it.
                    measContinuousCB.setDisable(multipleChannelCB.isSelected());
                }
            });

            recordRFBtn.setOnAction(new EventHandler() {
                @Override
                public void handle(Event ev) {
                    // recordRFReport(true) reports whether a report file was set; the warning
                    // stays visible while it returns false.
                    fileEmptyWarn.setVisible(!ieee802154PaneMainController.recordRFReport(true));
                }
            });

            /**
             * CHANNEL LIST FIELD MANAGEMENT
             *
             */
            channelList.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                /* List of numbers and ranges separated by commas */
                String listRegEx = "(?!,,|,-|-,|-|,)^\\d*(-\\d*)?(?:,\\d*(?:-\\d*)?)*+$";
                // The pattern accepts only digits, commas and dashes inside ranges and rejects a
                // leading comma or dash; other text is reverted and the border reset, e.g. "a" or
                // "-11" reverts while "11,13-20,26" is kept.
                if (newValue.matches(listRegEx)) {
                    channelList.setStyle(ENABLE_COLOR_STRING);
                    // Accepted text is then range-checked: empty pieces between commas or numbers
                    // outside 11 to 26 turn the border to the warning color but keep the text,
                    // e.g. "11,30", "11,,12" and an empty field all warn.
                    String[] str = newValue.split(",");

                    for (int i = 0; i < str.length; i++) {
                        if (!str[i].contains("-")) {
                            if (str[i].isEmpty() || Integer.parseInt(str[i]) < 11 || Integer.parseInt(str[i]) > 26) {
                                channelList.setStyle(WARNING_COLOR_STRING);
                            }
                        }
                    }

                    // The second pass applies the same bounds to both ends of each range, e.g.
                    // "13-27" warns because of 27.
                    for (int i = 0; i < str.length; i++) {
                        String[] subStr = str[i].split("-");
                        for (int j = 0; j < subStr.length; j++) {
                            if (subStr[j].isEmpty() || Integer.parseInt(subStr[j]) < 11 || Integer.parseInt(subStr[j]) > 26) {
                                channelList.setStyle(WARNING_COLOR_STRING);
                            }
                        }
                    }
                } else {
                    channelList.setText(oldValue);
                    channelList.setStyle(ENABLE_COLOR_STRING);
                }
            });
        } catch (IOException exception) {
            LOGGER.error("Could not Load Iee802154PaneAdvTest.fxml file" + exception);
        }
    }

    /**
     * Stops the test from outside this pane and resets the start button and report controls on the
     * JavaFX thread; it fires no transition and leaves the measurement listener registered.
     */
    @Override
    public void stopMeasurement() {
        Platform.runLater(() -> {
            controller.interruptionTest();
            nextStack.setText(BTN_START_TEST);
            backBtn.setDisable(false);
            recordRFBtn.setDisable(false);
            // Unchecking save and hiding the record button and warning leave the report option off
            // for the next run.
            saveVerdictCB.setSelected(false);
            recordRFBtn.setVisible(saveVerdictCB.isSelected());
            fileEmptyWarn.setVisible(saveVerdictCB.isSelected());
        });
    }

    @Override
    public String getNameOfTesterComPort() {
        return nameOfTesterComPort;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        modelFx.transitionPropty.addListener(transitionProptyListener);

        // Multi-channel and the report controls start disabled; the continuous check box enables
        // them.
        multipleChannelCB.setDisable(true);

        nbOfTransmittedLbl.setVisible(true);
        nbOfTransmittedFrame.setVisible(true);

        chanelListLbl.setVisible(false);
        channelList.setVisible(false);

        fileEmptyWarn.setVisible(false);

        recordRFBtn.setVisible(false);
        recordRFBtn.setDisable(true);

        fileEmptyWarn.setDisable(true);
        saveVerdictCB.setDisable(true);

        /*Get Frequencies*/
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        // The frequency and power lists are used as string collections; both frequency combos
        // start at index defaultChannel and the power combo at its first entry.
        rxFrequencyCombo.getItems().addAll(frequencies);
        rxFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
        rxFrequencyCombo.setValue(frequencies.get(defaultChannel));

        /*Get back to the main stack*/
        backBtn.setVisible(true);
        backBtn.setDisable(false);
        // Next and connect stay disabled until a tester port is chosen and opened.
        nextStack.setDisable(true);
        openTesterBtn.setDisable(true);

        /*Get Powers*/
        Ieee802154Powers powers = new Ieee802154Powers();
        powerCombo.getItems().addAll(powers);
        powerCombo.setPromptText(powers.get(0));
        powerCombo.setValue(powers.get(0));

        txFrequencyCombo.getItems().addAll(frequencies);
        txFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
        txFrequencyCombo.setValue(frequencies.get(defaultChannel));
        // A ChangeListener is not called when a property is set to the value it already holds, so
        // this only sets up the first pane if the model held another transition.
        modelFx.transitionPropty.set(ModelAbstract.enumTransitions.TESTER_CONNECTION.name());
    }

    /* Enable conect button after a tester open error */
    @Override
    public void testerOpenError() {
        // Puts the tester controls back in the disconnected layout on the JavaFX thread after a
        // failed open, so another port can be chosen.
        Platform.runLater(() -> {
            openTesterBtn.setText(BTN_CONNECT);
            nextStack.setDisable(true);
            testerComPortsCombo.setDisable(false);
            closeDeviceLbl.setVisible(false);
            backBtn.setVisible(true);
        });
    }

    @Override
    public void populateDeviceList(String[] devList) {
        // The null check covers calls that arrive before the FXML has been loaded.
        if (testerComPortsCombo != null) {
            Platform.runLater(() -> {
                testerComPortsCombo.getItems().clear();
                if (devList != null) {
                    testerComPortsCombo.getItems().addAll(devList);
                }
                // Going through 0 forces a change of visibleRowCount even when the count is
                // unchanged, so the list height follows the new items, e.g. three ports give three
                // rows.
                testerComPortsCombo.setVisibleRowCount(0);
                testerComPortsCombo.setVisibleRowCount(testerComPortsCombo.getItems().size());
                // If an item was selected, the selection listener now gets null and disables the
                // connect button until a new pick.
                testerComPortsCombo.getSelectionModel().clearSelection();
            });
        }
    }

    /* Get next form stack pane */
    private void updateStackPane(String pane) {

        // Hides every child of perStackPane, shows the one whose index maps to the given title,
        // and sets the heading and next-button text. The heading adds the tester port for the
        // tester step and the device port for the device step; on the first pane the back button
        // and close label follow the tester state through updateBackBtn.
        Node nodeToHide;

        for (Node node : perStackPane.getChildren()) {
            if (node.isVisible()) {
                node.setVisible(false);
            }
        }

        for (Map.Entry<Integer, String> paneOfStack : stackPane.entrySet()) {
            if (paneOfStack.getValue().equals(pane)) {
                nodeToHide = perStackPane.getChildren().get(paneOfStack.getKey());
                nodeToHide.setVisible(true);

                switch (pane) {
                    case "Configure tester":
                        mainLabel.setText(pane + " (" + nameOfTesterComPort + ")");
                        break;

                    case "Configure Device Under Test (DUT)":
                        mainLabel.setText(pane + " (" + modelFx.getComPortSelected() + ")");
                        break;

                    default:
                        mainLabel.setText(pane);
                        break;
                }

                if (pane.equals("Connect tester")) {
                    updateBackBtn();
                } else {
                    backBtn.setVisible(true);
                    closeDeviceLbl.setVisible(false);
                }
            }
            // Runs for every map entry but always writes the text for the given pane; a title with
            // no mapping sets null text.
            nextStack.setText(btnMapping.get(pane));
        }
    }

    /**
     * Applies one transition to the controls inside runLater, so the updates run on the JavaFX
     * thread whichever thread set the transition. Step transitions also set the breadcrumbs and
     * call updateStackPane; the others lock or unlock controls.
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {
        Platform.runLater(() -> {
            switch (transition) {
                // While running, Stop is the one enabled wizard action: back, multi-channel,
                // report, channel list and frame count are locked, and
                // resetTesterComPortsCombo(true) disables the rx combo.
                case START_ADV_TEST:
                    nextStack.setText(BTN_STOP_TEST);
                    nextStack.setDisable(false);
                    backBtn.setDisable(true);
                    multipleChannelCB.setDisable(true);

                    saveVerdictCB.setDisable(true);
                    channelList.setDisable(true);
                    nbOfTransmittedFrame.setDisable(true);
                    recordRFBtn.setDisable(true);

                    lockUi(false);
                    resetTesterComPortsCombo(true);
                    ieee802154PaneMainController.setBreadcrumbs(false);

                    LOGGER.info("802154 Receiver started");
                    break;

                // Restores the start label, drops the measurement listener added at start,
                // unchecks saving and unlocks the channel list and frame count.
                case STOP_ADV_TEST:
                    nextStack.setText(BTN_START_TEST);
                    backBtn.setDisable(false);

                    resetTesterComPortsCombo(false);

                    saveVerdictCB.setSelected(false);
                    recordRFBtn.setVisible(saveVerdictCB.isSelected());
                    fileEmptyWarn.setVisible(saveVerdictCB.isSelected());

                    modelFx.newMeasPropty.removeListener(newMeasProptyListener);
                    ieee802154PaneMainController.setBreadcrumbs(true);

                    // The multi-channel and report controls stay for continuous mode only.
                    multipleChannelCB.setDisable(!measContinuousCB.isSelected());

                    saveVerdictCB.setDisable(!measContinuousCB.isSelected());
                    channelList.setDisable(false);
                    nbOfTransmittedFrame.setDisable(false);
                    recordRFBtn.setDisable(!measContinuousCB.isSelected());

                    lockUi(false);
                    LOGGER.info("802154 Receiver stopped");
                    break;

                // Keeps Stop from being pressed again while the stop is in progress.
                case BEING_STOPPING_TEST:
                    nextStack.setDisable(true);
                    break;

                case OPEN_DUT:
                    lockUi(false);
                    resetTesterComPortsCombo(false);
                    LOGGER.info("802154 DUT opened");
                    break;

                case CLOSE_DUT:
                    lockUi(false);
                    resetTesterComPortsCombo(true);
                    nextStack.setDisable(true);

                    LOGGER.info("802154 DUT closed");
                    break;

                // OPEN_TESTER and CLOSE_TESTER both toggle the connect button label, so each must
                // arrive once per real open or close for the label to match the tester state.
                case OPEN_TESTER:
                    lockUi(false);
                    testerChangeStatus();
                    setTesterInformation(true);
                    LOGGER.info("802154 Tester opened");
                    break;

                case CLOSE_TESTER:
                    lockUi(false);
                    testerChangeStatus();
                    setTesterInformation(false);
                    nextStack.setDisable(true);
                    LOGGER.info("802154 Tester closed");
                    break;

                // Each step sets the breadcrumbs up to itself and shows its pane; going back to an
                // earlier step turns the later labels off.
                case TESTER_CONNECTION:
                    ieee802154PaneMainController.setRfTestBreadcrumbsSettingLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsTesterLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsModeLabel(true);

                    updateStackPane("Connect tester");
                    break;

                case CONFIGURE_TESTER:

                    ieee802154PaneMainController.setRfTestBreadcrumbsSettingLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsTesterLabel(true);

                    updateStackPane("Configure tester");

                    LOGGER.info("802154 Tester configuration");
                    break;

                case CONFIGURE_DUT:

                    ieee802154PaneMainController.setRfTestBreadcrumbsSettingLabel(false);
                    ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(true);
                    updateStackPane("Configure Device Under Test (DUT)");

                    LOGGER.info("802154 DUT configuration");
                    break;

                case CONFIGURE_PARAM:

                    /*Configure Setting Breadcrumb*/
                    ieee802154PaneMainController.setRfTestBreadcrumbsSettingLabel(true);
                    updateStackPane("Configure Additionnal Settings");

                    /*Label with pop-up initialization*/
                    // The popup of an earlier visit is taken out before the new one goes in.
                    ((GridPane) channelList.getParent()).getChildren().remove(popupChannelList);
                    // The popup sits at column 1, row 1 of the GridPane holding the channel list
                    // and starts hidden; the multi-channel check box shows it.
                    popupChannelList = new LabelWithPopup("Fill channel List:", "The list can contain a list of numbers and ranges (#-#) separated by commas (e.g. 11,13-20,26) \n"
                            + " default 11-26 means all channels. Duplicated channels are ignored.");
                    popupChannelList.setVisible(false);
                    popupChannelList.initInfoEvents(this);
                    GridPane gp = (GridPane) channelList.getParent();
                    GridPane.setConstraints(popupChannelList, 1, 1);
                    gp.getChildren().add(popupChannelList);

                    LOGGER.info("802154 Advanced test configuration");
                    break;

                default:
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");
            }
        });
    }

    /**
     * Rebuilds freqIndexList. With fill true it reads the channel list text, expands each "a-b"
     * range and adds single numbers in first-seen order without repeats, e.g. "11,13-15,13,26"
     * gives 11, 13, 14, 15, 26. With fill false it holds only the rx combo channel.
     */
    private void fillFreqList(boolean fill) {
        String[] str = channelList.getText().split(",");
        freqIndexList.clear();
        int index = 0;
        // index always equals the list size, so add(index, ...) appends.
        int freqIndex = -1;
        if (fill) {
            for (int i = 0; i < str.length; i++) {
                String[] subStr = str[i].split("-");
                if (subStr.length > 1) {
                    int min = Integer.parseInt(subStr[0]);
                    int max = Integer.parseInt(subStr[1]);
                    // A range whose first number is above the second adds nothing, e.g. "20-13".
                    for (freqIndex = min; freqIndex <= max; freqIndex++) {
                        if (!freqIndexList.contains(freqIndex)) {
                            freqIndexList.add(index, freqIndex);
                            index++;
                        }
                    }
                } else if (!"".equals(subStr[0])) {
                    // A piece such as "13-" splits to one part and counts as channel 13; empty
                    // pieces are skipped.
                    freqIndex = Integer.parseInt(subStr[0]);
                    if (!freqIndexList.contains(freqIndex)) {
                        freqIndexList.add(index, freqIndex);
                        index++;
                    }
                }
            }
        } else {
            // The rx channel is parsed from the last three characters of the combo value, as for
            // the chart title.
            freqIndexList.add(0, Integer.parseInt(rxFrequencyCombo.getValue().substring(rxFrequencyCombo.getValue().length() - 3, rxFrequencyCombo.getValue().length()).replace(")", "")));
        }
    }

    /**
     * Called each time the model's measurement number changes; it reads the whole last-measurement
     * map and forwards each known value to the mode-selection controller, skipping the measurement
     * number and logging unknown keys.
     */
    private final ChangeListener<Number> newMeasProptyListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

            for (ModelAbstract.enumSetValue key : modelFx.getlastMeasurement().keySet()) {
                switch (key) {
                    case MDL_SET_NEW_MEAS_NB:
                        break;
                    case MDL_CHANNEL_UNDER_TEST:
                        ieee802154PaneMainController.setChannelUnderTest(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_802154_PER:
                        ieee802154PaneMainController.setPER(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_NB_802154_RX_PACKETS:
                        ieee802154PaneMainController.setPacketNb(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_RSSI_802154:
                        ieee802154PaneMainController.setRssi(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_LQI_802154:
                        ieee802154PaneMainController.setLiq(modelFx.getlastMeasurement().get(key));
                        break;
                    default:
                        LOGGER.info("TexField not managed in the UI:" + key.name());
                }
            }
        }
    };

    /**
     * One-shot: it removes itself before resetting the flag, so the reset to false does not call
     * it again, then fires STOP_ADV_TEST to restore the controls; the start action adds it again.
     */
    private final ChangeListener<Boolean> enfOfTestProptyListener = new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            /* End of test reported by the model: stop the test */
            modelFx.enfOfTestPropty.removeListener(this);
            modelFx.enfOfTestPropty.setValue(false);
            modelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.STOP_ADV_TEST.name());
        }
    };

    /**
     * Converts each transition name to the enum for manageControls; valueOf throws
     * IllegalArgumentException for a name outside the enum.
     */
    private final ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };

    /**
     * Shows the pane with the given title by walking perStackPane's children with a counter looked
     * up in stackPane, and sets the next text; unlike updateStackPane it leaves the heading,
     * breadcrumbs and back button as they are.
     */
    public void goBack(String panel) {
        Platform.runLater(() -> {
            for (Node node : perStackPane.getChildren()) {
                if (node.isVisible()) {
                    node.setVisible(false);
                }
            }
            int i = 0;
            for (Node node : perStackPane.getChildren()) {
                if (stackPane.get(i).equals(panel)) {
                    node.setVisible(true);
                    nextStack.setText(btnMapping.get(panel));
                }
                i++;
            }
        });
    }

    /**
     * Flips the connect label, disables port choice while connected, then updates next, back and
     * close label from the new label.
     */
    private void testerChangeStatus() {
        openTesterBtn.setText(openTesterBtn.getText().equals(BTN_CONNECT) ? BTN_DISCONNECT : BTN_CONNECT);
        testerComPortsCombo.setDisable(openTesterBtn.getText().equals(BTN_DISCONNECT));
        updateBackBtn();
    }

    private void updateBackBtn() {
        // This enables next only when the label reads DISCONNECT and a device is open; back shows
        // only while disconnected, and the close-device label only while connected.
        nextStack.setDisable(openTesterBtn.getText().equals(BTN_CONNECT) || !modelFx.isDutOpenned());
        backBtn.setVisible(openTesterBtn.getText().equals(BTN_CONNECT));
        closeDeviceLbl.setVisible(openTesterBtn.getText().equals(BTN_DISCONNECT));
    }

    /**
     * Sets the rx combo state, recomputes next as updateBackBtn does, and on enabling drops a
     * tester port selection equal to the device port while the tester is closed, so one port is
     * not picked for both roles.
     */
    private void resetTesterComPortsCombo(boolean disable) {
        rxFrequencyCombo.setDisable(disable);
        nextStack.setDisable(openTesterBtn.getText().equals(BTN_CONNECT) || !modelFx.isDutOpenned());
        if (!disable) {
            if (testerComPortsCombo != null && !modelFx.isTesterOpenned()
                    && testerComPortsCombo.getSelectionModel().isEmpty() == false) {
                if (testerComPortsCombo.getSelectionModel().getSelectedItem().equals(modelFx.getComPortSelected())) {
                    testerComPortsCombo.getSelectionModel().clearSelection();
                }
            }
        }
    }

    public Boolean isMultiChannelSelected() {
        return multipleChannelCB.isSelected();
    }

    /**
     * Shows the model's tester versions when visible is true and hides the area otherwise, keeping
     * its last text; the null check allows an FXML without that area.
     */
    private void setTesterInformation(boolean visible) {
        if (testerBoardRev != null) {
            testerBoardRev.setVisible(visible);
            if (visible) {
                testerBoardRev.setText(modelFx.getTesterVersions());
            }
        }
    }

}
