/*
 * Builds the advertising pane of a BLE test UI: it loads its layout from FXML, checks the user's
 * advertising settings as they are typed, and turns them into the hex strings passed to the shared
 * Controller. The constructor loads the FXML, and that load calls initialize, which fills the
 * fields with defaults and registers listeners on the model's advertising, connection and
 * transition properties. Pressing start calls advertisingInitDevice and then advertisingSetup. The
 * resulting model changes come back through manageAdvertisingStatus, which updates the button, the
 * icons on the main pane and the shared intest flag on the JavaFX thread. The channel checkboxes
 * keep a bit mask and a warning list that block the start action while no channel is selected.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AdvertisingController manages the Advertising FXML file.
 */
public class AdvertisingController extends AnchorPane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(AdvertisingController.class.getName());

    /**
     * The link and broadcast icons are loaded once per class and reused by each state change; the
     * pair chosen depends on the connection and advertising state.
     */
    private static final Image UNLINK_ICON = new Image("styles/unlink-solid.png");
    private static final Image LINK_ICON = new Image("styles/link-solid.png");

    private static final Image UNBROADCAST_ICON = new Image("styles/broadcast-tower-solid-gray.png");
    private static final Image BROADCAST_ICON = new Image("styles/broadcast-tower-solid.png");

    @FXML
    private SixBytesHexTextField addressOfDeviceTextField;
    @FXML
    private ComboBox<String> powerCombo;
    @FXML
    private TextField nameOfDeviceTextField;
    @FXML
    private ComboBox<String> advTypeCombo;
    @FXML
    private ComboBox<String> ownAddressTypeCombo;
    @FXML
    private Button scanBtn;
    @FXML
    private Button startAdvertisingBtn;

    @FXML
    private DoubleTextField advertisingIntervalMinTextField;
    @FXML
    private DoubleTextField advertisingIntervalMaxTextField;

    @FXML
    private DoubleTextField slaveConnectionIntervalMinTextField;
    @FXML
    private DoubleTextField slaveConnectionIntervalMaxTextField;

    @FXML
    private CheckBox advChannel37CB;
    @FXML
    private CheckBox advChannel38CB;
    @FXML
    private CheckBox advChannel39CB;

    @FXML
    private TextField discoverabilityModeTextField;

    @FXML
    private CheckBox advertisingEnableCB;

    @FXML
    private CheckBox scanEnableCB;


    @FXML
    private Label connectDeviceLbl;

    private AdvParams advType;
    private int defaultAdvType = 0;
    private AdvParams ownAddressType;
    private int defaultOwnAddressType = 0;

    private String defaultName = "STM32WB";
    private String defaultAddress = "0x112233445566";
    private String defaultAdvertisingInterval = "1280";
    private String defaultSlaveConnectionInterval = "";

    private Controller controller;
    private Powers powers;
    /**
     * Passed as the role argument of advertisingInitDevice each time advertising is started.
     */
    private byte advPeripheralRolValue = (byte) 0x03;
    //Channel 37
    private int advChannel37Value = 0x01;
    //Channel 38
    private int advChannel38Value = 0x02;
    //Channel 39
    private int advChannel39Value = 0x04;
    /**
     * Advertising channel bit mask built from the three channel values above (1, 2 and 4).
     * initialize sets it to 1 because channel 37 starts checked; each checkbox handler adds or
     * subtracts its bit, so checking 39 gives 5 and then unchecking 37 gives 4.
     */
    private int advChannelMap = 0x00;

    private ModelFx model;
    private BlePaneJavaFX mainPane;

    /**
     * Pending validation messages in "subject: detail" form; the start handler only advances while
     * this list is empty, and it shows the first entry otherwise.
     */
    private ArrayList warningMessage;


    private static final String STOP_ADVERTISING = "STOP ADVERTISING";
    private static final String START_ADVERTISING = "START ADVERTISING";

    private static final String ENABLE_COLOR_STRING = "-fx-border-color: rgb(57,169,220)";
    private static final String WARNING_COLOR_STRING = "-fx-border-color: rgb(212,0,122)";
    private static final String ERROR_ADVERTISING_CHANNEL_MAP = "Advertising channel map: You have to select one channel.";
    /**
     * Longest device name accepted; the name field listener restores the previous text when an
     * edit would exceed it.
     */
    private static final int MAX_NAME_LENGTH = 17;


    /**
     * True while another test mode (RX, TX, tone, PER, script or beacon) is running; the checkbox
     * handlers keep the scan and start buttons disabled while it is set.
     */
    private boolean intest = false;


    /**
     * Advertising Controller
     **/
    public AdvertisingController(Controller mainController, BlePaneJavaFX paneSelection, ModelFx modelFX) {
        // The fields are assigned before fxmlLoader.load() because loading calls initialize, which
        // already reads model and mainPane.
        model = modelFX;
        controller = mainController;
        advType = new AdvParams("Adv type");
        ownAddressType = new AdvParams("Own address");
        mainPane = paneSelection;
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/fxml/Advertising.fxml"));
        // Making this object both root and controller makes the FXML build its nodes inside this
        // AnchorPane and inject the @FXML fields here; zero anchors then stretch the pane over its
        // parent.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        // Load Advertising File
        try {
            fxmlLoader.load();
            AnchorPane.setBottomAnchor(this, 0.0);
            AnchorPane.setTopAnchor(this, 0.0);
            AnchorPane.setRightAnchor(this, 0.0);
            AnchorPane.setLeftAnchor(this, 0.0);
        } catch (IOException exception) {
            // A failed load is only logged, so the @FXML fields stay null and the pane is empty.
            LOGGER.error("Could not Load Advertising.fxml file" + exception);
        }
    }

