/*
 * Loads the keypad bundle once, at class initialization, and exposes lookups through a static
 * getter.
 */
package com.ti.eps.ngiexamcalc.utils;

import java.util.ResourceBundle;

/**
 * Values of resources/keypad.properties, beside the keypad SVGs.
 */
public final class ResourceManagement {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("resources.keypad");

    private ResourceManagement() {
    }

    public static String getString(String key) {
        // ResourceBundle throws MissingResourceException for an absent key.
        return BUNDLE.getString(key);
    }
}
