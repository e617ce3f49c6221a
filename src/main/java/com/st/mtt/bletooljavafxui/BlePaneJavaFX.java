/*
 * Builds the main BLE work pane from an FXML layout and runs its tabs: an ACI command list with
 * search and category filters, a log of sent and received commands, script recording and playback,
 * beacon configuration (direct, offline file or over the air) and RF tests (TX, RX, tone and PER
 * with RSSI charts). User actions mostly call the Controller directly. Results come back through
 * static ModelFx properties, whose listeners are attached in initialize and update controls on the
 * JavaFX thread through Platform.runLater. The shared transitionPropty string works as a state
 * machine: each change is routed to manageControls, which enables or disables buttons and tabs for
 * the new state. Script playback advances by writing the next line index to scriptReadLinePropty,
 * and PER sweeps step through channels by switching between START_PER_TEST and NEXT_PER_CHANNEL.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BlePaneJavaFX extends SplitPane implements Initializable, CommandDetailParamCallback {
    /**
     * Uses the main FXML controller's class name as the logger name, so this pane's messages are
     * logged under that name.
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    private static final String USER_HOME = "user.home";
    /**
     * Binary image in the user's home folder. The OTA path passes it to the controller three
     * times: when the beacon file is built, when the selected device is configured and when it is
     * flashed.
     */
    private static final String DEFAULT_OTA_BEACON_FILE = Paths.get(System.getProperty(USER_HOME), "beaconOta.bin").toString();
    /**
     * Style class names for log and script labels: medium blue marks headers and script comments,
     * pink marks failed commands, malformed script lines and PER errors.
     */
    private static final String CSS_STYLE_MEDIUMBLUE_TEXT   = "label-mediumblue";
    private static final String CSS_STYLE_PINK_TEXT         = "label-pink";
    private static final String CSS_STYLE_LOG_DETAILS	    = "log-details";
    private static final String TEST_MEASUREMENT = "Test measurement";
    /**
     * Initial text of the OTA address field, set in initialize; the load button stays disabled
     * while that field is empty.
     */
    private static final String DEFAULT_BEACON_OTA_ADDRESS = "0x6000";
    private static final String RF_TEST_EXTENSION_DESC = "Test Files";
    private static final String RF_TEST_EXTENSION_VAL = "*.csv";

    /**
     * handleRecordScript decides whether recording is running by comparing the icon's current
     * image with this constant, so the icon must always be set from this field.
     */
    private static final Image RECORD_ICON = new Image("styles/circle-solid.png");
    private static final Image STOP_ICON = new Image("styles/stop-solid.png");
    private static final Image PLUS_ICON = new Image("styles/plus-circle-solid.png");
    private static final Image BARS_ICON = new Image("styles/bars-solid.png");
    private static final Image BAR_CHART_ICON = new Image("styles/chart-bar-solid.png");
    private static final Image ARROWS_ALT_ICON = new Image("styles/arrows-alt-solid.png");
    private static final Image UNLINK_ICON = new Image("styles/unlink-solid.png");
    private static final Image LINK_ICON = new Image("styles/link-solid.png");
    /**
     * Longest search text kept; the search listener cuts anything longer back to this length.
     */
    private static final int MAX_CHAR_SEARCH = 15;
    /**
     * Placeholder shown in the search field; the text listener ignores changes while the field
     * holds exactly this text and removes it when typing starts.
     */
    private static final String SEARCH_CMD = "Search...";

    //Search and Select All
    @FXML private ImageView searchCommandIcon;
    @FXML private CheckBox cmdSelectAllCB;
    @FXML private CheckBox cmdSelectHciCB;
    @FXML private CheckBox cmdSelectHciTestCB;
    @FXML private CheckBox cmdSelectHalCB;
    @FXML private CheckBox cmdSelectGapCB;
    @FXML private CheckBox cmdSelectGattCB;
    @FXML private CheckBox cmdSelectL2CapCB;
    //aci Command panel
    @FXML private ScrollPane aciCmdScrollPane;
    @FXML private SelectableGridPane aciCommandGrid;
    @FXML private CommandParamGrid commandPacketGrid;
    // log pause panel
    @FXML private TextField pauseValueTextField;
    @FXML private Group addPauseScriptBtn;
    @FXML private Group recordScriptBtn;
    @FXML private ImageView recordScriptIcon;
    @FXML private Label startStopRecordLbl;
    //lower panel common to beacon alcommand
    @FXML private Label sendCommandLbl;
    @FXML private Button sendBtn;
     // script controls
    @FXML private CheckBox scriptVerdictCB;
    @FXML private TextField scriptFileNameTextField;
    @FXML private Button browseScriptButton;
    //script progress
    @FXML private HBox scriptSeparatorBox;
    @FXML private ScrollPane scriptScrollPane;
    @FXML private GridPane scriptProgressGrid;
    @FXML private Label startscriptLbl;
    @FXML private ToggleButton startScriptBtn;
    //Beacon container
    @FXML private Label beaconConfigLabel;
    @FXML private Label beaconModeLabel;
    @FXML private Label beaconParamLabel;
    //beacon mode selection
    @FXML private BorderPane beaconModePane;
    @FXML private RadioButton directBeaconModeRadioBtn;
    @FXML private RadioButton offLineBeaconRadioBtn;
    @FXML private RadioButton otaBeaconRadioBtn;
    @FXML private Label selectBeaconModeLbl;
    @FXML private Button beaconModeBtn;
    //beacon parameters
    @FXML private BorderPane beaconParamPane;
    @FXML private ComboBox<String> beaconTypeCombo;
    @FXML private CheckBox beaconPublicAddressCB;
    @FXML private CheckBox beaconRandomAddressCB;
    @FXML private ComboBox<String> beaconPaLevelParamCombo;
    @FXML private GridPane iBeaconParamGrid;
    @FXML private GridPane eddystoneUIDParamGrid;
	@FXML private CheckBox eUIDTLMCB;
	@FXML private GridPane eddystoneURLParamGrid;
   	@FXML private CheckBox eURLTLMCB;
	@FXML private TextField eURLTxt;
    @FXML private ComboBox<String> eURLPrefixCombo;
    //configuration
    @FXML private BorderPane beaconConfigPane;
    @FXML private HBox onLineConfigPane;
    @FXML private Label onLineConfigLbl;
    @FXML private HBox offLineConfigPane;
    @FXML private TextField offLineFileNameTxt;
    //OTA Beacon mode
    @FXML private VBox otaConfigPane;
    @FXML private ComboBox<String> otaBeaconDeviceListCombo;
    @FXML private Label scanBeaconLbl;
    @FXML private ProgressIndicator scanBeaconProgressIcon;
    @FXML private Group changeBeaconParamBtn;
    @FXML private Label loadBeaconLbl;
    @FXML private Button loadBeaconBtn;
    // RF Tests
    @FXML private Label rfTestArianeLabel;
    @FXML private Label rfTestModeLabel;
    @FXML private Label rfTestPERTesterLbl;
    @FXML private Label rfTestPERDutLbl;
    @FXML private Label rfTestPERsettingLbl;
    //mode selection
    @FXML private BorderPane testModePane;
    @FXML private RadioButton txRadioBtn;
    @FXML private RadioButton perRadioBtn;
    @FXML private RadioButton rxRadioBtn;
    @FXML private Label selectTestModeLbl;
    @FXML private Button testModeBtn;
    //Test Pane
    @FXML private BorderPane testTitlePane;
    @FXML private AnchorPane rfTestAnchor;
    //RSSI PER Reports Box
    @FXML private Label rfTestMeasureLbl;
    @FXML private ImageView rssiPerGraphIcon;
    @FXML private GridPane rssiPerGridPane;
    @FXML private TextField txValue;
    @FXML private TextField rxValue;
    @FXML private TextField perValue;
    @FXML private Label perErrorText;
    @FXML private Label testProgressLbl;
    @FXML private ProgressIndicator testProgressIcon;
    @FXML private TextField rssiValue;
    @FXML private ScrollPane rssiPerGraphPane;
    @FXML private BorderPane rssiPerBigPane;
    //Aci log commands
    @FXML private CheckBox aciLogUpdateCB;
    @FXML private CheckBox aciLogAutoscrollCB;
    @FXML private Button clearLogBtn;
    @FXML private ScrollPane aciLogScrollPane;
    @FXML private GridPane sentReceivedCommandGrid;
    @FXML private TextField otaAddresTxt;
    //Beacon panel
    @FXML private SixBytesHexTextField beaconAddressTxt;
    @FXML private OneAndHalfByteIntegerTextField refTXPowerParamTxt;
    // iBeacon
    @FXML private TwoBytesHexTextField iBeaconCompanyIdTxt;
	@FXML private SixteenBytesHexTextField iBeaconUUIDTxt;
	@FXML private TwoBytesHexTextField iBeaconMajorTxt;
	@FXML private TwoBytesHexTextField iBeaconMinorTxt;
	// Eddystone UID
	@FXML private TenBytesTextField eUIDBeaconNameTxt;
	@FXML private SixBytesHexTextField eUIDBeaconInstanceTxt;
    @FXML private Label bigValue;
    @FXML private Label bigValueType;
    @FXML private VBox arrowRssi;
    @FXML private VBox arrowPer;
    @FXML private Label bigLabel;
    //Main Tabs
    @FXML private Tab aciCmdTab;
    @FXML private Tab scriptTab;
    @FXML private Tab beaonTab;
    @FXML private Tab rfTestsTab;
    @FXML private Tab advertisingTab;

    @FXML private Button initDeviceBtn;
    @FXML private Button advertisingEnableBtn;
    @FXML private Button advertisingBtn;
    @FXML private ProgressIndicator tadvProgressIcon;
    @FXML private TitledPane deviceTitlePane;
    @FXML private AnchorPane advertisingAnchorPane;
    @FXML private TextField searchTextField;
    @FXML private Group searchGroup;
    @FXML private ImageView deleteSearchACICommandIcon;

    //remote device list
    @FXML public ImageView broadcastIcon;
    @FXML public ImageView linkIcon;
    @FXML private Label aciUtilBreadScrumLbl1;
    @FXML private Label aciUtilTitleLlbl;
    @FXML private Label aciUtilBreadScrumLbl2;

    /**
     * Parent pane given to the constructor; its scene provides the window used for cursors, dialog
     * owners and popup placement.
     */
    private final BorderPane mainBorderPane;
    /**
     * True while a search filter is active; clicking a command then resets the search so the whole
     * category-filtered list comes back.
     */
    private boolean fromSearchCmd = false;

    /**
     * A single details grid reused for whichever log row is expanded; showLogDetails moves it into
     * that row's BorderPane centre.
     */
    private GridPane packetLogDetailsGrid;
    /**
     * Log row currently holding the details grid, or null when no row is expanded; showLogDetails
     * uses it to toggle a row closed.
     */
    private BorderPane logDetailsBp;

    private final FXMLController mainFxmlCtrl;
    private ModelFx model;
    private Controller controller;
    private FileChooser scriptSaveFC;
    private FileChooser scriptExeFC;
    /**
     * True while the OTA configuration pane is in use; the beaconConfiguredStatusProperty listener
     * then starts OTA device configuration instead of only showing the done label.
     */
    private boolean inOtaBeacon=false;

    private final Beacon beacon = new Beacon();
    private Powers beaconPowers;

    /**
     * RF test mode label and first step picked by the radio handlers and read by
     * handleSelectTestModeBtn; the defaults match the TX radio button.
     */
    private String testModetxt = "Transmitter (TX)";
    private String step = "TX_TEST";
    /**
     * currentRFPanelBox is the panel shown in rfTestAnchor; rfPanelBoxList caches panels already
     * built so that setNextRfTestStep can reuse a panel for a step, with its entries, when the
     * user goes back.
     */
    private BleRFTestJavaFX currentRFPanelBox=null;
    private Deque <BleRFTestJavaFX> rfPanelBoxList = new LinkedList<>();

    /**
     * Row of the script progress label that is highlighted, or -1 when none is.
     */
    private int currentScriptProgress = -1;

    /**
     * PER parameters stored by setPERTXParameters and setPERRXParameters and passed to every
     * startPerTest call, including each channel of a sweep.
     */
    private int perTXChannel;
    /**
     * Channel indices for a multi-channel PER sweep, empty for a single-channel run; testIteration
     * is the position in this list.
     */
    private List<Integer> perMultipleChannel;
    /**
     * computePer marks each counter as it arrives and computes only once both have come in since
     * the last start or channel change.
     */
    private boolean rxReceived = false;
    private boolean txReceived = false;
    private int perLevel;
    private int perRXChannel;
    /**
     * Counts RSSI polls or sweep channels; it gives chart x values and chooses the next channel in
     * computePer.
     */
    int testIteration = 0;
    private int perDataLength;
    private int perPacketPayload;
    private boolean perRssiIsSelected = false;
    /**
     * Wait between RSSI polls or sweep steps; it also scales the time axis, where point n sits at
     * delay/1000 × (n+1) seconds.
     */
    private int perRssiDelay = 3000; //In milliseconds
    /**
     * Daemon timer for the next RSSI poll or sweep step. The RSSI listener schedules a new poll
     * only while this is non-null, so setting it to null ends polling.
     */
    private Timer iterationTimer = null;
    private XYChart.Series rssiSerie;
    private XYChart.Series perSerie;
    private NumberAxis yAxisRssi;
    private CategoryAxis xAxisRssi;
    private XYChart<String,Number> rssiPerChart;
    /**
     * Mirrors the last lockUi call; specificActionOnCommandDetails does nothing while it is set.
     */
    private boolean isLocked = false;
    private FileChooser rfReportFileChooser;
    private File rfReportFile;
    private boolean searchListenersAdded;
    /**
     * Fonts bound to the big value labels. They are recomputed from the big pane's width as
     * width/6 and width/18, so a 360-pixel pane gives fonts of 60 and 20.
     */
    private ObjectProperty<Font> bigFontValueProp =
    		new SimpleObjectProperty<Font>(Font.getDefault());
    private ObjectProperty<Font> bigFontValueTypeProp =
    		new SimpleObjectProperty<Font>(Font.getDefault());

	private int perRXPhy;

	private int perRXModulationIndex;
	private int perTXPhy;
	/**
	 * When perTXPhy equals this, the RX_PER_TEST panel gets phy 0; any other value gives perTXPhy
	 * - 1, so 2 becomes 1.
	 */
	private static final int EMPTY_VALUE = 99;
    /**
     * True for a PER run with RSSI and no channel list; each RSSI value then also asks the model
     * to write a report line.
     */
    private boolean rssiOnly = false;
    /**
     * Set through setTestOngoing; computePer adds PER points to the chart only while this is true.
     */
    private boolean testOngoing = false;

	private Script script;

	static final boolean RESET_IS_AVAILABLE = true;

    /**
     * Follows otaDevicesPropty during an OTA scan. An empty string means nothing was found, "-1"
     * clears the list, and any other value is appended as one more device. Each change re-enables
     * the beacon breadcrumbs and sets BEACON_SCANNED. The listener is attached in
     * handleConfigureBeaconBtn and detached when the user goes back to mode or parameter
     * selection.
     */
    ChangeListener<String> beaconOTAdeviceListener = new ChangeListener<String>() {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			Platform.runLater(() -> {
				changeBeaconParamBtn.setDisable(false);
				beaconParamLabel.setMouseTransparent(false);
				beaconModeLabel.setMouseTransparent(false);
				beaconConfigLabel.setMouseTransparent(false);
				ModelFx.transitionPropty.setValue(enumTransitions.BEACON_SCANNED.name());
				if ("".equals(newValue)) {
					otaBeaconDeviceListCombo.getItems().clear();
					scanBeaconLbl.setText("No device found");
					scanBeaconProgressIcon.setVisible(false);
					otaBeaconDeviceListCombo.setDisable(true);
				} else if ("-1".equals(newValue)) {
					otaBeaconDeviceListCombo.getItems().clear();
				} else {
					otaBeaconDeviceListCombo.setDisable(false);
					scanBeaconLbl.setText("");
					scanBeaconProgressIcon.setVisible(false);
					otaBeaconDeviceListCombo.getItems().add(newValue);
					// The row count is set to 0 first and then to the item count, so the popup
					// lists every device found.
					otaBeaconDeviceListCombo.setVisibleRowCount(0);
					otaBeaconDeviceListCombo.setVisibleRowCount(otaBeaconDeviceListCombo.getItems().size());
				}
				// A "-1" reset keeps the combo disabled only if the list is now empty; any item
				// left re-enables it.
				if (!otaBeaconDeviceListCombo.getItems().isEmpty()) {
					otaBeaconDeviceListCombo.setDisable(false);
				}
			});
		}
	};
	/**
	 * A click on a command row selects the command by its grid row index. If a search was active,
	 * resetSearchCommand then rebuilds the list and re-highlights the chosen command.
	 */
	private final EventHandler<MouseEvent> aciMouseEvHandler = event -> {
		Node source = (Node) event.getSource();
		changeSelectedAciCommand(GridPane.getRowIndex(source));
		if (fromSearchCmd) {
			resetSearchCommand();
		}
	};
    /**
     * Follows otaConfigStatusPropty after configureOtaDevices. "Configured" starts flashing the
     * beacon file at the address typed in the field, while "Flashed" and "Aborted" update the
     * labels and detach this listener. Whatever the value, the last line sets BEACON_FLASHED,
     * which re-enables the tabs.
     */
    ChangeListener<String> beaconOTAconfigListener = new ChangeListener<String>() {
   		@Override
   		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
   			if ("Configured".equals(newValue)) {
   				controller.flashOtaDevices(DEFAULT_OTA_BEACON_FILE, otaAddresTxt.getText(), "Ota_CPU1");
   			} else if ("Flashed".equals(newValue)) {
   				Platform.runLater(() -> {
	   			scanBeaconLbl.setText("");
	   			scanBeaconProgressIcon.setVisible(false);
	   			loadBeaconBtn.setDisable(true);
	   			loadBeaconLbl.setText("Configuration done");
	   			loadBeaconLbl.setVisible(true);
   				});
   				// The listener removes itself once flashing ends; it is added again on the next
   				// configuration.
   				ModelFx.otaConfigStatusPropty.removeListener(this);
	   		} else if ("Aborted".equals(newValue)) {
	   			// The listener is removed before the reset to "Started" below, so that reset does
	   			// not run this code again.
	   			ModelFx.otaConfigStatusPropty.removeListener(this);
	   			Platform.runLater(() -> {
		   			otaBeaconDeviceListCombo.getItems().clear();
		   			scanBeaconLbl.setText("");
		   			loadBeaconLbl.setText("Transfer error");
	   	   			loadBeaconLbl.setVisible(true);
		   			scanBeaconProgressIcon.setVisible(false);
	   	   			otaBeaconDeviceListCombo.setDisable(true);
	   	   			ModelFx.otaConfigStatusPropty.setValue("Started");
	   	   			// "-1" asks the device listener, if it is attached, to clear the device list
	   	   			// for a new scan.
	   	   			ModelFx.otaDevicesPropty.setValue("-1");
	   			});
	   		}
   			ModelFx.transitionPropty.setValue(enumTransitions.BEACON_FLASHED.name());
   		}
   	};

   	/**
   	 * A single click highlights the log row and toggles its inline details; a double click opens
   	 * the details popup. The scroll position is saved, any autoscroll binding is dropped, the
   	 * position is restored, and the view is then animated over 300 ms to bring the clicked row
   	 * near the middle.
   	 */
   	private final EventHandler<MouseEvent> handleAciLog = event -> {
		Node hb = (Node) event.getSource();
		Node bp = hb.getParent();
		int rowIndex = GridPane.getRowIndex(bp);
		// Row indices are command numbers and old rows are removed from the top once there are
		// more than 1000, so the offset from the first child gives the row's position in the grid.
		double gridLine = rowIndex - GridPane.getRowIndex(
				sentReceivedCommandGrid.getChildren().get(0));
		double curPos = aciLogScrollPane.vvalueProperty().getValue();
		if (aciLogScrollPane.vvalueProperty().isBound()) {
			aciLogScrollPane.vvalueProperty().unbind();
		}
		if (event.getClickCount() == 1) {
			highlightCmdLogLine(rowIndex, sentReceivedCommandGrid);
			SentReceivedCmd cmd = model.getCommand(rowIndex);
			showLogDetails(cmd.getCmdDetails(), (BorderPane)bp);
		} else if (event.getClickCount() == 2) {
			SentReceivedCmd cmd = model.getCommand(rowIndex);
			openLogPopup(cmd);
		}
		aciLogScrollPane.vvalueProperty().setValue(curPos);
		Platform.runLater(() -> {
			int lastRow = sentReceivedCommandGrid.getChildren().size();
			Timeline timeline = new Timeline();
			KeyValue keyValue;
			double yScroll;
			// Within 12 rows of either end the view scrolls fully to that end; in between it
			// scrolls in proportion. For example, with 124 children, offset 62 gives
			// (62-12)/(124-24) = 0.5.
			if (gridLine < 12) {
				yScroll = 0.0;
			} else if (gridLine > (lastRow - 12)) {
				yScroll = 1.0;
			} else {
				yScroll= ( gridLine-12 )/(lastRow-24);
			}
			keyValue = new KeyValue(aciLogScrollPane.vvalueProperty(), yScroll);
			KeyFrame kf = new KeyFrame(Duration.millis(300), keyValue);
			timeline.getKeyFrames().add(kf);
			timeline.play();
		});
    };

    /**
     * Drives script playback. While the state is START_SCRIPT, each new in-range index runs that
     * script line: the line is stored as current, highlighted, then processed. An index past the
     * end ends the script (model stopped, optional verdict popup, UI unlocked, STOP_SCRIPT).
     * Negative values such as the -1 and -99 used for resets are ignored.
     */
    private ChangeListener<Number> scriptReadLineProptyListener = new ChangeListener<Number>() {
    	@Override
    	public void changed(
    			ObservableValue<? extends Number> observable,
    			Number oldValue, Number newValue) {
    		if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
    			if ((newValue.intValue() >= 0) && (newValue.intValue() < model.getScriptLines().size())) {
        			// The pair's key is used as a row of the progress grid, which holds one label
        			// per file line.
        			Pair<Integer, String> p = model.getScriptLines().get(newValue.intValue());
	    			model.setCurrentScriptLine(p);
	    			highlightProgressLine(p.getKey());
	    			script.processNextLine(p);
	    		} else if (newValue.intValue() >= 0) {
	    			model.setScriptStopped();
	    			if (scriptVerdictCB.isSelected()) {
	    				openVerdictPopup();
	    			}
	    			lockUi(false);
	    			ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
	    			LOGGER.info("End of script parsing");
	    			// Asks for garbage collection once the script has run, on top of the model and
	    			// UI clean-up above.
	    			System.gc();
	    		}
    		}
    	};
    };

    /**
     * Shared by the file-name field and ModelFx.scriptFileNamePropty. When a name is set and the
     * model reports versions, the start button follows whether a DUT is open. During RF tests,
     * remote scanning or connection, or beacon scanning or flashing, the button is left as it is.
     * An empty name or empty versions always disables it.
     */
    private ChangeListener<String> scriptFileNameProptyListener = new ChangeListener<String>() {
		@Override
		public void changed(
				ObservableValue<? extends String> observable,
				String oldValue, String newValue) {
			Platform.runLater(() -> {
				if (!"".equals(newValue) && !"".equals(model.getVersions())) {
					if (!(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.SCANNING_REMOTE.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.CONNECTING_REMOTE.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.REMOTE_CONNECTED.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.BEACON_SCANNING.name()))
							&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.BEACON_FLASHING.name()))) {
						startScriptBtn.setDisable(!model.isDutOpenned());
					}
				} else {
					startScriptBtn.setDisable(true);
				}
			});
		}
	};

	/**
	 * When the model sets this flag to true during a script, the read-line index goes up by one;
	 * the read-line listener then runs the next line. A change to false does nothing.
	 */
	private ChangeListener<Boolean> continueScriptBtnStatusPropertyListener = new ChangeListener<Boolean>() {
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())
					&& newValue) {
				ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
			}
		}
	};

    /**
     * Routes each state change to manageControls; valueOf needs the new value to be an
     * enumTransitions name.
     */
    private ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
		@Override
		public void changed(ObservableValue<? extends String> observable,
				String oldValue, String newValue) {
			manageControls(enumTransitions.valueOf(newValue));
		}
	};

	/**
	 * FXML loading calls initialize with this object as both root and controller, before model,
	 * controller and mainBorderPane are assigned below. initialize therefore only prepares widgets
	 * and attaches listeners, and anything that needs the model runs later from a listener or from
	 * Platform.runLater.
	 */
	protected BlePaneJavaFX(FXMLController fxmlController,  ModelFx mainModel, Controller mainController,
			BorderPane parent) {
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/BlePane.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
        	LOGGER.error("Could not Load BlePane.fxml file");
            Platform.exit();
        }
        mainBorderPane = parent;
		mainFxmlCtrl = fxmlController;
		model = mainModel;
		controller=mainController;
		// The script runner shares the main controller, the model and the device controller with
		// this pane.
		script = new Script(mainFxmlCtrl, model, controller);
		// Installs the click handler on every command row the grid creates.
		aciCommandGrid.init(aciMouseEvHandler);
		bigValue.fontProperty().bind(bigFontValueProp);
		bigValueType.fontProperty().bind(bigFontValueTypeProp);
		// Keeps the big readout fonts in proportion to the pane's width, using the same ratios as
		// handleSelectTestModeBtn.
		rssiPerBigPane.widthProperty().addListener(new ChangeListener<Number>() {
		    @Override
		    public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth, Number newWidth) {
                bigFontValueProp.set(Font.font(newWidth.doubleValue()/6.0));
                bigFontValueTypeProp.set(Font.font(newWidth.doubleValue()/18.0));
		    }
		});
		// Fills the command grid from model.aciCommandList using the current category boxes; with
		// an empty search this keeps every command of a checked category.
		clearAndRebuildCmdList();
	};

	@FXML
	private void handleSearchACICommand(MouseEvent event) {
		if (deleteSearchACICommandIcon.isVisible()) {
			resetSearchCommand();
		} else {
			searchTextField.setOpacity(1.0);
			searchTextField.clear();
			searchTextField.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
		    searchTextField.requestFocus();
		}
		// The search listeners are added at the first click only.
		if (searchListenersAdded) {
			return;
		}
		searchListenersAdded = true;
		// Ignores the placeholder. On the first key while the search icon shows, it removes the
		// placeholder text, moves the caret to the end and swaps the icons. Text over
		// MAX_CHAR_SEARCH is cut back, the list is filtered, and an emptied field resets the
		// search. The setText calls fire this listener again with the corrected text.
		searchTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!SEARCH_CMD.equals(searchTextField.getText())) {
				Platform.runLater(() -> {
					fromSearchCmd=true;
					searchTextField.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
					if ((newValue.length() > 0) && searchCommandIcon.isVisible()) {
						String myNewValue = searchTextField.getText().replace(SEARCH_CMD,"");
						searchTextField.setText(myNewValue);
						searchTextField.positionCaret(myNewValue.length());
						searchCommandIcon.setVisible(false);
						deleteSearchACICommandIcon.setVisible(true);
						deleteSearchACICommandIcon.toFront();
					}
					if (newValue.length()>MAX_CHAR_SEARCH) {
						searchTextField.setText(newValue.substring(0, MAX_CHAR_SEARCH));
						searchTextField.positionCaret(MAX_CHAR_SEARCH);
					}
					searchTextInCmdList(searchTextField.getText());
					if ((newValue.length() == 0) && deleteSearchACICommandIcon.isVisible()) {
						resetSearchCommand();
					}
				});
			}
		});
		searchTextField.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
    		if (keyEvent.getCode() == KeyCode.ESCAPE) {
    			Platform.runLater(() -> resetSearchCommand());
			}
		});
	}

	@FXML
	private void handleRSSIGraph(MouseEvent event) {
		rssiPerGraphPane.toBack();
		rssiPerGridPane.toBack();
		rssiPerGraphPane.toBack();
		if (rssiPerGridPane.isVisible()) {
			rssiPerGraphIcon.setImage(ARROWS_ALT_ICON);
			rssiPerGraphPane.toFront();
			rssiPerGraphPane.setVisible(true);
			rssiPerGridPane.setVisible(false);
			rssiPerBigPane.setVisible(false);
		} else if (rssiPerBigPane.isVisible()) {
			rssiPerGraphIcon.setImage(BAR_CHART_ICON);
			rssiPerGridPane.toFront();
			rssiPerGridPane.setVisible(true);
			rssiPerGraphPane.setVisible(false);
			rssiPerBigPane.setVisible(false);
		} else {
			rssiPerGraphIcon.setImage(BARS_ICON);
			rssiPerBigPane.toFront();
			rssiPerBigPane.setVisible(true);
			rssiPerGraphPane.setVisible(false);
			rssiPerGridPane.setVisible(false);
		}
	}

	@FXML
    private void handleResetLogBtn(final ActionEvent event) {
		sentReceivedCommandGrid.getChildren().clear();
		packetLogDetailsGrid.getChildren().clear();
		clearLogBtn.setVisible(false);
		model.resetAciLogCmdList();
		if (logDetailsBp != null ) {
			logDetailsBp.setCenter(null);
		}
		logDetailsBp=null;
    }

    @FXML public void showDefaultCursor(final MouseEvent event) {
    	mainBorderPane.getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML public void showHandCursor(final MouseEvent event) {
    	mainBorderPane.getScene().setCursor(Cursor.HAND);
    }

    @FXML
    private void handlecmdSelectAllCB(final ActionEvent event) {
    	cmdSelectGapCB.setSelected(cmdSelectAllCB.isSelected());
    	cmdSelectGattCB.setSelected(cmdSelectAllCB.isSelected());
    	cmdSelectHalCB.setSelected(cmdSelectAllCB.isSelected());
    	cmdSelectHciCB.setSelected(cmdSelectAllCB.isSelected());
    	cmdSelectHciTestCB.setSelected(cmdSelectAllCB.isSelected());
    	cmdSelectL2CapCB.setSelected(cmdSelectAllCB.isSelected());
    	clearAndRebuildCmdList();
    	resetSearchCommand();
    }

    @FXML
    private void handlecmdSelectCB(final ActionEvent event) {
    	cmdSelectAllCB.setSelected(cmdSelectHciCB.isSelected()
    		&& cmdSelectHalCB.isSelected()
    		&& cmdSelectHciTestCB.isSelected()
    		&& cmdSelectGapCB.isSelected()
    		&& cmdSelectGattCB.isSelected()
    		&& cmdSelectL2CapCB.isSelected());
    	clearAndRebuildCmdList();
    	resetSearchCommand();
    }

    @FXML
    private void handleAciGridKeyPressed(final KeyEvent event) {
    	if (event.getCode() == KeyCode.DOWN) {
    		int i = aciCommandGrid.findCmd(true);
    		changeSelectedAciCommand(i);
    		setAciCmdScrollPosition(i);
		} else if (event.getCode() == KeyCode.UP) {
    		int i = aciCommandGrid.findCmd(false);
    		changeSelectedAciCommand(i);
    		setAciCmdScrollPosition(i);
		}
    }

    @FXML
    private void handleAddPauseInScript(final MouseEvent event) {
    	String pauseValue = pauseValueTextField.getText();
    	pauseValueTextField.setText("");
    	if (!pauseValue.matches("\\d+")) {
    		mainFxmlCtrl.openPopup("WARNING", "only digit are allowed (nb of ms) ", pauseValue + " not allowed. Example: 1000");
    	} else {
        	model.setRegisterPause(pauseValue);
        	mainFxmlCtrl.openPopup("INFO", "This pause has been added in the script : ", pauseValue + " ms");
    	}
    }

    @FXML
    private void handleRecordScript(final MouseEvent event) {
    	if (RECORD_ICON.equals(recordScriptIcon.getImage())) {
    		model.setScriptRecord(true);
    		addPauseScriptBtn.setDisable(false);
    		recordScriptIcon.setImage(STOP_ICON);
    		startStopRecordLbl.setText("Stop script recording");
    	} else {
    		recordScriptIcon.setImage(RECORD_ICON);
    		startStopRecordLbl.setText("Start script recording");
    		recordScriptBtn.setDisable(true);
	    	if (scriptSaveFC == null) {
	    		scriptSaveFC = new FileChooser();
	        	scriptSaveFC.setTitle("Save Script");
	        	final FileChooser.ExtensionFilter fileExtensions =
	        			new FileChooser.ExtensionFilter( "Text Files", "*.txt");
	        	scriptSaveFC.getExtensionFilters().add(fileExtensions);
		    	if (scriptExeFC != null) {
		    		scriptSaveFC.setInitialDirectory(new File(
		    				scriptExeFC.getInitialDirectory().getAbsolutePath()));
		    	} else {
		    		scriptSaveFC.setInitialDirectory(new File(
		    				System.getProperty(USER_HOME)));
		    	}
		    	scriptSaveFC.setInitialFileName("myScript.txt");
	    	}
	    	// The model reports emptiness as a string; any value other than "true" (ignoring case)
	    	// counts as not empty.
	    	if (!"true".equalsIgnoreCase(model.getScriptIsEMPTY())) {
		    	model.getScriptFile();
		    	final File file = scriptSaveFC.showSaveDialog(null);
	    		// Cancelling the dialog leaves the chooser's folder and the model's default folder
	    		// as they were.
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

    @FXML
    private void handlSendBtn(final ActionEvent event) {
    	lockUi(true);
    	controller.sendAciCmd();
    }

    @FXML
    private void handleScriptVerdictCB(final ActionEvent event) {
    	if (scriptVerdictCB.isSelected()) {
    		model.setScriptVerdictEnabled(true);
    	} else {
    		model.setScriptVerdictEnabled(false);
    	}
    }

    @FXML
    private void handleBrowseScriptBtn(final ActionEvent event) {
    	if (scriptExeFC == null) {
	    	scriptExeFC = new FileChooser();
	    	scriptExeFC.setTitle("Open Resource File");
	    	final FileChooser.ExtensionFilter fileExtensions =
	    			new FileChooser.ExtensionFilter( "Text Files", "*.txt");
	    	scriptExeFC.getExtensionFilters().add(fileExtensions);
	    	if (scriptSaveFC != null) {
				scriptExeFC.setInitialDirectory(new File(
					scriptSaveFC.getInitialDirectory().getAbsolutePath()));
	    	} else {
	    		scriptExeFC.setInitialDirectory(new File(
						System.getProperty(USER_HOME)));
	    	}
    	}
    	final File file = scriptExeFC.showOpenDialog(mainBorderPane.getScene().getWindow());
		if (file != null) {
			scriptExeFC.setInitialDirectory(file.getParentFile());
			}
		model.setScriptFile(file);
		clearScriptProgress();
		if( model.getScriptFile() != null) {
        	scriptFileNameTextField.setText(model.getScriptFile().getPath());
		}
    }

    @FXML
    private void handleStartScriptBtn(final ActionEvent event) {
    	if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
    		stopScript();
    	} else {
    		// START_SCRIPT is set before loading so that the read-line listener accepts the index
    		// 0 written below; -1 first, so that 0 is always a change.
    		ModelFx.scriptReadLinePropty.setValue(-1);
    		ModelFx.transitionPropty.setValue(enumTransitions.START_SCRIPT.name());
    		clearScriptProgress();
    		model.getScriptLines().clear();
    		// The path is read back from the text field, so a path typed by hand is used even
    		// without browsing.
    		model.setScriptFile(new File(scriptFileNameTextField.getText()));
    		// loadfile fills model.getScriptLines(). If the file exists but loading fails, the run
    		// counts as an interruption; if the file is missing, the not-found error is raised.
    		boolean resultOfLoading= script.loadfile();
    		final boolean scriptFile = model.getScriptFile().isFile();
    		if (scriptFile && resultOfLoading) {
    			populateScriptProgress();
    			if (model.getScriptLines().isEmpty()) {
    				ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
    				LOGGER.warn("Script file exist without any relevant actions");
        			model.setError(ModelAbstract.enumErrId.MDL_ERROR_SCRIPT_EMPTY, "", "");
    			} else {
    				if (scriptVerdictCB.isSelected()) {
    					model.setScriptStarted(scriptFileNameTextField.getText());
    				}
	    			// Writing 0 makes the read-line listener run the first line; later lines
	    			// follow as continueScriptBtnStatusProperty reports each one done.
	    			ModelFx.scriptReadLinePropty.setValue(0);
    			}
	    	} else if (scriptFile) {
    			interruptionScript();
    			LOGGER.info("Script loading interruption");
    		} else {
    			ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
    			model.setError(ModelAbstract.enumErrId.MDL_ERROR_SCRIPT_NOT_FOUND, "", "");
    		}
    	}
    }

    @FXML
    private void handleChangeBeaconMode(final MouseEvent event) {
    	beaconModePane.setVisible(true);
    	beaconParamPane.setVisible(false);
    	beaconConfigPane.setVisible(false);
    	beaconParamLabel.setText("");
    	beaconModeLabel.setText("");
    	ModelFx.otaDevicesPropty.setValue("");
    	ModelFx.otaDevicesPropty.removeListener(beaconOTAdeviceListener);
    	otaBeaconDeviceListCombo.setDisable(true);
		otaBeaconDeviceListCombo.setPrefWidth(200);
    	inOtaBeacon=false;
    }

    @FXML
    private void handleChangeBeaconParam(final MouseEvent event) {
    	beaconParamPane.setVisible(true);
    	beaconConfigPane.setVisible(false);
    	beaconParamLabel.setText("");
    	ModelFx.otaDevicesPropty.setValue("-1");
    	ModelFx.otaDevicesPropty.removeListener(beaconOTAdeviceListener);
    	otaBeaconDeviceListCombo.setDisable(true);
    	otaBeaconDeviceListCombo.setPrefWidth(295);
    	inOtaBeacon=false;
    }

    @FXML
    private void handleDirectBeaconRadioBtn(final ActionEvent event) {
    	directBeaconModeRadioBtn.setSelected(true);
    	offLineBeaconRadioBtn.setSelected(false);
    	otaBeaconRadioBtn.setSelected(false);
    }

    @FXML
    private void handleOffLineBeaconRadioBtn(final ActionEvent event) {
    	directBeaconModeRadioBtn.setSelected(false);
    	offLineBeaconRadioBtn.setSelected(true);
    	otaBeaconRadioBtn.setSelected(false);
    }

    @FXML
    private void handleOTABeaconRadioBtn(final ActionEvent event) {
    	directBeaconModeRadioBtn.setSelected(false);
    	offLineBeaconRadioBtn.setSelected(false);
    	otaBeaconRadioBtn.setSelected(true);
    }

    @FXML
    private void handleSelectBeaconModeBtn(final ActionEvent event) {
    	String text = "> Off Line";
    	loadBeaconBtn.setDisable(true);
    	if (otaBeaconRadioBtn.isSelected()) {
     		text = "> OTA";
    		scanBeaconLbl.setVisible(true);
        	scanBeaconProgressIcon.setVisible(true);
        	ModelFx.otaDevicesPropty.setValue("-1");
    	} else if (directBeaconModeRadioBtn.isSelected()) {
    		text = "> On line";
    		loadBeaconBtn.setDisable(false);
    	}
    	beaconModePane.setVisible(false);
    	beaconParamPane.setVisible(true);
    	beaconModeLabel.setText(text);
    }

    @FXML
    private void handleBeaconPublicAddress(final ActionEvent event) {
    	if (beaconPublicAddressCB.isSelected()) {
    		beaconRandomAddressCB.setSelected(false);
    		beacon.setAddressType("0");
    	} else {
    		beacon.setAddressType("2");
    	}
    }

    @FXML
    private void handleBeaconRandomAddress(final ActionEvent event) {
		if (beaconRandomAddressCB.isSelected()) {
			beaconPublicAddressCB.setSelected(false);
			beacon.setAddressType("1");
		} else {
    		beacon.setAddressType("2");
		}
    }

    @FXML
    private void handleConfigureBeaconBtn(final ActionEvent event) {
    	beaconParamPane.setVisible(false);
    	beaconConfigPane.setVisible(true);
    	loadBeaconLbl.setVisible(false);
    	onLineConfigLbl.setVisible(true);
    	// Reset to false so that a later true is a real change that the configured-status listener
    	// in initialize sees.
    	ModelFx.beaconConfiguredStatusProperty.setValue(false);
    	beaconParamLabel.setText("> " + beacon.getBeaconType());
    	if (directBeaconModeRadioBtn.isSelected()) {
    		offLineConfigPane.setVisible(false);
    		otaConfigPane.setVisible(false);
    		onLineConfigPane.setVisible(true);
    		loadBeaconBtn.setDisable(false);
    	} else if (offLineBeaconRadioBtn.isSelected()) {
    		offLineConfigPane.setVisible(true);
    		otaConfigPane.setVisible(false);
    		onLineConfigPane.setVisible(false);
    		loadBeaconBtn.setDisable("".equals(offLineFileNameTxt.getText()));
    	} else {
    		offLineConfigPane.setVisible(false);
        	otaConfigPane.setVisible(true);
        	// Attached before the scan starts so the first reported device is not missed.
        	ModelFx.otaDevicesPropty.addListener(beaconOTAdeviceListener);
        	onLineConfigPane.setVisible(false);
        	inOtaBeacon = true;
        	scanBeaconLbl.setText("Scanning...");
        	scanBeaconProgressIcon.setVisible(true);
        	controller.scanOtaDevices(true, false);
        	changeBeaconParamBtn.setDisable(true);
        	beaconParamLabel.setMouseTransparent(true);
        	beaconModeLabel.setMouseTransparent(true);
        	beaconConfigLabel.setMouseTransparent(true);
        	loadBeaconBtn.setDisable("".equals(otaAddresTxt.getText()) || otaBeaconDeviceListCombo.getValue() == null);
        	ModelFx.transitionPropty.setValue(enumTransitions.BEACON_SCANNING.name());
    	}
    }
    @FXML
    private void handleLoadBeacon(final ActionEvent event) {
    	if (directBeaconModeRadioBtn.isSelected()) {
    		onLineConfigLbl.setVisible(false);
    		controller.configureOnLineBeacon(beacon.getAddress(),
    				beacon.getAddressType(),
    				beaconPaLevelParamCombo.getItems().size()-1-beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()),
    				beacon.formatRawBeaconData());
    	} else if (offLineBeaconRadioBtn.isSelected()) {
    		controller.configureOffLineBeacon(offLineFileNameTxt.getText(),
    				"Eddystone UID".equals(beacon.getBeaconType()) ? eUIDTLMCB.isSelected() :
					"Eddystone URL".equals(beacon.getBeaconType()) ? eURLTLMCB.isSelected() : false,
    				beacon.getAddress(),
    				beacon.getAddressType(),
    				beaconPaLevelParamCombo.getItems().size()-1-beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()),
    				beacon.formatRawBeaconData());
    	} else {
    		scanBeaconLbl.setText("Flashing...");
    		scanBeaconProgressIcon.setVisible(true);
    		controller.configureOffLineBeacon(DEFAULT_OTA_BEACON_FILE,
    				"Eddystone UID".equals(beacon.getBeaconType()) ? eUIDTLMCB.isSelected() :
					"Eddystone URL".equals(beacon.getBeaconType()) ? eURLTLMCB.isSelected() : false,
    				beacon.getAddress(),
    				beacon.getAddressType(),
    				beaconPaLevelParamCombo.getItems().size()-1-beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()),
    				beacon.formatRawBeaconData());
    		ModelFx.transitionPropty.setValue(enumTransitions.BEACON_FLASHING.name());
    	}
    }

    @FXML
    private void handleTestModeClick(final MouseEvent event) {
    	if (!(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name()))
				&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name()))
				&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name()))
				&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()))
				&& !model.isTesterOpenned()) {
    		handleChangeTestMode(event);
    	}
    }

    @FXML
    private void handleBackToConnect(final MouseEvent event) {
    	setNextRfTestStep("CONNECT_TESTER");
    }

    @FXML
    private void handleBacktoConfigTester(final MouseEvent event) {
    	setNextRfTestStep("TX_PER_TEST");
    }

    @FXML
    private void handleBackToConfigDut(final MouseEvent event) {
    	setNextRfTestStep("RX_PER_TEST");
    }

    @FXML
    private void handleTXRadioBtn(final ActionEvent event) {
    	txRadioBtn.setSelected(true);
    	perRadioBtn.setSelected(false);
    	rxRadioBtn.setSelected(false);
    	testModetxt = "Transmitter (TX)";
    	step = "TX_TEST";
    }

    @FXML
    private void handlePERRadioBtn(final ActionEvent event) {
    	perRadioBtn.setSelected(true);
    	txRadioBtn.setSelected(false);
    	rxRadioBtn.setSelected(false);
    	testModetxt = "Packet Error Rate (PER)";
    	step = "CONNECT_TESTER";
    }

    @FXML
    private void handleRXRadioBtn(final ActionEvent event) {
    	rxRadioBtn.setSelected(true);
    	perRadioBtn.setSelected(false);
    	txRadioBtn.setSelected(false);
    	testModetxt = "Receiver (RX)";
    	step = "RX_TEST";
    }

    @FXML
    private void handleSelectTestModeBtn(final ActionEvent event) {
    	testModePane.setVisible(false);
    	testTitlePane.setVisible(true);
		rfTestModeLabel.setText("> "+ testModetxt);
		currentRFPanelBox = new BleRFTestJavaFX( step, this, model, mainFxmlCtrl.getDeviceList(), 0, model.isDutOpenned(), 0);
		rfTestAnchor.getChildren().clear();
		rfTestAnchor.getChildren().add(currentRFPanelBox);
		rfPanelBoxList. addLast(currentRFPanelBox);
	    bigFontValueProp.set(Font.font(rssiPerBigPane.getWidth()/6.0));
	    bigFontValueTypeProp.set(Font.font(rssiPerBigPane.getWidth()/18.0));

    }

    @FXML
    private void handleRfTestsTabSelection(final Event event) {
    	testModePane.setVisible(true);
    	testModePane.setMaxHeight(200);
    }

    @FXML
    private void handleAdvertisingTabSelection(final Event event) {
		if (!(ModelFx.advertisingPropty.getValue().equals(enumTransitions.ADVERTISING_ENABLE.name()))){
			if (advertisingAnchorPane.getChildren().isEmpty()) {
		    	advertisingAnchorPane.getChildren().add(new AdvertisingController(controller, this, model));
                ModelFx.advertisingPropty.setValue(ModelFx.transitionPropty.getValue());
			}
		}
    }


    @FXML
    private void handleDisplayRSSI(MouseEvent event) {
    	arrowRssi.setVisible(false);
    	arrowPer.setVisible(true);
    	bigValue.setText(rssiValue.getText().replaceAll(" dBm", ""));
    	bigValueType.setText("dBm");
    	bigLabel.setText("RSSI");
    }

    @FXML
    private void handleDisplayPER(MouseEvent event) {
    	arrowRssi.setVisible(perRssiIsSelected);
    	arrowPer.setVisible(false);
    	bigValue.setText(perValue.getText().replaceAll(" %", ""));
    	bigValueType.setText("%");
    	bigLabel.setText("PER");
    }

    @FXML
    private void handleUtilLbl1Click(MouseEvent event) {
    	displayAdvertisingPane();
    }

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		/* Initialisation des composants graphiques */
		packetLogDetailsGrid = new GridPane();
		// Three columns of 35, 15 and 50 percent for the Parameter, Value and Literal columns
		// built in showLogDetails.
		final ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(35);
		final javafx.scene.layout.ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(15);
		final javafx.scene.layout.ColumnConstraints col3 = new ColumnConstraints();
		col3.setPercentWidth(50);
		packetLogDetailsGrid.getColumnConstraints().addAll(col1,col2,col3);
		otaAddresTxt.setText(DEFAULT_BEACON_OTA_ADDRESS);
		xAxisRssi = new CategoryAxis();
		yAxisRssi = new NumberAxis();
		xAxisRssi.setSide(Side.BOTTOM);
		yAxisRssi.setSide(Side.LEFT);
		// Zero is not forced into the value axis, so a range of negative dBm readings fills the
		// chart height.
		yAxisRssi.forceZeroInRangeProperty().setValue(false);
		rssiPerGridPane.toFront();
		this.initializeBeaconPanel();
		recordScriptIcon.setImage(RECORD_ICON);
		resetSearchCommand();
		/* Initialisation des listeners */

		ModelFx.latestSupportedCmdPropty.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				if ("".equals(newValue)) {	//clear all commands
					aciCommandGrid.getChildren().clear();
				} else {
					aciCommandGrid.addCmd(newValue);
				}
			});
		});
		// The property is reset to "" before reporting, so the same error text fires again next
		// time; the reset itself is ignored by the empty check.
		ModelFx.scriptErrorPropty.addListener((observable, oldValue, newValue) -> {
			if (!"".equals(newValue)) {
				ModelFx.scriptErrorPropty.setValue("");
				Pair<Integer, String> p = model.getCurrentScriptLine();
				mainFxmlCtrl.displayScriptErrorRunLater(p, "Invalid command. Line ");
			}
		});
		ModelFx.scriptReadLinePropty.addListener(scriptReadLineProptyListener);
		// When the beacon is configured in OTA mode, the selected device is configured with the
		// beacon file and the flashing listener is attached. In other modes a true value shows the
		// done label and disables the load button.
		ModelFx.beaconConfiguredStatusProperty.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				if (inOtaBeacon && newValue) {
					// Only the part of the combo entry before the first " - " is passed as the
					// device name.
					String[] deviceName = (otaBeaconDeviceListCombo.getValue()).split(" - ");
					controller.configureOtaDevices(deviceName[0], DEFAULT_OTA_BEACON_FILE, otaAddresTxt.getText());
					ModelFx.otaConfigStatusPropty.addListener(beaconOTAconfigListener);
				} else if (newValue){
					loadBeaconLbl.setVisible(newValue);
					loadBeaconBtn.setDisable(true);
				}
			});
		});
		// The OTA load button needs both a non-empty address and a selected device; this listener
		// and the selection listener below check both.
		otaAddresTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			if ("".equals(newValue)) {
				loadBeaconBtn.setDisable(true);
			} else {
				loadBeaconBtn.setDisable(otaBeaconDeviceListCombo.getValue() == null);
			}
		});
		otaBeaconDeviceListCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				if (newValue != null) {
					loadBeaconBtn.setDisable("".equals(otaAddresTxt.getText()));
				} else {
					loadBeaconBtn.setDisable(true);
				}
			});
		});
		ModelFx.transitionPropty.addListener(transitionProptyListener);
		// "-1" clears the RSSI field. Other values become chart points whose x value is the
		// channel during a sweep and elapsed seconds otherwise. For example, a 3000 ms delay at
		// iteration 2 gives "9.0". "-FF" and "NaN" are not plotted; the previous valid value is
		// shown and plotted again.
		ModelFx.rssiValuePropty.addListener((observable, oldValue, newValue) -> {
			if (newValue.equals("-1")) {
				Platform.runLater(() -> rssiValue.setText(""));
			} else {
				// Copied before runLater because testIteration can move on before the queued code
				// runs.
				int iterationValue = testIteration;
				Platform.runLater(() -> {
					String xval = (perMultipleChannel!= null) && !perMultipleChannel.isEmpty() ?
							Frequency.getChannelAtIndex(perMultipleChannel.get(iterationValue)).toString() :
							Double.toString( perRssiDelay/1000.0 * (iterationValue + 1));
					if (!newValue.equals("-FF") && !newValue.equals("NaN")) {
						final BigDecimal newValBigDec = new BigDecimal(newValue);
						// Rounded to two decimals with half-even rounding, so "-65.456" shows as
						// "-65.46 dBm".
						final String newVal = newValBigDec.setScale( 2, RoundingMode.HALF_EVEN).toPlainString() + " dBm";
						rssiValue.setText(newVal);
						rssiSerie.getData().add(new XYChart.Data<String, Number>(xval, Double.parseDouble(newValue)));
						if (perRssiIsSelected) {
							// During a PER run with RSSI, the value goes to the report; with no
							// channel list, an extra "saveLine" call asks for the report line to
							// be written.
							model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
							model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, newVal.replace("dBm", ""));
							if (rssiOnly ) {
								model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, "saveLine");
							}
						}
					} else {
						if (!oldValue.equals("-FF") && !oldValue.equals("NaN") && !oldValue.equals("-1")) {
							rssiValue.setText( new BigDecimal(oldValue).setScale( 2, RoundingMode.HALF_EVEN).toPlainString() + " dBm");
							rssiSerie.getData().add(new XYChart.Data<String, Number>(xval, Double.parseDouble(oldValue)));
							// Over 250 points, the 20 oldest are removed.
							if (rssiSerie.getData().size()>250) {
								rssiSerie.getData().remove(0,20);
							}
						}
						if (perRssiIsSelected) {
							model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
							model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, oldValue);
							if (rssiOnly ) {
								model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, "saveLine");
							}
						}
					}
					// The series is added to the chart once, as soon as it has data.
					if (!rssiSerie.getData().isEmpty() && !rssiPerChart.getData().contains(rssiSerie)) {
						rssiPerChart.getData().add(rssiSerie);
					}
				});
				// In a PER sweep each RSSI reading moves on to the next channel. Otherwise, while
				// polling is active, a new one-shot timer asks for the next reading after
				// perRssiDelay.
				if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())
									&& !(perMultipleChannel.isEmpty())) {
					ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
				} else if (iterationTimer != null){
					testIteration ++;
					iterationTimer= new Timer("test timer", true);	//timer is deamon to exit application when only timer is remaining
					iterationTimer.schedule(new TimerTask( ){
						@Override
						public void run() {
							controller.getRssi();
							iterationTimer.cancel();
						}}, perRssiDelay);
				}
			}
			// The big readout follows RSSI when it is the value shown (PER arrow visible), in a
			// single-channel PER run, or in an RX test.
			if (arrowPer.isVisible() || ((perMultipleChannel!= null) && perMultipleChannel.isEmpty())
					|| ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())) {
				Platform.runLater(() -> {
					bigValue.setText(rssiValue.getText().replaceAll(" dBm", ""));
					bigValueType.setText("dBm");
				});
			}
		});
		// Each new command number adds one log row on the JavaFX thread.
		ModelFx.logCmdNbPropty.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> addAciLogCommandLine((Integer) newValue));
		});
		// "-1" clears the TX field. "-FF" puts back the previous value, which fires this listener
		// again with that value as an ordinary update. Any other value is checked, shown, and
		// counted as the TX half for computePer.
		ModelFx.nbTransmitPacketPropty.addListener((observable, oldValue, newValue) -> {
			if (newValue.equals("-1")) {
				Platform.runLater(() -> txValue.setText(""));
			} else if (newValue.equals("-FF")) {
				ModelFx.nbTransmitPacketPropty.set(oldValue);
			} else {
				String str = RfUtils.checkNumberValue(oldValue, newValue);
				Platform.runLater(() -> {
					txValue.setText(str);
					txValue.positionCaret(str.length());
				});
				computePer(false, true);
			}
		});
		// Same handling as the TX counter, but for RX, marking the RX half for computePer.
		ModelFx.nbReceivedPacketPropty.addListener((observable, oldValue, newValue) -> {
			if (newValue.equals("-1")) {
				Platform.runLater(() -> rxValue.setText(""));
			} else if (newValue.equals("-FF")) {
				ModelFx.nbReceivedPacketPropty.set(oldValue);
			} else {
				String str = RfUtils.checkNumberValue(oldValue, newValue);
				Platform.runLater(() -> {
					rxValue.setText(str);
					rxValue.positionCaret(str.length());
				});
				computePer(true, false);
			}
		});
		// The parameter grid is shown only when the new value equals the size of
		// model.aciCmdParams, which is read under a lock on that list. Send is enabled only while
		// a DUT is open and no test, script, remote or beacon operation is running.
		ModelFx.aciCmdIndexPropty.addListener((observable, oldValue, newValue) -> {
			List<CommandParamItf> aciCmdParams = model.aciCmdParams;
			Platform.runLater(() -> {
				if(model.isDutOpenned()
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.SCANNING_REMOTE.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.CONNECTING_REMOTE.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.REMOTE_CONNECTED.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.BEACON_SCANNING.name()))
						&& !(ModelFx.transitionPropty.getValue().equals(enumTransitions.BEACON_FLASHING.name()))) {
					sendBtn.setDisable(false);
				}
				synchronized (model.aciCmdParams) {
					if(aciCmdParams.size() == newValue.intValue()) {
						commandPacketGrid.showParamDetails(aciCmdParams, this, 4);
					}
				}
			});
		});
		// Typed counts are pushed to the model only while the field is editable; manageControls
		// makes the fields read-only during tests. An empty field becomes "-1".
		txValue.textProperty().addListener((observable, oldValue, newValue) -> {
			if (txValue.isEditable()) {
				if ("".equals(newValue)) {
					ModelFx.nbTransmitPacketPropty.setValue("-1");
				} else {
					ModelFx.nbTransmitPacketPropty.setValue(newValue);
				}
			}
		});
		rxValue.textProperty().addListener((observable, oldValue, newValue) -> {
			if (rxValue.isEditable()) {
				if ("".equals(newValue)) {
					ModelFx.nbReceivedPacketPropty.setValue("-1");
				} else {
					ModelFx.nbReceivedPacketPropty.setValue(newValue);
				}
			}
		});
		// With autoscroll checked, every growth of the log grid scrolls to the bottom.
		sentReceivedCommandGrid.heightProperty().addListener((observable, oldValue, newValue) -> {
			if (aciLogAutoscrollCB.isSelected()) {
				Platform.runLater(() -> aciLogScrollPane.vvalueProperty().setValue(1));
			}
		});
		// One listener watches both the field and the model property; a second one copies the
		// field text into the property, so the model always holds the shown path.
		scriptFileNameTextField.textProperty().addListener(scriptFileNameProptyListener);
		ModelFx.scriptFileNamePropty.addListener(scriptFileNameProptyListener);
		scriptFileNameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			ModelFx.scriptFileNamePropty.set(newValue);
		});
		ModelFx.continueScriptBtnStatusProperty.addListener(continueScriptBtnStatusPropertyListener);
		// setAciCmdScrollPosition and searchTextInCmdList write this property; the scroll pane
		// follows it on the JavaFX thread.
		ModelFx.positionOfScrollPanePropty.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> {
				aciCmdScrollPane.vvalueProperty().setValue(newValue.doubleValue());
				LOGGER.debug("Position value: " + newValue);
			});
		});

		// A positive count makes the pane ask for an RF report file and save the report there if
		// one is chosen. The record icon and the report state are then reset in every case.
		ModelFx.verdictSaveRFReportErrorCountPropty.addListener((observable, oldValue, newValue) -> {
			if (newValue.intValue() > 0) {
				if(rfReportFileChooser == null) {
					rfReportFileChooser = new FileChooser();
				    rfReportFileChooser.setTitle("Save RF report");
					final FileChooser.ExtensionFilter fileExtensions =
							new FileChooser.ExtensionFilter( RF_TEST_EXTENSION_DESC, RF_TEST_EXTENSION_VAL);
				    rfReportFileChooser.getExtensionFilters().addAll(fileExtensions);
				    rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
				    rfReportFileChooser.setInitialFileName("myRFReport.csv");
				}
				rfReportFile = rfReportFileChooser.showSaveDialog(null);
				if (rfReportFile != null) {
					model.setStopTestReport(rfReportFile.getAbsoluteFile());
				}
            	recordScriptIcon.setImage(RECORD_ICON);
            	rfReportFile = null;
            	model.setRFRecord(false);
			}
		});
		// Offline mode can load only when a file name has been typed.
		offLineFileNameTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			loadBeaconBtn.setDisable("".equals(newValue));
		});
		// Ends the lock set by lockUi(true) before a command or a details request.
		ModelFx.cmdDonePropty.addListener((observable, oldValue, newValue) -> {
			lockUi(false);
		});
		// When asked, all category boxes are checked and the parameter grid is cleared; a false
		// value does nothing.
		ModelFx.resetCmdSelectAllCBPropty.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				cmdSelectAllCB.setSelected(true);
				cmdSelectGapCB.setSelected(true);
				cmdSelectGattCB.setSelected(true);
				cmdSelectHalCB.setSelected(true);
				cmdSelectHciCB.setSelected(true);
				cmdSelectHciTestCB.setSelected(true);
				cmdSelectL2CapCB.setSelected(true);
				if (!commandPacketGrid.getChildren().isEmpty()){
					commandPacketGrid.getChildren().clear();
				}
			}
		});
		// Each selection change of the command tab resets the search and rebuilds the list.
		aciCmdTab.selectedProperty().addListener((observable, tabOld, tabselected) -> {
		    Platform.runLater(() -> resetSearchCommand());
		});
	}

	/**
	 * Rebuilds the command grid from the model's list. A command is kept if All is checked or if
	 * its name holds a checked category's marker: HCI names containing TEST belong to HCI test,
	 * all others to HCI. It must also contain the search text in upper case, so "gap" matches any
	 * name with "GAP". If the selected command is no longer listed, the selection, parameter grid
	 * and send button are cleared and the view scrolls to the top.
	 */
	private void searchTextInCmdList(final String text) {
		aciCommandGrid.getChildren().clear();
		int foundIndex =-1;
		for (String cmd : model.aciCommandList) {
			if (cmdSelectAllCB.isSelected() ||
					  (cmdSelectGapCB.isSelected() && cmd.contains("_GAP_")) ||
					  (cmdSelectGattCB.isSelected() && (cmd.contains("_GATT_") || cmd.contains("_ATT_"))) ||
					  (cmdSelectHalCB.isSelected() && cmd.contains("_HAL_")) ||
					  (cmdSelectHciCB.isSelected() && cmd.contains("HCI_") && !cmd.contains("TEST")) ||
					  (cmdSelectHciTestCB.isSelected() && cmd.contains("HCI_") && cmd.contains("TEST")) ||
					  (cmdSelectL2CapCB.isSelected() && cmd.contains("_L2CAP_"))) {
				if ("".equals(text)|| cmd.contains(text.toUpperCase())){
					aciCommandGrid.addCmd(cmd);
					if (cmd.equals(aciCommandGrid.getSelectedCmdName())) {
						// The row index is the command's position in the rebuilt grid, not in the
						// model's list.
						foundIndex = aciCommandGrid.getChildren().size() -1;
						aciCommandGrid.highlightCmdLine(foundIndex);
					}
				}
			}
		}
		if (foundIndex == -1) {
			commandPacketGrid.getChildren().clear();
			aciCommandGrid.setSelectedCmdName("");
			model.setSelectedCmdIndex("");
			sendBtn.setDisable(true);
			ModelFx.positionOfScrollPanePropty.setValue(0);
		} else {
			setAciCmdScrollPosition(foundIndex);
		}
	}

	private void clearAndRebuildCmdList() {
		searchTextInCmdList("");
	}

	/**
	 * Locks the UI until cmdDonePropty reports that the command details have arrived.
	 */
	private void changeSelectedAciCommand(final int index) {
		aciCommandGrid.changeSelectedCmd(index);
		model.setSelectedCmdIndex(aciCommandGrid.getSelectedCmdName());
		lockUi(true);
		controller.getCmdDetails(aciCommandGrid.getSelectedCmdName());
	}

	/**
	 * Turns a row index into a scroll value that roughly centres the row. With 100 rows and 20
	 * visible, index 50 gives (50-10)/(100-20) = 0.5, and index 4, being in the first half screen,
	 * gives (4/10)/80 = 0.005. When every row fits, the value is (index-10)/total.
	 */
	private void setAciCmdScrollPosition(final double index) {
		double position;
		double totalCommandLine = RfUtils.getGridRowCount(aciCommandGrid);
		double numberOfVisibleLine = aciCmdScrollPane.getHeight()/aciCommandGrid.getCmdHboxHeight();
		position = (index-(numberOfVisibleLine /2))/(totalCommandLine - numberOfVisibleLine);
		if (index < numberOfVisibleLine /2) {
			position = (index /(numberOfVisibleLine /2))/(totalCommandLine - numberOfVisibleLine);
		} else if ( totalCommandLine <= numberOfVisibleLine) {
			position = (index -(numberOfVisibleLine /2))/totalCommandLine;
		} else if ((index-(numberOfVisibleLine /2)) > (totalCommandLine - numberOfVisibleLine)) {
			position = index/(totalCommandLine - numberOfVisibleLine);
		}
		ModelFx.positionOfScrollPanePropty.setValue(position);
	}

	/**
	 * The header text depends on whether the model's verdict string equals "true". YES asks the
	 * model to save the verdict (with a null argument) and then marks the script stopped; NO only
	 * marks it stopped. The dialog is built and shown on the JavaFX thread and is owned by the
	 * main window.
	 */
	public void openVerdictPopup() {
		final String subtitle;
		if (Boolean.toString(true).equals(model.getScriptVerdict())) {
			subtitle = "Script finished successfully";
		} else {
			subtitle = "ERROR found in script results.\n Save and check result file.";
		}
		Platform.runLater(() -> {
			final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Script verdict");
			alert.setHeaderText(subtitle);
			alert.setContentText("Do you want to save verdict in file ?");
			alert.initStyle(StageStyle.UNIFIED);
			alert.initOwner(mainBorderPane.getScene().getWindow());
			final Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
			alertStage.getIcons().add(
					new Image(this.getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));
			DialogPane dialogPane = alert.getDialogPane();
			dialogPane.getStylesheets()
			  	.add(this.getClass().getResource("/styles/Styles.css").toExternalForm());
			alert.setGraphic(null);
			ButtonType buttonTypeOk = new ButtonType("YES", ButtonBar.ButtonData.OK_DONE);
			ButtonType buttonTypeCancel = new ButtonType("NO", ButtonBar.ButtonData.CANCEL_CLOSE);
			alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);
			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == buttonTypeOk){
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
	 * Reads the script as ISO-8859-1 and adds one label per file line, so a label's index equals
	 * the file line index that highlightProgressLine receives. Lines with "Pause" lose only
	 * leading whitespace; all other lines lose all whitespace before being classed. "#" lines are
	 * blue, known keywords and blank lines are plain, and anything else is pink and shows the
	 * malformed-line warning.
	 */
	private void populateScriptProgress() {
		currentScriptProgress=-1;
		List<String> lines;
		try {
			// The file is read on the calling thread; only the labels are added later on the
			// JavaFX thread. A read error is logged and leaves the grid empty.
			lines = Files.readAllLines(model.getScriptFile().toPath(),StandardCharsets.ISO_8859_1);
			Platform.runLater(() -> {
				int i = 0;
				for(String line : lines) {
					final Label lbl= new Label (line);
					if (line.contains("Pause")) {
						line = line.replaceAll("^\\s+", "");
					} else {
						line = line.replaceAll("\\s+", "");
					}
					if (line.startsWith("#")) {
						lbl.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
					} else if (line.startsWith("Send") || line.startsWith("Wait")
							|| line.startsWith("Pause") || line.startsWith("Loop")
							|| line.startsWith("EndLoop") || line.isEmpty()) {

					} else {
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
			LOGGER.error("Could not read script file error: " +ex);
		}
	}

	/**
	 * Drops every cached test panel and returns to mode selection with the numeric grid in front
	 * and the graph icon hidden.
	 */
	public void handleChangeTestMode(final MouseEvent event) {
		rfPanelBoxList.clear();
		currentRFPanelBox = null;
		testModePane.setVisible(true);
		testTitlePane.setVisible(false);
		rfTestModeLabel.setText("");
		rssiPerGraphPane.setVisible(false);
		rssiPerGraphPane.toBack();
		rssiPerBigPane.setVisible(false);
		rssiPerBigPane.toBack();
		rssiPerGridPane.setVisible(true);
		rssiPerGridPane.toFront();
		rssiPerGraphIcon.setVisible(false);
		testProgressLbl.setText("");
		rfTestModeLabel.setMouseTransparent(true);
		rfTestMeasureLbl.setText(TEST_MEASUREMENT);
	}

	/**
	 * Sets the breadcrumbs for the step, then reuses a cached panel with that step or builds a new
	 * one. An RX_PER_TEST panel is seeded with perTXChannel and a phy of perTXPhy - 1, so 2 gives
	 * 1. An unknown step is logged and still gets a panel with channel 0 and phy 0.
	 */
	void setNextRfTestStep(final String newStep) {
		int channel =0;
		int phy = 0;
		switch (newStep) {
			case "CONNECT_TESTER":
				rfTestModeLabel.setMouseTransparent(true);
				rfTestPERTesterLbl.setMouseTransparent(true);
				rfTestPERTesterLbl.setVisible(false);
				rfTestPERDutLbl.setMouseTransparent(true);
				rfTestPERDutLbl.setVisible(false);
				rfTestPERsettingLbl.setVisible(false);
				rfTestMeasureLbl.setText(TEST_MEASUREMENT);
				break;
			case "TX_PER_TEST":
				rfTestModeLabel.setMouseTransparent(false);
				rfTestPERTesterLbl.setMouseTransparent(true);
				rfTestPERTesterLbl.setText("> " + model.getTesterComPort());
				rfTestPERTesterLbl.setVisible(true);
				rfTestPERDutLbl.setMouseTransparent(true);
				rfTestPERDutLbl.setVisible(false);
				rfTestPERsettingLbl.setVisible(false);
				rfTestMeasureLbl.setText(TEST_MEASUREMENT);
				channel = 0;
				phy = 0;
				break;
			case "RX_PER_TEST":
				rfTestModeLabel.setMouseTransparent(false);
				rfTestPERTesterLbl.setMouseTransparent(false);
				rfTestPERTesterLbl.setVisible(true);
				rfTestPERDutLbl.setText("> " + model.getComPortSelected());
				rfTestPERDutLbl.setMouseTransparent(true);
				rfTestPERDutLbl.setVisible(true);
				rfTestPERsettingLbl.setVisible(false);
				channel = perTXChannel;
				if (perTXPhy !=EMPTY_VALUE) {
					phy = perTXPhy - 1;
				}
				rfTestMeasureLbl.setText(TEST_MEASUREMENT);
				break;
			case "TESTS_SETTINGS":
				rfTestModeLabel.setMouseTransparent(false);
				rfTestPERTesterLbl.setMouseTransparent(false);
				rfTestPERTesterLbl.setVisible(true);
				rfTestPERDutLbl.setMouseTransparent(false);
				rfTestPERDutLbl.setVisible(true);
				rfTestPERsettingLbl.setText("> Settings");
				rfTestPERsettingLbl.setVisible(true);
				break;
			default:
				LOGGER.warn("Unknown step: " + newStep);
				break;
		}
		// The last matching cached panel wins; a new one is built and cached only when none
		// matches.
		currentRFPanelBox = null;
		for (BleRFTestJavaFX box : rfPanelBoxList) {
			if (box.step == newStep) {
				currentRFPanelBox = box;
			}
		}
		if (currentRFPanelBox == null) {
			currentRFPanelBox = new BleRFTestJavaFX(newStep, this, model, null, channel, model.isDutOpenned(), phy);
			rfPanelBoxList. addLast(currentRFPanelBox);
		}
		rfTestAnchor.getChildren().clear();
		rfTestAnchor.getChildren().add(currentRFPanelBox);
	}

	private void highlightProgressLine(final Integer index) {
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

	/**
	 * The lock is released when manageControls handles START_TX or STOP_TX. Starting clears both
	 * received flags so that the next PER computation waits for fresh counts.
	 */
	public void startTransmitter( final Boolean stop, final int level, final int channel, final int dataLength,
														final int packetPayload, final int phy) {
		lockUi(true);
		if (stop) {
			controller.stopTx(model.getComPortSelected());
		} else {
			rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(channel));
			controller.startTx(model.getComPortSelected(), level, channel, dataLength, packetPayload, phy);
			rxReceived = false;
			txReceived= false;
		}
	}

	/**
	 * With RSSI, a new line chart and series are built, the view already chosen is brought to the
	 * front (the big pane if none is), and the first poll is scheduled after rssiDelay. Later
	 * polls are rescheduled by the RSSI listener while iterationTimer is non-null. Stopping
	 * cancels the timer and sets it to null, so no new poll is scheduled.
	 */
	public void startReceiver(final boolean stop, final int frequency, final boolean rssiSelected, final int rssiDelay,
														final int phy, final int modulationIndex) {
		lockUi(true);
		if (!stop) {
			rxReceived = false;
			txReceived = false;
			arrowRssi.setVisible(false);
			if(rssiSelected ) {
				perRssiDelay = rssiDelay;
				rssiPerGraphPane.setContent(null);
				testIteration=0;
				xAxisRssi.setLabel("time (sec)");
				rssiPerChart = new LineChart<>(xAxisRssi, yAxisRssi);
				rssiPerChart.setLegendSide(Side.RIGHT);
				rssiPerChart.setAnimated(false);
				rssiSerie = new XYChart.Series<>();
				rssiSerie.setName("RSSI (dBm)");
				rssiPerGraphPane.setContent(rssiPerChart);
				rssiPerGridPane.toBack();
				rssiPerGraphPane.toBack();
				rssiPerBigPane.toBack();
				if(rssiPerGridPane.isVisible()) {
					rssiPerGridPane.toFront();
				} else if (rssiPerGraphPane.isVisible()) {
					rssiPerGraphPane.toFront();
				} else {
					rssiPerBigPane.setVisible(true);
					rssiPerBigPane.toFront();
				}
				bigLabel.setText("RSSI");
				arrowPer.setVisible(false);
				// "-1" clears the RSSI field before the new run.
				ModelFx.rssiValuePropty.setValue("-1");
				iterationTimer= new Timer(true);		// timer deamon
				iterationTimer.schedule(new TimerTask( ) {
					@Override
					public void run() {
						controller.getRssi();
					}}, rssiDelay);
			} else {
				rssiPerBigPane.setVisible(false);
				rssiPerBigPane.toBack();
				rssiPerGraphPane.setVisible(false);
				rssiPerGraphPane.toBack();
				rssiPerGridPane.toFront();
				rssiPerGridPane.setVisible(true);
			}
			controller.startReceiverTest(frequency, phy, modulationIndex);
			rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(frequency));
		} else {
			if (rssiSelected && (iterationTimer != null)) {
				iterationTimer.cancel();
				iterationTimer = null;
			}
			controller.stopReceiverTest();
		}
	}

	/**
	 * The lock is released when manageControls handles the tone transitions.
	 */
	public void startTone(final Boolean stop, final int level, final int channel) {
		lockUi(true);
		if (stop) {
			controller.stopTone();
		} else {
			controller.startTone(level, channel);
		}
	}

	/**
	 * On start: prompts for a report file if the panel asks for one, stores the RSSI flag and
	 * channel list, and starts the first channel (index 0) or the separate RX and TX channels. It
	 * then clears the counters with "-1", picks the visible view, builds a bar chart for a sweep
	 * or a line chart for RSSI only, schedules the first step after rssiDelay and sets
	 * START_PER_TEST. On stop: empties the list, cancels the timer and stops the tester test if
	 * one is running.
	 */
	public void startPer(final Boolean start, final boolean rssi, final int rssiDelay, final List<Integer> multipleChannel) {
		lockUi(true);
		if (start) {
			if (currentRFPanelBox.getSaveVerdictCB() && currentRFPanelBox.getFileEmptyWarnIsVisible()){
				recordRFReport(true);
				currentRFPanelBox.setFileEmptyWarnVisible(false);
			}
			rxReceived = false;
			txReceived= false;
			perRssiIsSelected = rssi;
			perMultipleChannel = multipleChannel;
			// RSSI without a channel list makes an RSSI-only run, and the model is told so that
			// reports hold RSSI lines.
			if (perRssiIsSelected && perMultipleChannel.isEmpty()) {
				rssiOnly=true;
				model.setValue(ModelAbstract.enumSetValue.MDL_SET_RSSI_ONLY, Boolean.toString(rssiOnly));
			} else {
				rssiOnly=false;
			}
			testIteration = 0;
			// A single-channel run has no PER series, so computePer adds no chart points.
			if (perMultipleChannel.isEmpty()) perSerie = null;
			controller.startPerTest(perLevel, (perMultipleChannel.isEmpty() ? perRXChannel :
					perMultipleChannel.get(testIteration)),
					(perMultipleChannel.isEmpty() ? perTXChannel : perMultipleChannel.get(testIteration)),
					perDataLength,
					perPacketPayload, perRXPhy, perRXModulationIndex, perTXPhy);
			ModelFx.nbReceivedPacketPropty.setValue("-1");
			ModelFx.nbTransmitPacketPropty.setValue("-1");
			perValue.setText("");
			perErrorText.setText("");
			rssiValue.setText("");
			bigValue.setText("");
			bigValueType.setText("");
			// Each line reads the visibility set by the line before. The chart or big pane is
			// shown only when neither of the other two views is visible and there is something to
			// chart. The grid is shown when neither of the others is; with no RSSI and no sweep
			// the grid stays.
			rssiPerGraphPane.setVisible(!(rssiPerGridPane.isVisible())
							&& !(rssiPerBigPane.isVisible()) && (perRssiIsSelected || !perMultipleChannel.isEmpty()));
			rssiPerBigPane.setVisible(!(rssiPerGridPane.isVisible())
							&& !(rssiPerGraphPane.isVisible()) && (perRssiIsSelected || !perMultipleChannel.isEmpty()));
			rssiPerGridPane.setVisible(!(rssiPerGraphPane.isVisible()) && !(rssiPerBigPane.isVisible()));
			if (!perMultipleChannel.isEmpty()) {
				rfTestMeasureLbl.setText(TEST_MEASUREMENT);
			} else {
				rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(perRXChannel));
			}
			rssiPerGridPane.toBack();
			rssiPerGraphPane.toBack();
			rssiPerBigPane.toBack();
			if(rssiPerGridPane.isVisible()) {
				rssiPerGridPane.toFront();
			} else if (rssiPerGraphPane.isVisible()) {
				rssiPerGraphPane.toFront();
			} else {
				rssiPerBigPane.toFront();
			}
			model.setRSSIMeasurement(Boolean.toString(perRssiIsSelected));
			if (perRssiIsSelected || !perMultipleChannel.isEmpty()) {
				xAxisRssi.setLabel(perMultipleChannel.isEmpty() ? "time (sec)" : "channel");
				perRssiDelay = rssiDelay;
				rssiPerGraphPane.setContent(null);
				if (!perMultipleChannel.isEmpty()){
					final BarChart<String, Number> bc;
					bc= new BarChart<>(xAxisRssi, yAxisRssi);
					bc.setBarGap(0);
					bc.setAlternativeColumnFillVisible(true);
					rssiPerChart = bc;
					perSerie = new XYChart.Series<>();
					perSerie.setName("PER (%)");
				} else {
					bigLabel.setText("RSSI");
					rssiPerChart = new LineChart<>(xAxisRssi, yAxisRssi);
				}
				if (!perRssiIsSelected) {
					bigLabel.setText("PER");
					arrowPer.setVisible(false);
				} else {
					rssiSerie = new XYChart.Series<>();
					rssiSerie.setName("RSSI (dBm)");
				}
				if (bigLabel.getText().equals("RSSI")) {
					arrowRssi.setVisible(false);
					arrowPer.setVisible(perRssiIsSelected && !perMultipleChannel.isEmpty());
				} else {
					arrowPer.setVisible(false);
					arrowRssi.setVisible(perRssiIsSelected && !perMultipleChannel.isEmpty());
				}
				rssiPerChart.setLegendSide(Side.RIGHT);
				rssiPerChart.setAnimated(false);
				rssiPerGraphPane.setContent(rssiPerChart);
				iterationTimer= new Timer(true);		// timer deamon
				// With RSSI the step polls RSSI, and the RSSI listener then moves to the next
				// channel; without RSSI it sets NEXT_PER_CHANNEL directly.
				iterationTimer.schedule(new TimerTask( ) {
					@Override
					public void run() {
						if(perRssiIsSelected) {
							controller.getRssi();
						} else {
							ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
						}
					}}, rssiDelay);
			}
			// Set last, after every field above is ready, because manageControls reads
			// perRssiIsSelected and perMultipleChannel for this state.
			ModelFx.transitionPropty.set(enumTransitions.START_PER_TEST.name());
		} else {
			// An empty list means a pending NEXT_PER_CHANNEL in computePer finds no further
			// channel and ends the run.
			perMultipleChannel.clear();
			if((iterationTimer != null)){
				iterationTimer.cancel();
				iterationTimer = null;
			}
			if (ModelFx.transitionPropty.getValue().equals(
					enumTransitions.START_PER_TEST.name())) {
				controller.stopPerTest(model.getTesterComPort());
			}
		}
	}

	/**
	 * Adds one log row only while log updating is checked. Above 1000 rows the oldest is removed.
	 * The row index is the command number, lines from the tester port get their own style and
	 * failed commands are pink. The row header handles clicks and the hover cursor.
	 */
	public void addAciLogCommandLine(final Integer cmdNumber) {
   		SentReceivedCmd cmd = model.getCommand(cmdNumber);
   		if ((cmd != null) && aciLogUpdateCB.isSelected()) {
   			if (sentReceivedCommandGrid.getChildren().size() > 1000 ) {
			sentReceivedCommandGrid.getChildren().remove(0);
   			}
   			clearLogBtn.setVisible(true);
   			BorderPane bp = new BorderPane();
   			HBox hbox = new HBox();
   			Label lblNumber	= new Label(Integer.toString(cmd.getNumber()));
   			Label lblTime	= new Label(cmd.getTime());
   			Label lblType	= new Label(cmd.getType());
   			hbox.getChildren().add(0, lblNumber);
   			hbox.getChildren().add(1, lblTime);
   			hbox.getChildren().add(2, lblType);
   			hbox.setSpacing(10);
			if ((model.getTesterComPort() != null) && (!"".equals(model.getTesterComPort()))
					&& !("".equals(cmd.getComPort())) && cmd.getComPort().equals(model.getTesterComPort())) {
				hbox.getStyleClass().add("tester-line");
			}
   			if (!(cmd.getStatus())) {
   				lblNumber.getStyleClass().add(CSS_STYLE_PINK_TEXT);
   				lblTime.getStyleClass().add(CSS_STYLE_PINK_TEXT);
   				lblType.getStyleClass().add(CSS_STYLE_PINK_TEXT);
   			}
   			// Adding details
   			GridPane.setConstraints(bp, 0, cmdNumber);
   			bp.setTop(hbox);
   			sentReceivedCommandGrid.getChildren().addAll(bp);
   			hbox.setOnMouseClicked(handleAciLog);
   			hbox.setOnMouseEntered(new EventHandler<Event>() {
				@Override
				public void handle(final Event ev) {
					showHandCursor((MouseEvent) ev);
				}
			});
			hbox.setOnMouseExited(new EventHandler<Event>() {
				@Override
				public void handle(final Event ev) {
					showDefaultCursor((MouseEvent) ev);				}
			});
   		} else {
   			LOGGER.warn("Could not find command with Id "+ cmdNumber + " in the list");
   		}
	}

	/**
	 * First removes the highlight from every row header, then highlights the header or headers in
	 * the given row.
	 */
	private void highlightCmdLogLine(final Integer rowIndex, final GridPane grid) {
		/* Remove highlighting from previous line */
		for (Node node : grid.getChildren()) {
			if (node instanceof BorderPane) {
				RfUtils.unHighlightLine((HBox) ((BorderPane) node).getTop());
			}
		}
		/* Highlight current line */
		for (Node node : grid.getChildren()) {
			if (node instanceof BorderPane &&
					(Objects.equals(GridPane.getRowIndex(node), rowIndex))) {
				RfUtils.highlightLine((HBox) ((BorderPane) node).getTop());
			}
		}
	}

    /**
     * Toggles the inline details. An expanded row is collapsed first; if it is the clicked row,
     * nothing else happens. Otherwise the shared grid is filled with a header, a separator, one
     * row per parameter with info popups, another separator and a "More" button, and is then put
     * into the clicked row. Clicking the grid itself goes through handleAciLog with this row as
     * parent, so a single click there collapses it.
     */
    private void showLogDetails(final List<AciCmdParam> cmdDetails, final BorderPane bp) {
    	int line = 0;
    	packetLogDetailsGrid.getChildren().clear();
    	if ((logDetailsBp != null) || (logDetailsBp == bp))  {
    		if(logDetailsBp == null) {
    			LOGGER.error(" Log details border is null! ");
    			return;
    		} else {
        		logDetailsBp.setCenter(null);
        		if (logDetailsBp == bp) {
        			logDetailsBp = null;
        			return;
        		}
    		}
    	}
    	logDetailsBp = bp;
    	final Label lblTitleParam	= new Label("Parameter");
    	final Label lblTitleValue	= new Label("Value");
    	final Label lblTitleLiteral	= new Label("Literal");
    	lblTitleParam.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
    	lblTitleValue.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
    	lblTitleLiteral.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
    	GridPane.setConstraints(lblTitleParam, 0, line);
    	GridPane.setConstraints(lblTitleValue, 1, line);
    	GridPane.setConstraints(lblTitleLiteral, 2, line);
    	packetLogDetailsGrid.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral);
    	packetLogDetailsGrid.setPadding(new Insets(0, 0, 0, 10));
    	line++;
    	for  (int i=0;i<3; i++) {
    		final HBox hb = new HBox();
    		hb.setId ("background-lightgrey");
    		hb.setMaxHeight(2);
    		hb.setMinHeight(2);
    		hb.setPadding(new Insets(5,0,0,0));
    		GridPane.setConstraints(hb, i, line);
    		GridPane.setHgrow(hb, Priority.ALWAYS);
    		packetLogDetailsGrid.getChildren().addAll(hb);
    	}
    	line++;
    	for (final AciCmdParam cmdDetail : cmdDetails) {
   			final LabelWithPopup lblParam 	= new LabelWithPopup(cmdDetail.getParameter(), cmdDetail.getInfo());
   			final LabelWithPopup lblValue 	= new LabelWithPopup(cmdDetail.getValue(), cmdDetail.getInfo());
   			final LabelWithPopup lblLiteral	= new LabelWithPopup(cmdDetail.getLiteral(), cmdDetail.getInfo());
   			GridPane.setConstraints(lblParam, 0, line);
   			GridPane.setConstraints(lblValue, 1, line);
   			GridPane.setConstraints(lblLiteral, 2, line);
			lblParam.initInfoEvents(mainBorderPane);
			lblValue.initInfoEvents(mainBorderPane);
			lblLiteral.initInfoEvents(mainBorderPane);
   			packetLogDetailsGrid.getChildren().addAll(lblParam, lblValue, lblLiteral);
			line++;
    	}
    	for  (int i=0;i<3; i++) {
    		final HBox hb = new HBox();
    		hb.setId ("background-lightgrey");
    		hb.setMaxHeight(2);
    		hb.setMinHeight(2);
    		hb.setPadding(new Insets(5,0,5,0));
    		GridPane.setConstraints(hb, i, line);
    		packetLogDetailsGrid.getChildren().addAll(hb);
    	}
    	line++;
    	Group btn = new Group();
    	HBox hbx = new HBox();
    	hbx.setAlignment(Pos.CENTER_LEFT);
    	ImageView icon = new ImageView();
    	icon.setImage(PLUS_ICON);
    	Label lbl = new Label("More");
    		lbl.getStyleClass().add("label-small");
    	HBox.setMargin(lbl, new Insets(10, 0, 0, -5));
    	hbx.setSpacing(10);
    	hbx.setId("hbox-button");
    	hbx.getChildren().addAll(icon, lbl);
    	btn.getChildren().add(hbx);
    	btn.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(final Event ev) {
				// The grid's parent is the expanded row, so its row index selects the command
				// whose popup is opened.
				Node bp = packetLogDetailsGrid.getParent();
				Integer rowIndex = GridPane.getRowIndex(bp);
				SentReceivedCmd cmd = model.getCommand(rowIndex);
	    		openLogPopup(cmd);
			}
		});
    	btn.setOnMouseEntered(new EventHandler<Event>() {
			@Override
			public void handle(final Event ev) {
				showHandCursor((MouseEvent) ev);
			}
		});
    	btn.setOnMouseExited(new EventHandler<Event>() {
			@Override
			public void handle(final Event ev) {
				showDefaultCursor((MouseEvent) ev);			}
		});
    	GridPane.setConstraints(btn, 2, line, 1, 1, HPos.RIGHT, VPos.BASELINE);
    	packetLogDetailsGrid.getChildren().add(btn);
    	logDetailsBp.setCenter(packetLogDetailsGrid);
    	logDetailsBp.getCenter().getStyleClass().add(CSS_STYLE_LOG_DETAILS);
    	packetLogDetailsGrid.setOnMouseClicked(handleAciLog);
	}

	/**
	 * Builds a non-modal popup owned by the main window, with one line per parameter starting at
	 * row 2 and the raw data. If the popup is wider than the screen that holds a point 50 pixels
	 * inside the window's bottom-right corner, it is shrunk to that screen's width and moved to
	 * its left edge.
	 */
	public void openLogPopup(final SentReceivedCmd cmd) {
		Platform.runLater(() ->{
		int line;
		line = 2;
		final FXMLLoader loader = new FXMLLoader(
				this.getClass().getResource("/fxml/LogDetails.fxml"));
		final Scene logPopupScene;
		try {
			logPopupScene = new Scene(loader.load());
		} catch (final IOException ex) {
			LOGGER.error("Initialization of Logdetails FXML controller fails with error: "+ex);
			return;
		}
		final LogFXMLController logPopupController = (LogFXMLController)loader.getController();
		final Stage logPopupStage = new Stage();
    	logPopupStage.initModality(Modality.NONE);
    	logPopupStage.initOwner(mainBorderPane.getScene().getWindow());
    	logPopupStage.getIcons().add(RfUtils.getSTIcon());
		for (final AciCmdParam cmdDetail : cmd.getCmdDetails()) {
			logPopupController.addLine(line, cmdDetail.getParameter(), cmdDetail.getValue(),
					cmdDetail.getLiteral(), cmdDetail.getInfo());
			line++;
		}
		logPopupController.setRaw(cmd.getRawData());
	    logPopupStage.setScene(logPopupScene);
	    logPopupStage.show();
	    final ObservableList<Screen> myScreens = Screen.getScreensForRectangle(
	    		mainBorderPane.getScene().getWindow().getX()+mainBorderPane.getScene().getWindow().getWidth()-50,
	    		mainBorderPane.getScene().getWindow().getY()+mainBorderPane.getScene().getWindow().getHeight()-50,
	    		1,1);
	    if(logPopupStage.getWidth()>myScreens.get(0).getVisualBounds().getWidth()) {
		    logPopupStage.setWidth(myScreens.get(0).getVisualBounds().getWidth());
		    logPopupStage.setX(myScreens.get(0).getVisualBounds().getMinX());
	    }
		});
	}

	/**
	 * Called by both counter listeners; it computes only after both have arrived. PER = (tx - rx)
	 * × 100 / tx, so tx 1500 and rx 1470 give "2.00 %". rx greater than tx gives an error text
	 * instead. The result goes to the report and the chart, and then the sweep either moves to the
	 * next channel or the test stops.
	 */
	private void computePer(final boolean rx, final boolean tx) {
		String perText = "";
		String perError = "";
		final String mdlTxValue = ModelFx.nbTransmitPacketPropty.get();
		final String mdlRxValue = ModelFx.nbReceivedPacketPropty.get();
		if (rx) {
			rxReceived = true;
		}
		if(tx) {
			txReceived= true;
		}
		if (rxReceived && txReceived) {
			if (!mdlTxValue.isEmpty() && !mdlRxValue.isEmpty()) {
				Double txVal= 0.0;
				Double rxVal = 0.0;
				try {
					// Integer.decode accepts decimal, "0x"-prefixed hex and leading-zero octal
					// counts; a value that fails to decode keeps 0.0.
					txVal=(double) Integer.decode(mdlTxValue);
					rxVal=(double) Integer.decode(mdlRxValue);
				} catch (final Exception e) {
					LOGGER.warn("Invalid TX or RX value error: "+ e);
				}
				if ((txVal > 0.0) && (rxVal >= 0.0) && (txVal >= rxVal)) {
					final Double per = (txVal - rxVal)*100.0/txVal;
					final  BigDecimal bd = new BigDecimal(per);
					perText = bd.setScale( 2, RoundingMode.HALF_EVEN).toPlainString() + " %";
				} else if ((txVal > 0.0) && (rxVal >= 0.0) && (txVal < rxVal)) {
					perError = "TX packets number could not be less than RX one";
				}
			}
			final String strError = perError;
			final String strPerText = perText;
			final int iterationValue = testIteration;
			// Only a computed value is sent to the report file.
			if (!("").equals(strPerText)) {
				model.setValue(ModelAbstract.enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, strPerText);
			}
			Platform.runLater(() -> {
				String xval = (perMultipleChannel!= null) && !perMultipleChannel.isEmpty() ?
						Frequency.getChannelAtIndex(perMultipleChannel.get(iterationValue)).toString() :
							Double.toString(perRssiDelay/1000.0 * (iterationValue + 1));
				if(testOngoing && perSerie != null){
					if (!("").equals(strPerText)) {
						perSerie.getData().add(new XYChart.Data<String, Number>(xval,
								Double.parseDouble(strPerText.substring(0, (strPerText.length()-2)))));
					} else {
						perSerie.getData().add(new XYChart.Data<String, Number>(xval, 0.0));
					}
				}
				perErrorText.setText(strError);
				perErrorText.getStyleClass().add(CSS_STYLE_PINK_TEXT);
				perValue.setText(strPerText);
				if (!(arrowPer.isVisible()) && bigLabel.getText().equals("PER")) {
					bigValue.setText(strPerText.replaceAll(" %", ""));
					bigValueType.setText("%");
				}
				// The PER series is added to the chart once, on the first iteration.
				if ((iterationValue == 0) && (perSerie != null) && (rssiPerChart!= null)) {
					rssiPerChart.getData().add(perSerie);
				}
			});
			// In a sweep over 3 channels, iterations 0 and 1 start the next channel and schedule
			// its step; at iteration 2 the check 2 < 2 fails and the test stops.
			if (ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())) {
				if (testIteration < perMultipleChannel.size()-1) {
					testIteration ++;
					rxReceived = false;
					txReceived= false;
					controller.startPerTest(perLevel, (perMultipleChannel.isEmpty() ? perRXChannel : perMultipleChannel.get(testIteration)),
						(perMultipleChannel.isEmpty() ? perTXChannel : perMultipleChannel.get(testIteration)),
						perDataLength,
						perPacketPayload, perRXPhy, perRXModulationIndex, perTXPhy);
					iterationTimer= new Timer(true);		// timer deamon
					iterationTimer.schedule(new TimerTask( ) {
						@Override
						public void run() {
							if(perRssiIsSelected) {
								controller.getRssi();
							} else {
								ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
							}
						}}, perRssiDelay);
					ModelFx.transitionPropty.set(enumTransitions.START_PER_TEST.name());
				} else {
					currentRFPanelBox.stopPER();
					ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
				}
			} else if (enumTransitions.START_PER_TEST.name().equals(ModelFx.transitionPropty.get())) {
				currentRFPanelBox.stopPER();
				ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
			}
		}
	}

	/**
	 * Sets each beacon field from the Beacon defaults and copies later edits back into the Beacon
	 * through text listeners; nothing flows from the Beacon to the fields afterwards. The power
	 * combo starts at its first entry and the address type starts as public ("0").
	 */
	private void initializeBeaconPanel() {
		refTXPowerParamTxt.setText(String.valueOf(beacon.getReferenceTXPower()));
		refTXPowerParamTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setReferenceTXPower(newValue);
		});
		beaconPowers = new Powers();
		beaconPaLevelParamCombo.getItems().addAll(beaconPowers);
		beaconPaLevelParamCombo.setPromptText(beaconPowers.get(0));
		beaconPaLevelParamCombo.setValue(beaconPowers.get(0));
		beaconAddressTxt.setText(beacon.getAddress());
		beaconAddressTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setAddress(newValue);
		});
		beaconPublicAddressCB.setSelected(true);
		beacon.setAddressType("0");
		beaconTypeCombo.getItems().addAll(beacon.getBeaconList());
		beaconTypeCombo.setPromptText(beacon.getBeaconType());
		beaconTypeCombo.setValue(beacon.getBeaconType());
		beaconTypeCombo.getSelectionModel().selectedItemProperty().addListener(
				(observable, oldValue, newValue) -> {
					Platform.runLater(() -> {
						// The type names hold no regex symbols, so matches works as an exact
						// comparison here; any other type shows the Eddystone URL grid.
						if(newValue.matches("iBeacon")) {
							iBeaconParamGrid.setVisible(true);
							eddystoneUIDParamGrid.setVisible(false);
							eddystoneURLParamGrid.setVisible(false);
						} else if(newValue.matches("Eddystone UID")) {
							iBeaconParamGrid.setVisible(false);
							eddystoneUIDParamGrid.setVisible(true);
							eddystoneURLParamGrid.setVisible(false);
						} else {
							iBeaconParamGrid.setVisible(false);
							eddystoneUIDParamGrid.setVisible(false);
							eddystoneURLParamGrid.setVisible(true);
						}
					});
					// Runs outside runLater, so the Beacon has the new type before the grids
					// switch.
					beacon.setBeaconType(newValue);
				});
		// iBeacon
		iBeaconCompanyIdTxt.setText(beacon.getiBeaconCompanyId());
		iBeaconCompanyIdTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setiBeaconCompanyId(newValue);
		});
		iBeaconUUIDTxt.setText(beacon.getiBeaconUUID());
		iBeaconUUIDTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setiBeaconUUID(newValue);
		});
		beacon.setiBeaconUUID(beacon.getiBeaconUUID());
		iBeaconMajorTxt.setText(beacon.getiBeaconMajor());
		iBeaconMajorTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setiBeaconMajor(newValue);
		});
		iBeaconMinorTxt.setText(beacon.getiBeaconMinor());
		iBeaconMinorTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setiBeaconMinor(newValue);
		});
		//Eddystone UID
		eUIDTLMCB.setSelected(false);
		eUIDBeaconNameTxt.setText(beacon.getUidNameSpace());
		eUIDBeaconNameTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setUidNameSpace(newValue);
		});
		eUIDBeaconInstanceTxt.setText(beacon.getUidInstance());
		eUIDBeaconInstanceTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setUidInstance(newValue);
		});
		eURLTLMCB.setSelected(false);
		eURLTxt.setText(beacon.getUrl());
		eURLTxt.textProperty().addListener((observable, oldValue, newValue) ->{
			beacon.setUrl(newValue);
		});
		eURLPrefixCombo.getItems().addAll(beacon.getUrlPrefixList());
		eURLPrefixCombo.setValue(beacon.getUrlPrefix());
		eURLPrefixCombo.setPromptText(beacon.getUrlPrefix());
		eURLPrefixCombo.getSelectionModel().selectedItemProperty().addListener(
				(observable, oldValue, newValue) -> {
					beacon.setUrlPrefix(newValue);
				});
		}

	/**
	 * Also resets the highlighted row to -1 so that highlightProgressLine does not style a label
	 * that has been removed.
	 */
	private void clearScriptProgress() {
		currentScriptProgress=-1;
		scriptProgressGrid.getChildren().clear();
	}

	/**
	 * Stored for startPer and the sweep; nothing is sent to a device here.
	 */
	void setPERTXParameters(final int level, final int txChannel, final int dataLengthCombo, final int packetPayload,
			 											final int phy) {
		perLevel = level;
		perTXChannel = txChannel;
		perDataLength = dataLengthCombo;
		perPacketPayload = packetPayload;
		perTXPhy = phy;
	}

	/**
	 * Also shows the RX channel's frequency in the measurement label.
	 */
	void setPERRXParameters(final int rxChannel, final int phy, final int modulationIndex) {
		perRXChannel = rxChannel;
		perRXPhy = phy;
		perRXModulationIndex = modulationIndex;
		rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(perRXChannel));
	}

	/**
	 * Blocks or restores mouse input to the whole pane. The flag changes at once, while the
	 * transparency is applied later on the JavaFX thread.
	 */
	private void lockUi(final boolean transparency){
		isLocked = transparency;
		Platform.runLater(() -> setMouseTransparent(transparency));
	}

	/**
	 * Method to Manage the start or the stop of recording RF report
	 * @param startVerdict : true to start recording, false to stop
	 * @return true if file is return and else false
	 */
	public boolean recordRFReport (final boolean startVerdict) {
		if (startVerdict) {
	    	if (rfReportFileChooser == null) {
			    rfReportFileChooser = new FileChooser();
			    rfReportFileChooser.setTitle("Save RF report");
				final FileChooser.ExtensionFilter fileExtensions =
						new FileChooser.ExtensionFilter( RF_TEST_EXTENSION_DESC, RF_TEST_EXTENSION_VAL);
			    rfReportFileChooser.getExtensionFilters().add(fileExtensions);
			    rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
			    rfReportFileChooser.setInitialFileName("myRFReport.csv");
	    	} else {
	    		// A remembered folder that no longer exists falls back to the home folder.
	    		File savefolder = rfReportFileChooser.getInitialDirectory();
	    		if (!savefolder.exists()) {
	    			rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
	    		}
	    	}
		    rfReportFile = rfReportFileChooser.showSaveDialog(null);
		    if(rfReportFile != null) {
		    	model.setRFRecord(true);
		    	// The folder of the chosen file becomes the next starting folder.
		    	rfReportFileChooser.setInitialDirectory(rfReportFile.getParentFile());
		    	return true;
		    }
			LOGGER.warn("Report file is null");
		} else {
			// Stopping saves the report only if a file was chosen, then clears the file and the
			// recording flag.
			if (rfReportFile != null) {
				model.setStopTestReport(rfReportFile.getAbsoluteFile());
			}
        	rfReportFile = null;
        	model.setRFRecord(false);
        }
		return false;
	}

	/**
	 * Manages GUI on DUT state change
	 *
	 */
	private void manageControls(final enumTransitions transition) {
		Platform.runLater(() ->{
			LOGGER.info("manageControls execute transition : " + transition.name());
			// Copies each state into advertisingPropty so the advertising pane can follow it.
			ModelFx.advertisingPropty.setValue(transition.name());
			switch (transition) {
		        case OPEN_DUT:
		        	lockUi(false);
		        	for (final BleRFTestJavaFX box : rfPanelBoxList) {
		        		box.disableActions(false);
		        		box.dutIsConnected(true);		// to be improved
					}
		        	sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		        	startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	selectTestModeLbl.setVisible(false);
		        	testModeBtn.setDisable(false);
		        	sendCommandLbl.setVisible(false);
		        	startscriptLbl.setVisible(false);
		        	rfTestArianeLabel.setMouseTransparent(model.isTesterOpenned());
		        	beaconModeBtn.setDisable(false);
		        	selectBeaconModeLbl.setVisible(false);
		        	resetSearchCommand();
		        	// CLOSE_DUT drops RX_PER_TEST panels from the cache; on reopening, one is
		        	// added back with channel 37 and a phy taken from perTXPhy.
		        	if (!rfPanelBoxList.isEmpty()) {
		        		int phy =0;
		        		if (perTXPhy !=EMPTY_VALUE) {
		        			phy = perTXPhy - 1;
		        		}
						BleRFTestJavaFX currentBLEPane = new BleRFTestJavaFX("RX_PER_TEST", this, model, null,
								37, model.isDutOpenned(), phy);
						rfPanelBoxList. addLast(currentBLEPane);
		        	}
		        	break;
		        case CLOSE_DUT:
		        	lockUi(false);
		        	for (final BleRFTestJavaFX box : rfPanelBoxList) {
		        		box.disableActions(true);
		        		box.dutIsConnected(false);		// to be improved
					}
		        	// Only the DUT-side panels are dropped, so panels for the tester steps
		        	// survive.
		        	rfPanelBoxList.removeIf(box -> "RX_PER_TEST".equals(box.step));
		        	sendBtn.setDisable(true);
		        	startScriptBtn.setDisable(true);
		        	model.setComPortSelected("");
		        	selectTestModeLbl.setVisible(true);
		        	testModeBtn.setDisable(true);
		        	sendCommandLbl.setVisible(true);
		        	startscriptLbl.setVisible(true);
		        	rfTestArianeLabel.setMouseTransparent(!model.isTesterOpenned());
		        	beaconModeBtn.setDisable(true);
		        	selectBeaconModeLbl.setVisible(true);
		        	model.setComPortSelected("");
		        	testProgressLbl.setText("");
		        	testProgressIcon.setVisible(false);
		        	resetSearchCommand();
		        	break;
		        case OPEN_TESTER:
		    		// Dropping the TX_PER_TEST panel makes the next visit to that step build a new
		    		// one.
		    		rfPanelBoxList.removeIf(box -> "TX_PER_TEST".equals(box.step));
		        	LOGGER.debug("Entering OPEN TESTER transition");
		        	lockUi(false);
		        	currentRFPanelBox.setTesterInformation(true);
		        	rfTestArianeLabel.setMouseTransparent(model.isDutOpenned());
		        	break;
				case TESTER_CONNECTED:
					// Only the main window acts on it.
					break;
				case CLOSE_TESTER:
					LOGGER.debug("Entering CLOSE TESTER transition");
					lockUi(false);
		        	currentRFPanelBox.setTesterInformation(false);
		        	rfTestArianeLabel.setMouseTransparent(!model.isDutOpenned());
		        	break;
				case START_PER_TEST:
					LOGGER.debug("Entering START PER TEST transition");
					lockUi(false);
		        	sendBtn.setDisable(true);
		        	startScriptBtn.setDisable(true);
		        	testProgressIcon.setVisible(true);
		        	testProgressLbl.setText("Testing...");
		        	beaconModeBtn.setDisable(true);
		        	// The counter fields become read-only during a test so device counts are not
		        	// sent back to the model as typed values.
		        	txValue.setEditable(false);
		        	rxValue.setEditable(false);
		        	rssiPerGraphIcon.setVisible(perRssiIsSelected || !perMultipleChannel.isEmpty());
					break;
				case STOP_PER_TEST:
					LOGGER.debug("Entering STOP PER TEST transition");
					lockUi(false);
		            sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		            startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	testProgressIcon.setVisible(false);
		        	testProgressLbl.setText("");
		        	beaconModeBtn.setDisable(false);
		        	txValue.setEditable(true);
		        	rxValue.setEditable(true);
					break;
				case START_TX:
					LOGGER.debug("Entering START TX transition");
					lockUi(false);
		        	sendBtn.setDisable(true);
		        	startScriptBtn.setDisable(true);
		        	testProgressIcon.setVisible(true);
		        	testProgressLbl.setText("Transmitting...");
		        	beaconModeBtn.setDisable(true);
		        	txValue.setEditable(false);
		        	perValue.setText("");
		        	perErrorText.setText("");
		        	rssiValue.setText("");
		        	bigValue.setText("");
					bigValueType.setText("");
		        	// "-1" clears both counter fields through their listeners.
		        	ModelFx.nbReceivedPacketPropty.setValue("-1");
		        	ModelFx.nbTransmitPacketPropty.setValue("-1");
					break;
				case STOP_TX:
					LOGGER.debug("Entering STOP TX transition");
					lockUi(false);
		            sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		            startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	testProgressIcon.setVisible(false);
		        	testProgressLbl.setText("");
		        	beaconModeBtn.setDisable(false);
		        	txValue.setEditable(true);
					break;
				case START_TONE:
					LOGGER.debug("Entering START TONE transition");
					lockUi(false);
		        	sendBtn.setDisable(true);
		        	startScriptBtn.setDisable(true);
		        	testProgressIcon.setVisible(true);
		        	testProgressLbl.setText("Transmitting...");
		        	beaconModeBtn.setDisable(true);
		        	txValue.setEditable(false);
		        	perValue.setText("");
		        	perErrorText.setText("");
		        	rssiValue.setText("");
		        	bigValue.setText("");
					bigValueType.setText("");
		        	ModelFx.nbReceivedPacketPropty.setValue("-1");
		        	ModelFx.nbTransmitPacketPropty.setValue("-1");
					break;
				case STOP_TONE:
					LOGGER.debug("Entering STOP TONE transition");
					lockUi(false);
		            sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		            startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	testProgressIcon.setVisible(false);
		        	testProgressLbl.setText("");
		        	beaconModeBtn.setDisable(false);
					break;
				case START_RX:
					LOGGER.debug("Entering START RX transition");
					lockUi(false);
		        	sendBtn.setDisable(true);
		        	startScriptBtn.setDisable(true);
		        	testProgressIcon.setVisible(true);
		        	testProgressLbl.setText("Receiving...");
		        	beaconModeBtn.setDisable(true);
		        	rxValue.setEditable(false);
		        	perValue.setText("");
		        	perErrorText.setText("");
		        	rssiValue.setText("");
		        	bigValue.setText("");
					bigValueType.setText("");
		        	ModelFx.nbReceivedPacketPropty.setValue("-1");
		        	ModelFx.nbTransmitPacketPropty.setValue("-1");
		        	rssiPerGraphIcon.setVisible(currentRFPanelBox.isRssiSelected());
					break;
				case STOP_RX:
					LOGGER.debug("Entering STOP RX transition");
					lockUi(false);
		            sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		            startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	testProgressIcon.setVisible(false);
		        	// With RSSI selected, the RX test reports that the number of received packets
		        	// is not available.
		        	if (currentRFPanelBox.isRssiSelected()) {
		        		testProgressLbl.setText("Number of received packet not available");
		        	} else {
		        		testProgressLbl.setText("");
		        	}
		        	beaconModeBtn.setDisable(false);
		        	rxValue.setEditable(true);
					break;
				case START_SCRIPT:
					LOGGER.debug("Entering START SCRIPT transition");
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(true);
					}
		    		sendBtn.setDisable(true);
		    		// Only the label changes; handleStartScriptBtn decides between start and stop
		    		// from the state, not from this text.
		    		startScriptBtn.setText("STOP SCRIPT");
		    		beaconModeBtn.setDisable(true);
			        scriptSeparatorBox.setVisible(true);
			        browseScriptButton.setDisable(true);
			        aciCmdTab.setDisable(true);
			        beaonTab.setDisable(true);
					rfTestsTab.setDisable(true);
					advertisingTab.setDisable(true);
					break;
				case STOP_SCRIPT:
					LOGGER.debug("Entering STOP SCRIPT transition");
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(false);
					}
		    		sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
		            startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
		        	startScriptBtn.setText("START SCRIPT");
		        	beaconModeBtn.setDisable(false);
			        browseScriptButton.setDisable(false);
			        startscriptLbl.setText("Connect a device first");
			        startscriptLbl.setVisible(false);
			        aciCmdTab.setDisable(false);
			        beaonTab.setDisable(false);
					rfTestsTab.setDisable(false);
					advertisingTab.setDisable(false);
					break;
				case INIT:
					LOGGER.debug("Entering INIT transition");
		    		sendBtn.setDisable(true);
		    		startScriptBtn.setDisable(true);
		    		beaconModeBtn.setDisable(true);
					aciCmdTab.setDisable(false);
					beaonTab.setDisable(false);
					rfTestsTab.setDisable(false);
					advertisingTab.setDisable(false);
					break;
				case NEXT_PER_CHANNEL:
					LOGGER.debug("Entering NEXT PER CHANNEL transition");
					// Stops the tester test for the current channel; computePer looks for this
					// state to start the next channel or to end the sweep.
					controller.stopPerTest(model.getTesterComPort());
					break;
				case SCANNING_REMOTE:
					LOGGER.debug("Entering SCANNING REMOTE transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(true);
					broadcastIcon.setImage(new Image("styles/broadcast-tower-solid-gray.png"));
					sendBtn.setDisable(true);
					startScriptBtn.setDisable(true);
					testModeBtn.setDisable(true);
					beaconModeBtn.setDisable(true);
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(true);
					}
					aciCmdTab.setDisable(true);
					scriptTab.setDisable(true);
					beaonTab.setDisable(true);
					rfTestsTab.setDisable(true);
					break;
				case REMOTE_SCANNED:
					LOGGER.debug("Entering REMOTE SCANNED transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(false);
					sendBtn.setDisable(false);
					startScriptBtn.setDisable(false);
					testModeBtn.setDisable(false);
					beaconModeBtn.setDisable(false);
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(false);
					}
					aciCmdTab.setDisable(false);
					scriptTab.setDisable(false);
					beaonTab.setDisable(false);
					rfTestsTab.setDisable(false);
					break;
				case CONNECTING_REMOTE:
					LOGGER.debug("Entering CONNECTING REMOTE transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(true);
					sendBtn.setDisable(true);
					startScriptBtn.setDisable(true);
					testModeBtn.setDisable(true);
					beaconModeBtn.setDisable(true);
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(true);
					}
					aciCmdTab.setDisable(true);
					scriptTab.setDisable(true);
					beaonTab.setDisable(true);
					rfTestsTab.setDisable(true);
					break;
				case REMOTE_CONNECTED:
					LOGGER.debug("Entering REMOTE CONNECTED transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(true);
					linkIcon.setImage(LINK_ICON);
					aciCmdTab.setDisable(true);
					scriptTab.setDisable(true);
					beaonTab.setDisable(true);
					rfTestsTab.setDisable(true);
					break;
				case REMOTE_DISCONNECTED:
					LOGGER.debug("Entering REMOTE DISCONNECTED transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(false);
					linkIcon.setImage(UNLINK_ICON);
					sendBtn.setDisable(false);
					startScriptBtn.setDisable(false);
					testModeBtn.setDisable(false);
					beaconModeBtn.setDisable(false);
					if(currentRFPanelBox != null) {
						currentRFPanelBox.disableActions(false);
					}
					aciCmdTab.setDisable(false);
					scriptTab.setDisable(false);
					beaonTab.setDisable(false);
					rfTestsTab.setDisable(false);
					break;
				case BEACON_SCANNING:
					LOGGER.debug("Entering SCANNING Beacon transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(true);
					aciCmdTab.setDisable(true);
					scriptTab.setDisable(true);
					advertisingTab.setDisable(true);
					rfTestsTab.setDisable(true);
					break;
				case BEACON_SCANNED:
					LOGGER.debug("Ending SCANNING Beacon transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(false);
					aciCmdTab.setDisable(false);
					scriptTab.setDisable(false);
					advertisingTab.setDisable(false);
					rfTestsTab.setDisable(false);
					break;
				case WAITING_CLOSE:
					LOGGER.debug("Entering WAITING TESTER CLOSE transition");
					break;
				case BEACON_FLASHING:
					LOGGER.debug("Entering FLASHING Beacon transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(true);
					aciCmdTab.setDisable(true);
					scriptTab.setDisable(true);
					advertisingTab.setDisable(true);
					rfTestsTab.setDisable(true);
					break;
				case BEACON_FLASHED:
					LOGGER.debug("Entering FLASHING Beacon transition");
					aciUtilBreadScrumLbl1.setMouseTransparent(false);
					aciCmdTab.setDisable(false);
					scriptTab.setDisable(false);
					advertisingTab.setDisable(false);
					rfTestsTab.setDisable(false);
					break;
				default:
					ModelFx.transitionPropty.setValue(enumTransitions.INIT.name()); // for development, should never happen
					LOGGER.warn("Unknow transition, will re-init: ");
					break;
		    }
		});
	}

	/**
	 * Saves the RF report if a report file was selected
	 */
	void saveReport() {
		if (rfReportFile != null) model.setStopTestReport(rfReportFile.getAbsoluteFile());
	}

	/**
	 * Passes the RF report file path to the model when verdict saving is checked in the current panel box
	 */
	void setPathFile() {
		if ((rfReportFile != null) && currentRFPanelBox.getSaveVerdictCB()) model.setPathFile(rfReportFile.getAbsoluteFile());
	}

	/**
	 * Locks the UI until a transition or command-done event unlocks it.
	 */
	public void getComPortsList() {
		lockUi(true);
		controller.getComPorts();
	}

	/**
	 * Toggles the tester port. When it is open, it is closed and the first cached TX_PER_TEST
	 * panel is dropped. Otherwise the port is recorded and opened in BLE tester mode;
	 * TESTER_CONNECTED is signalled when no DUT is open and this port is the highlighted one. A
	 * null port does nothing.
	 */
	public void testerOpenClose(String port) {
		if (port != null) {
			lockUi(true);
			if (model.isTesterOpenned()) {
				controller.closeComPort(model.getTesterComPort());
				if (!rfPanelBoxList.isEmpty()) {
					boolean done = false;
					Iterator<BleRFTestJavaFX> it = rfPanelBoxList.iterator();
					while (it.hasNext() && !done){
						BleRFTestJavaFX box = it.next();
						if ("TX_PER_TEST".equals(box.step)) {
							rfPanelBoxList.remove(box);
		        			done = true;
						}
					}
				}
			} else {
				model.setTesterComPort(port);
				controller.openComPort(model.getTesterComPort(), "MODE_BLE", "TESTER");
				if (!model.isDutOpenned() && (model.getComPortHighLightValue()).equals(port)) {
					ModelFx.transitionPropty.set(enumTransitions.TESTER_CONNECTED.name());
				}
			}
		}
	}

	/**
	 * Removes the first cached panel whose step equals the given name; the loop stops right after
	 * the removal.
	 */
	public void updatePanelList(final String panel) {
		if (!rfPanelBoxList.isEmpty()) {
			boolean done = false;
			Iterator<BleRFTestJavaFX> it = rfPanelBoxList.iterator();
			while (it.hasNext() && !done){
				BleRFTestJavaFX box = it.next();
				if (panel.equals(box.step)) {
					rfPanelBoxList.remove(box);
        			done = true;
				}
			}
		}
	}

	public BleRFTestJavaFX getCurrentRFPanelBox() {
		return currentRFPanelBox;
	}

	public String getScriptFileNameText() {
		return scriptFileNameTextField.getText();
	}

	@Override
	public void specificActionOnCommandDetails() {
		if (!isLocked) {
			lockUi(true);
			controller.checkCmdDetails(aciCommandGrid.getSelectedCmdName());
		}
	}

	@Override
	public void setCommandParam(final int line, final String newValue) {
		model.setAciCmdParam(line, newValue);
	}

	/**
	 * Detaches the four listeners held in fields; listeners added as lambdas in initialize are not
	 * detached here.
	 */
	public void removeListeners(){
		LOGGER.info("remove listeners BlePane");
		ModelFx.scriptReadLinePropty.removeListener(scriptReadLineProptyListener);
		ModelFx.continueScriptBtnStatusProperty.removeListener(continueScriptBtnStatusPropertyListener);
    	ModelFx.scriptFileNamePropty.removeListener(scriptFileNameProptyListener);
		ModelFx.transitionPropty.removeListener(transitionProptyListener);
	}

	public boolean isAvailableCommand(final String cmd) {
		return controller.isAvailableCommand(cmd);
	}

	public boolean isAvailableTesterCommand(final String cmd) {
		return controller.isAvailableTesterCommand(cmd);
	}

	/**
	 * Blocks the breadcrumbs while a test runs and lets computePer add chart points.
	 */
	public void setTestOngoing(final boolean onGoing) {
		testOngoing = onGoing;
		rfTestModeLabel.setMouseTransparent(onGoing);
		rfTestPERDutLbl.setMouseTransparent(onGoing);
		rfTestPERTesterLbl.setMouseTransparent(onGoing);
	}

	/**
	 * The RX and TX versions also show the new channel's frequency in the measurement label; the
	 * tone version does not.
	 */
	public void changeTxFreq(final int channel) {
	    controller.changeTxFreq(channel);
	    rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(channel));
	}

	void changeRxFreq(final int channel) {
	    controller.changeRxFreq(channel);
	    rfTestMeasureLbl.setText(TEST_MEASUREMENT + " at " + new Frequency().get(channel));
	}

	void changeToneFreq(final int channel) {
	    controller.changeToneFreq(channel);
	}

	/**
	 * -99 is ignored by the read-line listener and makes the next start's -1 then 0 real changes.
	 * The verdict popup is offered only when verdict saving is checked.
	 */
	public void stopScript() {
		script.stopTimer();
		ModelFx.scriptReadLinePropty.setValue(-99);
		model.setScriptError("User stopped script");
		model.setScriptStopped();
		if (scriptVerdictCB.isSelected()) {
			openVerdictPopup();
		}
		ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
	}

	/**
	 * Same as stopScript, with a different error text and no verdict popup.
	 */
	public void interruptionScript() {
		script.stopTimer();
		ModelFx.scriptReadLinePropty.setValue(-99);
		model.setScriptError("User interrupts the script");
		model.setScriptStopped();
		ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
	}

	/**
	 * Puts the placeholder back, which the search text listener ignores, swaps the icons and
	 * rebuilds the list using only the category boxes. Everything runs later on the JavaFX thread.
	 */
	private void resetSearchCommand() {
		Platform.runLater(() -> {
			searchCommandIcon.setMouseTransparent(false);
	    	searchTextField.setText(SEARCH_CMD);
			searchCommandIcon.setVisible(true);
			deleteSearchACICommandIcon.setVisible(false);
			searchCommandIcon.toFront();
			fromSearchCmd = false;
			searchCommandIcon.setVisible(true);
			clearAndRebuildCmdList();
			searchTextField.setStyle("-fx-text-fill: rgb(185,196,202);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
		});
	}

	/**
	 * Returns the live cache itself, so callers' changes affect panel lookup.
	 */
	public Deque <BleRFTestJavaFX> getRFPanelList() {
		return rfPanelBoxList;
	}

	/**
	 * Displays the remote device scanner pane
	 */
	void displayScanPane(final int actionCode, final String standardId) {
		aciUtilTitleLlbl.setText("Found devices");
		aciUtilBreadScrumLbl2.setText("> scanner");
		ModelFx.transitionPropty.setValue(enumTransitions.SCANNING_REMOTE.name());
		if (advertisingAnchorPane.getChildren().size()<=1) {
			advertisingAnchorPane.getChildren().add(new RemoteScanController(controller, this, actionCode, standardId));
		} else {
			Node aP = advertisingAnchorPane.getChildren().get(0);
			aP.setVisible(false);
			aP = advertisingAnchorPane.getChildren().get(1);
			aP.setVisible(true);
		}
	}

	/**
	 * Shows child 0 and removes any scanner pane, so the next displayScanPane builds a new
	 * scanner.
	 */
	public void displayAdvertisingPane() {
		aciUtilTitleLlbl.setText("Initialization parameters");
		aciUtilBreadScrumLbl2.setText("");
		Node aP = advertisingAnchorPane.getChildren().get(0);
		aP.setVisible(true);
		if (advertisingAnchorPane.getChildren().size()>1) {
			aP = advertisingAnchorPane.getChildren().get(1);
			aP.setVisible(false);
			advertisingAnchorPane.getChildren().remove(aP);
		}
	}
}
