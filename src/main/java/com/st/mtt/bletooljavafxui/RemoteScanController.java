/*
 * Scans for, connects to and browses a remote BLE peer from a JavaFX pane that loads its own FXML
 * layout. Data moves through shared ModelFx properties. Scan results in otaDevicesPropty fill the
 * device combo, and the main button's label decides which Controller call a click makes.
 * Transitions in transitionPropty reset or reveal parts of the view, and a JSON profile in
 * peerProfilePropty builds a tree of services and characteristics. Clicking a tree item fills a
 * CommandParamGrid with rows and enables up to four action buttons from the characteristic's
 * property bits. Read results and notifications come back through characValuePropty and
 * AttributeNotifPropty listeners that update the Value row.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTDescriptor;
import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML Controller class
 *
 */
public class RemoteScanController extends AnchorPane implements Initializable, CommandDetailParamCallback {

    private static final Logger LOGGER = LogManager.getLogger(RemoteScanController.class.getName());
    /**
     * The button text is the state, so this label is compared against stopScanBtn's text to tell
     * whether a selected device can be connected.
     */
    private static final String CONNECT_LBL = "CONNECT";
    /**
     * Joined with NOTIFY or INDICATE, this forms the label of a button that unregisters;
     * replaceButton switches between the two forms by adding or stripping these three characters.
     */
    private static final String UN_PREFIX = "UN-";
    private static final String NOTIFY = "NOTIFY";
    private static final String INDICATE = "INDICATE";
    @FXML
    private ComboBox<String> remoteDevicesCombo;
    @FXML
    private Label scanningLbl;
    @FXML
    private ProgressIndicator scanProgressIndicator;
    /**
     * Its text selects the action in handleStopScanBtn: SCAN, STOP, CONNECT or DISCONNECT.
     */
    @FXML
    private Button stopScanBtn;
    @FXML
    private Group backBtn;
    /**
     * The four action buttons are slots that activateButton fills in order; an empty text marks a
     * slot as free.
     */
    @FXML
    private Button actionCharacBtn1;
    @FXML
    private Button actionCharacBtn2;
    @FXML
    private Button actionCharacBtn3;
    @FXML
    private Button actionCharacBtn4;
    @FXML
    private TreeView servCharacTreeView;
    @FXML
    private Label servParamLbl;
    @FXML
    private CommandParamGrid servAndCharacGrid;
    @FXML
    private Label infoLbl;
    @FXML
    private VBox servicesandCharVB;

