/*
 * Answers a query for the parameters of one OpenThread CLI command. It clones the THREAD_CMD_PARAM
 * stream, adds nine items describing each parameter, confirms the items and sets the result "OK",
 * or sends "Error" when the stream is not active.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;
import com.st.mtt.rfthreadstandard.api.API;

import java.util.List;

/**
 * Gives the parameters of a command of the OpenThread CLI on THREAD_CMD_PARAM, nine items for each.
 */
public class DtCmdCliCmdParam extends DtCmdAbstract implements ConstantsDefThread {

    public DtCmdCliCmdParam() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        DTDataStream stream = pluginItf.getDataStream(DATASTREAM_THREAD_CMD_PARAM);
        if (stream == null) {
            sendError("Error");
            return;
        }
        // The path comes from the Thread_Command parameter; the parameter list is read from the
        // API's CLI description, not from the board.
        List<API.CliParam> params = API.getCliCommand(getDtCmd().getParameterValue(PARAM_THREAD_COMMAND)).params;
        DTDataStream ds = stream.clone();
        // Item names carry the parameter index, so the second parameter gives
        // DSI_THREAD_CMD_PARAM_NAME_1 through DSI_THREAD_CMD_PARAM_PICKLIST_1; a command with no
        // parameters gives an empty clone.
        for (int i = 0; i < params.size(); i++) {
            API.CliParam param = params.get(i);
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_NAME_" + i, param.name));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_TYPE_" + i, param.type));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_MIN_" + i, param.min));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_MAX_" + i, param.max));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_DEFAULT_" + i, param.defaultValue));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_OPTIONAL_" + i, String.valueOf(param.optional)));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_INFO_" + i, param.info));
            // The current value is always sent empty, since no value is read from the board here.
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_CURRENT_VALUE_" + i, ""));
            ds.addItem(new DTDataItem("DSI_THREAD_CMD_PARAM_PICKLIST_" + i, param.picklist));
        }
        ds.confirmItemChanges();
        setResult("OK");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdCliCmdParam();
    }
}
