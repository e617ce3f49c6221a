package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;
import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.ProtocolFacade;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Structure and behavior of rfthread plugin
 *
 */
public class DataTreatmentThreadPlugin extends DataTreatmentPlugin implements Runnable, ConstantsDefThread,
        ItfThreadPlugin {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentThreadPlugin.class.getName());

    // DtCmds
    protected Map<String, DTCommand> dtAvailableCommands;
    // Datasets
    private final HashMap<String, DTDataSet> dtAvailableDataSets;
    // DataStream
    protected Map<String, DTDataStream> dtAvailableDataStreams;
    private final HashMap<String, DTDataStream> dtActiveDataStreams;

    // QUIT
    private boolean bleToolRFPluginStop;

    // Current processed command
    private DTCommand currentDtCmd;

    // Device
    private final RfDevice device;
    /**
     * DtCommand input List
     */
    private final LinkedList<DTCommand> dtCommandInputQueue;
    /**
     * DtCommand waiting list
     */
    private final LinkedList<DTCommand> dtCmdWaitingForTreatment;
    /**
     * Synchronisation object between dtCommandInputQueue and dtCmdWaitingForTreatment
     */
    public final Object queueSynchro = new Object();

    /**
     * Constructor of the thread plugin
     *
     * @param name is the plugin name
     */
    public DataTreatmentThreadPlugin(String name) {
        // Start
        LOGGER.trace("Construtor BEGIN");

        // Init Name Plugin
        pluginName = name;

        // Init AvailableDTCmd
        InitAvailableDtCmd initDtCmd = new InitAvailableDtCmd(pluginName);
        dtAvailableCommands = initDtCmd.getAvailableDtCmd();

        // Init AvailableDataSets
        dtAvailableDataSets = new HashMap<>();

        // Init AvailableDataStreams
        InitAvailableDataStream initDataStream = new InitAvailableDataStream();
        dtAvailableDataStreams = initDataStream.getAvailableDataStream();

        // Init ActiveDataStreams
        dtActiveDataStreams = new HashMap<>();

        // Init current DtCmd
        currentDtCmd = null;

        // Init device
        device = new RfDevice(this);

        // Init dtCommandInputQueue for DtCmds entries
        dtCommandInputQueue = new LinkedList<>();

        // Init Que for current DtCmds pending
        dtCmdWaitingForTreatment = new LinkedList<>();

        // End
        LOGGER.trace("Construtor END");
    }

    @Override
    public String dtGetPluginName() {
        return pluginName;
    }

// ***************************** DataTreatment Commands **************************
    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        return new ArrayList<>(dtAvailableCommands.values());
    }

    @Override
    public int dtSendCommand(DTCommand cmd) {
        LOGGER.trace("Send DTCommand BEGIN [" + cmd.getId() + "]");

        // Add cmd in the dtCommandInputQueue
        synchronized (queueSynchro) {
            dtCommandInputQueue.addLast(cmd);
            // This notify is used to wake the thread in the while loop
            queueSynchro.notifyAll();
        }

        // End
        LOGGER.trace("Send DTCommand END");
        return 0;
    }

