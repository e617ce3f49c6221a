/*
 * Builds the catalogue of commands the plugin offers: one DTCommand per id, each with the text
 * parameters a client fills in, keyed by that id. The plugin builds this once in its constructor,
 * keeps the map from getAvailableDtCmd and lists its values in dtGetAvailableCommands. The COM
 * PORT parameter object is shared by every command. The list paramsPortCom is shared by
 * GET_COM_PORTS, CLOSE_COM_PORT, GET_VERSIONS, HCI_RESET and PRIORITY_REQUEST.
 */
package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDtCmd implements ConstantsDefThread {

    private static final Logger LOGGER = LogManager.getLogger(InitAvailableDtCmd.class.getName());

    /**
     * Keyed by command id; a second put with the same id would replace the first. The twelve ids
     * below are all distinct.
     */
    private HashMap<String, DTCommand> dtAvailableCommands;

    /**
     * Initialisation of AvailableDTCmd
     */
    public InitAvailableDtCmd(String pluginName) {
        LOGGER.trace("BEGIN");
        dtAvailableCommands = new HashMap<String, DTCommand>();

        // Parameters
        DTCmdParameter paramComPort = null;
        // Declared before the try so the command lists below can use them; if the try ends
        // normally, every one of them has been set.
        DTCmdParameter paramRfMode = null;
        DTCmdParameter paramDeviceRole = null;
        DTCmdParameter paramCmdLine = null;
        DTCmdParameter paramThreadCmd = null;
        DTCmdParameter paramNewPanid = null;
        DTCmdParameter paramNewChannel = null;

        ArrayList<DTCmdParameter> paramsOpenPortCom = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPortCom = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsSendCmdLine = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsGetCmdList = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsGetCmdParam = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsExplorer = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPanidConfig = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsChannelConfig = new ArrayList<DTCmdParameter>();

        //List of parameters
        try {
            // The plugin reads this name with getParameterValue and refuses a command whose value
            // differs from the device's open port, unless the command is OPEN_COM_PORT.
            paramComPort = new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, "");
            paramRfMode = new DTCmdParameter("RF_Mode", DTCmdParameter.Type.TEXT, "");
            paramDeviceRole = new DTCmdParameter("Device_Role", DTCmdParameter.Type.TEXT, "");
            paramCmdLine = new DTCmdParameter("Command_Line", DTCmdParameter.Type.TEXT, "");
            paramThreadCmd = new DTCmdParameter("Thread_Command", DTCmdParameter.Type.TEXT, "");
            paramNewPanid = new DTCmdParameter("New_Panid", DTCmdParameter.Type.TEXT, "");
            paramNewChannel = new DTCmdParameter("New_Channel", DTCmdParameter.Type.TEXT, "");

        } catch (DTInstantiationException e) {
            // Logged and then rethrown. As the constructor declares no throws, this exception is
            // unchecked, so a failure here stops the plugin's constructor too.
            LOGGER.error(e.getMessage());
            throw e;
        }

        // Creation of the command to get com port available on PC
        paramsPortCom.add(paramComPort);
        // The plugin serves GET_COM_PORTS itself, building the port list and feeding the
        // AVAILABLE_COM_PORTS stream, so it needs no enum executor.
        DTCommand getComPortsCmd = new DTCommand("GET_COM_PORTS", "To get the list of available COM ports", DTCommand.ResultType.TEXT, paramsPortCom);
        getComPortsCmd.setPluginName(pluginName);
        dtAvailableCommands.put(getComPortsCmd.getId(), getComPortsCmd);

        // Creation of the command to open the COM port
        paramsOpenPortCom.add(paramComPort);
        paramsOpenPortCom.add(paramRfMode);
        paramsOpenPortCom.add(paramDeviceRole);
        // This is the only command the plugin accepts while its COM PORT value differs from the
        // device's current port, since it is the one that opens that port.
        DTCommand openComPort = new DTCommand("OPEN_COM_PORT",
                "Open the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsOpenPortCom);
        openComPort.setPluginName(pluginName);
        dtAvailableCommands.put(openComPort.getId(), openComPort);

        // Reuses the same paramsPortCom list as GET_COM_PORTS. Adding to that list later would
        // change the parameters of every command that shares it.
        DTCommand closeDeviceChannel = new DTCommand("CLOSE_COM_PORT",
                "Close the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsPortCom);
        closeDeviceChannel.setPluginName(pluginName);
        dtAvailableCommands.put(closeDeviceChannel.getId(), closeDeviceChannel);


        // Creation of the command to get board and firmware versions
        DTCommand getBoardVersionsDTC = new DTCommand("GET_VERSIONS", "Get firmware and board versions", DTCommand.ResultType.TEXT, paramsPortCom);
        getBoardVersionsDTC.setPluginName(pluginName);
        dtAvailableCommands.put(getBoardVersionsDTC.getId(), getBoardVersionsDTC);

        //HCI RESET
        DTCommand hwReset = new DTCommand("HCI_RESET", "HCI Reset", DTCommand.ResultType.TEXT, paramsPortCom);
        // HCI_RESET has no enum constant, so the plugin refuses it as not correct. It and the
        // commands below never get a plugin name.
        dtAvailableCommands.put(hwReset.getId(), hwReset);

        //Priority request
        DTCommand prioRequest = new DTCommand("PRIORITY_REQUEST", "PRIORITY REQUEST", DTCommand.ResultType.TEXT, paramsPortCom);
        // Listed for clients, but the plugin logs PRIORITY_REQUEST as not functional and never
        // queues it for execution.
        dtAvailableCommands.put(prioRequest.getId(), prioRequest);

        // Send command line
        paramsSendCmdLine.add(paramCmdLine);
        // Command_Line is added before COM PORT, and that order is the order in which the command
        // exposes its parameters.
        paramsSendCmdLine.add(paramComPort);
        DTCommand sendCmdLine = new DTCommand("SEND_CMD_LINE", "Send a command line to device", DTCommand.ResultType.TEXT, paramsSendCmdLine);
        dtAvailableCommands.put(sendCmdLine.getId(), sendCmdLine);
        LOGGER.debug("SEND CMD LINE DtCmd Added");

        //Get cmd list
        paramsGetCmdList.add(paramThreadCmd);
        paramsGetCmdList.add(paramComPort);
        // GET_CMD_LIST and GET_CMD_PARAM share the same Thread_Command parameter object, each in
        // its own list.
        DTCommand getCmdList = new DTCommand("GET_CMD_LIST", "Get list of command", DTCommand.ResultType.TEXT, paramsGetCmdList);
        dtAvailableCommands.put(getCmdList.getId(), getCmdList);
        LOGGER.debug("Get cmd list DtCmd Added");

        //Get cmd param
        paramsGetCmdParam.add(paramThreadCmd);
        paramsGetCmdParam.add(paramComPort);
        DTCommand getCmdParam = new DTCommand("GET_CMD_PARAM", "Get list of parameters", DTCommand.ResultType.TEXT, paramsGetCmdParam);
        dtAvailableCommands.put(getCmdParam.getId(), getCmdParam);
        LOGGER.debug("get cmd param DtCmd Added");

        //Explorer
        paramsExplorer.add(paramComPort);
        DTCommand explorer = new DTCommand("EXPLORER", "Explore the network", DTCommand.ResultType.TEXT, paramsExplorer);
        dtAvailableCommands.put(explorer.getId(), explorer);
        LOGGER.debug("explorer DtCmd Added");

        //PanidConfig
        paramsPanidConfig.add(paramComPort);
        paramsPanidConfig.add(paramNewPanid);
        // Pairs the port check with the New_Panid text value for the executor.
        DTCommand panid = new DTCommand("PANID_CONFIG", "Configure a new Panid", DTCommand.ResultType.TEXT, paramsPanidConfig);
        dtAvailableCommands.put(panid.getId(), panid);
        LOGGER.debug("panid DtCmd Added");

        //Channel Config
        paramsChannelConfig.add(paramComPort);
        paramsChannelConfig.add(paramNewChannel);
        // Pairs the port check with the New_Channel text value for the executor.
        DTCommand channel = new DTCommand("CHANNEL_CONFIG", "Configure a new Channel", DTCommand.ResultType.TEXT, paramsChannelConfig);
        dtAvailableCommands.put(channel.getId(), channel);
        LOGGER.debug("channel DtCmd Added");

        LOGGER.trace("END");
    }

    public Map<String, DTCommand> getAvailableDtCmd() {
        // A fresh map is returned on each call, so adding or removing entries in it leaves this
        // object's map unchanged. The DTCommand values are the same objects, not copies.
        HashMap<String, DTCommand> result = new HashMap<String, DTCommand>();
        result.putAll(dtAvailableCommands);
        return result;
    }


}
