package com.st.mtt.bletooljavafxui;

/**
 * A parameter shown in a CommandParamGrid: its name, value, literal and help, its range, default
 * and picklist ("value:label" pairs separated by ";"), and how it may be edited.
 */
public interface CommandParamItf {

    String getParameter();

    String getValue();

    String getLiteral();

    String getInfo();

    /**
     * Min and max are decimal or "0x" hex text; null or empty means no bound in
     * CommandParamGrid.isInRange.
     */
    String getMinValue();

    String getMaxValue();

    String getDefaultValue();

    String getPicklist();

    /**
     * The grid acts on these flags only when they are Boolean.TRUE; null counts as false.
     */
    Boolean getIsEditable();

    Boolean getIsEnumerable();

    /**
     * @return true when an edit must be followed by the action of the owner of the grid
     */
    Boolean getNeedAction();

    String getEscapeValue();

    /**
     * A parameter of type "string" passes the range check with any value.
     */
    String getType();

    Boolean getIsOptional();

    void setParameter(String parameter);

    void setValue(String value);

    void setLiteral(String literal);

    void setInfo(String info);

    void setMinValue(String minValue);

    void setMaxValue(String maxValue);

    void setDefaultValue(String defaultValue);

    void setPicklist(String picklist);

    void setIsEditable(Boolean isEditable);

    void setIsEnumerable(Boolean isEnumerable);

    void setNeedAction(Boolean needAction);

    void setEscapeValue(String escapeValue);

    void setType(String type);

    void setIsOptional(Boolean isOptional);
}
