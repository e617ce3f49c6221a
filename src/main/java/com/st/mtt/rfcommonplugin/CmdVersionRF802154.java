package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CmdVersionRF802154 is used to get the version of the firmware running on the
 * board.
 * <ul>
 * <li>Result recovery process : get the version of the firmware
 * <li>Input : N/A </ul>
 */
public class CmdVersionRF802154 extends DeviceCmd {

  private final static Logger LOGGER =
      LogManager.getLogger(CmdVersionRF802154.class.getName());

  /**
   * Holds the decoding position across successive response lines; a fresh instance starts at ECHO.
   */
  private decodeStep state;

  private enum decodeStep {
    ECHO, FIRST_LINE, SECOND_LINE, THIRD_LINE,
  };

  private static final String CMD = "Version";
  private static final String ECHO = CMD;

  private static final String FIRST_LINE_PREFIX = "PHY CLI version :";
  private static final String SECOND_LINE = "RF LLD driver version :";
  private static final String THIRD_LINE = "";

  private String version = null;

  /**
   * Constructor method.
   *
   * @param requester
   */
  public CmdVersionRF802154(ItfCmdRequester requester) {
    super(DeviceCmdId.GET_VERSION, requester);
    state = decodeStep.ECHO;
  }

  /**
   * processDeviceResult method from DeviceCmd class.
   *
   * @param result
   * @param standard
   * @return DeviceCmdResult
   */
  @Override
  public DeviceCmdResult processDeviceResult(String result, API standard) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);
    DeviceCmdResult cmdResult = null;
    switch (state) {
      case ECHO:
        // The echo is compared after trimming, so surrounding whitespace or a trailing carriage
        // return still matches.
        if (ECHO.equals(result.trim())) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          state = decodeStep.FIRST_LINE;
        }
        break;
      case FIRST_LINE:
        if (result.startsWith(FIRST_LINE_PREFIX)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          // Keeps everything after the prefix, including any leading space, e.g. "PHY CLI version
          // : 1.2" gives " 1.2".
          version = result.replace(FIRST_LINE_PREFIX, "");
          state = decodeStep.SECOND_LINE;
        }
        break;
      case SECOND_LINE:
        // The driver version line is accepted whatever its content and is not stored.
        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        state = decodeStep.THIRD_LINE;
        break;
      default:
        // contains with an empty string is always true, so any line after the driver line
        // completes the command.
        if (result.contains(THIRD_LINE)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
          cmdResult
              .addParam(new Parameter(Parameter.ParameterId.VERSION, version));
        }
        break;
    }
    // Any line not matching the expected step becomes RESULT_ERROR; the state is left unchanged,
    // so the next line is checked against the same step.
    if (cmdResult == null) {
      cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_ERROR);
      cmdResult
          .addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_VERSION_ERROR));
    }

    LOGGER.trace(ConstantsDef.LOG_END);
    return cmdResult;
  }

  /**
   * getRaw method from DeviceCmd class.
   *
   * @param standardInfo
   * @return String
   */
  @Override
  public String getRaw(API standardInfo) {

    LOGGER.trace("getRaw return version cmd");
    return CMD;
  }

  /**
   * isLogToUi method from DeviceCmd class.
   *
   * @return boolean
   */
  @Override
  public boolean isLogToUi() {
    LOGGER.trace("Log2Ui disabled for version command");
    // Overrides the base default of true, so version exchanges are not shown in the UI.
    return false;
  }
}
