// Stand-in for the radio test board: the air that the boards of one run share.

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The radio medium of one run of the stand-in: what a board transmits on a channel reaches every
 * other board that listens. BLE boards send test packets for as long as their test runs, one every
 * 625 us, and advertise the devices that others may scan and connect to.
 */
class Air {

    /**
     * Packets count at a steady 1.6 per ms and none is ever lost, unlike real air.
     */
    private static final double PACKETS_PER_MS = 1.6;

    /** Test packets sent on a channel from start to end (ms; end 0 while it goes on). */
    static class Transmission {
        final Object sender;
        final int channel;
        final int power;
        final long start = System.currentTimeMillis();
        long end;

        Transmission(Object sender, int channel, int power) {
            this.sender = sender;
            this.channel = channel;
            this.power = power;
        }

        /** @return the packets sent from start to now or to its end */
        int packets() {
            return (int) (((end == 0 ? System.currentTimeMillis() : end) - start) * PACKETS_PER_MS);
        }
    }

    private final List<Transmission> transmissions = new CopyOnWriteArrayList<>();
    /** The BLE devices of the run: simulated devices and boards. */
    final List<GattPeer> peers = new CopyOnWriteArrayList<>();

    /** A board that hears the air. */
    interface Listener {
        /**
         * @param channel channel of the transmission
         * @param count   number of frames or packets
         * @param power   transmit power in dBm
         */
        void heard(int channel, int count, int power);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    void listen(Listener listener) {
        listeners.add(listener);
    }

    /** Send frames on a channel to every listener but the sender. */
    void transmit(Listener sender, int channel, int count, int power) {
        for (Listener listener : listeners) {
            if (listener != sender) {
                listener.heard(channel, count, power);
            }
        }
    }

    Transmission startTransmission(Object sender, int channel, int power) {
        Transmission transmission = new Transmission(sender, channel, power);
        transmissions.add(transmission);
        return transmission;
    }

    /**
     * @return the packets that others sent on a channel between two times
     */
    int packetsHeard(Object receiver, int channel, long from, long to) {
        double packets = 0;
        for (Transmission transmission : transmissions) {
            long end = transmission.end == 0 ? to : Math.min(to, transmission.end);
            if (transmission.sender != receiver && transmission.channel == channel && end > Math.max(from, transmission.start)) {
                packets += (end - Math.max(from, transmission.start)) * PACKETS_PER_MS;
            }
        }
        return (int) packets;
    }

    /**
     * @return the power in dBm of the strongest transmission that others send now on a channel,
     *         or null when there is none
     */
    Integer strongest(Object receiver, int channel) {
        Integer power = null;
        for (Transmission transmission : transmissions) {
            if (transmission.sender != receiver && transmission.channel == channel && transmission.end == 0
                    && (power == null || transmission.power > power)) {
                power = transmission.power;
            }
        }
        return power;
    }

    /** @return the RSSI in dBm of a transmission of this power, through the path loss of the bench */
    static int rssi(int power) {
        // This is a fixed 45 dB loss between any two boards, where real path loss varies with
        // distance.
        return power - 45;
    }
}
