/*
 * Base command that holds an id, the requester that issued it, and a map of input parameters keyed
 * by ParameterId. Subclasses override getRaw to build the text sent to the device and
 * processDeviceResult to parse each reply line into a DeviceCmdResult. The defaults here send
 * "Command : " plus the id and treat any single reply as the complete answer. isLogToUi defaults
 * to true, and subclasses such as the version command override it to return false.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base command class.
 * 
 */
public class DeviceCmd {

  /**
   * Each constant carries a display name. OPEN, GET_VERSION and SEND_CMD_LINE have an empty one,
   * so getName() can be "" even though toString() never is.
   */
  public enum DeviceCmdId {
    OPEN(""), GET_VERSION(""), SEND_CMD_LINE(""), START_TX_CONTINUOUS(
        "TX_start_continuous"), STOP_TX_CONTINUOUS(
        "TX_stop_continuous"), START_TX("TX_start"), START_RX(
        "RX_start"), STOP_RX("RX_stop"), SET_CHANNEL(
        "Set_channel"), SET_POWER("Set_power"), TEST_ONLY_CMD(
            "Test_only_command"), ROUTERLIST("router list"), RLOC16(
                "rloc16"), IPADDR("ipaddr"), DIAGNOSTIC(
                    "networkdiagnostic"), MACEXTADDR(
                        "mac extended address"), EXPLORER(
                            "network explorer"), PANID_CONFIG(
                                "panid"), CHANNEL_CONFIG(
                                    "channel"), START_STOP_THREAD(
                                        "thread start/stop"), UP_DOWN_IFCONFIG(
                                            "ifconfig up/down"), SET_FRAME(
                                                "Frame");

    private final String name;

    DeviceCmdId(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }
  };

  private final static Logger LOGGER = LogManager.getLogger(DeviceCmd.class.getName());

  protected final DeviceCmdId id;
  /**
   * Holds at most one Parameter per id: adding a second one with the same id replaces the first.
   */
  protected final HashMap<Parameter.ParameterId, Parameter> parameters;
  protected final ItfCmdRequester requester;

  public DeviceCmd(DeviceCmdId id, ItfCmdRequester requester) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);
    this.parameters = new HashMap<Parameter.ParameterId, Parameter>();
    this.id = id;
    this.requester = requester;
    LOGGER.trace(ConstantsDef.LOG_END);
  }

  public void addParam(Parameter param) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);
    parameters.put(param.getId(), param);
    LOGGER.info("Add param " + param.getId().toString());
    LOGGER.trace(ConstantsDef.LOG_END);
  }

  /**
   * Throws IllegalArgumentException instead of returning null for an absent id. Call isDefined
   * first when the parameter is optional.
   */
  public Parameter getParam(Parameter.ParameterId id) {
    Parameter returnValue = parameters.get(id);
    if (returnValue == null) {
      LOGGER.warn("Parameter not found");
      throw new IllegalArgumentException("Parameter not found");
    }
    return returnValue;
  }

  /**
   * getRaw
   * 
   * @param standard
   * @return String
   */
  public String getRaw(API standard) {
    // Uses the enum constant name, not getName(). For example, GET_VERSION gives "Command :
    // GET_VERSION".
    return "Command : " + this.id.toString();
  }

  /**
   * processDeviceResult
   * 
   * @param result
   * @param standard
   * @return DeviceCmdResult
   */
  public DeviceCmdResult processDeviceResult(String result, API standard) {
    // The whole reply is taken as one complete answer, so a command that keeps this default never
    // returns RESULT_INCOMPLETE.
    DeviceCmdResult cmdResult =
        new DeviceCmdResult(this.id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);

    // The raw reply text is stored unchanged under UNDEF.
    cmdResult.addParam(new Parameter(Parameter.ParameterId.UNDEF, result));

    return cmdResult;
  }

  public ItfCmdRequester getRequester() {
    return this.requester;
  }

  public DeviceCmdId getCmdId() {
    return this.id;
  }

  public boolean isLogToUi() {
    return true;
  }

  /**
   * Lets callers test for a parameter without the exception that getParam throws.
   */
  public boolean isDefined(Parameter.ParameterId id) {
    Parameter returnValue = parameters.get(id);
    if (returnValue == null) {
      return false;
    }
    return true;
  }
}
