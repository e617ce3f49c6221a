package com.st.mtt.rfcommonplugin;

/**
 * Byte link to a board, opened by port name.
 */
public interface ProtocolFacade {

    /**
     * false means the port did not open, and RfDevice.open then returns FAILURE.
     */
    boolean open(String portName);

    /**
     * Wait a short time for bytes.
     *
     * @return the number of bytes read, 0 when none came, -1 when the link is closed
     */
    int read(byte[] buffer);

    boolean write(byte[] data);

    void close();
}
