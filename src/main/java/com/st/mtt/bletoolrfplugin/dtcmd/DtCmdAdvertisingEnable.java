/*
 * Sends one HCI command whose only parameter byte is 1 to enable and 0 to disable.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Starts or stops the advertising set up before ("true" or "false").
 */
public class DtCmdAdvertisingEnable extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdAdvertisingEnable();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // parseBoolean is true only for "true" in any case, so any other text, or none, sends 0
        // and stops the advertising.
        boolean enable = Boolean.parseBoolean(dtCmdCurrent.getParameterValue("Enable_Advertise"));
        result.add(new AciCmd(EHciCmd.HCI_LE_SET_ADVERTISE_ENABLE, new byte[] {(byte) (enable ? 1 : 0)}));
        return result;
    }
}
