package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfthreadstandard.api.API;

/**
 * Sends a CLI line as typed; it is complete when the board echoes it. The lines that follow are
 * output for the user interface.
 */
public class CmdCliLine extends DeviceCmd {

	private final String line;

	/**
	 * The line is written as given and is also the echo that completes it.
	 */
	public CmdCliLine(String line, ItfCmdRequester requester) {
		super(DeviceCmdId.SEND_CMD_LINE, requester);
		this.line = line;
	}

	@Override
	public String getRaw(API deviceInfo) {
		return line;
	}

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
		// Lines before the echo are output of an earlier command.
		if(result.contains(line)){
			return new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
		}
		// Null keeps the command in flight and restarts its timeout. contains lets the echo match
		// with text around it.
		return null;
	}
}
