package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bleservices.GATTProfile;

/**
 * A device seen by a scan: its address ("0x" and 12 hex digits), address type, name, the ST
 * information of its advertising, its connection and its GATT profile.
 */
public class PeerDevice {

    /**
     * States the builder walks: connecting, then service, characteristic and descriptor discovery,
     * then disconnection back to NOT_CONNECTED.
     */
    public enum DeviceState {
        NOT_CONNECTED, CONNECTING, CONNECTED, DISCONNECTION_ONGOING, SERVICE_DISCOVERY_ONGOING,
        CHARACTERISTICS_DISCOVERY_ONGOING, DESCRIPTOR_DISCOVERY_ONGOING
    }

    /**
     * Public and filled in place by the discovery; the OTA procedure reads its services from here.
     */
    public GATTProfile profile = new GATTProfile();

    private final String address;
    private final String addressType;
    private final String deviceName;
    private final int stInfoDeviceId;
    private final int stInfoGroupB;
    private DeviceState state = DeviceState.NOT_CONNECTED;
    /**
     * Empty, not null, until a connection sets it; the builder copies it once connected.
     */
    private String connectionHandle = "";

    /**
     * @param deviceId ST device id, 0xFF when the device gives none
     * @param groupB   ST group B information
     */
    public PeerDevice(String address, String addressType, String deviceName, int deviceId, int groupB) {
        this.address = address;
        this.addressType = addressType;
        this.deviceName = deviceName;
        this.stInfoDeviceId = deviceId;
        this.stInfoGroupB = groupB;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressType() {
        return addressType;
    }

    /**
     * @return "<address> - <name>"
     */
    public String getName() {
        // Address first, so devices with the same name still get different names.
        return address + " - " + deviceName;
    }

    public int getStInfoDeviceId() {
        return stInfoDeviceId;
    }

    public int getStInfoGroupB() {
        return stInfoGroupB;
    }

    public DeviceState getState() {
        return state;
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    /**
     * @return the handle of the connection, e.g. "0x0801", or "" when not connected
     */
    public String getConnectionHandle() {
        return connectionHandle;
    }

    public void setConnectionHandle(String connectionHandle) {
        this.connectionHandle = connectionHandle;
    }
}
