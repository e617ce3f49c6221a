// Stand-in for the radio test board: the devices that a board in BLE mode sees on the air, with
// their advertising and their GATT table. They are simulated; they are not real firmware.

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A connectable BLE device: address, advertising data and GATT table. Writes go through
 * written(), which a device may use to react.
 */
class GattPeer {

    /** A characteristic: declaration handle, properties, value handle, UUID, value, CCCD handle. */
    static class Characteristic {
        final int declaration;
        final int properties;
        final int valueHandle;
        final byte[] uuid;
        byte[] value;
        final int cccd;

        Characteristic(int declaration, int properties, byte[] uuid, byte[] value, boolean withCccd) {
            this.declaration = declaration;
            this.properties = properties;
            this.valueHandle = declaration + 1;
            this.uuid = uuid;
            this.value = value;
            this.cccd = withCccd ? declaration + 2 : 0;
        }
    }

    /** A primary service: its handle range, UUID and characteristics. */
    static class Service {
        final int start;
        final int end;
        final byte[] uuid;
        final List<Characteristic> characteristics = new ArrayList<>();

        Service(int start, int end, byte[] uuid) {
            this.start = start;
            this.end = end;
            this.uuid = uuid;
        }
    }

    /** Properties of a characteristic. */
    static final int READ = 0x02;
    static final int WRITE_NO_RESP = 0x04;
    static final int WRITE = 0x08;
    static final int NOTIFY = 0x10;
    static final int INDICATE = 0x20;

    final List<Service> services = new ArrayList<>();
    /** Public address, most significant byte first. */
    byte[] address;
    byte[] advertisingData = new byte[0];
    boolean advertising = true;
    /** The board that this device is, or null for a simulated device. */
    BleBoard owner;

    GattPeer(byte[] address) {
        this.address = address;
    }

    /** @return a 16-bit UUID in air order */
    static byte[] uuid16(int uuid) {
        return new byte[] {(byte) uuid, (byte) (uuid >> 8)};
    }

    /** @return a 128-bit UUID, given most significant first in hex, in air order */
    static byte[] uuid128(String hex) {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) {
            uuid[15 - i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return uuid;
    }

    /** @return advertising data: flags, complete local name, ST manufacturer data */
    static byte[] advertising(String name, int deviceId, int groupB, byte[] address) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.writeBytes(new byte[] {0x02, 0x01, 0x06, (byte) (name.length() + 1), 0x09});
        ad.writeBytes(name.getBytes());
        ad.writeBytes(new byte[] {0x0D, (byte) 0xFF, 0x01, (byte) deviceId, 0x00, 0x00, (byte) (groupB >> 8), (byte) groupB});
        ad.writeBytes(address);
        return ad.toByteArray();
    }

    Characteristic characteristic(int handle) {
        for (Service service : services) {
            for (Characteristic characteristic : service.characteristics) {
                if (characteristic.valueHandle == handle || characteristic.cccd == handle) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * A value was written by a connected board.
     *
     * @return false when the attribute cannot be written
     */
    boolean written(BleBoard.Connection connection, int handle, byte[] value) {
        Characteristic characteristic = characteristic(handle);
        if (characteristic == null) {
            return false;
        }
        if (characteristic.cccd == handle) {
            connection.subscriptions.put(characteristic.valueHandle, value.length > 0 ? value[0] & 0xFF : 0);
            return true;
        }
        if ((characteristic.properties & (WRITE | WRITE_NO_RESP)) == 0) {
            return false;
        }
        characteristic.value = value;
        return true;
    }
}
