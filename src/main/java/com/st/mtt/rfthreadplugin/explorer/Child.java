package com.st.mtt.rfthreadplugin.explorer;

/**
 * Child of a router of the Thread network.
 */
public class Child {

    private int ID;
    private int parentId;
    private String rloc16;
    private String macExAddr;

    /**
     * Leaves both ids at 0 and both strings null.
     */
    public Child() {
    }

    /**
     * @param id       child id
     * @param parentId router id of its parent
     * @param rloc16   its RLOC16 in hex
     */
    public Child(int id, int parentId, String rloc16) {
        this.ID = id;
        this.parentId = parentId;
        this.rloc16 = rloc16;
    }

    public int getID() {
        return ID;
    }

    public int getParentId() {
        return parentId;
    }

    public String getRloc16() {
        return rloc16;
    }

    /**
     * Null until setMacExAddr is called; the constructors never set it.
     */
    public String getMacExAddr() {
        return macExAddr;
    }

    public void setMacExAddr(String macExAddr) {
        this.macExAddr = macExAddr;
    }
}
