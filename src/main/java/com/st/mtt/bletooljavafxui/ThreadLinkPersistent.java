/*
 * Holds the source and target MAC address strings of one link as fixed values that are set once in
 * the constructor.
 */
package com.st.mtt.bletooljavafxui;

public class ThreadLinkPersistent {

    private final String srcMacAddress;
    private final String targetMacAddress;

    public ThreadLinkPersistent(String _srcMacAddress, String _targetMacAddress) {
        srcMacAddress = _srcMacAddress;
        targetMacAddress = _targetMacAddress;
    }

    public String getSrcMacAddress() {
        return srcMacAddress;
    }

    public String getTargetMacAddress() {
        return targetMacAddress;
    }
}
