/*
 * Sends "ipaddr" and decodes the reply one line at a time: the echo, one address line, then
 * "Done". processDeviceResult moves state through these three steps and holds the address in
 * tempIpAddr until "Done" arrives. It is then returned as an IPADDR parameter. An address line
 * that does not fit the expected shape ends the command with an error result.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdIpAddr extends DeviceCmd {

	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String CMD = "ipaddr";
	private String tempIpAddr = "";
	
	private decodeStep state;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		WAITING_FOR_DONE,
	}
	
	public CmdIpAddr(ItfCmdRequester requester) {
		super(DeviceCmdId.IPADDR, requester);
		state = decodeStep.ECHO;
	}

	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return router list cmd");
		return CMD;
	}
	
	private static final String ECHO = "ipaddr";
	private static final String LAST_LINE = "Done";

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
		DeviceCmdResult cmdResult = null;
		
		switch (state) {
		case ECHO:
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			// Lines that arrive before the echo get an incomplete result and do not change state.
			if(result.contains(ECHO)){
				state = decodeStep.FIRST_LINE;
			}
			break;
		case FIRST_LINE:
			
			// A line without ':', such as a "Done" with no address before it, carries no address.
			int indexOfSemiColumn = result.indexOf(':');
			if(indexOfSemiColumn < 0){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "No IP address"));
			} else if(result.substring(0, indexOfSemiColumn).length() <= 4){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				// Only this first address line is stored, and every later line is only checked for
				// "Done".
				this.tempIpAddr = result;
				state = decodeStep.WAITING_FOR_DONE;
			}else{
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Superposition of responses"));
			}	
			
			break;
		case WAITING_FOR_DONE:
			
			if(LAST_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.IPADDR, this.tempIpAddr));
			}
			else{
				// Any line other than "Done" keeps the command waiting, with the stored address
				// unchanged.
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			}	
			break;
		default:
			break;
		}
		return cmdResult;
	}
}
