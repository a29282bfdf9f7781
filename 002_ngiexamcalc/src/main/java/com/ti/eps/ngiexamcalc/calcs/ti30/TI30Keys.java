package com.ti.eps.ngiexamcalc.calcs.ti30;

/**
 * Keys of the TI-30. The identifier is also the id of the key's group in the keypad SVG.
 */
public enum TI30Keys {
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9,
    KEY_DOT, KEY_PLUS, KEY_MINUS, KEY_MULTIPLY, KEY_DIVIDE,
    KEY_NEG, KEY_SQUARE, KEY_ENTER, KEY_CLEAR, KEY_2ND;

    public String identifier() {
        return name();
    }

    /**
     * Codes are ordinals, so reordering the constants changes the code of every key.
     */
    public int code() {
        return ordinal();
    }
}
