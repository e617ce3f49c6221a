/*
 * Interprets a line-based text script that drives ACI commands. loadfile reads the script file
 * into the model as (file line index, text) pairs, and processNextLine runs one pair by
 * dispatching on its leading keyword to the Wait, Send, Pause, Loop or EndLoop handler. Progress
 * is held in the static ModelFx.scriptReadLinePropty counter. Handlers move it forward by one, set
 * it back to a loop start, or leave it unchanged on error, Send and Pause. Loop variables are kept
 * by name in scriptElements, while loopList stacks the names of open loops so EndLoop acts on the
 * innermost one. Text in parentheses, and Pause text in quotes, gets [name] and [&name] references
 * replaced by the current decimal or hexadecimal value before use.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Script {

    private static final Logger LOGGER = LogManager.getLogger(Script.class.getName());

    public static final String SCRIPT_WAIT = "Wait";
    public static final String SCRIPT_SEND = "Send";
    public static final String SCRIPT_SEPARATOR = ";";
    public static final String SCRIPT_COMMENT = "#";
    public static final String SCRIPT_PAUSE = "Pause";
    public static final String SCRIPT_LOOP = "Loop";
    public static final String SCRIPT_ENDLOOP = "EndLoop";
    /**
     * Variable references are written [name] for a decimal value and [&name] for a hexadecimal
     * one.
     */
    public static final String SCRIPT_DECIMAL_VAR_START = "[";
    public static final String SCRIPT_HEXADECIMAL_VAR_START = "[&";
    public static final String SCRIPT_VAR_END = "]";
    public static final String SCRIPT_PAUSE_COMMENT = "\"";
    public static final String SCRIPT_EXTENSION_DESC = "Text Files";
    public static final String SCRIPT_EXTENSION_VAL = "*.txt";
    public static final String SCRIPT_VERDICT_EXTENSION_DESC = "Text Files";
    public static final String SCRIPT_VERDICT_EXTENSION_VAL = "*.txt";
    public static final String SCRIPT_POPUP_TITLE = "SCRIPT";
    public static final String SCRIPT_PAUSE_TEXT = "Pause";
    public static final String INVALID_CMD_LINE = "Invalid command. Line ";
    public static final String INVALID_PARAMETERS_LINE = "Invalid parameters. Line ";
    public static final String INVALID_ENDLOOP = "Invalid EndLoop without Loop. Line ";
    public static final String PRESS_OK = "\n\nPress OK to continue";
    /**
     * Timer of the Wait currently pending, or null when there is none; each Wait replaces it and
     * stopTimer clears it.
     */
    protected Timer scriptTimer;
    protected final FXMLController mainFxmlCtrl;
    protected ModelFx model;
    protected Controller controller;
    /**
     * Script variables by name, filled by Loop commands; entries stay after their loop is closed,
     * so a later [name] still resolves to the last value.
     */
    protected HashMap<String, ScriptElement> scriptElements;
    /**
     * Names of loops opened but not yet closed, innermost last; EndLoop peeks at the tail and pops
     * it.
     */
    protected LinkedList<String> loopList;

    public Script(FXMLController mainFxmlCtrl, ModelFx model, Controller controller) {
        this.mainFxmlCtrl = mainFxmlCtrl;
        this.model = model;
        this.controller = controller;
        scriptElements = new HashMap<>();
        loopList = new LinkedList<>();
    }

    /**
     * Reports the line with the generic invalid-command text.
     */
    public void displayScriptError(Pair<Integer, String> scriptLinePair) {
        displayScriptError(scriptLinePair, INVALID_CMD_LINE);
    }

    /**
     * Logs the line text, stores it as the model's script error and shows it with the given text;
     * the read counter is not moved, so the script does not go past this line.
     */
    public void displayScriptError(Pair<Integer, String> scriptLinePair, String errorText) {
        LOGGER.warn("[" + scriptLinePair.getValue() + "] Malformed command in the script");
        model.setScriptError(scriptLinePair.getValue());
        mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, errorText);
    }

    /**
     * Handles exactly one script line, matching keywords by prefix in this order; loaded lines
     * have no leading spaces, so "Send(X)" reaches the Send handler.
     */
    public void processNextLine(Pair<Integer, String> scriptLinePair) {
        String line = scriptLinePair.getValue();
        // Test line beginning
        if (line.startsWith(SCRIPT_WAIT)) {
            // Wait command
            processScriptWait(scriptLinePair);
        } else if (line.startsWith(SCRIPT_SEND)) {
            // Send command
            scriptSendCommand(scriptLinePair);
        } else if (line.startsWith(SCRIPT_PAUSE)) {
            // Pause command : display a popup
            processScriptPause(scriptLinePair);
        } else if (line.startsWith(SCRIPT_LOOP)) {
            // Loop command
            processScriptLoop(scriptLinePair);
        } else if (line.startsWith(SCRIPT_ENDLOOP)) {
            // EndLoop command
            processScriptEndLoop(scriptLinePair);
        } else {
            // Command not identified, skip it
            LOGGER.warn("[" + line + "] unknown in the script");
            // Unknown lines are skipped by moving the shared counter forward by one, the same as a
            // completed command.
            ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue()+1);
        }
    }

    /**
     * Wait(n) parses n as a base-10 millisecond count; missing parentheses or an empty parameter
     * give an error instead of a timer.
     */
    private void processScriptWait(Pair<Integer, String> scriptLinePair) {
        String parameters = getScriptParameters(scriptLinePair.getValue());
        // Now we have the parameters into => parameters
        if (!parameters.isEmpty()) {
            try {
                Long nbMs = Long.parseLong(parameters, 10);
                // A new daemon timer is created per Wait and kept in scriptTimer so stopTimer can
                // cancel a pending wait; it ends its thread when it fires. The counter only advances
                // when the timer fires, e.g. "Wait(500)" resumes after 500 ms.
                scriptTimer = new Timer(true);
                scriptTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                            stopTimer();
                            // This increment runs on the timer's background thread.
                            ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue()+1);
                        }
                }, nbMs);
            } catch (IllegalArgumentException ex) {
                // A non-numeric, empty or negative delay never advances the counter, so the script
                // stops at this line.
                displayScriptError(scriptLinePair);
            }
        } else {
            displayScriptError(scriptLinePair);
        }
    }

    /**
     * Loop(...) builds a ScriptLoop from the substituted parameters and passes it the current
     * counter value. On success the variable is registered, its name is pushed on loopList and the
     * counter advances; a variable with the same name replaces the earlier map entry.
     */
    private void processScriptLoop(Pair<Integer, String> scriptLinePair) {
        String parameters = getScriptParameters(scriptLinePair.getValue());
        // Now we have the parameters into => parameters
        if (!parameters.isEmpty()) {
            try {
                ScriptLoop loopElement = new ScriptLoop();
                if (loopElement.initScriptLoop(parameters, ModelFx.scriptReadLinePropty.getValue())) {
                    scriptElements.put(loopElement.getName(), loopElement);
                    loopList.add(loopElement.getName());
                    model.setScriptComment("-- Loop Start (" + loopElement.getName() + "=" + loopElement.getValue() + ") --");
                    ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue()+1);
                } else {
                    // Failures here go straight to the controller's error display, so unlike
                    // displayScriptError nothing is logged and model.setScriptError is not called.
                    mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
                }
            } catch (NumberFormatException ex) {
                mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
            }

        } else {
            mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
        }
    }

    /**
     * With no open loop, peekLast gives null, the map lookup gives null and the EndLoop error is
     * shown.
     */
    private void processScriptEndLoop(Pair<Integer, String> scriptLinePair) {
        ScriptLoop loop = (ScriptLoop) scriptElements.get(loopList.peekLast());
        if (loop != null) {
            int nextLine = loop.getNextLineNumber();
            // -1 from getNextLineNumber is taken as the end of the loop: the name is popped and
            // execution moves past EndLoop. Any other value is the line to jump back to, e.g.
            // nextLine 4 sets the counter to 4.
            if (nextLine == -1) {
                // Last loop
                LOGGER.info("end of loop");
                loopList.pollLast();
                model.setScriptComment("-- Loop End (" + loop.getName() + ") --");
                ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue()+1);
            } else {
                model.setScriptComment("-- Loop (" + loop.getName() + "=" + loop.getValue() + ") --");
                ModelFx.scriptReadLinePropty.setValue(nextLine);
            }
        } else {
            mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_ENDLOOP);
        }
    }

    /**
     * Pause shows a popup with the text between the first and last double quote, after variable
     * substitution; e.g. Pause "Step [i]" with i=3 shows "Step 3". With fewer than two quotes the
     * popup shows only the press-OK text, and the counter is not advanced here.
     */
    private void processScriptPause(Pair<Integer, String> scriptLinePair) {
        String line = scriptLinePair.getValue();
        String myComment = "";
        if (line.indexOf(SCRIPT_PAUSE_COMMENT) > -1 && line.lastIndexOf(SCRIPT_PAUSE_COMMENT) > -1
                && !(line.indexOf(SCRIPT_PAUSE_COMMENT) == line.lastIndexOf(SCRIPT_PAUSE_COMMENT))) {
            // Get the comment inside quotes
            myComment = line.subSequence(line.indexOf(SCRIPT_PAUSE_COMMENT) + 1, line.lastIndexOf(SCRIPT_PAUSE_COMMENT)).toString();
            myComment = replaceScriptVariables(myComment);
        }
        mainFxmlCtrl.openPopup(SCRIPT_POPUP_TITLE, SCRIPT_PAUSE_TEXT, myComment + PRESS_OK);
    }

    /**
     * Cancels the pending Wait so its task does not run and the counter is not advanced; with no
     * pending timer it does nothing.
     */
    public void stopTimer() {
        if (scriptTimer != null) {
            scriptTimer.cancel();
            scriptTimer = null;
        }
    }

    /**
     * Appends each recognised command line of the model's script file to the model's script lines,
     * keyed by its 0-based position in the file. Blank lines and lines starting with # are dropped
     * silently. Returns false on a read error or once a CANCEL answer is seen.
     */
    public boolean loadfile() {
        try {
            String buttonResult = "CONTINUE";
            // Read all the lines
            List<String> lines;
                // ISO-8859-1 maps every byte to a character, so decoding cannot fail on the file
                // content.
                lines = Files.readAllLines(model.getScriptFile().toPath(), StandardCharsets.ISO_8859_1);
            int ln = 0;
            for (String line : lines) {
                // The CANCEL answer from an invalid-text dialog is checked before each following
                // line, and loading stops there.
                if ("CANCEL".equals(buttonResult)) {
                    // Stop the loop
                    return false;
                }
                line = cleanScriptLine(line);
                if (!line.isEmpty() && (line.startsWith(SCRIPT_WAIT)
                        || line.startsWith(SCRIPT_SEND)
                        || line.startsWith(SCRIPT_PAUSE)
                        || line.startsWith(SCRIPT_LOOP)
                        || line.startsWith(SCRIPT_ENDLOOP))) {
                    // Valid line that can be send as it
                    model.getScriptLines().add(new Pair<>(ln, line));
                } else if (!line.isEmpty() && !line.startsWith(SCRIPT_COMMENT)) {
                    // Invalid line, display an error and propose to continue
                    buttonResult = mainFxmlCtrl.displayScriptError(new Pair<>(ln, line), "Invalid text. Line ", true);
                }
                // ln counts every file line, including skipped ones, so each pair keeps its
                // position in the file.
                ln++;
            }
        } catch (IOException ex) {
            LOGGER.error("Could not read script file error: " + ex);
            // A read failure is also reported to the model as a script-reading error.
            model.setError(ModelAbstract.enumErrId.MDL_ERROR_READING_SCRIPT, "", "");
            return false;
        }
        return true;
    }

    /**
     * Send(NAME) or Send(NAME;params) sends NAME only if it is in the model's ACI command list;
     * otherwise the line is reported as invalid. The counter is not moved here.
     */
    protected void scriptSendCommand(Pair<Integer, String> scriptLinePair) {
        String line = scriptLinePair.getValue();
        String nameParam = getScriptParameters(line);
        if (!nameParam.isEmpty()) {
            // Detect the parameter separator
            String param = "";
            String name;
            if (nameParam.contains(SCRIPT_SEPARATOR)) {
                name = nameParam.substring(0, nameParam.indexOf(SCRIPT_SEPARATOR));
                param = nameParam.substring(nameParam.indexOf(SCRIPT_SEPARATOR) + 1, nameParam.length());
                // Three empty leading fields are placed before the user parameters, e.g. "a;b"
                // becomes " ; ; ;a;b".
                param = " ; ; ;" + param; // add 3 ";"
            } else {
                // No parameters
                name = nameParam;
            }
            if (model.aciCommandList.contains(name)) {
                model.setScriptNextLine(name);
                LOGGER.info("Script command sent : " + name);
                controller.sendAciCmd(name, param, false);
            } else {
                displayScriptError(scriptLinePair);
            }
        } else {
            displayScriptError(scriptLinePair);
        }
    }

    /**
     * Any line containing Pause keeps its inner spaces so the quoted text survives; other lines
     * lose all whitespace, e.g. " Send( X ; 1 )" becomes "Send(X;1)".
     */
    protected String cleanScriptLine(String line) {
        if (line.contains(SCRIPT_PAUSE)) {
            // Remove space only at the beginning
            line = line.replaceAll("^\\s+", "");
        } else {
            // Remove space
            line = line.replaceAll("\\s+", "");
        }
        return line;
    }

    /**
     * Returns the text between the first '(' and the first ')' after substitution, e.g. Wait(500)
     * gives 500. It returns an empty string when the brackets are missing or out of order, or when
     * a variable is unknown.
     */
    protected String getScriptParameters(String line) {
        String param = "";
        if (line.indexOf('(') > -1 && line.indexOf(')') > -1 && line.indexOf(')') > line.indexOf('(')) {
            // Get the parameters inside brackets
            param = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
            param = replaceScriptVariables(param);
        }
        return param;
    }

    /**
     * Hexadecimal references go first because "[&" also starts with "[": the decimal pass would
     * otherwise read "[&i]" as a variable named "&i".
     */
    protected String replaceScriptVariables(String line) {
        line = replaceAllParametersHexa(line);
        line = replaceAllParametersDecimal(line);
        return line;
    }

    /**
     * Replaces each [&name] left to right with 0x and the lower-case hex value, e.g. [&i] with
     * i=26 gives 0x1a. An unknown name empties the whole line, which ends the loop because no
     * marker is left. An empty name "[&]" or a missing "]" stops replacement and leaves the rest
     * unchanged.
     */
    private String replaceAllParametersHexa(String line) {
        int openBracketPos;
        do {
            openBracketPos = line.indexOf(SCRIPT_HEXADECIMAL_VAR_START);
            // The closing bracket is searched from the opening one, so a "]" earlier in the line
            // is not matched.
            int closeBracketPos = line.indexOf(SCRIPT_VAR_END, openBracketPos);
            if (openBracketPos > -1 && closeBracketPos > -1
                    && openBracketPos + SCRIPT_HEXADECIMAL_VAR_START.length() < closeBracketPos) {
                String variable = line.substring(openBracketPos + SCRIPT_HEXADECIMAL_VAR_START.length(), closeBracketPos);
                ScriptElement element = scriptElements.get(variable);
                if (element != null) {
                    final int value = element.getValue();
                    LOGGER.debug("Replace variable : " + variable);
                    line = line.substring(0, openBracketPos)
                            + ("0x" + Integer.toHexString(value))
                            + line.substring(closeBracketPos + SCRIPT_VAR_END.length());
                } else {
                    // Variable not found, return an empty line
                    LOGGER.warn("Variable not found");
                    line = "";
                }
            } else {
                // No complete variable left to replace
                break;
            }
        } while (openBracketPos > -1);
        return line;
    }

    /**
     * Same scheme for [name] with the plain decimal value, e.g. [i] with i=26 gives 26.
     */
    private String replaceAllParametersDecimal(String line) {
        int openBracketPos;
        do {
            openBracketPos = line.indexOf(SCRIPT_DECIMAL_VAR_START);
            // Unlike in the hexadecimal pass, the closing bracket here is the first "]" anywhere
            // in the line.
            int closeBracketPos = line.indexOf(SCRIPT_VAR_END);
            if (openBracketPos > -1 && closeBracketPos > -1
                    && openBracketPos + SCRIPT_DECIMAL_VAR_START.length() < closeBracketPos) {
                String variable = line.substring(openBracketPos + SCRIPT_DECIMAL_VAR_START.length(), closeBracketPos);
                ScriptElement element = scriptElements.get(variable);
                if (element != null) {
                    final int value = element.getValue();
                    LOGGER.debug("Replace variable : " + variable);
                    line = line.substring(0, openBracketPos)
                            + Integer.toString(value)
                            + line.substring(closeBracketPos + 1);
                } else {
                    // Variable not found, return an empty line
                    LOGGER.warn("Variable not found");
                    line = "";
                }
            } else {
                // No complete variable left to replace
                break;
            }
        } while (openBracketPos > -1);
        return line;
    }
}
