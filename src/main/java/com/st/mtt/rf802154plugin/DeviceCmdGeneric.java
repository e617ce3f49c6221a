package com.st.mtt.rf802154plugin;

import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadstandard.api.API;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command of the 802.15.4 CLI of the board: "<command word> <parameters>", the parameters in the
 * order channel, power, frame, number of frames, option. The board answers with lines
 * "<name>: <value>", the names being the Parameter names, and ends with "Result: <n>": 0 is
 * complete, another value an error (with the "ErrorCode" line when the board gives one).
 */
public class DeviceCmdGeneric extends DeviceCmd {

    private static final Logger LOGGER = LogManager.getLogger(DeviceCmdGeneric.class.getName());

    /**
     * The board reads parameters by position, in this order.
     */
    private static final Parameter.ParameterId[] PARAM_ORDER = {Parameter.ParameterId.CHANNEL,
        Parameter.ParameterId.TX_LEVEL, Parameter.ParameterId.TX_FRAME, Parameter.ParameterId.NB_FRAME,
        Parameter.ParameterId.FRAME_OPTION};
    private static final String SEPARATOR = ": ";

    private final List<Parameter> received = new ArrayList<>();

    public DeviceCmdGeneric(DeviceCmdId id, ItfCmdRequester requester) {
        super(id, requester);
    }

    @Override
    public String getRaw(API standard) {
        StringBuilder raw = new StringBuilder(id.getName());
        for (Parameter.ParameterId paramId : PARAM_ORDER) {
            // Undefined or empty parameters are left out with their space. A channel of 11 and 100
            // frames alone give "<name> 11 100".
            if (isDefined(paramId) && !getParam(paramId).getString().isEmpty()) {
                raw.append(' ').append(getParam(paramId).getString());
            }
        }
        LOGGER.trace("getRaw " + raw);
        return raw.toString();
    }

    @Override
    public DeviceCmdResult processDeviceResult(String result, API standard) {
        int separator = result.indexOf(SEPARATOR);
        // The line is split at the first ": ". A line with no separator, or a name that
        // Parameter.getId does not map, gives null.
        Parameter.ParameterId paramId = separator < 0 ? null : Parameter.getId(result.substring(0, separator).trim());
        if (paramId == null) {
            // The echo and the lines that carry no value.
            return null;
        }
        Parameter param = new Parameter(paramId, result.substring(separator + SEPARATOR.length()).trim());
        // Values build up over the lines of one run and are never cleared, so one object serves
        // one command.
        received.add(param);
        if (paramId != Parameter.ParameterId.CMD_RESULT) {
            return new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        }
        // Only exactly "0" after trimming succeeds: "Result: 0" completes, "Result: 3" is an
        // error.
        boolean success = "0".equals(param.getString());
        DeviceCmdResult cmdResult = new DeviceCmdResult(id,
                success ? DeviceCmdResult.ResultStatus.RESULT_COMPLETE : DeviceCmdResult.ResultStatus.RESULT_ERROR);
        if (!success) {
            // The undefined code goes first; an ErrorCode line from the board follows it among the
            // received values.
            cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_UNDEFINED));
        }
        for (Parameter value : received) {
            cmdResult.addParam(value);
        }
        return cmdResult;
    }
}
