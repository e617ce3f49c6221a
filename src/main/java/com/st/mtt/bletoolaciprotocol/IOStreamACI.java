package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.uart.UART;

/**
 * Byte stream of an ACI on the serial port of its board.
 */
public class IOStreamACI {

    /**
     * Shared by every read; read() copies out of it before returning.
     */
    private final UART uart;
    private final byte[] buffer;

    /**
     * @param uart       the open serial port
     * @param bufferSize size of a read
     */
    public IOStreamACI(UART uart, int bufferSize) {
        this.uart = uart;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Wait a short time for bytes.
     *
     * @return the bytes read, empty when none came, null when the port is closed
     */
    byte[] read() {
        int n = uart.read(buffer);
        if (n < 0) {
            return null;
        }
        // A new array of exactly n bytes, so the next read into the shared buffer cannot change
        // what the caller holds. When n is 0, this is an empty array, not null.
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        return data;
    }

    boolean write(byte[] packet) {
        return uart.write(packet);
    }
}
