package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * StreamListener.java - DataStream events listener
 *
 */
public class StreamListener {

    /**
     * logging variable
     */
    static private final Logger logger = LogManager.getLogger(StreamListener.class.getName());

    /**
     * Generic BLE tool backend model
     */
    private final Model genericModel;
    
    protected DTDataStreamItemChangedListener dtItemChangedListener;
    protected DTDataStreamItemSentListener dtItemSentListener;

    /* OT Script Error/completion */
    private Timer scriptWaitingDone; // Used to wait for completion
    private static final String ERROR = "Error";

    /**
     * Class constructor
     * @param model Generic BLE tool backend model
     */
    public StreamListener(Model model){
        genericModel = model;
        dtItemChangedListener = new DTItemChangedListener();
        dtItemSentListener = new DTItemSentListener();
    }

    /**
     * Set details of an Advanced Command
     * @param length length of data stream to be read
     * @param dataStream data stream holding the command details
     */
    protected void setDetails(int length, DTDataStream dataStream) {

        /* Delete any existing details */
        genericModel.setDataStream("ACI_Parameter", "");
	
	for (int i=0; i < length / Constant.DATASTREAM_CMD_DETAILS_ACI_ITEM_NB; i++) {
	    
	    String value = dataStream.getStringValue("P" + i + "_" +"ACI_Parameter");
	    
	    genericModel.setDataStream("ACI_Parameter", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Value");
	    
	    genericModel.setDataStream("ACI_Value", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Literal");
	    
	    genericModel.setDataStream("ACI_Literal", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Info");
	    
	    genericModel.setDataStream("ACI_Info", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Min_value");
	    
	    genericModel.setDataStream("ACI_Min_value", value);

	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Max_value");
	    
	    genericModel.setDataStream("ACI_Max_value", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Default_value");
	    
	    genericModel.setDataStream("ACI_Default_value", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Picklist_values");
	    
	    genericModel.setDataStream("ACI_Picklist_values", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Is_enumerable");
	    
	    genericModel.setDataStream("ACI_Is_enumerable", value);
	    
	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Is_editable");
	    
	    genericModel.setDataStream("ACI_Is_editable", value);

	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Need_check");
	    
	    genericModel.setDataStream("ACI_Need_check", value);

	    value = dataStream.getStringValue("P" + i + "_" +"ACI_Escape_char");
	    
	    genericModel.setDataStream("ACI_Escape_char", value);

	}

    }

    /**
     * Class handling DataStream change events
     */
    public class DTItemChangedListener implements DTDataStreamItemChangedListener {

        /**
         * DataStream change callback
         * @param e Change event
         */
        @Override
        public void dtDataStreamItemChanged(DTDataStreamItemChangedEvent e) {
            DTDataStream dataStream = (DTDataStream) e.getSource();

            String dataStreamName = dataStream.getId();

            switch (dataStreamName) {

            /*** ACI LOGS ***/
            case "ACI_LOGS":
                logger.info("ACI LOG datastream changed");
                /* Stop ACI Cmd response Timer */
		if (genericModel.getCurrCmdIndex().intValue() == CommandType.GET_OTA_DEVICES_CMD.ordinal() ||
		    genericModel.getCurrCmdIndex().intValue() == CommandType.FLASH_OTA_DEVICE_CMD.ordinal() ||
		    genericModel.getCurrCmdIndex().intValue() == CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal() ||
		    genericModel.getCurrCmdIndex().intValue() == CommandType.PEER_CONNECT_CMD.ordinal()) {
		    if (genericModel.getDtCmdTimer() != null) {
			/* Disabling ACI command response timeout */
			genericModel.getDtCmdTimer().cancel();
			genericModel.setDtCmdTimer(null);
		    } else {
			logger.info("Timer unexpected state / already disabled");
		    }
		}
		int length = dataStream.listItemIds().length;
		// Fewer than five items cannot hold the five header fields (Number, Time, Type, Raw, COM
		// PORT), so the whole entry is dropped.
		if (length >= 5) {

		    String value = dataStream.getStringValue("Number");
		    genericModel.setDataStream("Number", value);

		    value = dataStream.getStringValue("Time");
                    genericModel.setDataStream("Time", value);

		    value = dataStream.getStringValue("Type");
                    genericModel.setDataStream("Type", value);

		    value = dataStream.getStringValue("Raw");
                    genericModel.setDataStream("Raw", value);

		    value = dataStream.getStringValue("COM PORT");
                    genericModel.setDataStream("COM PORT", value);

		    /* Send Status separatly for bundle asynchronous case */		    
		    for (int i = 0; i < (length/4) - 1; i++) {  //Due to multiple marshalling, 4 parameters max for 1 message
			// getStringValue is called and its result used without a null check, so P<i>_Parameter
			// must exist for every index this loop reaches.
			value = dataStream.getStringValue("P" + i + "_" +"Parameter");
			if (value.matches("Status")) {
			    value = dataStream.getStringValue("P" + i + "_" +"Value");
			    // Error is published as "true" for any status but exactly 0x00. matches() needs the
			    // whole string to match the pattern.
			    genericModel.setDataStream("Error", Boolean.toString(!value.matches("0x00")));
			    /* Notify Error only to Advanced Commands */
			    genericModel.getBleScriptManager().putAciLogStatus(value);
			    genericModel.getBleScriptManager().putAciLogData(dataStream.getStringValue("Raw"));
			}
		    }
		    
		    // This second pass publishes every parameter, Status included, four fields at a time.
		    // The model gets one setDataStream call per field, so their order within each group is
		    // kept.
		    for (int i = 0; i < (length/4) - 1; i++) {  //Due to multiple marshalling, 4 parameters max for 1 message
			value = dataStream.getStringValue("P" + i + "_" +"Parameter");
			genericModel.setDataStream("Parameter", value);
		    
			value = dataStream.getStringValue("P" + i + "_" + "Value");
			genericModel.setDataStream("Value", value);
		    
			value = dataStream.getStringValue("P" + i + "_" + "Literal");
			genericModel.setDataStream("Literal", value);
		    
			value = dataStream.getStringValue("P" + i + "_" + "Info");
			genericModel.setDataStream("Info", value);
		    
			if (genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_ENABLE.ordinal() || 
			    genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_INIT_DEVICE.ordinal() ||
			    genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_SETUP.ordinal()) {
			    // For the advertising commands, each parameter's Literal is also published as the
			    // advertising response, so the last parameter in the message sets the final value.
			    value =  dataStream.getStringValue("P" + i + "_" + "Literal");
			    genericModel.setDataStream("DATASTREAM_ADV_RESPONSE", value);
			}
		    }
		} else {
		    logger.warn("Missing ACI LOG Number of parameters");
		}
		break;

	    /*** AVAILABLE_ACICMDS ***/
            case "AVAILABLE_ACICMDS":
                logger.info("AVAILABLE ACI COMMANDS datastream changed");
		break;

	    /*** ACICMD_DETAILS ***/
            case "ACICMD_DETAILS":
                logger.info("ACI COMMAND DETAILS datastream changed");
                // The item count is passed as the length, and setDetails reads count/12 parameter
                // groups.
                setDetails(dataStream.listItemIds().length, dataStream);
		break;

 	    /*** SCAN SERVICES ***/
            case "SCAN_SERVICES":
                logger.info("SCAN SERVICES datastream changed");
		String value = dataStream.getStringValue("DEVICE_ID");
                genericModel.setDataStream("DEVICE_ID", value);
		break;
	    /*** OTA_FLASH_PROGRESS ***/
            case "OTA_FLASH_PROGRESS":
                logger.info("OTA Flash progress indication received");
		value = dataStream.getStringValue("Flash_Progress");
                genericModel.setDataStream("Flash_Progress", value);
		break;

	    /*** OT SCRIPT - COMMAND LINE ***/
	    case "CMD_LINE":
		logger.info("COMMAND LINE datastream changed");
                value = dataStream.getStringValue("CLI LINE");
		genericModel.setDataStream("CLI LINE", value);
		/* Be careful: check if we have to report this event to the calling thread */
		if (!((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).isEmpty()) {
		    /* Commands history as the reference */
		    String cmdOnGoing = ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString();
		    /* Answers completion are due to status events or to all or nothing special answers */
  		    if (cmdOnGoing.contains("coap")) { 
			if ((value.contains(": Done") && cmdOnGoing.contains("coap") && 
			     (cmdOnGoing.contains("start") || cmdOnGoing.contains("stop") || cmdOnGoing.contains("resource"))) ||
			    (value.contains("coap") && 
			     ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("get") &&
			     value.contains("Received coap response")) ||
			    (value.contains("coap") && 
			     ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("put") &&
			     ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains(" non-con ") &&
			     value.contains("Received coap request")) ||
			    (value.contains("coap") && 
			     ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("put") &&
			     ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains(" con ") &&
				    value.contains("Received coap response"))		                                        
			    ) {

                            // A successful completion stores the response, sends "Done" to the UI
                            // and dequeues the head command. The error branch does the same and
                            // also sets the ERROR status.
                            genericModel.getOTScriptManager().putCommandLineResponse(value);
		            genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
		            ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
			} else if (value.contains(ERROR)) {
			    genericModel.getOTScriptManager().putCommandLineResponse(value);
			    genericModel.getOTScriptManager().changeStatus(ERROR);
		            genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
		            ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
			}  else if (value.contains("> " + cmdOnGoing) || value.equals(cmdOnGoing)){ 
			    /* Received echo of the command -> ignored */
			    ;	
			} else{
			    /* Command response */
			    genericModel.getOTScriptManager().putCommandLineResponse(value);
			}
		    } else if (value.contains(ERROR)) { // Error management for non CoAP commands
			genericModel.getOTScriptManager().putCommandLineResponse(value);
			genericModel.getOTScriptManager().changeStatus(ERROR);
			genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
			((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
		    } else if ((value.contains("Done") && !cmdOnGoing.contains("coap")) ||
			       ("reset".equals(cmdOnGoing)) ||
			       ("factoryreset".equals(cmdOnGoing))){	
			switch (cmdOnGoing) {
			case "reset" : 
			case "factoryreset" : 
			    // A new daemon Timer is made for each reset. The earlier reference is replaced
			    // without being cancelled, and being a daemon the timer does not keep the JVM
			    // alive.
			    scriptWaitingDone = new Timer(true);
			    /* Notify completion after a short delay */
			    scriptWaitingDone.schedule(new TimerTask() {
				    @Override
				    public void run() {
					/* Notify event to thread UI */
					genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
					/* Remove command from the queue (one less of the waiting list */
					((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
				    }}, 150);
			    break;
			default : /* Done due to completion of the command */
			    /* Notify event to thread UI */
			    genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
			    /* Remove command from the queue (one less of the waiting list */
			    ((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
			    break;
			}
		    } else if (value.contains("version") && cmdOnGoing.contains("help")) { // To manage the help of the parameters				   
			/* Received last parameter information, so this is the end of the help command */
			/* Notify event to thread UI */
			genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
			/* Remove command from the queue (one less of the waiting list */
			((LinkedList) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
		    } else {
			/* We are waiting something else */
			/* Notify event to thread UI  (default) */
			genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Waiting");
			if (value.contains("> " + cmdOnGoing) || value.equals(cmdOnGoing)){ 
			    /* Received echo of the command -> ignored */
			    ;	
			} else if (value.contains("> ")) {
			    // A prompt prefix is stripped before the line is stored as a response.
			    genericModel.getOTScriptManager().putCommandLineResponse(value.replace("> ", ""));     
			} else{
			    /* Command response */
			    genericModel.getOTScriptManager().putCommandLineResponse(value);
			}

		    }
		}

		break;
	    
	    /* 802.15.4 RX packet */
            case "RX_RESULT":
                logger.info("802154 RX datastream changed");
		break;

	    /* 802.15.4 TX packet */
            case "TX_RESULT":
                logger.info("802154 TX datastream changed");
		break;

	    /*** OPENTHREAD commands - 1st step: list of available groups and commands ***/
	    case "THREAD_CMD_LIST":
                logger.info("Open Thread command list datastream changed");
		/* delete existing subcommands */
		genericModel.setDataStream("DSI_THREAD_SUBCMD", "");
		/* Read datastream details */
		value = dataStream.getStringValue("DSI_THREAD_CMD_NAME");
                genericModel.setDataStream("DSI_THREAD_CMD_NAME", value);
		value = dataStream.getStringValue("DSI_THREAD_CMD_IS_GETTER");
                genericModel.setDataStream("DSI_THREAD_CMD_IS_GETTER", value);
		value = dataStream.getStringValue("DSI_THREAD_CMD_INFO");
                genericModel.setDataStream("DSI_THREAD_CMD_INFO", value);
		/* Read subcommands */
		length = dataStream.listItemIds().length;
		// The three fixed items (name, getter flag, info) are skipped, so the subcommands are
		// DSI_THREAD_SUBCMD_0 up to length-4.
		for (int i = 0; i < length - 3; i++) {
		    value =  dataStream.getStringValue("DSI_THREAD_SUBCMD" + "_" + i);
		    genericModel.setDataStream("DSI_THREAD_SUBCMD", value);
		}
		// This fixed text follows the last subcommand and marks the end of the list.
		genericModel.setDataStream("DSI_THREAD_SUBCMD", "Last command sent");
		break;

	    /*** OPENTHREAD commands - 2nd step: command details parameter list ***/
	    case "THREAD_CMD_PARAM":
                logger.info("Open Thread command param datastream changed");
		length = dataStream.listItemIds().length;
		/* delete existing parameters */
		genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME", "");
		// Each parameter takes 9 items, so 18 items give indices 0 and 1. Any remainder is
		// ignored.
		for (int i = 0; i < length / Constant.DATASTREAM_CMD_PARAM_ITEM_NB; i++) {
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_NAME"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_TYPE"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_TYPE", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MIN"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MIN", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MAX"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MAX", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_DEFAULT"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_DEFAULT", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_OPTIONAL"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_OPTIONAL", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_INFO"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_INFO", value);
		    value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_CURRENT_VALUE"+"_"+i);
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_CURRENT_VALUE", value);
		    // The picklist is always published as empty for each parameter, keeping the nine-field
		    // group complete.
		    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_PICKLIST", "");
		}

		break;

	    /*** GATT_ATTRIBUTE_VALUE - asynchronous notification of a GATT attribute modification ***/
	    case "GATT_ATTRIBUTE_VALUE":
                logger.info("GATT attribute value datastream changed");
		String handle = "";
		String attrValue = "";
		handle = dataStream.getStringValue("Attribute Handle");
		attrValue = dataStream.getStringValue("Attribute Value");
		// The UI is notified only when both handle and value are non-empty. This check does not
		// guard against null.
		if (!"".equals(attrValue) && !"".equals(handle)) {
		    /* Notify UI thread */
		    genericModel.notifyAttr(handle, attrValue);
		}
		break;
	    /*** PEER_DISCONNECTION - asynchronous notification of a detected peer disconnection ***/
	    case "PEER_DISCONNECTION":
		/* Get connection handle */
		value = dataStream.getStringValue("Connection_Handle");
                logger.info("Asynchronous Peer disconnection");
		/* Notify peer disconnection to UI thread */		
		genericModel.notifyDisconnect(value);
		break;
	    // Unknown stream ids are logged and ignored.
	    default: 
		logger.warn("Unknown Changed datastream Name: " + dataStreamName);
		break;
	    }
        }
    }

    /**
     * Class handling DataStream sent event
     */
    public class DTItemSentListener implements DTDataStreamItemSentListener {

        /**
         * DataStream sent callback
         * @param e Sent event
         */
        @Override
        public void dtDataStreamItemSent(DTDataStreamItemSentEvent e) {
            DTDataStream dataStream = (DTDataStream) e.getSource();

            String dataStreamName = dataStream.getId();

            switch (dataStreamName) {

            // The Sent callback fills the model for streams that carry their data on send, while
            // the other streams are handled in the Changed callback.
            case "AVAILABLE_COM_PORTS":
                logger.info("AVAILABLE COM PORTS datastream");
                String value = dataStream.getStringValue("List");
                genericModel.setDataStream("List", value);
                break;
	    // These streams are handled in the Changed callback and are only logged here.
	    case "ACICMD_DETAILS":
	    case "SCAN_SERVICES":
	    case "OTA_FLASH_PROGRESS":
	    case "CMD_LINE":
	    case "ACI_LOGS":
	    case "THREAD_CMD_LIST":
	    case "THREAD_CMD_PARAM":
	    case "GATT_ATTRIBUTE_VALUE":
	    case "PEER_DISCONNECTION":
		logger.info("Datastream sent : " + dataStreamName);
		break;
	    /* 802.15.4 RX packet */
            case "RX_RESULT":
                logger.info("802154 RX datastream sent");
		// The lqi, rssi and frameReceived fields are read from the sent stream and published under
		// the same names.
		value = dataStream.getStringValue("lqi");
                genericModel.setDataStream("lqi", value);
		value = dataStream.getStringValue("rssi");
                genericModel.setDataStream("rssi", value);
		value = dataStream.getStringValue("frameReceived");
                genericModel.setDataStream("frameReceived", value);
		break;

	    /* 802.15.4 TX packet */
            case "TX_RESULT":
                logger.info("802154 TX datastream sent");
		value = dataStream.getStringValue("nbOfTxComplete");
                genericModel.setDataStream("nbOfTxComplete", value);
		break;

            case "AVAILABLE_ACICMDS":
                logger.info("AVAILABLE ACI COMMANDS datastream changed");
                value = dataStream.getStringValue("ACI commands name");
                genericModel.setDataStream("ACI commands name", value);
                break;
	    default: 
		logger.warn("Unknown Sent datastream Name: " + dataStreamName);
		break;

	    }
        }
    }
    
}
