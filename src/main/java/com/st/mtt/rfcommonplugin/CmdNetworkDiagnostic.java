/*
 * Builds a "networkdiagnostic get" request for an address made from a mesh prefix and an RLOC
 * value, then decodes the device's one-line answer as a hex string read at fixed offsets after
 * "ans:". For each field, two hex digits give its length in bytes, which is doubled to get a count
 * of characters, and beginning is moved past the field. A good answer always returns the MAC
 * field. When requesterState is 0, the links, leader and children fields are also cut out and
 * returned. Any parsing exception becomes an incomplete result that carries an error code, so the
 * caller's timeout decides what happens next.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdNetworkDiagnostic extends DeviceCmd{

	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String BASECMD = "networkdiagnostic get";
	private String cmd;
	private String tempDiagMac;
	private String tempDiagLinks;
	private String tempDiagLeader = "";
	private String tempDiagChildren;

	/**
	 * 0 asks for all four fields to be decoded; any other value decodes only the MAC.
	 */
	private int requesterState;
	
	private decodeStep state;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		SECOND_LINE,
	}

	public CmdNetworkDiagnostic(String meshPrefix, String rlocAsked, ItfCmdRequester requester, int requesterSate) {
		super(DeviceCmdId.DIAGNOSTIC, requester);
		this.tempDiagLinks = "";
		this.tempDiagMac = "";
		this.tempDiagChildren = "";
		// For example, meshPrefix "fd00:db8" and rlocAsked "400" give "networkdiagnostic get
		// fd00:db8:0:ff:fe00:400 0 5 6 16".
		this.cmd = BASECMD + " "+ meshPrefix +":0:ff:fe00:"+ rlocAsked + " 0 5 6 16";
		this.state = decodeStep.ECHO;
		this.requesterState = requesterSate;
	}

	private static final String ECHO = BASECMD;

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {   	
		DeviceCmdResult cmdResult = null;
		// Only ECHO and FIRST_LINE are handled, and state is not moved past FIRST_LINE. Each later
		// line is therefore decoded as an answer too, and SECOND_LINE is never reached.
		if(state.equals(decodeStep.ECHO)){
			if(result.contains(ECHO)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				state = decodeStep.FIRST_LINE;
			}else{
				LOGGER.warn("echo format unknown, set result to incomplete and do nothing...");
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Superposition of responses"));
			}
		}else if(state.equals(decodeStep.FIRST_LINE)){//warning: the response is parsed at fixed positions after "ans:"
			try{
				// The character 5 places after the start of "ans:" must be '0'. If "ans:" is
				// missing, indexOf returns -1 and the character at index 4 is tested instead.
				if(result.charAt(result.indexOf("ans:") + 5) != '0' ){
					LOGGER.warn("response format unknown, set result to incomplete and do nothing,"
							+ " just wait for the TimeOut in case the right answer comes...");
					cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
					cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Superposition of responses"));
				}else{
					int beginning = result.indexOf("ans:") + 5;
					// Worked example: for "ans: 0008" followed by 16 hex digits, beginning is 5
					// and the digits at 7..8 are "08". That gives 8 bytes, or 16 characters, so
					// the MAC is taken from index 9 to 25.
					int macLength = Integer.parseInt(result.substring(beginning + 2, beginning + 4), 16) * 2;
					this.tempDiagMac = result.substring(beginning + 4, beginning + 4 + macLength);
					
					// Moves past the type and length digits and the value, so beginning points at
					// the next field, which is 25 in the example.
					beginning += macLength + 4;
					
					//Filling the cmd result
					cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
					cmdResult.addParam(new Parameter(ParameterId.MACEXTADDR, this.tempDiagMac));
					
					
					//extra info only requested when requesterState is 0
					if(this.requesterState == 0){
						int linkLength = Integer.parseInt(result.substring(beginning + 2, beginning + 4), 16) * 2;
						// The links value is read from beginning+6, so the first byte of the value
						// is left out.
						this.tempDiagLinks = result.substring(beginning + 6, beginning + 4 + linkLength);
	
						beginning += linkLength + 4;
	
						int leaderLength = Integer.parseInt(result.substring(beginning + 2, beginning + 4),16) * 2;
						// Only the last byte, two hex digits, of the leader field's value is kept.
						this.tempDiagLeader = result.substring(beginning + 2 + leaderLength, beginning + 4 + leaderLength);
						
						beginning += leaderLength + 4;
						int childrenLength = Integer.parseInt(result.substring(beginning + 2, beginning + 4),16) * 2;
						this.tempDiagChildren = result.substring(beginning + 2, beginning + 4 + childrenLength);
						
						//Adding the xtra info to the command result
						cmdResult.addParam(new Parameter(ParameterId.LINKS, this.tempDiagLinks));
						cmdResult.addParam(new Parameter(ParameterId.LEADER, this.tempDiagLeader));
						cmdResult.addParam(new Parameter(ParameterId.CHILDREN, this.tempDiagChildren));
					}
				}
			}catch (Exception e) {
				LOGGER.warn("response format unknown, set result to incomplete and do nothing,"
						+ " just wait for the TimeOut in case the right answer comes...");
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Superposition of responses"));
			}

		}
		return cmdResult;
	}

	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return router list cmd");
		return cmd;
	}
}
