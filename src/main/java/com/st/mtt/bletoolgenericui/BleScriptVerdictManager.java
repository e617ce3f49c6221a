package com.st.mtt.bletoolgenericui;

/**
 * Verdict of a BLE script: a status other than 0x00 in the ACI log fails the current line.
 */
public class BleScriptVerdictManager extends ScriptVerdictManager {

    public void putAciLogStatus(String status) {
        putLineDetail("Status: " + status);
        // The comparison is on text, so only exactly "0x00" passes. "0x0" or "0X00" fails the
        // line.
        if (!"0x00".equals(status)) {
            fail();
        }
    }

    public void putAciLogData(String raw) {
        putLineDetail("Raw: " + raw);
    }
}