// ***************************** DataTreatment DataStreams **************************
    @Override
    public List<DTDataSet> dtGetAvailableDataSets() {

        return new ArrayList<>(dtAvailableDataSets.values());
    }

    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {

        return new ArrayList<>(dtAvailableDataStreams.values());
    }

    @Override
    public boolean dtOpenDataStream(DTDataStream apids) {
        LOGGER.trace("Open Data Stream BEGIN");
        boolean success = false;
        if (apids == null) {
            return false;
        }
        LOGGER.trace("Open Data Stream ["+ apids.getId() + "]");
        // The stream is cloned, so the caller's instance is never stored. streamOpened is
        // signalled on the clone, both on success and on failure.
        DTDataStream ds = apids.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // A stream can be reopened unless the stored copy is already OPENED, so opening it a
            // second time returns false.
            if (dtActiveDataStreams.get(ds.getId()) == null
                    || dtActiveDataStreams.get(ds.getId()).getOperationStatus()
                    != DTDataStream.dtDataStreamOperationStatus.OPENED) {
                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            LOGGER.error("Datastream not found:"+ ds.getId());
            // log not supported stream
        }
        ds.streamOpened(success);
        LOGGER.trace("Open Data Stream END");
        return success;
    }

    /**
     * Feed available commands datastream
     *
     * @param version : version to feed datastream
     * @return : return true if datastream is feed
     */
    public boolean dtFeedACPDataStream(String version) {

        LOGGER.trace("Feed Available Commands Data Stream BEGIN");

        // This throws a NullPointerException when AVAILABLE_COM_PORTS is not open;
        // feedAvailableComPortDataStream checks for that instead.
        DTDataStream aciLog = this.dtActiveDataStreams.get("AVAILABLE_COM_PORTS");

        aciLog.setValue("List", version);
        aciLog.confirmItemChanges();

        LOGGER.trace("Feed Available Commands Data Stream END");

        return true;
    }

    @Override
    public void streamCliToDS(String line, String port) {
        LOGGER.trace("Feed command line text to Data Stream BEGIN");

        // CMD_LINE must already be active or this throws. Items go on a clone, so the stored
        // stream never builds up port and line items.
        DTDataStream cmdLineDS = this.dtActiveDataStreams.get("CMD_LINE").clone();

        String paramName = "CLI COM PORT";
        DTDataItem di = new DTDataItem(paramName, port);
        cmdLineDS.addItem(di);

        paramName = "CLI LINE";
        DTDataItem di2 = new DTDataItem(paramName, line);
        cmdLineDS.addItem(di2);

        cmdLineDS.confirmItemChanges();

        LOGGER.trace("Feed command line text to Data Stream END");
    }

    @Override
    public boolean dtCloseDataStream(DTDataStream apids) {
        LOGGER.trace("Close Data Stream BEGIN");
        boolean success = false;
        if (apids == null) {
            return false;
        }
        DTDataStream ds = apids.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // Closing stores the clone in the active map rather than removing it, so a closed
            // stream stays reachable through getDataStream.
            if (dtActiveDataStreams.get(ds.getId()) == null
                    || dtActiveDataStreams.get(ds.getId()).getOperationStatus()
                    != DTDataStream.dtDataStreamOperationStatus.CLOSED) {
                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            // log not supported stream
            LOGGER.error("Datastream not supported :"+ ds.getId());
        }
        ds.streamClosed(success);
        LOGGER.trace("Close Data Stream END");
        return success;
    }

    @Override
    public void terminate() {
        LOGGER.trace("Terminate BEGIN");
        synchronized (queueSynchro) {
            // This goes through the normal queue, so QUIT runs only after every command queued
            // before it.
            this.dtSendCommand(new DTCommand("QUIT", "", DTCommand.ResultType.TEXT));
        }
        LOGGER.trace("Terminate END");
    }

    @Override
    public void run() {
        LOGGER.trace("BEGIN");
        bleToolRFPluginStop = false;

        // init plugin
        Thread.currentThread().setName(pluginName);
        Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());

        try {
            ///////////////////////////////////////////////////////////////////////////
            // Loop on processing all the pending requests
            ///////////////////////////////////////////////////////////////////////////
            while (!bleToolRFPluginStop) {
                processNextRequest();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the loop ends cleanly.
            Thread.currentThread().interrupt();
        }

        LOGGER.info("RFPlugin terminated");
        LOGGER.trace("END");
    }

    /**
     * Function to unstack all pending requests
     */
    private void processNextRequest() throws InterruptedException {
        LOGGER.trace("BEGIN");
        ///////////////////////////////////////////////////////////////////////////
        // No message to process => wait on a new message arrives into dtCommandInputQueue
        // or a process message arrives in rxMailbox
        ///////////////////////////////////////////////////////////////////////////
        synchronized (queueSynchro) {
            // Waits while nothing can be done: no mailbox message, no new command, and either no
            // waiting command or one still under treatment. This one wait serves both queues, so
            // every producer must notify queueSynchro.
            while (device.isMailboxEmpty()
                    && dtCommandInputQueue.isEmpty()
                    && (dtCmdWaitingForTreatment.isEmpty() || isCurrentDtCmdOnTreatment())) {
                LOGGER.debug("************* Plugin : check queue process ****************************");
                queueSynchro.wait();
            }
        }
        //start new queue for a DTCmd
        LOGGER.debug("************* Plugin : New queue process starts ****************************");
        // Mailbox messages go first, then new commands, then waiting commands. A waiting command
        // only starts once currentDtCmd is back to null.
        if (!device.isMailboxEmpty()) {
            //Process Mailbox
            device.processMailbox();
        } else if (!dtCommandInputQueue.isEmpty()) {
            //process the new command
            this.processNextNewDtCommand();
        } else if (!dtCmdWaitingForTreatment.isEmpty() && !isCurrentDtCmdOnTreatment()) {
            //process the next waiting command
            this.processNextWaitingDtCmd();

        }
        LOGGER.debug("************* Plugin : New queue process ends ****************************");
        LOGGER.trace("END");
    }
   /**
     * Check if DtCmd is known to manage it or not
     * Called by processNextRequest
     *
     * @throws InterruptedException
     */
    private void processNextNewDtCommand() throws InterruptedException {
        LOGGER.trace("BEGIN");
        DTCommand currentCmd;
        // Store command
        synchronized (queueSynchro) {
            // The wait loop only exits with this queue non-empty when the mailbox is empty, and
            // only this thread polls it, so the result is not null here.
            currentCmd = dtCommandInputQueue.pollFirst();
        }
        LOGGER.debug("Command [" + currentCmd.getId() + "] is treating");

        // PRIORITY_REQUEST is only logged and dropped. It is never queued, so no listener is added
        // and currentDtCmd stays unchanged.
        if (currentCmd.getId().equals("PRIORITY_REQUEST")) {
            LOGGER.error("Command " + currentCmd.getId() + " is not functionnal");

        } else {
            //store command
            LOGGER.debug("Command [" + currentCmd.getId() + "] is store for a later execution : addLast in dtCmdWaitingForTreatment");
            // dtCmdWaitingForTreatment is changed here outside queueSynchro. Only this thread
            // writes it, but the wait loop reads it while holding the lock.
            dtCmdWaitingForTreatment.addLast(currentCmd);
        }

        LOGGER.trace("END");
    }

    /**
     * Feed available comPort datastream
     *
     * @param comPortList : comPortList to feed datastream
     * @return : return true if datastream is feed
     */
    @Override
    public boolean feedAvailableComPortDataStream(String comPortList) {
        LOGGER.trace("BEGIN");
        boolean ret = false;
        //test if datastream exist
        DTDataStream ds = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        if (ds != null) {
            ds.setValue("List", comPortList);
            ds.confirmItemChanges();
            ret = true;
        }
        if (ret == true) {
            LOGGER.trace("END 2");
        } else {
            LOGGER.trace("END 1");
        }
        return ret;
    }

    /**
     * Get the dt cmd in progress state
     *
     * @return boolean that indicates if a dtCmd is currently processed
     */
    public boolean isOnTreatment() {
        return isCurrentDtCmdOnTreatment();
    }

    /**
     * process next command waiting for treatment
     */
    private void processNextWaitingDtCmd() {
        LOGGER.trace("BEGIN");
        synchronized (queueSynchro) {

            //instance since not null and not already on treatment
            if (dtCmdWaitingForTreatment.isEmpty() || isCurrentDtCmdOnTreatment()) {
                LOGGER.warn("Wrong entry conditions, command is not managed now");
            }
            // Get first element of Linked List where waiting dt cmds are stored
            currentDtCmd = dtCmdWaitingForTreatment.pollFirst();
            LOGGER.info("Command [" + currentDtCmd.getId() + "] is now under treatment : pollFirst in dtCmdWaitingForTreatment");

        }
        // QUIT command
        if ("QUIT".equals(currentDtCmd.getId())) {
            // process terminate
            bleToolRFPluginStop = true;
            API standard = device.getStandard();
            if (standard != null) {
                standard.terminate();
            }
            LOGGER.trace("Process next Waiting DtCmd END");
            return;
        }

        // Add Command Event Listener
        currentDtCmd.addCommandEventListener(new DTCmdResultListener());

        if ("GET_COM_PORTS".equals(currentDtCmd.getId())) {

            getComPort(currentDtCmd);
            return;
        } else {

            // Apart from OPEN_COM_PORT, a command only runs if its COM PORT parameter matches the
            // device's current port.
            String port = currentDtCmd.getParameterValue("COM PORT");
            // test if ComPort is well opened
            if (device.getPort().equals(port) || "OPEN_COM_PORT".equals(currentDtCmd.getId())) {
                // dtcmd to execute; a command offered with no executor, such as HCI_RESET, is
                // refused
                ItfDtCmd currentObjectDtCmd;
                try {
                    currentObjectDtCmd = newDtCmdObject(currentDtCmd.getId());
                } catch (IllegalArgumentException e) {
                    currentDtCmd.sendError("Command is not correct");
                    return;
                }
                currentObjectDtCmd.setDataStreamItf(this);
                currentObjectDtCmd.initDtCmd(currentDtCmd);

            } else {
                // error
                currentDtCmd.sendError("Wrong port");
            }
        }
        LOGGER.trace("END");
    }

    /**
     * Executor of a command, taken from the command registry of the plugin
     *
     * @param id : command id
     * @return a new copy of the executor
     */
    protected ItfDtCmd newDtCmdObject(String id) {
        return EnumThreadCommandAvailableForUI.valueOf(id).getDtCmdObject().newCopy();
    }

    /**
     * Get the dt cmd in progress state
     *
     * @return boolean that indicates if a dtCmd is currently processed
     */
    public boolean isCurrentDtCmdOnTreatment() {
        return currentDtCmd != null;
    }

    /**
     * Get dt cmd result state to set treatment variable
     */
    public class DTCmdResultListener implements DTCommandResultEventListener {

        @Override
        public void dtCommandResult(DTCommandResultEvent e) {
            LOGGER.trace("DTCmdresult processed reset currentDtCmd ");
            synchronized (queueSynchro) {
                // Cleared under the lock, but without a notifyAll; the loop only sees the change
                // after some other event wakes it.
                currentDtCmd = null;
            }
        }
    }

    /**
     * Get an active datastream
     *
     * @param dataStreamName name of the datastream
     * @return the active datastream with this name, or null
     */
    @Override
    public DTDataStream getDataStream(String dataStreamName) {
        LOGGER.trace("Get datastream : " + dataStreamName);
        return this.dtActiveDataStreams.get(dataStreamName);
    }

    /**
     * build the port list
     *
     * @return the string lines containing the list of available comports
     */
    public String buildPortList() {
        LOGGER.trace("Build  port list BEGIN");
        StringBuilder result = new StringBuilder("");

        UART usedUART = new UART();

        String[] portsCom = usedUART.getPortComAvailable();
        for (String elem : portsCom) {
            // Ports are joined with ";", for example "COM3;COM5". An empty array gives "".
            if (result.length() == 0) {
                result.append(elem);
            } else {
                result.append(";");
                result.append(elem);
            }
        }
        LOGGER.trace("Build  port list END. Return [" + result.toString() + "]");
        return result.toString();
    }

    /**
     * get the com port available on the PC
     *
     * @param dTcmd : dtcmd to analyse
     */
    private void getComPort(DTCommand dTcmd) {
        LOGGER.debug("GET_COM_PORT" + dTcmd.getId());

        String resultFeed = buildPortList();
        // Fails when AVAILABLE_COM_PORTS has not been opened yet.
        if (this.feedAvailableComPortDataStream(resultFeed)) {
            dTcmd.setResult("OK");
        } else {
            // error
            dTcmd.sendError("List of COM impossible to build !");
        }
    }

    /**
     * Get device variable
     *
     * @return the device value
     */
    @Override
    public RfDevice getDevice() {
        return device;
    }

    public void setTestProtocolObject(ProtocolFacade testProtocol) {
        //init the testProtocol if necessary
        device.setTestProtocol(testProtocol);
    }

    //get queues properties

    /**
     * Get queueSynchro
     *
     * @return the queueSynchro object
     */
    @Override
    public Object getQueueSynchro() {
        return queueSynchro;
    }
}
