/*
 * Three device roles; ThreadDevice.setType maps each to a CSS icon class.
 */
package com.st.mtt.bletooljavafxui;

public enum ThreadDeviceType {
    LEADER,
    ROUTER,
    CHILD
}
