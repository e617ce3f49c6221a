// Stand-in for the radio test board in BLE mode: H4 commands in, events out, for the ACI and HCI
// commands that the tool sends. It is not the board's firmware.

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One board in BLE mode. It answers each command with a command complete, or a command status
 * then its events, from what it was told: reset, versions, tone, transmitter and receiver tests
 * (packets through the air of the run), raw RSSI, advertising, discovery of the devices of the air,
 * connections, GATT discovery, read, write, notifications and indications. Fields go least
 * significant byte first.
 */
class BleBoard implements Board.Firmware {

    private static final int SCAN_DURATION_MS = 1000;
    private static final int MAX_PA_LEVEL = 31;

    /** A connection of this board as master, to a device of the air. */
    class Connection {
        final int handle;
        final GattPeer peer;
        /** CCCD value by characteristic value handle: 1 notify, 2 indicate. */
        final Map<Integer, Integer> subscriptions = new HashMap<>();

        Connection(int handle, GattPeer peer) {
            this.handle = handle;
            this.peer = peer;
        }

        /** Notify or indicate a value, when the board subscribed to it. */
        void notifyValue(GattPeer.Characteristic characteristic) {
            int mode = subscriptions.getOrDefault(characteristic.valueHandle, 0);
            if (mode == 1 || mode == 2) {
                ByteArrayOutputStream event = new ByteArrayOutputStream();
                le(event, handle, 2);
                le(event, characteristic.valueHandle, 2);
                event.write(characteristic.value.length);
                event.writeBytes(characteristic.value);
                later(() -> vendorEvent(mode == 1 ? 0x0C0F : 0x0C0E, event.toByteArray()), 20);
            }
        }

        /** The device ends the connection, e.g. when it reboots. */
        void remoteDisconnect() {
            later(() -> disconnected(this, 0x13), 50);
        }
    }

    private final Board board;
    private final Air air;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Map<Integer, Connection> connections = new LinkedHashMap<>();
    /** This board as a device of the air: its GAP service with its name, advertising when set up. */
    private final GattPeer self;
    private int nextHandle = 0x0801;
    private int power;
    private Air.Transmission transmission;
    private int lastTxPackets;
    private Integer rxChannel;
    private long rxStart;
    private ScheduledFuture<?> scan;

    BleBoard(Board board, Air air) {
        this.board = board;
        this.air = air;
        byte[] address = {0x00, (byte) 0x80, (byte) 0xE1, 0x00, 0x00, (byte) board.index};
        String name = "STANDIN-BOARD-" + board.index;
        self = new GattPeer(address) {
            @Override
            boolean written(Connection connection, int handle, byte[] value) {
                return false;
            }
        };
        self.advertising = false;
        self.owner = this;
        GattPeer.Service gap = new GattPeer.Service(0x0005, 0x0009, GattPeer.uuid16(0x1800));
        gap.characteristics.add(new GattPeer.Characteristic(0x0006, GattPeer.READ, GattPeer.uuid16(0x2A00), name.getBytes(), false));
        gap.characteristics.add(new GattPeer.Characteristic(0x0008, GattPeer.READ, GattPeer.uuid16(0x2A01), new byte[2], false));
        self.services.add(gap);
        self.advertisingData = GattPeer.advertising(name, 0x00, 0, address);
        air.peers.add(self);
    }

    /** Add the simulated devices to the air of a run. */
    static void addSimulatedPeers(Air air) {
        air.peers.add(SimulatedPeers.peripheral());
        air.peers.add(SimulatedPeers.otaDevice());
    }

    @Override
    public synchronized void received(byte[] data, int length) {
        pending.write(data, 0, length);
        byte[] bytes = pending.toByteArray();
        int start = 0;
        while (start < bytes.length) {
            if (bytes[start] != 0x01) {
                start++;
            } else if (bytes.length - start >= 4 && bytes.length - start >= 4 + (bytes[start + 3] & 0xFF)) {
                int opcode = (bytes[start + 1] & 0xFF) | ((bytes[start + 2] & 0xFF) << 8);
                byte[] params = new byte[bytes[start + 3] & 0xFF];
                System.arraycopy(bytes, start + 4, params, 0, params.length);
                start += 4 + params.length;
                command(opcode, params);
            } else {
                break;
            }
        }
        pending.reset();
        pending.write(bytes, start, bytes.length - start);
    }

