/*
 * Builds one CSV row for each 802.15.4 PER measurement from the parameters in the map, in the
 * column order of header. The base class keeps the rows and writes the file.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;

import java.util.Map;

/**
 * Report of an IEEE 802.15.4 PER test: channel, frequency, TX level, frames sent and received,
 * PER, RSSI and LQI.
 */
public class TestReportIee802154 extends TestReportBuilder {

    public TestReportIee802154(Model model) {
        super(model);
    }

    @Override
    protected String header() {
        return String.join(SEPARATOR, Constant.RF_REPORT_CHANNEL, Constant.RF_REPORT_FREQUENCY, Constant.RF_REPORT_TX_LEVEL,
                "Frames sent", "Frames received", Constant.RF_REPORT_PER, Constant.RF_REPORT_RSSI, Constant.RF_REPORT_LQI);
    }

    @Override
    protected String buildRow(String value, Map<?, ?> params) {
        String channel = text(params, enumSetValue.MDL_CHANNEL_UNDER_TEST);
        // The frequency column is derived from the channel number: channel 11 gives 2405, and
        // channel 15 gives 2405 + 5 * 4 = 2425. An empty channel leaves the column empty, and a
        // non-numeric one throws NumberFormatException.
        String frequency = channel.isEmpty() ? "" : String.valueOf(2405 + 5 * (Integer.parseInt(channel) - 11));
        return String.join(SEPARATOR, channel, frequency, text(params, enumSetValue.MDL_SET_POWER_LEVEL),
                text(params, enumSetValue.MDL_SET_NB_802154_TX_PACKETS), text(params, enumSetValue.MDL_SET_NB_802154_RX_PACKETS),
                value == null ? "" : value, text(params, enumSetValue.MDL_SET_RSSI_802154),
                text(params, enumSetValue.MDL_SET_LQI_802154));
    }
}
