package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is done to close the ACI port given by the command.
 * This command is unique.
 */
public class DtCmdAciClose extends DtCmdAciAbstract implements ItfDtCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdAciClose.class.getName());

    @Override
    public void initDtCmd(final DTCommand currentDtCmd) {
        // super.initDtCmd is skipped on purpose, because getAciCommands is unsupported here. The
        // port is closed at once, and no ACI command is ever queued.
        dtCmdCurrent = currentDtCmd;

        // close the port
        String port = dtCmdCurrent.getParameterValue("COM PORT");
        LOGGER.trace("Close port com BEGIN [" + port + "]");

        AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();
        // The result is set to "OK" whatever closeACI does; the shown code checks no outcome.
        aciMaster.closeACI(port);
        setResult("OK");

        LOGGER.trace("Close port com END");
    }

    /**
     * The id is used for the displays.
     *
     * @return the nom of the current Dt command.
     */
    @Override
    public String getId() {
        // Uses dtCmdCurrent directly, because this class sets only that field in initDtCmd.
        return dtCmdCurrent.getId();
    }

    /**
     * set the result of the DtCmd Command in its DTCommand.
     */
    @Override
    public void setResult(String result) {
        dtCmdCurrent.setResult(result);
    }

    /**
     * This method help the DTCMD management to prepare new Dt cmd. this method
     * should be overwritten in order to have the specific interface.
     *
     * @return the new object that implements the interface.
     */
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdAciClose();
    }

    /**
     * create the acicommands which will be sent, after checking the different
     * parameters validity. if there is a mistake in the different this method
     * have to stop the treatment.
     *
     * @return the different aci commande.
     */
    @Override
    public List<AciCmd> getAciCommands() {
        // Never reached, because initDtCmd is overridden and does not call it.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
