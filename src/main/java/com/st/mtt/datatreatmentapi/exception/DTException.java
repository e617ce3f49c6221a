package com.st.mtt.datatreatmentapi.exception;

/**
 * Error raised by the data treatment API (unchecked).
 */
public class DTException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DTException(String msg) {
        // Unchecked, so callers need not declare or catch it.
        super(msg);
    }
}
