package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

/**
 * Opens the board port, as the 802.15.4 open does: the RF_Mode "MODE_THREAD" opens it in THREAD
 * mode.
 */
public class DtCmdOpen extends com.st.mtt.rf802154plugin.dtcmd.DtCmdOpen implements ConstantsDefThread {

    public DtCmdOpen() {
    }

    @Override
    public ItfDtCmd newCopy() {
        // Overridden so that copies are of this class, not the 802.15.4 base.
        return new DtCmdOpen();
    }
}
