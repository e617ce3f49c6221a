package com.st.mtt.rfcommonplugin;

/**
 * Outcome of a device operation.
 */
public enum OpStatus {
    /**
     * RfDevice returns FAILURE when the link does not open, or on close with no port open.
     */
    SUCCESS, FAILURE
}
