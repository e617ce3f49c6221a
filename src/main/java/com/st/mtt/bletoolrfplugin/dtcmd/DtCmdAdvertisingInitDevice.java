/*
 * Builds the whole init sequence at once from the DTCommand values. The hex parameters are sized
 * by params, and the device name write is sized by the Local_Name_Length value.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Initialises the board for advertising: reset, public address, PA level, GATT and GAP with its
 * role, then its device name when one is given.
 */
public class DtCmdAdvertisingInitDevice extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdAdvertisingInitDevice();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHciCmd.HCI_RESET));
        // hex strips "0x", so an empty or bare "0x" address skips the address write and leaves the
        // board's own.
        if (!hex(CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS).isEmpty()) {
            ByteArrayOutputStream address = new ByteArrayOutputStream();
            // Offset 0 and length 6 come before the six address bytes, so the length matches the
            // data that follows.
            address.write(0);
            address.write(6);
            address.writeBytes(params(CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS, 6));
            result.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, address.toByteArray()));
        }
        // A fixed 0 byte comes first, then the PA level as one byte.
        result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, new byte[] {0, params("PA_LEVEL", 1)[0]}));
        result.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
        // The role byte is followed by the fixed bytes 0 and 7.
        result.add(new AciCmd(EGAPCmd.ACI_GAP_INIT, new byte[] {params("Device_Role", 1)[0], 0, 7}));
        // The length is hex: "0x0A" gives 10. An empty value makes parseInt throw, which stops the
        // build.
        int nameLength = Integer.parseInt(hex("Local_Name_Length"), 16);
        if (nameLength > 0) {
            ByteArrayOutputStream name = new ByteArrayOutputStream();
            // A six-byte header of handles (2+2), offset (1) and length (1), then exactly
            // nameLength bytes of the name.
            name.writeBytes(params("Service_Handle", 2, "Dev_Name_Char_Handle", 2, "Val_Offset", 1, "Local_Name_Length", 1));
            name.writeBytes(params("Local_Name", nameLength));
            result.add(new AciCmd(EGATTCmd.ACI_GATT_UPDATE_CHAR_VALUE, name.toByteArray()));
        }
        return result;
    }
}
