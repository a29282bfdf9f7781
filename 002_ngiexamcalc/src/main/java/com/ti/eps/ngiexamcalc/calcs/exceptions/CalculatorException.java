package com.ti.eps.ngiexamcalc.calcs.exceptions;

/**
 * A calculator could not be started or could not take a key.
 */
public class CalculatorException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is carried, never a cause.
     */
    public CalculatorException(String message) {
        super(message);
    }
}
