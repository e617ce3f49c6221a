/*
 * Runs the device's "channel" command in one of two modes chosen at construction: reading the
 * current channel or setting a new one. getRaw builds the command text for the mode, and
 * processDeviceResult is fed each reply line in turn and hands it to that mode's line decoder.
 * Both decoders share state, which records the reply line expected next. A read expects an echo, a
 * value line and "Done", while a set expects an echo carrying the new value and then "Done". state
 * is never reset, so one instance decodes a single reply.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdChannelConfig extends DeviceCmd {
	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String BASECMD = "channel";
	
	/**
	 * Starts at ECHO and only moves forward; manageFirstStep and manageSecondStep both read and
	 * advance it.
	 */
	private decodeStep state  = decodeStep.ECHO;
	private enum decodeStep{
		ECHO,
		FIRST_LINE,
		SECOND_LINE
	}
	private enum mainSteps{
		CHECK_ACTUAL,
		CONFIG_NEW
	}
	private String formerChannel = "";
	private mainSteps mainStep;
	private String newChannel;
	private static final String ECHO = "channel";
	private static final String SECOND_LINE = "Done";
	/**********************************************************
	 * 						Constructor						  *
	 **********************************************************/
	public CmdChannelConfig(int step, String channel, ItfCmdRequester requester) {
		super(DeviceCmdId.CHANNEL_CONFIG, requester);
		// The step is used as an ordinal index: 0 gives CHECK_ACTUAL and 1 gives CONFIG_NEW, and
		// any other value throws ArrayIndexOutOfBoundsException.
		this.mainStep = mainSteps.values()[step];
		newChannel = channel;
	}

	/**********************************************************
	 * 					methods of super class				  *
	 **********************************************************/

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
		// Stays null whenever the chosen decoder returns no result for the line.
		DeviceCmdResult cmdResult = null;
		switch (mainStep) {
		case CHECK_ACTUAL:
			cmdResult = manageFirstStep(result);
			break;
		case CONFIG_NEW:
			cmdResult = manageSecondStep(result);
			break;
		}
		return cmdResult;
	}

	public DeviceCmdResult manageFirstStep(String result){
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
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			// The whole line after the echo is taken as the current channel, without any check.
			formerChannel = result;
			state = decodeStep.SECOND_LINE;
			break;
		case SECOND_LINE:
			// Any line that is not exactly "Done" only logs a warning and returns null, so state
			// stays at SECOND_LINE and a later "Done" can still complete the read.
			if(SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.CHANNEL, formerChannel));

			}
			else{
				LOGGER.warn("ERREUR POUR AVOIR LE CHANNEL ACTUEL");
			}
			break;
		default:
			break;
		}
		return cmdResult;
	}

	public DeviceCmdResult manageSecondStep(String result){
		DeviceCmdResult cmdResult = null;
		switch (state) {
		case ECHO:
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			// The echo must include the value being set; for example newChannel "15" needs
			// "channel 15". FIRST_LINE is skipped because a set returns no value line.
			if(result.contains(ECHO +" "+ newChannel)){
				state = decodeStep.SECOND_LINE;
			}
			break;
		case SECOND_LINE:
			if(SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
			}
			else{
				LOGGER.warn("ERREUR POUR DEFINIR LE NOUVEAU CHANNEL");
			}
			break;
		default:
			break;
		}
		return cmdResult;
	}


	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return channel config cmd");
		// For example, newChannel "15" in CONFIG_NEW mode gives "channel 15".
		if(mainStep.equals(mainSteps.CHECK_ACTUAL))
			return BASECMD;
		else 
			return BASECMD + " "+ this.newChannel;
	}

}
