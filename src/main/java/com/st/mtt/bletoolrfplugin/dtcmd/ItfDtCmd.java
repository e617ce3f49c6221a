package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ItfFeedDs;
import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Executor of a DTCommand in the BLE plugin; each command runs on a new copy.
 */
public interface ItfDtCmd {

    /**
     * Returns a fresh executor, so each command runs on its own copy.
     */
    ItfDtCmd newCopy();

    void initDtCmd(DTCommand dtCmd);

    void setDataStreamItf(ItfFeedDs dataStreamItf);
}
