/*
 * Closes the device port as soon as it is initialised and answers "OK" whatever status close
 * returns, including FAILURE when no port was open.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

/**
 * Closes the board port.
 */
public class DtCmdCliClose extends DtCmdAbstract implements ConstantsDefThread {

    public DtCmdCliClose() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        pluginItf.getDevice().close();
        setResult("OK");
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdCliClose();
    }
}
