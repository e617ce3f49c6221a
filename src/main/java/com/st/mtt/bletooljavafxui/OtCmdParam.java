package com.st.mtt.bletooljavafxui;

/**
 * A parameter of an OpenThread CLI command: always editable, chosen from its picklist when it has
 * one, and each edit rebuilds the command line.
 */
public class OtCmdParam extends AciCmdParam {

    @Override
    public Boolean getIsEditable() {
        return true;
    }

    @Override
    public Boolean getIsEnumerable() {
        // Enumerable exactly when there is a picklist, so the grid shows a choice box.
        return !getPicklist().isEmpty();
    }

    @Override
    public Boolean getNeedAction() {
        // Every edit triggers the action of the owner, after the value is set.
        return true;
    }
}
