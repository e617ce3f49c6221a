/*
 * Maps each 802.15.4 command id offered to the user interface to one executor instance, created
 * once when the enum loads and then shared; ItfDtCmd runs each command on a newCopy of it.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.rf802154plugin.dtcmd.DtCmdGetVersion;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdOpen;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTxContinuous;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopTxContinuous;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliClose;

/**
 * Links each 802.15.4 command id to the object executing it; the names are the command ids.
 */
public enum Enum802154CommandAvailableForUI {

    OPEN_COM_PORT(new DtCmdOpen()),
    GET_VERSIONS(new DtCmdGetVersion()),
    /**
     * The close executor comes from the thread plugin package; it only closes the device port, so
     * it serves here as well.
     */
    CLOSE_COM_PORT(new DtCmdCliClose()),
    START_TX_802154(new DtCmdStartTx()),
    START_TX_802154_CONTINUOUS(new DtCmdStartTxContinuous()),
    STOP_TX_802154(new DtCmdStopTxContinuous()),
    START_RX_802154(new DtCmdStartRx()),
    STOP_RX_802154(new DtCmdStopRx());

    private final ItfDtCmd dtCmdObject;

    Enum802154CommandAvailableForUI(ItfDtCmd dtCmdObject) {
        this.dtCmdObject = dtCmdObject;
    }

    public ItfDtCmd getDtCmdObject() {
        return dtCmdObject;
    }
}
