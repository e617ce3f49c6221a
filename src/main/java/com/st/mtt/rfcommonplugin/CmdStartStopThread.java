/*
 * Sends "thread start" or "thread stop", depending on the purpose given at construction, and
 * decodes the echo followed by "Done". getRaw and processDeviceResult both branch on purpose, so
 * an instance handles only one direction. Only the exact string "START" selects start, and any
 * other value, such as "start", selects stop. On start, every line after the echo ends the
 * command, with an error unless the line is "Done". On stop, non-"Done" lines only log a warning
 * and return null.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmdStartStopThread extends DeviceCmd {
    private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
    private static final String BASECMD = "thread";
    private String purpose = "START";

    private decodeStep state;

    private enum decodeStep {
        ECHO,
        SECOND_LINE
    }

    public CmdStartStopThread(String purpose, ItfCmdRequester requester) {
        super(DeviceCmdId.START_STOP_THREAD, requester);
        // purpose must not be null, because equals is called on it in getRaw and
        // processDeviceResult.
        this.purpose = purpose;
        this.state = decodeStep.ECHO;
    }

    @Override
    public String getRaw(API deviceInfo) {
        LOGGER.trace("getRaw return router list cmd");
        if(purpose.equals("START"))
            return ECHO1;
        else return ECHO2;
    }

    private static final String ECHO1 = "thread start";
    private static final String ECHO2 = "thread stop";
    private static final String SECOND_LINE = "Done";

    @Override
    public DeviceCmdResult processDeviceResult(String result, API standard) {
        DeviceCmdResult cmdResult = null;
        if(purpose.equals("START"))
            cmdResult = manageStartResult(result);
        else cmdResult = manageStopResult(result);
        return cmdResult;
    }

    public DeviceCmdResult manageStartResult(String result){
        DeviceCmdResult cmdResult = null;
        switch (state) {
            case ECHO:
                cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
                // Lines that arrive before the "thread start" echo get an incomplete result and
                // leave state at ECHO.
                if(result.contains(ECHO1)){
                    state = decodeStep.SECOND_LINE;
                }
                break;
            case SECOND_LINE:
                if(SECOND_LINE.equals(result)){
                    cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
                }
                else if(result.contains("Error")){
                    cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
                    cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Unable to start thread because panid is not configured yet"));
                }else{
                    cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_ERROR);
                    cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE, "Error"));
                LOGGER.warn("ERREUR POUR THREAD START");
            }
                break;
            default:
                break;
        }
        return cmdResult;
    }

    public DeviceCmdResult manageStopResult(String result){
        DeviceCmdResult cmdResult = null;
        switch (state) {
            case ECHO:
                // Unlike start, stop returns null instead of an incomplete result for lines that
                // arrive before its echo.
                if(result.contains(ECHO2)){
                    cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_INCOMPLETE);
                    if(result.contains(ECHO2)){
                        state = decodeStep.SECOND_LINE;
                    }
                }
                break;
            case SECOND_LINE:
                if(SECOND_LINE.equals(result)){
                    cmdResult = new DeviceCmdResult(id, ResultStatus.RESULT_COMPLETE);
                }
                else{
                    LOGGER.warn("ERREUR POUR THREAD STOP");
                }
                break;
            default:
                break;
        }
        return cmdResult;
    }
}