// Advertising Handler Btn

    /*
     * Advertising Handler Button
     *
     * */
    @FXML
    private void handleAdvertisingEnableBtn(ActionEvent event) {
        // The button text serves as the state flag: when it reads STOP the press only asks the
        // controller to stop advertising, and manageAdvertisingStatus later restores START.
        if (STOP_ADVERTISING.equals(startAdvertisingBtn.getText())) {
            controller.advertisingEnable(false);
        } else {
            // Clearing the connection flag first fires the listener set up in initialize, which
            // switches to the unlinked icon if a device was connected.
            model.advDeviceConnectedPropty.setValue(false);
            // Any pending warning blocks the start; the message is split at ": " into popup
            // subtitle and text, for example "Advertising channel map" and "You have to select one
            // channel.".
            if (!warningMessage.isEmpty()) {
                // Declare text to print
                openPopup("WARNING", ((String) warningMessage.get(0)).split(": ")[0], ((String) warningMessage.get(0)).split(": ")[1]);
            } else {
//Initialize Device device
                int powerValue = powerCombo.getItems().size() - 1 - ((powers.indexOf(powerCombo.getValue())));
                // Set Advertising parameters

                String addressValue = addressOfDeviceTextField.getText();
                // The address is always sent with a "0x" prefix, whether or not the user typed it.
                if (!addressValue.contains("0x")) {
                    addressValue = "0x" + addressValue;
                }
                // The device is initialised before the advertising parameters are set, using the
                // power index computed above and fixed values for the remaining arguments.
                controller.advertisingInitDevice(powerValue, addressValue, advPeripheralRolValue, "0x0005", "0x0006", "0x00", "0x00", "");
                // Takes the two characters after the first two of the selected entry, parses them
                // with Byte.parseByte and masks with 0xFF so the value lands in 0..255.
                int advTypeValue = 0xFF & Byte.parseByte(advTypeCombo.getValue().substring(2, 4));
                String ownAddressTypeValue = ownAddressTypeCombo.getValue().substring(2, 4);
                String advertisingIntervalMinValue;
                try {
                    // The millisecond entry is divided by 0.625 and rounded, then padded to four
                    // hex digits: 1280 gives 2048, that is "800", sent as "0x0800". Text that is
                    // empty or not a number is sent as "0x0000".
                    int tmp = (int) Math.round(Double.parseDouble(advertisingIntervalMinTextField.getText()) / 0.625);
                    advertisingIntervalMinValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    advertisingIntervalMinValue = "0x0000";
                }

                String advertisingIntervalMaxValue;
                try {
                    int tmp = (int) Math.round(Double.parseDouble(advertisingIntervalMaxTextField.getText()) / 0.625);
                    advertisingIntervalMaxValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    advertisingIntervalMaxValue = "0x0000";
                }

                String slaveConnectionIntervalMinValue;
                try {
                    // Connection intervals use a 1.25 step instead: 7.5 gives 6, sent as "0x0006".
                    // The default text is empty, so unless the user types a value both min and max
                    // go out as "0xFFFF".
                    int tmp = (int) Math.round(Double.parseDouble(slaveConnectionIntervalMinTextField.getText()) / 1.25);
                    slaveConnectionIntervalMinValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    slaveConnectionIntervalMinValue = "0xFFFF";
                }

                String slaveConnectionIntervalMaxValue;
                try {
                    int tmp = (int) Math.round(Double.parseDouble(slaveConnectionIntervalMaxTextField.getText()) / 1.25);
                    slaveConnectionIntervalMaxValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    slaveConnectionIntervalMaxValue = "0xFFFF";
                }
                String nameValue = nameOfDeviceTextField.getText();
                //AD Data
                String lengthOfField = Integer.toHexString(nameValue.length() + 1);
                if (lengthOfField.length() == 1) {
                    lengthOfField = "0" + Integer.toHexString(nameValue.length() + 1);
                }
                // The structure is built back to front: the name characters in reverse order, then
                // type 0x09, then the length. "STM32WB" thus becomes "0x4257323353544D" followed
                // by "0908".
                String advData = "0x" + convertToHex(nameValue) + "09" + lengthOfField;
                //Advertising setup
                String peerAddressType = "0x01";
                String peerAddress = "0x00";
                // Peer address type and address are fixed. advChannelMap is passed as the raw bit
                // mask, which the warning check above keeps non-zero.
                controller.advertisingSetup(advTypeValue, advertisingIntervalMinValue, advertisingIntervalMaxValue, ownAddressTypeValue,
                        "0x00", "0x00", "", "0x00",
                        "", slaveConnectionIntervalMinValue, slaveConnectionIntervalMaxValue, advData, advChannelMap, peerAddressType, peerAddress);
                // The button shows STOP at once but stays disabled until an ADVERTISING_ENABLE or
                // ADVERTISING_DISABLE transition reaches manageAdvertisingStatus, which blocks
                // repeated presses while the request is in flight.
                startAdvertisingBtn.setText(STOP_ADVERTISING);

                // The button is enabled again when the advertising state changes
                startAdvertisingBtn.setDisable(true);
            }
        }
    }

