package com.st.mtt.bleservices;

/**
 * Descriptor of a characteristic of a peer device.
 */
public class GATTDescriptor {

    private String descriptorCode;
    private String descriptorValue;
    private String descriptorHandle;

    /**
     * @param uuid   UUID in hex, e.g. "2902"
     * @param handle handle, 4 hex digits
     */
    public GATTDescriptor(String uuid, String handle) {
        // GATTProfile compares this exactly with "2902" to find the configuration descriptor, so
        // it must be in that 4-digit form.
        this.descriptorCode = uuid;
        // Holds the name of the UUID, not a value read from the peer.
        this.descriptorValue = GATTProfile.nameOf(uuid, "Descriptor");
        this.descriptorHandle = handle;
    }

    /**
     * @return the name of the descriptor
     */
    public String getDescriptorValue() {
        return descriptorValue;
    }

    /**
     * @return the UUID of the descriptor
     */
    public String getDescriptorCode() {
        return descriptorCode;
    }

    public String getDescriptorHandle() {
        return descriptorHandle;
    }
}
