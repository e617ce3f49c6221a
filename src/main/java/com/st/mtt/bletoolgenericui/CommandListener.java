package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;

/**
 * Gives the results of the DTCommands to the model: the result text with no error on success,
 * "ERROR" with the message on failure.
 */
public class CommandListener {

    final DTCommandResultEventListener myResultListener;

    public CommandListener(Model model) {
        myResultListener = e -> {
            // Only fit for events whose source is a DTCommand; any other source throws
            // ClassCastException.
            DTCommand cmd = (DTCommand) e.getSource();
            String port = cmd.getParameterValue(Constant.CMD_PARAMETER_COM_PORT);
            // A null result or port becomes "", and the error is passed on as it is. An id that no
            // constant holds reaches the model as DEFAULT.
            model.setCommandResult(CommandType.getEnum(cmd.getId()), cmd.getResult() == null ? "" : cmd.getResult(),
                    port == null ? "" : port, cmd.getError());
        };
    }
}
