/*
 * Lists the data stream names; each one matches a stream id that InitAvailableDataStream
 * registers.
 */
package com.st.mtt.bletoolrfplugin;

public enum EnumBLEDataStreamAvailableForUI {
	AVAILABLE_COM_PORTS,
	ACI_LOGS,
	AVAILABLE_ACICMDS,
	ACICMD_DETAILS,
	SCAN_SERVICES,
	OTA_FLASH_PROGRESS,
	GATT_ATTRIBUTE_VALUE,
	PEER_DISCONNECTION;
}
