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
 * Makes the board a beacon: reset, its address when public, PA level, GATT and GAP init, then
 * non-connectable advertising every 100 ms with the beacon data (AD structures in the order of
 * the air, in hex) as advertising data.
 */
public class DtCmdConfigureOnlineBeacon extends DtCmdAciValueAbstract {

    /** ADV_NONCONN_IND, interval 100 ms, then no name, no UUID and no connection interval. */
    private static final byte[] NON_CONNECTABLE = {0x03, 0x00, (byte) 0xA0, 0x00, (byte) 0xA0};
    /**
     * Eight zero bytes follow the address type, giving a 14-byte discoverable command.
     */
    private static final byte[] NO_NAME_NO_UUID = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOnlineBeacon();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        byte addressType = params(CMD_PARAMETER_ADDRESS_TYPE, 1)[0];
        result.add(new AciCmd(EHciCmd.HCI_RESET));
        // The own address is written only for type 0; otherwise the board keeps the one it has.
        if (addressType == 0) {
            ByteArrayOutputStream address = new ByteArrayOutputStream();
            address.write(0);
            address.write(6);
            address.writeBytes(params(CMD_PARAMETER_DEVICE_OWN_ADDRESS, 6));
            result.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, address.toByteArray()));
        }
        result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, new byte[] {0, params("PA_LEVEL", 1)[0]}));
        result.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
        // Unlike the advertising init, the GAP role here is fixed to 0x01.
        result.add(new AciCmd(EGAPCmd.ACI_GAP_INIT, new byte[] {0x01, 0, 7}));
        ByteArrayOutputStream discoverable = new ByteArrayOutputStream();
        // The interval is sent twice, min then max: 0x00A0 is 160 units of 0.625 ms, that is 100
        // ms.
        discoverable.writeBytes(NON_CONNECTABLE);
        // The address type is also the own address type of the advertising.
        discoverable.write(addressType);
        discoverable.writeBytes(NO_NAME_NO_UUID);
        result.add(new AciCmd(EGAPCmd.ACI_GAP_SET_DISCOVERABLE, discoverable.toByteArray()));
        // Rounded up from the digit count. Beacon data is already in air order, so it is not
        // reversed.
        byte[] data = params(CMD_PARAMETER_BEACON_DATA, (hex(CMD_PARAMETER_BEACON_DATA).length() + 1) / 2);
        byte[] advData = new byte[data.length + 1];
        // Only the low 8 bits of the length fit in this byte.
        advData[0] = (byte) data.length;
        System.arraycopy(data, 0, advData, 1, data.length);
        result.add(new AciCmd(EGAPCmd.ACI_GAP_UPDATE_ADV_DATA, advData));
        return result;
    }
}
