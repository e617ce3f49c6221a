/*
 * Builds the IEEE 802.15.4 transmit pane from FXML, offering power, channel and mode (continuous
 * or a given frame), and starts or stops transmission through the Controller. A click locks the
 * UI, sends the command and writes START_TX or STOP_TX into the shared static
 * ModelFx.transitionPropty. The listener added in initialize maps that name back to a transition
 * and, on the FX thread, swaps the button text, shows or hides the back button, enables or
 * disables the choices and unlocks the UI. The mode combo's selection listener enables the frame
 * field only in Frame mode.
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
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ieee802154PaneTransmitterController extends Ieee802154Pane implements Initializable {
	
	private static final Logger                   LOGGER = LogManager.getLogger(Ieee802154PaneTransmitterController.class.getName());
	@FXML
	private Label                         mainLabel;
	@FXML
	private ComboBox<String>              powerCombo;
	@FXML
	private ComboBox<String>              txFrequencyCombo;
	@FXML
	private ComboBox<String>              txModeCombo;
	@FXML 
	private Group						  backBtn;
	@FXML
	private Button                        startTestBtn;
	@FXML
	private TextField                     frameTextField;
	@FXML
	private Label                         frameLabel;
    
	private Ieee802154PaneModeSelectionController ieee802154PaneMainController; 
	private Controller                    controller;
	private ModelFx                       modelFx;
	
	/**
	 * Both defaults index the first entry of their lists: the first channel and Continuous mode.
	 */
	private int                           defaultChannel = 0;
	private int                           defaultTXMode = 0;
	
	private static final String           BTN_START_TX="START TX";
	private static final String           BTN_STOP_TX="STOP TX";
	/**
	 * These strings are both the mode combo entries and the switch labels, so the shown text
	 * decides which branch runs.
	 */
	private static final String           TX_MODE_CONTINUOUS="Continuous";
	private static final String           TX_MODE_FRAME="Frame";
	
	public Ieee802154PaneTransmitterController(Controller mainController, Ieee802154PaneModeSelectionController paneSelection, ModelFx model){
		
		this.controller=mainController;
		this.ieee802154PaneMainController=paneSelection;
		this.modelFx=model;
		
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154PaneTransmitter.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        
        try {
        	
			fxmlLoader.load();
			
	        // Zero anchors on all four sides stretch the pane to fill an AnchorPane parent.
	        AnchorPane.setBottomAnchor(this, 0d);
	        AnchorPane.setTopAnchor(this, 0d);
	        AnchorPane.setRightAnchor(this, 0d);
	        AnchorPane.setLeftAnchor(this, 0d);
	        
	        backBtn.setOnMouseClicked(new EventHandler() {
				@Override
				public void handle(Event ev) {
					ieee802154PaneMainController.handleChangeTestMode((MouseEvent)ev);
				}
			});
	        
	        backBtn.setOnMouseEntered(new EventHandler() {
				@Override
				public void handle(Event ev) {
					ieee802154PaneMainController.showHandCursor((MouseEvent)ev);
				}
        	});
			
			backBtn.setOnMouseExited(new EventHandler() {
				@Override
				public void handle(Event ev) {
					ieee802154PaneMainController.showDefaultCursor((MouseEvent)ev);
				}
        	});
			
			// This listener is attached after load(), so the value set in initialize does not
			// trigger it; only later user choices do.
			txModeCombo.getSelectionModel().selectedItemProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
				Platform.runLater(()->{
				switch(newValue){
				case TX_MODE_CONTINUOUS: 
					frameLabel.setDisable(true);
					frameTextField.setDisable(true);
					break;
				case TX_MODE_FRAME:
					frameLabel.setDisable(false);
					frameTextField.setDisable(false);
					break;
				default:
					LOGGER.warn("TX Mode value value not supported");
				}
				});
			});
			
			startTestBtn.setOnMouseClicked(new EventHandler() {
				@Override
				public void handle(Event ev) {
					// The UI stays locked until manageControls handles the transition set below
					// and calls lockUi(false).
					lockUi(true);
					if(BTN_STOP_TX.equals(startTestBtn.getText()))
					{
						controller.stop802154Tx(modelFx.getComPortSelected());
						ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());
					}
					else{
						// Parses the power label into a byte, e.g. "-21 dBm" gives -21, and 0xFF &
						// -21 gives 235; "+6 dBm" parses to 6 since parseInt accepts a leading
						// plus.
						int power = 0xFF & Integer.parseInt(powerCombo.getValue().replace(" dBm", ""));
						// channel number is taken from the last characters of the entry, e.g. "(11)"
						int frequency = Integer.parseInt(txFrequencyCombo.getValue().substring(txFrequencyCombo.getValue().length() -3, txFrequencyCombo.getValue().length()).replace(")", ""));
						// The mode comes from the combo value, which matches one of the two mode
						// constants.
						switch(txModeCombo.getValue()){
							case TX_MODE_CONTINUOUS:
								LOGGER.info("802154 TX continuous mode selected");
								// The continuous call passes power and channel only, with no COM
								// port, unlike the frame call below.
								controller.start802154TxContinuous(power, frequency);
								ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_TX.name());
							break;
							case TX_MODE_FRAME:
								LOGGER.info("802154 TX a frame mode selected" + " - frame value: "+frameTextField.getText());
								// The frame text is passed as typed, with no checking here.
								controller.start802154Tx(modelFx.getComPortSelected(),power, frequency, frameTextField.getText());
								ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_TX.name());
							break;
							default:
								LOGGER.warn("TX Mode combo value not supported");
						}
						
					}
				}
			});
		} catch (IOException exception) {
			LOGGER.error("Could not Load Ieee802154PaneTransmitter.fxml file"+exception);
		}
        
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// valueOf needs the new value to be the name of an enumTransitions constant; any other
		// text throws IllegalArgumentException.
		ModelFx.transitionPropty.addListener((observable,oldValue,newValue) -> manageControls(ModelAbstract.enumTransitions.valueOf(newValue)));
	
		Ieee802154Powers powers = new Ieee802154Powers();
		
		powerCombo.getItems().addAll(powers);
		// Index 0 is "+6 dBm", the highest power.
		powerCombo.setPromptText(powers.get(0));
		powerCombo.setValue(powers.get(0));
		
		Ieee802154Frequency frequencies = new Ieee802154Frequency();
		
		txFrequencyCombo.getItems().addAll(frequencies);
		txFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
		txFrequencyCombo.setValue(frequencies.get(defaultChannel));		
		
		TxModeTab txMode = new TxModeTab();
		
		txModeCombo.getItems().addAll(txMode);
		// TxModeTab is a raw list, so each entry is cast back to String.
		txModeCombo.setPromptText((String) txMode.get(defaultTXMode));
		txModeCombo.setValue((String) txMode.get(defaultTXMode));
		// The frame controls are disabled by hand because the mode selection listener is not yet
		// attached when initialize runs, and the default mode is Continuous.
		frameLabel.setDisable(true);
		frameTextField.setDisable(true);		
				
	}

	/**
	 * UI changes are posted with Platform.runLater because the transition property may be set off
	 * the FX thread.
	 */
	private void manageControls(ModelAbstract.enumTransitions transition){
		
		Platform.runLater(()->{
		    switch(transition) {
	        	case START_TX:
	        		startTestBtn.setText(BTN_STOP_TX);
	        		backBtn.setVisible(false);
	        		// disablePanel(true) also disables the start button, so it is re-enabled next
	        		// so that STOP TX can be pressed.
	        		disablePanel(true);
	        		startTestBtn.setDisable(false);
	        		lockUi(false);
	        		LOGGER.info("802154 Transmitter started");
                    break;

                case STOP_TX:
                	startTestBtn.setText(BTN_START_TX);
                	backBtn.setVisible(true);
                	disablePanel(false);
                	lockUi(false);
                	LOGGER.info("802154 Transmitter stopped");
                    break;

                case OPEN_DUT:
                	lockUi(false);
                	disablePanel(false);
                    LOGGER.info("802154 DUT opened");
                    break;
                    
                // The text is reset so that a later OPEN_DUT shows a start button.
                case CLOSE_DUT:
                	lockUi(false);
                	disablePanel(true);
                	startTestBtn.setText(BTN_START_TX);
                    LOGGER.info("802154 DUT closed");
                    break;
                    
                // Transitions meant for other panes, such as START_RX, only produce a log entry
                // here.
                default:
                	LOGGER.info("Unknow transition in this Ieee802154PaneTransmitterController");
                	break;
            }
	    });
	}
	
	/**
	 * The frame label and field are left alone; their state follows the mode combo instead.
	 */
	private void disablePanel(boolean disable){
		
		startTestBtn.setDisable(disable);
		txFrequencyCombo.setDisable(disable);
		powerCombo.setDisable(disable);
		txModeCombo.setDisable(disable);
		
	}

	/**
	 * Raw list of the two mode labels, Continuous at index 0 and Frame at index 1; defaultTXMode
	 * indexes into it.
	 */
	class TxModeTab extends ArrayList {
		
	    public TxModeTab() {
	        super();

	        add(0, TX_MODE_CONTINUOUS);
	        add(1, TX_MODE_FRAME);

	    }

	}
}
