/*
 * Builds one receiver-test command from the command's hex parameters. When PHY equals "63", it
 * sends the legacy receiver test with only the RX channel. Otherwise it sends the enhanced test
 * with channel, PHY and modulation index. An unparsable parameter yields an empty list, so nothing
 * is sent.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the implementation of the start RX test decoder toolkit command (ACI cmd)
 *
 */
public class DtCmdStartRX extends DtCmdAciAbstract implements ItfAciCmd {

    
    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRX.class.getName());
    /**
     * PHY value that selects the legacy command. It is compared as the raw parameter string, so a
     * prefixed form such as "0x63" would not match.
     */
    private static final String EMPTY_VALUE = "63";

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartRX();
    }


    @Override
    public List<AciCmd> getAciCommands() {
        LOGGER.trace("Get AciCmd BEGIN");
        List<AciCmd> result = new LinkedList<>();

        try {
            if (!EMPTY_VALUE.equals(dtCmdCurrent.getParameterValue("PHY"))) {

                // Layout: RX channel, PHY, modulation index, one byte each, in that order.
                byte[] param = new byte[3];
                param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("RX_Channel"));
                param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PHY"));
                param[2] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Modulation_Index"));
                result.add(new AciCmd(EHciCmd.HCI_LE_ENHANCED_RECEIVER_TEST, param));
                LOGGER.debug("result HCI_LE_ENHANCED_RECEIVER_TEST (" + param + ") ");

            } else { // if phy byte value is set to "63", use Legacy API HCI_LE_Receiver_Test else use Extended API

                // The legacy command carries only the RX channel byte.
                byte[] param = new byte[1];
                param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("RX_Channel"));
                result.add(new AciCmd(EHciCmd.HCI_LE_RECEIVER_TEST, param));
                LOGGER.debug("result HCI_LE_RECEIVER_TEST (" + param + ") ");

            }
        } catch (NumberFormatException e) {
            LOGGER.error("Bad parameter in getAciCommand");
            // Clearing discards any partly built command, so the caller receives an empty list.
            result.clear();
        }

        LOGGER.trace("Get AciCmd END");
        return result;
    }


}
