package com.st.mtt.rfthreadplugin.explorer;

import java.util.List;

/**
 * Direct radio link from a router to another router of the Thread network.
 */
public class Link {

    private String srcMacAddress;
    private String destMacAddress;
    private int destRouterId;
    /** Routers of the network, to find the destination; not serialised. */
    private transient List<Router> routers;

    public Link() {
    }

    public Link(String srcMacAddress, int destRouterId, List<Router> routers) {
        this.srcMacAddress = srcMacAddress;
        this.destRouterId = destRouterId;
        this.routers = routers;
    }

    /**
     * Take the MAC address of the destination router, or null when it is not in the network.
     */
    public void refreshTargetMacAddress() {
        // Cleared first, so an address from an earlier refresh does not stay once the destination
        // router has left the list.
        destMacAddress = null;
        for (Router router : routers) {
            if (router.getID() == destRouterId) {
                // There is no break: if two routers share the id, the last one wins.
                destMacAddress = router.getMacExAddr();
            }
        }
    }

    public String getSrcMacAddress() {
        return srcMacAddress;
    }

    public String getDestMacAddress() {
        return destMacAddress;
    }
}
