package com.st.mtt.bleservices;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * GATT profile of a peer device: its services, their characteristics and descriptors. It goes to
 * the user interface as JSON. UUIDs are upper-case hex: 4 digits, or 32 for 128-bit UUIDs.
 */
public class GATTProfile {

    private static final String CCCD_UUID = "2902";
    /**
     * Searched in order with a case-insensitive match. 128-bit UUIDs are listed as 32 digits with
     * no dashes, so a dashed UUID never matches.
     */
    private static final String[][] NAMES = {
        {"1800", "Generic Access"},
        {"1801", "Generic Attribute"},
        {"180A", "Device Information"},
        {"180F", "Battery Service"},
        {"2A00", "Device Name"},
        {"2A01", "Appearance"},
        {"2A05", "Service Changed"},
        {"2A19", "Battery Level"},
        {"2A29", "Manufacturer Name String"},
        {"2901", "Characteristic User Description"},
        {"2902", "Client Characteristic Configuration"},
        {"0000FE20CC7A482A984A7F2ED5B3E58F", "OTA Service"},
        {"0000FE118E2245419D4C21EDAE82ED19", "Reboot Request"},
        {"0000FE228E2245419D4C21EDAE82ED19", "Base Address"},
        {"0000FE238E2245419D4C21EDAE82ED19", "Confirmation"},
        {"0000FE248E2245419D4C21EDAE82ED19", "Raw Data"},
    };

    private List<GATTServices> services = new ArrayList<>();

    /**
     * @param kind "Service", "Characteristic" or "Descriptor", for a UUID that has no known name
     * @return the name of a UUID
     */
    static String nameOf(String uuid, String kind) {
        for (String[] name : NAMES) {
            // Case-insensitive here, but isMyServiceUUID and findCharacteristic compare exactly,
            // so those need the upper-case form.
            if (name[0].equalsIgnoreCase(uuid)) {
                return name[1];
            }
        }
        // For example, "2A6E" with kind "Characteristic" gives "Unknown Characteristic 2A6E".
        return "Unknown " + kind + " " + uuid;
    }

    public static GATTProfile buildFromJson(String json) {
        // Gson gives null for an empty string, not an empty profile.
        return new Gson().fromJson(json, GATTProfile.class);
    }

    public String getSerialized() {
        // Gson writes the private field names. Renaming a field in these classes changes the JSON
        // the user interface reads and the JSON buildFromJson expects.
        return new Gson().toJson(this);
    }

    public List<GATTServices> getServices() {
        return services;
    }

    /**
     * Forget the services, before a new discovery.
     */
    public void cleanProfile() {
        // Clears in place, so a list got earlier from getServices is emptied too.
        services.clear();
    }

    /**
     * @return true when a service of this profile has this UUID
     */
    public boolean isMyServiceUUID(String uuid) {
        for (GATTServices service : services) {
            if (service.getUUID().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when a characteristic of this profile has this UUID
     */
    public boolean isMyCharacteristicUUID(String uuid) {
        return findCharacteristic(uuid) != null;
    }

    /**
     * @param charUuid UUID of a characteristic
     * @return the handle of its client characteristic configuration descriptor, or ""
     */
    public String getMyCharacteristicCCCDHandle(String charUuid) {
        // Only the first characteristic with this UUID, in service order, is searched. A CCCD of a
        // later duplicate is never found.
        GATTCharacteristics characteristic = findCharacteristic(charUuid);
        if (characteristic != null) {
            for (GATTDescriptor descriptor : characteristic.getDescriptorsList()) {
                if (CCCD_UUID.equals(descriptor.getDescriptorCode())) {
                    return descriptor.getDescriptorHandle();
                }
            }
        }
        // Gives "" both when the characteristic is unknown and when it has no CCCD.
        return "";
    }

    private GATTCharacteristics findCharacteristic(String uuid) {
        for (GATTServices service : services) {
            for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
                if (characteristic.getUuidOfCharacteristics().equals(uuid)) {
                    return characteristic;
                }
            }
        }
        return null;
    }
}
