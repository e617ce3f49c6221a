package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.CmdChannelConfig;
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
 * DtCmdChannelConfig.java
 * <p>
 * Instance of the DTC component: Configure the channel at which a node will
 * transmit and receive on its IEEE 802.15.4 radio
 * <p>
 * Steps: (driven by the state)
 * <p>
 * 1. STOP_THREAD: stop the Thread Stack
 * 2. CHECK_ACTUAL: the channel is viewed and modified if different
 * 3. DEFINE_NEW: the channel is changed
 * 4. UP_IFCONFIG: the IP interface is up
 * 5. START_THREAD: start the Stack
 * <p>
 * Send to the transmitter a sequential combination of different Devicecommands:
 * 1. CmdStartStopThread stop = "STOP"
 * 2. (getter or setter)CmdChannelConfig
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

public class DtCmdChannelConfig extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {
    /**
     * Declaration order matters: channelConfig() derives the CmdChannelConfig mode from
     * ordinal()-1, so CHECK_ACTUAL must stay at index 1 (mode 0) and DEFINE_NEW at index 2 (mode
     * 1).
     */
    private enum decodeStep {
        STOP_THREAD,
        CHECK_ACTUAL,
        DEFINE_NEW,
        UP_IFCONFIG,
        START_THREAD
    }

    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

    private String newChannel;
    /**
     * Only ever advances forward, except for the retry in errorTreatment that drops back from
     * START_THREAD to UP_IFCONFIG.
     */
    private decodeStep state;
    private boolean startRetried;

    @SuppressWarnings("incomplete-switch")
    /**
     * (Re)Initializating local variables and call the method for the channel's reconfiguration
     * @param currentDtCmd The instance of current DTC
     */
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        state = decodeStep.STOP_THREAD;
        // A value of "-1" switches to read-only mode, where a single query is sent and no state
        // transitions happen.
        newChannel = dtCmdCurrent.getParameterValue("New_Channel");
        channelConfig();
    }

    /**
     * Channel Configuration: when the value is '-1' it only shows the current channel,
     * when it's another value Stack's changes are applied and then, at the end,
     * it shows the current channel after the change without starting the iterative execution
     */
    public void channelConfig() {
        RfDevice device = pluginItf.getDevice();
        DeviceCmd cmdObjectChannel, cmdObjectStartThread, cmdObjectStopThread, cmdObjectIfconfigUp;
        // Read-only path: mode 0 sends a query only, the stack is never stopped, and state is left
        // at STOP_THREAD.
        if(newChannel.equals("-1")){
            cmdObjectChannel = new CmdChannelConfig(0, newChannel, this);
            device.sendCommand(cmdObjectChannel, this);
        }else{
            switch (state) {
                case STOP_THREAD:
                    cmdObjectStopThread = new CmdStartStopThread("STOP", this);
                    device.sendCommand(cmdObjectStopThread, this);
                    break;
                case CHECK_ACTUAL:
                case DEFINE_NEW:
                    // CHECK_ACTUAL gives mode 0 (read the current channel) and DEFINE_NEW gives
                    // mode 1 (write newChannel); this holds only while the enum order is kept.
                    cmdObjectChannel = new CmdChannelConfig(state.ordinal()-1, newChannel, this);
                    device.sendCommand(cmdObjectChannel, this);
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
     * Depending on the execution state and the result, it decides what kind of treatment to
     * execute in order to receive the right response
     * @param result: the answer of the Device
     */
    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus().equals(DeviceCmdResult.ResultStatus.RESULT_ERROR)) {
            errorTreatment(result);
        } else {
            // In read-only mode the single response carries the channel, and it is returned as is.
            if(newChannel.equals("-1")){
                String effectiveChannel = result.getParam(Parameter.ParameterId.CHANNEL).getString();
                setResult(effectiveChannel);
            }else{
                switch (state) {
                    case STOP_THREAD:
                        // Once the stack is stopped, the current channel is read before any write,
                        // so an identical value skips the write.
                        state = decodeStep.CHECK_ACTUAL;
                        channelConfig();
                        break;
                    case CHECK_ACTUAL:
                        String formerChannel = result.getParam(Parameter.ParameterId.CHANNEL).getString();
                        // This is a plain string comparison, so "11" and "011" count as different
                        // and trigger a write.
                        if (!newChannel.equals(formerChannel)) {
                            state = decodeStep.DEFINE_NEW;
                        } else {
                            // When the channel already matches, the write is skipped, but the
                            // interface is still brought up and the stack restarted, because it
                            // was stopped.
                            state = decodeStep.UP_IFCONFIG;
                        }
                        channelConfig();
                        break;
                    case DEFINE_NEW:
                        state = decodeStep.UP_IFCONFIG;
                        channelConfig();
                        break;
                    case UP_IFCONFIG:
                        state = decodeStep.START_THREAD;
                        channelConfig();
                        break;
                    case START_THREAD:
                        // The reported result is the requested value, not one read back from the
                        // device.
                        setResult(newChannel);
                        break;
                }
            }
        }
    }

    /**
     * It manages the errors
     * @param result: the answer of the Device
     */
    //When tries to configure the channel when the PAN ID isn't already implemented
    public void errorTreatment(DeviceCmdResult result) {
        LOGGER.error(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        // Only a START failure can be retried; an error at any other step ends the command.
        if (state == decodeStep.START_THREAD) {
            // A missing PAN ID cannot be resolved by retrying, so it is reported as an error
            // instead of looping.
            if(result.getParam(Parameter.ParameterId.ERROR_CODE).getString().equals("Unable to start thread because panid is not configured yet")) {
                sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
            }
            else if (!startRetried) {
                // Any other START failure retries ifconfig up and then START once again; a
                // second failure ends the command.
                startRetried = true;
                state = decodeStep.UP_IFCONFIG;
                channelConfig();
            } else {
                sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
            }
        } else {
            sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
        }
    }

    /**
     * It creates a new DTC
     * @return the new DTC
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdChannelConfig();
    }
}
