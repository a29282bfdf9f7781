package com.ti.eps.ngiexamcalc.calcs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The arithmetic engine that every calculator shares, and the image of its screen.
 * Operations are worked left to right as pressed; a division by zero or the root of a
 * negative number shows Error until CLEAR.
 */
public abstract class Calculator {

    private static final Color LCD_COLOR = new Color(0xC8, 0xD4, 0xB8);

    /** The screen, redrawn after each key. */
    private final BufferedImage screen;

    /** The number being typed, or null when the next digit starts a new one. */
    private String entry;

    /** The number shown. */
    private double shown;

    /** Left operand of the pending operation. */
    private double accumulator;

    /** Operation key waiting for its right operand, or null. */
    private String pendingKey;

    /** Whether the shown number was typed or worked out since the last operation key. */
    private boolean newOperand;

    private boolean error;

    private boolean secondMode;

    private boolean ended;

    /**
     * Draws the starting screen, "0", so getScreen never returns a blank image.
     */
    protected Calculator(int screenWidth, int screenHeight) {
        screen = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB);
        drawScreen();
    }

    /**
     * The identifier of the key with the given code, or null when this calculator has no such key.
     */
    protected abstract String keyIdentifier(int code);

    /**
     * Presses a key by its code. KEY_2ND toggles 2nd mode; any other key ends it.
     */
    public synchronized void pressKey(int code) {
        String key = keyIdentifier(code);
        // Unknown codes and every key after destroy change nothing, not even 2nd mode.
        if (ended || key == null) {
            return;
        }
        boolean second = secondMode;
        // 2nd mode stays on only after a KEY_2ND that found it off, and any other key ends it. The
        // key itself is worked out with the mode it found, kept in second.
        secondMode = "KEY_2ND".equals(key) && !second;

        // CLEAR is taken even in Error and is the only way out of it.
        if ("KEY_CLEAR".equals(key)) {
            entry = null;
            pendingKey = null;
            shown = accumulator = 0;
            newOperand = error = false;
        } else if (!error) {
            press(key, second);
        }
        drawScreen();
    }

    private void press(String key, boolean second) {
        switch (key) {
            case "KEY_DOT":
                // A dot that starts a number puts a 0 in front, so ".5" shows "0.5".
                if (entry == null) {
                    type("0");
                }
                // A second dot in the same number is ignored.
                if (entry.indexOf('.') < 0) {
                    entry += ".";
                }
                break;
            case "KEY_PLUS":
            case "KEY_MINUS":
            case "KEY_MULTIPLY":
            case "KEY_DIVIDE":
                operate(key);
                break;
            case "KEY_ENTER":
            case "KEY_EQUALS":
                operate(null);
                break;
            case "KEY_NEG":
                if (entry == null) {
                    show(-shown);
                } else {
                    // While typing, the sign is toggled in the text so the typed digits stay on
                    // the screen, e.g. "5" becomes "-5".
                    entry = entry.startsWith("-") ? entry.substring(1) : "-" + entry;
                    shown = -shown;
                }
                break;
            case "KEY_SQUARE":
                show(second ? Math.sqrt(shown) : shown * shown);
                break;
            case "KEY_SQRT":
                show(Math.sqrt(shown));
                break;
            default:
                // Other keys, such as KEY_2ND, do nothing here.
                if (key.matches("KEY_[0-9]")) {
                    type(key.substring(4));
                }
        }
    }

    private void type(String digit) {
        if (entry == null) {
            entry = "";
        } else if ("0".equals(entry) || "-0".equals(entry)) {
            entry = entry.substring(0, entry.length() - 1);
        }
        entry += digit;
        shown = Double.parseDouble(entry);
        newOperand = true;
    }

    /**
     * Works out the pending operation, if a new operand was given for it, and makes nextKey pending.
     */
    private void operate(String nextKey) {
        // Without a new operand, the key only replaces the pending one, so 2 PLUS MINUS 3 ENTER
        // gives -1. For 2 PLUS 3 MULTIPLY 4 ENTER, 5 is worked out at MULTIPLY and 20 at ENTER.
        if (pendingKey == null || newOperand) {
            if (pendingKey != null) {
                show(calculate(accumulator, pendingKey, shown));
            }
            accumulator = shown;
        }
        pendingKey = nextKey;
        entry = null;
        newOperand = false;
    }

    private static double calculate(double left, String key, double right) {
        switch (key) {
            case "KEY_PLUS":
                return left + right;
            case "KEY_MINUS":
                return left - right;
            case "KEY_MULTIPLY":
                return left * right;
            // Only KEY_DIVIDE gets here. Division by zero gives infinity or NaN, which show turns
            // into Error.
            default:
                return left / right;
        }
    }

    private void show(double value) {
        shown = value;
        // NaN comes from the root of a negative number and infinity from division by zero.
        error = Double.isNaN(value) || Double.isInfinite(value);
        entry = null;
        // A result counts as the operand of a pending operation, so 4 PLUS 9 SQRT EQUALS gives 7.
        newOperand = true;
    }

    private String display() {
        if (error) {
            return "Error";
        }
        if (entry != null) {
            return entry;
        }
        // The exact binary value is rounded to 10 significant digits, so 0.1 + 0.2 shows "0.3".
        // toPlainString never uses an exponent.
        return new BigDecimal(shown).round(new MathContext(10)).stripTrailingZeros().toPlainString();
    }

    private void drawScreen() {
        int width = screen.getWidth();
        int height = screen.getHeight();
        Graphics2D g = screen.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(LCD_COLOR);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        if (secondMode) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
            g.drawString("2nd", 4, 12);
        }
        // Half the screen height, but at least 14: 40 on an 80-pixel screen and 14 on a 20-pixel
        // one.
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, Math.max(height / 2, 14)));
        FontMetrics metrics = g.getFontMetrics();
        String text = display();
        // Right-aligned 4 pixels from the edge, with the glyphs centred vertically.
        g.drawString(text, width - 4 - metrics.stringWidth(text), (height + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
    }

    /**
     * The current screen.
     */
    public BufferedImage getScreen() {
        // The same image every time, redrawn in place after each key.
        return screen;
    }

    public boolean is2ndMode() {
        return secondMode;
    }

    /**
     * Ends the calculator: it takes no more keys.
     */
    public synchronized void destroy() {
        // The last screen stays as it was.
        ended = true;
    }
}