    private void command(int opcode, byte[] p) {
        switch (opcode) {
            case 0x0C03: // HCI_RESET
                reset();
                complete(opcode);
                break;
            case 0x1001: // HCI_READ_LOCAL_VERSION_INFORMATION
                // A fixed answer whatever board is emulated. A real controller reports its own HCI
                // version, LMP version and manufacturer, so tests that read these values only ever
                // see this one set.
                complete(opcode, 0x00, 0x0B, 0x00, 0x00, 0x0B, 0x30, 0x00, 0x00, 0x00);
                break;
            case 0xFD62: // LHCI_READ_DEVICE_INFORMATION: revision, device, then FUS, stack and application versions
                // Fixed revision, device and FUS, stack and application versions. A real board
                // reports what it actually runs, so changing its firmware here changes nothing in
                // the answer.
                complete(opcode, 0x00, 0x01, 0x20, 0x95, 0x04, 0x00, 0x00, 0x02, 0x01, 0x00, 0x00, 0x0D, 0x01, 0x00, 0x00, 0x0D, 0x01);
                break;
            case 0x201D: // HCI_LE_RECEIVER_TEST
            case 0x2033: // HCI_LE_ENHANCED_RECEIVER_TEST
            case 0xFC33: // ACI_HAL_RX_START
                rxChannel = p[0] & 0xFF;
                rxStart = System.currentTimeMillis();
                complete(opcode);
                break;
            case 0x201E: // HCI_LE_TRANSMITTER_TEST
            case 0x2034: // HCI_LE_ENHANCED_TRANSMITTER_TEST
            case 0xFC15: // ACI_HAL_TONE_START
                stopTransmission();
                // Only the channel byte is used. The test packet length and payload pattern of the
                // HCI transmitter test are ignored, and the power is the last level set through
                // ACI_HAL_SET_TX_POWER_LEVEL. Air counts packets at a fixed 1.6 per ms. In the
                // Bluetooth test mode, the spacing of test packets grows with the payload length,
                // so long payloads would give fewer packets on a real board.
                transmission = air.startTransmission(this, p[0] & 0xFF, power);
                complete(opcode);
                break;
            case 0x201F: // HCI_LE_TEST_END
                // Every packet that another board sends on the channel is counted, with no path
                // loss, power threshold or payload check. A real receiver counts only the test
                // packets it receives correctly, so this count can be higher than a bench would
                // give.
                int received = rxChannel == null ? 0 : air.packetsHeard(this, rxChannel, rxStart, System.currentTimeMillis());
                rxChannel = null;
                stopTransmission();
                complete(opcode, 0x00, received, received >> 8);
                break;
            case 0xFC34: // ACI_HAL_RX_STOP
                rxChannel = null;
                complete(opcode);
                break;
            case 0xFC16: // ACI_HAL_TONE_STOP
                stopTransmission();
                complete(opcode);
                break;
            case 0xFC14: // ACI_HAL_LE_TX_TEST_PACKET_NUMBER
                int sent = transmission == null ? lastTxPackets : transmission.packets();
                complete(opcode, 0x00, sent, sent >> 8, sent >> 16, sent >> 24);
                break;
            case 0xFC0C: // ACI_HAL_WRITE_CONFIG_DATA: offset 0 is the public address
                if (p[0] == 0 && p[1] == 6) {
                    for (int i = 0; i < 6; i++) {
                        self.address[i] = p[7 - i];
                    }
                }
                complete(opcode);
                break;
            case 0xFC0F: // ACI_HAL_SET_TX_POWER_LEVEL
                power = -40 + (Math.min(p[1] & 0xFF, MAX_PA_LEVEL) * 46) / MAX_PA_LEVEL;
                complete(opcode);
                break;
            case 0xFC32: // ACI_HAL_READ_RAW_RSSI
                rawRssi(opcode);
                break;
            case 0xFC8A: // ACI_GAP_INIT: service, device name and appearance handles
                complete(opcode, 0x00, 0x05, 0x00, 0x06, 0x00, 0x08, 0x00);
                break;
            case 0xFC83: // ACI_GAP_SET_DISCOVERABLE
                self.advertising = true;
                complete(opcode);
                break;
            case 0xFC81: // ACI_GAP_SET_NON_DISCOVERABLE
                self.advertising = false;
                complete(opcode);
                break;
            case 0x200A: // HCI_LE_SET_ADVERTISE_ENABLE
                self.advertising = p[0] == 1;
                complete(opcode);
                break;
            case 0xFC8E: // ACI_GAP_UPDATE_ADV_DATA
                byte[] ad = new byte[p[0] & 0xFF];
                System.arraycopy(p, 1, ad, 0, ad.length);
                self.advertisingData = ad;
                complete(opcode);
                break;
            case 0xFD06: // ACI_GATT_UPDATE_CHAR_VALUE
                updateCharValue(p);
                complete(opcode);
                break;
            case 0xFD01: // ACI_GATT_INIT
            case 0xFD25: // ACI_GATT_CONFIRM_INDICATION
                complete(opcode);
                break;
            case 0xFC97: // ACI_GAP_START_GENERAL_DISCOVERY_PROC
                status(opcode, 0x00);
                discover();
                break;
            case 0xFC9D: // ACI_GAP_TERMINATE_GAP_PROCEDURE
                complete(opcode);
                endScan();
                break;
            case 0xFC9C: // ACI_GAP_CREATE_CONNECTION
                status(opcode, 0x00);
                connect(p);
                break;
            case 0xFC93: // ACI_GAP_TERMINATE
                Connection closed = connections.get(le(p, 0));
                status(opcode, closed == null ? 0x02 : 0x00);
                if (closed != null) {
                    disconnected(closed, 0x16);
                }
                break;
            case 0xFD81: // ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQ
                status(opcode, connections.containsKey(le(p, 0)) ? 0x00 : 0x02);
                break;
            default:
                gatt(opcode, p);
                break;
        }
    }

