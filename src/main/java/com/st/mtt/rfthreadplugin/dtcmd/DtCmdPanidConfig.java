package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.CmdPanidConfig;
import com.st.mtt.rfcommonplugin.CmdStartStopThread;
import com.st.mtt.rfcommonplugin.CmdUpDownIfconfig;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DtCmdPanidConfig.java
 * <p>
 * Instance of the DTC component: Configure the PAN ID at which a node is attached
 * <p>
 * Steps: (driven by the state)
 * <p>
 * 1. STOP_THREAD: stop the Thread Stack
 * 2. CHECK_ACTUAL: the PAN ID is viewed and modified if different
 * 3. DEFINE_NEW: the PAN ID is changed
 * 4. UP_IFCONFIG: the IP interface is up
 * 5. START_THREAD: start the Stack
 * <p>
 * Send to the transmitter a sequential combination of different Devicecommands:
 * 1. CmdStartStopThread stop = "STOP"
 * 2. (getter or setter)CmdPanidConfig
 * 3. CmdUpDownIfconfig stop = "UP"
 * 4. CmdStartStopThread stop = "START"
 * The decodeStep required to decode the responses are:
 * 1. STOP_THREAD
 * 2. CHECK_ACTUAL
 * 3. DEFINE_NEW
 * 4. UP_IFCONFIG
 * 5. START_THREAD
 *
 */

public class DtCmdPanidConfig extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

    private String newPanid;
    private decodeStep state;

    /**
     * Declaration order matters: panidConfig() uses ordinal()-1 as the CmdPanidConfig mode, so
     * CHECK_ACTUAL maps to 0 (read) and DEFINE_NEW to 1 (write).
     */
    private enum decodeStep {
        STOP_THREAD,
        CHECK_ACTUAL,
        DEFINE_NEW,
        UP_IFCONFIG,
        START_THREAD
    }

    @SuppressWarnings("incomplete-switch")
    /* (Re)Initializating local variables and call the method for the PAN ID's reconfiguration
     * @param currentDtCmd The instance of current DTC
     */
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        state = decodeStep.STOP_THREAD;
        // A value of "-1" means read-only: only the current PAN ID is queried and returned.
        newPanid = dtCmdCurrent.getParameterValue("New_Panid");
        panidConfig();
    }

    /**
     * PAN ID Configuration: when the value is '-1' it only shows the current PAN ID,
     * when it's another value Stack's changes are applied and then, at the end,
     * it shows the current PAN ID after the change without starting the iterative execution
     */
    public void panidConfig() {
        RfDevice device = pluginItf.getDevice();
        DeviceCmd cmdObjectPanid, cmdObjectStartThread, cmdObjectStopThread, cmdObjectIfconfigUp;
        // Read-only path: mode 0 with the raw "-1" value, no stack stop, and state stays
        // STOP_THREAD.
        if(newPanid.equals("-1")){
            cmdObjectPanid = new CmdPanidConfig(0, newPanid, this);
            device.sendCommand(cmdObjectPanid, this);
        }else{
            switch (state) {
                case STOP_THREAD:
                    cmdObjectStopThread = new CmdStartStopThread("STOP", this);
                    device.sendCommand(cmdObjectStopThread, this);
                    break;
                case CHECK_ACTUAL:
                case DEFINE_NEW:
                    // The value is sent with a "0x" prefix, but CHECK_ACTUAL compares the
                    // unprefixed newPanid, so the device's reply must match that form to skip the
                    // write.
                    cmdObjectPanid = new CmdPanidConfig(state.ordinal()-1, "0x"+newPanid, this);
                    device.sendCommand(cmdObjectPanid, this);
                    break;
                case UP_IFCONFIG:
                    cmdObjectIfconfigUp = new CmdUpDownIfconfig("UP", this);
                    device.sendCommand(cmdObjectIfconfigUp, this);
                    break;
                case START_THREAD:
                    cmdObjectStartThread = new CmdStartStopThread("START", this);
                    device.sendCommand(cmdObjectStartThread, this);
                    break;
            }
        }
    }

    /**
     * It creates a new DTC
     * @return the new DTC
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPanidConfig();
    }

    /**
     * Depending on the execution state and the result, it decides what kind of treatment to
     * execute in order to receive the right response
     * @param result: the answer of the Device
     */
    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus().equals(DeviceCmdResult.ResultStatus.RESULT_ERROR)) {
            errorTreatment(result);
        }else {
            if(newPanid.equals("-1")){
                String effectivePanid = result.getParam(Parameter.ParameterId.PANID).getString();
                setResult(effectivePanid);
            }else {
                switch (state) {
                    case STOP_THREAD:
                        state = decodeStep.CHECK_ACTUAL;
                        panidConfig();
                        break;
                    case CHECK_ACTUAL:
                        String formerPanid = result.getParam(Parameter.ParameterId.PANID).getString();
                        // When the PAN ID already matches, the write is skipped, but the stack
                        // stopped earlier is still brought back up.
                        if (!formerPanid.equals(newPanid)) {
                            state = decodeStep.DEFINE_NEW;
                        } else {
                            state = decodeStep.UP_IFCONFIG;
                        }
                        panidConfig();
                        break;
                    case DEFINE_NEW:
                        state = decodeStep.UP_IFCONFIG;
                        panidConfig();
                        break;
                    case UP_IFCONFIG:
                        state = decodeStep.START_THREAD;
                        panidConfig();
                        break;
                    case START_THREAD:
                        // The reported result is the requested PAN ID, not a value read back from
                        // the device.
                        setResult(newPanid);
                        break;
                }
            }
        }
    }

    /**
     * It manages the errors
     * @param result: the answer of the Device
     */
    public void errorTreatment(DeviceCmdResult result) {

        LOGGER.error(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        // Only a failed read of the current PAN ID is retried, with no limit; any other error ends
        // the command.
        if(state == decodeStep.CHECK_ACTUAL){
            panidConfig();
        }else {
            sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        }
    }
}
