/*
 * Sends "rloc16" and decodes the reply one line at a time: the echo, one value line, then "Done".
 * The value is held in tempRloc16 and returned as an RLOC16 parameter once "Done" arrives. A value
 * of "fffe" ends with a not-connected error, and a value line of any length other than four ends
 * with an overlapping-responses error.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdRloc16 extends DeviceCmd {

	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String CMD = "rloc16";
	private String tempRloc16 = "";
	
	private decodeStep state;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		SECOND_LINE
	}
	
	public CmdRloc16(ItfCmdRequester requester) {
		super(DeviceCmdId.RLOC16, requester);
		this.state = decodeStep.ECHO;
	}

	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return router list cmd");
		return CMD;
	}
	
	private static final String ECHO = "rloc16";
	private static final String SECOND_LINE = "Done";

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
		DeviceCmdResult cmdResult = null;
		
		switch (state) {
		case ECHO:
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			// Lines that arrive before the echo get an incomplete result and leave state at ECHO.
			if(result.contains(ECHO)){
				state = decodeStep.FIRST_LINE;
			}
			break;
		case FIRST_LINE:
			// This is checked before the length test because "fffe" is itself four characters long
			// and would otherwise be accepted.
			if(result.equals("fffe")){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Board not connected to a network"));	
			}
			else{
				// For example, "0400" is kept. "0400Done" has 8 characters and is reported as
				// overlapping responses.
				if(result.length() == 4){
					cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
					this.tempRloc16 = result;
					state = decodeStep.SECOND_LINE;
				}else{
					cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
					cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Superposition of responses"));
				}		
			}
			break;
		case SECOND_LINE:
			// Any line other than "Done" returns null, and the command keeps waiting with state
			// unchanged.
			if(SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.RLOC16, this.tempRloc16));
			}
			break;
		default:
			break;
		}
		return cmdResult;
	}
}
