/*
 * Connects a generic model to a JavaFX user interface in both directions. Incoming events arrive
 * through setValue, setValues and setError, keyed by enumSetValue; each one either updates a plain
 * field or sets one of the static JavaFX properties that views observe. Outgoing user actions go
 * through the small setters, which forward to modelGeneric.setValue, so setModel must run before
 * any of them. Some records are assembled over a sequence of calls: a log number opens a
 * SentReceivedCmd, an empty parameter name clears a parameter list, and an OT command name opens
 * an OtCmd; later calls fill the most recently opened item. The properties are static and shared
 * by every instance.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.Pair;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class ModelFx implements ModelAbstract {

    /**
     * Status strings written to otaConfigStatusPropty when the OTA device reports configured,
     * flashed or aborted; STARTED is the initial value.
     */
    public static final String CONFIGURED = "Configured";
    public static final String FLASHED = "Flashed";
    public static final String STARTED = "Started";
    public static final String ABORTED = "Aborted";
    private String comportHighLighted;
    public static final int NO_RSSI = 0;
    public static final int RSSI = 1;
    public static final int MULTICHANNEL_PER = 2;
    private Logger logger;
    /**
     * Defaults to "Done" until MDL_SET_STAT_OF_OT_COMMAND_LINE replaces it.
     */
    private String statOfCommandLineResponse = "Done";
    /**
     * dut version
     */
    private String versions = "";
    /**
     * tester version
     */
    private String testerVersions = "";
    /**
     * Target of every forwarding setter; it is null until setModel is called, so no forwarding
     * method may run before that.
     */
    private ModelAbstract modelGeneric;

    /**
     * ports
     */
    public static final SimpleStringProperty comPortsPropty = new SimpleStringProperty();
    /**
     * "-1" marks that no scan result has arrived yet. MDL_SCAN_CMD_DONE replaces it with "" only
     * while it still holds "-1", so a device list delivered earlier by MDL_SET_OTA_DEVICES is
     * kept.
     */
    public static final SimpleStringProperty otaDevicesPropty = new SimpleStringProperty("-1");
    public static final SimpleStringProperty otaConfigStatusPropty = new SimpleStringProperty(STARTED);
    private String comPortSelected;
    private String testerComPort;
    /**
     * commands
     */
    private final ArrayList<SentReceivedCmd> sentReceivedCmdList;
    /**
     * Stays -1 until the first MDL_SET_ACI_LOG_PARAMETER publishes the number of the log entry
     * being filled.
     */
    public static final SimpleIntegerProperty logCmdNbPropty = new SimpleIntegerProperty(-1);
    private SentReceivedCmd currentSentReceivedCmd;
    /**
     * Receives each ACI command name as it is added. A StringProperty only notifies when the value
     * differs, so the same name sent twice in a row produces one change event.
     */
    public static final SimpleStringProperty latestSupportedCmdPropty = new SimpleStringProperty("");
    /**
     * -1 means no selection; indexOf also yields -1 for a name that is not in aciCommandList.
     */
    private Integer selectedAciCmd;
    /**
     * Both parameter lists are guarded by synchronizing on the list itself, and each detail setter
     * locks the list that its current element belongs to.
     */
    public final List<CommandParamItf> aciCmdParams;
    public final List<CommandParamItf> otCmdParams;
    /**
     * "-1" before any count arrives. The sentinel "-FF" is written when a repeated count would
     * otherwise leave the value unchanged.
     */
    public static final SimpleStringProperty nbTransmitPacketPropty = new SimpleStringProperty("-1");
    public static final SimpleStringProperty nbReceivedPacketPropty = new SimpleStringProperty("-1");
    /**
     * Holds the ordinal of the latest enumErrId, starting with MDL_ERROR_NONE.
     */
    public static final SimpleIntegerProperty errorValuePropty = new SimpleIntegerProperty(enumErrId.MDL_ERROR_NONE.ordinal());
    /**
     * Insertion position for the next ACI parameter. A clear resets it to 0, and
     * MDL_SET_CMD_DETAILS_ESCAPE_VALUE moves it to the list size.
     */
    public static final SimpleIntegerProperty aciCmdIndexPropty = new SimpleIntegerProperty(-1);
    /**
     * Same role for OT parameters, but MDL_SET_OT_PARAM_PICKLIST advances it instead.
     */
    public static final SimpleIntegerProperty otCmdParamIndexPropty = new SimpleIntegerProperty(-1);
    /**
     * Most recently inserted ACI parameter; every MDL_SET_CMD_DETAILS_* call other than the
     * parameter name writes into it.
     */
    private AciCmdParam aciCmdDetail;
    private OtCmdParam otCmdDetail;
    /**
     * Names in arrival order; a name's position here is the index that setSelectedCmdIndex
     * reports.
     */
    public final List<String> aciCommandList;
    /**
     * script
     */
    private File scriptFile;
    public static final SimpleStringProperty scriptFileNamePropty = new SimpleStringProperty("");
    /**
     * Script line counter; it is incremented once for each "OK" reported for an ACI command or a
     * command line.
     */
    public static final SimpleIntegerProperty scriptReadLinePropty = new SimpleIntegerProperty(-1);
    /**
     * Written only through Platform.runLater, so listeners on it run on the JavaFX application
     * thread.
     */
    public static final SimpleStringProperty scriptErrorPropty = new SimpleStringProperty("");
    /**
     * Static, so every ModelFx shares one list; getScriptLines hands out this list itself.
     */
    private static final List<Pair<Integer, String>> scriptLines = new ArrayList<>();
    private Pair<Integer, String> currentScriptLine;
    /**
     * Counts consecutive failed verdict saves. A "0" report resets it, and so does
     * setScriptStarted.
     */
    public static final SimpleIntegerProperty verdictSaveErrorCountPropty = new SimpleIntegerProperty(0);
    /**
     * flags / buttons / trasition
     */
    private boolean isDutOpenned = false;
    private boolean isTesterOpenned = false;
    /**
     * Set to the current time in milliseconds on each MDL_CMD_DONE. A new value on every event
     * makes listeners fire, except when two events arrive within the same millisecond.
     */
    public static final SimpleLongProperty cmdDonePropty = new SimpleLongProperty(0);

    /**
     * Holds the name of the latest enumTransitions value; views compare it against those names.
     */
    public static final SimpleStringProperty transitionPropty = new SimpleStringProperty(enumTransitions.INIT.name());
    public static final SimpleIntegerProperty otaFlashProgressPropty = new SimpleIntegerProperty(0);
    public static final SimpleBooleanProperty beaconConfiguredStatusProperty = new SimpleBooleanProperty(false);
    public static final SimpleBooleanProperty continueScriptBtnStatusProperty = new SimpleBooleanProperty(false);
    private String scriptIsEmpty;
    private String scriptVerdict;

    /**
     * Uses the same "-FF" repeat sentinel as the packet counters.
     */
    public static final SimpleStringProperty rssiValuePropty = new SimpleStringProperty("-1");
    public static final SimpleDoubleProperty positionOfScrollPanePropty = new SimpleDoubleProperty(0);
    /**
     * Both start as the names of their own enumTransitions constants.
     */
    public static final SimpleStringProperty nameOfReportFile = new SimpleStringProperty(enumTransitions.NAME_OF_REPORT.name());
    public static final SimpleStringProperty newRXValue = new SimpleStringProperty(enumTransitions.RX_VALUE.name());
    /**
     * Counts consecutive failed RF report saves; a "0" report resets it.
     */
    public static final SimpleIntegerProperty verdictSaveRFReportErrorCountPropty = new SimpleIntegerProperty(0);
    public static final SimpleStringProperty threadCmdLinePropty = new SimpleStringProperty("");
    public static final SimpleStringProperty threadCmdListPropty = new SimpleStringProperty("");
    public static final SimpleStringProperty nb802154ReceivedPacketPropty = new SimpleStringProperty("");
    public static final SimpleStringProperty rssi802154ValuePropty = new SimpleStringProperty("");
    public static final SimpleStringProperty lqi802154ValuePropty = new SimpleStringProperty("");
    private File rfReportFile;
    /**
     * reset Buttons
     */
    public static final SimpleBooleanProperty resetCmdSelectAllCBPropty = new SimpleBooleanProperty(false);

    /**
     * Steps through advertising states by enumTransitions name, starting from "".
     */
    public static final SimpleStringProperty advertisingPropty = new SimpleStringProperty("");
    public static final SimpleBooleanProperty advDeviceConnectedPropty = new SimpleBooleanProperty(false);
    public static final SimpleIntegerProperty newMeasPropty = new SimpleIntegerProperty(0);
    public static final SimpleBooleanProperty enfOfTestPropty = new SimpleBooleanProperty(false);
    public static final SimpleStringProperty networkExplorerPropty = new SimpleStringProperty("");
    public static final SimpleStringProperty panidPropty = new SimpleStringProperty("");
    public static final SimpleStringProperty channelPropty = new SimpleStringProperty("");
    /**
     * Accumulates across setValues calls; a later map overwrites only the keys it contains.
     */
    private final HashMap<enumSetValue, String> lastMeasurement;
    /**
     * Most recently named OT command; HAS_GETTER and INFO events write into it.
     */
    private OtCmd otc;

    /**
     * Inner class that holds one OpenThread-style command entry, filled field by field by
     * successive setValue calls.
     */
    public class OtCmd {

        String cmdName;
        String cmdInfo;
        boolean hasGetter;
    }
    /**
     * Static deque with commands appended in arrival order, shared by every instance.
     */
    protected static final Deque<OtCmd> otCmdList = new LinkedList<>();

    public static final SimpleStringProperty peerProfilePropty = new SimpleStringProperty("");
    public static final SimpleStringProperty characValuePropty = new SimpleStringProperty("");
    public static final SimpleStringProperty AttributeNotifPropty = new SimpleStringProperty("");
    /**
     * Starting folder for choosing an OTA image; it defaults to the user's home folder.
     */
    private String otaFilePath;

    public ModelFx() {
        // Runs first so that the logger field is assigned before anything can reach the logging
        // calls in setValue or setValues.
        initializePathsAndLog();

        aciCmdParams = new ArrayList<>();
        otCmdParams = new ArrayList<>();
        sentReceivedCmdList = new ArrayList<>();
        aciCmdDetail = null;
        aciCommandList = new ArrayList<>();
        selectedAciCmd = -1;
        scriptFile = null;
        lastMeasurement = new HashMap<>();
        otaFilePath = System.getProperty("user.home");
    }

    /* getters / IHM properties zone */
    public String getVersions() {
        return versions;
    }

    public String getTesterVersions() {
        return testerVersions;
    }

    public String getComPortSelected() {
        return comPortSelected;
    }

    public String getTesterComPort() {
        return testerComPort;
    }

    /**
     * Clears only the local index and does not notify the generic model; resetAciCmdIndex does the
     * reverse.
     */
    public void resetSelectedCmdIndex() {
        selectedAciCmd = -1;
    }

    public Integer getSelectedAciCmdIndex() {
        return selectedAciCmd;
    }

    //selected commande from combo box
    void setSelectedCmdIndex(String name) {
        // A name missing from the list gives -1, which is stored and forwarded as "-1".
        Integer index = aciCommandList.indexOf(name);
        selectedAciCmd = index;
        modelGeneric.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, index.toString());
    }

    public void resetAciCmdIndex() {
        // Tells the generic model there is no selection but leaves selectedAciCmd unchanged.
        modelGeneric.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, "-1");
    }

    /* package protected getters / setters zone */
    void setAciCmdParam(int line, String newValue) {
        int currentLine = 0;
        /* send : "" to indicate new values to set for details */
        modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, "");
        // The list is held for the whole loop so that no other thread's clear or insert
        // interleaves with the re-announcement.
        synchronized (aciCmdParams) {
            for (CommandParamItf cmd : aciCmdParams) {
                if (line == currentLine) {
                    cmd.setValue(newValue);
                }
                modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, cmd.getParameter());
                modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, cmd.getValue());
                modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, cmd.getLiteral());
                modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, cmd.getInfo());
                currentLine++;
            }
        }
    }

    public void setScriptFile(File scriptFile) {
        this.scriptFile = scriptFile;
    }

    public File getScriptFile() {
        return scriptFile;
    }

    public String getScriptIsEMPTY() {
        return scriptIsEmpty;
    }

    public void resetAciLogCmdList() {
        sentReceivedCmdList.clear();
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public List<Pair<Integer, String>> getScriptLines() {
        return scriptLines;
    }

    public Pair<Integer, String> getCurrentScriptLine() {
        return currentScriptLine;
    }

    public void setCurrentScriptLine(Pair<Integer, String> scriptLine) {
        this.currentScriptLine = scriptLine;
    }

    public String getScriptVerdict() {
        return scriptVerdict;
    }

    public boolean isDutOpenned() {
        return isDutOpenned;
    }

    public boolean isTesterOpenned() {
        return isTesterOpenned;
    }

    public void setScriptRecord(boolean value) {
        // Booleans are sent as "true" or "false".
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, Boolean.toString(value));
    }

    public void setRFRecord(boolean value) {
        modelGeneric.setValue(enumSetValue.MDL_SET_REPORT_FILE, Boolean.toString(value));
    }

    public void setRFStopped() {
        // Uses the same id as setStopTestReport but sends an empty string instead of a file path.
        modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, "");
    }

    public void setScriptStarted(String scriptPath) {
        // The error counter is cleared before the start is forwarded, so failures from an earlier
        // run are not added to this one.
        this.verdictSaveErrorCountPropty.set(0);//reinitialize the verdict saving error count
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, scriptPath);
    }

    public void setScriptStopped() {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
    }

    public void setSaveScriptVerdict(File file) {
        // A null file is sent as an empty path.
        if (file != null) {
            modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, file.getAbsolutePath());
        } else {
            modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, "");
        }
    }

    public void setScriptNextLine(String command) {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_NEXT_LINE, command);
    }

    public void setScriptError(String error) {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_ERROR, error);
    }

    public void setScriptComment(String comment) {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_COMMENT, comment);
    }

    public void setScriptVerdictEnabled(Boolean verdictEnabled) {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, verdictEnabled.toString());
    }

    void setDefaultFolder(File file) {
        // Requires a non-null file, because getAbsolutePath is called on it.
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_PATH, file.getAbsolutePath());
    }

    void setRegisterPause(String pauseValue) {
        modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_PAUSE_VALUE, pauseValue);
    }

    void setOtaImageFile(String filePath) {
        modelGeneric.setValue(enumSetValue.MDL_SET_OTA_FILE_PATH, filePath);
    }

    void setOtaImagePath(String filePath) {
        // Stored locally only, unlike setOtaImageFile, which forwards the image path to the
        // generic model.
        otaFilePath = filePath;
    }

    String getOtaImagePath() {
        return otaFilePath;
    }

    void setOtaBaseAddress(String address) {
        modelGeneric.setValue(enumSetValue.MDL_SET_OTA_BASE_ADDRESS, address);
    }

    void setOtaSelectedDevice(String device) {
        modelGeneric.setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, device);
    }

    public void setTestReport(String value) {
        // Also reached from setValue when the generic model sends
        // MDL_SEND_PER_VALUE_IN_REPORT_FILE, which sends the same id and value straight back to
        // it.
        modelGeneric.setValue(enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, value);
    }

    public void setFlagSaveDelayedReport(String value) {
        modelGeneric.setValue(enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, value);
    }

    public void setStopTestReport(File file) {
        // Sends the report file's absolute path under the RF-test-stopped id, so file must not be
        // null.
        modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, file.getAbsolutePath());
    }

    /**
     * to set file path after switching "Report file to record" toggle button
     *
     * @param file
     */
    public void setPathFile(File file) {
        modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_PATH_FILE, file.getAbsolutePath());
    }

    public File getRfReportFile() {
        return rfReportFile;
    }

    /**
     * to set rssi measurement after checked on rssi button
     *
     * @param rssiIsActivated
     */
    public void setRSSIMeasurement(String rssiIsActivated) {
        modelGeneric.setValue(enumSetValue.MDL_SET_RSSI_IS_ACTIVATED, rssiIsActivated);
    }

    public void setRSSIValue(String value) {
        // Also reached from setValue for MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, which echoes the same
        // value back under the same id.
        modelGeneric.setValue(enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, value);
    }

    /* Override methods */
    @Override
    public void setModel(ModelAbstract model) {
        modelGeneric = model;
    }

    @Override
    public void setValue(enumSetValue id, String value) {
        // Central dispatcher for events from the generic model. Most cases store the value or
        // publish it on a property; a few send the value straight back to modelGeneric.
        switch (id) {

            case MDL_SET_VERSION:
                setVersions(value);
                // An empty version string signals that the DUT was closed; any other value signals
                // that it was opened.
                isDutOpenned = !"".equals(value);
                if (isDutOpenned) {
                    transitionPropty.set(enumTransitions.OPEN_DUT.name());
                } else {
                    transitionPropty.set(enumTransitions.CLOSE_DUT.name());
                }
                break;

            case MDL_SET_PORT_COM:
                comPortsPropty.set(value);
                break;

            case MDL_SET_ACI_LOG_COM_PORT:
                // Log field events write into the entry opened by the latest
                // MDL_SET_ACI_LOG_NUMBER. The lock is the list's monitor because that entry is
                // also reachable through the list.
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setComPort(value);
                }
                break;

            case MDL_SET_ACI_LOG_NUMBER:
                // The entry is created outside the lock but added under it, and the list keeps at
                // most 1000 entries. The 1001st add drops the oldest, so getCommand can no longer
                // find it.
                currentSentReceivedCmd = new SentReceivedCmd();
                currentSentReceivedCmd.setNumber(Integer.parseInt(value));
                synchronized (sentReceivedCmdList) {
                    sentReceivedCmdList.add(currentSentReceivedCmd);
                    if (sentReceivedCmdList.size() > 1000) {
                        sentReceivedCmdList.remove(0);
                    }
                }
                break;

            case MDL_SET_ACI_LOG_TIME:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setTime(value);
                }
                break;

            case MDL_SET_ACI_LOG_TYPE:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setType(value);
                }
                break;

            case MDL_SET_ACI_LOG_RAW:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setRawData(value);
                }
                break;

            case MDL_SET_ACI_LOG_PARAMETER:
                //initialize command parameter  when data is received"
                // The command number is published before the detail is added. Listeners therefore
                // learn which entry is being filled while its detail is still being written.
                logCmdNbPropty.set(currentSentReceivedCmd.getNumber());
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.addCmdDetail();
                    currentSentReceivedCmd.setParameter(value);
                }
                break;

            case MDL_SET_ACI_LOG_CMD_STATUS_VALUE:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setStatus(value);
                }
                break;

            case MDL_SET_ACI_LOG_VALUE:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setValue(value);
                }
                break;

            case MDL_SET_ACI_LOG_LITERAL:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setLiteral(value);
                }
                break;

            case MDL_SET_ACI_LOG_INFO:
                synchronized (sentReceivedCmdList) {
                    currentSentReceivedCmd.setInfo(value);
                }
                break;

            case MDL_SET_START_TONE_STATUS:
                // Boolean.valueOf is true only for "true", ignoring case; any other text selects
                // STOP_TONE.
                transitionPropty.set(Boolean.valueOf(value) ? enumTransitions.START_TONE.name() : enumTransitions.STOP_TONE.name());
                break;

            case MDL_SET_ACI_CMD:
                aciCommandList.add(value);
                latestSupportedCmdPropty.setValue(value);
                break;

            case MDL_SET_TX_STATUS:
                //alert tx button
                if (!enumTransitions.NEXT_PER_CHANNEL.name().equals(transitionPropty.get()) && !enumTransitions.STOP_PER_TEST.name().equals(transitionPropty.get())) {
                    transitionPropty.set(Boolean.valueOf(value) ? enumTransitions.START_TX.name() : enumTransitions.STOP_TX.name());
                }
                break;

            case MDL_SET_RX_STATUS:
                //alert rx button
                if (!enumTransitions.NEXT_PER_CHANNEL.name().equals(transitionPropty.get()) && !enumTransitions.STOP_PER_TEST.name().equals(transitionPropty.get())) {
                    transitionPropty.set(Boolean.valueOf(value) ? enumTransitions.START_RX.name() : enumTransitions.STOP_RX.name());
                }
                break;

            case MDL_SET_NB_TX_PACKET:
                // Positive counts are shown plus one and zero stays zero. For example, "5" becomes
                // "6" and "0" stays "0". A non-numeric value makes parseInt throw
                // NumberFormatException.
                Integer txval = Integer.parseInt(value);
                if (txval > 0) {
                    txval = txval + 1;
                }
                // A count equal to the one shown is replaced by "-FF" so that the property still
                // changes. A repeated "6" therefore alternates: "6", then "-FF", then "6" again.
                if (txval.toString().equals(nbTransmitPacketPropty.getValue())) {
                    nbTransmitPacketPropty.setValue("-FF");
                } else {//so the value is different of the current number of tx packet.
                    nbTransmitPacketPropty.setValue(txval.toString());
                }
                break;
            case MDL_SET_NB_RX_PACKET:
                // Same alternation as the TX count, but the raw value is compared and shown
                // without adjustment.
                if (value.equals(nbReceivedPacketPropty.getValue())) {//so the value is the same for the current number of rx packet.
                    nbReceivedPacketPropty.setValue("-FF");
                } else {//so the value is different of the current number of rx packet.
                    nbReceivedPacketPropty.setValue(value);
                }
                break;
            case MDL_SET_CMD_DETAILS_PARAMETER:
                // An empty name clears the list and sets the insertion index to the new size, 0.
                // Any other name inserts a fresh parameter at the current index and makes it the
                // target of the detail events that follow.
                if ("".equals(value)) {
                    synchronized (aciCmdParams) {
                        aciCmdParams.clear();
                    }
                    aciCmdIndexPropty.setValue(aciCmdParams.size());
                } else {
                    synchronized (aciCmdParams) {
                        // The index advances only on ESCAPE_VALUE, so each parameter's sequence
                        // must end with its escape value. Otherwise the next name is inserted at
                        // the same index, ahead of the previous parameter.
                        aciCmdParams.add(aciCmdIndexPropty.getValue(), new AciCmdParam());
                        aciCmdDetail = (AciCmdParam) aciCmdParams.get(aciCmdIndexPropty.getValue());
                        aciCmdDetail.setParameter(value);
                    }
                }
                break;

            case MDL_SET_CMD_DETAILS_VALUE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setValue(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_LITERAL:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setLiteral(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_INFO:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setInfo(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_MIN_VALUE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setMinValue(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_MAX_VALUE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setMaxValue(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_DEFAULT_VALUE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setDefaultValue(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_PICKLIST:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setPicklist(value);
                }
                break;

            case MDL_SET_CMD_DETAILS_IS_EDITABLE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setIsEditable(Boolean.valueOf(value));
                }
                break;

            case MDL_SET_CMD_DETAILS_IS_ENUMERABLE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setIsEnumerable(Boolean.valueOf(value));
                }
                break;

            case MDL_SET_CMD_DETAILS_NEED_CHECK:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setNeedAction(Boolean.valueOf(value));
                }
                break;

            case MDL_SET_CMD_DETAILS_ESCAPE_VALUE:
                synchronized (aciCmdParams) {
                    aciCmdDetail.setEscapeValue(value);
                }
                // Moves the insertion point past the parameter just completed. For example, after
                // the first parameter's escape value the size is 1, so the next name goes to index
                // 1.
                aciCmdIndexPropty.setValue((aciCmdParams.size()));
                break;

            case MDL_SET_ACI_CMD_EXECUTED:
                // "OK" advances the script line counter directly. Any other text is treated as an
                // error message and posted to the JavaFX thread.
                if ("OK".equals(value)) {
                    scriptReadLinePropty.setValue(scriptReadLinePropty.getValue() + 1);
                } else {
                    Platform.runLater(() -> {
                        scriptErrorPropty.setValue(value);
                    });
                }
                break;

            case MDL_SET_CMD_LINE_EXECUTED:
                if ("OK".equals(value)) {
                    scriptReadLinePropty.setValue(scriptReadLinePropty.getValue() + 1);
                } else {
                    Platform.runLater(() -> {
                        scriptErrorPropty.setValue(value);
                    });
                }
                break;

            case MDL_SET_TESTER_VERSION:
                setTesterVersions(value);
                // Mirrors the DUT case: an empty tester version closes the tester and any other
                // value opens it.
                isTesterOpenned = !"".equals(value);
                if (isTesterOpenned) {
                    transitionPropty.set(enumTransitions.OPEN_TESTER.name());
                } else {
                    transitionPropty.set(enumTransitions.CLOSE_TESTER.name());

                }
                break;

            case MDL_CMD_DONE:
                cmdDonePropty.set(System.currentTimeMillis());
                break;
            case MDL_SCAN_CMD_DONE:
                // Leaves the device list alone unless no list has arrived yet, so the view can
                // tell that a scan finished with nothing found.
                if ("-1".equals(otaDevicesPropty.getValue())) {
                    otaDevicesPropty.set("");
                }
                break;
            /*ota*/

            case MDL_SET_OTA_DEVICES:
                otaDevicesPropty.set(value);
                break;

            case MDL_OTA_DEVICE_CONFIGURED:
                otaConfigStatusPropty.set(CONFIGURED);
                break;

            case MDL_SET_OTA_FLASH_PROGRESS:
                otaFlashProgressPropty.set(Integer.parseInt(value));
                break;

            case MDL_OTA_DEVICE_FLASHED:
                otaConfigStatusPropty.set(FLASHED);
                break;

            case MDL_OTA_ABORTED:
                // The abort value replaces the device list before the status turns to ABORTED.
                otaDevicesPropty.set(value);
                otaConfigStatusPropty.set(ABORTED);
                break;

            /* beacon */
            case MDL_BEACON_DEVICE_CONFIGURED:
                beaconConfiguredStatusProperty.set(true);
                break;
            /*end beacon*/

            /* script */
            case MDL_SCRIPT_RECORDING_IS_EMPTY:
                scriptIsEmpty = value;
                break;

            case MDL_SET_SCRIPT_VERDICT_RESULT:
                scriptVerdict = value;
                break;

            case MDL_SET_SCRIPT_SAVE_ERROR:
                // "0" means the save succeeded and resets the count; anything else increments it.
                // Three failures in a row give 3, and a later success returns it to 0.
                if ("0".equals(value)) {//so the saving doesn't generate error
                    verdictSaveErrorCountPropty.set(0);
                } else {//so the verdict file saving is not correctly done. Increment the propery by 1.
                    verdictSaveErrorCountPropty.set(verdictSaveErrorCountPropty.get() + 1);
                }
                break;

            /* end script */

            /* save test report per channel */
            case MDL_RSSI_VALUE:
                // Same "-FF" alternation as the packet counters, so a repeated RSSI reading still
                // notifies listeners.
                if (value.equals(rssiValuePropty.getValue())) {
                    rssiValuePropty.setValue("-FF");
                } else {
                    rssiValuePropty.setValue(value);
                }
                break;

            case MDL_SEND_PER_VALUE_IN_REPORT_FILE:
                setTestReport(value);
                break;

            case MDL_SEND_RSSI_VALUE_IN_REPORT_FILE:
                setRSSIValue(value);
                break;

            case MDL_SET_RF_REPORT_SAVE_ERROR:
                // Same reset-or-increment rule as the script verdict counter, applied to RF report
                // saves.
                if ("0".equals(value)) {//so the saving doesn't generate error
                    verdictSaveRFReportErrorCountPropty.set(0);
                } else {//so the report file saving is not correctly done. Increment the propery by 1.  

                    verdictSaveRFReportErrorCountPropty.set(verdictSaveRFReportErrorCountPropty.get() + 1);
                }
                break;

            case MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING:
                // Echoes the flag back to the generic model under the same id.
                setFlagSaveDelayedReport(value);
                break;
            /* end save test report per channel */

            /*  Thread command */
            case MDL_SET_THREAD_CMD_RESULT:
                threadCmdLinePropty.setValue(value);
                break;

            case MDL_SET_OT_CMD:
                threadCmdListPropty.setValue(value);
                break;

            case MDL_SET_OT_CMD_NAME:
                // Opens a new command entry and appends it to otCmdList. The HAS_GETTER and INFO
                // events that follow fill this entry.
                otc = new OtCmd();
                otc.cmdName = value;
                otCmdList.addLast(otc);
                break;

            case MDL_SET_OT_CMD_HAS_GETTER:
                otc.hasGetter = Boolean.valueOf(value);
                break;

            case MDL_SET_OT_CMD_INFO:
                otc.cmdInfo = value;
                break;

            case MDL_SET_OT_PARAM_NAME:
                // An empty name clears the OT parameter list and resets the index to 0. Other
                // names insert a new parameter at the index and make it current.
                if ("".equals(value)) {
                    synchronized (otCmdParams) {
                        otCmdParams.clear();
                    }
                    otCmdParamIndexPropty.setValue(0);
                } else {
                    synchronized (otCmdParams) {
                        otCmdParams.add(otCmdParamIndexPropty.getValue(), new OtCmdParam());
                        otCmdDetail = (OtCmdParam) otCmdParams.get(otCmdParamIndexPropty.getValue());
                        otCmdDetail.setParameter(value);
                    }
                }
                break;

            case MDL_SET_OT_PARAM_TYPE:
                synchronized (otCmdParams) {
                    otCmdDetail.setType(value);
                }
                break;

            case MDL_SET_OT_PARAM_MIN:
                synchronized (otCmdParams) {
                    otCmdDetail.setMinValue(value);
                }
                break;

            case MDL_SET_OT_PARAM_MAX:
                synchronized (otCmdParams) {
                    otCmdDetail.setMaxValue(value);
                }
                break;

            case MDL_SET_OT_PARAM_DEFAULT:
                synchronized (otCmdParams) {
                    otCmdDetail.setDefaultValue(value);
                }
                break;

            case MDL_SET_OT_PARAM_OPTIONAL:
                synchronized (otCmdParams) {
                    otCmdDetail.setIsOptional(Boolean.valueOf(value));
                }
                break;

            case MDL_SET_OT_PARAM_VALUE:
                synchronized (otCmdParams) {
                    otCmdDetail.setValue(value);
                }
                break;

            case MDL_SET_OT_PARAM_INFO:
                synchronized (otCmdParams) {
                    otCmdDetail.setInfo(value);
                }
                break;

            case MDL_SET_OT_PARAM_PICKLIST:
                synchronized (otCmdParams) {
                    otCmdDetail.setPicklist(value);
                }
                // The picklist closes an OT parameter, so it must be the last detail sent for each
                // one; the index then moves to the list size.
                otCmdParamIndexPropty.setValue((otCmdParams.size()));
                break;

            case MDL_SET_MODE:
                // Sends the mode straight back to the generic model under the same id.
                modelGeneric.setValue(enumSetValue.MDL_SET_MODE, value);
                break;

            case MDL_SET_STAT_OF_OT_COMMAND_LINE:
                statOfCommandLineResponse = value;
                break;

            case MDL_SET_RSSI_ONLY:
                modelGeneric.setValue(enumSetValue.MDL_SET_RSSI_ONLY, value);
                break;

            /* Peer connection */
            case MDL_ADVERTISING_INITIALIZED:
                // The advertising steps map one to one: an initialized event leads to
                // ADVERTISING_SETUP, and a setup event leads to ADVERTISING_ENABLE.
                advertisingPropty.setValue(enumTransitions.ADVERTISING_SETUP.name());
                break;

            case MDL_ADVERTISING_SETUP:
                advertisingPropty.setValue(enumTransitions.ADVERTISING_ENABLE.name());
                break;

            case MDL_ADVERTISING_ENABLE:
                // Each enable event toggles between ADVERTISING_ENABLE and ADVERTISING_DISABLE.
                // Any other current state, including "", moves to ADVERTISING_ENABLE.
                if (advertisingPropty.getValue().equals(enumTransitions.ADVERTISING_ENABLE.name())) {
                    advertisingPropty.setValue(enumTransitions.ADVERTISING_DISABLE.name());
                } else {
                    advertisingPropty.setValue(enumTransitions.ADVERTISING_ENABLE.name());
                }
                break;

            case MDL_ADVERTISING_RESPONSE:
                /* update local device that remote ask for connection, local device should send refuse or accept using connection set up request characteristic */
                advDeviceConnectedPropty.setValue(Boolean.valueOf(value));
                break;

            case MDL_PEER_CONNECTED:
                // A "true" value means the remote connected; any other value means it
                // disconnected.
                transitionPropty.set(Boolean.valueOf(value) ? enumTransitions.REMOTE_CONNECTED.name() : enumTransitions.REMOTE_DISCONNECTED.name());
                break;

            case MDL_PEER_PROFILE:
                peerProfilePropty.setValue(value);
                break;

            case MDL_CHARAC_VALUE:
                characValuePropty.setValue(value);
                break;

            case MDL_END_OF_MEAS:
                enfOfTestPropty.setValue(Boolean.valueOf(value));
                break;

            case MDL_ATTRIBUTE_VALUE_NOTIFY:
                AttributeNotifPropty.setValue(value);
                break;

            case MDL_PEER_DISCONNECT_NOTIFY:
                // A disconnect notice always sets REMOTE_DISCONNECTED, whatever the transition was
                // before.
                transitionPropty.setValue(enumTransitions.REMOTE_DISCONNECTED.name());
                break;

            case MDL_EXPLORER_RESULT:
                networkExplorerPropty.setValue(value);
                break;

            case MDL_PANID_RESULT:
                panidPropty.setValue(value);
                break;

            case MDL_CHANNEL_RESULT:
                channelPropty.setValue(value);
                break;

            default:
                // Ids with no case here are logged as warnings and otherwise ignored.
                logger.warn("Unsupported Setter Id: " + id);
        }
    }

    void setComPortSelected(String port) {
        // The port is stored locally before the generic model is told to select it.
        this.comPortSelected = port;
        modelGeneric.setValue(enumSetValue.MDL_SELECT_PORT_COM, port);
    }

    public void setComPortHighLightValue(String value) {
        // Kept only for the view; nothing is forwarded.
        comportHighLighted = value;
    }

    public String getComPortHighLightValue() {
        return comportHighLighted;
    }

    void setTesterComPort(String port) {
        // Same pattern as setComPortSelected, but for the tester port.
        this.testerComPort = port;
        modelGeneric.setValue(enumSetValue.MDL_TESTER_PORT_COM, port);
    }

    SentReceivedCmd getCommand(Integer cmdNumber) {
        // Linear search under the list lock. It returns null for an unknown number or for one
        // already removed by the 1000-entry cap.
        synchronized (sentReceivedCmdList) {
            for (SentReceivedCmd cmd : sentReceivedCmdList) {
                if (cmd.getNumber() == cmdNumber) {
                    return cmd;
                }
            }
        }
        return null;
    }

    @Override
    public void setError(enumErrId errId, String comPort, String error) {
        // Only the ordinal of errId is kept; the port and error text are not stored.
        errorValuePropty.set(errId.ordinal());
    }

    public void setVersions(String version) {
        versions = version;
    }

    public void setTesterVersions(String version) {
        testerVersions = version;
    }

    @Override
    public void setValues(enumSetValue id, Map values) {
        // The merge happens before the switch, so measurements under unmanaged ids still update
        // lastMeasurement.
        lastMeasurement.putAll(values);
        switch (id) {
            case MDL_802154_PER_MEAS:
            case MDL_802154_RECEIVER_MEAS:
                // For both 802.15.4 measurement kinds, the measurement number is read from the
                // merged map and published. If that entry is missing or not numeric, parseInt
                // throws NumberFormatException.
                newMeasPropty.setValue(Integer.parseInt(lastMeasurement.get(enumSetValue.MDL_SET_NEW_MEAS_NB)));
                break;
            default:
                logger.info("Value id not managed");
                break;
        }
    }

    public Map<enumSetValue, String> getlastMeasurement() {
        // Returns the live map, so later setValues calls show up through it.
        return lastMeasurement;
    }

    /**
     * The configuration and log paths are published as system properties before the logger is
     * fetched. On macOS they go under the user's Library folder; elsewhere the configuration goes
     * under the user's home folder, which no other user may write, and the logs under the
     * temporary directory.
     */
    private void initializePathsAndLog() {
        if (SystemUtils.IS_OS_MAC) {
            System.setProperty("configurationPath", Paths.get(System.getProperty("user.home"), "Library", "Preferences", "STM32CubeMonitor-RF").toString());
            System.setProperty("logsPath", Paths.get(System.getProperty("user.home"), "Library", "STM32CubeMonitor-RF", "Logs").toString());
        } else {
            System.setProperty("configurationPath", Paths.get(System.getProperty("user.home"), ".rf-test-tool", "LogsConfiguration").toString());
            System.setProperty("logsPath", Paths.get(System.getProperty("java.io.tmpdir"), "STM32CubeMonitor-RF", "Logs").toString());
        }
        // The logger is fetched only after both path properties are set.
        logger = LogManager.getLogger(ModelFx.class.getName());

        // The configuration file is expected at log4j2.xml inside the configuration path.
        Path configFilePath = Paths.get(System.getProperty("configurationPath"), "log4j2.xml");
        boolean fileExists = configFilePath.toFile().exists();
        File log4j2Destination = new File(configFilePath.toString());
        // The bundled log4j2.xml is copied from the classpath only when no file exists yet, so an
        // existing file is never overwritten. A failed copy is logged as fatal.
        if (!fileExists) {
            InputStream log4j2Source = getClass().getClassLoader().getResourceAsStream("log4j2.xml");
            try {
                FileUtils.copyInputStreamToFile(log4j2Source, log4j2Destination);
            } catch (IOException ex) {
                logger.fatal(ex);
            }
        }
        // getContext(false) returns the current LoggerContext, which is then pointed at the file
        // on disk, whether it was just copied or already there.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.setConfigLocation(log4j2Destination.toURI());
    }

    public String getStatOfCommandLineResponse() {
        return statOfCommandLineResponse;
    }

    /**
     * Static and shared by all instances; it starts as false.
     */
    protected static final BooleanProperty maximizedProp = new SimpleBooleanProperty(false);

}
