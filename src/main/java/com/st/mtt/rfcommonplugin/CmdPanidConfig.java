/*
 * Runs the device's "panid" command in one of two modes chosen at construction: reading the
 * current PAN ID or setting a new one. getRaw builds the command text for the mode, and
 * processDeviceResult sends each reply line to that mode's decoder, which works through the shared
 * state. When a read sees an echo without "panid", it records this in echoError and still consumes
 * the value line and the final line, so the line count stays aligned. The last line then produces
 * an error result. A set recognises a reply containing "Error" and ends with an error result.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdPanidConfig extends DeviceCmd {
	/**
	 * Set only in read mode when the echo line lacks "panid". It then makes the final line produce
	 * an error result, even when that line is "Done".
	 */
	private boolean echoError = false;
	private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
	private static final String BASECMD = "panid";
	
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
	private String formerPanid = "";
	private mainSteps mainStep;
	private String newPanid;
	private static final String ECHO = "panid";
	private static final String SECOND_LINE = "Done";
	/**********************************************************
	 * 						Constructor						  *
	 **********************************************************/
	public CmdPanidConfig(int step, String panid, ItfCmdRequester requester) {
		super(DeviceCmdId.PANID_CONFIG, requester);
		// The step is used as an ordinal index: 0 gives CHECK_ACTUAL and 1 gives CONFIG_NEW, and
		// any other value throws ArrayIndexOutOfBoundsException.
		this.mainStep = mainSteps.values()[step];
		newPanid = panid;
	}

	/**********************************************************
	 * 					methods of super class				  *
	 **********************************************************/

	@Override
	public DeviceCmdResult processDeviceResult(String result, API standard) {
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
			if(result.contains(ECHO)){
				state = decodeStep.FIRST_LINE;
			}
			else{
				LOGGER.warn("ERREUR DANS L'ECHO DE LA COMMANDE PANID");
				echoError = true;
                // The state still moves forward, so the next line is read as the value and the
                // line after it as the final line.
                state = decodeStep.FIRST_LINE;
			}
			break;
		case FIRST_LINE:
			cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
			// The whole line is kept as the current PAN ID, without any check.
			formerPanid = result;
			state = decodeStep.SECOND_LINE;
			break;
		case SECOND_LINE:
			// Success needs both an exact "Done" and a good echo. Any other final line ends the
			// read with an error result rather than waiting.
			if(SECOND_LINE.equals(result) && !echoError){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
				cmdResult.addParam(new Parameter(ParameterId.PANID, formerPanid));
			}
			else{
				LOGGER.warn("ERREUR POUR AVOIR LE PANID ACTUEL");
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
                cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Error"));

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
			// The echo must include the value being set; for example newPanid "1234" needs "panid
			// 1234". FIRST_LINE is skipped because a set returns no value line.
			if(result.contains(ECHO +" "+ newPanid)){
				state = decodeStep.SECOND_LINE;
			}
			break;
		case SECOND_LINE:
			if(SECOND_LINE.equals(result)){
				cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
			}
            else if(result.contains("Error")){
                cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
                cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Parameter not correct"));
            }
			else{
				LOGGER.warn("ERREUR POUR DEFINIR LE NOUVEAU PANID");
			}
			break;
		default:
			break;
		}
		return cmdResult;
	}


	@Override
	public String getRaw(API deviceInfo) {
		LOGGER.trace("getRaw return panid config cmd");
		// For example, newPanid "1234" in CONFIG_NEW mode gives "panid 1234".
		if(mainStep.equals(mainSteps.CHECK_ACTUAL))
			return BASECMD;
		else 
			return BASECMD + " "+ this.newPanid;
	}

}
