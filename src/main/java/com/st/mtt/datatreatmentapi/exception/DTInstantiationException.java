package com.st.mtt.datatreatmentapi.exception;

/**
 * Error raised when a data treatment object cannot be built.
 */
public class DTInstantiationException extends DTException {

    private static final long serialVersionUID = 1L;

    public DTInstantiationException(String msg) {
        // Catching DTException also catches this one.
        super(msg);
    }
}
