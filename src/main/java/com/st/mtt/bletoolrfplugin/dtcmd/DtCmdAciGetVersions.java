/*
 * Reads the board versions with two HCI reads, whose returned fields collect by name in the
 * inherited map. When the result arrives it checks the needed fields, builds the display text and
 * derives a Version from the wireless stack bytes. That Version filters the EAciCmd list for the
 * port. The device information is stored with AciDeviceMaster and the command list goes out on the
 * streams. Only then does the text go to the inherited setResult.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the versions of the board. The result is a ";" list: device identification, device
 * revision, HCI version, link layer version, manufacturer, FUS version, wireless stack (CM0)
 * version and application (CM4) version. The stack version then selects the commands offered to
 * the user, sent on AVAILABLE_ACICMDS as "<port>;NAME1;NAME2;...".
 */
public class DtCmdAciGetVersions extends DtCmdAciValueAbstract {

    private static final String VERSION_ERROR = "Version information is not correct";

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdAciGetVersions();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // Both reads answer into the same field map, so the fields of the two commands must have
        // distinct names.
        result.add(new AciCmd(EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION));
        result.add(new AciCmd(EHciCmd.LHCI_READ_DEVICE_INFORMATION));
        return result;
    }

    @Override
    public void setResult(String result) {
        byte[] wireless = returned("Wireless_Fw_Version");
        byte[] application = returned("App_Fw_Version");
        byte[] fus = returned("FUS_Version");
        // Only these four fields are checked; the identification, revision, LMP and manufacturer
        // fields are formatted as returned, present or not.
        if (wireless == null || application == null || fus == null || returned(ACICMD_PARAM_HCI_VERSION_NAME) == null) {
            sendError(VERSION_ERROR);
            return;
        }
        String port = dtCmdCurrent.getParameterValue(CMD_PARAMETER_COM_PORT);
        // The port parameter heads both the command list and the device information, so the two
        // can be matched to the board they came from.
        String versions = "Device identification: " + hexValue("Device_Code_Id")
                + ";Device revision: " + hexValue("Revision_Id")
                + ";HCI version: " + hexValue(ACICMD_PARAM_HCI_VERSION_NAME) + " revision " + hexValue(ACICMD_PARAM_HCI_REVISION_NAME)
                + ";LMP version: " + hexValue(ACICMD_PARAM_LMP_VERSION_NAME) + " subversion " + hexValue(ACICMD_PARAM_LMP_SUBVERSION_NAME)
                + ";Manufacturer: " + hexValue(ACICMD_PARAM_MANUFACTURER_NAME)
                + ";FUS version: " + dotted(fus)
                + ";CM0 wireless stack version: " + dotted(wireless)
                + ";CM4 application version: " + dotted(application);
        // Masking with 0xFF reads each byte as 0 to 255, so 0xC8 gives 200 rather than -56; the
        // fourth byte, the type, is not part of the Version.
        Version version = new Version(wireless[0] & 0xFF, wireless[1] & 0xFF, wireless[2] & 0xFF);
        // The builder starts with the port, and each available name is appended after the
        // separator in EAciCmd declaration order; with no command available the text is the port
        // alone.
        StringBuilder commands = new StringBuilder(port);
        for (EAciCmd cmd : EAciCmd.values()) {
            if (cmd.cmdAvailable(version)) {
                commands.append(CMD_PARAMETER_ACICMD_SEPARATOR).append(cmd.name());
            }
        }
        // The device information is stored and the command list fed before the result is set, so
        // both are in place when the result is shown.
        AciDeviceMaster.getAciDeviceMaster().setDeviceInformation(port, versions, version);
        dataStreamItf.dtFeedAvailAciCmdsDataStream(commands.toString(), version);
        // The argument result is not used; the built versions text is what the command returns.
        super.setResult(versions);
    }

    private String hexValue(String name) {
        return GenericFunctions.convertRawToString(returned(name));
    }

    /** @return major.minor.sub of a version whose bytes are major, minor, sub and type */
    private static String dotted(byte[] version) {
        // Needs at least three bytes: major 1, minor 17, sub 0 give "1.17.0".
        return (version[0] & 0xFF) + "." + (version[1] & 0xFF) + "." + (version[2] & 0xFF);
    }
}
