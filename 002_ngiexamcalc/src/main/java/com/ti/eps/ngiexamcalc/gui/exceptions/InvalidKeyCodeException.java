package com.ti.eps.ngiexamcalc.gui.exceptions;

/**
 * A key id names no key of the calculator.
 */
public class InvalidKeyCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed and does not carry the key id.
     */
    public InvalidKeyCodeException() {
        super("No key code for this key id");
    }
}
