package com.st.mtt.bleservices;

import java.util.ArrayList;
import java.util.List;

/**
 * Primary service of a peer device, with its handle range and its characteristics.
 */
public class GATTServices {

    private String uuid;
    private String name;
    /**
     * Handles are kept as hex strings and never parsed here.
     */
    private String attributeHandle;
    private String endHandle;
    /**
     * The getter returns this list itself. Characteristics are added through it, and GATTProfile
     * searches it in list order.
     */
    private List<GATTCharacteristics> characteristicsList = new ArrayList<>();

    /**
     * @param uuid            UUID in hex
     * @param attributeHandle first handle of the service, 4 hex digits
     * @param endHandle       last handle of the service, 4 hex digits
     */
    public GATTServices(String uuid, String attributeHandle, String endHandle) {
        this.uuid = uuid;
        // Named once here from GATTProfile's table. An unknown UUID gives "Unknown Service "
        // followed by the UUID.
        this.name = GATTProfile.nameOf(uuid, "Service");
        this.attributeHandle = attributeHandle;
        this.endHandle = endHandle;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getAttributeHandle() {
        return attributeHandle;
    }

    public String getEndHandle() {
        return endHandle;
    }

    public List<GATTCharacteristics> getCharacteristicsList() {
        return characteristicsList;
    }
}
