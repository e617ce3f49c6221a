/*
 * Takes commands from any thread into an input queue, and a single worker loop in run, under the
 * shared queueSynchro lock, waits until there are ACI results, a new command or a startable
 * waiting command. Results from the ACI manager go first. New commands move to a waiting queue,
 * except STOP_SCAN, whose command object is set up at once. A waiting command starts only while no
 * other is current, and a listener on each command clears currentDtCmd when that command reports
 * an event. Commands become ACI command objects handed to the ACIManager, and the feed methods
 * push items into the streams set through dtOpenDataStream.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ble.ACIManager;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciAbstract;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfDtCmd;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;
import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The BLE plugin: it runs one DTCommand at a time through the ACI manager, on its own thread, and
 * feeds the data streams. STOP_SCAN does not wait behind the running scan: it aborts it.
 */
public class DataTreatmentRFPlugin extends DataTreatmentPlugin implements Runnable, ItfFeedDs, ConstantsDef {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentRFPlugin.class.getName());

    /**
     * Guards the queues of the plugin and of the ACI manager; every producer notifies it.
     */
    public static final Object queueSynchro = new Object();

    /**
     * Templates keyed by command id; the id of a received command is also looked up as an
     * EnumBLECommandAvailableForUI constant name.
     */
    private final Map<String, DTCommand> dtAvailableCommands;
    private final Map<String, DTDataStream> dtAvailableDataStreams;
    /**
     * Holds the last clone set by dtOpenDataStream or dtCloseDataStream for each stream id; the
     * feed methods look only at whether an id is present here.
     */
    private final Map<String, DTDataStream> dtActiveDataStreams = new HashMap<>();
    /**
     * Filled by dtSendCommand from any thread and drained only by the worker thread, always under
     * queueSynchro.
     */
    private final LinkedList<DTCommand> dtCommandInputQueue = new LinkedList<>();
    /**
     * Commands moved from the input queue, started in arrival order, one at a time.
     */
    private final LinkedList<DTCommand> dtCmdWaitingForTreatment = new LinkedList<>();
    private final ACIManager aciManager;
    /**
     * While this is non-null the next waiting command is not started, until the command's event
     * listener clears it.
     */
    private DTCommand currentDtCmd;
    /**
     * Set only when QUIT is treated on the worker thread, which ends the loop in run.
     */
    private boolean stop;
    /**
     * Pre-incremented by the short feedAciLogDataStream overload, so the first logged entry is
     * numbered 1.
     */
    private int aciLogNumber;
    private Version bleStackVersion;

    public DataTreatmentRFPlugin(String name) {
        pluginName = name;
        dtAvailableCommands = new InitAvailableDtCmd(name).getAvailableDtCmd();
        dtAvailableDataStreams = new InitAvailableDataStream().getAvailableDataStream();
        aciManager = new ACIManager(this);
    }

    @Override
    public String dtGetPluginName() {
        return pluginName;
    }

    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        return new ArrayList<>(dtAvailableCommands.values());
    }

    @Override
    public int dtSendCommand(DTCommand cmd) {
        // notifyAll wakes the worker waiting in processNextRequest; 0 is returned in every case
        // because the command is only queued here.
        synchronized (queueSynchro) {
            dtCommandInputQueue.addLast(cmd);
            queueSynchro.notifyAll();
        }
        return 0;
    }

    @Override
    public List<DTDataSet> dtGetAvailableDataSets() {
        return new ArrayList<>();
    }

    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return new ArrayList<>(dtAvailableDataStreams.values());
    }

    @Override
    public boolean dtOpenDataStream(DTDataStream apids) {
        return setStreamStatus(apids, DTDataStream.dtDataStreamOperationStatus.OPENED);
    }

    @Override
    public boolean dtCloseDataStream(DTDataStream apids) {
        return setStreamStatus(apids, DTDataStream.dtDataStreamOperationStatus.CLOSED);
    }

    /**
     * Keep a clone of the stream in the given state, unless it is in that state already.
     */
    private boolean setStreamStatus(DTDataStream apids, DTDataStream.dtDataStreamOperationStatus status) {
        // A null stream fails without calling streamOpened or streamClosed.
        if (apids == null) {
            return false;
        }
        // The clone, not the object passed in, is the one stored and notified.
        DTDataStream ds = apids.clone();
        DTDataStream active = dtActiveDataStreams.get(ds.getId());
        // Fails for an id this plugin does not offer, or when the stored stream already has the
        // requested status; for example, a second open of the same stream returns false and leaves
        // the map unchanged.
        boolean success = dtAvailableDataStreams.containsKey(ds.getId())
                && (active == null || active.getOperationStatus() != status);
        if (success) {
            dtActiveDataStreams.put(ds.getId(), ds);
        }
        // The outcome is reported on the clone whether it succeeded or not.
        if (status == DTDataStream.dtDataStreamOperationStatus.OPENED) {
            ds.streamOpened(success);
        } else {
            ds.streamClosed(success);
        }
        return success;
    }

    @Override
    public void terminate() {
        // QUIT goes through the normal queues, so commands queued before it are treated first.
        dtSendCommand(new DTCommand("QUIT", "", DTCommand.ResultType.TEXT));
    }

    @Override
    public void run() {
        Thread.currentThread().setName(pluginName);
        // This handler is set for every thread of the JVM, not only this one.
        Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());
        try {
            while (!stop) {
                processNextRequest();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and leaves the loop, so the thread ends without a QUIT.
            Thread.currentThread().interrupt();
        }
        LOGGER.info("BLE plugin terminated");
    }

    private void processNextRequest() throws InterruptedException {
        DTCommand newCmd = null;
        boolean results;
        synchronized (queueSynchro) {
            // Sleeps during a watchdog reset; otherwise sleeps while there are no ACI results and
            // no new commands, and either nothing is waiting or a command is still current.
            // Example: one waiting command with currentDtCmd set keeps the worker asleep until the
            // listener clears it and notifies.
            while (aciManager.getWatchdogResetOngoing() || (aciManager.isProtocolQueueEmpty()
                    && dtCommandInputQueue.isEmpty() && (dtCmdWaitingForTreatment.isEmpty() || currentDtCmd != null))) {
                queueSynchro.wait();
            }
            // ACI results take priority over new commands, and each call handles a single piece of
            // work.
            results = !aciManager.isProtocolQueueEmpty();
            if (!results) {
                newCmd = dtCommandInputQueue.pollFirst();
            }
        }
        if (results) {
            aciManager.processNextResults();
        } else if (newCmd == null) {
            processNextWaitingDtCmd();
        } else if (CMD_NAME_STOP_SCAN.equals(newCmd.getId())) {
            // The running scan is aborted at once, without waiting for its end.
            ItfDtCmd stopScan = EnumBLECommandAvailableForUI.STOP_SCAN.getDtCmdObject().newCopy();
            // The STOP_SCAN object is neither queued nor made current, so it runs beside the
            // command under treatment.
            stopScan.setDataStreamItf(this);
            stopScan.initDtCmd(newCmd);
        } else {
            synchronized (queueSynchro) {
                // Other commands wait behind the current one and start from
                // processNextWaitingDtCmd.
                dtCmdWaitingForTreatment.addLast(newCmd);
            }
        }
    }

    private void processNextWaitingDtCmd() {
        DTCommand cmd;
        synchronized (queueSynchro) {
            cmd = dtCmdWaitingForTreatment.pollFirst();
            // Set under the same lock as the poll, so the wait condition sees the new current
            // command at once.
            currentDtCmd = cmd;
        }
        LOGGER.info("Command [" + cmd.getId() + "] is now under treatment");
        if ("QUIT".equals(cmd.getId())) {
            // After QUIT, currentDtCmd keeps pointing at it and the loop ends after this call
            // returns.
            stop = true;
            aciManager.setStopInfoAciProtocol();
            return;
        }
        // Added before the command is started, so an event raised at once is still seen. The
        // listener clears currentDtCmd only if this command is still current, then wakes the
        // worker so the next waiting command can start.
        cmd.addCommandEventListener(e -> {
            synchronized (queueSynchro) {
                if (currentDtCmd == e.getSource()) {
                    currentDtCmd = null;
                }
                queueSynchro.notifyAll();
            }
        });
        if (CMD_NAME_GET_COM_PORTS.equals(cmd.getId())) {
            if (feedAvailableComPortDataStream(buildPortList())) {
                cmd.setResult(CMD_RESULT_OK);
            } else {
                cmd.sendError(CMD_ERROR_DS_ACP);
            }
            return;
        }
        try {
            // An unknown id makes valueOf throw IllegalArgumentException, and an object that is
            // not a DtCmdAciAbstract fails the cast below; both are caught as RuntimeException.
            ItfDtCmd dtCmdObject = EnumBLECommandAvailableForUI.valueOf(cmd.getId()).getDtCmdObject().newCopy();
            dtCmdObject.setDataStreamItf(this);
            dtCmdObject.initDtCmd(cmd);
            DtCmdAciAbstract aciCmdObject = (DtCmdAciAbstract) dtCmdObject;
            // An error code left by initDtCmd is reported instead of sending the command.
            if (!aciCmdObject.getErrorCode().isEmpty()) {
                aciCmdObject.sendError(aciCmdObject.getErrorCode());
            } else {
                aciManager.sendDtCmd(aciCmdObject);
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command " + cmd.getId() + " failed", e);
            // The wrong-command error is sent only if no event has already cleared this command as
            // current.
            if (currentDtCmd == cmd) {
                cmd.sendError(CMD_ERROR_WRONG_COMMAND);
            }
        }
    }

    /**
     * @return the serial ports, joined with ";"
     */
    private String buildPortList() {
        // A new UART object is made for each listing of the ports.
        return String.join(CMD_PARAMETER_ACICMD_SEPARATOR, new UART().getPortComAvailable());
    }

    /**
     * Feed a clone of an active stream with items, when the stream is open.
     */
    private void feedClone(String streamId, List<DTDataItem> items) {
        // A stream that was never opened or closed is skipped with a warning; otherwise the items
        // go to a fresh clone of the stored stream, and confirmItemChanges is called once after
        // all of them.
        DTDataStream active = dtActiveDataStreams.get(streamId);
        if (active == null) {
            LOGGER.warn("Data stream " + streamId + " is not open");
            return;
        }
        DTDataStream ds = active.clone();
        for (DTDataItem item : items) {
            ds.addItem(item);
        }
        ds.confirmItemChanges();
    }

    /**
     * Set the item of an active stream, when the stream is open.
     */
    private boolean feedItem(String streamId, String item, String value) {
        // Unlike feedClone, this sets the value on the stored stream itself, and it returns false
        // instead of logging.
        DTDataStream ds = dtActiveDataStreams.get(streamId);
        if (ds == null) {
            return false;
        }
        ds.setValue(item, value);
        ds.confirmItemChanges();
        return true;
    }

    @Override
    public boolean feedAciLogDataStream(String comPort, String numberOfAciCmd, String time, String type, AciResp aciResp) {
        List<DTDataItem> items = new ArrayList<>();
        items.add(new DTDataItem("COM PORT", comPort));
        items.add(new DTDataItem("Number", numberOfAciCmd));
        items.add(new DTDataItem("Time", time));
        items.add(new DTDataItem("Type", type));
        items.add(new DTDataItem("Raw", aciResp.getRaw()));
        items.addAll(AciRespManager.convertAciRespTodiForAciLogDS(aciResp));
        feedClone("ACI_LOGS", items);
        // Reports whether the stream is held, since feedClone returns nothing.
        return dtActiveDataStreams.containsKey("ACI_LOGS");
    }

    @Override
    public boolean feedAciLogDataStream(String comPort, String typInterface, AciResp aciResp) {
        // Entries numbered by this overload count up 1, 2, 3 across calls, and the time is taken
        // from the response.
        return feedAciLogDataStream(comPort, String.valueOf(++aciLogNumber), AciRespManager.getTimeFromAciResp(aciResp),
                typInterface, aciResp);
    }

    @Override
    public boolean feedAvailableComPortDataStream(String comPortName) {
        return feedItem(DATASTREAM_AVAILABLE_COM_PORTS, "List", comPortName);
    }

    @Override
    public boolean feedAciCmdDetailsStream(AciResp aciResp) {
        feedClone("ACICMD_DETAILS", AciRespManager.convertAciRespTodiForAciCmdDetailsDS(aciResp));
        return dtActiveDataStreams.containsKey("ACICMD_DETAILS");
    }

    @Override
    public void feedScanServicesDataStream(String devDetails) {
        feedClone("SCAN_SERVICES", List.of(new DTDataItem("DEVICE_ID", devDetails)));
    }

    @Override
    public void feedOtaFlashProgressDataStream(String progress) {
        feedClone("OTA_FLASH_PROGRESS", List.of(new DTDataItem("Flash_Progress", progress)));
    }

    @Override
    public void feedGATTAttributeDataStream(AciResp aciResp) {
        feedClone("GATT_ATTRIBUTE_VALUE", List.of(
                new DTDataItem(DS_ITEM_ATTRIBUTE_HANDLE, AciRespManager.getAttributeHandle(aciResp)),
                new DTDataItem(DS_ITEM_ATTRIBUTE_VALUE, AciRespManager.getAttributeValue(aciResp))));
    }

    @Override
    public void feedPeerDisconnectDataStream(AciResp aciResp) {
        feedClone("PEER_DISCONNECTION", List.of(new DTDataItem(ACICMD_PARAM_EVENT_CONNECTION_HANDLE,
                AciRespManager.getConnectionHandleValue(aciResp))));
    }

    @Override
    public boolean dtFeedAvailAciCmdsDataStream(String aciCmdNamesList, Version version) {
        // The version is kept even when the stream is not held and the feed returns false.
        bleStackVersion = version;
        return feedItem("AVAILABLE_ACICMDS", "ACI commands name", aciCmdNamesList);
    }

    @Override
    public Version getBLEStackVersion() {
        return bleStackVersion;
    }
}
