package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfthreadplugin.ItfThreadPlugin;

/**
 * Executor of a DTCommand in an RF plugin; each command runs on a new copy.
 */
public interface ItfDtCmd {

    ItfDtCmd newCopy();

    void setDataStreamItf(ItfThreadPlugin plugin);

    /**
     * Starts the command. The plugin must be set before this call.
     */
    void initDtCmd(DTCommand cmd);
}
