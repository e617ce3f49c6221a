/*
 * Opens the device link for a command. initDtCmd stores the command through the base class and
 * then calls openPort. openPort reads the port, mode and role parameters and asks the shared
 * device to open, with this object as the requester. The outcome can arrive in two stages: a
 * non-success status from open is reported at once, and a later result delivered to setCmdResult
 * yields "OK" or the same failure text.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdOpen extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());
    
    
    public DtCmdOpen() {
    }
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        openPort();
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdOpen();
    }

    private void openPort() {
        LOGGER.debug("OPEN_COM_PORT ");
        String port = getDtCmd().getParameterValue("COM PORT");
        RfDevice.DeviceMode mode;
        // Any RF_Mode other than exactly "MODE_802154" selects THREAD mode.
        if( getDtCmd().getParameterValue("RF_Mode").equals("MODE_802154")) {
            mode = RfDevice.DeviceMode.RF802154;
        } else {
            mode = RfDevice.DeviceMode.THREAD;
        }
        // The role stays NONE unless Device_Role is exactly "DUT" or "TESTER".
        RfDevice.DeviceRole role = RfDevice.DeviceRole.NONE;
        if( getDtCmd().getParameterValue("Device_Role").equals("DUT")) {
            role = RfDevice.DeviceRole.DUT;
        } else if( getDtCmd().getParameterValue("Device_Role").equals("TESTER")) {
            role = RfDevice.DeviceRole.TESTER;
        }
        RfDevice device = pluginItf.getDevice();
        OpStatus status = device.open(mode, port, role, this);
        // Only the immediate status is checked here. On success the final result is still set
        // later, by setCmdResult.
        if( status != OpStatus.SUCCESS) {
           LOGGER.error("Error in openPort");
           sendError("Failure to open COM port");
        }
        LOGGER.trace("END");
    }


    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if( result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            setResult("OK");
        } else {
            sendError("Failure to open COM port");
        }
    }

}
