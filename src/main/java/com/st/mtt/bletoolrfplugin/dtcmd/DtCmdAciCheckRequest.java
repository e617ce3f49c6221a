package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciCmdManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is done to send one ACI check command.
 * (Command from the aci interface).
 * This command is unique.
 */
public class DtCmdAciCheckRequest extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(DtCmdAciCheckRequest.class.getName());

    /**
     * This method help the DTCMD management to prepare new Dt cmd. this method
     * should be overwritten in order to have the specific interface.
     *
     * @return the new object that implements the interface.
     */
    @Override
    public ItfDtCmd newCopy() {
        //Return new instance of this object.
        return new DtCmdAciCheckRequest();
    }

    /**
     * create the acicommands which will be sent, after checking the different
     * parameters validity. if there is a mistake in the different this method
     * have to stop the treatment.
     *
     * ELEMENT are : -<code>ACI_CMD_NAME</code> -<code>ACI_CMD_PARAMS</code>
     *
     *
     * @return the different aci commande.
     */
    @Override
    public List<AciCmd> getAciCommands() {

        logger.trace("BEGIN");

        List<AciCmd> result = new LinkedList<>();

        /* get the information store in the data-structure */
        String aciCmdName;
        aciCmdName = dtCmdCurrent.getParameterValue("ACI_CMD_NAME");

        // The command encoding depends on the BLE stack version, so dataStreamItf must be set
        // before initDtCmd runs; if it is null, this throws NullPointerException.
        Version bleStackVersion = dataStreamItf.getBLEStackVersion();
        // create the ACiCmd
        AciCmdManager dedicatedAciCmdManager = new AciCmdManager(aciCmdName, bleStackVersion);

        /* data are entered by the user -> two group of data */
        String[] paramValues = dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS").split(";");

        // Unlike DtCmdAciCmd, the adjust flag is always true here, whatever the user parameter
        // says.
        dedicatedAciCmdManager.setParameterValues(paramValues, true); //force using provided parameters

        // log meessage
        logger.debug("[" + aciCmdName + "] with parameters : [" + dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS") + "]");

        AciCmd tmpAciCmd = dedicatedAciCmdManager.getAciCmd();

        // A name that cannot be built yields an empty list, and initDtCmd turns that into the
        // "Parameter not correct" error.
        if (null != tmpAciCmd) {
            result.add(tmpAciCmd);
        }

        logger.trace("END");

        return result;
    }

    /**
     * the current dt Command does not need the next command, so this command is
     * done. it could introduce one or several synchronous Data Stream and be
     * flagged as finish.
     *
     * @param originAciCmd command which cause this function
     * @param aciResp aci response message
     * @return <code>false</code> to say the current dtCmdObject does not need a
     * none response to finish
     */
    @Override
    public boolean sendACIResultToDTCmdObject(final AciCmd originAciCmd, final AciResp aciResp) {

        logger.trace("Send ACI result to dtCmdObject BEGIN : [" + originAciCmd.getName() + "] is a unique command.");

        // fill the data stream
        if (null != dataStreamItf) {
            // The response goes to the command-details stream, not the ACI log.
            dataStreamItf.feedAciCmdDetailsStream(aciResp);
        } else {
            logger.error("DtCmdAciCheckRequest : unknown plugin");
        }

        logger.trace("Send ACI result to dtCmdObject END");

        // Any first response finishes the command, event or not.
        return false;
    }
}
