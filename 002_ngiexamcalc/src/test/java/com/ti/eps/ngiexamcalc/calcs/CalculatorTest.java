/*
 * Tests the engine only through its rendered screen. Each case drives a fresh TI-30 by key name
 * and compares its pixels with those of a calculator that typed the expected result; equal pixels
 * mean equal display text.
 */
package com.ti.eps.ngiexamcalc.calcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.eps.ngiexamcalc.calcs.exceptions.CalculatorException;
import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;
import com.ti.eps.ngiexamcalc.calcs.ti4function.CalculatorTI4Function;
import com.ti.eps.ngiexamcalc.calcs.ti4function.TI4FunctionKeys;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * The engine's rules, told by comparing the screen after some keys with the screen after others.
 */
public class CalculatorTest {

    @Test
    public void operationsAreWorkedLeftToRight() throws Exception {
        // Left to right: 2 + 3 gives 5, then 5 × 4 gives 20, so the screen matches typed 2 0
        // rather than 14.
        assertArrayEquals(ti30("2", "0"), ti30("2", "PLUS", "3", "MULTIPLY", "4", "ENTER"));
        // The second MINUS works out 9 − 3 = 6 before 5 is taken, giving 1.
        assertArrayEquals(ti30("1"), ti30("9", "MINUS", "3", "MINUS", "5", "ENTER"));
    }

    @Test
    public void decimalsAndNegation() throws Exception {
        // DOT with no entry starts "0.", and the repeated DOT is ignored, so the operand is 0.25:
        // 1.5 + 0.25 + 1 = 2.75.
        assertArrayEquals(ti30("2", "DOT", "7", "5"), ti30("1", "DOT", "5", "PLUS", "DOT", "DOT", "2", "5", "PLUS", "1", "ENTER"));
        // −5 − 2 = −7, the same text as 7 typed and then negated.
        assertArrayEquals(ti30("7", "NEG"), ti30("5", "NEG", "MINUS", "2", "ENTER"));
    }

    @Test
    public void secondModeTakesTheSquareRootAndEndsAfterOneKey() throws Exception {
        CalculatorTI30 calc = new CalculatorTI30();
        calc.pressKeyByString("KEY_9");
        calc.pressKeyByString("KEY_2ND");
        assertTrue(calc.is2ndMode());
        // In 2nd mode SQUARE takes the root, √9 = 3, and pressKey has already ended 2nd mode.
        calc.pressKeyByString("KEY_SQUARE");
        assertFalse(calc.is2ndMode());
        assertArrayEquals(ti30("3"), pixels(calc.getScreen()));
        // 2nd mode is over, so SQUARE now squares: 3² = 9.
        calc.pressKeyByString("KEY_SQUARE");
        assertArrayEquals(ti30("9"), pixels(calc.getScreen()));
    }

    @Test
    public void errorsHoldUntilClear() throws Exception {
        // 1 ÷ 0 is infinite, which show marks as an error, so the screen differs from the blank
        // start.
        int[] error = ti30("1", "DIVIDE", "0", "ENTER");
        assertFalse(Arrays.equals(ti30(), error));
        // √−4 is NaN and draws the same Error screen.
        assertArrayEquals(error, ti30("4", "NEG", "2ND", "SQUARE"));
        // While in error, every key but CLEAR is dropped.
        assertArrayEquals(error, ti30("1", "DIVIDE", "0", "ENTER", "5", "PLUS"));
        assertArrayEquals(ti30("5"), ti30("1", "DIVIDE", "0", "ENTER", "CLEAR", "5"));
    }

    @Test
    public void fourFunctionTakesItsKeyCodes() {
        CalculatorTI4Function calc = new CalculatorTI4Function();
        for (TI4FunctionKeys key : new TI4FunctionKeys[] { TI4FunctionKeys.KEY_9, TI4FunctionKeys.KEY_SQRT,
                TI4FunctionKeys.KEY_PLUS, TI4FunctionKeys.KEY_1, TI4FunctionKeys.KEY_EQUALS }) {
            // Keys go in by ordinal code through keyIdentifier: √9 = 3, then 3 + 1 = 4.
            calc.pressKey(key.code());
        }
        CalculatorTI4Function four = new CalculatorTI4Function();
        four.pressKey(TI4FunctionKeys.KEY_4.code());
        assertArrayEquals(pixels(four.getScreen()), pixels(calc.getScreen()));
    }

    private static int[] ti30(String... keys) throws CalculatorException {
        CalculatorTI30 calc = new CalculatorTI30();
        for (String key : keys) {
            calc.pressKeyByString("KEY_" + key);
        }
        return pixels(calc.getScreen());
    }

    public static int[] pixels(BufferedImage image) {
        // Reads all pixels row by row as packed RGB ints; the other test classes import this
        // helper.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
