// Stand-in for the radio test board: the air that the boards of one run share.

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The radio medium of one run of the stand-in: what a board transmits on a channel reaches every
 * other board that listens.
 */
class Air {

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

    /** @return the RSSI in dBm of a transmission of this power, through the path loss of the bench */
    static int rssi(int power) {
        return power - 45;
    }
}
