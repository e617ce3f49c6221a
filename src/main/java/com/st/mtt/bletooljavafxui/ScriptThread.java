package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import javafx.util.Pair;

/**
 * Script of OpenThread CLI lines: Send(<command line>) sends the line as it is, spaces included.
 */
public class ScriptThread extends Script {

    public ScriptThread(FXMLController mainFxmlCtrl, ModelFx model, Controller controller) {
        super(mainFxmlCtrl, model, controller);
    }

    @Override
    protected void scriptSendCommand(Pair<Integer, String> scriptLinePair) {
        String line = getScriptParameters(scriptLinePair.getValue());
        // An empty Send parameter is reported instead of sending an empty command line.
        if (line.isEmpty()) {
            displayScriptError(scriptLinePair);
        } else {
            model.setScriptNextLine(line);
            controller.sendThreadCommandLine(line);
        }
    }

    /**
     * A Send line keeps the spaces of its command line.
     */
    @Override
    protected String cleanScriptLine(String line) {
        String trimmed = line.trim();
        // Every other line goes to the parent cleaner untrimmed. Only Send lines skip it, so the
        // spaces inside the command survive.
        return trimmed.startsWith(SCRIPT_SEND) ? trimmed : super.cleanScriptLine(line);
    }
}
