/*
 * Refuses every priority request: initDtCmd hands the command to the base class and then reports
 * an error straight away, and newCopy returns a new instance built with the empty constructor.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

/**
 * Priority request: the thread plugin has none, so it is refused.
 */
public class DtCmdPrioRequest extends DtCmdAbstract implements ConstantsDefThread {

    public DtCmdPrioRequest() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        sendError("Command is not correct");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPrioRequest();
    }
}
