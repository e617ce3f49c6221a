/*
 * Device command that writes "version" and parses the reply line by line through a three-step
 * state. It waits for the echo, keeps the next non-empty line that is not "Done" as the version,
 * then completes with that version when "Done" arrives. Any line that does not fit the current
 * step yields an error result with the version error code.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the OpenThread "version": the echo, the version line, then "Done".
 */
public class CmdVersion extends DeviceCmd {

	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String CMD = "version";
	private String tempVersion = "";

	/**
	 * Moves ECHO, FIRST_LINE, SECOND_LINE and never goes back, so an instance parses a single
	 * reply.
	 */
	private decodeStep state;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		SECOND_LINE
	}

	public CmdVersion(ItfCmdRequester requester) {
		super(DeviceCmdId.GET_VERSION, requester);
		this.state = decodeStep.ECHO;
	}

	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return version cmd");
		return CMD;
	}

	private static final String ECHO = "version";
	private static final String SECOND_LINE = "Done";

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
		DeviceCmdResult cmdResult = null;

		switch (state) {
		case ECHO:
			if(result.contains(ECHO)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				state = decodeStep.FIRST_LINE;
			}
			break;
		case FIRST_LINE:
			// An empty line or an early "Done" is not taken as the version; it falls through to
			// the error result below.
			if(!result.isEmpty() && !SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				this.tempVersion = result;
				state = decodeStep.SECOND_LINE;
			}
			break;
		case SECOND_LINE:
			if(SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.VERSION, this.tempVersion));
			}
			break;
		default:
			break;
		}
		// Any line out of this sequence means the board did not give its version.
		if(cmdResult == null){
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
			cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_VERSION_ERROR));
		}
		return cmdResult;
	}

	@Override
	public boolean isLogToUi() {
		return false;
	}
}
