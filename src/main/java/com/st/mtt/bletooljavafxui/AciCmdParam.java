/*
 * Holds the fields of one ACI command parameter as a mutable bean behind CommandParamItf. Every
 * getter returns its field and every setter stores the argument as given, with no parsing or range
 * check.
 */
package com.st.mtt.bletooljavafxui;

/**
 * A parameter of an ACI command, as its details give it.
 */
public class AciCmdParam implements CommandParamItf {

    /**
     * The String fields start as "", so getters return empty text rather than null until a setter
     * stores something else.
     */
    private String parameter = "";
    private String value = "";
    private String literal = "";
    private String info = "";
    /**
     * Min, max and default are kept as text; nothing here compares them or checks that the value
     * lies between them.
     */
    private String minValue = "";
    private String maxValue = "";
    private String defaultValue = "";
    private String picklist = "";
    /**
     * The flags are boxed Booleans that start as false. A setter given null stores null, and a
     * caller that unboxes that getter's result would then get a NullPointerException.
     */
    private Boolean isEditable = false;
    private Boolean isEnumerable = false;
    private Boolean needAction = false;
    private String escapeValue = "";
    private String type = "";
    private Boolean isOptional = false;

    @Override
    public String getParameter() {
        return parameter;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public String getMinValue() {
        return minValue;
    }

    @Override
    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getPicklist() {
        return picklist;
    }

    /**
     * Returns the boxed value: false by default, and null only if a setter stored null.
     */
    @Override
    public Boolean getIsEditable() {
        return isEditable;
    }

    @Override
    public Boolean getIsEnumerable() {
        return isEnumerable;
    }

    @Override
    public Boolean getNeedAction() {
        return needAction;
    }

    @Override
    public String getEscapeValue() {
        return escapeValue;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Boolean getIsOptional() {
        return isOptional;
    }

    /**
     * Setters accept any text, null included, and replace the field outright.
     */
    @Override
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setLiteral(String literal) {
        this.literal = literal;
    }

    @Override
    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    @Override
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setPicklist(String picklist) {
        this.picklist = picklist;
    }

    @Override
    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    @Override
    public void setIsEnumerable(Boolean isEnumerable) {
        this.isEnumerable = isEnumerable;
    }

    @Override
    public void setNeedAction(Boolean needAction) {
        this.needAction = needAction;
    }

    @Override
    public void setEscapeValue(String escapeValue) {
        this.escapeValue = escapeValue;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the flag as given; like the other Boolean setters, it does not turn null into false.
     */
    @Override
    public void setIsOptional(Boolean isOptional) {
        this.isOptional = isOptional;
    }
}
