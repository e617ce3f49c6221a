/*
 * Maps every command the UI can request to the ItfDtCmd object that carries it out. Each constant
 * builds its object once, when the enum is initialized, and getDtCmdObject returns that same
 * instance on every call, so any state kept inside a command object is shared by all users of that
 * constant. ACIManager.sendDtCmd compares a command id with the name() of CONFIGURE_OTA_DEVICE,
 * CLOSE_COM_PORT and CONFIGURE_OFFLINE_BEACON, so renaming those constants changes how those
 * commands are handled.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciCheckRequest;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciClose;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciCmd;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciCmdDetailsRequest;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciGetVersions;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvertisingEnable;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvertisingInitDevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvertisingSetup;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOTADevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOfflineBeacon;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOnlineBeacon;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdFlashOTADevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdGetRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdHciReset;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdOpen;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerConnect;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerDisconnect;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerNotifyCharac;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerReadCharac;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerWriteCharac;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdScanOTADevices;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartRX;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartRxRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartTX;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartTone;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopRX;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopRxRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopScan;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopTX;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopTone;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfDtCmd;

public enum EnumBLECommandAvailableForUI {
	/**
	 * Constant order fixes ordinal() and values() order, and the command objects are constructed
	 * in this order when the enum class is initialized.
	 */
	OPEN_COM_PORT(new DtCmdOpen()),
	HCI_RESET(new DtCmdHciReset()),
	GET_VERSIONS(new DtCmdAciGetVersions()),
	START_TONE(new DtCmdStartTone()),
	STOP_TONE(new DtCmdStopTone()),
	ACI_CMD(new DtCmdAciCmd()),
	START_TX(new DtCmdStartTX()),
	START_RX(new DtCmdStartRX()),
	STOP_RX(new DtCmdStopRX()),
	STOP_TX(new DtCmdStopTX()),
	GET_ACICMD_DETAILS(new DtCmdAciCmdDetailsRequest()),
	CHECK_ACICMD_DETAILS(new DtCmdAciCheckRequest()),
	STOP_SCAN(new DtCmdStopScan()),
	CLOSE_COM_PORT(new DtCmdAciClose()),
	SCAN_OTA_DEVICES(new DtCmdScanOTADevices()),
	CONFIGURE_OTA_DEVICE(new DtCmdConfigureOTADevice()),
	FLASH_OTA_DEVICE(new DtCmdFlashOTADevice()),
	CONFIGURE_ONLINE_BEACON(new DtCmdConfigureOnlineBeacon()),
	CONFIGURE_OFFLINE_BEACON(new DtCmdConfigureOfflineBeacon()),
	GET_RSSI(new DtCmdGetRssi()),
	START_RX_RSSI(new DtCmdStartRxRssi()),
	STOP_RX_RSSI(new DtCmdStopRxRssi()),
	ADVERTISING_ENABLE(new DtCmdAdvertisingEnable()),
	ADVERTISING_INIT_DEVICE(new DtCmdAdvertisingInitDevice()),
	ADVERTISING_SETUP(new DtCmdAdvertisingSetup()),
	PEER_CONNECT(new DtCmdPeerConnect()),
	PEER_DISCONNECT(new DtCmdPeerDisconnect()),
	PEER_READ(new DtCmdPeerReadCharac()),
	PEER_WRITE(new DtCmdPeerWriteCharac()),
	PEER_NOTIFY(new DtCmdPeerNotifyCharac());

	/**
	 * Set by the constant's initializer and never reassigned, so it holds one object for the whole
	 * run.
	 */
	private final ItfDtCmd dtCmdObject;

	EnumBLECommandAvailableForUI(ItfDtCmd dtCmdObject) {
		this.dtCmdObject = dtCmdObject;
	}

	/**
	 * Returns the shared instance rather than a fresh command, so two callers of the same constant
	 * work on the same object.
	 */
	public ItfDtCmd getDtCmdObject() {
		return dtCmdObject;
	}
}
