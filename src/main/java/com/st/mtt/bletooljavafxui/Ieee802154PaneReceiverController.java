/*
 * Builds the IEEE 802.15.4 receive pane from FXML, with this object as both root and controller,
 * and wires the back button to the mode-selection pane and the start button to start or stop
 * reception through the Controller. Starting or stopping writes an enum name into the shared
 * static ModelFx.transitionPropty. The listener registered in initialize turns that name back into
 * a transition and updates the buttons and combo on the FX thread. While receiving, each change of
 * ModelFx.newMeasPropty makes the measurement listener read the model's last measurement map and
 * pass packet count, RSSI and LQI to the mode-selection controller.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ieee802154PaneReceiverController extends Ieee802154Pane implements Initializable{
	
	private static final Logger           LOGGER = LogManager.getLogger(Ieee802154PaneReceiverController.class.getName());
	@FXML
	private Label                         mainLabel;
	@FXML
	private ComboBox<String>              rxFrequencyCombo;
	@FXML 
	private Group						  backBtn;
	@FXML
	private Button                        startTestBtn;
    
	/**
	 * Index into the frequency list, used in initialize for both the prompt and the initial value;
	 * 0 picks the first entry.
	 */
	private int                           defaultChannel = 0;
	
	/**
	 * Receives the packet, RSSI and LQI values and handles back navigation and cursor changes for
	 * this pane.
	 */
	private Ieee802154PaneModeSelectionController ieee802154PaneMainController; 
	private Controller                    controller;
	private ModelFx                       modelFx;
	
	/**
	 * The button text doubles as state: a click compares it with BTN_STOP_RX to choose stop or
	 * start, and manageControls swaps the two texts.
	 */
	private static final String           BTN_START_RX="START RX";
	private static final String           BTN_STOP_RX="STOP RX";
	
	public Ieee802154PaneReceiverController(Controller mainController, Ieee802154PaneModeSelectionController paneSelection, ModelFx model){
		 
		this.controller=mainController;
		this.ieee802154PaneMainController=paneSelection;
		this.modelFx=model;
		
		// setRoot(this) and setController(this) make load() fill this pane and inject the @FXML
		// fields, which stay null until load() returns, so every handler is attached after it.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Iee802154PaneReceiver.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        
        // Zero anchors on all four sides stretch the pane to fill an AnchorPane parent.
        AnchorPane.setBottomAnchor(this, 0d);
        AnchorPane.setTopAnchor(this, 0d);
        AnchorPane.setRightAnchor(this, 0d);
        AnchorPane.setLeftAnchor(this, 0d);
        
        try {
        	
			fxmlLoader.load();
			
			// The handler is registered through setOnMouseClicked, so the cast to MouseEvent
			// holds.
			backBtn.setOnMouseClicked(new EventHandler() {
				@Override
				public void handle(Event ev) {
					ieee802154PaneMainController.handleChangeTestMode((MouseEvent)ev);
				}
			});
			
			startTestBtn.setOnMouseClicked(new EventHandler() {
				@Override
				public void handle(Event ev) {
					if(BTN_STOP_RX.equals(startTestBtn.getText()))
					{
						controller.stop802154Rx(modelFx.getComPortSelected());
						ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_RX.name());
					}
					else{
						// The value is reset to -1 before the listener is attached, so the reset
						// itself does not trigger a UI update; any later different value does.
						ModelFx.newMeasPropty.setValue(-1);
						// The listener is added once however many starts there are.
						ModelFx.newMeasPropty.removeListener(newMeasProptyListener);
						ModelFx.newMeasPropty.addListener(newMeasProptyListener);
						// channel number is taken from the last characters of the entry, e.g. "(11)"
						int frequency = Integer.parseInt(rxFrequencyCombo.getValue().substring(rxFrequencyCombo.getValue().length() -3, rxFrequencyCombo.getValue().length()).replace(")", ""));
						// The channel parsed from the combo entry goes to the device on the
						// selected COM port.
						controller.start802154Rx(modelFx.getComPortSelected(),frequency);
						ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());
					}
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
			
		} catch (IOException exception) {
			// If loading fails, only a log entry is written and none of the handlers above are
			// attached.
			LOGGER.error("Could not Load Iee802154PaneReceiver.fxml file"+exception);
		}
	    
	}

	/**
	 * FXMLLoader calls this during load(), after field injection and before the constructor
	 * attaches its handlers.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		// Listening on the static property lets a transition set from any source, such as opening
		// or closing the DUT, drive this pane.
		ModelFx.transitionPropty.addListener(transitionProptyListener);
		
		Ieee802154Frequency frequencies = new Ieee802154Frequency();
		
		rxFrequencyCombo.getItems().addAll(frequencies);
		// Prompt and value are both set, so the combo shows the default channel and a start
		// without any user choice has a value to parse.
		rxFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
		rxFrequencyCombo.setValue(frequencies.get(defaultChannel));		
		
		backBtn.setDisable(false);
		startTestBtn.setDisable(false);
				
	}
	    

	/**
	 * UI changes are posted with Platform.runLater because the transition property may be set off
	 * the FX thread.
	 */
	private void manageControls(ModelAbstract.enumTransitions transition){
		
		Platform.runLater(()->{
	    	
	            switch(transition) {
	            	case START_RX:
	            		startTestBtn.setText(BTN_STOP_RX);
	            		backBtn.setVisible(false);
	            		resetField();
	            		lockUi(false);
	            		// disablePanel(true) also disables the start button, so it is re-enabled
	            		// on the next line to let the user press STOP RX.
	            		disablePanel(true);
	            		startTestBtn.setDisable(false);
	            		LOGGER.info("802154 Receiver started");
	                    break;

	                // The back button, hidden while receiving, becomes visible again so the user
	                // can leave the pane.
	                case STOP_RX:
	                	startTestBtn.setText(BTN_START_RX);
	                	backBtn.setVisible(true);
	                	disablePanel(false);
	                	lockUi(false);
	                	LOGGER.info("802154 Receiver stopped");
	                    break;

	                case OPEN_DUT:
	                	lockUi(false);
	                	disablePanel(false);
	                    LOGGER.info("802154 DUT opened");
	                    break;
	                    
	                // The text is reset so that a later OPEN_DUT shows a start button rather than
	                // a stale stop.
	                case CLOSE_DUT:
	                	lockUi(false);
	                	disablePanel(true);
	                	startTestBtn.setText(BTN_START_RX);
	                    LOGGER.info("802154 DUT closed");
	                    break;
	                    
	                // Transitions meant for other panes, such as START_TX, only produce a log
	                // entry here.
	                default:
	                	LOGGER.info("Unknow transition in this open thread fxmlcontroller");
	                	break;
	            }
		    });
	}
	
	/**
	 * Iterates over every key in the model's last measurement map, forwarding the three 802.15.4
	 * values and ignoring the measurement counter; any other key is only logged.
	 */
	private ChangeListener<Number> newMeasProptyListener=new ChangeListener<Number>() {

		@Override
		public void changed(ObservableValue<? extends Number> observable,Number oldValue, Number newValue) {
			for (ModelAbstract.enumSetValue key : modelFx.getlastMeasurement().keySet()) {
				switch(key){
				case MDL_SET_NEW_MEAS_NB: 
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
	 * Only the combo and start button are touched; the back button is handled through its
	 * visibility instead.
	 */
	private void disablePanel(boolean disable){
		
		rxFrequencyCombo.setDisable(disable);
		startTestBtn.setDisable(disable);
		
	}
	
	/**
	 * Clears the shown LQI, packet count and RSSI so values from an earlier run do not linger
	 * after a new start.
	 */
	private void resetField(){
		
		ModelFx.lqi802154ValuePropty.setValue(""); 
        ModelFx.nb802154ReceivedPacketPropty.setValue("");
        ModelFx.rssi802154ValuePropty.setValue("");
		
	}
	
	private ChangeListener<String> transitionProptyListener=new ChangeListener<String>() {
        @Override
        public void changed(final ObservableValue<? extends String> observable,
                            final String oldValue, final String newValue) {
        	
        		// valueOf needs newValue to be exactly the name of an enumTransitions constant;
        		// other text throws IllegalArgumentException and null throws NullPointerException.
        		manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
            
        }
    };
}
