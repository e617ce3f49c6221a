/*
 * Holds a snapshot of one device's position, size, type, role, id, MAC address and nickname, plus
 * a growable list of its persistent links. All of these are set by the constructor, and only the
 * link list can change afterwards.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;
import java.util.List;

public class ThreadDevicePersistent {

    private final double x;
    private final double y;
    private final double height;
    private final double width;
    private final ThreadDeviceType type;
    /**
     * Starts empty and fills through addToLinkList; getLinkList returns this live list.
     */
    private ArrayList<ThreadLinkPersistent> linkList;
    private final int idPerso;
    private final int role;
    private final String macAddress;
    private final String nickName;

    /**
     * Takes width before height, and MAC, role, id and nickname in that order, which differs from
     * the field order.
     */
    public ThreadDevicePersistent(double x, double y, double w, double h, ThreadDeviceType t, String m, int r, int i, String n) {
        this.x = x;
        this.y = y;
        this.height = h;
        this.width = w;
        this.type = t;
        this.macAddress = m;
        this.role = r;
        this.idPerso = i;
        this.nickName = n;
        this.linkList = new ArrayList<>();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public ThreadDeviceType getType() {
        return type;
    }

    public List<ThreadLinkPersistent> getLinkList() {
        return linkList;
    }

    public void addToLinkList(ThreadLinkPersistent l) {
        linkList.add(l);
    }

    public int getIdPerso() {
        return idPerso;
    }

    public int getRole() {
        return role;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNickName() {
        return nickName;
    }

}
