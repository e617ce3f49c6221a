package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for data-treatment commands that run a queue of ACI commands. The queue is filled once in
 * initDtCmd and drained head-first by getNextCommand.
 */
public abstract class DtCmdAciAbstract extends DtCmdAbstract implements ItfDtCmd, ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdAciAbstract.class.getName());

    /**
     * List of aci command defined by the dtCmdDescription.
     */
    protected LinkedList<AciCmd> aciCmdList = new LinkedList<>();
    /**
     * for display : indicate the type of the msg.
     */
    protected String typeToDisplay;

    protected DtCmdAciAbstract() {
        super();

        // init the error var
        errorCode = "";
    }

    @Override
    public void initDtCmd(final DTCommand currentDtCmd) {

        super.initDtCmd(currentDtCmd);

        // getAciCommands is supplied by the subclass and runs after super.initDtCmd, so
        // dtCmdCurrent is already set. The raw cast holds only while the subclass returns a
        // LinkedList; any other List type throws ClassCastException here.
        aciCmdList = (LinkedList) getAciCommands();
        // An empty queue becomes an error only if no earlier error was recorded, so the first
        // error message is kept.
        if (aciCmdList.isEmpty() && "".equals(errorCode)) {
            LOGGER.error("EMPTY command list");
            errorCode = "Parameter not correct";
        }
    }

    @Override
    public boolean abortCommand() {
        // Abort is never accepted here; subclasses that can abort must override this.
        return false;
    }

    @Override
    public boolean feedAciLogOnly(final AciCmd originAciCmd, final AciResp aciResp) {
        // create the log

        if (null == originAciCmd) {
            LOGGER.trace("Feed Aci Log Only ");
        } else {
            LOGGER.trace("Feed Aci Log Only because command [" + originAciCmd.getName() + "] is unused");
        }


        // The display type is taken from the event code of the response, because the originating
        // command may be null.
        typeToDisplay = AciRespManager.getEventCodeName(aciResp);
        if (null != dataStreamItf) {
            // sended without the dtCMDId.
            dataStreamItf.feedAciLogDataStream("", typeToDisplay, aciResp);
        } else {
            LOGGER.error("DtCmdAbstract :\t ERROR " + "unknown dataStreamInterface toset the display of the ACI LOG");
        }

        // Returning false means no further response is awaited.
        return false;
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
    public boolean feedGATTasynchronousDataStream(final AciCmd originAciCmd, final AciResp aciResp) {
        LOGGER.trace("Feed GATT attribute value DS BEGIN");

        // create the gatt attribute asynchronous data stream
        if (null != dataStreamItf) {
            dataStreamItf.feedGATTAttributeDataStream(aciResp);
        } else {
            LOGGER.error("DtCmdAbstract :\t ERROR " + "unknown dataStreamInterface ");
        }
        
        return false;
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
    public boolean feedAsynchronousDisconnectDataStream(final AciCmd originAciCmd, final AciResp aciResp) {
        LOGGER.trace("Feed Asynchronous peer disconnection DS BEGIN");

        // create the peer disconnection asynchronous data stream
        if (null != dataStreamItf) {
            dataStreamItf.feedPeerDisconnectDataStream(aciResp);
        } else {
            LOGGER.error("DtCmdAbstract :\t ERROR " + "unknown dataStreamInterface ");
        }

        return false;
    }

    @Override
    public void resetObject() {
        LOGGER.trace("Reset Objects BEGIN");

        super.resetObject();
        typeToDisplay = null;

        LOGGER.trace("Reset Objects END");
    }

    /**
     * Sends the aci response to the aci log data stream. The command is done
     * once an event is received.
     *
     * @param originAciCmd command which cause this function
     * @param aciResp aci response message
     * @return <code>false</code> when the response is an event, otherwise
     * <code>true</code> to wait for the next aci response
     */
    @Override
    public boolean sendACIResultToDTCmdObject(final AciCmd originAciCmd, final AciResp aciResp) {
        LOGGER.trace("Send AciResp to the DtCmdObject BEGIN : [" + originAciCmd.getName() + "]");
        // A command stays open until an event arrives, so non-event responses keep the wait going.
        boolean waitNextAciResp = true;

        //ONLY if aciresp is a decodeCmd ...
        if (AciRespManager.isDecodedCmd(aciResp)) {
            // update the msg to display
            typeToDisplay = originAciCmd.getAlias();
        }
        // This check runs after the decoded-command check, so for a response that is both, the
        // event name wins as the display type.
        if (AciRespManager.isEvent(aciResp)) {
            // update the msg to display
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
            //if it the command is declare as global, it is done.
            // for LIST command : one response            
            waitNextAciResp = false;
        }
        if (null != dataStreamItf) {
            // If neither check matched, typeToDisplay keeps its previous value, which is null
            // after resetObject.
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Plugin unknown");
        }
        LOGGER.trace("Send AciResp to the DtCmdObject END");
        return waitNextAciResp;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(final AciCmd currentAciCommand, final AciResp aciResp) {

        LOGGER.trace("Send AciEvent to the DtCmdObject BEGIN ");
        String aciCommandName = AciRespManager.getEventCodeName(aciResp);
        // Only vendor and LE meta events are logged; any other event is reported as unexpected,
        // yet the method still returns true.
        if (aciCommandName.equals(ACICMD_HCI_VENDOR_EVENT) || aciCommandName.equals(ACICMD_HCI_LE_META_EVENT)) {
            // update the msg to display
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
            if (null != dataStreamItf) {
                dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
            } else {
                LOGGER.error("Datastream interface unknown, no log sent");
            }
        } else {
            /*Do not manage this event. */
            LOGGER.error("Not expected event");
        }
        LOGGER.trace("Send AciEvent to the DtCmdObject END ");

        // Unsolicited events never end the command.
        return true;
    }

    /*
     * ACI COMMAND MANAGMENT
     */
    @Override
    public AciCmd getNextCommand() {
        /*List is empty, we have done all the command to senf */
        AciCmd tmp = null;
        // pollFirst already returns null on an empty deque, so the result is null once every
        // command has been sent.
        if (!aciCmdList.isEmpty()) {
            tmp = aciCmdList.pollFirst();
        }
        return tmp;
    }

    @Override
    public boolean isNoNextCommand() {
        return aciCmdList.isEmpty();
    }

    @Override
    public void setAdditionalCommand(final AciCmd cmd) {

        // error : there is a mistake.
        LOGGER.error("This method does not have to be called : Miss Override somewhere !");
    }

    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        // All ACI commands from this base use the short watchdog timeout unless a subclass
        // overrides it.
        return AciWatchdog.Timeout.SHORT_TIMEOUT;
    }
}
