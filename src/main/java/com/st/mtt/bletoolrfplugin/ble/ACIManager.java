/*
 * Drives the ACI exchange for one DtCmd at a time: sendDtCmd stores the command object and either
 * finishes it locally or sends its next AciCmd through AciDeviceMaster under a watchdog. Responses
 * enter a queue guarded by DataTreatmentRFPlugin.queueSynchro through sendACIResp, and each
 * processNextResults call takes one and routes it to the current DtCmd, which decides whether the
 * next AciCmd is sent, the command ends OK, or an error is reported. On timeout, noAciCmdResponse
 * reports the error, drops queued responses and clears this state. Some events also feed data
 * streams, and one kind is confirmed back to the device.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.ITFBlePluginAPI;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.DataTreatmentRFPlugin;
import com.st.mtt.bletoolrfplugin.EnumBLECommandAvailableForUI;
import com.st.mtt.bletoolrfplugin.ItfFeedDs;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciAbstract;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ACIManager implements ITFBlePluginAPI, ConstantsDef {

	/**
	 * Set by the public constructor, so the most recently constructed manager is the one
	 * getACIManager returns.
	 */
	private static ACIManager instance = null;

	private static final Logger LOGGER = LogManager.getLogger(ACIManager.class.getName());

	private ItfFeedDs datastreamInterface = null;

	/**
	 * Written by sendACIResp and drained by processNextResults and noAciCmdResponse; every access
	 * holds DataTreatmentRFPlugin.queueSynchro.
	 */
	private LinkedList<AciResp> resultFromProtocolQueue = null;

	/**
	 * The DtCmd in progress, or null when idle; completion, error, abort and watchdog timeout all
	 * set it back to null.
	 */
	private DtCmdAciAbstract currentDtCmdObject; 

	private AciCmd currentAciCommand;

	/** Port of the last ACI command sent, which the confirmation of an indication goes to. */
	private String currentComPort = "";

	private AciWatchdog aciWatchdog = null;	

	/**
	 * True only while noAciCmdResponse is running; reads and writes go through
	 * WATCHDOG_RESET_LOCK.
	 */
	private Boolean watchdogResetOngoing = false;
	private static final Object WATCHDOG_RESET_LOCK = new Object();

	private ACIManager(){
	}

	public ACIManager(ItfFeedDs itfFeedDs) {
		LOGGER.trace("Constructor BEGIN");

		// The instance is published before the queue, watchdog and ACI link exist, so
		// getACIManager can return this object while it is still being built.
		setInstance(this);
		resultFromProtocolQueue = new LinkedList<>();
		datastreamInterface = itfFeedDs;
		currentAciCommand = null;

		aciWatchdog = AciWatchdog.getWatchdog(this);

		// Opens ACI with an empty port string and this object; setStopInfoAciProtocol closes the
		// same empty port string.
		createInfoAciProtocol();

		LOGGER.trace("Constructor END");
	}

	private static void setInstance(ACIManager inst) {
		instance = inst;
	}

	/**
	 * Returns null, after logging an error, until a public constructor has run.
	 */
	public static ACIManager getACIManager() {
		LOGGER.trace("singleton ACIManager Begin");
		ACIManager returnRef = null;
		if (instance != null) {
			LOGGER.debug("singleton ACIManager exist");

			returnRef = instance;
		} else {
			LOGGER.error("ACIManager is not ready");
		}
		LOGGER.trace("singleton ACIManager End");
		return returnRef;
	}

	public void sendDtCmd(DtCmdAciAbstract currentObjectCmd) {
		LOGGER.trace("BEGIN");
		currentDtCmdObject = currentObjectCmd;

		LOGGER.trace("Call isNoNextCommand ["+currentObjectCmd.getDtCmd().getId()+"]");
		if(currentDtCmdObject.isNoNextCommand()){

			LOGGER.debug("No ACI command to execute, only PlugIn treatment");

			String id = currentDtCmdObject.getDtCmd().getId();
			// The id is compared by name, so an id that matches no enum constant reaches the error.
			if((EnumBLECommandAvailableForUI.CONFIGURE_OTA_DEVICE.name().equals(id))){
				LOGGER.debug("CONFIGURE_OTA_DEVICE"+ currentDtCmdObject.getDtCmd().getId());
				// A configured OTA device ends at once with OK; CLOSE_COM_PORT and
				// CONFIGURE_OFFLINE_BEACON get no result call here, and any other id gets an
				// error. In every case the current object is then cleared.
				currentDtCmdObject.setResult("OK");
			} else if((EnumBLECommandAvailableForUI.CLOSE_COM_PORT.name().equals(id))
					||(EnumBLECommandAvailableForUI.CONFIGURE_OFFLINE_BEACON.name().equals(id))){

				// Nothing to do
			}else{
				LOGGER.error("Error : sendDtCmd : " + " " + currentDtCmdObject.getDtCmd().getId() + " " + "not known");
				currentDtCmdObject.sendError("Command is not correct");
			}
			/* delete the curent object */
			currentDtCmdObject = null;
		} else {
			LOGGER.trace("Call treatNextAciCmd");
			treatNextAciCmd();
		}

		LOGGER.trace("END");
	}

	@Override
	public void sendACIResp(AciResp resp) {
		LOGGER.trace("send AciResp in resultFromProtocolQueue BEGIN"+ " [" + resp + "]");
		synchronized (DataTreatmentRFPlugin.queueSynchro) {
			// notify wakes only one thread waiting on queueSynchro for each response added.
			resultFromProtocolQueue.addLast(resp);
			DataTreatmentRFPlugin.queueSynchro.notify();
		}
		LOGGER.trace("send AciResp END");
	}

	/**
	 * Expects at least one queued response and handles exactly one per call, so a caller with
	 * several queued must call again.
	 */
	public void processNextResults() {
		boolean waitEndOfAciCmdComplete = true;
		LOGGER.trace("BEGIN");
		//check there is data in the queue
		if(isProtocolQueueEmpty()) {
			LOGGER.error("resultFromProtocolQueue is empty whereas a treatment is required");
			return;
		}

		AciResp aciResp;
		synchronized (DataTreatmentRFPlugin.queueSynchro) {
			aciResp = resultFromProtocolQueue.pollFirst();
		}
		String aciCommandName = AciRespManager.getEventCodeName(aciResp);
		String aciSubEventCode = AciRespManager.getSubEventCodeName(aciResp);
		String aciEcodeValue = AciRespManager.getEcodeValue(aciResp);
		LOGGER.debug("aciRespEventCode = ["+aciCommandName+"]");
		LOGGER.debug("aciRespSubEventCode = ["+aciSubEventCode+"]");
		LOGGER.debug("aciECodeValue = ["+aciEcodeValue+"]");

		//check if aci event or aci cmd_complete response
		if(aciCommandName.equals(ACICMD_HCI_VENDOR_EVENT) 
				|| aciCommandName.equals(ACICMD_HCI_LE_META_EVENT) 
				|| aciCommandName.equals(ACICMD_DISCONNECTION_COMPLETE_EVENT)) {
			// Vendor and disconnection events go through parseEventForNotification first; LE meta
			// events skip that step.
			if(aciCommandName.equals(ACICMD_HCI_VENDOR_EVENT) 
					||aciCommandName.equals(ACICMD_DISCONNECTION_COMPLETE_EVENT)	) {
				parseEventForNotification(aciResp);
			}
			//Send to the DtCmd or the log already sent to DtCmd
			LOGGER.debug("AciResp event name is "+aciCommandName);

			// With no DtCmd in progress the event is only logged through a throwaway object, and
			// waitEndOfAciCmdComplete stays true, so nothing below runs.
			if(currentDtCmdObject == null){
				DtCmdAciCmd tempDtCmdObject = new DtCmdAciCmd();
				tempDtCmdObject.setDataStreamItf(datastreamInterface);
				tempDtCmdObject.feedAciLogOnly(currentAciCommand, aciResp);
			} else {
				waitEndOfAciCmdComplete = currentDtCmdObject.sendACIEventToDTCmdObject(currentAciCommand, aciResp);
			}
		} else {
			//Send to the DtCmd Object
			if(currentDtCmdObject == null){
				// A non-event response with no DtCmd in progress is logged and dropped.
				LOGGER.warn("Warning : currentDtcmdObject is null ");
			} else {
				LOGGER.debug("aciRespList of Event Code ["+aciCommandName+"]");
				waitEndOfAciCmdComplete = currentDtCmdObject.sendACIResultToDTCmdObject(currentAciCommand, aciResp);

			}			
		}
		// false means the DtCmd has finished with the current AciCmd, so the watchdog is stopped
		// before the next step.
		if(!waitEndOfAciCmdComplete){
			/**unload watchdog*/
			AciWatchdog.cancel();

			//currentDtCmdObject can't be null here
			if("".equals(currentDtCmdObject.getErrorCode())){
				if(currentDtCmdObject.isNoNextCommand()){
					LOGGER.debug("["+currentDtCmdObject.getId()+"] during the treatment of AciCmd = "+currentAciCommand.getName());
					currentDtCmdObject.setResult("OK");

					/* delete the current object*/
					currentDtCmdObject = null;
				} else {
					LOGGER.debug("ACI resp is computed. There are more ACI Command to send");
					treatNextAciCmd();
				}
			}
			else{
				// After an error the DtCmd is reset and released, and none of its remaining ACI
				// commands are sent.
				currentDtCmdObject.sendError(currentDtCmdObject.getErrorCode());
				currentDtCmdObject.resetObject();
				currentDtCmdObject = null;
			}
		}
		LOGGER.trace("END");
	}

	private void createInfoAciProtocol(){
		LOGGER.trace("Create ACI Info object BEGIN");		
		AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();
		aciMaster.openACI("", this);

		LOGGER.trace("Create ACI Info object END");
	}

	public void setStopInfoAciProtocol(){
		LOGGER.trace("Delete ACI Info object BEGIN");
		AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();
		aciMaster.closeACI("");	
		LOGGER.trace("Delete ACI Info object END");
	}	

	public boolean isProtocolQueueEmpty(){
		synchronized (DataTreatmentRFPlugin.queueSynchro) {
			return resultFromProtocolQueue.isEmpty();
		}
	}

	/**
	 * Needs currentDtCmdObject to be non-null; each call advances it with getNextCommand and
	 * records the port so that a later indication confirmation goes to the same port.
	 */
	private void treatNextAciCmd(){
		LOGGER.trace("BEGIN");
		//Point to the next command
		currentAciCommand = currentDtCmdObject.getNextCommand();

		//Get the com port chosen by the user on COM PORT parameter.
		String comPort = currentDtCmdObject.getDtCmd().getParameterValue("COM PORT");
		currentComPort = comPort;

		AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();

		/**start watchdog*/
		aciWatchdog.start(currentDtCmdObject.getWatchdogMode());

		//Call SendAciCommand to sent AciCmd to ACI :
		LOGGER.info("Call SendAciCommand to sent AciCmd to ACI with : ["+currentAciCommand.getName()+"] Port: ["+comPort+"]");

		// The watchdog is already running in the mode the DtCmd chose, so a missing answer ends in
		// noAciCmdResponse.
		aciMaster.sendACICommand(currentAciCommand, comPort);
		LOGGER.trace("END");
	}

	/**
	 * Runs when the watchdog expires: it raises the reset flag, reports "No response", empties the
	 * peer cache, forgets the command, clears the queue, resets the DtCmd, lowers the flag and
	 * then wakes every waiter. The two short sleeps leave a 100 ms gap before the error is sent
	 * and another before the state is cleared.
	 */
	public void noAciCmdResponse(){
		LOGGER.trace("Watchdog execution because no AciCmd answer BEGIN");
		synchronized (WATCHDOG_RESET_LOCK) {
			watchdogResetOngoing = true;
		}

		LOGGER.error("XXXXXXX Watchdog Timer OUT XXXXXX");
		// Wait for ACICmd answer
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
			LOGGER.fatal("Sleep interrupted", ex);
			Thread.currentThread().interrupt();
		}

		/**send to DtCmd Error Message*/
		if (currentDtCmdObject != null) {
			currentDtCmdObject.sendError("No response");
		}

		//delete the peer because we have no informations
		PeerDeviceCache.getInstance().flushCache();

		 // Wait for ACICmd answer
		 try {
			 Thread.sleep(100L);
		} catch (InterruptedException ex) {
			LOGGER.fatal("Sleep interrupted", ex);
			Thread.currentThread().interrupt();
		}

		 /**mise a null de la variable currentAciCommand*/
		currentAciCommand = null;

		/** clear aci ack queue*/
		synchronized (DataTreatmentRFPlugin.queueSynchro) {
			// Responses already queued for the abandoned command are dropped so that none are
			// handed to a later command.
			resultFromProtocolQueue.clear();
		}

		/**reinitialisation de la commande DtCmd courante*/
		if(currentDtCmdObject != null){
			currentDtCmdObject.resetObject();
			currentDtCmdObject = null;
		}

		synchronized (WATCHDOG_RESET_LOCK) {
			watchdogResetOngoing = false;
		}

		/** Notify the waiting thread */
		synchronized (DataTreatmentRFPlugin.queueSynchro) {
			// notifyAll wakes every thread waiting on queueSynchro, unlike the single notify in
			// sendACIResp.
			DataTreatmentRFPlugin.queueSynchro.notifyAll();
		}

		LOGGER.trace("Watchdog execution because no AciCmd answer END");
	}

	public Boolean getWatchdogResetOngoing() {
		synchronized (WATCHDOG_RESET_LOCK) {
			return watchdogResetOngoing;
		}
	}

	/**
	 * Returns false when idle or when the DtCmd refuses to abort. If it accepts and still has
	 * commands, the next one is sent with a fresh watchdog start; otherwise the state is cleared
	 * and the watchdog cancelled.
	 */
	public boolean abortCurrentDtcmd() {
		boolean abortStatus = false;
		if (null!=currentDtCmdObject) {
			abortStatus = currentDtCmdObject.abortCommand();
			if (abortStatus) {
				if (!currentDtCmdObject.isNoNextCommand()) {
					this.treatNextAciCmd();
				} else {
					currentDtCmdObject = null;
					currentAciCommand = null;
					AciWatchdog.cancel();
				}
			}
		}
		return abortStatus;
	}

	/** Method to check eventCode and eventSubCode to know if it is necessary to create a notification
	 * @param aciResp
	 */
	private void parseEventForNotification(AciResp aciResp) {
		String aciEcodeValue = AciRespManager.getEcodeValue(aciResp);
		String aciEventCodeValue = AciRespManager.getEventCodeValue(aciResp);
		//Check it is 0x0C0E or 0x0C0F event, or a 0x05 disconnection event
		if (aciEcodeValue.equalsIgnoreCase("0x0C0E") || aciEcodeValue.equalsIgnoreCase("0x0C0F")
				|| aciEventCodeValue.equalsIgnoreCase("0x05")) {
			DtCmdAciCmd tempDtCmdObject = new DtCmdAciCmd();
			tempDtCmdObject.setDataStreamItf(datastreamInterface);
			if (aciEventCodeValue.equalsIgnoreCase("0x05")) {
				tempDtCmdObject.feedAsynchronousDisconnectDataStream(currentAciCommand, aciResp);
			} else {
				tempDtCmdObject.feedGATTasynchronousDataStream(currentAciCommand, aciResp);
			}

			// If 0x0C0E, send GATT_CONFIRM_INDICATION
			if (aciEcodeValue.equalsIgnoreCase("0x0C0E")) {
				String aciConnectHandle = AciRespManager.getConnectionHandleValue(aciResp);
				PeerDevice peerDevice;
				try{
					// If looking up the connection handle throws NullPointerException, the data
					// stream has already been fed but no confirmation is sent.
					peerDevice = PeerDeviceCache.getInstance().findDevice(aciConnectHandle);
				} catch(NullPointerException exception){
					LOGGER.debug("Indication ignored in that case");
					return;
				}

				byte[] param = new byte[2];
				// Copies two bytes from the peer's hexadecimal connection-handle string into the
				// command parameter, and the command goes to the port of the last ACI command
				// sent.
				GenericFunctions.paramCopyBytesFromHexadecimalString(peerDevice.getConnectionHandle(), 2, param, 0);
				AciDeviceMaster.getAciDeviceMaster().sendACICommand(new AciCmd(EGATTCmd.ACI_GATT_CONFIRM_INDICATION, param), currentComPort);
				LOGGER.debug("ACI_GATT_CONFIRM_INDICATION AciCmd is sent for the device [" + peerDevice.getName() + "]");
			}
		}
	}
}
