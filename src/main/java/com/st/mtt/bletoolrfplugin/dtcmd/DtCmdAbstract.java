package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ItfFeedDs;
import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Base of the BLE DtCmds: the command under treatment, the streams of the plugin and the error
 * found while preparing the command ("" when none).
 */
public abstract class DtCmdAbstract implements ItfDtCmd {

    protected DTCommand dtCmdCurrent;
    protected ItfFeedDs dataStreamItf;
    /**
     * An empty string means no error, which is what subclasses test with isEmpty; resetObject
     * restores it.
     */
    protected String errorCode = "";

    @Override
    public void initDtCmd(DTCommand dtCmd) {
        dtCmdCurrent = dtCmd;
    }

    @Override
    public void setDataStreamItf(ItfFeedDs dataStreamItf) {
        this.dataStreamItf = dataStreamItf;
    }

    public DTCommand getDtCmd() {
        return dtCmdCurrent;
    }

    /**
     * @return the id of the command under treatment, for the displays
     */
    public String getId() {
        // This and the setters below need initDtCmd first; before it dtCmdCurrent is null.
        return dtCmdCurrent.getId();
    }

    public void setResult(String result) {
        dtCmdCurrent.setResult(result);
    }

    public void sendError(String error) {
        dtCmdCurrent.sendError(error);
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Forget the error, before the object is dropped or used again.
     */
    public void resetObject() {
        // Only the error is cleared; the command and the streams stay set.
        errorCode = "";
    }
}
