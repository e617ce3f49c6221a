package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens the board port; the outcome arrives through setCmdResult, unless open() fails at once.
 */
public class DtCmdOpen extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

    public DtCmdOpen() {
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        String port = getDtCmd().getParameterValue("COM PORT");
        LOGGER.debug("OPEN_COM_PORT " + port);
        RfDevice.DeviceMode mode = "MODE_802154".equals(getDtCmd().getParameterValue("RF_Mode"))
                ? RfDevice.DeviceMode.RF802154 : RfDevice.DeviceMode.THREAD;
        RfDevice.DeviceRole role = RfDevice.DeviceRole.NONE;
        if ("DUT".equals(getDtCmd().getParameterValue("Device_Role"))) {
            role = RfDevice.DeviceRole.DUT;
        } else if ("TESTER".equals(getDtCmd().getParameterValue("Device_Role"))) {
            role = RfDevice.DeviceRole.TESTER;
        }
        if (pluginItf.getDevice().open(mode, port, role, this) != OpStatus.SUCCESS) {
            LOGGER.error("Error in openPort");
            sendError("Failure to open COM port");
        }
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdOpen();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            setResult("OK");
        } else {
            sendError("Failure to open COM port");
        }
    }
}
