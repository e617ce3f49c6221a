package com.st.mtt.datatreatmentapi.command;

import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

/**
 * Named parameter of a DTCommand, with its current value.
 */
public class DTCmdParameter {

    public enum Type {
        TEXT
    }

    private final String name;
    private final Type type;
    /**
     * The only mutable field; copies keep templates from seeing updated values.
     */
    private String value;

    /**
     * @param name         parameter name, not empty
     * @param type         parameter type
     * @param defaultValue value until it is updated
     */
    public DTCmdParameter(String name, Type type, String defaultValue) {
        // Parameters are found by name, so an empty or null name is rejected at build time.
        if (name == null || name.isEmpty()) {
            throw new DTInstantiationException("A command parameter needs a name");
        }
        this.name = name;
        this.type = type;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return a copy with the same name, type and value
     */
    public DTCmdParameter copy() {
        // Goes through the constructor, so a copy passes the name check again.
        return new DTCmdParameter(name, type, value);
    }
}
