/*
 * Checks that a GATT profile survives a JSON round trip: one service holding one characteristic
 * with a 2902 descriptor, the standard client characteristic configuration descriptor, is
 * serialised, rebuilt with buildFromJson, then queried and cleared.
 */
package com.st.mtt.bleservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GATTProfileTest {

    @Test
    void jsonRoundTripKeepsServicesCharacteristicsAndTheCccd() {
        GATTProfile profile = new GATTProfile();
        GATTServices service = new GATTServices("0000FE20CC7A482A984A7F2ED5B3E58F", "000C", "0014");
        GATTCharacteristics characteristic = new GATTCharacteristics("0000FE238E2245419D4C21EDAE82ED19", "000D", "20", "000E");
        characteristic.getDescriptorsList().add(new GATTDescriptor("2902", "000F"));
        service.getCharacteristicsList().add(characteristic);
        profile.getServices().add(service);

        GATTProfile copy = GATTProfile.buildFromJson(profile.getSerialized());

        // The name "OTA Service" was never set, so the copy derives it from the service UUID.
        assertEquals("OTA Service", copy.getServices().get(0).getName());
        GATTCharacteristics read = copy.getServices().get(0).getCharacteristicsList().get(0);
        assertEquals("000E", read.getCharValueHandle());
        assertEquals("20", read.getCharProperties());
        assertEquals("000F", copy.getMyCharacteristicCCCDHandle("0000FE238E2245419D4C21EDAE82ED19"));
        assertTrue(copy.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F"));
        assertTrue(copy.isMyCharacteristicUUID("0000FE238E2245419D4C21EDAE82ED19"));
        // The service lookup does not match a characteristic UUID, so services and characteristics
        // are searched apart.
        assertFalse(copy.isMyServiceUUID("0000FE238E2245419D4C21EDAE82ED19"));
        copy.cleanProfile();
        assertTrue(copy.getServices().isEmpty());
    }
}