// Scan Button Handler

    /*
     * Scan Handler Button
     *
     * */
    @FXML
    private void handleScanBtn(ActionEvent event) {
        // The power index is computed the same way as in the start handler. The scan is requested,
        // then this pane is hidden and the main pane shows the scan view with the same power and
        // address.
        controller.scanDevices(false, false, powerCombo.getItems().size() - 1 - ((powers.indexOf(powerCombo.getValue()))), addressOfDeviceTextField.getText());
        setVisible(false);
        mainPane.displayScanPane(powerCombo.getItems().size() - 1 - ((powers.indexOf(powerCombo.getValue()))), addressOfDeviceTextField.getText());
    }

// Advertising Channel Map Handler Button

    /*
     *
     *
     Channel 37 Handler Button
     *
     * */
    @FXML
    private void handleAdvChannel37CheckBox(ActionEvent event) {
        // Checking a box adds its bit and unchecking removes it; setCheckBox then recolours all
        // three boxes and updates the warning list from the new mask.
        if (advChannel37CB.isSelected()) {
            advChannelMap += advChannel37Value;
        } else {
            advChannelMap -= advChannel37Value;
        }
        setCheckBox(advChannelMap);
    }

    /*
     *
     *
     Channel 38 Handler Button
     *
     * */
    @FXML
    private void handleAdvChannel38CheckBox(ActionEvent event) {
        if (advChannel38CB.isSelected()) {
            advChannelMap += advChannel38Value;
        } else {
            advChannelMap -= advChannel38Value;
        }
        setCheckBox(advChannelMap);
    }

    /*
     *
     *
     Channel 39 Handler Button
     *
     * */
    @FXML
    private void handleAdvChannel39CheckBox(ActionEvent event) {
        if (advChannel39CB.isSelected()) {
            advChannelMap += advChannel39Value;
        } else {
            advChannelMap -= advChannel39Value;
        }
        setCheckBox(advChannelMap);
    }

    @FXML
    private void handleAdvertisingEnableCB(ActionEvent event) {
        // Start stays disabled while another test runs, while the enable box is unchecked, or
        // while the "connect device" label shows that no device is open.
        startAdvertisingBtn.setDisable(intest || !advertisingEnableCB.isSelected() || connectDeviceLbl.isVisible());
        // Unchecking also locks the advertising-only parameter controls.
        enableAdvertisingParams(advertisingEnableCB.isSelected());
    }

    @FXML
    private void handleScanEnableCB(ActionEvent event) {
        // Same rule as the advertising enable box, applied to the scan button only.
        scanBtn.setDisable(intest || !scanEnableCB.isSelected() || connectDeviceLbl.isVisible());

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
//Advertising Controller
        warningMessage = new ArrayList();

        // Every advertising transition published by the model is converted back to the enum and
        // handled by manageAdvertisingStatus.
        model.advertisingPropty.addListener((observable, oldValue, newValue) -> manageAdvertisingStatus(ModelAbstract.enumTransitions.valueOf(newValue)));
        // The pane may be created while another test is already running, so intest is set from the
        // current transition rather than waiting for the next change.
        if (model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_RX.name()) || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TX.name())
                || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TONE.name()) || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_PER_TEST.name())
                || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_SCRIPT.name()) || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.BEACON_SCANNING.name())
                || model.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.BEACON_FLASHING.name())) {
            intest = true;
        }
        // The connection flag is mapped onto the two pseudo-transitions so that connect and
        // disconnect go through the same switch as other state changes.
        model.advDeviceConnectedPropty.addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if ((boolean) newValue) {
                manageAdvertisingStatus(ModelAbstract.enumTransitions.ADVERTISING_CONNECTED);
            } else {
                manageAdvertisingStatus(ModelAbstract.enumTransitions.ADVERTISING_DISCONNECTED);
            }
        });
        // Rejects the edit that would pass MAX_NAME_LENGTH by putting the old text back, which
        // fires this listener once more with a valid length.
        nameOfDeviceTextField.textProperty().addListener((obs, oldText, newText) -> {
            if (newText.length() > MAX_NAME_LENGTH) {
                nameOfDeviceTextField.setText(oldText);
            }
        });
        // Listener advertising interval min field
        advertisingIntervalMinTextField.textProperty().addListener((obs, oldText, newText) -> {
            // The min field is judged against the max field: it is flagged if it is below 20 or
            // above a parsable max; without a parsable max the range is 20 to 10240. Text that is
            // not a number is always flagged. The max field is not re-checked when only the min
            // changes.
            try {
                // Check if the input is an valid number
                Double val = Double.parseDouble(newText);
                // Check if an interval max is set
                try {

                    double maxVal = Double.parseDouble(advertisingIntervalMaxTextField.getText());
                    // Color the min interval field
                    if (maxVal < val || val < 20) {
                        advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    // Check if the interval max is not set
                    if (val > 10240 || val < 20) {
                        advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }

            } catch (NumberFormatException e) {
                // Set the background in red
                advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
            }
        });
        // Listener advertising interval max field
        advertisingIntervalMaxTextField.textProperty().addListener((obs, oldText, newText) -> {
            // The max field mirrors the min check: it is flagged if it is above 10240 or below a
            // parsable min; without a parsable min the range is 20 to 10240.
            try {
                // Check if the input is an valid number
                Double val = Double.parseDouble(newText);
                // Check if an interval min is set
                try {

                    double minVal = Double.parseDouble(advertisingIntervalMinTextField.getText());
                    // Color the max interval field
                    if (minVal > val || val > 10240) {
                        advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    // Check if the interval min is not set
                    if (val < 20 || val > 10240) {
                        advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }

            } catch (NumberFormatException e) {
                // Set the background in red
                advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
            }
        });
        // Listener slave connection interval Minimum
        slaveConnectionIntervalMinTextField.textProperty().addListener((obs, oldText, newText) -> {
            // Connection interval checks use 7.5 to 4000. Unlike the advertising fields, text that
            // is not a number (including the empty default) keeps the normal colour, because an
            // empty value is sent as 0xFFFF.
            try {
                // Check if the input is an valid number !
                Double val = Double.parseDouble(newText);
                // Check if an interval max is set
                try {

                    double maxVal = Double.parseDouble(slaveConnectionIntervalMaxTextField.getText());
                    // Color the min interval field
                    if (maxVal < val || val < 7.5) {
                        slaveConnectionIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    // Check if the interval max is not set
                    if (val > 4000 || val < 7.5) {
                        slaveConnectionIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }

            } catch (NumberFormatException e) {
                // Set the background in blue
                slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
            }
        });
        // Listener slave connection interval Maximum
        slaveConnectionIntervalMaxTextField.textProperty().addListener((obs, oldText, newText) -> {
            try {
                // Check if the input is an valid number
                Double val = Double.parseDouble(newText);
                // Check if an interval min is set
                try {

                    double minVal = Double.parseDouble(slaveConnectionIntervalMinTextField.getText());
                    // Color the max interval field
                    if (minVal > val || val > 4000) {
                        slaveConnectionIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    // Check if the interval min is not set
                    if (val < 7.5 || val > 4000) {
                        slaveConnectionIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }

            } catch (NumberFormatException e) {
                // Set the background in blue
                slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
            }
        });
        // Set default mac address
        addressOfDeviceTextField.setText(defaultAddress);
        // Instantiation of Power list
        powers = new Powers();
        // Powers is filled by its own constructor; the first entry is the default, and the start
        // and scan handlers turn the chosen entry into an index counted from the end of the list.
        powerCombo.getItems().addAll(powers);
        powerCombo.setPromptText(powers.get(0));
        powerCombo.setValue(powers.get(0));

        // Set default value
        nameOfDeviceTextField.setText(defaultName);
        /* Advertising device type*/
        advTypeCombo.getItems().addAll(advType);
        advTypeCombo.setPromptText(advType.get(defaultAdvType));
        advTypeCombo.setValue(advType.get(defaultAdvType));
        // Select channel 37 by default
        advChannel37CB.setSelected(true);
        // setSelected does not fire the checkbox action handler, so the matching bit is added by
        // hand to keep advChannelMap in step with the box.
        advChannelMap += advChannel37Value;
        /*Advertising own address type*/
        ownAddressTypeCombo.getItems().addAll(ownAddressType);
        ownAddressTypeCombo.setPromptText(ownAddressType.get(defaultOwnAddressType));
        ownAddressTypeCombo.setValue(ownAddressType.get(defaultOwnAddressType));
        //Set default values
        advertisingIntervalMinTextField.setText(defaultAdvertisingInterval);
        // Defaults are set after the listeners are registered so the listeners colour the fields
        // from the start; 1280 with an equal max passes the 20 to 10240 check.
        advertisingIntervalMaxTextField.setText(defaultAdvertisingInterval);
        slaveConnectionIntervalMinTextField.setText(defaultSlaveConnectionInterval);
        slaveConnectionIntervalMaxTextField.setText(defaultSlaveConnectionInterval);

        // Starts with no device connected; connectDeviceLbl shows whether a DUT is already open,
        // and the advertising controls start locked until the enable box is checked.
        model.advDeviceConnectedPropty.setValue(false);
        connectDeviceLbl.setVisible(!model.isDutOpenned());
        enableAdvertisingParams(false);
    }

    private void manageAdvertisingStatus(ModelAbstract.enumTransitions transition) {
        // Platform.runLater defers the UI changes to the JavaFX application thread, so the model
        // properties may change on any thread.
        Platform.runLater(() -> {
            switch (transition) {
                case INIT:
                // INIT and CLOSE_DUT both lock the panel, show the "connect device" label and
                // clear intest, since no test can run without a device.
                case CLOSE_DUT:
                    // disable panel
                    disablePanel(true);
                    LOGGER.info("Advertising DUT closed");
                    startAdvertisingBtn.setText(START_ADVERTISING);
                    connectDeviceLbl.setVisible(true);
                    intest = false;
                    break;
                case OPEN_DUT:
                    disablePanel(false);
                    LOGGER.info("Advertising DUT opened");
                    connectDeviceLbl.setVisible(false);
                    break;
                case ADVERTISING_SETUP:
                    LOGGER.info("Advertising setup");
                    break;
                case ADVERTISING_DISABLE:
                    // Both the enable and disable transitions re-enable the button that the start
                    // handler disabled, and set its text to match the real state.
                    startAdvertisingBtn.setDisable(false);
                    startAdvertisingBtn.setText(START_ADVERTISING);
                    mainPane.broadcastIcon.setImage(UNBROADCAST_ICON);
                    LOGGER.info("Advertising disable");
                    break;
                case ADVERTISING_ENABLE:
                    startAdvertisingBtn.setDisable(false);
                    startAdvertisingBtn.setText(STOP_ADVERTISING);
                    mainPane.broadcastIcon.setImage(BROADCAST_ICON);

                    LOGGER.info("Advertising enable");
                    break;
                case ADVERTISING_CONNECTED:
                    mainPane.linkIcon.setImage(LINK_ICON);
                    //Disable start advertising
                    model.advertisingPropty.setValue(ModelAbstract.enumTransitions.ADVERTISING_DISABLE.name());
                    LOGGER.info("Advertising device connected");
                    break;
                case ADVERTISING_DISCONNECTED:
                    mainPane.linkIcon.setImage(UNLINK_ICON);
                    LOGGER.info("Advertising device disconnected");
                    break;
                case START_RX:
                case START_TX:
                case START_TONE:
                case START_PER_TEST:
                case START_SCRIPT:
                case BEACON_SCANNING:
                case BEACON_FLASHING:
                    //Disable start advertising
                    disablePanel(true);
                    intest = true;
                    break;
                case STOP_TX:
                case STOP_RX:
                case STOP_TONE:
                case STOP_PER_TEST:
                case STOP_SCRIPT:
                case BEACON_SCANNED:
                case BEACON_FLASHED:
                    //Enable start advertising
                    disablePanel(false);
                    intest = false;
                    break;
                default:
                    LOGGER.info("Unknow transition in this AdvertisingController");
                    break;
            }
        });
    }

    private void disablePanel(boolean disable) {
        // Unlocking still respects the enable checkboxes, so a button stays disabled while its box
        // is unchecked; both status icons are reset in either case.
        scanBtn.setDisable(disable || !scanEnableCB.isSelected());
        startAdvertisingBtn.setDisable(disable || !advertisingEnableCB.isSelected());
        mainPane.broadcastIcon.setImage(UNBROADCAST_ICON);
        mainPane.linkIcon.setImage(UNLINK_ICON);
    }

    /**
     * Walks the characters from last to first and writes each as its code in uppercase hex ("%H"
     * on a Character gives its char value), without padding, so "AB" becomes "4241".
     */
    private String convertToHex(String stringToBeConvert) {
        char[] ascii = stringToBeConvert.toCharArray(); // string of ascii to read
        StringBuilder builder = new StringBuilder();
        for (int i = ascii.length; i > 0; i--) {
            char charToConvert = ascii[i - 1]; // convert to character to hexadecimal
            String hexCode = String.format("%H", charToConvert);
            builder.append(hexCode); //Append the converted one bytes
        }
        return builder.toString();
    }

    /**
     * Adds a "0x" prefix if missing, then inserts zeros after it until there are 2 * nbrOctet hex
     * digits: (2, "800") gives "0x0800". Longer input is returned unchanged.
     */
    private String formatString(int nbrOctet, String strToBeFormat) {
        if (!strToBeFormat.startsWith("0x")) {
            strToBeFormat = "0x" + strToBeFormat;
        }
        int charToBeReach = 2 * nbrOctet + 2;
        while (strToBeFormat.length() < charToBeReach) {
            strToBeFormat = strToBeFormat.substring(0, 2) + "0" + strToBeFormat.substring(2, strToBeFormat.length());
        }
        return strToBeFormat;
    }

    private void setCheckBox(int mapChannel) {
        // A zero mask means no channel is selected: all three boxes are flagged and the channel
        // warning is added, which blocks the start handler. Any positive mask clears the colour
        // and removes one copy of the warning.
        if (mapChannel <= 0) {
            // lookup(".box") reaches the inner box of the checkbox's skin, so the border colour
            // applies to the box itself.
            advChannel37CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            advChannel38CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            advChannel39CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            warningMessage.add(ERROR_ADVERTISING_CHANNEL_MAP);
        } else {
            advChannel37CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            advChannel38CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            advChannel39CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            warningMessage.remove(ERROR_ADVERTISING_CHANNEL_MAP);

        }
    }

    // Initialization of Popup Stage for Warning messages
    private void openPopup(String title, String subtitle, String text) {
        // The popup is built on the JavaFX thread; if Popup.fxml fails to load, the error is
        // logged and no popup is shown.
        Platform.runLater(() -> {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/Popup.fxml"));
            // Load FXML and exit in case of failure
            Scene popupScene = null;
            try {
                Parent root = loader.load();
                popupScene = new Scene(root, -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: "
                        + ex);
                return;
            }
            PopupFXMLController popupController = loader.getController();

            // Create new stage
            Stage popupStage = new Stage();

            // Define properties
            popupStage.initModality(Modality.APPLICATION_MODAL);
            // The popup is application-modal and owned by this pane's window, so showAndWait
            // blocks input to the rest of the app until it is closed.
            popupStage.initOwner(getScene().getWindow());
            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());

            popupController.setTitle(subtitle, false);
            popupController.setText(text);
            // Show popup
            popupStage.setScene(popupScene);
            popupStage.showAndWait();
        });
    }

    /**
     * Only the advertising-specific parameters are toggled; name, address, power and the buttons
     * are left alone.
     */
    private void enableAdvertisingParams(boolean selected) {
        advChannel37CB.setDisable(!selected);
        advChannel38CB.setDisable(!selected);
        advChannel39CB.setDisable(!selected);
        advTypeCombo.setDisable(!selected);
        advertisingIntervalMaxTextField.setDisable(!selected);
        advertisingIntervalMinTextField.setDisable(!selected);
        slaveConnectionIntervalMaxTextField.setDisable(!selected);
        slaveConnectionIntervalMinTextField.setDisable(!selected);
        ownAddressTypeCombo.setDisable(!selected);
    }
}
