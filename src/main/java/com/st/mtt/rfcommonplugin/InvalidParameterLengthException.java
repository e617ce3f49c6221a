package com.st.mtt.rfcommonplugin;

/**
 * A parameter value does not fit its length.
 */
public class InvalidParameterLengthException extends Exception {

    /**
     * Exception is serializable, and the fixed id keeps its serial form stable.
     */
    private static final long serialVersionUID = 1L;

    public InvalidParameterLengthException(String msg) {
        super(msg);
    }
}
