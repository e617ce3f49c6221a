package com.st.mtt.bletooljavafxui;

/**
 * A loop of a script, Loop(name;first;last[;step]) ... EndLoop: its variable goes from first to
 * last by step (1 by default, negative to count down).
 */
public class ScriptLoop extends ScriptElement {

    private String name;
    private int value;
    private int last;
    /**
     * Stays 1 when the Loop line gives only three fields.
     */
    private int step = 1;
    private int loopLine;

    public ScriptLoop() {
        // Set by initScriptLoop.
    }

    /**
     * @param params           name;first;last[;step]
     * @param currentReadLine  index of the Loop line in the script lines
     * @return false when the parameters are not a loop
     * @throws NumberFormatException when a bound or the step is not a number
     */
    public boolean initScriptLoop(String params, int currentReadLine) {
        // String.split drops trailing empty fields, so a separator at the end does not make a
        // fourth field.
        String[] fields = params.split(Script.SCRIPT_SEPARATOR);
        if (fields.length < 3 || fields.length > 4 || fields[0].isEmpty()) {
            return false;
        }
        name = fields[0];
        value = Integer.parseInt(fields[1]);
        last = Integer.parseInt(fields[2]);
        if (fields.length == 4) {
            step = Integer.parseInt(fields[3]);
        }
        loopLine = currentReadLine;
        // A zero step, or bounds that point the other way, rejects the loop, e.g. first 5, last 1,
        // step 1. The fields are set even when it returns false.
        return step != 0 && (step > 0 ? value <= last : value >= last);
    }

    /**
     * Go to the next value.
     *
     * @return the line after the Loop line, or -1 when the loop is over
     */
    public int getNextLineNumber() {
        value += step;
        // Example: first 0, last 4, step 2 gives 0, 2 and 4; the next value, 6, ends the loop.
        if (step > 0 ? value > last : value < last) {
            return -1;
        }
        return loopLine + 1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }
}
