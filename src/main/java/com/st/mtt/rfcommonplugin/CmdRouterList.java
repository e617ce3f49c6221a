/*
 * Sends "router list" and decodes the reply one line at a time: the echo, one line of router ids,
 * then "Done". The ids line is stored in tempRouterList and returned as-is as a ROUTERLIST
 * parameter once "Done" arrives. An empty ids line gives a not-connected error. A line that does
 * not start with a short number gives an overlapping-responses error.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdRouterList extends DeviceCmd {

	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String CMD = "router list";
	private decodeStep state;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		SECOND_LINE
	}
	private String tempRouterList = "";
	
	public CmdRouterList(ItfCmdRequester requester) {
		super(DeviceCmdId.ROUTERLIST, requester);
		this.state = decodeStep.ECHO;
	}

	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return router list cmd");
		return CMD;
	}
	
	private static final String ECHO = "router list";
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
			// The empty case is tested first, because charAt(0) on an empty line would throw.
			if(result.equals("")){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Board not connected to a network"));	
			}
			else{
				int asciiFirstChar = result.charAt(0);
				// The line must start with a digit ('0'..'9' are 48..57), and its first id must be
				// at most 2 characters, alone on the line or followed by a space.
				if(asciiFirstChar <= 57 && asciiFirstChar >= 48 && result.split(" ")[0].length() <= 2){
					// For example, "12 45" is accepted. "123 4" fails the length test, and "Done"
					// fails the digit test.
					cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
					// The line is kept exactly as received, without splitting it into ids.
					this.tempRouterList = result;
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
				cmdResult.addParam(new Parameter(ParameterId.ROUTERLIST, this.tempRouterList));
			}
			break;
		default:
			break;
		}
		return cmdResult;
	}
}
