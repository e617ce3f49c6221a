package com.st.mtt.datatreatmentapi.datastream;

/**
 * Named value carried by a DTDataStream.
 */
public class DTDataItem {

    public enum dtType {
        TEXT
    }

    private final String name;
    private final dtType type;
    private String value;

    /**
     * Item with an empty value.
     */
    public DTDataItem(String name, dtType type) {
        this.name = name;
        this.type = type;
        // Empty, never null, unlike the other constructor, which keeps the value given.
        this.value = "";
    }

    /**
     * TEXT item with a value, which may be null.
     */
    public DTDataItem(String name, String value) {
        this.name = name;
        this.type = dtType.TEXT;
        this.value = value;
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

    DTDataItem copy() {
        // The copy keeps the type, which a plain TEXT construction would lose.
        DTDataItem item = new DTDataItem(name, type);
        item.value = value;
        return item;
    }
}
