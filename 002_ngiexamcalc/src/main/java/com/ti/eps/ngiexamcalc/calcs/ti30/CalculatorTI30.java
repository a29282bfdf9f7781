package com.ti.eps.ngiexamcalc.calcs.ti30;

import com.ti.eps.ngiexamcalc.calcs.Calculator;
import com.ti.eps.ngiexamcalc.calcs.exceptions.CalculatorException;

import java.awt.image.BufferedImage;

/**
 * The TI-30, with a 192 by 80 screen.
 */
public class CalculatorTI30 extends Calculator {

    public CalculatorTI30() throws CalculatorException {
        // The socket test expects exactly these 192 by 80 screens.
        super(192, 80);
    }

    @Override
    protected String keyIdentifier(int code) {
        // Codes are ordinals; a code of no key gives null, which pressKey ignores.
        for (TI30Keys key : TI30Keys.values()) {
            if (key.code() == code) {
                return key.identifier();
            }
        }
        return null;
    }

    /**
     * Presses the key whose identifier matches the name, ignoring case.
     *
     * @return the screen after the key
     * @throws CalculatorException when no key has that name
     */
    public BufferedImage pressKeyByString(String name) throws CalculatorException {
        for (TI30Keys key : TI30Keys.values()) {
            // Case is ignored, so "key_7" presses KEY_7.
            if (key.identifier().equalsIgnoreCase(name)) {
                pressKey(key.code());
                return getScreen();
            }
        }
        throw new CalculatorException("Unknown key: " + name);
    }
}
