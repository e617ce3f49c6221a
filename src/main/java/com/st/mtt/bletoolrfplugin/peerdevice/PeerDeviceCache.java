package com.st.mtt.bletoolrfplugin.peerdevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices of the last scan, by address.
 */
public class PeerDeviceCache {

    private static final PeerDeviceCache INSTANCE = new PeerDeviceCache();

    /**
     * LinkedHashMap keeps the order of first insertion. Adding a known address replaces the device
     * but keeps its place, so findDevice returns the earliest matching device.
     */
    private final Map<String, PeerDevice> devices = new LinkedHashMap<>();

    private PeerDeviceCache() {
    }

    public static PeerDeviceCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return the device of this address, or null
     */
    public synchronized PeerDevice getDevice(String address) {
        return devices.get(address);
    }

    public synchronized void addDevice(PeerDevice device) {
        devices.put(device.getAddress(), device);
    }

    public synchronized void flushCache() {
        devices.clear();
    }

    /**
     * @return the device connected with this handle
     * @throws NullPointerException when no device has this connection
     */
    public synchronized PeerDevice findDevice(String connectionHandle) {
        for (PeerDevice device : devices.values()) {
            if (device.getConnectionHandle().equals(connectionHandle)) {
                return device;
            }
        }
        // Not found is an exception here, while getDevice returns null.
        throw new NullPointerException("No device connected with handle " + connectionHandle);
    }
}
