package com.st.mtt.bleservices;

import java.util.ArrayList;
import java.util.List;

/**
 * Characteristic of a service of a peer device. Handles are 4 upper-case hex digits, the
 * properties 2 hex digits, with no "0x".
 */
public class GATTCharacteristics {

    private String uuidOfCharacteristics;
    private String nameOfCharacteristics;
    private String charHandle;
    private String charValueHandle;
    private String charProperties;
    /**
     * Starts as "" rather than null, so the getter and the JSON for the user interface always hold
     * a string, even before a length is known.
     */
    private String lengthOfCharacValue = "";
    /**
     * The getter returns this list itself, so descriptors are added through it. GATTProfile
     * searches it for the "2902" descriptor.
     */
    private List<GATTDescriptor> descriptorsList = new ArrayList<>();

    /**
     * @param uuid        UUID in hex
     * @param charHandle  handle of the declaration
     * @param properties  properties in hex
     * @param valueHandle handle of the value
     */
    public GATTCharacteristics(String uuid, String charHandle, String properties, String valueHandle) {
        this.uuidOfCharacteristics = uuid;
        // The name is looked up once here. An unknown UUID gives "Unknown Characteristic "
        // followed by the UUID.
        this.nameOfCharacteristics = GATTProfile.nameOf(uuid, "Characteristic");
        this.charHandle = charHandle;
        this.charProperties = properties;
        this.charValueHandle = valueHandle;
    }

    public String getUuidOfCharacteristics() {
        return uuidOfCharacteristics;
    }

    public String getNameOfCharacteristics() {
        return nameOfCharacteristics;
    }

    public String getCharHandle() {
        return charHandle;
    }

    public String getCharValueHandle() {
        return charValueHandle;
    }

    public String getCharProperties() {
        return charProperties;
    }

    /**
     * @return the length of the value, "" until it is known
     */
    public String getLengthOfCharacValue() {
        return lengthOfCharacValue;
    }

    public List<GATTDescriptor> getDescriptorsList() {
        return descriptorsList;
    }
}
