package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the ACI log: a command sent or an event received, with its decoded fields.
 */
public class SentReceivedCmd {

    private int number;
    private String comPort = "";
    private String time = "";
    private String type = "";
    private String rawData = "";
    /**
     * An entry counts as a success until setStatus is called.
     */
    private boolean status = true;
    private final List<AciCmdParam> cmdDetails = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getComPort() {
        return comPort;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * @return false when the entry reports a failure
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @param error "true" when the entry reports a failure
     */
    public void setStatus(String error) {
        // parseBoolean matches "true" in any case. Any other text, or null, marks a success.
        this.status = !Boolean.parseBoolean(error);
    }

    /**
     * Start the next decoded field.
     */
    public void addCmdDetail() {
        cmdDetails.add(new AciCmdParam());
    }

    public void setParameter(String parameter) {
        // addCmdDetail must come first. On an empty list, get(-1) throws
        // IndexOutOfBoundsException. Each setter writes the last field started.
        cmdDetails.get(cmdDetails.size() - 1).setParameter(parameter);
    }

    public void setValue(String value) {
        cmdDetails.get(cmdDetails.size() - 1).setValue(value);
    }

    public void setLiteral(String literal) {
        cmdDetails.get(cmdDetails.size() - 1).setLiteral(literal);
    }

    public void setInfo(String info) {
        cmdDetails.get(cmdDetails.size() - 1).setInfo(info);
    }

    public List<AciCmdParam> getCmdDetails() {
        // This is the list itself, so a caller's change shows in this entry.
        return cmdDetails;
    }
}
