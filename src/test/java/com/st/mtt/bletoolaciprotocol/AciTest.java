/*
 * Checks how ACI packs commands and decodes events. Each sent command comes back through the
 * consumer given to ACI as an echo response, kept in responses in arrival order. The fields helper
 * flattens a response into name=value/literal strings, so a whole packet compares as one list.
 * Events go through the static decodeEvent from hex text.
 */
package com.st.mtt.bletoolaciprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AciTest {

    private final List<AciResp> responses = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so responses.get(0) is the echo of that test's
     * only command.
     */
    private final ACI info = new ACI(responses::add, "ACI-INFO");

    private static AciResp event(String hex) {
        // Two hex digits make one byte, so the byte count is half the string length.
        return ACI.decodeEvent(GenericFunctions.getBytesFromHexadecimalString(hex, hex.length() / 2));
    }

    /** @return "name=value/literal" of each element */
    private static List<String> fields(AciResp resp) {
        List<String> fields = new ArrayList<>();
        for (AciRespElement element : resp.getAciPacketResp()) {
            fields.add(element.getParameters() + "=" + GenericFunctions.convertRawToString(element.getValue())
                    + "/" + element.getLiteral());
        }
        return fields;
    }

    @Test
    void commandNumbersGoLittleEndianAndByteStringsInOrderOnTheWire() {
        byte[] params = {0x00, 0x0C, 0x00, 0x0E, 0x00, 0x03, 0x41, 0x42, 0x43};
        info.sendACICommand(new AciCmd(EGATTCmd.ACI_GATT_UPDATE_CHAR_VALUE, params));

        AciResp echo = responses.get(0);
        // The opcode 0xFD06 and the two handles go low byte first (06FD, 0C00, 0E00), while
        // Char_Value keeps 41 42 43 in order; the length byte 09 counts the nine parameter bytes.
        assertEquals("0x0106FD09" + "0C00" + "0E00" + "00" + "03" + "414243", echo.getRaw());
        assertEquals(List.of("Packet_Type=0x01/", "Op_Code=0xFD06/ACI_GATT_UPDATE_CHAR_VALUE",
                "Parameter_Total_Length=0x09/", "Service_Handle=0x000C/", "Char_Handle=0x000E/", "Val_Offset=0x00/",
                "Char_Value_Length=0x03/", "Char_Value=0x414243/"), fields(echo));
    }

    @Test
    void infoEchoCarriesTheDetailsOfEachParameter() {
        info.sendACICommand(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, new byte[] {0x01, 0x19}));

        List<AciRespElement> echo = responses.get(0).getAciPacketResp();
        // The packet type, the opcode and the length are the first three elements, so the two
        // parameters sit at indexes 3 and 4.
        assertEquals(5, echo.size());
        AciRespElement mode = echo.get(3);
        assertEquals("En_High_Power", mode.getParameters());
        assertEquals("High power", mode.getLiteral());
        assertEquals("true", mode.getIsEnumerable());
        AciRespElement level = echo.get(4);
        assertEquals("0x19", level.getDefaultValue());
        assertEquals("0x1F", level.getMaxValue());
        assertEquals("true", level.getIsNeedCheck());
    }

    /**
     * The leading byte of each event yields no element. Parameter_Total_Length 0x0A in the first
     * event counts the ten bytes after it. Multi-byte numbers arrive low byte first: 8AFC reads as
     * 0xFC8A and 0F0C as 0x0C0F.
     */
    @Test
    void eventsDecodeIntoTheNamesThePluginReads() {
        // Command complete of ACI_GAP_INIT: status and three handles.
        assertEquals(List.of("Event_Code=0x0E/Command Complete", "Parameter_Total_Length=0x0A/",
                "Num_HCI_Command_Packets=0x01/", "Command_Opcode=0xFC8A/ACI_GAP_INIT", "Status=0x00/SUCCESS",
                "Service_Handle=0x000C/", "Dev_Name_Char_Handle=0x000E/", "Appearance_Char_Handle=0x0010/"),
                fields(event("040E0A018AFC000C000E001000")));

        // Advertising report: one ADV_IND with 3 data bytes.
        List<String> report = fields(event("043E10020100" + "00" + "C3B2A1E18000" + "03" + "020106" + "C5"));
        // The address bytes C3 B2 A1 E1 80 00 are shown reversed as 0x0080E1A1B2C3, while Data
        // keeps its bytes in order.
        assertEquals(List.of("Event_Code=0x3E/LE Meta", "Parameter_Total_Length=0x10/",
                "Subevent_code=0x02/HCI_LE_ADVERTISING_REPORT_EVENT", "Num_Reports=0x01/", "Event_Type=0x00/",
                "Address_Type=0x00/", "Address=0x0080E1A1B2C3/", "Length=0x03/", "Data=0x020106/", "RSSI=0xC5/"), report);

        // Notification of 2 bytes on handle 0x000E.
        assertEquals(List.of("Event_Code=0xFF/Vendor Specific", "Parameter_Total_Length=0x09/",
                "Ecode=0x0C0F/ACI_GATT_NOTIFICATION_EVENT", "Connection_Handle=0x0801/", "Attribute_handle=0x000E/",
                "Attribute_Value_Length=0x02/", "Attribute_value=0x1234/"),
                fields(event("04FF090F0C01080E00021234")));
    }
}
