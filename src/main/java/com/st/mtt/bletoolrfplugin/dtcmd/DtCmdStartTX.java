/*
 * Queues two commands in order: the TX power level, then either the legacy or the enhanced
 * transmitter test, chosen by the PHY parameter.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Starts the transmitter test at a PA level; a PHY of "63" takes the test of the first BLE versions.
 */
public class DtCmdStartTX extends DtCmdAciValueAbstract {

    /**
     * The PHY is compared as exact text, so only the string "63" selects the legacy test. Any
     * other text, including another spelling of the same number, gives the enhanced test.
     */
    private static final String LEGACY_PHY = "63";

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartTX();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // The power command takes a zero byte followed by the first byte that params gives for
        // PA_LEVEL.
        result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, new byte[] {0, params("PA_LEVEL", 1)[0]}));
        if (LEGACY_PHY.equals(dtCmdCurrent.getParameterValue("PHY"))) {
            result.add(new AciCmd(EHciCmd.HCI_LE_TRANSMITTER_TEST,
                    params("TX_Channel", 1, "Length_Of_Test_Data", 1, "Packet_Payload", 1)));
        } else {
            // The enhanced test carries one more byte, the PHY, after the three bytes of the
            // legacy test.
            result.add(new AciCmd(EHciCmd.HCI_LE_ENHANCED_TRANSMITTER_TEST,
                    params("TX_Channel", 1, "Length_Of_Test_Data", 1, "Packet_Payload", 1, "PHY", 1)));
        }
        return result;
    }
}
