package com.st.mtt.bletooljavafxui;

/**
 * Holds only parameter, value, literal, min, max, editable and type; the other interface getters
 * return fixed values and their setters discard input.
 */
public class BleService implements CommandParamItf{
    private String parameter = "";
    private String value ="";
    private String literal = "";
    /**
     * Unlike the other string fields, min and max start as null, so their getters return null
     * until set.
     */
    private String minValue;
    private String maxValue;
    private boolean isEditable=false;
    private String type="";

    /**
     * getting name of cfg
     * @return name
     */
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

    /**
     * getting other info of cfg
     * @return info
     */
    @Override
    public String getInfo() {
        // Always empty; setInfo stores nothing, so info set earlier is not kept.
        return "";
    }

    /**
     * getting of minimum value of cfg
     * @return minValue
     */
    @Override
    public String getMinValue(){
        return minValue;
    }

    /**
     * getting of maximum value of cfg
     * @return maxValue
     */
    @Override
    public String getMaxValue(){
        return maxValue;
    }

    /**
     * getting of default value of cfg
     * @return defaultValue
     */
    @Override
    public String getDefaultValue() {
        return "";
    }

    /**
     * getting picklist items
     * @return picklist
     */
    @Override
    public String getPicklist() {
        return "";
    }

    @Override
    public Boolean getIsEditable() {
        return isEditable;
    }

    @Override
    public Boolean getIsEnumerable() {
        return false;
    }

    /**
     * getting if need additional user action
     * @return true, need action, false - no action needed
     */
    @Override
    public Boolean getNeedAction()  {
        return false;
    }

    /**
     * getting escape value
     * @return - -1, if there is no escape value
     */
    @Override
    public String getEscapeValue() {
        // Fixed "-1" meaning no escape value; setEscapeValue has no effect on it.
        return "-1";
    }

    /**
     * getting type of cfg
     * @return type
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public Boolean getIsOptional() {
        // Always reported optional, whatever setIsOptional was given.
        return true;
    }

    @Override
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setLiteral(String nativeLiteral) {
        this.literal = nativeLiteral;
    }

    @Override
    public void setInfo(String nativeInfo) {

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
    public void setDefaultValue(String nativeDefault) {

    }

    @Override
    public void setPicklist(String nativePicklist) {

    }

    @Override
    public void setIsEditable(Boolean isEditable) {
        // Auto-unboxing: passing a null Boolean here throws NullPointerException.
        this.isEditable=isEditable;
    }

    @Override
    public void setIsEnumerable(Boolean isEnumerable) {

    }

    @Override
    public void setNeedAction(Boolean needAction) {

    }

    @Override
    public void setEscapeValue(String escapeValue) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setIsOptional(Boolean isOptional) {

    }
}
