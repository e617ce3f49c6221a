package com.st.mtt.rfthreadplugin.explorer;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread network found by the explorer: its routers, their children and links, and the board the
 * tool is connected to. It goes to the user interface as JSON.
 */
public class Network {

    private List<Router> routerList = new ArrayList<>();
    private String meshPrefix = "";
    private int connectedId;
    private int connectedParentId;

    public Network() {
    }

    public List<Router> getRouterList() {
        return routerList;
    }

    public String getMeshPrefix() {
        return meshPrefix;
    }

    public int getConnectedId() {
        return connectedId;
    }

    public int getConnectedParentId() {
        return connectedParentId;
    }

    /**
     * @param routerIds the "router list" line: decimal router ids separated by spaces
     */
    public void rList(String routerIds) {
        // Trimmed so split gives no empty leading token. Each call appends, so calling it twice
        // duplicates the routers.
        for (String id : routerIds.trim().split("\\s+")) {
            routerList.add(new Router(Integer.parseInt(id)));
        }
    }

    /**
     * @param rloc16 RLOC16 of the connected board, 4 hex digits; a child has a non-zero child id
     */
    public void rloc16(String rloc16) {
        // Bits 15-10 are the router id and bits 8-0 the child id. "0401" is child 1 of router 1;
        // "0800" is router 2 with parent -1.
        int rloc = Integer.parseInt(rloc16, 16);
        if ((rloc & 0x1FF) != 0) {
            connectedParentId = rloc >> 10;
            connectedId = rloc & 0x1FF;
        } else {
            connectedId = rloc >> 10;
            connectedParentId = -1;
        }
    }

    /**
     * @param ipAddr a mesh-local address; its first four groups are the mesh prefix
     */
    public void ipAddr(String ipAddr) {
        String[] groups = ipAddr.trim().split(":");
        // The first four groups must be written out; with fewer than four this throws
        // ArrayIndexOutOfBoundsException.
        meshPrefix = String.join(":", groups[0], groups[1], groups[2], groups[3]);
    }

    /**
     * @param links     route data without its sequence byte: a 64-bit router mask in hex, then one
     *                  route byte per router of the mask; a non-zero link quality is a direct link
     * @param routerIdx index of the router that sent them
     */
    public void linkSetting(String links, int routerIdx) {
        // routerIdx indexes routerList in rList order; it is not a router id.
        Router router = routerList.get(routerIdx);
        int routeIndex = 0;
        for (int bit = 0; bit < 64; bit++) {
            // Mask bytes are read most significant bit first, so bit 0 is 0x80 of the first byte.
            // Mask "C000000000000000" selects routers 0 and 1.
            int maskByte = Integer.parseInt(links.substring(bit / 8 * 2, bit / 8 * 2 + 2), 16);
            if ((maskByte & (0x80 >> (bit % 8))) != 0) {
                // 16 skips the 8 mask bytes; the route bytes follow in the order of the set bits.
                int offset = 16 + routeIndex * 2;
                int route = Integer.parseInt(links.substring(offset, offset + 2), 16);
                // Only the high nibble is tested, and the router's own bit never makes a link.
                if ((route & 0xF0) != 0 && bit != router.getID()) {
                    // The source MAC is copied now, so setMacExAddr must run on this router first.
                    // The destination MAC stays null until refreshTargetMacAddress.
                    router.getLinkList().add(new Link(router.getMacExAddr(), bit, routerList));
                }
                routeIndex++;
            }
        }
    }

    /**
     * @param leaderHex leader router id, 2 hex digits
     */
    public void leaderSetting(String leaderHex) {
        int leaderId = Integer.parseInt(leaderHex, 16);
        for (Router router : routerList) {
            // Every router's role is overwritten: -1 for the leader, 0 for all others.
            router.setRole(router.getID() == leaderId ? -1 : 0);
        }
    }

    /**
     * @param children  child table: its length byte, then 3 bytes per child whose first 16 bits end
     *                  with the 9-bit child id
     * @param routerIdx index of the parent router
     */
    public void childrenSetting(String children, int routerIdx) {
        Router router = routerList.get(routerIdx);
        // Starts at 2 to skip the length byte and takes 6 hex digits per child. A partial last
        // entry is ignored.
        for (int i = 2; i + 6 <= children.length(); i += 6) {
            int childId = Integer.parseInt(children.substring(i, i + 4), 16) & 0x1FF;
            // For router 1 and child 3, (1 << 10) | 3 = 0x403, which is written "403", lowercase
            // and unpadded.
            router.getChList().add(new Child(childId, router.getID(),
                    Integer.toHexString((router.getID() << 10) | childId)));
        }
    }
}