    private final BlePaneJavaFX mainPane;
    private final Controller controller;
    /**
     * paLevel and deviceName are passed unchanged to the Controller's scanDevices call.
     */
    private final int paLevel;
    private final String deviceName;
    /**
     * Value row of the characteristic on display. It is replaced on each characteristic selection
     * and written by read results, notifications and grid edits, so a characteristic must have
     * been selected before those paths run.
     */
    private BleService characValue;
    /**
     * Rows currently shown in the grid; the read and notification listeners redraw this same list
     * after changing the Value row.
     */
    private List<CommandParamItf> characOrServiceList;
    /**
     * Maps the hashCode of each tree item to its service or characteristic UUID, filled by
     * showServices and read by the click handler.
     */
    private HashMap<Integer, String> servOrCharacList = new HashMap<Integer, String>();
    private TreeItem<String> treeRoot = new TreeItem<>();
    /**
     * Value handle used for READ and WRITE, and matched against incoming notifications in
     * attrListener.
     */
    private String characValueHandle;
    /**
     * Characteristic handle used for notify and indicate registration and stored in
     * registeredNotifyList.
     */
    private String characHandle;
    /**
     * Holds this controller so that code inside the anonymous listeners, where "this" means the
     * listener, can pass the controller to the grid.
     */
    private final CommandDetailParamCallback callBack;
    /**
     * Handles currently registered for notify or indicate; activateNotifyButton uses it to choose
     * between the plain and UN- label, and a disconnect empties it.
     */
    protected List<String> registeredNotifyList = new ArrayList<String>();
    /**
     * otaDevicesPropty carries one value at a time: an empty string means the scan found nothing,
     * "-1" means clear the list, and any other text is one device entry to append. UI work is
     * posted with runLater so that it runs on the FX application thread.
     */
    ChangeListener<String> deviceListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(() -> {
                // Nothing found: the combo is disabled, back and SCAN become available again and
                // REMOTE_SCANNED is published.
                if ("".equals(newValue)) {
                    RemoteScanController.this.remoteDevicesCombo.getItems().clear();
                    RemoteScanController.this.remoteDevicesCombo.getSelectionModel().clearSelection();
                    RemoteScanController.this.scanningLbl.setText("No device found");
                    RemoteScanController.this.scanProgressIndicator.setVisible(false);
                    RemoteScanController.this.remoteDevicesCombo.setMouseTransparent(false);
                    RemoteScanController.this.remoteDevicesCombo.setDisable(true);
                    RemoteScanController.this.backBtn.setVisible(true);
                    RemoteScanController.this.stopScanBtn.setText("SCAN");
                    ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.REMOTE_SCANNED.name());
                } else if ("-1".equals(newValue)) {
                    RemoteScanController.this.remoteDevicesCombo.getItems().clear();
                    RemoteScanController.this.remoteDevicesCombo.getSelectionModel().clearSelection();
                } else {
                    // A device arrived: the button turns into CONNECT but stays disabled until the
                    // combo selection listener in initialize enables it.
                    RemoteScanController.this.backBtn.setVisible(true);
                    RemoteScanController.this.stopScanBtn.setText(CONNECT_LBL);
                    RemoteScanController.this.stopScanBtn.setDisable(true);
                    ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.REMOTE_SCANNED.name());
                    RemoteScanController.this.remoteDevicesCombo.setDisable(false);
                    RemoteScanController.this.scanningLbl.setText("");
                    RemoteScanController.this.scanProgressIndicator.setVisible(false);
                    RemoteScanController.this.remoteDevicesCombo.getItems().add(newValue);
                    RemoteScanController.this.remoteDevicesCombo.setVisibleRowCount(0);
                    // Sizes the dropdown to the item count, so three devices found give three
                    // visible rows without scrolling.
                    RemoteScanController.this.remoteDevicesCombo.setVisibleRowCount(RemoteScanController.this.remoteDevicesCombo.getItems()
                            .size());
                }
                if (!RemoteScanController.this.remoteDevicesCombo.getItems().isEmpty()) {
                    RemoteScanController.this.remoteDevicesCombo.setDisable(false);
                }
            });

        }
    };
    /**
     * Attached only by the READ button; stores the read value in the Value row before redrawing
     * the grid on the FX thread.
     */
    ChangeListener<String> characListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            characValue.setValue(newValue);
            Platform.runLater(() -> {
                RemoteScanController.this.servAndCharacGrid.showParamDetails(RemoteScanController.this.characOrServiceList, RemoteScanController.this.callBack, 3);

            });
        }
    };
    ChangeListener<String> attrListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // The notification text is split on ";" and the first field, minus its first two
            // characters, must equal characValueHandle. For example "0x000E;1A" with handle "000E"
            // sets the Value row to "1A". Notifications for any other handle are ignored.
            String[] attr = newValue.split(";");
            if (attr[0].substring(2).equals(RemoteScanController.this.characValueHandle)) {
                RemoteScanController.this.characValue.setValue(attr[1]);
                Platform.runLater(() -> {
                    RemoteScanController.this.servAndCharacGrid.showParamDetails(RemoteScanController.this.characOrServiceList, RemoteScanController.this.callBack, 3);
                });
            }
        }
    };
    /**
     * Only clicks on a Text node or a non-empty cell count as a selection. Each click parses the
     * profile JSON again, finds the UUID through the selected item's hashCode, and resets the
     * buttons. The reset must come first, because filling characteristic details enables buttons
     * in free slots, and stale labels would block those slots.
     */
    private final EventHandler<MouseEvent> selectServOrCharacHandler = (MouseEvent event) -> {
        Node node = event.getPickResult().getIntersectedNode();
        if (node instanceof Text || node instanceof TreeCell && ((TreeCell) node).getText() != null) {
            // get the detail of selected service or characteristic in the table
            GATTProfile profile = GATTProfile.buildFromJson(ModelFx.peerProfilePropty.getValue());
            List<GATTServices> peerServices = profile.getServices();
            TreeItem itm = (TreeItem) servCharacTreeView.getSelectionModel().getSelectedItem();
            String uuid = servOrCharacList.get(itm.hashCode());
            //reset the action buttons 
            resetActionButtons();
            for (GATTServices serv : peerServices) {
                // The service or characteristic branch is chosen by the kind of UUID. A service
                // search stops at the matching service, while a characteristic search goes through
                // each service's characteristics and returns at the first match.
                if (profile.isMyServiceUUID(uuid)) {
                    if (serv.getUUID().equals(uuid)) {
                        characOrServiceList = new ArrayList<CommandParamItf>();
                        fillServiceDetails(characOrServiceList, serv);
                        servAndCharacGrid.showParamDetails(characOrServiceList, this, 3);
                        // Names get a suffix unless they already contain the word: "Battery" shows
                        // as "Battery Service", while "Generic Access Service" stays as it is.
                        if ((serv.getName()).toLowerCase().contains("service")) {
                            servParamLbl.setText(serv.getName());
                        } else {
                            servParamLbl.setText(serv.getName() + " Service");
                        }
                        break;
                    }
                } else {
                    List<GATTCharacteristics> peerCharacteristics = serv.getCharacteristicsList();
                    if (profile.isMyCharacteristicUUID(uuid)) {
                        for (GATTCharacteristics charac : peerCharacteristics) {
                            if (charac.getUuidOfCharacteristics().equals(uuid)) {
                                characOrServiceList = new ArrayList<CommandParamItf>();
                                fillCharacteristicDetails(characOrServiceList, charac);
                                servAndCharacGrid.showParamDetails(characOrServiceList, this, 3);
                                if ((charac.getNameOfCharacteristics()).toLowerCase().contains("characteristic")) {
                                    servParamLbl.setText(charac.getNameOfCharacteristics());
                                } else {
                                    servParamLbl.setText(charac.getNameOfCharacteristics() + " Characteristic");
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * Initializes the controller class.
     *
     * @param mainController
     * @param paneSelection
     * @param level
     * @param devName
     */
    public RemoteScanController(Controller mainController, BlePaneJavaFX paneSelection, int level, String devName) {
        // The pane is both root and controller of its FXML, so initialize runs inside load(),
        // before mainPane, controller, deviceName and paLevel are assigned; initialize must not
        // use those fields.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/RemoteScan.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
            // Zero anchors on every side make the pane fill its AnchorPane parent.
            AnchorPane.setBottomAnchor(this, 0.0);
            AnchorPane.setTopAnchor(this, 0.0);
            AnchorPane.setRightAnchor(this, 0.0);
            AnchorPane.setLeftAnchor(this, 0.0);
        } catch (IOException exception) {
            // A load failure is only logged, and construction continues.
            LOGGER.error("Could not Load RemoteScan.fxml file" + exception);

        }
        this.mainPane = paneSelection;
        this.controller = mainController;
        this.deviceName = devName;
        this.paLevel = level;
        // Back stays hidden until a scan ends or a peer disconnects.
        this.backBtn.setVisible(false);
        this.callBack = this;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ModelFx.otaDevicesPropty.addListener(this.deviceListener);
        // Selecting a device enables the main button. Clearing the selection disables it only in
        // the CONNECT state, so SCAN or STOP stays usable while the list is being cleared.
        this.remoteDevicesCombo.getSelectionModel().
                selectedItemProperty().addListener(
                        (ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                            Platform.runLater(() -> {
                                if (newValue != null) {
                                    this.stopScanBtn.setDisable(false);
                                } else if (CONNECT_LBL.equals(stopScanBtn.getText())) {

                                    this.stopScanBtn.setDisable(true);
                                }
                            });
                        });

        ModelFx.transitionPropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Both connection outcomes stop the progress display and enable the button, which
            // CONNECT had disabled.
            if (newValue.equals(ModelAbstract.enumTransitions.REMOTE_CONNECTED.name()) || newValue.equals(ModelAbstract.enumTransitions.REMOTE_DISCONNECTED.name())) {
                Platform.runLater(() -> {
                    scanningLbl.setText("");
                    scanProgressIndicator.setVisible(false);
                    stopScanBtn.setDisable(false);
                    if (newValue.equals(ModelAbstract.enumTransitions.REMOTE_DISCONNECTED.name())) {
                        // Disconnect: the tree and grid are emptied and the button returns to
                        // CONNECT, enabled only if a device is still selected.
                        treeRoot.getChildren().clear();
                        servAndCharacGrid.getChildren().clear();
                        remoteDevicesCombo.setDisable(false);
                        backBtn.setVisible(true);
                        stopScanBtn.setText(CONNECT_LBL);
                        servParamLbl.setText("");
                        stopScanBtn.setDisable(remoteDevicesCombo.getValue() == null || remoteDevicesCombo.getValue().isEmpty());
                        registeredNotifyList.clear();
                        // A disconnect that directly follows CONNECTING_REMOTE means the
                        // connection attempt failed.
                        if (oldValue.equals(ModelAbstract.enumTransitions.CONNECTING_REMOTE.name())) {
                            infoLbl.setText("Could not connect peer");
                        }
                        resetActionButtons();
                    }
                    // The service and characteristic panel is shown only while connected.
                    servicesandCharVB.setVisible(newValue.equals(ModelAbstract.enumTransitions.REMOTE_CONNECTED.name()));
                });
            } else if (newValue.equals(ModelAbstract.enumTransitions.CLOSE_DUT.name())) {
                // Closing the local device returns the view to SCAN with the button disabled until
                // OPEN_DUT enables it again.
                Platform.runLater(() -> {
                    stopScanBtn.setText("SCAN");
                    remoteDevicesCombo.getItems().clear();
                    stopScanBtn.setDisable(true);
                    infoLbl.setText("Connect a device first");
                    servicesandCharVB.setVisible(false);
                    servParamLbl.setText("");
                    resetActionButtons();
                });
            } else if (newValue.equals(ModelAbstract.enumTransitions.OPEN_DUT.name())) {
                Platform.runLater(() -> {
                    stopScanBtn.setDisable(false);
                    infoLbl.setText("");
                });
            }
        });
        ModelFx.peerProfilePropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // An empty profile is ignored. showServices appends to the tree without clearing it,
            // and the tree is cleared on disconnect.
            if (!"".equals(newValue)) {
                GATTProfile profile = GATTProfile.buildFromJson(newValue);
                List<GATTServices> peerServices = profile.getServices();
                showServices(peerServices);
            }

        });
        // With the root hidden, services appear as top-level nodes.
        this.servCharacTreeView.setRoot(this.treeRoot);
        this.servCharacTreeView.setShowRoot(false);
        // Starting from empty labels gives activateButton four free slots.
        resetActionButtons();
        this.servCharacTreeView.addEventHandler(MouseEvent.MOUSE_CLICKED, selectServOrCharacHandler);
    }

    @FXML
    private void handleStopScanBtn(ActionEvent actionEvent) {
        this.infoLbl.setText("");
        // The action depends on the label the button shows at the time of the click; STOP and any
        // unknown label both stop the scan.
        switch (this.stopScanBtn.getText()) {
            case "SCAN":
                this.remoteDevicesCombo.getItems().clear();
                this.controller.scanDevices(false, false, this.paLevel, this.deviceName);
                this.stopScanBtn.setText("STOP");
                this.backBtn.setVisible(false);
                this.scanningLbl.setText("Scanning");
                this.scanProgressIndicator.setVisible(true);
                // Setting "-1" makes deviceListener clear the combo before new results arrive.
                ModelFx.otaDevicesPropty.set("-1");
                ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.SCANNING_REMOTE.name());
                break;
            case "STOP":
            default:
                ModelFx.otaDevicesPropty.setValue("-1");
                this.controller.stopScan();
                break;
            case "CONNECT": {
                // The device identifier is the part of the combo entry before " - ", so "DEV1 -
                // Sensor" connects "DEV1"; an entry with no separator is used whole.
                String[] devName = this.remoteDevicesCombo.getValue().split(" - ");
                this.controller.connectDevice(devName[0]);
                this.stopScanBtn.setText("DISCONNECT");
                // DISCONNECT stays disabled until the transition listener sees REMOTE_CONNECTED or
                // REMOTE_DISCONNECTED.
                this.stopScanBtn.setDisable(true);
                this.backBtn.setVisible(false);
                this.scanningLbl.setText("Connecting");
                this.scanProgressIndicator.setVisible(true);
                this.remoteDevicesCombo.setDisable(true);
                ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.CONNECTING_REMOTE.name());
                break;
            }
            case "DISCONNECT": {
                String[] devName = this.remoteDevicesCombo.getValue().split(" - ");
                this.controller.disconnectRemote(devName[0]);
                // Publishing REMOTE_DISCONNECTED here makes the transition listener reset the view
                // at once.
                ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.REMOTE_DISCONNECTED.name());
                break;
            }
        }
    }

    @FXML
    private void handleCharacBtn(ActionEvent actionEvent) {
        Button btn = (Button) actionEvent.getSource();
        switch (btn.getText()) {
            case "READ":
                // The listener is attached only for an explicit read, so unrequested value changes
                // do not overwrite the Value row; it is attached once however often READ is pressed.
                ModelFx.characValuePropty.removeListener(this.characListener);
                ModelFx.characValuePropty.addListener(this.characListener);
                // The result arrives later through characValuePropty and is handled by
                // characListener.
                this.controller.readCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characValueHandle);
                break;
            case "WRITE":
                // Sends whatever text the Value row holds, as edited in the grid through
                // setCommandParam.
                this.controller.writeCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characValueHandle, this.characValue.getValue());
                break;
            case "NOTIFY": {
                // Registration uses the characteristic handle rather than the value handle, and
                // the label flips to its UN- form so that the next click unregisters.
                this.controller.notifyCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characHandle, ModelAbstract.RegisterType.NOTIFY);
                this.registeredNotifyList.add(this.characHandle);
                replaceButton(UN_PREFIX + NOTIFY);
                break;
            }
            case "INDICATE": {
                this.controller.notifyCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characHandle, ModelAbstract.RegisterType.INDICATE);
                this.registeredNotifyList.add(this.characHandle);
                replaceButton(UN_PREFIX + INDICATE);
                break;
            }
            case "UN-INDICATE": {
                // Both unregister buttons send UNREGISTER, then drop the handle and restore the
                // plain label.
                this.controller.notifyCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characHandle, ModelAbstract.RegisterType.UNREGISTER);
                this.registeredNotifyList.remove(this.characHandle);
                replaceButton(INDICATE);
                break;
            }
            case "UN-NOTIFY": {
                this.controller.notifyCharac(this.remoteDevicesCombo.getValue().split(" - ")[0], this.characHandle, ModelAbstract.RegisterType.UNREGISTER);
                this.registeredNotifyList.remove(this.characHandle);
                replaceButton(NOTIFY);
                break;
            }
            default:
                LOGGER.warn("Wrong button label");
                break;
        }
    }

    @FXML
    public void showDefaultCursor(MouseEvent event) {
        this.getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    public void showHandCursor(MouseEvent event) {
        this.getScene().setCursor(Cursor.HAND);
    }

    @FXML
    private void handleBackBtnClick(MouseEvent event) {
        // Hands control back to the main pane, which shows the advertising view.
        this.mainPane.displayAdvertisingPane();
    }

    /**
     * Adds one branch per service with a leaf per characteristic, and records each item's hashCode
     * against its UUID for the click handler.
     */
    private void showServices(List<GATTServices> peerServices) {
        for (GATTServices srv : peerServices) {

            TreeItem tree = new TreeItem(srv.getName());
            this.treeRoot.getChildren().add(tree);
            this.servOrCharacList.put(tree.hashCode(), srv.getUUID());
            List<GATTCharacteristics> peerCharacteristics = srv.getCharacteristicsList();
            for (GATTCharacteristics charac : peerCharacteristics) {
                TreeItem leaf = new TreeItem(charac.getNameOfCharacteristics());
                tree.getChildren().add(leaf);
                this.servOrCharacList.put(leaf.hashCode(), charac.getUuidOfCharacteristics());
            }
        }
    }

    @Override
    public void specificActionOnCommandDetails() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCommandParam(int line, String newValue) {
        // Whatever line is edited, the new text is stored in the Value row, which is the only row
        // this controller marks editable.
        characValue.setValue(newValue);
    }

    private void fillServiceDetails(List<CommandParamItf> servicesList, GATTServices gattServ) {
        // Each row is a separate BleService object; the service view shows just UUID and Attribute
        // Handle.
        BleService serv = new BleService();
        // Filling the services(Profiles) list with the fields according to Service details
        // Add UUID field
        serv.setParameter("UUID");
        serv.setValue(gattServ.getUUID());
        servicesList.add(serv);
        // Add handle field
        serv = new BleService();
        serv.setParameter("Attribute Handle");
        serv.setValue(gattServ.getAttributeHandle());
        servicesList.add(serv);
    }

    /**
     * Builds rows in a fixed order: UUID, Handle, Properties, Value handle, Value length, Value,
     * then a UUID row and a handle row for each descriptor. It also sets characHandle,
     * characValueHandle and characValue, and enables action buttons through decodeProperties.
     */
    private void fillCharacteristicDetails(List<CommandParamItf> characteristicsList, GATTCharacteristics gattCharac
    ) {
        BleService charac = new BleService();
        // A new Value row is made for each selection, so later reads and notifications write only
        // to the characteristic now shown.
        this.characValue = new BleService();
        // Filling the services(Profiles) list with the fields according to 
        // Characteristic details
        // Add UUID field
        charac.setParameter("UUID");
        charac.setValue(gattCharac.getUuidOfCharacteristics());
        characteristicsList.add(charac);
        // Add hadle field
        charac = new BleService();
        charac.setParameter("Handle");
        // characHandle must be set before decodeProperties, because activateNotifyButton checks it
        // against registeredNotifyList to choose the label.
        this.characHandle = gattCharac.getCharHandle();
        charac.setValue(this.characHandle);
        characteristicsList.add(charac);
        // Add properties field
        charac = new BleService();
        charac.setParameter("Properties");
        charac.setValue(gattCharac.getCharProperties());
        charac.setLiteral(decodeProperties(gattCharac.getCharProperties()));
        characteristicsList.add(charac);
        // Any write kind makes the Value row editable: properties "0A" decode to "Read, Write",
        // which enables READ and WRITE and allows editing.
        if (charac.getLiteral().contains("Write")) {
            this.characValue.setIsEditable(true);
        }
        // Receives the same properties text; text that matches none of the format names gives a
        // string value without bounds.
        configureValueFormat(gattCharac.getCharProperties());
        // Add value handle field
        charac = new BleService();
        charac.setParameter("Value handle");
        this.characValueHandle = gattCharac.getCharValueHandle();
        charac.setValue(this.characValueHandle);
        characteristicsList.add(charac);
        // Add value length field
        charac = new BleService();
        charac.setParameter("Value length");
        charac.setValue(gattCharac.getLengthOfCharacValue());
        characteristicsList.add(charac);
        this.characValue.setParameter("Value");
        // The Value row starts empty until a read or notification fills it.
        this.characValue.setValue("");
        characteristicsList.add(this.characValue);
        // Add the descriptors
        for (GATTDescriptor desc : gattCharac.getDescriptorsList()) {
            charac = new BleService();
            charac.setParameter(desc.getDescriptorValue() + " UUID");
            charac.setValue(desc.getDescriptorCode());
            characteristicsList.add(charac);
            charac = new BleService();
            charac.setParameter(desc.getDescriptorValue() + " handle");
            charac.setValue(desc.getDescriptorHandle());
            characteristicsList.add(charac);
        }

    }

    /**
     * Parses the properties as hex and checks each bit in turn, appending its name and enabling a
     * matching button. For example "1A" = 0x02|0x08|0x10 gives "Read, Write, Notify" and the READ,
     * WRITE and NOTIFY buttons. Text that is not hex throws NumberFormatException.
     */
    private String decodeProperties(String charProperties) {
        //convert the string properties to Integer value
        int property = Integer.parseInt(charProperties, 16);
        //initialize the literal
        StringBuilder res = new StringBuilder("");
        //Decode the value
        if ((property & 0x0001) == 0x01) {
            res.append("Broadcast, ");
        }
        if ((property & 0x0002) == 0x02) {
            res.append("Read, ");
            // Three bits enable WRITE, but activateButton skips a label already shown, so only one
            // WRITE button appears.
            this.activateReadButton();
        }
        if ((property & 0x0004) == 0x04) {
            res.append("Write without response, ");
            this.activateWriteButton();
        }
        if ((property & 0x0008) == 0x08) {
            res.append("Write, ");
            this.activateWriteButton();
        }
        if ((property & 0x0010) == 0x10) {
            res.append("Notify, ");
            this.activateNotifyButton(true);
        }
        if ((property & 0x0020) == 0x20) {
            res.append("Indicate, ");
            this.activateNotifyButton(false);
        }
        if ((property & 0x0040) == 0x40) {
            res.append("Authenticated signed writes, ");
            this.activateWriteButton();
        }
        if ((property & 0x0080) == 0x80) {
            res.append("Extended properties, ");
        }

        // Delete the last 2 characters of res
        if (res.toString().endsWith(", ")) {
            // Drops the trailing ", " separator; with no bits set the result is an empty string.
            res.delete(res.length() - 2, res.length());
        }

        //return the literal
        return res.toString();
    }

    private void activateReadButton() {
        activateButton("READ");
    }

    private void activateWriteButton() {
        activateButton("WRITE");
    }

    /**
     * notify true selects NOTIFY and false selects INDICATE. A handle that is already registered
     * gets the UN- label instead. The notification listener is attached once, whether registered
     * or not, so that notifications of the shown characteristic update its Value row.
     */
    private void activateNotifyButton(Boolean notify) {
        String lbl;
        if (!this.registeredNotifyList.contains(this.characHandle)) {
            lbl = notify ? NOTIFY : INDICATE;
        } else {
            lbl = notify ? "UN-" + NOTIFY : "UN-" + INDICATE;
        }
        activateButton(lbl);
        ModelFx.AttributeNotifPropty.removeListener(this.attrListener);
        ModelFx.AttributeNotifPropty.addListener(this.attrListener);
    }

    private void resetActionButtons() {
        // Detaching the read listener first keeps the reset below from touching the Value row.
        ModelFx.characValuePropty.removeListener(this.characListener);
        // Clearing the shared value means that the next read fires a change event even if it
        // returns the same value as before.
        ModelFx.characValuePropty.setValue("");
        actionCharacBtn1.setVisible(false);
        actionCharacBtn1.setText("");
        actionCharacBtn2.setVisible(false);
        actionCharacBtn2.setText("");
        actionCharacBtn3.setVisible(false);
        actionCharacBtn3.setText("");
        actionCharacBtn4.setVisible(false);
        actionCharacBtn4.setText("");
    }

    /**
     * Puts the label in the first free slot unless an earlier, filled slot already has it. Slots
     * fill in order, so READ, WRITE, WRITE gives two buttons. A fifth distinct label would be
     * dropped, but decodeProperties produces at most four.
     */
    private void activateButton(String label) {
        if (this.actionCharacBtn1.getText().isEmpty()) {
            this.actionCharacBtn1.setText(label);
            this.actionCharacBtn1.setVisible(true);
        } else if (this.actionCharacBtn2.getText().isEmpty() && !this.actionCharacBtn1.getText().equals(label)) {
            this.actionCharacBtn2.setText(label);
            this.actionCharacBtn2.setVisible(true);
        } else if (this.actionCharacBtn3.getText().isEmpty() && !this.actionCharacBtn1.getText().equals(label) && !this.actionCharacBtn2.getText().equals(label)) {
            this.actionCharacBtn3.setText(label);
            this.actionCharacBtn3.setVisible(true);
        } else if (this.actionCharacBtn4.getText().isEmpty() && !this.actionCharacBtn1.getText().equals(label) && !this.actionCharacBtn2.getText().equals(label) && !this.actionCharacBtn3.getText().equals(label)) {
            this.actionCharacBtn4.setText(label);
            this.actionCharacBtn4.setVisible(true);
        }
    }

    /**
     * Toggles a label: given "UN-NOTIFY" it looks for "NOTIFY", and given "NOTIFY" it looks for
     * "UN-NOTIFY". It renames the first slot that matches and does nothing if none does.
     */
    private void replaceButton(String label) {
        String compareLabel;
        if (label.contains("UN-")) {
            compareLabel = label.substring(3);
        } else {
            compareLabel = "UN-" + label;
        }
        if (this.actionCharacBtn1.getText().equals(compareLabel)) {
            this.actionCharacBtn1.setText(label);
        } else if (this.actionCharacBtn2.getText().equals(compareLabel)) {
            this.actionCharacBtn2.setText(label);
        } else if (this.actionCharacBtn3.getText().equals(compareLabel)) {
            this.actionCharacBtn3.setText(label);
        } else if (this.actionCharacBtn4.getText().equals(compareLabel)) {
            this.actionCharacBtn4.setText(label);
        }
    }

    /**
     * Sets the type and bounds the grid applies to the Value row: signed 8-bit is -128 to 127,
     * signed 16-bit is -32768 to 32767, and unsigned ranges run from 0 to 255 or 65535. "utf8s"
     * and any other text give a string without bounds.
     */
    private void configureValueFormat(String charProperties) {
        switch (charProperties) {
            case "8bit":
                this.characValue.setType("int");
                this.characValue.setMinValue(String.valueOf(-128));
                this.characValue.setMaxValue(String.valueOf(127));
                break;
            case "16bit":
                this.characValue.setType("int");
                this.characValue.setMinValue(String.valueOf(-32768));
                this.characValue.setMaxValue(String.valueOf(32767));
                break;
            case "uint8":
                this.characValue.setType("int");
                this.characValue.setMinValue("0");
                this.characValue.setMaxValue(String.valueOf(0xFF));
                break;
            case "uint16":
                this.characValue.setType("int");
                this.characValue.setMinValue("0");
                this.characValue.setMaxValue(String.valueOf(0xFFFF));
                break;
            case "utf8s":
            default:
                this.characValue.setType("string");
                this.characValue.setMinValue("");
                this.characValue.setMaxValue("");
                break;
        }
    }

}
