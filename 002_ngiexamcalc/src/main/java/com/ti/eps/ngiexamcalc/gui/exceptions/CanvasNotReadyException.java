package com.ti.eps.ngiexamcalc.gui.exceptions;

/**
 * The keypad SVG is not rendered yet, so its document may not be changed.
 */
public class CanvasNotReadyException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * ClickListener logs this exception and drops the event.
     */
    public CanvasNotReadyException(String message) {
        super(message);
    }
}
