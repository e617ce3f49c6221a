/*
 * Declares the callbacks that push ACI traffic, port names, command details, scan results, OTA
 * progress, GATT values and disconnections into the plugin's data streams. ACIManager receives an
 * implementation and hands it to the temporary DtCmdAciCmd objects it builds for events.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;

public interface ItfFeedDs{

	boolean feedAciLogDataStream(String comPort, String numberOfAciCmd, String time, String Type, AciResp aciResp);

	boolean feedAciLogDataStream(String comPort, String typInterface, AciResp aciResp);

	boolean feedAvailableComPortDataStream(String comPortName);

	boolean feedAciCmdDetailsStream(AciResp aciResp);

	void feedScanServicesDataStream(String devDetails);

	void feedOtaFlashProgressDataStream(String progress);

	void feedGATTAttributeDataStream(AciResp aciResp);

	void feedPeerDisconnectDataStream(AciResp aciResp);

	boolean dtFeedAvailAciCmdsDataStream(String aciCmdNamesList, Version version);

	Version getBLEStackVersion();

}
