/*
 * Maps the DTCommand ids that plugins offer to constants the user interface can switch on, and
 * back. getEnum turns a received id into its constant, as CommandListener does before handing a
 * result to the model, and toString gives the id to send. DEFAULT stands for any id that is not
 * listed.
 */
package com.st.mtt.bletoolgenericui;

/**
 * The commands that the user interface sends; each one is the DTCommand id that a plugin offers.
 */
public enum CommandType {
    GET_COM_PORTS_CMD(Constant.CMD_NAME_GET_COM_PORTS),
    OPEN_COM_PORT_CMD(Constant.CMD_NAME_OPEN_COM_PORT),
    CLOSE_COM_PORT_CMD(Constant.CMD_NAME_CLOSE_COM_PORT),
    GET_VERSIONS_CMD(Constant.CMD_NAME_GET_VERSIONS),
    START_TONE_CMD(Constant.CMD_NAME_START_TONE),
    STOP_TONE_CMD(Constant.CMD_NAME_STOP_TONE),
    START_TX_CMD(Constant.CMD_NAME_START_TX),
    START_RECEIVER_TEST_CMD(Constant.CMD_NAME_START_RX),
    STOP_TX_CMD(Constant.CMD_NAME_STOP_TX),
    STOP_RECEIVER_TEST_CMD(Constant.CMD_NAME_STOP_RX),
    DT_ACI_CMD(Constant.CMD_NAME_ACI_CMD),
    RESET_HW_CMD(Constant.CMD_NAME_HW_RESET_CMD),
    GET_ACI_DETAILS_CMD(Constant.CMD_NAME_GET_ACICMD_DETAILS),
    CHECK_ACI_DETAILS_CMD(Constant.CMD_NAME_CHECK_ACICMD_DETAILS),
    GET_OTA_DEVICES_CMD(Constant.CMD_NAME_SCAN_OTA_DEVICES),
    CONFIGURE_OTA_DEVICE_CMD(Constant.CMD_NAME_CONFIGURE_OTA_DEVICE),
    FLASH_OTA_DEVICE_CMD(Constant.CMD_NAME_FLASH_OTA_DEVICE),
    BEACON_ONLINE_CONFIG_CMD(Constant.CMD_NAME_CONFIGURE_ONLINE_BEACON),
    BEACON_OFFLINE_CONFIG_CMD(Constant.CMD_NAME_CONFIGURE_OFFLINE_BEACON),
    GET_RSSI_CMD(Constant.CMD_NAME_GET_RSSI),
    START_RX_RSSI_CMD(Constant.CMD_NAME_START_RX_RSSI),
    STOP_RX_RSSI_CMD(Constant.CMD_NAME_STOP_RX_RSSI),
    THREAD_CMD_LINE(Constant.CMD_NAME_SEND_CMD_LINE),
    GET_OT_CMD_LIST(Constant.CMD_NAME_GET_OT_CMD_LIST),
    GET_OT_CMD_PARAM(Constant.CMD_NAME_GET_OT_CMD_PARAM),
    EXPLORER_CMD(Constant.CMD_NAME_EXPLORER),
    PANID_CONFIG_CMD(Constant.CMD_NAME_PANID_CONFIG),
    CHANNEL_CONFIG_CMD(Constant.CMD_NAME_CHANNEL_CONFIG),
    START_TX_802154_CMD_CONTINUOUS(Constant.CMD_NAME_START_TX_802154_CONTINUOUS),
    START_TX_802154_CMD(Constant.CMD_NAME_START_TX_802154),
    START_RX_802154_CMD(Constant.CMD_NAME_START_RX_802154),
    STOP_TX_802154_CMD(Constant.CMD_NAME_STOP_TX_802154),
    STOP_RX_802154_CMD(Constant.CMD_NAME_STOP_RX_802154),
    START_ADV_802154_CMD(Constant.CMD_NAME_START_ADV_802154),
    ADVERTISING_ENABLE(Constant.CMD_NAME_ADV_ENABLE),
    ADVERTISING_SETUP(Constant.CMD_NAME_ADV_SETUP),
    ADVERTISING_INIT_DEVICE(Constant.CMD_NAME_ADV_INIT_DEVICE),
    STOP_SCAN_CMD(Constant.CMD_NAME_STOP_SCAN),
    PEER_CONNECT_CMD(Constant.CMD_NAME_PEER_CONNECT),
    PEER_DISCONNECT_CMD(Constant.CMD_NAME_PEER_DISCONNECT),
    PEER_READ_CMD(Constant.CMD_NAME_PEER_READ),
    PEER_WRITE_CMD(Constant.CMD_NAME_PEER_WRITE),
    PEER_NOTIFY_CMD(Constant.CMD_NAME_PEER_NOTIFY),
    DEFAULT("DEFAULT");

    /**
     * The id comes from the Constant the value was built with. It is what toString returns, so the
     * constant's own name can only be read through name().
     */
    private final String dtCommandId;

    CommandType(String dtCommandId) {
        this.dtCommandId = dtCommandId;
    }

    /**
     * @return the command whose DTCommand id this is, or DEFAULT
     */
    public static CommandType getEnum(String dtCommandId) {
        // The scan runs in declaration order, so if two constants carried the same id, the one
        // declared first would win.
        for (CommandType type : values()) {
            // DEFAULT is left out of the matching, so it can only be reached as the fallback
            // below.
            if (type != DEFAULT && type.dtCommandId.equals(dtCommandId)) {
                return type;
            }
        }
        // Any id that matched no listed constant ends here, so callers get DEFAULT rather than
        // null or an exception.
        return DEFAULT;
    }

    /**
     * @return the DTCommand id
     */
    @Override
    public String toString() {
        // Because the id is returned rather than the constant name, concatenating or logging a
        // CommandType shows the DTCommand id.
        return dtCommandId;
    }
}
