package com.st.mtt.rfthreadplugin;

/**
 * Define constants value used by the thread plugin
 *
 */
public interface ConstantsDefThread {

    /**
     * These ids are also the keys in the thread plugin's stream map.
     */
    String DATASTREAM_CMD_LINE = "CMD_LINE";
    String DATASTREAM_THREAD_CMD_LIST = "THREAD_CMD_LIST";
    String DATASTREAM_THREAD_CMD_PARAM = "THREAD_CMD_PARAM";

    /**
     * Parameter names that the thread DtCmds read with getParameterValue.
     */
    String PARAM_THREAD_COMMAND = "Thread_Command";
    String PARAM_COMMAND_LINE = "Command_Line";
}
