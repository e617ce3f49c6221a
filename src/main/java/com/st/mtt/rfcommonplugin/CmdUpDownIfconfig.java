/*
 * Sends "ifconfig up" or "ifconfig down" and then reads the device's reply one line at a time. The
 * purpose string picks both the command text and the parser: only the exact, case-sensitive "UP"
 * gives up, and any other value gives down. Each parser is a two-step state machine: first it
 * waits for the echoed command, then for a line equal to "Done". The state field keeps its value
 * between calls and is only set in the constructor, so each instance handles a single run.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CmdUpDownIfconfig is used to Up/Down ifconfig command.
 * <ul>
 * <li>Result recovery process : Up / Down
 * <li>Input : N/A
 * </ul>
 */

public class CmdUpDownIfconfig extends DeviceCmd {

  private final static Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());
  private final static String BASECMD = "ifconfig";
  /**
   * Replaced by the constructor argument. getRaw and processDeviceResult both compare it to "UP"
   * with equals, so a null purpose throws there.
   */
  private String purpose = "UP";
  private CmdUpDownIfconfig.decodeStep state;

  private enum decodeStep {
    ECHO,
    SECOND_LINE,

  };

  private static final String ECHO1 = "ifconfig up";
  private static final String ECHO2 = "ifconfig down";
  private static final String SECOND_LINE = "Done";

  public CmdUpDownIfconfig(String purpose, ItfCmdRequester requester) {
    super(DeviceCmdId.UP_DOWN_IFCONFIG, requester);
    this.purpose = purpose;
    // Parsing always begins by waiting for the echo of the sent command.
    state = decodeStep.ECHO;
  }

  /**
   * getRaw
   * 
   * @param standard
   * @return String
   */
  @Override
  public String getRaw(API standard) {
    LOGGER.trace("getRaw return ifconfig cmd");
    if (purpose.equals("UP"))
      return ECHO1;
    else {
      return ECHO2;
    }
  }

  /**
   * processDeviceResult
   * 
   * @param result
   * @param standard
   * @return DeviceCmdResult
   */
  @Override
  public DeviceCmdResult processDeviceResult(String result, API standard) {

    DeviceCmdResult cmdResult = null;
    if (purpose.equals("UP"))
      cmdResult = manageStartResult(result);
    else {
      cmdResult = manageStopResult(result);
    }
    return cmdResult;
  }

  public DeviceCmdResult manageStartResult(String result) {
    DeviceCmdResult cmdResult = null;

    switch (state) {
      case ECHO:
        // In the up path, every line seen before the echo returns RESULT_INCOMPLETE, so extra
        // lines ahead of the echo are passed over.
        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        if (result.contains(ECHO1)) {
          state = decodeStep.SECOND_LINE;
        }
        break;

      case SECOND_LINE:
        // The match is exact: "Done " with a trailing space does not match, and the method then
        // returns null.
        if (SECOND_LINE.equals(result)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
        } else {
          LOGGER.warn("ERREUR POUR IFCONFIG UP");
        }
        break;

      default:
        break;
    }

    return cmdResult;
  }

  public DeviceCmdResult manageStopResult(String result) {
    DeviceCmdResult cmdResult = null;

    switch (state) {
      case ECHO:
        // In the down path, lines before the echo return null instead of RESULT_INCOMPLETE.
        if (result.contains(ECHO2)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          if (result.contains(ECHO2)) {
            state = decodeStep.SECOND_LINE;
          }
        }
        break;

      case SECOND_LINE:
        if (SECOND_LINE.equals(result)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
        } else {
          LOGGER.warn("ERREUR POUR IFCONFIG DOWN");
        }
        break;
      default:
        break;
    }
    return cmdResult;
  }
}
