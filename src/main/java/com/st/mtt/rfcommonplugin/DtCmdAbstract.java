/*
 * Base for the RF command executors: holds the DTCommand under treatment and the plugin interface,
 * and passes results and errors on to that DTCommand.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfthreadplugin.ItfThreadPlugin;

/**
 * Base of the RF DtCmds: the command under treatment and the plugin that runs it.
 */
public abstract class DtCmdAbstract implements ItfDtCmd {

    protected DTCommand dtCmdCurrent;
    protected ItfThreadPlugin pluginItf;
    protected String errorCode = "";

    @Override
    public void initDtCmd(DTCommand cmd) {
        dtCmdCurrent = cmd;
        errorCode = "";
    }

    @Override
    public void setDataStreamItf(ItfThreadPlugin plugin) {
        pluginItf = plugin;
    }

    public DTCommand getDtCmd() {
        return dtCmdCurrent;
    }

    /**
     * setResult and sendError need initDtCmd to have run first; before that dtCmdCurrent is null
     * and they throw NullPointerException.
     */
    public void setResult(String result) {
        dtCmdCurrent.setResult(result);
    }

    public void sendError(String error) {
        dtCmdCurrent.sendError(error);
    }

    @Override
    public abstract ItfDtCmd newCopy();
}
