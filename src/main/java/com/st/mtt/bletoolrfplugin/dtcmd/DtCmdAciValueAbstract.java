package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * A DtCmd whose result is built from the values that its ACI commands return: it keeps the
 * fields of each command complete by name, and builds the parameters of its commands from the
 * values of its DTCommand.
 */
public abstract class DtCmdAciValueAbstract extends DtCmdAciAbstract {

    /**
     * One map for every command of this DtCmd: a field name returned by two commands keeps the
     * later value.
     */
    private final Map<String, byte[]> returned = new HashMap<>();

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        // Only Command Complete events (0x0E) are recorded and their status checked; every event
        // is still passed on to the parent.
        if ("0x0E".equals(AciRespManager.getEventCodeValue(aciResp))) {
            for (AciRespElement element : aciResp.getAciPacketResp()) {
                returned.put(element.getParameters(), element.getValue());
            }
            String status = AciRespManager.getStatus(aciResp);
            // The first failing status is kept; later failures do not overwrite it.
            if (!ACI_RESP_SUCCESS.equals(status) && errorCode.isEmpty()) {
                errorCode = status;
            }
        }
        return super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
    }

    /**
     * @return a value returned by a command, most significant byte first, or null
     */
    protected byte[] returned(String name) {
        return returned.get(name);
    }

    /**
     * @return a returned value as a decimal number, or null
     */
    protected String returnedNumber(String name) {
        byte[] value = returned.get(name);
        // Signum 1 reads the bytes as unsigned: {0xFF, 0x01} gives "65281" and not a negative
        // number.
        return value == null ? null : new BigInteger(1, value).toString();
    }

    /**
     * Parameter bytes of a command: each value of the DTCommand is hex (a "0x" prefix or not) on
     * the given number of bytes.
     *
     * @param fields pairs of DTCommand parameter name and size in bytes
     */
    protected byte[] params(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fields alternate a String name and an Integer size. An odd count or other types throw at
        // run time.
        for (int i = 0; i < fields.length; i += 2) {
            out.writeBytes(GenericFunctions.getBytesFromHexadecimalString(
                    dtCmdCurrent.getParameterValue((String) fields[i]), (Integer) fields[i + 1]));
        }
        return out.toByteArray();
    }

    /**
     * @return the hex text of a parameter, "" and "0x" meaning no bytes
     */
    protected String hex(String parameter) {
        return GenericFunctions.remove0x(dtCmdCurrent.getParameterValue(parameter));
    }
}
