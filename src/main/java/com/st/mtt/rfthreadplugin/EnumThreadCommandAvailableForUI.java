/*
 * Maps each command id the plugin can run through an executor to one executor object, built once
 * when the enum is initialised. The plugin finds a constant with valueOf on the command id and
 * runs a newCopy of its executor, so an id with no constant here, such as HCI_RESET, throws and is
 * refused as not correct.
 */
package com.st.mtt.rfthreadplugin;

import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdChannelConfig;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliClose;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdLine;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdList;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdParam;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliGetVersion;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdExplorer;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdOpen;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdPanidConfig;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdPrioRequest;

public enum EnumThreadCommandAvailableForUI {
    //This enum links each command id to the object executing it

    OPEN_COM_PORT(new DtCmdOpen()),
    GET_VERSIONS(new DtCmdCliGetVersion()),
    /**
     * The plugin drops PRIORITY_REQUEST when it is dequeued, so its commands never reach this
     * executor.
     */
    PRIORITY_REQUEST(new DtCmdPrioRequest()),
    CLOSE_COM_PORT(new DtCmdCliClose()),

    //more command
    SEND_CMD_LINE(new DtCmdCliCmdLine()),
    GET_CMD_LIST(new DtCmdCliCmdList()),
    GET_CMD_PARAM(new DtCmdCliCmdParam()),

    EXPLORER(new DtCmdExplorer()),
    PANID_CONFIG(new DtCmdPanidConfig()),
    CHANNEL_CONFIG(new DtCmdChannelConfig());

    private final ItfDtCmd dtCmdObject;

    private EnumThreadCommandAvailableForUI(ItfDtCmd dtCmdObject) {
        this.dtCmdObject = dtCmdObject;
    }

    /**
     * Returns the single shared instance; the plugin runs a copy of it, never this object.
     */
    public ItfDtCmd getDtCmdObject() {
        return dtCmdObject;
    }
}
