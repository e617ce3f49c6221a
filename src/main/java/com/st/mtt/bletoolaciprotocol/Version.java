package com.st.mtt.bletoolaciprotocol;

/**
 * Version of the BLE stack of a board: major.minor.sub.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int sub;

    public Version(int major, int minor, int sub) {
        this.major = major;
        this.minor = minor;
        this.sub = sub;
    }

    @Override
    public String toString() {
        // Decimal parts joined by dots, e.g. (3, 1, 12) gives "3.1.12".
        return major + "." + minor + "." + sub;
    }
}
