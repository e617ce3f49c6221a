/*
 * Holds one router of the explored network; Network creates each from the router list, marks the
 * leader through setRole, which is package-private so only this package can set it, and fills the
 * child and link lists, which the getters hand out directly rather than as copies.
 */
package com.st.mtt.rfthreadplugin.explorer;

import java.util.ArrayList;
import java.util.List;

/**
 * Router of the Thread network, with its children and links.
 */
public class Router {

    private int ID;
    private String rloc16;
    private String macExAddr;
    /** -1 leader, 0 router, 1 end device. */
    private int role;
    private List<Child> chList = new ArrayList<>();
    private List<Link> linkList = new ArrayList<>();

    public Router() {
    }

    /**
     * @param id router id; its RLOC16 is id << 10
     */
    public Router(int id) {
        this.ID = id;
        // Hex text with no padding, in lower case: id 5 gives 5 << 10 = 0x1400, so "1400", and id
        // 0 gives "0".
        this.rloc16 = Integer.toHexString(id << 10);
    }

    public int getID() {
        return ID;
    }

    public String getRloc16() {
        return rloc16;
    }

    public String getMacExAddr() {
        return macExAddr;
    }

    public void setMacExAddr(String macExAddr) {
        this.macExAddr = macExAddr;
    }

    public int getRole() {
        return role;
    }

    void setRole(int role) {
        this.role = role;
    }

    public List<Child> getChList() {
        return chList;
    }

    public boolean hasChildren() {
        return !chList.isEmpty();
    }

    public List<Link> getLinkList() {
        return linkList;
    }

    @Override
    public String toString() {
        return "Router " + ID + " rloc16 " + rloc16 + " mac " + macExAddr + " role " + role + ", "
                + chList.size() + " children, " + linkList.size() + " links";
    }
}
