package com.st.mtt.bletoolgenericui;

import com.st.mtt.bletoolrfplugin.DataTreatmentRFPlugin;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rf802154plugin.DataTreatment802154Plugin;
import com.st.mtt.rfthreadplugin.DataTreatmentThreadPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Controller {
	
	private static final Logger LOGGER = LogManager.getLogger(Controller.class.getName());

	private Model model;
	private HashMap<String, DTCommand> listCommand;
	private HashMap<String, DTDataStream> listDataStream;
	protected DataTreatmentManager dtTreatment;
	protected HashMap<ModelAbstract.ToolMode, DataTreatmentManager> dtList;
	//Store the parameters used for PER Test
	protected String txComPort;				//port used for TX
	protected int txLevel;					//and its power level
	protected int txChannel;				// and its channel
	protected int rxChannel;
	protected int nbOfFrame = 0;			//number of frames to send
	protected String frameValue = "";		//frame to send
	protected String dutComPort = "";		//port of the DUT
	private int rxPhy;						//Physical layer used for reception state
	private int rxModulation;				//modulation used for reception state
	private int txDataLength;				//Length of the data for TX state
	private int txPacketPayload;			//Packet Payload used for TX state
	private int txPhy;						//Physical layer used for TX state
	private TestSequencer802154PER test;	//Automaton of test
	protected List<Integer> channelList;	//list of the different channel
	private int measNB = 0;
	protected  boolean measMultiChann = false;
	protected boolean measContinuous = false;
	File fileReport= null;
	private ModelAbstract.ToolMode myMode;
	protected String frameOption;
	

	/**
	 * Initialize the Controller.
	 * @param modelGui GUI model linked to the created model (may be null)
	 */
	public void init(ModelAbstract modelGui) {

		// init must run before setMode. Otherwise dtList and both maps are still null and setMode
		// fails.
		model = new Model(this, modelGui);
		if (modelGui != null) {
			modelGui.setModel(model);
		}

		dtList = new HashMap<>();
		listCommand = new HashMap<>();
		listDataStream = new HashMap<>();
	}

	/**
	 * Depending on the ToolMode, we can have Bluetooth, 802.15.4, OpenThread or test mode.
	 * @param mode Mode passed by the user on generic tool.
	 */
	public void setMode(ModelAbstract.ToolMode mode) {

		// The mode is recorded before the manager is chosen, because sendCommand reads it to pick
		// the 802.15.4 plugin.
		myMode = mode;

		// Managers are built once per mode and reused from dtList on later calls. Switching back
		// to an earlier mode keeps its running thread and state.
		if (dtList.get(mode)!= null){
			dtTreatment= dtList.get(mode);
		}else {
			switch (mode) {
			case IEEE_802_15_4:
				dtTreatment = new DataTreatmentManager(new  DataTreatment802154Plugin("802154_PI"), new  DataTreatment802154Plugin("802154_PI_2"));
				break;
			case OPEN_THREAD:
				dtTreatment = new DataTreatmentManager(new  DataTreatmentThreadPlugin("THREAD_PI"));
				break;
			case TEST_MODE:
				LOGGER.warn("No Plugin");
				dtTreatment = new DataTreatmentManager(new  DataTreatmentRFPlugin("BLE_PI"));
				break;
			default:
				dtTreatment = new DataTreatmentManager(new  DataTreatmentRFPlugin("BLE_PI"));
				break;

			}
			// TEST_MODE is never cached and gets no manager thread. Each call in TEST_MODE builds
			// a new manager. closeDataTreatment only walks dtList, so it never terminates these
			// managers.
			if (mode!= ModelAbstract.ToolMode.TEST_MODE) {
				dtList.put(mode, dtTreatment);
				// Each cached manager runs on its own thread, started once when it is first
				// created.
				Thread thTreatmentManager = new Thread(dtTreatment, "DTManager") ;
				thTreatmentManager.start();

			}
		}
		// Commands and data streams are rebuilt from the newly selected manager. Both maps are
		// cleared first, so only the current mode's entries remain.
		storeDTCommand();
		storeDataStream();


	}

	/**
	 * Close all data streams and terminate every data treatment manager.
	 */
	public void closeDataTreatment() {
		// Every open stream of each manager is closed before that manager terminates. dtList is
		// then cleared, so a later setMode builds fresh managers instead of reusing terminated
		// ones.
		if (dtList != null && !dtList.isEmpty()) {
			for(ModelAbstract.ToolMode mode : dtList.keySet()){
				DataTreatmentManager dt=dtList.get(mode);
				List<DTDataStream> availableDataStream = dt.dtGetAvailableDataStreams();
				for (DTDataStream dataStream : availableDataStream) {
					dt.dtCloseDataStream(dataStream);
				}

				dt.terminate();
				LOGGER.info("dtTreatment terminate: "+mode.name());
			}
			dtList.clear();
		}
	}

	/**
	 * Use to send a command to explore the Thread Network.
	 * @param comPort use to send a command to explore the Thread Network.
	 */
	public void exploreThreadNetwork(String comPort) {
		// The command index is set before the lookup, so an unsupported command still changes the
		// model's current command.
		model.setCurrCmdIndex(CommandType.EXPLORER_CMD.ordinal());
		if (listCommand.get(CommandType.EXPLORER_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.EXPLORER_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command EXPLORE THREAD NETWORK not supported");
			model.setCommandResult(CommandType.EXPLORER_CMD, "ERROR", "", "");
		}
	}

	/**
	 * 802.15.4 Command: Change the panid Value.
	 * @param comPort Communication port where the command is send.
	 * @param newPanid New value of panid.
	 */
	public void panidConfig(String comPort, String newPanid) {
		model.setCurrCmdIndex(CommandType.PANID_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.PANID_CONFIG_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.PANID_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("New_Panid", newPanid);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command PANID CONFIG not supported");
			model.setCommandResult(CommandType.PANID_CONFIG_CMD, "ERROR", "", "");
		}
	}

	/**
	 * 802.15.4 Command: Change Channel Value.
	 * @param comPort Communication port where the command is send.
	 * @param newChannel New value of Channel.
	 */
	public void channelConfig(String comPort, String newChannel) {
		model.setCurrCmdIndex(CommandType.CHANNEL_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.CHANNEL_CONFIG_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.CHANNEL_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("New_Channel", newChannel);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CHANNEL CONFIG not supported");
			model.setCommandResult(CommandType.CHANNEL_CONFIG_CMD, "ERROR", "", "");
		}
	}


	/**
	 * Use when the 'Select Com Port' Button is clicked.
	 */
	public void getComPorts() {
		//-> set model
		this.model.setCurrCmdIndex(CommandType.GET_COM_PORTS_CMD.ordinal());
		//-> retrieve command from listCommandApi
		if (listCommand.get(CommandType.GET_COM_PORTS_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.GET_COM_PORTS_CMD.toString()).clone();
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET COM PORTS Not supported");
			this.model.setCommandResult(CommandType.GET_COM_PORTS_CMD, "ERROR", "", "");
		}
	}
	
	/**
	 * Use when the command open port is pressed by the user.
	 * Used for Bluetooth Low Energy Application.
	 * @param comPort port of communication (ex: COM1).
	 * @param mode depending on the network (ex: BLE).
	 * @param role of the device (ex: slave, peripheral, center ...)
	 */
	public void openComPort(String comPort, String mode, String role) {
		// Set model
		this.model.setCurrCmdIndex(CommandType.OPEN_COM_PORT_CMD.ordinal());
		if (listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString())!=null) {
			// Ok command is known 
			DTCommand cmd = listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("RF_Mode", mode);
			cmd.updateParameterValue("Device_Role", role);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command OPEN COM PORT Not supported");
			this.model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", comPort, "");
		}
	}
	
	/**
	 * Use when the command get version is sending by the user.
	 * Used for Bluetooth Low Energy Application.
	 * @param comPort port of communication.
	 */
	public void getVersions(String comPort) {

		//Set model
		this.model.setCurrCmdIndex(CommandType.GET_VERSIONS_CMD.ordinal());
		if (listCommand.get(CommandType.GET_VERSIONS_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.GET_VERSIONS_CMD.toString()).clone();		
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET VERSIONS Not supported");
			this.model.setCommandResult(CommandType.GET_VERSIONS_CMD, "ERROR", comPort, "");
		}
	}

	/**
	 * Use when the user selected the close port command to close a port.
	 * Used for Bluetooth Low Energy Application.
	 * @param comPort port of communication (ex: COM0).
	 */
	public void closeComPort(String comPort) {
		// Set model
		this.model.setCurrCmdIndex(CommandType.CLOSE_COM_PORT_CMD.ordinal());
		if (listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CLOSE COM PORT Not supported");
			this.model.setCommandResult(CommandType.CLOSE_COM_PORT_CMD, "ERROR", comPort, "");
		}
	}

	/**
	 * Use when the hardware reset command is sent by the user.
	 * Used for Bluetooth Low Energy Application.
	 */
	public void resetHwAction() {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.RESET_HW_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.RESET_HW_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.RESET_HW_CMD.toString()).clone();
			// The hardware reset always targets the port currently selected in the model.
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command HCI_RESET Not supported");
			this.model.setCommandResult(CommandType.RESET_HW_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Use when the command start on tone is sending by the user.
	 * Used for Bluetooth Low Energy Application.
	 * @param level power level 
	 * @param channel communication channel
	 */
	public void startTone(int level, int channel) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_TONE_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.START_TONE_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.START_TONE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			// BLE numeric parameters are sent as lowercase hex with no prefix. For example, level
			// 10 becomes "a" and channel 19 becomes "13".
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("CHANNEL_ID", Integer.toHexString(channel));
			// The level and channel are stored so changeToneFreq and startToneOnNewChannel can
			// restart the tone.
			txLevel=level;
			txChannel=channel;
			sendCommand(cmd);
		} else {
			LOGGER.error("Command START_TONE Not supported");
			this.model.setCommandResult(CommandType.START_TONE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Use when the command stop tone is sending by the user.
	 * Used for Bluetooth Low Energy Application.
	 */
	public void stopTone() {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.STOP_TONE_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.STOP_TONE_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_TONE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_TONE Not supported");
			this.model.setCommandResult(CommandType.STOP_TONE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Use when the command send for start transmitter is send by the user.
	 * Used for Bluetooth Low Energy.
	 * @param comPort communication port of the transmitter.
	 * @param level power level desired.
	 * @param channel communication channel desired.
	 * @param dataLength length of the data.
	 * @param packetPayload size of the payload.
	 * @param phy using for the transmission.
	 */
	public void startTx(String comPort, int level, int channel, int dataLength, int packetPayload, int phy) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_TX_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.START_TX_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.START_TX_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("TX_Channel", Integer.toHexString(channel));
			cmd.updateParameterValue("Length_Of_Test_Data", Integer.toHexString(dataLength));
			cmd.updateParameterValue("Packet_Payload", Integer.toHexString(packetPayload));
			cmd.updateParameterValue("PHY", Integer.toHexString(phy));
			
			// All TX settings are stored so startTxOnNewChannel can resend the same test on a new
			// channel.
			txComPort = comPort;
			txLevel=level;
			txChannel=channel;
			txDataLength = dataLength;
			txPacketPayload = packetPayload;
			txPhy = phy;
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE START_TRANSMITTER Not supported");
			this.model.setCommandResult(CommandType.START_TX_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * Use when the command send for stop transmitter is send by the user.
	 * Used for Bluetooth Low Energy.
	 * @param comPort communication port where the command is used.
	 */
	public void stopTx(String comPort) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.STOP_TX_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.STOP_TX_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_TX_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_TRANSMITTER Not supported");
			this.model.setCommandResult(CommandType.STOP_TX_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Use when the user send a specific command for Bluetooth Low Energy.
	 */
	public void sendAciCmd() {
		// A negative index means no ACI command is selected, and then nothing is sent or reported.
		if(model.getAciCommandIndex()>=0) {
			if (listCommand.get(CommandType.DT_ACI_CMD.toString())!=null) {
				sendAciCmd(model.getAciCommandName(model.getAciCommandIndex()),model.getAciCommandParams(),true);
			}
			else {
				LOGGER.error("Command ACI generic Not supported");
				this.model.setCommandResult(CommandType.DT_ACI_CMD, "ERROR", model.getComPortSelected(), "");
			}
		}
	}
	
	/**
	 * Use when the user sent a specific type command for Bluetooth Low energy.
	 * @param name ACI command name.
	 * @param params other parameters.
	 * @param adjustParameterLength if are length should be fixed. 
	 */
	public void sendAciCmd(String name,String params, boolean adjustParameterLength) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.DT_ACI_CMD.ordinal());
		// -> retrieve command from listCommandApi
		DTCommand cmd = listCommand.get(CommandType.DT_ACI_CMD.toString()).clone();
		cmd.updateParameterValue("COM PORT", model.getComPortSelected());
		cmd.updateParameterValue("ACI_CMD_NAME", name);
		cmd.updateParameterValue("ACI_CMD_PARAMS", params);
		// The adjust flag is sent as the text "true" or "false".
		cmd.updateParameterValue("ACI_CMD_ADJUST_PARAMS", String.valueOf(adjustParameterLength));
		//send command
		sendCommand(cmd);
		// The command is recorded for the script only after it has been sent.
		if (model.isInScriptRecording()) {
			this.model.registerNewCmd(name, params);
		}
	}

	/**
	 * Use when the user start a receiver Test for Bluetooth Low Energy.
	 * @param channel communication channel desired.
	 * @param phy physical layer desired.
	 * @param modulationIndex modulation desired.
	 */
	public void startReceiverTest(int channel, int phy, int modulationIndex) {
		
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_RECEIVER_TEST_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			cmd.updateParameterValue("RX_Channel", Integer.toHexString(channel));
			cmd.updateParameterValue("PHY", Integer.toHexString(phy));
			cmd.updateParameterValue("Modulation_Index", Integer.toHexString(modulationIndex));
			
			// The RX settings are stored for startRxOnNewChannel.
			rxChannel = channel;
			rxPhy = phy;
			rxModulation = modulationIndex;
			/*
			 * start the sending of the command in another thread using a timer
			 */
			try {
				// The receiver command is sent 40 ms later on a daemon timer thread, not on the
				// caller's thread. The model updates that follow in startPerTest therefore happen
				// before the command leaves.
				Timer waitingTimer = new Timer(true);
				waitingTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// cmd is captured by the task, so it must stay effectively final. The timer
						// ends its thread once the command is sent.
						sendCommand(cmd);
						waitingTimer.cancel();
					}
				}, 40);
			}
			catch(NumberFormatException ex) {LOGGER.error(ex);}
		} else {
			LOGGER.error("Command START_RECEIVER Not supported");
			this.model.setCommandResult(CommandType.START_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Stop the receiver Test only.
	 */
	public void stopReceiverTest() {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.STOP_RECEIVER_TEST_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_RECEIVER Not supported");
			this.model.setCommandResult(CommandType.STOP_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * To get details when user creates the specific command.
	 * @param cmdName the command sent for information.
	 */
	public void getCmdDetails(String cmdName) {
		// -> set model
		model.setCurrCmdIndex(CommandType.GET_ACI_DETAILS_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString()).clone();
			// Detail requests are sent with an empty port.
			cmd.updateParameterValue("COM PORT", "");
			cmd.updateParameterValue("ACI_CMD_NAME", cmdName);
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET ACI DETAILS Not supported");
			this.model.setCommandResult(CommandType.GET_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * To get details when user creates the specific command, check if all set ok.
	 * @param cmdName the command sent for information.
	 */
	public void checkCmdDetails(String cmdName) {
		// -> set model
		model.setCurrCmdIndex(CommandType.CHECK_ACI_DETAILS_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", "");
			cmd.updateParameterValue("ACI_CMD_NAME", cmdName);
			// The parameters to check are read from the model, not passed in.
			cmd.updateParameterValue("ACI_CMD_PARAMS", model.getAciCommandParams());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CHECK ACI DETAILS Not supported");
			this.model.setCommandResult(CommandType.CHECK_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Sends a prepared command clone and arms a single shared watchdog. Only one watchdog exists
	 * at a time. If one is already pending, the command still goes out, but no new timeout is
	 * armed for it. The delay is 500000 ms, which is 500 s.
	 */
	private void sendCommand(DTCommand cmd) {
		if (model.getDtCmdTimer() == null) {
			model.setDtCmdTimer(new Timer("UI watchdog", true));
			// The timer is a daemon, so a pending watchdog never keeps the JVM alive. On expiry it
			// clears the model's timer first, so the next sendCommand can arm a fresh one, and
			// then reports the timeout.
			model.getDtCmdTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					model.setDtCmdTimer(null);
					noDtCmdResponse();
				}
			}, 500000);
		} else {
			LOGGER.warn("Timer unexpected state");
		}
		
		LOGGER.info("Sending command: " + cmd.getId());
		// In 802.15.4 mode two plugin instances run under one manager. A command addressed to the
		// currently selected port is routed to the first plugin, and any other port goes to the
		// second. The COM PORT parameter must be set before this point, because this routing reads
		// it.
		if (myMode== ModelAbstract.ToolMode.IEEE_802_15_4){
			if (cmd.getParameterValue("COM PORT").equals(model.getComPortSelected())){
				cmd.setPluginName("802154_PI");
			}else {
				cmd.setPluginName("802154_PI_2");
				
			}
			
		}
				
		// Hands the command to the manager chosen by the last setMode. setMode must therefore have
		// run before any command is sent, or dtTreatment is null.
		dtTreatment.dtSendCommand(cmd);
	}

	protected void storeDTCommand() {
		listCommand.clear();
		List<DTCommand> availableCommands = dtTreatment.dtGetAvailableCommands();
		CommandListener myCommandListener = new CommandListener(model);

		for (DTCommand receivedDTCommand : availableCommands) {
			String receivedCommandName = receivedDTCommand.getId();
			// Only ids that map to a known CommandType other than DEFAULT are kept. Unknown ids
			// are ignored without a log line.
			if (CommandType.getEnum(receivedCommandName) != CommandType.DEFAULT) {
				// The listener is attached to the manager's own command object, which is stored
				// as-is. Callers clone it before setting parameters, so the stored template keeps
				// its default values.
				receivedDTCommand.addCommandEventListener(myCommandListener.myResultListener);
				listCommand.put(receivedCommandName, receivedDTCommand);
				LOGGER.info("Command " + CommandType.getEnum(receivedCommandName).toString() + " is available");
			}
		}


		// This loop only logs which known command types the current plugin lacks. A missing type
		// later makes the matching method log an error instead of sending.
		for (CommandType cmd : CommandType.values() ) {
			if (!listCommand.containsKey(cmd.toString()) && cmd!= CommandType.DEFAULT) {
				LOGGER.info("Command " + cmd.toString() +" is not available");
			}
		}

	}

	protected void storeDataStream() {
		listDataStream.clear();
		List<DTDataStream> availableDataStream = dtTreatment.dtGetAvailableDataStreams();
		StreamListener myDataStreamListener = new StreamListener(model);
		DTDataStream myDTDataStream;
		

		for (DTDataStream receivedDataStream : availableDataStream) {

			// Each stream is cloned before listeners are added. The clone is what gets stored and
			// opened.
			myDTDataStream = receivedDataStream.clone();

			// Only the listed stream ids are subscribed and opened. Any other id is logged and
			// left closed. A new stream type needs a case here to reach the model.
			switch (receivedDataStream.getId()) {
			case "AVAILABLE_COM_PORTS":
			case "ACI_LOGS":
			case "AVAILABLE_ACICMDS":
			case "ACICMD_DETAILS":
			case "SCAN_SERVICES":
			case "CMD_LINE":
			case "OTA_FLASH_PROGRESS":
			case "RX_RESULT":
			case "TX_RESULT":
			case "THREAD_CMD_LIST":
			case "THREAD_CMD_PARAM":
			case "GATT_ATTRIBUTE_VALUE":
			case "PEER_DISCONNECTION":
				// Both the item-changed and item-sent listeners go on every accepted stream.
				myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemChangedListener);
				myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemSentListener);
				listDataStream.put(receivedDataStream.getId(), myDTDataStream);
				dtTreatment.dtOpenDataStream(myDTDataStream);

			break;
			default:
				 LOGGER.info("Unknown Data Stream Id "+receivedDataStream.getId());
				break;

			}


		}

	}

	/**
	 * To notify the Controller that the request was not taken
	 * before timeout.
	 */
	public void noDtCmdResponse() {
		// A timeout is handled specially only when the last command was GET_VERSIONS. In that case
		// the selected port is closed instead of raising an error. Every other command reports a
		// timeout error on the selected port.
		if (model.getCurrCmdIndex() == CommandType.GET_VERSIONS_CMD.ordinal()) {
			LOGGER.warn("No response on get Version");
			closeComPort(this.model.getComPortSelected());
		} else {
			model.setError(ModelAbstract.enumErrId.MDL_ERROR_CMD_TIMEOUT, model.getComPortSelected(), "");
		}
	}

	/**
	 * Use to Start a Per Test.
	 * @param level Level of power
	 * @param rxChannel Desired Rx channel
	 * @param txChannel Desired Tx channel
	 * @param dataLength length of the data
	 * @param packetPayload Size of payload
	 * @param perRXPhy Physical layer for Per Test
	 * @param rxModulationIndex modulation used for Per test
	 * @param txPhy Physical layer used for Per Test
	 */
	public void startPerTest(int level, int rxChannel, int txChannel, int dataLength, int packetPayload, int perRXPhy, int rxModulationIndex, int txPhy) {
		// The receiver is started first, and the model is then put in test mode with the TX
		// settings. The TX side is not sent here.
		startReceiverTest(rxChannel, perRXPhy, rxModulationIndex);
		model.setInTest(true,level, txChannel, dataLength, packetPayload,txPhy);
		model.setParametersOfTest(rxChannel,level, dataLength, packetPayload,txPhy);
	}
	
	/**
	 * Stop the the test of PER.
	 * @param testerComPort communication port of the tester
	 */
	public void stopPerTest(String testerComPort) {
		
		stopTx(testerComPort);

	}
	
	/**
	 * Search every OTA devices for the network.
	 * @param otaADVFilter if filter is used.
	 * @param otaServiceFilter If there is a service on other hand.
	 */
	public void scanOtaDevices (boolean otaADVFilter,boolean otaServiceFilter){
		// OTA scans always use level 4 and the fixed device name value.
		scanDevices(otaADVFilter, otaServiceFilter, 4, "0x4f54412055706461746572");
	}
	
	/**
	 * Search every devices for the network.
	 * @param otaADVFilter if filter is used.
	 * @param otaServiceFilter If there is a service on other hand.
	 * @param level Level power desired
	 * @param devName Name of the device.
	 */
	public void scanDevices (boolean otaADVFilter,boolean otaServiceFilter, int level, String devName){
		model.setCurrCmdIndex(CommandType.GET_OTA_DEVICES_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString()).clone();	
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("HAL_WCD_Role", "2");
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("GAP_Role", "0x04");
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", devName);
			cmd.updateParameterValue("LE_Scan_Interval", "07D0");
			cmd.updateParameterValue("LE_Scan_Window", "07D0");
			cmd.updateParameterValue("Own_Address_Type", "1");
			cmd.updateParameterValue("Filter_Duplicates", "1");

			// The service filter takes precedence over the advertising filter. With neither set,
			// the mode is "All".
			if (otaServiceFilter)
				cmd.updateParameterValue("Ota_Scan_Mode", "Profile");
			else if (otaADVFilter)
				cmd.updateParameterValue("Ota_Scan_Mode", "Adv");
			else
				cmd.updateParameterValue("Ota_Scan_Mode", "All");

			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command SCAN_OTA_DEVICES Not supported");
			this.model.setCommandResult(CommandType.GET_OTA_DEVICES_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Stop the scan, and so the saerch of all OTA Devices.
	 */
	public void stopScan(){
		model.setCurrCmdIndex(CommandType.STOP_SCAN_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.STOP_SCAN_CMD.toString())!=null) {
			// If STOP_SCAN is unavailable, this returns without logging or reporting a result.
			DTCommand cmd = listCommand.get(CommandType.STOP_SCAN_CMD.toString()).clone();	
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			//send command
			sendCommand(cmd);
		}
	}
	/**
	 * Use to find the image and put all parameters in the FLASH of the device.
	 * @param deviceAddress address of the device
	 * @param imageFile image to use
	 * @param baseAddress base Address of the device
	 * @param targetCPU type of CPU target
	 */
	public void flashOtaDevices(String deviceAddress, String imageFile, String baseAddress,String targetCPU) {
		model.setCurrCmdIndex(CommandType.FLASH_OTA_DEVICE_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString()).clone();			
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);
			cmd.updateParameterValue("File Name", imageFile);		
			cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);
			cmd.updateParameterValue("Ota_Cpu_Target", targetCPU);
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command FLASH_OTA_DEVICE_CMD Not supported");
			this.model.setCommandResult(CommandType.FLASH_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * use to send a command to put all information of the device.
	 * @param targetCpu to get CPU of the device.
	 */
	public void flashOtaDevices(String targetCpu) {
		// This overload uses the device address, image and base address currently held by the
		// model.
		flashOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress(),targetCpu);
	}

	/**
	 * Use to send a command to put all the basic information about the image.
	 * @param imageFile The image file to send
	 * @param baseAddress Base address of the image.
	 * @param targetCpu type of CPU target.
	 */
	public void flashOtaDevices(String imageFile, String baseAddress, String targetCpu) {
		// The device address always comes from the model. Only the image, base address and CPU are
		// passed in.
		flashOtaDevices(model.getOtaDeviceAddress(), imageFile, baseAddress, targetCpu);
	}

	/**
	 * Configures the image on the device, that is putting all parameters on the memory.
	 * @param deviceAddress the address of the device
	 * @param imageFile the image file to use
	 * @param baseAddress base address of device
	 */
	public void configureOtaDevices(String deviceAddress, String imageFile, String baseAddress) {
		model.setCurrCmdIndex(CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString()).clone();			
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);
			cmd.updateParameterValue("File Name", imageFile);		
			cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CONFIGURE_OTA_DEVICE_CMD Not supported");
			this.model.setCommandResult(CommandType.CONFIGURE_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Use to call configureOtaDevices with all parameters of the model.
	 * */
	public void configureOtaDevices() {
		// All three OTA values are read from the model at call time.
		configureOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress());
	}

	/**
	 * Configure the information in the device.
	 * @param ownAddress own address of the device
	 * @param addressType by on public or random Address
	 * @param level power level used
	 * @param formatRawBeaconData raw beacon data
	 */
	public void configureOnLineBeacon(String ownAddress, String addressType, int level, String formatRawBeaconData) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.BEACON_ONLINE_CONFIG_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Device_Own_Address", ownAddress);
			cmd.updateParameterValue("Own_Address_Type", addressType);
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BEACON_ONLINE_CONFIGURATION Not supported");
			model.setCommandResult(CommandType.BEACON_ONLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Configure the information to advertise to the device.
	 * @param fileName the file to advertise
	 * @param isTLMRequested if the device TLM is requested
	 * @param ownAddress own address of the device
	 * @param addressType by on public or random Address
	 * @param level power level used
	 * @param formatRawBeaconData raw beacon data
	 */
	public void configureOffLineBeacon(String fileName,Boolean isTLMRequested, String ownAddress, String addressType, int level, String formatRawBeaconData) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.BEACON_OFFLINE_CONFIG_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Device_Own_Address", ownAddress);
			cmd.updateParameterValue("Own_Address_Type", addressType);
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);
			cmd.updateParameterValue("File Name", fileName);
			// isTLMRequested must not be null, because unboxing null throws. true maps to "1" and
			// false to "0".
			cmd.updateParameterValue("Beacon_Extension", isTLMRequested?"1":"0");
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BEACON_OFFLINE_CONFIGURATION Not supported");
			model.setCommandResult(CommandType.BEACON_OFFLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * Get the Received Signal Strength Indicator
	 */
	public void getRssi() {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.GET_RSSI_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.GET_RSSI_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.GET_RSSI_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command START RSSI measurement Not supported");
			this.model.setCommandResult(CommandType.GET_RSSI_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Send a command line for Thread Command.
	 * @param line part of the command to send
	 */
	public void sendThreadCommandLine(String line) {
		// -> set model
		model.setCurrCmdIndex(CommandType.THREAD_CMD_LINE.ordinal());
		if (listCommand.get(CommandType.THREAD_CMD_LINE.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.THREAD_CMD_LINE.toString()).clone();
			// send command
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Command_Line", line);
			sendCommand(cmd);
			// Every line sent is added to the script manager's history, whether or not recording
			// is on.
			model.getOTScriptManager().addCmdLineInList(line);
			if (model.isInScriptRecording()) {
				model.registerNewCmd(line);
			}
		} else {
			LOGGER.error("Thread Command Line Not supported");
			model.setCommandResult(CommandType.THREAD_CMD_LINE, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Start the continuous transmition for 802.15.4, it will contiue to transmit.
	 * @param level of the power used
	 * @param channel of the power used
	 */
	public void start802154TxContinuous(int level, int channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_TRANSMITTER_CONTINUOUS.name());
		// -> Send a noticifaction message to graph model
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS",Integer.toString(measNB));
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_TX_802154_CMD_CONTINUOUS.ordinal());
		// -> retrieve command from listCommandApi
			if (listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS.toString())!=null) {
				DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS.toString()).clone();
				cmd.updateParameterValue("COM PORT", model.getComPortSelected());
				// Unlike the BLE commands, 802.15.4 values are sent in decimal. For example,
				// channel 19 stays "19".
				cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
				cmd.updateParameterValue("TX_Channel",Integer.toString(channel)); 
				sendCommand(cmd);
			} else {
				LOGGER.error("Command 802.15.4 START_CONTINUOUS TRANSMITTER Not supported");
				this.model.setCommandResult(CommandType.START_TX_802154_CMD_CONTINUOUS, "ERROR", model.getComPortSelected(), "");
			}
		
	}

	/**
	 * Start Transmition in 802.15.4 of a data.
	 * @param comPort port where the transmitter is programmed
	 * @param level of power before the transmition
	 * @param channel use for the transmition
	 * @param frame that we want to send
	 */
	public void start802154Tx(String comPort, int level, int channel, String frame) {	
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_TRANSMITTER.name());
		// -> Send a noticifaction message to graph model
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS",Integer.toString(measNB));
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());
		// -> retrieve command from listCommandApi
			if (listCommand.get(CommandType.START_TX_802154_CMD.toString())!=null) {
				DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
				cmd.updateParameterValue("COM PORT", comPort);
				cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
				cmd.updateParameterValue("TX_Channel",Integer.toString(channel)); 
				cmd.updateParameterValue("TX_Frame", frame);
				sendCommand(cmd);
			} else {
				LOGGER.error("Command 802.15.4 START_TRANSMITTER Not supported");
				this.model.setCommandResult(CommandType.START_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
			}
	}

	/**
	 * Stop the Transmission.
	 * @param comPort communication port to stop the transmition
	 */
	public void stop802154Tx(String comPort) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.STOP_TX_802154_CMD.ordinal());
		// -> retrieve command from listCommandApi
			if (listCommand.get(CommandType.STOP_TX_802154_CMD.toString())!=null) {
				DTCommand cmd = listCommand.get(CommandType.STOP_TX_802154_CMD.toString()).clone();
				cmd.updateParameterValue("COM PORT", comPort);
				sendCommand(cmd);
			} else {
				LOGGER.error("Command STOP_TRANSMITTER Not supported");
				this.model.setCommandResult(CommandType.STOP_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
			}
		
	}

	/**
	 * Start the receiver on a given channel.
	 * @param comPort port where the device is for the reception state
	 * @param channel channel to receive the data
	 */
	public void start802154Rx(String comPort, int channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_RECIEVER.name());
		// -> Send a noticifaction message to graph model
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS",Integer.toString(measNB));
		// -> set model
		this.model.setCurrCmdIndex(CommandType.START_RX_802154_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_RX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("RX_Channel", Integer.toString(channel));
			sendCommand(cmd);
		} else {
			LOGGER.error("Command START_RX_802154 Not supported");
			this.model.setCommandResult(CommandType.START_RX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Stop the receiver Test for 802.15.4 network.
	 * @param comPort port for the stop reception
	 */
	public void stop802154Rx(String comPort) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.STOP_RX_802154_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.STOP_RX_802154_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_RX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_RECEIVER Not supported");
			this.model.setCommandResult(CommandType.STOP_RX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Start PER Test for 802.15.4 network for a Single test.
	 * @param comPortDUT port where the DUT is
	 * @param comPortTester port where the tester is
	 * @param rxChannel channel used for the reception
	 * @param txChannel channel used for the transmission
	 * @param powerLevel power level
	 * @param nbFrame number of frame
	 * @param frame the data to send 
	 * @param option extra data to be append 
	 */
	public void start802154PERTestSingle(String comPortDUT, String comPortTester, int rxChannel, int txChannel, int powerLevel, int nbFrame, String frame, String option) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_PER.name());

		// -> Check first State
		if ((listCommand.get(CommandType.START_RX_802154_CMD.toString()) == null) || (listCommand.get(CommandType.START_TX_802154_CMD.toString()) == null)) {
			LOGGER.error("Command START_ADV_802154 Not supported");
			this.model.setCommandResult(CommandType.START_ADV_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}else {//no error command = ok!
			// The measurement number, power level and frame count are pushed to the model before
			// any command is sent.
			model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS",Integer.toString(measNB));
			model.setDataStream("LOCAL_DATASTREAM_POWER_LEVEL", Integer.toString(powerLevel));
			model.setDataStream("LOCAL_DATASTREAM_FRAME_NUMBER", Integer.toString(nbFrame));
			// Creation of commands
			DTCommand cmdDUT = listCommand.get(CommandType.START_RX_802154_CMD.toString()).clone();
			cmdDUT.updateParameterValue("COM PORT", comPortDUT);
			DTCommand cmdTester = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
			cmdTester.updateParameterValue("COM PORT", comPortTester);
			// Part 1 Send the ID of commands to Graph Model and Send of commands to Boards
			model.setCurrCmdIndex(CommandType.START_RX_802154_CMD.ordinal());					// 1/ Update model
			model.setDataStream("LOCAL_DATASTREAM_CHANNEL_UNDER_TEST",Integer.toString(rxChannel));// 2/Update of the data
			cmdDUT.updateParameterValue("RX_Channel", Integer.toString(rxChannel));// 3/ Update command to send
			// The DUT receiver command is sent before the tester transmitter command, so the
			// receiver is listening when frames start.
			sendCommand(cmdDUT);												// 4/ Command sent
			// Part 2
			model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());					// 1/ Update model
			cmdTester.updateParameterValue("PA_LEVEL", Integer.toString(powerLevel));		// 2/ Update command to send
			cmdTester.updateParameterValue("TX_Channel",Integer.toString(txChannel)); 
			cmdTester.updateParameterValue("TX_Frame", frame);
			cmdTester.updateParameterValue("NB_Frame", Integer.toString(nbFrame));
			cmdTester.updateParameterValue("Optionnal_Parameter", option);
			// The tester command carries the frame, the frame count and the option string, in
			// addition to level and channel.
			sendCommand(cmdTester);												// 3/ Command sent
			
		}
	}

	/** 
	 * Get the list of commands.
	 * @param command command sent to get list command available
	 **/
	public void getOtCmdList(String command) {
		model.setCurrCmdIndex(CommandType.GET_OT_CMD_LIST.ordinal());
		if (listCommand.get(CommandType.GET_OT_CMD_LIST.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_LIST.toString()).clone();
			cmd.updateParameterValue("COM PORT",model.getComPortSelected());
			cmd.updateParameterValue("Thread_Command",command);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET THREAD COMMAND LIST Not supported");
			this.model.setCommandResult(CommandType.GET_OT_CMD_LIST, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * Get the list of paramters from command.
	 * @param command command sent to get parameters of the command
	 */
	public void getOtCmdParam(String command) {
		model.setCurrCmdIndex(CommandType.GET_OT_CMD_PARAM.ordinal());
		if (listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()).clone();
			cmd.updateParameterValue("COM PORT",model.getComPortSelected());
			cmd.updateParameterValue("Thread_Command",command);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET THREAD COMMAND PARAM Not supported");
			this.model.setCommandResult(CommandType.GET_OT_CMD_PARAM, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * To know if the specific request sent or not.
	 * @param aciCmd
	 * 	Specific request submitted by the user.
	 * @return
	 * 	Boolean if can execute specific command for tool.
	 */
	public boolean isAvailableCommand(String aciCmd) {
		// This delegates to the model, so the answer depends on the model's list, not on
		// listCommand.
		return model.isAvailableCommand(aciCmd);

		
	}

	/**
	 * To know if the tester request is available or not
	 * @param aciCmd
	 * 	Specific request submitted by the user.
	 * @return
	 * 	Boolean if can execute specific command for tester.
	 */
	public boolean isAvailableTesterCommand(String aciCmd) {
		return model.isAvailableTesterCommand(aciCmd);
	}

	/**
	 * Nothing happens if the channel is unchanged. Otherwise the model is flagged as changing
	 * frequency, the new channel is stored, and TX is stopped on the last TX port. The restart is
	 * done separately by startTxOnNewChannel.
	 */
	public void changeTxFreq(int channel) {
		if (channel!=txChannel) {
			model.setInFreqChange();
			txChannel=channel;
			stopTx(txComPort);

		}
	}
	public void startTxOnNewChannel() {
		
		// Replays the last startTx parameters with the stored channel. startTx must have been
		// called before, or these fields are still at their defaults.
		startTx(txComPort, txLevel, txChannel, txDataLength, txPacketPayload,txPhy);
	}
	
	/**
	 * Same pattern as changeTxFreq for the receiver. The restart is done by startRxOnNewChannel
	 * with the stored PHY and modulation.
	 */
	public void changeRxFreq(int channel) {
		if (channel!=rxChannel) {
			model.setInFreqChange();
			rxChannel=channel;

			stopReceiverTest();
		}
	}

	public void startRxOnNewChannel() {
		startReceiverTest(rxChannel, rxPhy, rxModulation);
	}
	
	/**
	 * Tone shares txChannel with TX. Changing one also changes the channel used when the other
	 * restarts.
	 */
	public void changeToneFreq(int channel) {
		if (channel!=txChannel) {
			model.setInFreqChange();
			txChannel=channel;
			stopTone();
		}
	}
	
	/**
	 * Reuses the level and channel stored by the last startTone or changeToneFreq.
	 */
	void startToneOnNewChannel() {
		
		startTone(txLevel, txChannel);
	}

	/**
	 * Returned the model.
	 * @return model
	 */
	public Model getModel() {
		return model;
	}

	/** 
	 * BLE Advertising enable message.
	 * @param advEnable true or false
	 */
	public void advertisingEnable(boolean advEnable) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.ADVERTISING_ENABLE.ordinal());
		// -> retrieve command from listCommandApi
			if (listCommand.get(CommandType.ADVERTISING_ENABLE.toString())!=null) {
				DTCommand cmd = listCommand.get(CommandType.ADVERTISING_ENABLE.toString()).clone();
				cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
				// Enable_Advertise is sent as "true" or "false".
				cmd.updateParameterValue("Enable_Advertise", String.valueOf(advEnable));
				sendCommand(cmd);
			} else {
				LOGGER.error("Command BLE ADVERTISING_ENABLE Not supported");
				this.model.setCommandResult(CommandType.ADVERTISING_ENABLE, "ERROR", model.getComPortSelected(), "");
			}
		
	}
	
	/**
	 * Init a device to Advertise.
	 * @param txLevel Level power desired
	 * @param publicAddress publicAddress of the device
	 * @param role role of the device: slave, peripheral ...
	 * @param serviceHandle Name of the service for the handle
	 * @param charHandle Name of the characteristic for the handle
	 * @param valOffset Value Offset
	 * @param localNameLength length of the local Name 
	 * @param localName of the device
	 */
	public void advertisingInitDevice(int txLevel, String publicAddress, int role, String serviceHandle, String charHandle, String valOffset, String localNameLength,
			String localName) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.ADVERTISING_INIT_DEVICE.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(txLevel));
			cmd.updateParameterValue("Public Address of the device", publicAddress);
			cmd.updateParameterValue("Device_Role", Integer.toHexString(role));
			cmd.updateParameterValue("Service_Handle", String.valueOf(serviceHandle));   
			cmd.updateParameterValue("Dev_Name_Char_Handle", String.valueOf(charHandle));
			cmd.updateParameterValue("Val_Offset", String.valueOf(valOffset)); 
			cmd.updateParameterValue("Local_Name_Length", String.valueOf(localNameLength)); 
			cmd.updateParameterValue("Local_Name", String.valueOf(localName)); 
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE ADVERTISING_INIT_DEVICE Not supported");
			this.model.setCommandResult(CommandType.ADVERTISING_INIT_DEVICE, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * Configure the information for BLE advertising.
	 * @param advEventType Type of the advertisement (EDR, LE only ...)
	 * @param advIntervalMin Minimal Time between each advertisement
	 * @param advIntervalMax Max interval time 
	 * @param onAddressType address (public or random)
	 * @param advFilterPolicy Allow or not connection and scan
	 * @param localNameLength length of the name
	 * @param localName local name of the device
	 * @param serviceUUIDLength Length of the UUID service
	 * @param serviceUUIDList List of the UUID
	 * @param slaveConnectionIntervalMin Slave interval min
	 * @param slaveConnectionIntervalMax Slave interval max
	 * @param advData information contained in Advertising
	 * @param advChannelMap channel map advertising
	 * @param peerAddressType peer address (for connection)
	 * @param peerAddress peer address
	 */
	public void advertisingSetup(int advEventType, String advIntervalMin, String advIntervalMax, String onAddressType, String advFilterPolicy, String localNameLength,
			String localName, String serviceUUIDLength, String serviceUUIDList, String slaveConnectionIntervalMin, String slaveConnectionIntervalMax, String advData, int advChannelMap,
			String peerAddressType, String peerAddress) {
		// -> set model
		this.model.setCurrCmdIndex(CommandType.ADVERTISING_SETUP.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.ADVERTISING_SETUP.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.ADVERTISING_SETUP.toString()).clone();
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
			cmd.updateParameterValue("Adv_Interval_Min", String.valueOf(advIntervalMin));
			cmd.updateParameterValue("Adv_Interval_Max", String.valueOf(advIntervalMax));
			cmd.updateParameterValue("Own_Address_Type", String.valueOf(onAddressType));
			cmd.updateParameterValue("Adv_Filter_Policy", String.valueOf(advFilterPolicy));
			cmd.updateParameterValue("Local_Name_Length", String.valueOf(localNameLength));
			cmd.updateParameterValue("Local_Name", String.valueOf(localName));
			cmd.updateParameterValue("Service_UUID_Length", String.valueOf(serviceUUIDLength)); 
			cmd.updateParameterValue("Service_UUID_List", String.valueOf(serviceUUIDList)); 
			cmd.updateParameterValue("Slave_Conn_Interval_Min", String.valueOf(slaveConnectionIntervalMin)); 
			cmd.updateParameterValue("Slave_Conn_Interval_Max", String.valueOf(slaveConnectionIntervalMax)); 
			
			//Other parameters
			cmd.updateParameterValue("COM PORT", this.model.getComPortSelected());
			cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
			cmd.updateParameterValue("Adv_Interval_Min", String.valueOf(advIntervalMin));
			cmd.updateParameterValue("Adv_Interval_Max", String.valueOf(advIntervalMax));
			cmd.updateParameterValue("Adv_Filter_Policy", String.valueOf(advFilterPolicy)); 
			cmd.updateParameterValue("Advertising_Data", String.valueOf(advData)); 
			cmd.updateParameterValue("Advertising_Channel_Map", String.valueOf(advChannelMap)); 
			cmd.updateParameterValue("Peer_Address_Type", String.valueOf(peerAddressType)); 
			cmd.updateParameterValue("Peer_Address", String.valueOf(peerAddress)); 

			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE ADVERTISING_SETUP Not supported");
			this.model.setCommandResult(CommandType.ADVERTISING_SETUP, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	/**
	 * Connection for Bluetooth Low Energy.
	 * @param value connect a peer device to the network
	 */
	public void connectDevice(String value) {
		model.setCurrCmdIndex(CommandType.PEER_CONNECT_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_CONNECT_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_CONNECT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", value);
			sendCommand(cmd);
		} else {
			// Unlike most commands, the peer commands report nothing to the model when they are
			// unsupported.
			LOGGER.error("Command BLE CONNECT PEER DEVICE Not supported");
			}
	}

	/**
	 * Disconnect the remote network in Bluetooth Low Energy.
	 * @param value use to eliminate a remote BLE network
	 */
	public void disconnectRemote(String value) {
		// -> set model
		model.setCurrCmdIndex(CommandType.PEER_DISCONNECT_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", value);
			//send command
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE DISCONNECT PEER DEVICE Not supported");
		}
	}

	/**
	 * Read information on a type of characteristic on a peer device.
	 * @param peer The peer device
	 * @param characHandle type of the characteristic
	 */
	public void readCharac(String peer, String characHandle) {
		// -> set model
		model.setCurrCmdIndex(CommandType.PEER_READ_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.PEER_READ_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_READ_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE READ PEER CHARACTERISTIC  Not supported");
		}
	}

	/**
	 * Write information on a type of characteristic on a peer device.
	 * @param peer The peer device
	 * @param characHandle type of the characteristic
	 * @param characValue The value,
	 */
	public void writeCharac(String peer, String characHandle, String characValue) {
		// -> set model
		model.setCurrCmdIndex(CommandType.PEER_WRITE_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.PEER_WRITE_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_WRITE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			cmd.updateParameterValue("Peer_Charac_Data", characValue);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE WRITE PEER CHARACTERISTIC  Not supported");
		}
	}
	
	/**
	 * Send a notification to a peer with parameters.
	 * @param peer The peer network to send information to.
	 * @param characHandle The information for the characteristic
	 * @param type of information Send (ex: REggister, Notify ...)
	 */
	public void notifyCharac(String peer, String characHandle, ModelAbstract.RegisterType type) {
		// -> set model
		model.setCurrCmdIndex(CommandType.PEER_NOTIFY_CMD.ordinal());
		// -> retrieve command from listCommandApi
		if (listCommand.get(CommandType.PEER_NOTIFY_CMD.toString())!=null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_NOTIFY_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			// NOTIFY maps to "0x01", INDICATE to "0x02", and any other type, including null, to
			// "0x00".
			cmd.updateParameterValue("Peer_Charac_Config", (type==ModelAbstract.RegisterType.NOTIFY)?"0x01":(type==ModelAbstract.RegisterType.INDICATE)?"0x02":"0x00");
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE NOTIFY PEE CHARACTERISTIC  Not supported");
		}
	}
	
	/**
	 * save the report file.
	 * @param value information of report
	 */
	public void setReportFileMeas(boolean value) {
		// The flag is stored as the text "true" or "false".
		model.setValue(ModelAbstract.enumSetValue.MDL_SET_REPORT_FILE, Boolean.toString(value));
	}

	/**
	 * Start the PER Test for 802.15.4 network for a Continuous Test.
	 * @param comPortDUT port where the DUT is
	 * @param comPortTester port where the tester is
	 * @param channelsList channel used for the transmission
	 * @param powerLevel power level
	 * @param nbFrame number of frame
	 * @param frame the data to send
	 * @param multichannel is a multichannel test ? so the channel can change in middle of the test 
	 * @param fileReport The report to save the information of the test (optional)
	 * @param frameOption extra data to be append 
	 */
	public void start802154PERTestContinuous(String comPortDUT, String comPortTester, List<Integer> channelsList, int powerLevel, int nbFrame, String frame, boolean multichannel, File fileReport, String frameOption) {
		// This only stores the parameters and builds the test sequencer. No command is sent from
		// here. measContinuous becomes true, so nextMeasurement drives the sequence.
		channelList = channelsList;	//init the channel list
		txLevel = powerLevel;		//init the power level
		nbOfFrame = nbFrame;		//init the number of frame
		frameValue = frame;		//init the frame value
		txComPort = comPortTester;				//init the tester port
		dutComPort = comPortDUT;				//init the DUT port
		measMultiChann = multichannel;			//set it for a multi channel test
		measContinuous = true;
		// A null fileReport means no report path is handed to the model when the test is
		// interrupted.
		this.fileReport = fileReport;				//init the report for saving results (null if no report to save)
		this.frameOption = frameOption;				//init Frame option
	    test = new TestSequencer802154PER(this);	//Create the automaton of the test
	    // The measurement counter restarts at 0 for each new continuous test. newTest increments
	    // it.
	    measNB = 0;

		
	}
	

	/**
	 * If the test is continuous, It will pass to the next measure. If it in multi Channel test, it puts the new channel in the model.
	 */
	public void nextMeasurement() {
		// In non-continuous mode only the end-of-measurement notification is sent.
		if (!measContinuous) {
 			model.setDataStream("LOCAL_DATASTREAM_END_MEAS", Boolean.toString(true));
			LOGGER.info("Controller next measurement stopped: not continuous measurment");
		}
		else {
			// A multi-channel run ends once channelList is empty. test must have been created by
			// start802154PERTestContinuous before a continuous measurement reaches this point.
			if (measMultiChann && channelList.isEmpty()) {
				interruptionTest();	
				model.setDataStream("LOCAL_DATASTREAM_END_MEAS", Boolean.toString(true));
				LOGGER.info("Controller next measurement stopped: Multi channel list is empty");
			}
			else {
				// A single-channel continuous run goes on until interruptionTest is called.
				test.next();
				LOGGER.info("Controller next measurement launched: Multi channel or continuous measurement");
			}
		}

	}
	
	/**
	 * Interruption of the Continuous Test.
	 */
	public void interruptionTest() {
		// test is null until a continuous test was started. All continuous flags and the counter
		// are reset here, so the next nextMeasurement only sends the end notification.
		if (test != null) {
			test.disableRunning();
		}
		measMultiChann = false;
		measContinuous = false;
		measNB = 0;
		// The stopped notification with the report path is sent only when a report file was given.
		if (fileReport!=null) {
			model.setValue(ModelAbstract.enumSetValue.MDL_SET_RF_TEST_STOPPED, fileReport.getAbsolutePath());
		}
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_PER_MEAS, Boolean.toString(false));
		
	}
	
	/**
	 * A new Test will be launched, so the announcement to increment the number of test is send.
	 */
	public void newTest() {
		// measNB is the value sent as LOCAL_DATASTREAM_NEW_MEAS by the 802.15.4 start methods.
		measNB++;
	}
	
	
}
