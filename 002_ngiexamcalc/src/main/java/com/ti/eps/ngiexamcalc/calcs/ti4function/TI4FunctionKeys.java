package com.ti.eps.ngiexamcalc.calcs.ti4function;

/**
 * Keys of the four-function calculator. The identifier is also the id of the key's group in the keypad SVG.
 */
public enum TI4FunctionKeys {
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9,
    KEY_DOT, KEY_PLUS, KEY_MINUS, KEY_MULTIPLY, KEY_DIVIDE,
    KEY_SQRT, KEY_EQUALS, KEY_CLEAR;

    public String identifier() {
        return name();
    }

    /**
     * Codes are ordinals, so reordering the constants changes every key's code.
     */
    public int code() {
        return ordinal();
    }
}
