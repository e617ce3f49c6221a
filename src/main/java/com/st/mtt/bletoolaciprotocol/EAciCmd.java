package com.st.mtt.bletoolaciprotocol;

/**
 * Every ACI and HCI command that a user may send, by the name of its family constant (EHciCmd,
 * EHalCmd, EL2CAPCmd, EGAPCmd, EGATTCmd).
 */
public enum EAciCmd {

    /**
     * Each name has to match a constant of a command family. This enum holds no opcode or
     * parameters itself.
     */
    HCI_RESET,
    HCI_READ_LOCAL_VERSION_INFORMATION,
    HCI_LE_SET_ADVERTISE_ENABLE,
    HCI_LE_RECEIVER_TEST,
    HCI_LE_TRANSMITTER_TEST,
    HCI_LE_TEST_END,
    HCI_LE_ENHANCED_RECEIVER_TEST,
    HCI_LE_ENHANCED_TRANSMITTER_TEST,
    LHCI_READ_DEVICE_INFORMATION,
    ACI_HAL_WRITE_CONFIG_DATA,
    ACI_HAL_SET_TX_POWER_LEVEL,
    ACI_HAL_LE_TX_TEST_PACKET_NUMBER,
    ACI_HAL_TONE_START,
    ACI_HAL_TONE_STOP,
    ACI_HAL_READ_RAW_RSSI,
    ACI_HAL_RX_START,
    ACI_HAL_RX_STOP,
    ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQ,
    ACI_GAP_SET_NON_DISCOVERABLE,
    ACI_GAP_SET_DISCOVERABLE,
    ACI_GAP_INIT,
    ACI_GAP_UPDATE_ADV_DATA,
    ACI_GAP_TERMINATE,
    ACI_GAP_START_GENERAL_DISCOVERY_PROC,
    ACI_GAP_CREATE_CONNECTION,
    ACI_GAP_TERMINATE_GAP_PROCEDURE,
    ACI_GATT_INIT,
    ACI_GATT_UPDATE_CHAR_VALUE,
    ACI_GATT_DISC_ALL_PRIMARY_SERVICES,
    ACI_GATT_DISC_ALL_CHAR_OF_SERVICE,
    ACI_GATT_DISC_ALL_CHAR_DESC,
    ACI_GATT_READ_CHAR_VALUE,
    ACI_GATT_WRITE_CHAR_VALUE,
    ACI_GATT_WRITE_CHAR_DESC,
    ACI_GATT_WRITE_WITHOUT_RESP,
    ACI_GATT_CONFIRM_INDICATION;

    /**
     * @return true when the command may be offered
     */
    public boolean cmdAvailable() {
        // Always true. The version overload also gives true for any version, null included.
        return true;
    }

    /**
     * @return true when the command was validated on the board
     */
    public boolean cmdValidated() {
        // Always true for every command.
        return true;
    }

    /**
     * @param version stack version of the board, null when not read yet
     * @return true when the board of this stack version has the command
     */
    public boolean cmdAvailable(Version version) {
        // As in the command families, every command exists in every stack version.
        return cmdAvailable();
    }

    /**
     * @return true when the command has variants per stack version; none has
     */
    public boolean isVersionSelector() {
        // Always false, so no command is looked up per stack version.
        return false;
    }
}
