package com.st.mtt.rfcommonplugin;

import java.util.HashMap;

/**
 * Result of a device command, with the parameters read from the board.
 */
public class DeviceCmdResult {

    /**
     * RfDevice treats INCOMPLETE as progress and hands only COMPLETE or ERROR to the requester.
     */
    public enum ResultStatus {
        RESULT_COMPLETE, RESULT_INCOMPLETE, RESULT_ERROR
    }

    private final DeviceCmd.DeviceCmdId cmdId;
    private final ResultStatus resStatus;
    /**
     * At most one parameter per id.
     */
    private final HashMap<Parameter.ParameterId, Parameter> parameters = new HashMap<>();

    /**
     * A new result has no parameters, so getParam gives null until one is added.
     */
    public DeviceCmdResult(DeviceCmd.DeviceCmdId cmdId, ResultStatus resStatus) {
        this.cmdId = cmdId;
        this.resStatus = resStatus;
    }

    /**
     * Add a parameter; it replaces one of the same id.
     */
    public void addParam(Parameter param) {
        parameters.put(param.getId(), param);
    }

    /**
     * @return the parameter, or null when the result has none of this id
     */
    public Parameter getParam(Parameter.ParameterId id) {
        return parameters.get(id);
    }

    public ResultStatus getResStatus() {
        return resStatus;
    }
}
