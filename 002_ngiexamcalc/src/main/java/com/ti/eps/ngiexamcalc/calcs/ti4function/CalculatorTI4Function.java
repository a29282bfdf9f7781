/*
 * Fits the Calculator engine to the four-function keypad by resolving key codes through
 * TI4FunctionKeys.
 */
package com.ti.eps.ngiexamcalc.calcs.ti4function;

import com.ti.eps.ngiexamcalc.calcs.Calculator;

/**
 * The four-function calculator, with a 128 by 20 screen.
 */
public class CalculatorTI4Function extends Calculator {

    public CalculatorTI4Function() {
        super(128, 20);
    }

    @Override
    protected String keyIdentifier(int code) {
        // Codes are enum ordinals 0 to 17, so 19 finds no key and yields null, which pressKey
        // ignores.
        for (TI4FunctionKeys key : TI4FunctionKeys.values()) {
            if (key.code() == code) {
                return key.identifier();
            }
        }
        return null;
    }
}
