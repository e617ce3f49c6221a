package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the RSSI; the result is in dBm, or "NaN" when the board has no valid measure.
 */
public class DtCmdGetRssi extends DtCmdAciValueAbstract {

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdGetRssi();
    }

    @Override
    public List<AciCmd> getAciCommands() {
        List<AciCmd> result = new LinkedList<>();
        result.add(new AciCmd(EHalCmd.ACI_HAL_READ_RAW_RSSI));
        return result;
    }

    /**
     * The raw value is the RSSI (2 bytes) and the AGC (1 byte): each AGC step is 6 dB, and the
     * RSSI adds a part that grows with its logarithm.
     */
    @Override
    public void setResult(String result) {
        byte[] value = returned(ACICMD_PARAM_REGISTER_VALUE);
        if (value == null || value.length < 3) {
            sendError(CMD_ERROR_UNDEFINED);
            return;
        }
        // Byte 0 is taken as the AGC and bytes 1 and 2 as the RSSI.
        int agc = value[0] & 0xFF;
        int rssi = ((value[1] & 0xFF) << 8) | (value[2] & 0xFF);
        // A zero RSSI or an AGC above 11 gives "NaN" rather than a number.
        if (rssi == 0 || agc > 11) {
            super.setResult("NaN");
            return;
        }
        // Example: AGC 2 and RSSI 100 start at -115. Two halvings (100, 50, 25) add 12 dB, giving
        // -103, and (417*25+18080)/1024 = 27 gives -76 dBm.
        int dbm = agc * 6 - 127;
        // Each halving of the RSSI adds 6 dB, a base-2 logarithm, until the rest is small enough
        // for the linear term.
        while (rssi > 30) {
            dbm += 6;
            rssi >>= 1;
        }
        dbm += (417 * rssi + 18080) / 1024;
        super.setResult(String.valueOf(dbm));
    }
}
