/*
 * Opens the ACI link on the port named by the COM PORT parameter and queues an HCI reset as the
 * first command only when the port opens.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.ACIManager;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;

import java.util.LinkedList;
import java.util.List;

/**
 * Opens the ACI of the port and resets the board, which checks that it answers.
 */
public class DtCmdOpen extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdOpen();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        String status = AciDeviceMaster.getAciDeviceMaster().openACI(dtCmdCurrent.getParameterValue("COM PORT"),
                ACIManager.getACIManager());
        // Any status other than CMD_RESULT_OK becomes the error code and the list stays empty, so
        // no reset is sent on a port that failed to open.
        if (CMD_RESULT_OK.equals(status)) {
            result.add(new AciCmd(EHciCmd.HCI_RESET));
        } else {
            errorCode = status;
        }
        return result;
    }
}
