package com.st.mtt.bletooljavafxui;

/**
 * A variable of a script, used in parameters as [name] or [&name].
 */
public abstract class ScriptElement {

    /**
     * Parameters find the variable by this name.
     */
    public abstract String getName();

    public abstract int getValue();
}
