/*
 * Runs the IEEE 802.15.4 RF test screen: it loads its FXML with itself as root and controller,
 * lets the user choose a TX, RX or PER test, and puts the matching sub-pane into rfTestAnchor. It
 * listens to the static ModelFx.transitionPropty and turns each transition name into button,
 * breadcrumb and progress updates on the FX thread. Other panes push LQI, RSSI, PER, packet and
 * channel values through the public setters, which fill the text fields, the large labels and the
 * chart series built by initiateChart. The measurement area is a stack of three views chosen by
 * the icon image, and the large view cycles PER, RSSI and LQI. The transition listener stays on
 * the static property until removeListeners runs.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends Ieee802154Pane, so the controller is itself a node; it is the FXML root and can be
 * placed directly in a parent layout.
 */
public class Ieee802154PaneModeSelectionController extends Ieee802154Pane implements Initializable {

	private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneModeSelectionController.class.getName());
	@FXML
	private Label rfTestArianeLabel;
	@FXML
	private Label rfTestArianeModeLabel;
	@FXML
	private Label rfTestArianeTesterLabel;
	@FXML
	private Label rfTestArianeDutLabel;
	@FXML
	private Label rfTestAraineSettingLabel;
	@FXML
	private AnchorPane rfTestAnchor;
	@FXML
	private BorderPane testModePane;
	@FXML
	private RadioButton txRadioBtn;
	@FXML
	private RadioButton rxRadioBtn;
	@FXML
	private RadioButton advRadioBtn;
	@FXML
	private Label selectTestModeLbl;
	@FXML
	private Button testModeBtn;
	@FXML
	private BorderPane testTitlePane;
	@FXML
	private TextField lqiValue;
	@FXML
	private TextField rssiValue;
	@FXML
	private TextField nbPacket;
	@FXML
	private TextField perTextField;
	@FXML
	private Label perLbl;
	@FXML
	private Label channelTestedLbl;
	@FXML
	private ProgressIndicator testProgressIcon;
	@FXML
	private Label testProgressIconLbl;

	@FXML
	private ImageView largeDisplayGraphIcon;
	@FXML
	private StackPane measurementStackPane;
	@FXML
	private GridPane rssiLQIGridPane;
	@FXML
	private BorderPane largeDispaly;
	@FXML
	private BorderPane graphPane;
	@FXML
	private Label largeLqiLbl;
	@FXML
	private Label largeRssiLbl;
	@FXML
	private Label largePerLbl;
	@FXML
	private Label largeDisplayLbl;
	@FXML
	private Label largeChannelbl1;
	@FXML
	private Label previousScreenLbl;
	@FXML
	private Label nextScreenLbl;

	protected static final String PANE_CONNECT_TESTER = "Connect tester";
	protected static final String PANE_CONFIGURE_TESTER = "Configure tester";
	protected static final String PANE_CONFIGURE_DUT = "Configure Device Under Test (DUT)";
	protected static final String PANE_CONFIGURE_PARAM = "Configure Additionnal Settings";
	protected static final String BTN_CONFIGURE_TESTER = "CONFIGURE TESTER";
	protected static final String BTN_CONFIGURE_DUT = "CONFIGURE DUT";
	protected static final String BTN_CONFIGURE_PARAM = "CONFIGURE PARAM";
	protected static final String BTN_START_TEST = "START TEST";
	protected static final String BTN_STOP_TEST = "STOP TEST";
	protected static final String BTN_CONNECT = "CONNECT";
	protected static final String BTN_DISCONNECT = "DISCONNECT";
	/**
	 * The three series stay null until initiateChart builds them; while one is null,
	 * addDataToSerie skips it, so values reach only the text fields and labels.
	 */
	private XYChart.Series rssiSerie;
	private XYChart.Series perSerie;
	private XYChart.Series lqiSerie;
	private static final String RF_TEST_EXTENSION_DESC = "Test Files";
	private static final String RF_TEST_EXTENSION_VAL = "*.csv";
	private static final String USER_HOME = "user.home";
	static final String TX_TEST = "TX_TEST";
	static final String RX_TEST = "RX_TEST";
	static final String PER_TEST = "PER_TEST";
	static final String CHANNEL_PREFIX = "Channel ";
	private String testModetxt = "Transmitter (TX)";
	/**
	 * Holds one of TX_TEST, RX_TEST or PER_TEST. The radio handlers set it and
	 * handleSelectTestModeBtn acts on it, so the constant instances are the only values it takes.
	 */
	private String step = TX_TEST;
	private Controller controller;
	private ModelFx modelFx;
	/**
	 * The sub-pane for the running mode; handleChangeTestMode sets it to null and
	 * handleSelectTestModeBtn creates a new one each time.
	 */
	private Ieee802154Pane currentRFPanelBox = null;
	private FileChooser rfReportFileChooser;
	/**
	 * Non-null only between a successful save dialog in recordRFReport(true) and the next
	 * recordRFReport(false).
	 */
	private File rfReportFile;

	private Image barsIcon = new Image("styles/bars-solid.png");
	private Image barChartIcon = new Image("styles/chart-bar-solid.png");
	private Image arrowsAltIcon = new Image("styles/arrows-alt-solid.png");
	/**
	 * Shared font for the three large value labels, which are bound to it in the constructor;
	 * change it here, not on the labels.
	 */
	private ObjectProperty<Font> bigFontValueProp = new SimpleObjectProperty<>(Font.getDefault());

	/** Maximum number of points kept in a chart serie */
	private static final int MAXDATAPERSERIES = 150;

	/**
	 * Maps each icon Image to the stack child it shows. Lookups compare Image references, so keys
	 * must be the same instances held in the icon fields.
	 */
	private Map<Image, Node> measStackPaneMap;

	/*
	 * Map of button index to image
	 */
	private final Map<Integer, Image> buttonStackPaneMap = new HashMap<>();

	/**
	 * Index order PER, RSSI, LQI sets the scroll order of the large display; the previous and next
	 * arrows wrap around the ends.
	 */
	private final Map<Integer, String> largeMeasScrollMap = new HashMap<>();

	static final boolean RESET_IS_AVAILABLE = false;

	/*
	 * Instantiate new RF pane controller
	 */
	public Ieee802154PaneModeSelectionController(Controller mainController, ModelFx model, BorderPane parent) {
		// Index order sets the icon cycle used by updateButtonImage: bar chart, then arrows, then
		// bars, then back to bar chart.
		buttonStackPaneMap.put(0, barChartIcon);
		buttonStackPaneMap.put(1, arrowsAltIcon);
		buttonStackPaneMap.put(2, barsIcon);

		largeMeasScrollMap.put(0, "PER");
		largeMeasScrollMap.put(1, "RSSI");
		largeMeasScrollMap.put(2, "LQI");

		modelFx = model;
		testModePane = parent;
		// Load FXML document
		FXMLLoader fxmlLoader = new FXMLLoader(
				Ieee802154PaneModeSelectionController.this.getClass().getResource("/fxml/Ieee802154PaneModeSelection.fxml"));
		// The root is set to this object, so the FXML must use an fx:root element. As controller,
		// this object gets its @FXML fields injected and initialize called inside load().
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
			// controller is assigned only after load returns. initialize has already run by then,
			// and on IOException the error is logged and construction continues.
			controller = mainController;
		} catch (IOException exception) {
			LOGGER.error("Could not Load Ieee802154PaneModeSelection.fxml file" + exception);
		}

		// Binding Font value to font property
		largePerLbl.fontProperty().bind(bigFontValueProp);
		largeRssiLbl.fontProperty().bind(bigFontValueProp);
		largeLqiLbl.fontProperty().bind(bigFontValueProp);

		// Adjust font size according to width changes
		measurementStackPane.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth,
					Number newWidth) {
				// Font size is one sixth of the stack width; for example, a 600 px wide pane gives
				// a 100 pt font.
				bigFontValueProp.set(Font.font(newWidth.doubleValue() / 6));
			}
		});
	}

	/*
	 * Initialize new Ieee802154PaneModeSelectionController(non-Javadoc)
	 *
	 * @see javafx.fxml.Initializable#initialize(java.net.URL,
	 * java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Runs from fxmlLoader.load() in the constructor, so @FXML fields are set here but
		// controller is still null.
		channelTestedLbl.setVisible(true);
		testProgressIconLbl.setText("");
		// transitionProptyListener is a field initializer, so it already exists when the
		// constructor calls load and this line registers it.
		ModelFx.transitionPropty.addListener(transitionProptyListener);
		// The starting icon is the bar chart, which measStackPaneMap maps to the RSSI/LQI grid.
		largeDisplayGraphIcon.setImage(barChartIcon);
		largeDisplayGraphIcon.setVisible(false);
		measStackPaneMap = new HashMap<>();
		measStackPaneMap.put(barChartIcon, rssiLQIGridPane);
		measStackPaneMap.put(arrowsAltIcon, graphPane);
		measStackPaneMap.put(barsIcon, largeDispaly);
	}

	/*
	 * Get current Rf panel
	 */
	@Override
	public Ieee802154Pane getCurrentRFPanelBox() {
		return currentRFPanelBox;
	}

	/**
	 * Event handler: User back to connect tester menu
	 */
	@FXML
	private void handleBacktoSelectMode(MouseEvent event) {
		// Expects currentRFPanelBox to be an Ieee802154PaneAdvController. The new transition name
		// also reaches manageControls through the listener.
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONNECT_TESTER);
			ModelFx.transitionPropty.setValue(enumTransitions.TESTER_CONNECTION.name());
		}
	}

	/**
	 * Event handler: User back to DUT config
	 */
	@FXML
	private void handleBackToConfigDut(MouseEvent event) {
		// Same pattern as handleBacktoSelectMode: the advanced pane goes back to the DUT step,
		// then the transition is published.
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONFIGURE_DUT);
			ModelFx.transitionPropty.setValue(enumTransitions.CONFIGURE_DUT.name());
		}
	}

	/**
	 * Event handler: User back to Tester config
	 */
	@FXML
	private void handleBacktoConfigTester(MouseEvent event) {
		// Same pattern: the advanced pane goes back to the tester step, then CONFIGURE_TESTER is
		// published.
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONFIGURE_TESTER);
			ModelFx.transitionPropty.setValue(enumTransitions.CONFIGURE_TESTER.name());
		}
	}

	/**
	 * Event handler: User click on select test mode
	 */
	@FXML
	private void handleTestModeClick(MouseEvent event) {
		// Returns to mode selection only when neither a TX nor an RX test has been started and the
		// tester is not open.
		if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name())
				&& !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())
				&& modelFx.isTesterOpenned() == false) {
			handleChangeTestMode(event);
		}
	}

	/**
	 * Event handler: Change test mode to TX
	 */
	@FXML
	private void handleTXRadioBtn(ActionEvent event) {
		// The three radio buttons are kept exclusive here by hand. The choice is only recorded;
		// nothing changes on screen until the select button is pressed.
		txRadioBtn.setSelected(true);
		rxRadioBtn.setSelected(false);
		advRadioBtn.setSelected(false);
		testModetxt = "Transmitter (TX)";
		step= TX_TEST;
	}

	/**
	 * Event handler: Change test mode to RX
	 */
	@FXML
	private void handleRXRadioBtn(ActionEvent event) {
		// Records RX as the pending choice; handleSelectTestModeBtn applies it.
		rxRadioBtn.setSelected(true);
		txRadioBtn.setSelected(false);
		advRadioBtn.setSelected(false);
		testModetxt = "Receiver (RX)";
		step= RX_TEST;
	}

	/**
	 * Event handler: Change test mode to PER test
	 */
	@FXML
	private void handleAdvRadioBtn(ActionEvent event) {
		// Records PER as the pending choice, with the breadcrumb text shown once it is applied.
		advRadioBtn.setSelected(true);
		rxRadioBtn.setSelected(false);
		txRadioBtn.setSelected(false);
		testModetxt = "Packet Error Rate (PER)";
		step= PER_TEST;
	}

	/**
	 * Event handler: Show the pane of the selected test mode
	 */
	@FXML
	private void handleSelectTestModeBtn(ActionEvent event) {
		// Hides the mode selector and shows the title bar with the chosen mode in the breadcrumb
		// before the mode-specific setup below.
		testModePane.setVisible(false);
		testTitlePane.setVisible(true);
		rfTestArianeModeLabel.setText("> " + testModetxt);

		switch(step) {
			case TX_TEST: {
				// TX has no received measurements, so the whole measurement stack and the PER
				// field are hidden.
				channelTestedLbl.setVisible(false);
				measurementStackPane.setVisible(false);
				largeDisplayGraphIcon.setVisible(false);
				largeDisplayGraphIcon.setMouseTransparent(true);
				perTextField.setVisible(false);
				perLbl.setVisible(false);

				currentRFPanelBox= new Ieee802154PaneTransmitterController(controller, this, modelFx);
				setRfTestBreadcrumbsModeLabel(true);
				LOGGER.info("TX test selected");
				break;
			}

			case RX_TEST: {
				channelTestedLbl.setVisible(false);
				// RX shows the RSSI/LQI grid. Nulling the series stops chart updates until
				// initiateChart builds new ones.
				updateMeasStackPane(barChartIcon);
				measurementStackPane.setVisible(true);
				largeDisplayGraphIcon.setVisible(false);
				largeDisplayGraphIcon.setMouseTransparent(true);
				perTextField.setVisible(false);
				perLbl.setVisible(false);

				currentRFPanelBox= new Ieee802154PaneReceiverController(controller, this, modelFx);
				setRfTestBreadcrumbsModeLabel(true);
				perSerie=null;
				rssiSerie=null;
				lqiSerie=null;
				lqiValue.setText("");
				rssiValue.setText("");
				nbPacket.setText("");
				perTextField.setText("");
				LOGGER.info("RX test selected");

				break;
			}
			case PER_TEST: {
				channelTestedLbl.setVisible(true);
				measurementStackPane.setVisible(true);
				// PER shows whichever view the current icon selects, so a prior navigation choice
				// is kept.
				updateMeasStackPane(largeDisplayGraphIcon.getImage());
				perTextField.setVisible(true);
				perLbl.setVisible(true);

				currentRFPanelBox= new Ieee802154PaneAdvController(controller, modelFx, this);
				setRfTestBreadcrumbsModeLabel(true);

				// The width listener fires only on a change, so the font is set once here from the
				// current large-display width.
				bigFontValueProp.set(Font.font(largeDispaly.getWidth() / 6));
				lqiValue.setText("");
				rssiValue.setText("");
				nbPacket.setText("");
				perTextField.setText("");
				LOGGER.info("PER test selected");

				break;
			}
			default: {
				LOGGER.warn("Invalid Step");
				break;
			}
		}
		// Replaces any earlier sub-pane. In the default branch currentRFPanelBox keeps its
		// previous value.
		rfTestAnchor.getChildren().clear();
		rfTestAnchor.getChildren().add(currentRFPanelBox);
	}

	/**
	 * Event handler: Mouse cursor look default
	 */
	@FXML
	public void showDefaultCursor(MouseEvent event) {
		// Reaches the scene through the parent of testModePane, so the pane must be attached to a
		// scene when this runs.
		testModePane.getParent().getScene().setCursor(Cursor.DEFAULT);
	}

	/**
	 * Event handler: Mouse cursor look hand
	 */
	@FXML
	public void showHandCursor(MouseEvent event) {
		testModePane.getParent().getScene().setCursor(Cursor.HAND);
	}

	/**
	 * Event handler: Show next graph
	 */
	@FXML
	private void handleNextPane(MouseEvent event) {
		// The icon is advanced first and the view is chosen from the new icon; reversing the two
		// calls would show the view for the old icon.
		updateButtonImage(largeDisplayGraphIcon.getImage());
		updateMeasStackPane(largeDisplayGraphIcon.getImage());
	}

	/**
	 * Event handler: Scroll to next measurement
	 */
	@FXML
	private void handleNextScreen(MouseEvent event) {
		// The arrow label holds a measurement name such as "RSSI", which updateMeasPane shows and
		// then uses to relabel both arrows.
		updateMeasPane(nextScreenLbl.getText());
	}

	/**
	 * Event handler: Scroll to previous measurement
	 */
	@FXML
	private void handlePreviewScreen(MouseEvent event) {
		updateMeasPane(previousScreenLbl.getText());
	}

	/**
	 * Allow specific transitions
	 */
	private void manageControls(enumTransitions transition) {
		// Transitions can be set from any thread, so every UI change is posted to the FX thread.
		Platform.runLater(() -> {
				switch (transition) {
				case OPEN_DUT:
					testModeBtn.setDisable(false);
					selectTestModeLbl.setVisible(false);
					// The tester breadcrumb accepts clicks only while the tester is closed.
					rfTestArianeLabel.setMouseTransparent(modelFx.isTesterOpenned());
					rfTestArianeModeLabel.setMouseTransparent(true);
					LOGGER.info("802154 DUT is opened");

					break;

				case CLOSE_DUT:
					testModeBtn.setDisable(true);
					selectTestModeLbl.setVisible(true);
					rfTestArianeLabel.setMouseTransparent(!modelFx.isTesterOpenned());
					testProgressIcon.setVisible(false);
					// step only holds the shared constant instances, so this reference comparison
					// is true exactly when PER was selected.
					channelTestedLbl.setVisible(step == PER_TEST);
					testProgressIconLbl.setText("");
					LOGGER.info("802154 DUT is closed");

					break;

				case OPEN_TESTER:
					LOGGER.debug("Entering OPEN TESTER transition");
					// Both tester transitions unlock the UI; the tester breadcrumb then accepts
					// clicks only while the DUT is closed.
					lockUi(false);
					rfTestArianeLabel.setMouseTransparent(modelFx.isDutOpenned());
					break;

				case CLOSE_TESTER:
					LOGGER.debug("Entering CLOSE TESTER transition");
					lockUi(false);
					rfTestArianeLabel.setMouseTransparent(!modelFx.isDutOpenned());
					break;

				case START_ADV_TEST:
				case START_TX:
				case START_RX:
					testProgressIcon.setVisible(true);
					testProgressIconLbl.setText("Testing");
					break;
				case STOP_ADV_TEST:
				case STOP_TX:
				case STOP_RX:
					testProgressIcon.setVisible(false);
					channelTestedLbl.setVisible(step==PER_TEST);
					testProgressIconLbl.setText("");
					break;
				case BEING_STOPPING_TEST:
					testProgressIconLbl.setText("Being stopping");
					break;
				// Transitions not listed above change nothing here and are only logged.
				default:
					LOGGER.info("Unknow transition in this Iee802154PaneModeSelectionController");
				}
		});
	}

	/*
	 * Set RF mode breadcrumbs
	 */
	protected void setRfTestBreadcrumbsModeLabel(boolean enable) {
		// Only visibility changes; clickability of the mode label is handled by the tester
		// breadcrumb setter and handleChangeTestMode.
		rfTestArianeModeLabel.setVisible(enable);
	}

	/*
	 * Set RF Tester breadcrumbs
	 */
	protected void setRfTestBreadcrumbsTesterLabel(boolean enable) {
		// Each breadcrumb setter shows its own crumb and makes it unclickable as the current step,
		// and makes the previous crumb clickable when enable is true.
		rfTestArianeTesterLabel.setVisible(enable);
		rfTestArianeTesterLabel.setMouseTransparent(enable);
		rfTestArianeModeLabel.setMouseTransparent(!enable);
	}

	/*
	 * Set RF DUT breadcrumbs
	 */
	protected void setRfTestBreadcrumbsDutLabel(boolean enable) {
		rfTestArianeDutLabel.setVisible(enable);
		rfTestArianeDutLabel.setMouseTransparent(enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
	}

	/*
	 * Set RF Setting breadcrumbs
	 */
	protected void setRfTestBreadcrumbsSettingLabel(boolean enable) {
		// Reaching settings makes both the DUT and tester crumbs clickable again when enable is
		// true.
		rfTestAraineSettingLabel.setVisible(enable);
		rfTestAraineSettingLabel.setMouseTransparent(enable);
		rfTestArianeDutLabel.setMouseTransparent(!enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
	}

	/**
	 * Enable or disable the breadcrumbs navigation.
	 */
	protected void setBreadcrumbs(boolean enable) {
		// The settings crumb is made clickable whatever enable is; the other three follow enable.
		rfTestAraineSettingLabel.setMouseTransparent(false);
		rfTestArianeDutLabel.setMouseTransparent(!enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
		rfTestArianeModeLabel.setMouseTransparent(!enable);
	}

	public void handleChangeTestMode(MouseEvent event) {
			// The old sub-pane stays in rfTestAnchor while hidden by the selector; the next
			// selection clears it.
			currentRFPanelBox = null;
			testModePane.setVisible(true);
			testTitlePane.setVisible(false);
			rfTestArianeModeLabel.setText("");
			rfTestArianeModeLabel.setMouseTransparent(true);
	}

	public ModelFx getModel() {
		return modelFx;
	}

	/**
	 * Set LQI value.
	 */
	public void setLiq(String value) {
		// Can be called from any thread; the field, large label and chart point are updated
		// together on the FX thread.
		Platform.runLater(() -> {
			lqiValue.setText(value);
			largeLqiLbl.setText(value);
			addDataToSerie(lqiSerie, value);
		});
	}

	/**
	 * Set rssi value.
	 */
	public void setRssi(String value) {
		Platform.runLater(() -> {
			rssiValue.setText(value);
			// The unit is added only to the large label; the chart gets the bare number.
			largeRssiLbl.setText(value + " dBm");
			addDataToSerie(rssiSerie, value);
		});
	}

	/**
	 * Set PER value.
	 */
	public void setPER(String value) {
		Platform.runLater(() -> {
			perTextField.setText(value);
			largePerLbl.setText(value + " %");
			addDataToSerie(perSerie, value);
		});
	}

	/**
	 * Add data to chart serie.
	 */
	private void addDataToSerie(final XYChart.Series serie, String value) {
		// A null serie is skipped, for example in TX mode or after RX selection.
		if (serie != null) {
			Ieee802154Frequency frequency= new Ieee802154Frequency();
			String xAxisValue;
			// Casts the current pane to Ieee802154PaneAdvController. In multi-channel mode the
			// category is channel and frequency, for example "Channel 11\n " plus its frequency;
			// otherwise it is the measurement number.
			if (((Ieee802154PaneAdvController) currentRFPanelBox).isMultiChannelSelected()) {
				xAxisValue = CHANNEL_PREFIX
						+ modelFx.getlastMeasurement().get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST)
						+ "\n "
						+ frequency.getFrequency(modelFx.getlastMeasurement().get(enumSetValue.MDL_CHANNEL_UNDER_TEST));
			} else {
				xAxisValue = modelFx.getlastMeasurement().get(enumSetValue.MDL_SET_NEW_MEAS_NB);
			}
			// At 150 points the oldest is removed before adding, so the series never holds more
			// than 150.
			if (MAXDATAPERSERIES <= serie.getData().size()) {
				serie.getData().remove(0);
			}
			// A comma becomes a dot, so "12,5" is plotted as 12.5; text that still isn't a number
			// throws NumberFormatException inside the posted task.
			serie.getData().add(new XYChart.Data(xAxisValue, Double.parseDouble(value.replace(",", "."))));
		}
	}

	/*
	 * Set packet nb
	 */
	public void setPacketNb(String value) {
		// Only the text field shows the packet count; it is not plotted.
		Platform.runLater(() -> {
			nbPacket.setText(value);
		});
	}

	/**
	 * Set channel under test.
	 */
	public void setChannelUnderTest(final String value) {
		// The label text is built before posting; for "5" the labels show "Channel 5" and
		// "(Channel 5)".
		String channelTested= CHANNEL_PREFIX + value;
		Platform.runLater(() -> {
			channelTestedLbl.setText(channelTested);
			largeChannelbl1.setText("(" + channelTested + ")");
		});
	}

	/*
	 * Write into RFReport
	 *
	 */
	public boolean recordRFReport(boolean startVerdict) {

		// Start path: it shows a save dialog, so it must run on the FX thread. It returns true
		// only when a file is picked and recording is switched on.
		if (startVerdict == true) {
			// The chooser is created once and reused, so later dialogs keep the filter, starting
			// folder and default name.
			if (rfReportFileChooser == null) {
				rfReportFileChooser = new FileChooser();
				rfReportFileChooser.setTitle("Save RF report");

				FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter(RF_TEST_EXTENSION_DESC,
						RF_TEST_EXTENSION_VAL);
				rfReportFileChooser.getExtensionFilters().add(fileExtensions);
				rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
				rfReportFileChooser.setInitialFileName("myRFReport" + ".csv");
			}
			rfReportFile = rfReportFileChooser.showSaveDialog(null);
			if (rfReportFile != null) {
				modelFx.setRFRecord(true);
				return true;
			} else {
				LOGGER.warn("Report file is null");
			}
		} else {
			// Stop path: a chosen file is handed to the model, then the file is cleared and
			// recording switched off; this path always returns false.
			if (rfReportFile != null) {
				modelFx.setStopTestReport(rfReportFile.getAbsoluteFile());
			}
			rfReportFile = null;
			modelFx.setRFRecord(false);
		}
		return false;
	}

	/**
	 * @return report file handler
	 */
	public File getRfReportFile() {
		return rfReportFile;
	}

	/**
	 * valueOf throws IllegalArgumentException for a name that is not an enumTransitions constant.
	 */
	private javafx.beans.value.ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			manageControls(enumTransitions.valueOf(newValue));
		}
	};

	/**
	 * remove listener.
	 */
	public void removeListeners() {
		// Removes the same listener instance registered in initialize.
		ModelFx.transitionPropty.removeListener(transitionProptyListener);
	}

	/**
	 * Update stack pane.
	 */
	private void updateMeasStackPane(final Image image) {
		// Hides every visible child of the stack, then shows and raises the one mapped to image.
		// If image has no mapping, all children end hidden. Since this is posted, it runs after
		// the caller returns.
		Platform.runLater(() -> {
			Node nodeToBeUpdate = null;
			for (Map.Entry<Image, Node> paneOfStack : measStackPaneMap.entrySet()) {
				if (image == paneOfStack.getKey()) {
					for (Node node : measurementStackPane.getChildren()) {
						if (node.isVisible()) {
							node.setVisible(false);
						}
						if (node == paneOfStack.getValue()) {
							nodeToBeUpdate = node;
						}
					}
				}
			}
			if (nodeToBeUpdate != null) {
				nodeToBeUpdate.setVisible(true);
				nodeToBeUpdate.toFront();
			}
		});
	}

	/**
	 * Main large pane navigation.
	 */
	private void updateButtonImage(final Image image) {
		// Runs at once, not posted, so a getImage call right after sees the new icon. Each icon
		// moves to the next index, wrapping from 2 to 0.
		for (Map.Entry<Integer, Image> imageOfMap : buttonStackPaneMap.entrySet()) {
			if (image == imageOfMap.getValue()) {
				if ((imageOfMap.getKey() + 1) == buttonStackPaneMap.size()) {
					largeDisplayGraphIcon.setImage(buttonStackPaneMap.get(0));
				} else {
					largeDisplayGraphIcon.setImage(buttonStackPaneMap.get(imageOfMap.getKey() + 1));
				}
			}
		}
	}

	/**
	 * Update the next measurement label.
	 */
	private void updateNextLabel(final String label) {
		// Runs inside updateMeasPane's posted task. Both maps hold three entries, so "LQI" at
		// index 2 gives 3, which wraps to 0, and the label shows "PER".
		for (Map.Entry<Integer, String> measurement : largeMeasScrollMap.entrySet()) {
			if (label.equals(measurement.getValue())) {
				int indexNext;
				if ((measurement.getKey() + 1) >= buttonStackPaneMap.size()) {
					indexNext = 0;
				} else {
					indexNext = measurement.getKey() + 1;
				}
				nextScreenLbl.setText(largeMeasScrollMap.get(indexNext));
			}
		}
	}

	/**
	 * Update the Previous measurement label.
	 */
	private void updatePreviewLabel(final String label) {
		// Posts another task from inside updateMeasPane's task, so this label changes after that
		// task ends. For example, "PER" at index 0 gives -1, which wraps to 2, and the label shows
		// "LQI".
		Platform.runLater(() -> {
			for (Map.Entry<Integer, String> measurement : largeMeasScrollMap.entrySet()) {
				if (label.equals(measurement.getValue())) {
					int indexPrevious;
					if ((measurement.getKey()
							- 1) < 0) {
						indexPrevious = largeMeasScrollMap.size() - 1;
					} else {
						indexPrevious = measurement.getKey() - 1;
					}
					previousScreenLbl.setText(largeMeasScrollMap.get(indexPrevious));
				}
			}
		});
	}

	/**
	 * Represent the measurement on screen.
	 */
	private void updateMeasPane(final String value) {
		// All three large labels are hidden first, so at most one shows; an unknown name still
		// sets the title and arrow labels but shows no value.
		Platform.runLater(() -> {
			largePerLbl.setVisible(false);
			largeRssiLbl.setVisible(false);
			largeLqiLbl.setVisible(false);

			largeDisplayLbl.setText(value);
			switch (value) {
				case "PER":
					largePerLbl.setVisible(true);
					break;

				case "RSSI":
					largeRssiLbl.setVisible(true);
					break;

				case "LQI":
					largeLqiLbl.setVisible(true);
					break;

				default:
					LOGGER.info("Measurement type not supported: " + value);
					break;
			}

			updatePreviewLabel(value);
			updateNextLabel(value);
		});
	}

	/*
	 * Multi axes chart creation
	 */protected void initiateChart(String titleOfChart) {
		// Initialize PER serie
		final NumberAxis yAxisPer;
		// defining lineChar her for PER
		@SuppressWarnings("unchecked")
		final LineChart perChart;
		// defining X axis
		final Axis xAxis = new CategoryAxis();
		// Builds a fresh chart on every call and sets the three series fields to the new series,
		// so later setter values go to this chart. The category x axis takes the string labels
		// built in addDataToSerie.
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);
		// defining y axis for PER
		yAxisPer = new NumberAxis();
		yAxisPer.setSide(Side.LEFT);
		yAxisPer.setLowerBound(0);
		yAxisPer.setUpperBound(100);
		// Auto-ranging is on, so the 0 to 100 bounds are recomputed from the data, and
		// forceZeroInRange keeps 0 on the axis.
		yAxisPer.autoRangingProperty().set(true);
		yAxisPer.forceZeroInRangeProperty().setValue(true);
		/** set PER serie. */
		perSerie = new LineChart.Series();
		perSerie.setName("PER (%)");
		perChart = new LineChart(xAxis, yAxisPer);
		yAxisPer.setLabel(perSerie.getName());
		perChart.backgroundProperty().setValue(null);
		perChart.setLegendSide(Side.BOTTOM);
		perChart.setAnimated(false);
		perChart.getData().add(perSerie);
		// Make the chart background transparent
		Node contentBackgroundPer = perChart.lookup(".chart-content").lookup(".chart-plot-background");
		contentBackgroundPer.setStyle("-fx-background-color: transparent;");
		perChart.setStyle("-fx-background-color: transparent;");
		// Chart design setting
		perChart.setVerticalZeroLineVisible(true);
		perChart.setHorizontalZeroLineVisible(true);
		perChart.setVerticalGridLinesVisible(true);
		perChart.setHorizontalGridLinesVisible(false);
		perChart.setTitle(titleOfChart);

		/** Initialize MultiAxes chart */
		ChartMultiAxes chart = new ChartMultiAxes((XYChart) perChart, "#002052", 1.2);

		/** rssi serie */
		rssiSerie = new LineChart.Series();
		rssiSerie.setName("RSSI (dBm)");
		chart.addSeries(rssiSerie, "#39A9DC", LineChart.class.getSimpleName(), true);
		/** lqi serie */
		lqiSerie = new ScatterChart.Series();
		lqiSerie.setName("LQI");
		chart.addSeries(lqiSerie, "#D4007A", ScatterChart.class.getSimpleName(), false);
		/** Replace the displayed chart */
		graphPane.getChildren().clear(); // old chart
		graphPane.setCenter(chart);
		graphPane.setBottom(chart.getLegend());
		for (Node node : chart.getChildren()) {
			node.setVisible(true);
		}
	}

	/*
	 * Set large display button
	 */
	protected void setLargeDisplayButtonVisible( Boolean visible) {
		// The icon takes clicks whenever this runs, even when hidden.
		largeDisplayGraphIcon.setVisible(visible);
		largeDisplayGraphIcon.setMouseTransparent(false);

		// When hidden, bars advances to the bar chart icon (index 2 wraps to 0) and the RSSI/LQI
		// grid is shown, so the icon and view agree.
		if (!visible) {
		updateButtonImage(barsIcon);
		updateMeasStackPane(barChartIcon);
		}
	}

}
