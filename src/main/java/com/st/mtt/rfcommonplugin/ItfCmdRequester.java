package com.st.mtt.rfcommonplugin;

/**
 * Receives the final result (complete or error) of a device command, on the plugin thread.
 */
public interface ItfCmdRequester {

    /**
     * Called once per command, with a COMPLETE or ERROR result.
     */
    void setCmdResult(DeviceCmdResult result);
}