    /** The GATT client commands, on a connection. */
    private void gatt(int opcode, byte[] p) {
        Connection connection = p.length >= 2 ? connections.get(le(p, 0)) : null;
        boolean known = opcode == 0xFD12 || opcode == 0xFD15 || opcode == 0xFD17 || opcode == 0xFD18
                || opcode == 0xFD1C || opcode == 0xFD21 || opcode == 0xFD23;
        if (!known) {
            complete(opcode, 0x01);
            return;
        }
        if (connection == null) {
            status(opcode, 0x02);
            return;
        }
        if (opcode == 0xFD23) {
            complete(opcode);
            connection.peer.written(connection, le(p, 2), value(p, 4));
            return;
        }
        status(opcode, 0x00);
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        switch (opcode) {
            case 0xFD12: // ACI_GATT_DISC_ALL_PRIMARY_SERVICES, grouped by UUID size
                for (int size : new int[] {2, 16}) {
                    list.reset();
                    for (GattPeer.Service service : connection.peer.services) {
                        if (service.uuid.length == size) {
                            le(list, service.start, 2);
                            le(list, service.end, 2);
                            list.writeBytes(service.uuid);
                        }
                    }
                    listEvent(connection, 0x0C0A, size + 4, list);
                }
                break;
            case 0xFD15: // ACI_GATT_DISC_ALL_CHAR_OF_SERVICE
                for (int size : new int[] {2, 16}) {
                    list.reset();
                    for (GattPeer.Service service : connection.peer.services) {
                        for (GattPeer.Characteristic c : service.characteristics) {
                            if (c.uuid.length == size && c.declaration >= le(p, 2) && c.declaration <= le(p, 4)) {
                                le(list, c.declaration, 2);
                                list.write(c.properties);
                                le(list, c.valueHandle, 2);
                                list.writeBytes(c.uuid);
                            }
                        }
                    }
                    listEvent(connection, 0x0C06, size + 5, list);
                }
                break;
            case 0xFD17: // ACI_GATT_DISC_ALL_CHAR_DESC: format 1 for 16-bit UUIDs, 2 for 128-bit
                for (int format : new int[] {1, 2}) {
                    list.reset();
                    for (GattPeer.Service service : connection.peer.services) {
                        for (GattPeer.Characteristic c : service.characteristics) {
                            attribute(list, format, c.declaration, GattPeer.uuid16(0x2803), le(p, 2), le(p, 4));
                            attribute(list, format, c.valueHandle, c.uuid, le(p, 2), le(p, 4));
                            if (c.cccd != 0) {
                                attribute(list, format, c.cccd, GattPeer.uuid16(0x2902), le(p, 2), le(p, 4));
                            }
                        }
                    }
                    if (list.size() > 0) {
                        ByteArrayOutputStream event = new ByteArrayOutputStream();
                        le(event, connection.handle, 2);
                        event.write(format);
                        event.write(list.size());
                        event.writeBytes(list.toByteArray());
                        vendorEvent(0x0C04, event.toByteArray());
                    }
                }
                break;
            case 0xFD18: // ACI_GATT_READ_CHAR_VALUE
                GattPeer.Characteristic read = connection.peer.characteristic(le(p, 2));
                if (read == null || (read.properties & GattPeer.READ) == 0) {
                    gattError(connection, 0x0A, le(p, 2), 0x02);
                } else {
                    ByteArrayOutputStream event = new ByteArrayOutputStream();
                    le(event, connection.handle, 2);
                    event.write(read.value.length);
                    event.writeBytes(read.value);
                    vendorEvent(0x0C07, event.toByteArray());
                }
                break;
            default: // ACI_GATT_WRITE_CHAR_VALUE, ACI_GATT_WRITE_CHAR_DESC
                if (!connection.peer.written(connection, le(p, 2), value(p, 4))) {
                    gattError(connection, 0x12, le(p, 2), 0x03);
                }
                break;
        }
        ByteArrayOutputStream end = new ByteArrayOutputStream();
        le(end, connection.handle, 2);
        end.write(0);
        vendorEvent(0x0C10, end.toByteArray());
    }

