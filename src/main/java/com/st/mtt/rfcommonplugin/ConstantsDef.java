/*
 * Shared constants for the plugin. The CMD_ERROR_* strings are messages placed in ERROR_CODE
 * parameters; CmdVersionRF802154 uses CMD_ERROR_VERSION_ERROR when a reply line does not fit its
 * current step. LOG_BEGIN and LOG_END are trace markers written on entry to and exit from methods
 * in DeviceCmd and the command classes.
 */
package com.st.mtt.rfcommonplugin;

/**

 * Define constants value used by plugin
 *
 */
public interface ConstantsDef {

    String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";

    String CMD_RESULT_OK = "OK";
    String CMD_RESULT_ERROR = "ERROR";

    String CMD_ERROR_NO_RESPONSE = "No response";
    String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
    String CMD_ERROR_OPEN_PORT_COM_FAILED = "Failure to open COM port";
    String CMD_ERROR_VERSION_ERROR = "Version information is not correct";
    String CMD_ERROR_WRONG_COMMAND = "Command is not correct";
    String CMD_ERROR_WRONG_PARAMETER = "Parameter not correct";
    String CMD_ERROR_WRONG_FILE = "File not correct";
    String CMD_ERROR_UNDEFINED = "Error";
    String CMD_ERROR_WRONG_PORT = "Wrong port";
    String CMD_ERROR_DISCONNECTED = "Board not connected to a network";
    String CMD_ERROR_SUPERPOSITION = "Superposition of responses";
    String CMD_ERROR_PANID_UNCONFIGURED = "Unable to start thread because panid is not configured yet";
    String CMD_ERROR_PANID_ECHO = "Wrong panid echo";

    String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";

    int IOSTREAM_BUFFER_SIZE = 1024;
    
    /**
     * Logged at trace level around the DeviceCmd constructor and addParam, and around
     * CmdVersionRF802154.processDeviceResult.
     */
    String LOG_BEGIN = "BEGIN";
    String LOG_END = "END";
    
    /**
     * CMD_TIMEOUT_DEBUG is a larger value kept beside the normal timeout.
     */
    long CMD_TIMEOUT = 300L;
    // for debug
    long CMD_TIMEOUT_DEBUG = 4000L;

}
