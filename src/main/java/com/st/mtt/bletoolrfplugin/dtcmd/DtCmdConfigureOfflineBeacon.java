package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the beacon configuration to a file, to be flashed later by OTA: own address (6 bytes),
 * address type, PA level, TLM flag, length of the beacon data and the beacon data, in the order
 * of the air. No ACI command is sent.
 */
public class DtCmdConfigureOfflineBeacon extends DtCmdAciValueAbstract {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOfflineBeacon.class.getName());

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOfflineBeacon();
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        // Sets the command directly because params and hex read it. The whole job is done here, so
        // no ACI command is sent.
        dtCmdCurrent = currentDtCmd;
        try {
            // Size from the digit count, rounded up: 5 hex digits give 3 bytes.
            byte[] data = params(CMD_PARAMETER_BEACON_DATA, (hex(CMD_PARAMETER_BEACON_DATA).length() + 1) / 2);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.writeBytes(params(CMD_PARAMETER_DEVICE_OWN_ADDRESS, 6, CMD_PARAMETER_ADDRESS_TYPE, 1, "PA_LEVEL", 1,
                    CMD_PARAMETER_BEACON_EXTENSION, 1));
            // A single length byte: only the low 8 bits of the size are written.
            file.write(data.length);
            file.writeBytes(data);
            Files.write(Paths.get(dtCmdCurrent.getParameterValue(CMD_PARAMETER_FILE_NAME)), file.toByteArray());
            setResult(CMD_RESULT_OK);
        } catch (IOException | RuntimeException e) {
            // Runtime errors such as bad hex or a bad path are reported as a wrong file instead of
            // being thrown.
            LOGGER.error("Beacon file not written", e);
            sendError(CMD_ERROR_WRONG_FILE);
        }
    }

    @Override
    public List<AciCmd> getAciCommands() {
        return new LinkedList<>();
    }
}