    private void attribute(ByteArrayOutputStream list, int format, int handle, byte[] uuid, int from, int to) {
        if (handle >= from && handle <= to && uuid.length == (format == 1 ? 2 : 16)) {
            le(list, handle, 2);
            list.writeBytes(uuid);
        }
    }

    private void listEvent(Connection connection, int ecode, int entry, ByteArrayOutputStream list) {
        if (list.size() > 0) {
            ByteArrayOutputStream event = new ByteArrayOutputStream();
            le(event, connection.handle, 2);
            event.write(entry);
            event.write(list.size());
            event.writeBytes(list.toByteArray());
            vendorEvent(ecode, event.toByteArray());
        }
    }

    private void gattError(Connection connection, int request, int handle, int error) {
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        le(event, connection.handle, 2);
        event.write(request);
        le(event, handle, 2);
        event.write(error);
        vendorEvent(0x0C11, event.toByteArray());
    }

    private void updateCharValue(byte[] p) {
        for (GattPeer.Service service : self.services) {
            for (GattPeer.Characteristic c : service.characteristics) {
                if (c.declaration == le(p, 2)) {
                    c.value = value(p, 5);
                }
            }
        }
    }

    /** Report the advertising devices of the air, then end the discovery after a while. */
    private void discover() {
        for (GattPeer peer : air.peers) {
            if (peer != self && peer.advertising) {
                ByteArrayOutputStream report = new ByteArrayOutputStream();
                // Every device is reported as connectable undirected advertising (event type 0)
                // with a public address (type 0), whatever it advertises. A real controller
                // reports the actual advertising type and address type.
                report.writeBytes(new byte[] {0x02, 0x01, 0x00, 0x00});
                for (int i = 5; i >= 0; i--) {
                    report.write(peer.address[i]);
                }
                report.write(peer.advertisingData.length);
                report.writeBytes(peer.advertisingData);
                // A fixed RSSI of -50 dBm for every device. A real scan reports the signal
                // strength it measures, which varies with distance and transmit power.
                report.write(-50);
                event(0x3E, report.toByteArray());
            }
        }
        // Each advertising device is reported once, at the start of the discovery, before the
        // timer ends it after SCAN_DURATION_MS. Devices that start advertising later in that
        // window are not reported.
        scan = timer.schedule(this::endScan, SCAN_DURATION_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void endScan() {
        if (scan != null) {
            scan.cancel(false);
            scan = null;
            vendorEvent(0x0407, new byte[] {0x02, 0x00, 0x00});
        }
    }

    private void connect(byte[] p) {
        byte[] address = new byte[6];
        for (int i = 0; i < 6; i++) {
            address[i] = p[10 - i];
        }
        for (GattPeer peer : air.peers) {
            if (peer != self && peer.advertising && SimulatedPeers.same(peer.address, address)) {
                Connection connection = new Connection(nextHandle++, peer);
                connections.put(connection.handle, connection);
                if (peer.owner != null) {
                    peer.owner.connectedBy(self.address, connection.handle);
                }
                ByteArrayOutputStream event = new ByteArrayOutputStream();
                event.writeBytes(new byte[] {0x01, 0x00});
                le(event, connection.handle, 2);
                event.writeBytes(new byte[] {0x00, p[4]});
                event.write(p, 5, 6);
                // Fixed connection interval 0x0020, latency 0 and supervision timeout 0x015E,
                // whatever the create connection command asked for. A real controller reports the
                // parameters the connection actually uses.
                event.writeBytes(new byte[] {0x20, 0x00, 0x00, 0x00, 0x5E, 0x01, 0x00});
                later(() -> event(0x3E, event.toByteArray()), 20);
                return;
            }
        }
    }

    /** Another board connected to this one, which stops advertising. */
    private synchronized void connectedBy(byte[] master, int handle) {
        self.advertising = false;
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        event.writeBytes(new byte[] {0x01, 0x00});
        le(event, handle, 2);
        event.writeBytes(new byte[] {0x01, 0x00});
        for (int i = 5; i >= 0; i--) {
            event.write(master[i]);
        }
        // The slave side reports the same fixed interval, latency and timeout as the master, not
        // values negotiated between the two boards.
        event.writeBytes(new byte[] {0x20, 0x00, 0x00, 0x00, 0x5E, 0x01, 0x00});
        later(() -> event(0x3E, event.toByteArray()), 20);
    }

    /** The board connected to this one disconnected. */
    private synchronized void disconnectedBy(int handle) {
        later(() -> event(0x05, new byte[] {0x00, (byte) handle, (byte) (handle >> 8), 0x13}), 20);
    }

    private synchronized void disconnected(Connection connection, int reason) {
        if (connection.peer.owner != null) {
            connection.peer.owner.disconnectedBy(connection.handle);
        }
        if (connections.remove(connection.handle) != null) {
            ByteArrayOutputStream event = new ByteArrayOutputStream();
            event.write(0);
            le(event, connection.handle, 2);
            event.write(reason);
            event(0x05, event.toByteArray());
        }
    }

    /** Answer the raw RSSI of the strongest transmission on the received channel: RSSI then AGC. */
    private void rawRssi(int opcode) {
        Integer heard = rxChannel == null ? null : air.strongest(this, rxChannel);
        if (heard == null) {
            complete(opcode, 0x00, 0x00, 0x00, 0x00);
            return;
        }
        int target = Air.rssi(heard);
        int bestRssi = 1;
        int bestAgc = 0;
        for (int agc = 0; agc <= 11; agc++) {
            for (int r = 1; r <= 30; r++) {
                if (Math.abs(dbm(r, agc) - target) < Math.abs(dbm(bestRssi, bestAgc) - target)) {
                    bestRssi = r;
                    bestAgc = agc;
                }
            }
        }
        complete(opcode, 0x00, bestRssi, 0x00, bestAgc);
    }

    /** @return the dBm that the tool computes from a raw RSSI and AGC */
    private static int dbm(int rssi, int agc) {
        return agc * 6 - 127 + (417 * rssi + 18080) / 1024;
    }

    private void stopTransmission() {
        if (transmission != null) {
            transmission.end = System.currentTimeMillis();
            lastTxPackets = transmission.packets();
            transmission = null;
        }
    }

    private void reset() {
        stopTransmission();
        rxChannel = null;
        self.advertising = false;
        if (scan != null) {
            scan.cancel(false);
            scan = null;
        }
        // The connections are dropped without a disconnection event on either side. A peer board
        // keeps its own side of the link, and it does not start advertising again.
        connections.clear();
    }

    private void later(Runnable action, int delayMs) {
        timer.schedule(() -> {
            synchronized (this) {
                action.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static int le(byte[] p, int offset) {
        return (p[offset] & 0xFF) | ((p[offset + 1] & 0xFF) << 8);
    }

    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** @return the value after its length byte at this offset */
    private static byte[] value(byte[] p, int lengthOffset) {
        byte[] value = new byte[p[lengthOffset] & 0xFF];
        System.arraycopy(p, lengthOffset + 1, value, 0, value.length);
        return value;
    }

    private void complete(int opcode, int... returns) {
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        event.write(1);
        le(event, opcode, 2);
        if (returns.length == 0) {
            event.write(0);
        }
        for (int value : returns) {
            event.write(value);
        }
        event(0x0E, event.toByteArray());
    }

    private void status(int opcode, int status) {
        event(0x0F, new byte[] {(byte) status, 0x01, (byte) opcode, (byte) (opcode >> 8)});
    }

    private void vendorEvent(int ecode, byte[] params) {
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        le(event, ecode, 2);
        event.writeBytes(params);
        event(0xFF, event.toByteArray());
    }

    private void event(int code, byte[] params) {
        byte[] packet = new byte[3 + params.length];
        packet[0] = 0x04;
        packet[1] = (byte) code;
        packet[2] = (byte) params.length;
        System.arraycopy(params, 0, packet, 3, params.length);
        board.send(packet);
    }
}
