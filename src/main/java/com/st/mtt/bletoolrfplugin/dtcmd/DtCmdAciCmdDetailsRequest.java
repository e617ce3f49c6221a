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
 * This class is done to send one ACI command in order to
 * have the command details.
 *
 * This command is unique.
 */
public class DtCmdAciCmdDetailsRequest extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(DtCmdAciCmdDetailsRequest.class.getName());

    /**
     * This method help the DTCMD management to prepare new Dt cmd. this method
     * should be overwritten in order to have the specific interface.
     *
     * @return the new object that implements the interface.
     */
    @Override
    public ItfDtCmd newCopy() {
        //Return new instance of this object.
        return new DtCmdAciCmdDetailsRequest();
    }

    /**
     * create the acicommands which will be sent, after checking the different
     * parameters validity. if there is a mistake in the different this method
     * have to stop the treatment.
     *
     * ELEMENT are : -<code>ACI_CMD_NAME</code>
     *
     *
     * @return the different aci commande.
     */
    @Override
    public List<AciCmd> getAciCommands() {

        logger.trace("Get AciCmd BEGIN");

        List<AciCmd> result = new LinkedList<>();

        /* get the information store in the data-structure */
        String aciCmdName;
        aciCmdName = dtCmdCurrent.getParameterValue("ACI_CMD_NAME");

        // The details depend on the stack version; this throws if dataStreamItf is null.
        Version bleStackVersion = dataStreamItf.getBLEStackVersion();
        // create the ACiCmd
        AciCmdManager dedicatedAciCmdManager = new AciCmdManager(aciCmdName, bleStackVersion);

        // log meessage
        logger.debug("[" + aciCmdName + "]");

        // No parameters are set, since only the command's description is wanted. An unknown name
        // queues nothing, so the empty-list error in initDtCmd fires.
        if (dedicatedAciCmdManager.getAciCmd() != null) {
            result.add(dedicatedAciCmdManager.getAciCmd());
        }

        logger.trace("Get AciCmd END");

        return result;
    }

    /**
     * the current dt Command does not need the next command, so this command is
     * done. it could introduce one or several synchronous Data Stream and be
     * flagged as finish.
     *
     * @param originAciCmd command which cause this function
     * @param aciResp Aci response message
     * @return <code>false</code> to say the current dtCmdObject does not need a
     * none response to finish
     */
    @Override
    public boolean sendACIResultToDTCmdObject(final AciCmd originAciCmd, final AciResp aciResp) {

        logger.trace("Send ACI result to dtCmdObject BEGIN : [" + originAciCmd.getName() + "] is a unique command.");

        // fill the data stream
        if (null != dataStreamItf) {
            // The response feeds the command-details stream, not the ACI log.
            dataStreamItf.feedAciCmdDetailsStream(aciResp);
        } else {
            logger.error("Unknown plugin");
        }

        logger.trace("Send ACI result to dtCmdObject END");

        // The first response ends the command, because the details request is a single exchange.
        return false;
    }
}
