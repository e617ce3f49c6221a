// Stand-in for the radio test board: the simulated devices around the boards in BLE mode, a
// peripheral with a small GATT table and a device that can be updated over the air. They are
// not real firmware.

import java.util.Arrays;

/**
 * The devices that every board of a BLE run sees.
 */
class SimulatedPeers {

    static final String OTA_SERVICE = "0000FE20CC7A482A984A7F2ED5B3E58F";
    static final String REBOOT_REQUEST = "0000FE118E2245419D4C21EDAE82ED19";
    static final String BASE_ADDRESS = "0000FE228E2245419D4C21EDAE82ED19";
    static final String CONFIRMATION = "0000FE238E2245419D4C21EDAE82ED19";
    static final String RAW_DATA = "0000FE248E2245419D4C21EDAE82ED19";

    private SimulatedPeers() {
    }

    /**
     * A peripheral: a readable, a writable and a notifying characteristic; a write to the writable
     * one is notified on the notifying one.
     */
    static GattPeer peripheral() {
        byte[] address = {0x00, (byte) 0x80, (byte) 0xE1, 0x11, 0x22, 0x33};
        GattPeer peer = new GattPeer(address) {
            @Override
            boolean written(BleBoard.Connection connection, int handle, byte[] value) {
                boolean done = super.written(connection, handle, value);
                GattPeer.Characteristic notifying = characteristic(0x000E);
                if (done && handle == 0x000C) {
                    notifying.value = value;
                }
                if (done && (handle == 0x000C || handle == notifying.cccd)) {
                    connection.notifyValue(notifying);
                }
                return done;
            }
        };
        peer.advertisingData = GattPeer.advertising("STANDIN-PERIPHERAL", 0x00, 0, address);
        GattPeer.Service gap = new GattPeer.Service(0x0001, 0x0003, GattPeer.uuid16(0x1800));
        gap.characteristics.add(new GattPeer.Characteristic(0x0002, GattPeer.READ, GattPeer.uuid16(0x2A00),
                "STANDIN-PERIPHERAL".getBytes(), false));
        GattPeer.Service custom = new GattPeer.Service(0x0008, 0x000F, GattPeer.uuid16(0xAAA0));
        custom.characteristics.add(new GattPeer.Characteristic(0x0009, GattPeer.READ, GattPeer.uuid16(0xAAA1),
                "Hello".getBytes(), false));
        custom.characteristics.add(new GattPeer.Characteristic(0x000B, GattPeer.READ | GattPeer.WRITE,
                GattPeer.uuid16(0xAAA2), new byte[] {0x00}, false));
        custom.characteristics.add(new GattPeer.Characteristic(0x000D, GattPeer.READ | GattPeer.NOTIFY | GattPeer.INDICATE,
                GattPeer.uuid16(0xAAA3), new byte[] {0x00}, true));
        peer.services.add(gap);
        peer.services.add(custom);
        return peer;
    }

    /**
     * An application that can be updated: a reboot request starts its loader, which advertises at
     * the next address; the loader takes the base address, the image chunks and the end of the
     * upload (0x07 with the end address), and indicates 0x01 when the bytes received match the
     * image length, 0x00 otherwise.
     */
    static GattPeer otaDevice() {
        byte[] appAddress = {0x00, (byte) 0x80, (byte) 0xE1, 0x44, 0x55, 0x66};
        byte[] loaderAddress = {0x00, (byte) 0x80, (byte) 0xE1, 0x44, 0x55, 0x67};
        GattPeer.Service app = new GattPeer.Service(0x0010, 0x0012, GattPeer.uuid128(OTA_SERVICE));
        app.characteristics.add(new GattPeer.Characteristic(0x0011, GattPeer.WRITE_NO_RESP,
                GattPeer.uuid128(REBOOT_REQUEST), new byte[3], false));
        GattPeer.Service loader = new GattPeer.Service(0x0010, 0x0017, GattPeer.uuid128(OTA_SERVICE));
        loader.characteristics.add(new GattPeer.Characteristic(0x0011, GattPeer.WRITE_NO_RESP,
                GattPeer.uuid128(BASE_ADDRESS), new byte[4], false));
        GattPeer.Characteristic confirmation = new GattPeer.Characteristic(0x0013, GattPeer.INDICATE,
                GattPeer.uuid128(CONFIRMATION), new byte[1], true);
        loader.characteristics.add(confirmation);
        loader.characteristics.add(new GattPeer.Characteristic(0x0016, GattPeer.WRITE_NO_RESP,
                GattPeer.uuid128(RAW_DATA), new byte[0], false));
        GattPeer peer = new GattPeer(appAddress) {
            private int base;
            private int received;

            @Override
            boolean written(BleBoard.Connection connection, int handle, byte[] value) {
                boolean done = super.written(connection, handle, value);
                if (!done) {
                    return false;
                }
                if (services.contains(app)) {
                    // Reboot request: boot the loader, which disconnects.
                    if (value.length == 3 && value[0] == 0x01) {
                        services.clear();
                        services.add(loader);
                        address = loaderAddress;
                        advertisingData = GattPeer.advertising("STANDIN-OTA", 0x86, 0, loaderAddress);
                        connection.remoteDisconnect();
                    }
                } else if (handle == 0x0012 && value.length == 4) {
                    int addressValue = ((value[1] & 0xFF) << 16) | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
                    if (value[0] == 0x01 || value[0] == 0x02) {
                        base = addressValue;
                        received = 0;
                    } else if (value[0] == 0x07) {
                        confirmation.value = new byte[] {(byte) (addressValue - base == received ? 0x01 : 0x00)};
                        connection.notifyValue(confirmation);
                    }
                } else if (handle == 0x0017) {
                    received += value.length;
                }
                return true;
            }
        };
        peer.advertisingData = GattPeer.advertising("STANDIN-OTA-APP", 0x83, 0x2000, appAddress);
        peer.services.add(app);
        return peer;
    }

    /** @return true when the two addresses are the same */
    static boolean same(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
