/*
 * Both lengths are read as hex and size the name and UUID fields of the discoverable parameters.
 * The advertising data is sent only when given. It is prefixed with its byte count and has its
 * byte order reversed.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Sets the board discoverable, which starts the advertising, then its advertising data when
 * there is some: AD structures that the advertising pane writes last byte first, put back in their
 * order for the air.
 */
public class DtCmdAdvertisingSetup extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdAdvertisingSetup();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        // These hex lengths decide how many bytes params takes from Local_Name and
        // Service_UUID_List; "0x05" gives 5. An empty value makes parseInt throw.
        int nameLength = Integer.parseInt(hex("Local_Name_Length"), 16);
        int uuidLength = Integer.parseInt(hex("Service_UUID_Length"), 16);
        ByteArrayOutputStream discoverable = new ByteArrayOutputStream();
        discoverable.writeBytes(params("Advertising_Event_Type", 1, "Adv_Interval_Min", 2, "Adv_Interval_Max", 2,
                "Own_Address_Type", 1, "Adv_Filter_Policy", 1, "Local_Name_Length", 1, "Local_Name", nameLength,
                "Service_UUID_Length", 1, "Service_UUID_List", uuidLength, "Slave_Conn_Interval_Min", 2,
                "Slave_Conn_Interval_Max", 2));
        result.add(new AciCmd(EGAPCmd.ACI_GAP_SET_DISCOVERABLE, discoverable.toByteArray()));
        String data = hex(CMD_PARAMETER_ADV_DATA);
        if (!data.isEmpty()) {
            // Odd digit counts round up: "0201060" has 7 digits and gives 4 bytes.
            int length = (data.length() + 1) / 2;
            ByteArrayOutputStream advData = new ByteArrayOutputStream();
            // The count goes as a single byte, so it only holds for data up to 255 bytes.
            advData.write(length);
            byte[] adStructures = params(CMD_PARAMETER_ADV_DATA, length);
            // Bytes are written from the last to the first: params bytes 02 01 06 go out as 06 01
            // 02.
            for (int i = length - 1; i >= 0; i--) {
                advData.write(adStructures[i]);
            }
            result.add(new AciCmd(EGAPCmd.ACI_GAP_UPDATE_ADV_DATA, advData.toByteArray()));
        }
        return result;
    }
}
