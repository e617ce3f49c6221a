package com.st.mtt.bletoolgenericui;

import java.util.Map;

/**
 * Report of a BLE PER test: channel, frequency, PA level, data length, payload, PHY, PER and,
 * when it is measured, the RSSI.
 */
public class TestReportBle extends TestReportBuilder {

    private boolean rssiIsMeasured;
    private String rssiValue = "";
    private String saveSingleMeasurement = "false";

    public TestReportBle(Model model) {
        super(model);
    }

    public void setRssiIsMeasured(String measured) {
        // Anything but "true" (any case), null included, leaves out the RSSI column.
        rssiIsMeasured = Boolean.parseBoolean(measured);
    }

    /**
     * @param rssi the last RSSI, for the next row
     */
    public void setRssiValue(String rssi) {
        // Kept until replaced, so each row takes the latest RSSI given. A null rssi throws.
        rssiValue = rssi.trim();
    }

    /**
     * @param save "true" when each measurement is saved on its own
     */
    public void setSaveSingleMeasurement(String save) {
        saveSingleMeasurement = save;
    }

    @Override
    protected String header() {
        // The RSSI column is added here and in buildRow from the same flag. Set it before adding
        // rows so that the header and rows agree.
        return String.join(SEPARATOR, Constant.RF_REPORT_CHANNEL, Constant.RF_REPORT_FREQUENCY, Constant.RF_REPORT_PA_LEVEL,
                Constant.RF_REPORT_LENGTH_OF_DATA, Constant.RF_REPORT_PACKET_PAYLOAD, Constant.RF_REPORT_PHY,
                Constant.RF_REPORT_PER) + (rssiIsMeasured ? SEPARATOR + Constant.RF_REPORT_RSSI : "");
    }

    @Override
    protected String buildRow(String value, Map<?, ?> params) {
        String channel = text(params, Constant.RF_REPORT_CHANNEL);
        // BLE channel k is at 2402 + 2k MHz, e.g. channel 19 gives 2440. A channel that is not a
        // number throws NumberFormatException.
        String frequency = channel.isEmpty() ? "" : String.valueOf(2402 + 2 * Integer.parseInt(channel));
        // The PER loses its "%" sign, e.g. " 12.5 % " gives "12.5".
        return String.join(SEPARATOR, channel, frequency, text(params, Constant.RF_REPORT_PA_LEVEL),
                text(params, Constant.RF_REPORT_LENGTH_OF_DATA), text(params, Constant.RF_REPORT_PACKET_PAYLOAD),
                text(params, Constant.RF_REPORT_PHY), value == null ? "" : value.replace("%", "").trim())
                + (rssiIsMeasured ? SEPARATOR + rssiValue : "");
    }
}
