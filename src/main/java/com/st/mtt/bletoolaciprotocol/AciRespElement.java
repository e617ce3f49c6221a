package com.st.mtt.bletoolaciprotocol;

/**
 * One decoded field of a command or of an event: its name, its bytes (most significant first),
 * the literal of its value and its help, and for a command parameter its details: default, range,
 * picklist ("value:label" pairs separated by ";"), "true"/"false" flags and escape value.
 */
public class AciRespElement {

    private final String parameters;
    private final byte[] value;
    private final String literal;
    private final String info;
    /**
     * These stay null for fields built with the public constructor: packet headers and event
     * fields.
     */
    private String defaultValue;
    private String minValue;
    private String maxValue;
    private String pickListValue;
    private String isEnumerable;
    private String isEditable;
    private String isNeedCheck;
    private String escapeValue;

    public AciRespElement(String parameters, byte[] value, String literal, String info) {
        this.parameters = parameters;
        // Numbers are held most significant byte first; byte strings keep their own order.
        this.value = value;
        this.literal = literal;
        this.info = info;
    }

    /**
     * Field of a command parameter, with its details.
     */
    AciRespElement(String parameters, byte[] value, String literal, EHciCmdParameters details) {
        this(parameters, value, literal, details.getInfo());
        defaultValue = details.getDefaultValue();
        minValue = details.getMinValue();
        maxValue = details.getMaxValue();
        pickListValue = details.getPicklist();
        // "true" when the picklist is not empty. Flags are kept as the strings "true" and "false".
        isEnumerable = String.valueOf(!details.getPicklist().isEmpty());
        isEditable = String.valueOf(details.isEditable());
        isNeedCheck = String.valueOf(details.isNeedCheck());
        escapeValue = details.getEscapeValue();
    }

    public String getParameters() {
        return parameters;
    }

    public byte[] getValue() {
        return value;
    }

    public String getLiteral() {
        return literal;
    }

    public String getInfo() {
        return info;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getPickListValue() {
        return pickListValue;
    }

    public String getIsEnumerable() {
        return isEnumerable;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public String getIsNeedCheck() {
        return isNeedCheck;
    }

    public String getEscapeValue() {
        return escapeValue;
    }
}
