/*
 * Builds the catalogue of data streams the plugin offers, once per instance, keys it by each
 * stream's getId(), and hands out copies of it. Three streams get text columns declared up front;
 * the other five are created with no items. getAvailableDataStream copies the map, so callers can
 * add or remove entries without touching the catalogue, but the DTDataStream objects themselves
 * are shared with it.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDataStream implements ConstantsDef{

	private static final Logger logger = LogManager.getLogger(InitAvailableDataStream.class.getName());

	/**
	 * Filled only by the constructor; the key is whatever getId() returns, so two streams with
	 * equal ids would leave only the one put last.
	 */
	private HashMap<String, DTDataStream> dtAvailableDataStreams;

	public InitAvailableDataStream(){
		logger.trace("BEGIN");
		dtAvailableDataStreams = new HashMap<>();

		//------------------ AVAILABLE_COM_PORTS ------------------
		DTDataItem diComPortNames = new DTDataItem("List", DTDataItem.dtType.TEXT);
		// The single item is passed to the stream constructor here instead of going through
		// addItem.
		DTDataStream dsComPorts = new DTDataStream("AVAILABLE_COM_PORTS", diComPortNames);
		dtAvailableDataStreams.put(dsComPorts.getId(), dsComPorts);

		//------------------ ACI_LOGS ------------------
		DTDataStream dsAciLog = new DTDataStream("ACI_LOGS");
		// Items go in as COM PORT, Number, Time, Type, Raw, the same order as the comPort,
		// numberOfAciCmd, time, Type, aciResp parameters of the five-argument feedAciLogDataStream
		// in ItfFeedDs.
		DTDataItem aciLogComPort = new DTDataItem("COM PORT", DTDataItem.dtType.TEXT);
		dsAciLog.addItem(aciLogComPort);
		DTDataItem aciLogNumber = new DTDataItem("Number", DTDataItem.dtType.TEXT);
		dsAciLog.addItem(aciLogNumber);
		DTDataItem aciTime = new DTDataItem("Time", DTDataItem.dtType.TEXT);
		dsAciLog.addItem(aciTime);
		DTDataItem aciType = new DTDataItem("Type", DTDataItem.dtType.TEXT);
		dsAciLog.addItem(aciType);
		DTDataItem aciRaw = new DTDataItem("Raw", DTDataItem.dtType.TEXT);
		dsAciLog.addItem(aciRaw);
		dtAvailableDataStreams.put(dsAciLog.getId(), dsAciLog);

		//------------------ AVAILABLE_ACICMDS ------------------
		DTDataStream dsAvailableAciCmds = new DTDataStream("AVAILABLE_ACICMDS");
		DTDataItem diAvailableAciCmds = new DTDataItem("ACI commands name", DTDataItem.dtType.TEXT);
		dsAvailableAciCmds.addItem(diAvailableAciCmds);
		dtAvailableDataStreams.put(dsAvailableAciCmds.getId(), dsAvailableAciCmds);

		//------------------ ACICMD_DETAILS ------------------
		DTDataStream dsAciCmdDetails = new DTDataStream("ACICMD_DETAILS");
		// This stream and the four registered after it start with no declared items.
		dtAvailableDataStreams.put(dsAciCmdDetails.getId(), dsAciCmdDetails);

		//------------------ SCAN_SERVICES ------------------
		DTDataStream dsScanServices = new DTDataStream("SCAN_SERVICES");
		dtAvailableDataStreams.put(dsScanServices.getId(), dsScanServices);

		//------------------ OTA_FLASH_PROGRESS ------------------
		DTDataStream dsOtaFlashProgress = new DTDataStream("OTA_FLASH_PROGRESS");
		dtAvailableDataStreams.put(dsOtaFlashProgress.getId(), dsOtaFlashProgress);

		//------------------ GATT_ATTRIBUTE_VALUE ------------------
		DTDataStream dsGattAttributeValue = new DTDataStream("GATT_ATTRIBUTE_VALUE");
		dtAvailableDataStreams.put(dsGattAttributeValue.getId(), dsGattAttributeValue);

		//------------------ PEER_DISCONNECTION ------------------
		DTDataStream dsPeerDisconnect = new DTDataStream("PEER_DISCONNECTION");
		dtAvailableDataStreams.put(dsPeerDisconnect.getId(), dsPeerDisconnect);

		logger.trace("END");
	}

	public Map<String, DTDataStream> getAvailableDataStream(){
		logger.trace("BEGIN");
		// A new map on each call; when the field is null, the error is logged and an empty map is
		// returned.
		HashMap<String, DTDataStream> result = new HashMap<>();

		if(dtAvailableDataStreams != null){
			result.putAll(dtAvailableDataStreams);
		} else {
			logger.error("dtAvailableDataStreams is null");
		}

		logger.trace("END");
		return result;
	}
}
