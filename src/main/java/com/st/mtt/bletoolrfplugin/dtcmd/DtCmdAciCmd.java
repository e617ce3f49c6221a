package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciCmdManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is done to send one ACI command. This command
 * is unique.
 */
public class DtCmdAciCmd extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(DtCmdAciCmd.class.getName());

    /**
     * This method help the DTCMD management to prepare new Dt cmd. this method
     * should be overwritten in order to have the specific interface.
     *
     * @return the new object that implements the interface.
     */
    @Override
    public ItfDtCmd newCopy() {
        //Return new instance of this object.
        return new DtCmdAciCmd();
    }

    @Override
    public List<AciCmd> getAciCommands() {

        logger.trace("Get AciCmd BEGIN");

        List<AciCmd> result = new LinkedList<>();

        /* get the information store in the data-structure */
        String aciCmdName;
        aciCmdName = dtCmdCurrent.getParameterValue("ACI_CMD_NAME");

        Version bleStackVersion = dataStreamItf.getBLEStackVersion();
        // create the ACiCmd
        AciCmdManager dedicatedAciCmdManager = new AciCmdManager(aciCmdName, bleStackVersion);

        /* data are entered by the user -> two group of data */
        String[] paramValues = dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS").split(";");

        /* get 'autoAdjust' DT command specific parameter and convert it to boolean */
        boolean truncateParam = String.valueOf(true).equals(dtCmdCurrent.getParameterValue("ACI_CMD_ADJUST_PARAMS"));
        // truncateParam decides whether the manager may adjust the given values to fit the
        // command.
        dedicatedAciCmdManager.setParameterValues(paramValues, truncateParam);
        // log meessage
        logger.debug("[" + aciCmdName + "] with parameters : [" + dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS") + "]");

        AciCmd tmpAciCmd = dedicatedAciCmdManager.getAciCmd();

        // A name that cannot be built yields an empty list, and initDtCmd turns that into the
        // "Parameter not correct" error.
        if (null != tmpAciCmd) {
            result.add(tmpAciCmd);
        }

        logger.trace("Get AciCmd END");

        return result;
    }
}
