package com.st.mtt.bletooljavafxui;

/**
 * Owner of a CommandParamGrid: told of each value the user sets.
 */
public interface CommandDetailParamCallback {

    /**
     * Called after setCommandParam, and only when the parameter needs an action.
     */
    void specificActionOnCommandDetails();

    /**
     * line is the row of the parameter in the grid, counted from 0.
     */
    void setCommandParam(int line, String newValue);
}
