/*
 * Holds a mesh device's x and y position and its nickname, which change through setters, tied to a
 * MAC address fixed at construction.
 */
package com.st.mtt.bletooljavafxui;

/**
 * The last known place and nickname of a device of the mesh, by its MAC address.
 */
public class ResidualDevice {

    private double x;
    private double y;
    /**
     * Final, so this is the one field that identifies the device for its whole lifetime.
     */
    private final String macAddress;
    private String nickName;

    public ResidualDevice(double x, double y, String macAddress, String nickName) {
        this.x = x;
        this.y = y;
        this.macAddress = macAddress;
        this.nickName = nickName;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
