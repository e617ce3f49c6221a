/*
 * Holds the state that sits between the controller and a GUI-side ModelAbstract. The controller
 * reports command results and named data streams into this object. It updates its own fields and
 * passes values and errors on to modelGui through setValue, setValues and setError. The GUI drives
 * it the other way through setValue, choosing ports, the radio mode, script recording, OTA
 * settings and RF report recording. setCommandResult works as a per-command state machine in which
 * inTest and inFreqChange decide whether a result starts the next step through the controller or
 * only updates counters on screen. ACI command details are folded into one ';'-separated string,
 * and 802.15.4 measurement values are collected in lastMeasurement until a full set can be shown
 * or written to a report.
 */
package com.st.mtt.bletoolgenericui;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Model implements ModelAbstract {

    private static final Logger LOGGER = LogManager.getLogger(Model.class.getName());
    private final Controller controller;
    private String comPortSelected = null; //serial port open for communicate
    private String testerComPort = null; //serial port of the tester used to generate tone or receiver test
    /**
     * Receiver of every GUI update and error this class produces; it is replaced only through
     * setModel.
     */
    private ModelAbstract modelGui;
    /**
     * DUT command names from the last list received for comPortSelected, keyed by their 0-based
     * position; isAvailableCommand searches only the values.
     */
    private final HashMap<Integer, String> aciCmdList;
    /**
     * Static, so one value is shared by every Model instance; it stays -1 until a command is
     * chosen through MDL_SELECTED_ACI_CMD.
     */
    private static int aciCmdIndex;
    /**
     * Holds four fields per parameter, name;value;literal;info, and the next parameter's name is
     * appended after a further ';'. An empty parameter name resets the string, and
     * getAciCommandParams reads the value fields back out.
     */
    private String aciCmdParams; // parameter details separated by ';'
    /**
     * Set from outside through setDtCmdTimer; setCommandResult cancels it and drops it as soon as
     * any result arrives.
     */
    private Timer dtCmdTimer;
    private Integer currCmdIndex;
    /**
     * PER test settings kept by setInTest, together with perTXPhy, and replayed to
     * controller.startTx on the tester port once the DUT receiver has started.
     */
    private int perlevel;
    private int perChannel;
    private int perDataLength;
    private int perPacketPayload;
    /**
     * True while a PER test pairs the DUT receiver with the tester transmitter; it makes start and
     * stop results chain to the next step instead of only updating counters.
     */
    private boolean inTest = false;
    /**
     * Changed through MDL_SET_SCRIPT_REGISTERING, which acts only when the new value differs from
     * this one.
     */
    private boolean inScriptRecording = false;
    private final ScriptRecording scriptRecorder;
    private String otaFilePath;
    private String otaBaseAddress;
    private String otaDeviceAddress;
    private final BleScriptVerdictManager bleScriptManager;
    private final OTScriptVerdictManager otScriptManager;
    /**
     * Report for the current RF recording; MDL_SET_REPORT_FILE creates it for the selected mode
     * and MDL_SET_RF_TEST_STOPPED sets it back to null. The RSSI and delayed-save cases cast it to
     * TestReportBle.
     */
    private TestReportBuilder rfTestReport;
    private boolean inRFRecording = false;
    /**
     * FIFO of five-field test settings queued by setParametersOfTest while recording;
     * getTestParameter takes them out in order.
     */
    private LinkedList<String[]> paramsOfTest;
    /**
     * Set by MDL_SET_MODE; script events act only in MODE_BLE or MODE_THREAD, and report objects
     * are built only for MODE_BLE and MODE_802154.
     */
    private String modeSelected;
    private final HashMap<Integer, String> aciCmdForTesterList;
    /**
     * Static counter used by setAciCommandList as the next key of the tester command map.
     */
    private static int aciCmdIndexForTester;
    private int perTXPhy;
    /**
     * Set by setInFreqChange before a channel change. The next stop result then restarts on the
     * new channel, and the following start result, or for a tone the stop result, clears it.
     */
    private boolean inFreqChange = false;
    private boolean rssiOnly = false;
    /**
     * Packet totals carried across channel changes, with nbRx doing the same for reception. Each
     * stop made during a frequency change adds its count, and setTxStatus or setRxStatus adds the
     * final count, reports the sum and resets the total to 0.
     */
    private Integer nbTx = 0;
    private Integer nbRx = 0;
    /**
     * These two flags record whether the last non-empty advertising stream value was a connection
     * event or a disconnection, so that the next SUCCESS can be reported as connected or not.
     */
    private boolean deviceConnectionEvent = false;
    private boolean deviceDisconnectionComplete = false;
    /**
     * Selects how computeLastMeas reacts. It is set from MDL_802154_MEAS_TYPE and must be set
     * before any measurement stream arrives, because a switch on a null enum throws
     * NullPointerException.
     */
    private TestType testType;
    /**
     * Values of the current 802.15.4 measurement, keyed by what they measure; the map is cleared
     * when a new measurement number arrives.
     */
    private final HashMap<enumSetValue, String> lastMeasurement;

    /**
     * Create a Model.
     *
     * @param ctrl The controller using the model.
     */
    public Model(Controller ctrl, ModelAbstract modelGui) {
        this.controller = ctrl;
        setModel(modelGui);
        aciCmdList = new HashMap<>();
        aciCmdForTesterList = new HashMap<>();
        // -1 lies below every key in use, since both command maps are keyed from 0.
        setAciCmdIndex(-1);
        setAciCmdIndexForTester(-1);
        aciCmdParams = "";
        currCmdIndex = -1;
        scriptRecorder = new ScriptRecording(this);
        bleScriptManager = new BleScriptVerdictManager();
        otScriptManager = new OTScriptVerdictManager();
        paramsOfTest = new LinkedList<>();
        lastMeasurement = new HashMap<>();
    }

    /**
     * Get the controller of the model.
     *
     * @return The controller of the model.
     */
    public Controller getController() {
        return controller;
    }

    public String getComPortSelected() {
        return this.comPortSelected;
    }
    
    /**
     * Returns null for an index with no command, such as the initial -1.
     */
    public String getAciCommandName(Integer index) {
        return this.aciCmdList.get(index);
    }

    public int getAciCommandIndex() {
        return aciCmdIndex;
    }

    /**
     * Returns only the value field of each parameter, joined by ';'. With aciCmdParams =
     * "A;1;L;I;B;2;L;I" the split gives eight fields, and taking index 1 and then every fourth
     * index from 5 gives "1;2". At least one name and one value must have been recorded, or
     * params[1] is out of range.
     */
    String getAciCommandParams() {
        String[] params = aciCmdParams.split(";");
        String ret = params[1];
        for (int i = 5; i < params.length; i = i + 4) {
            ret = ret.concat(";" + params[i]);
        }

        return ret;
    }

    public void setPortsCom(String listPortsCom) {
        modelGui.setValue(enumSetValue.MDL_SET_PORT_COM, listPortsCom);
    }

    /**
     * Adds nbPacket to the running total, shows the total and the status, then resets the total to
     * 0 for the next run. After a channel change that already counted 100 packets, a final stop
     * reporting 50 shows 150. At start the count "-1" is passed with status true, which shows -1.
     */
    public void setTxStatus(Boolean txStatus, String nbPacket) {
        LOGGER.debug("Transmitted packet Number: " + nbPacket + " Previously sent: " + nbTx );
        nbTx += Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, nbTx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_TX_STATUS, Boolean.toString(txStatus));
        nbTx = 0;
    }

    /**
     * Same accumulate, report and reset sequence as setTxStatus, applied to received packets and
     * nbRx.
     */
    public void setRxStatus(Boolean rxStatus, String nbPacket) {
        LOGGER.debug("Received packet Number: " + nbPacket + " Previously received: " + nbRx);
        nbRx += Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, nbRx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_RX_STATUS, Boolean.toString(rxStatus));
        nbRx = 0;
    }

    /**
     * A port of "ERROR" is reported as an error. Otherwise, versions from the selected DUT port go
     * to the version field and versions from any other port go to the tester version field. Ports
     * are compared with matches, so comPortSelected is used as a regular expression that must
     * match the whole name.
     */
    public void setVersions(String versions, String portCom) {
        if (!portCom.matches("ERROR")) {
            if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                modelGui.setValue(enumSetValue.MDL_SET_VERSION, versions);
            } else {
                modelGui.setValue(enumSetValue.MDL_SET_TESTER_VERSION, versions);
            }
        } else {
            checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, "ERROR");
        }
    }

    public void setDevices(String devices) {
        modelGui.setValue(enumSetValue.MDL_SET_OTA_DEVICES, devices);
    }

    private void setAciLogPortCom(String comPort) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_COM_PORT, comPort);
    }

    private void setAciLogNumber(String number) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_NUMBER, number);
    }

    private void setAciLogTime(String time) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TIME, time);
    }

    private void setAciLogType(String type) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TYPE, type);
    }

    private void setAciLogRaw(String raw) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_RAW, raw);
    }

    private void setAciLogParameter(String parameter) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_PARAMETER, parameter);
    }

    private void setAciLogValue(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_VALUE, value);
    }

    private void setAciCmdStatus(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_CMD_STATUS_VALUE, value);
    }

    private void setAciLogLiteral(String literal) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_LITERAL, literal);
    }

    private void setAciLogInfo(String info) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_INFO, info);
    }

    /**
     * Starts a parameter's record in aciCmdParams. An empty name resets the string, the first name
     * is written as "name;", and later names follow the previous info field after a ';' separator.
     * The GUI also receives the name.
     */
    private void setCmdDetailsParameter(String parameter) {
        if(parameter.matches("")){
            aciCmdParams = "";
        }
        else if(aciCmdParams.matches("")) {
            aciCmdParams = aciCmdParams.concat(parameter + ";");
        }
        else{
            aciCmdParams = aciCmdParams.concat(";" + parameter + ";");
        }
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, parameter);
    }

    /**
     * Value and literal each add one field followed by ';'.
     */
    private void setCmdDetailsValue(String value) {
        aciCmdParams = aciCmdParams.concat(value + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, value);
    }

    private void setCmdDetailsLiteral(String literal) {
        aciCmdParams = aciCmdParams.concat(literal + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, literal);
    }

    /**
     * Info closes a parameter's four fields without a trailing ';', which is why the next
     * parameter name is prefixed with one.
     */
    private void setCmdDetailsInfo(String info) {
        aciCmdParams = aciCmdParams.concat(info);
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, info);
    }

    private void setCmdDetailsMinValue(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MIN_VALUE, value);
    }

    private void setCmdDetailsMaxValue(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MAX_VALUE, value);
    }

    private void setCmdDetailsDefaultValue(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_DEFAULT_VALUE, value);
    }

    private void setCmdDetailsPicklist(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PICKLIST, value);
    }

    private void setCmdDetailsIsEnumerable(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_ENUMERABLE, value);
    }

    private void setCmdDetailsIsEditable(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_EDITABLE, value);
    }

    private void setCmdDetailsNeedCheck(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_NEED_CHECK, value);
    }

    private void setCmdDetailsEscapeValue(String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_ESCAPE_VALUE, value);
    }

    @Override
    public final void setModel(ModelAbstract modelGui) {
        this.modelGui = modelGui;
    }

    /**
     *
     * @param id enumSetValue that gives the type of data to set.
     * @param value String that contain the data
     */
    @Override
    public void setValue(enumSetValue id, String value) {
        // Input from the GUI side, keyed by id; ids not listed here are logged and ignored.
        switch (id) {
            case MDL_SELECT_PORT_COM:
                this.comPortSelected = value;
                break;
            case MDL_TESTER_PORT_COM:
                this.testerComPort = value;
                break;
            case MDL_SELECTED_ACI_CMD:
                setAciCmdIndex(Integer.parseInt(value));
                break;
            // Builds aciCmdParams the same way as the setCmdDetails* methods, so details can be
            // fed from this side without being echoed back to the GUI.
            case MDL_SET_CMD_DETAILS_PARAMETER:
                if(value.matches("")){
                    aciCmdParams = "";
                }
                else if(aciCmdParams.isEmpty()) {
                    aciCmdParams = aciCmdParams.concat(value + ";");
                }
                else{
                    aciCmdParams = aciCmdParams.concat(";" + value + ";");
                }
                break;
            case MDL_SET_CMD_DETAILS_VALUE:
            case MDL_SET_CMD_DETAILS_LITERAL:
                aciCmdParams = aciCmdParams.concat(value + ";");
                break;
            case MDL_SET_CMD_DETAILS_INFO:
                aciCmdParams = aciCmdParams.concat(value);
                break;
            case MDL_SET_SCRIPT_PATH:
                scriptRecorder.createFile(value);
                break;
            case MDL_SET_SCRIPT_REGISTERING:
                // Only a change of state does anything. Turning recording on starts a fresh record
                // and marks it empty, turning it off writes the recorded commands to the script
                // file, and repeating the current value does nothing.
                if (!Boolean.valueOf(value).equals(inScriptRecording)) {
                    inScriptRecording = Boolean.valueOf(value);
                    if (inScriptRecording) {
                        setScriptRecordingIsEmpty(true);
                        scriptRecorder.initScriptRecord();
                    } else {
                        scriptRecorder.saveCmdsInScriptFile();
                    }
                }
                break;
            case MDL_SET_SCRIPT_PAUSE_VALUE:
                scriptRecorder.registerNewPause(value);
                setScriptRecordingIsEmpty(false);
                break;
            case MDL_SET_SCRIPT_STARTED:
                // Script events go to the BLE or the Thread verdict manager according to the mode;
                // in any other mode they are dropped.
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.startScript(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.startScript(value);
                }
                break;
            case MDL_SET_SCRIPT_STOPPED:
                // The verdict stays empty when the mode is neither BLE nor Thread, so the GUI then
                // receives an empty verdict.
                String verdict = "";
                if ("MODE_BLE".equals(modeSelected)) {
                    verdict = Boolean.toString(bleScriptManager.stopScript());
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    verdict = Boolean.toString(otScriptManager.stopScript());
                }
                modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT, verdict);
                break;
            case MDL_SET_SCRIPT_NEXT_LINE:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putNextLineScript(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putNextLineScript(value);
                }
                break;
            case MDL_SET_SCRIPT_ERROR:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putError(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putError(value);
                }
                break;
            case MDL_SET_SCRIPT_COMMENT:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putComment(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putComment(value);
                }
                break;
            case MDL_SET_SCRIPT_SAVE_VERDICT:
                // saveOk stays false in other modes, so saving a verdict there is reported as a
                // save error.
                Boolean saveOk = false;
                if ("MODE_BLE".equals(modeSelected)) {
                    saveOk = bleScriptManager.saveVerdict(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    saveOk = otScriptManager.saveVerdict(value);
                }
                if (!saveOk) {
                    modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_ERROR, "");
                }
                break;
            case MDL_SET_SCRIPT_VERDICT_ENABLED:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
                }
                break;
            case MDL_SET_OTA_FILE_PATH:
                otaFilePath = value;
                break;
            case MDL_SET_OTA_BASE_ADDRESS:
                // Normalised to a 0x prefix: "8000" becomes "0x8000", while "0x8000" is kept as it
                // is.
                if (value.startsWith("0x")) {
                    otaBaseAddress = value;
                } else {
                    otaBaseAddress = "0x" + value;
                }
                break;
            case MDL_SET_OTA_DEVICE_NAME:
                // Keeps the text before the first " - ", so "X - Y" gives "X"; a null value gives
                // an empty address.
                if (null != value) {
                    String[] deviceName = value.split(" - ");
                    otaDeviceAddress = deviceName[0];
                } else {
                    otaDeviceAddress = "";
                }
                break;
            case MDL_SCRIPT_RECORDING_IS_EMPTY:
                modelGui.setValue(id, value);
                break;
            case MDL_SEND_PER_VALUE_IN_REPORT_FILE:
                if (inRFRecording) {
                    // Each measurement takes the oldest queued test settings, or the latest in
                    // RSSI-only mode, through getTestParameter, so setParametersOfTest must have
                    // queued them first.
                    rfTestReport.addTestMeasurement(value, (HashMap<? extends String, ? extends String>) getTestParameter());                    
                }
                break;
            case MDL_SET_REPORT_FILE:
                // Only "true" or "false", in any case, has an effect. Either value builds a new
                // report for the current mode and empties the settings queue. A mode without
                // report support keeps whatever report object was there before.
                if (("true".equalsIgnoreCase(value)) ||("false".equalsIgnoreCase(value))){ 
                   inRFRecording = Boolean.parseBoolean(value);
                    switch (modeSelected) {
                        case "MODE_BLE":
                            rfTestReport = new TestReportBle(this);
                            break;
                        case "MODE_802154":
                            rfTestReport = new TestReportIee802154(this);
                            break;
                        default:
                            LOGGER.info("Report test is not supported for this mose: " + modeSelected);
                            break;
                    }
                    paramsOfTest.clear();
                }
                break;
            case MDL_SEND_RSSI_VALUE_IN_REPORT_FILE:
                // "true" and "false" only switch recording on or off and empty the queue, without
                // creating a report. "saveLine" records a row with an empty measurement, and any
                // other text is an RSSI value stored on the BLE report.
                if (("true".equalsIgnoreCase(value)) ||("false".equalsIgnoreCase(value))){
                    inRFRecording = Boolean.parseBoolean(value);
                    paramsOfTest.clear();
                } else if (inRFRecording) {
                    if ("saveLine".equals(value)) {
                        rfTestReport.addTestMeasurement("", (HashMap<? extends String, ? extends String>) getTestParameter());                         
                   }  else {
                    ((TestReportBle)rfTestReport).setRssiValue(value);
                      }   
                }
                break;
            case MDL_SET_RF_TEST_STOPPED:
                // Writes the report to the given path and drops it, and a failed write is
                // signalled with MDL_SET_RF_REPORT_SAVE_ERROR. Recording is switched off even when
                // nothing was being recorded.
                if (inRFRecording) {
                    rfTestReport.setTestFilePath(value);
                    Boolean rfReportSaveOk = rfTestReport.createReportFile();
                    if (!rfReportSaveOk) {
                        modelGui.setValue(enumSetValue.MDL_SET_RF_REPORT_SAVE_ERROR, "");
                    }
                    rfTestReport.setTestExist(false);
                    rfTestReport = null;
                }
                inRFRecording = false;
                break;
            case MDL_SET_RF_TEST_PATH_FILE:
                rfTestReport.setTestFilePath(value);
                break;
            case MDL_SET_RSSI_IS_ACTIVATED:
                if (inRFRecording) {
                ((TestReportBle)rfTestReport).setRssiIsMeasured(value); 
                }
                break;
            case MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING:
                if (rfTestReport!= null) {
                ((TestReportBle)rfTestReport).setSaveSingleMeasurement(value); 
                }
                break;
            case MDL_SET_MODE:
                modeSelected = value;
                break;
            case MDL_SET_RSSI_ONLY:
                rssiOnly = Boolean.parseBoolean(value);
                break;
            case MDL_802154_MEAS_TYPE:
                modelGui.setValue(enumSetValue.MDL_802154_MEAS_TYPE, value);
                // TestType.valueOf throws IllegalArgumentException for a name it does not define,
                // and by then the GUI has already been sent the value.
                testType = TestType.valueOf(value);
                break;
            default:
                LOGGER.warn("Unsupported Setter Id: " + id);
                break;
        }
    }

    /**
     * Set the result of a command or Data Stream.
     *
     * @param type Type of the command result.
     * @param response String that contain the first part of the response
     * @param portCom
     * @param error null if the is no error else a String that describe the
     * error
     */
    public void setCommandResult(CommandType type, String response, String portCom, String error) {
        // Any response timer set through setDtCmdTimer is cancelled first, so it cannot fire for a
        // command that has already answered; Timer.cancel also discards any other tasks scheduled
        // on it.
        if (dtCmdTimer != null) {
            dtCmdTimer.cancel();
            dtCmdTimer = null;
        }

        // Most cases treat the response "OK" as success and pass failures to checkCmdResultError.
        // Others test for "ERROR", for "0" or for a null error instead.
        switch (type) {
            case GET_COM_PORTS_CMD:
                // OK command to get COM port list succeed
                if (response.matches("OK")) {
                    LOGGER.info("Successful Get list of available COM port");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } // ERROR command to get COM port list not succeed
                else {
                    checkCmdResultError(enumErrId.MDL_ERROR_GET_COM_PORT, "", error);
                }
                break;
            case OPEN_COM_PORT_CMD:
                if (response.matches("OK")) {
                    // The version request goes to the DUT when the opened port is the selected
                    // one, and any other port is taken to be the tester. The reply comes back as
                    // GET_VERSIONS_CMD.
                    if ((this.comPortSelected != null) && (portCom.matches(this.comPortSelected))) {
                        controller.getVersions(this.comPortSelected);
                    } else {
                        controller.getVersions(this.testerComPort);
                    }
                    
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_OPEN_COM_PORT, portCom, error);
                }
                break;
            case GET_VERSIONS_CMD:
                if (error == null) {
                    setVersions(response, portCom);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case CLOSE_COM_PORT_CMD:
                if (response.matches("OK")) {
                    // Closing the DUT port clears its version and the port list shown; closing the
                    // tester port clears only the tester version.
                    if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                        modelGui.setValue(enumSetValue.MDL_SET_VERSION, "");
                        this.setPortsCom("");
                    } else if ((testerComPort != null) && (portCom.matches(testerComPort))) {
                        modelGui.setValue(enumSetValue.MDL_SET_TESTER_VERSION, "");
                    }
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_CLOSE_COM_PORT, portCom, error);
                }
                break;
            case START_TONE_CMD:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(true));
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TONE, portCom, error);
                }
                break;
            case STOP_TONE_CMD:
                if (response.matches("OK")) {
                    // During a channel change this stop is the first half of a restart, so the
                    // tone is started again on the new channel and the flag is cleared. Only a
                    // plain stop updates the tone status.
                    if (inFreqChange) {
                        controller.startToneOnNewChannel();
                        inFreqChange = false;
                    } else {
                        modelGui.setValue(enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(false));
                    }
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_TONE, portCom, error);
                }
                break;
            case DT_ACI_CMD:
                // The BLE script manager sees every ACI result, successful or not, before the GUI
                // is updated.
                bleScriptManager.putDtCmdResult(response);
                if (response.matches("OK")) {
                    LOGGER.info("ACI Command Successful Send");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, response);
                } else {
                    LOGGER.error("Unable to send ACI command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    // After the error has been reported, a timeout still marks the command as
                    // executed with "OK"; other failures pass the response on.
                    if (error.matches("No response")) {
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, "OK");
                    } else {
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, response);
                    }
                }
                break;
            case START_TX_CMD:
                if (response.matches("OK")) {
                    // The restart after a channel change clears the flag and leaves nbTx
                    // untouched, so counts from the previous channel are kept.
                    if (inFreqChange) {
                        inFreqChange = false;
                    } else {
                        // A plain start resets the total and shows -1 for both packet counters
                        // while transmitting; during a PER test nothing is shown.
                        if (!inTest) {
                            nbTx = 0;
                            modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, "-1");
                            setTxStatus(true, "-1");
                        }
                    }
                } else {
                    // If the tester transmitter fails during a PER test, the DUT receiver started
                    // earlier is stopped.
                    if (inTest) {
                        controller.stopReceiverTest();
                    }
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                    nbTx = 0;
                }
                break;
            case START_RECEIVER_TEST_CMD:
                if (response.matches("OK")) {
                    if (inFreqChange) {
                        inFreqChange = false;
                    } else {
                        // In a PER test the DUT receiver is started first. Once it is running, the
                        // tester transmitter is started with the settings kept by setInTest.
                        if (inTest) {
                            controller.startTx(testerComPort, perlevel, perChannel, perDataLength, perPacketPayload, perTXPhy);
                        } else {
                            nbRx = 0;
                            modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, "-1");
                            setRxStatus(true, "-1");
                        }
                    }
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                    inTest = false;
                    nbRx = 0;
                }
                break;
            case STOP_TX_CMD:
                // Any response other than "ERROR" is the number of packets sent.
                if (response.matches("ERROR")) {
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                    nbTx = 0;
                } else {
                    // In a PER test, stopping the tester transmitter leads on to stopping the DUT
                    // receiver, and the tester's count is shown directly.
                    if (inTest) {
                        controller.stopReceiverTest();
                        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, response);
                    } else {                  
                        // During a channel change, the count so far is added to nbTx and
                        // transmission restarts on the new channel. Otherwise setTxStatus adds
                        // this count and reports the sum.
                        if (inFreqChange) {
                            controller.startTxOnNewChannel();
                            nbTx += Integer.parseInt(response);
                        } else {
                            setTxStatus(false, response);
                        }
                    }
                }
                break;
            case STOP_RECEIVER_TEST_CMD:
                if (response.matches("ERROR")) {
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                    nbRx = 0;
                } else {
                    // The receiver stop ends the PER test sequence: inTest is cleared and the DUT
                    // count is shown.
                    if (inTest) {
                        inTest = false;
                        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, response);
                    } else {                     
                        // As for transmission, counts from each channel accumulate in nbRx until a
                        // plain stop reports the sum.
                        if (inFreqChange) {
                            controller.startRxOnNewChannel();
                            nbRx += Integer.parseInt(response);
                        } else {
                            setRxStatus(false, response);
                        }
                    }
                }                
                break;
            case GET_ACI_DETAILS_CMD:
                if (response.matches("OK")) {
                    LOGGER.info("Successful get command details");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to get command details");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case RESET_HW_CMD:
                if (response.matches("OK")) {
                    LOGGER.info("Successful Reset");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to Reset");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case CHECK_ACI_DETAILS_CMD:
                if (response.matches("OK")) {
                    LOGGER.info("Successful checked command");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to check command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case GET_OTA_DEVICES_CMD:
                // A "No response" error counts as a finished scan, the same as no error.
                if (error == null || "No response".equals(error)) {
                    LOGGER.info("Successful scannned devices");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SCAN_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Scan devices error");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case CONFIGURE_OTA_DEVICE_CMD:
                // Any response other than "ERROR" names the configured device, and it is passed
                // through setValue so that only its address part is kept.
                if (response.matches("ERROR")) {
                    modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                } else {
                    setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, response);
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_CONFIGURED, type.toString());
                }
                break;
            case FLASH_OTA_DEVICE_CMD:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_FLASHED, type.toString());
                } else if (response.matches("ERROR")) {
                    modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case BEACON_ONLINE_CONFIG_CMD:
            case BEACON_OFFLINE_CONFIG_CMD:
                modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                modelGui.setValue(enumSetValue.MDL_BEACON_DEVICE_CONFIGURED, type.toString());
                break;
            case GET_RSSI_CMD:
                if (response.matches("ERROR")) {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }else {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_RSSI_VALUE, response);
                }
                break;
            case START_RX_RSSI_CMD:
                if (response.matches("OK")) {
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case STOP_RX_RSSI_CMD:
                if (response.matches("OK")) {
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case START_TX_802154_CMD:
                if (response.matches("OK")) {
                   inTest = true;
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else{
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                }
                break;
            case STOP_TX_802154_CMD:
                // This stop succeeds on the response "0", not on "OK".
                if (response.matches("0")) {
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                }
                break;
            case START_TX_802154_CMD_CONTINUOUS:
                if (response.matches("OK")) {
                   inTest = true;
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                }
                break;
            case START_RX_802154_CMD:
                if (response.matches("OK")) {
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                }
                break;
            case STOP_RX_802154_CMD:
                if (response.matches("OK")) {
                   modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                }
                break;
            case GET_OT_CMD_LIST:
            case GET_OT_CMD_PARAM:
            case THREAD_CMD_LINE:
                // The Thread script manager receives the result after any error has been reported.
                if (!response.matches("OK")){
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                otScriptManager.putDtCmdResult(response);
                break;
            case ADVERTISING_INIT_DEVICE:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_INITIALIZED, response);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case ADVERTISING_SETUP:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_SETUP, response);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case ADVERTISING_ENABLE:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_ENABLE, response);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case STOP_SCAN_CMD:
                if (!response.matches("OK")) {
                    LOGGER.error("Could not abort current command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case PEER_CONNECT_CMD:
                if (response.matches("ERROR")) {
                    LOGGER.warn("Could not Connect to peer");
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false));
                } else {
                    modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, response);
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(true));
                }
                break;
            case PEER_DISCONNECT_CMD:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false));
                    modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, "");
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    LOGGER.warn("Could not disconnect from peer");
                }
                break;
            case PEER_READ_CMD:
                if (response.matches("ERROR")){
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                } else {
                    modelGui.setValue(enumSetValue.MDL_CHARAC_VALUE, response);
                }
                break;
            case PEER_WRITE_CMD:
                if (response.matches("OK")){
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case PEER_NOTIFY_CMD:
                if (response.matches("OK")){
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case EXPLORER_CMD:
                if (error == null) {
                    LOGGER.info("Explore Thread network successful");
                    modelGui.setValue(enumSetValue.MDL_EXPLORER_RESULT, response);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_EXPLORER, portCom, error);
                    LOGGER.debug("ERROR EXPLORER");
                }
                break;
            case PANID_CONFIG_CMD:
                if (error == null) {
                    LOGGER.info("Effective panid = " + response);
                    modelGui.setValue(enumSetValue.MDL_PANID_RESULT, response);
                } else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    LOGGER.debug("ERROR PANID");
                }
                break;
            case CHANNEL_CONFIG_CMD:
                if (error == null) {
                    LOGGER.info("Effective channel = " + response);
                    modelGui.setValue(enumSetValue.MDL_CHANNEL_RESULT, response);
                } else {
                    // This exact error text is reported as an unconfigured PAN ID; any other error
                    // is reported as undefined.
                    if (error.equals("Unable to start thread because panid is not configured yet")) {
                        checkCmdResultError(enumErrId.MDL_ERROR_PANID_UNCONFIGURED, portCom, error);
                        LOGGER.debug("ERROR PANID UNCONFIGURED");
                    } else {
                        checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                        LOGGER.debug("ERROR CHANNEL");
                    }
                }
                break;
            case START_ADV_802154_CMD:
                checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
            default:
                LOGGER.warn("Unsupported Command: " + type.toString());
                break;
        }
    }

    /**
     * Set a data stream of an ACI command.
     *
     * @param name Name of the command parameter.
     * @param value Value of the data stream.
     *
     */
    public void setDataStream(String name, String value) {
        // Routes a named data stream value to the GUI or to local state, and unknown names are
        // logged. For each parameter, the ACI_Parameter, ACI_Value, ACI_Literal and ACI_Info
        // streams must arrive in that order for getAciCommandParams to find the values.
        switch (name) {
            case "List":
                setPortsCom(value);
                break;
            case "COM PORT":
                setAciLogPortCom(value);
                break;
            case "Number":
                setAciLogNumber(value);
                break;
            case "Time":
                setAciLogTime(value);
                break;
            case "Type":
                setAciLogType(value);
                break;
            case "Raw":
                setAciLogRaw(value);
                break;
            case "Parameter":
                setAciLogParameter(value);
                break;
            case "Value":
                setAciLogValue(value);
                break;
            case "Error":
                setAciCmdStatus(value);
                break;
            case "Literal":
                setAciLogLiteral(value);
                break;
            case "Info":
                setAciLogInfo(value);
                break;
            case "ACI commands name":
                setAciCommandList(value);
                break;
            case "ACI_Parameter":
                setCmdDetailsParameter(value);
                break;
            case "ACI_Value":
                setCmdDetailsValue(value);
                break;
            case "ACI_Literal":
                setCmdDetailsLiteral(value);
                break;
            case "ACI_Info":
                setCmdDetailsInfo(value);
                break;
            case "ACI_Min_value":
                setCmdDetailsMinValue(value);
                break;
            case "ACI_Max_value":
                setCmdDetailsMaxValue(value);
                break;
            case "ACI_Default_value":
                setCmdDetailsDefaultValue(value);
                break;
            case "ACI_Picklist_values":
                setCmdDetailsPicklist(value);
                break;
            case "ACI_Is_enumerable":
                setCmdDetailsIsEnumerable(value);
                break;
            case "ACI_Is_editable":
                setCmdDetailsIsEditable(value);
                break;
            case "ACI_Need_check":
                setCmdDetailsNeedCheck(value);
                break;
            case "ACI_Escape_char":
                setCmdDetailsEscapeValue(value);
                break;
            case "DEVICE_ID":
                setDevices(value);
                break;
            case "Flash_Progress":
                modelGui.setValue(enumSetValue.MDL_SET_OTA_FLASH_PROGRESS, value);
                break;
            case "CLI LINE":
                modelGui.setValue(enumSetValue.MDL_SET_THREAD_CMD_RESULT, value);
                break;
            // 802.15.4 counters and link figures go through computeLastMeas, which may trigger the
            // PER calculation.
            case "nbOfTxComplete":
                computeLastMeas(enumSetValue.MDL_SET_NB_802154_TX_PACKETS, value);
                break;
            case "frameReceived":
                computeLastMeas(enumSetValue.MDL_SET_NB_802154_RX_PACKETS, value);
                break;
            case "lqi":
                computeLastMeas(enumSetValue.MDL_SET_LQI_802154, value);
                break;
            case "rssi":
                computeLastMeas(enumSetValue.MDL_SET_RSSI_802154, value);
                break;
            case "DSI_THREAD_SUBCMD":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD, value);
                break;
            case "DSI_THREAD_CMD_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_NAME, value);
                break;
            case "DSI_THREAD_CMD_IS_GETTER":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_HAS_GETTER, value);
                break;
            case "DSI_THREAD_CMD_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_INFO, value);
                break;
            case "DSI_THREAD_CMD_PARAM_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_NAME, value);
                break;
            case "DSI_THREAD_CMD_PARAM_TYPE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_TYPE, value);
                break;
            case "DSI_THREAD_CMD_PARAM_MIN":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MIN, value);
                break;
            case "DSI_THREAD_CMD_PARAM_MAX":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MAX, value);
                break;
            case "DSI_THREAD_CMD_PARAM_DEFAULT":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_DEFAULT, value);
                break;
            case "DSI_THREAD_CMD_PARAM_OPTIONAL":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_OPTIONAL, value);
                break;
            case "DSI_THREAD_CMD_PARAM_CURRENT_VALUE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_VALUE, value);
                break;
            case "DSI_THREAD_CMD_PARAM_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_INFO, value);
                break;
            case "DSI_THREAD_CMD_PARAM_PICKLIST":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_PICKLIST, value);
                break;
            case "SCRIPT_LINE_RESPONSE_DONE":   
                modelGui.setValue(enumSetValue.MDL_SET_STAT_OF_OT_COMMAND_LINE, value);
                // A "Done" line also marks the command line as executed.
                if ("Done".equals(value)) {
                  modelGui.setValue(enumSetValue.MDL_SET_CMD_LINE_EXECUTED, "OK");  
                }
                break;
            case "DATASTREAM_ADV_RESPONSE":
                // A SUCCESS is read against the flags left by the previous non-empty value, before
                // they are updated: after a disconnection it reports false, and after a connection
                // event it reports true. Because SUCCESS is itself non-empty, it then clears both
                // flags, so only the first SUCCESS after an event is reported. Empty values leave
                // the flags unchanged.
                if ("SUCCESS".equals(value) && this.deviceDisconnectionComplete == true) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(false));
                } else
                if ("SUCCESS".equals(value) && this.deviceConnectionEvent == true) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(true));
                }
                if ("HCI_LE_CONNECTION_COMPLETE_EVENT".equals(value)) {
                    this.deviceConnectionEvent = true;
                } else if (!value.isEmpty()) {
                    this.deviceConnectionEvent = false;
                }
                if ("Disconnection Complete".equals(value)) {
                    this.deviceDisconnectionComplete = true;
                } else if (!value.isEmpty()) {
                    this.deviceDisconnectionComplete = false;
                }
                break;

            case "LOCAL_DATASTREAM_CHANNEL_UNDER_TEST":
                // Local streams describe the measurement in progress; LOCAL_DATASTREAM_NEW_MEAS
                // clears the previous measurement's values in computeLastMeas.
                computeLastMeas(enumSetValue.MDL_CHANNEL_UNDER_TEST, value);
                break;
            case "LOCAL_DATASTREAM_NEW_MEAS":
                computeLastMeas(enumSetValue.MDL_SET_NEW_MEAS_NB, value);
                break;
            case "LOCAL_DATASTREAM_POWER_LEVEL":
                computeLastMeas(enumSetValue.MDL_SET_POWER_LEVEL, value);
                break;
            case "LOCAL_DATASTREAM_FRAME_NUMBER":
                computeLastMeas(enumSetValue.MDL_SET_FRAME_LENGTH, value);
                break;
            case "LOCAL_DATASTREAM_END_MEAS":
                modelGui.setValue(enumSetValue.MDL_END_OF_MEAS, value);
                break;
            default:
                LOGGER.warn("Unsupported data stream" + name);
                break;
        }
    }

    @Override
    public void setError(enumErrId errId, String comPort, String error) {
        // Passes the error straight to the GUI model, without the per-port classification done by
        // checkCmdResultError.
        this.modelGui.setError(errId, comPort, error);
    }

    /**
     * The list arrives as "port;name1;name2;...". The first field selects the DUT or the tester
     * map, and a list for any other port is ignored.
     */
    private void setAciCommandList(String commandList) {
        String[] result = commandList.split(";");
        if ((this.comPortSelected != null) && (this.comPortSelected.equals(result[0]))) {
            aciCmdList.clear();
            // Commands are keyed by their place in the list, as the GUI counts them; the index of
            // the chosen command is left as it is.
            for (int i = 1; i < result.length; i++) {
                aciCmdList.put(i - 1, result[i]);
                modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD, result[i]);
            }
        } else if ((this.testerComPort != null) && (this.testerComPort.equals(result[0]))) {
            aciCmdForTesterList.clear();
            // Tester keys continue from the static counter, starting at 0 if it is still negative,
            // and the counter ends one past the last key. Lookups on this map use only its values.
            if (aciCmdIndexForTester < 0) {
                setAciCmdIndexForTester(0);
            }
            for (int i = 1; i < result.length; i++) {
                aciCmdForTesterList.put(aciCmdIndexForTester, result[i]);
                setAciCmdIndexForTester(aciCmdIndexForTester + 1);
            }
        }
    }

    /**
     * Maps an error to a GUI error by its text and by the port that raised it. "No response"
     * becomes a timeout for the DUT, for the tester or for no known port. "Version information is
     * not correct" becomes MDL_ERROR_GET_VERSION for the DUT or the tester, and nothing is sent
     * when the port matches neither. Any other text is passed on with the caller's errId. The
     * error must be non-null, since matches is called on it.
     */
    void checkCmdResultError(enumErrId errId, String portCom, String error) {
        // no response from the plug in
        if (error.matches("No response")) {
            // DUT Plug in timeout
            if ((this.comPortSelected != null) && (portCom.matches(this.comPortSelected))) {
                LOGGER.info("DUT : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT, portCom, error);
            } // Tester plug in timeout
            else if ((this.testerComPort != null) && (portCom.matches(this.testerComPort))) {
                LOGGER.info("Tester : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_TESTER, portCom, error);
            } // No port defined in plug in
            else {
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_NO_PORT, portCom, error);
                LOGGER.info("Plug In timeout on get version, no port match");
            }
        } // version information not correct
        else if (error.matches("Version information is not correct")) {
            // DUT Plug in get version not correct
            if ((this.comPortSelected != null) && (portCom.matches(this.comPortSelected))) {
                LOGGER.info("DUT : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            } // Tester Plug in get version not correct
            else if ((this.testerComPort != null) && (portCom.matches(this.testerComPort))) {
                LOGGER.info("Tester : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            }
        } // unmanaged error
        else {
            LOGGER.error("Command Error value : " + error);
            modelGui.setError(errId, portCom, error);
        }
    }

    /**
     * Starting a PER test stores the settings that START_RECEIVER_TEST_CMD later passes to the
     * tester; ending a test leaves the stored settings as they were.
     */
    void setInTest(boolean status, int perlevel, int perChannel, int perDataLength, int perPacketPayload, int perTXPhy) {
        this.inTest = status;
        if (this.inTest) {
            this.perlevel = perlevel;
            this.perChannel = perChannel;
            this.perDataLength = perDataLength;
            this.perPacketPayload = perPacketPayload;
            this.perTXPhy = perTXPhy;
        }

    }

    /**
     * Static, so this changes the selected index for every Model instance.
     */
    public static void setAciCmdIndex(int aCmdIndex) {
        aciCmdIndex = aCmdIndex;
    }

    /**
     * @return the currCmdIndex
     */
    public Integer getCurrCmdIndex() {
        return currCmdIndex;
    }

    /**
     * @param aCurrCmdIndex the currCmdIndex to set
     */
    public void setCurrCmdIndex(Integer aCurrCmdIndex) {
        currCmdIndex = aCurrCmdIndex;
    }

    /**
     * @return the dtCmdTimer
     */
    public Timer getDtCmdTimer() {
        return dtCmdTimer;
    }

    /**
     * @param aDtCmdTimer the dtCmdTimer to set
     */
    public void setDtCmdTimer(Timer aDtCmdTimer) {
        dtCmdTimer = aDtCmdTimer;
    }

    /**
     * @return the inScriptRecording
     */
    public boolean isInScriptRecording() {
        return inScriptRecording;
    }

    /**
     * @param inScriptRecording the inScriptRecording to set
     */
    public void setInScriptRecording(boolean inScriptRecording) {
        this.inScriptRecording = inScriptRecording;
    }

    /**
     * Both overloads hand the command to the script recorder and tell the GUI that the recording
     * is no longer empty.
     */
    void registerNewCmd(String name, String params) {
        scriptRecorder.registerNewCmd(name, params);
        setScriptRecordingIsEmpty(false);
    }
     void registerNewCmd(String line) {
        scriptRecorder.registerNewCmd(line);
        setScriptRecordingIsEmpty(false);
    }

    public String getOtaImageFile() {
        return otaFilePath;
    }

    public String getOtaBaseAddress() {
        return otaBaseAddress;
    }

    String getOtaDeviceAddress() {
        return otaDeviceAddress;
    }

    private void setScriptRecordingIsEmpty(boolean value) {
        // notify GUI
        modelGui.setValue(enumSetValue.MDL_SCRIPT_RECORDING_IS_EMPTY, Boolean.toString(value));
    }

    public BleScriptVerdictManager getBleScriptManager() {
        return bleScriptManager;
    }

    public OTScriptVerdictManager getOTScriptManager() {
        return otScriptManager;
    }

    /**
     * Builds the report's parameter map from the queue. Normal mode removes the oldest entry,
     * while RSSI-only mode reads the newest entry without removing it, so one setting serves
     * repeated RSSI rows. The queue must hold an entry, because poll and peekLast return null on
     * an empty list.
     */
    public Map<String, String> getTestParameter() {
        String[] myParamOfTest;
        if (rssiOnly) {
            myParamOfTest = paramsOfTest.peekLast();          
        } else {
            myParamOfTest = paramsOfTest.poll();
        }
        HashMap<String, String> parameter = new HashMap<> ();
        // The array order is channel, level, payload, data length, PHY, as written by
        // setParametersOfTest.
        parameter.put("Channel",myParamOfTest [0]);
        parameter.put("PA level",myParamOfTest [1]);
        parameter.put("Packet payload",myParamOfTest [2]);
        parameter.put("Length of data (bytes)",myParamOfTest [3]);
        parameter.put("PHY",myParamOfTest [4]);
                
        return parameter;
    }

    /**
     * Queues settings only while RF recording. The array order differs from the argument order:
     * payload is stored at index 2 and data length at index 3.
     */
    public void setParametersOfTest(int channel, int perLevel, int dataLength, int packetPayload, int phy) {
        if (inRFRecording) {
            String[] paramOfNextTest={"","","","",""};
            paramOfNextTest[0]=Integer.toString(channel);
            paramOfNextTest[1]=Integer.toString(perLevel);
            paramOfNextTest[2]=Integer.toString(packetPayload);
            paramOfNextTest[3]=Integer.toString(dataLength);
            paramOfNextTest[4]=Integer.toString(phy);
        paramsOfTest.addLast(paramOfNextTest);
        }
        
    }

    /**
     * Searches command names only, not their keys.
     */
    public boolean isAvailableCommand(String cmd) {
        return aciCmdList.containsValue(cmd);
    }

        /**
         * Static and shared by every instance; setAciCommandList uses it as the next tester key.
         */
        public static void setAciCmdIndexForTester(int cmdIndex) {
        aciCmdIndexForTester = cmdIndex;
    }
        
              
    public boolean isAvailableTesterCommand(String cmd) {
        return aciCmdForTesterList.containsValue(cmd);
    }
    
    void setInFreqChange() {
        this.inFreqChange = true;
    }

    /**
     * Computes the packet error rate in percent as 100*(tx-rx)/tx, formatted with at most two
     * decimals, so tx 1000 and rx 987 give 1.3. A tx count of 0 or less leaves the value null, and
     * the null is still stored. The result goes through computeLastMeas, which shows and records
     * it, before the controller moves on to the next measurement.
     */
    public void setPER(String rxFramesNB, String txFramesNB) {                        
        String perValue = null;
        DecimalFormat perFormat = new DecimalFormat("#.##");
        
        if (Integer.parseInt(txFramesNB) > 0) {
            perValue = perFormat.format(100 * (Float.valueOf(txFramesNB)-Float.valueOf(rxFramesNB)) / Float.valueOf(txFramesNB));
        } else {
            LOGGER.info("PER issue: No tx frame received");
        }
        computeLastMeas(enumSetValue.MDL_SET_802154_PER, perValue);
        LOGGER.info("PER done: "+ perValue + "%");
        controller.nextMeasurement();
    }
    
    /**
     * Stores one value of the current measurement and, in a PER test, drives the sequence. The TX
     * count stops the DUT receiver. The RX count then computes PER from the stored TX count. PER
     * sends the whole set to the GUI and, while recording, to the report. In a receiver test the
     * RX count alone sends the set to the GUI. A new measurement number clears the stored set
     * first.
     */
    public void computeLastMeas(enumSetValue id, String value){
        
        if(enumSetValue.MDL_SET_NEW_MEAS_NB == id){
            lastMeasurement.clear();
        }
        lastMeasurement.put(id, value);
        
        switch (testType) {
            case IEEE_802_15_4_PER: 
                if (enumSetValue.MDL_SET_NB_802154_RX_PACKETS == id) {
                    // The TX count must have arrived earlier in the same measurement, since setPER
                    // parses it as an integer.
                    setPER(lastMeasurement.get(enumSetValue.MDL_SET_NB_802154_RX_PACKETS),
                    lastMeasurement.get(enumSetValue.MDL_SET_NB_802154_TX_PACKETS));
                }    
                if (enumSetValue.MDL_SET_NB_802154_TX_PACKETS == id) {
                      controller.stop802154Rx(comPortSelected);
                }
                if (enumSetValue.MDL_SET_802154_PER == id) {
                      modelGui.setValues(enumSetValue.MDL_802154_PER_MEAS, lastMeasurement);
                      if (inRFRecording) {
                        rfTestReport.addTestMeasurement(value, lastMeasurement);       
                       }
                 }
                break;
            case IEEE_802_15_4_RECIEVER:
                if (enumSetValue.MDL_SET_NB_802154_RX_PACKETS == id) {
                      modelGui.setValues(enumSetValue.MDL_802154_PER_MEAS, lastMeasurement);
                }    
                break;
            default:
                LOGGER.info("Type of measurement not managed");
                break;
        }
        
    }

    @Override
    public void setValues(enumSetValue id, Map value) {
                  
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The GUI receives the handle and the value joined as "handle;value".
     */
    void notifyAttr(String handle, String attrValue) {
        modelGui.setValue(enumSetValue.MDL_ATTRIBUTE_VALUE_NOTIFY, handle+";"+attrValue);   
    }

    void notifyDisconnect(String attrValue) {
        modelGui.setValue(enumSetValue.MDL_PEER_DISCONNECT_NOTIFY, attrValue);        
    }

    
}
