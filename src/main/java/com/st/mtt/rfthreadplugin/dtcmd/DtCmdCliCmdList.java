/*
 * Answers a query about one OpenThread CLI command without contacting the board. It clones the
 * THREAD_CMD_LIST stream and fills the clone with the command path, the getter flag, the help text
 * and one numbered item per sub-command. It then confirms the items and sets the result "OK", or
 * sends "Error" when the stream is not active.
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
 * Gives a command of the OpenThread CLI on THREAD_CMD_LIST: its path, getter flag, help text and
 * the words of its sub-commands. An unknown path gives no sub-command.
 */
public class DtCmdCliCmdList extends DtCmdAbstract implements ConstantsDefThread {

    public DtCmdCliCmdList() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        DTDataStream stream = pluginItf.getDataStream(DATASTREAM_THREAD_CMD_LIST);
        if (stream == null) {
            sendError("Error");
            return;
        }
        String path = getDtCmd().getParameterValue(PARAM_THREAD_COMMAND);
        API.CliCommand cmd = API.getCliCommand(path);
        // A clone is filled because the registered stream has no items; each query gets its own
        // set of items.
        DTDataStream ds = stream.clone();
        ds.addItem(new DTDataItem("DSI_THREAD_CMD_NAME", path));
        ds.addItem(new DTDataItem("DSI_THREAD_CMD_IS_GETTER", String.valueOf(cmd.getter)));
        ds.addItem(new DTDataItem("DSI_THREAD_CMD_INFO", cmd.info));
        List<String> subCommands = API.getCliSubCommands(path);
        // Sub-command items are numbered from 0: two sub-commands give DSI_THREAD_SUBCMD_0 and
        // DSI_THREAD_SUBCMD_1.
        for (int i = 0; i < subCommands.size(); i++) {
            ds.addItem(new DTDataItem("DSI_THREAD_SUBCMD_" + i, subCommands.get(i)));
        }
        ds.confirmItemChanges();
        setResult("OK");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdCliCmdList();
    }
}
