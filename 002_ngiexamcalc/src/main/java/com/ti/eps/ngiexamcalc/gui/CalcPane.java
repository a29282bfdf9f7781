package com.ti.eps.ngiexamcalc.gui;

import com.ti.eps.ngiexamcalc.calcs.Calculator;
import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;
import com.ti.eps.ngiexamcalc.gui.ti30.CalcSVGCanvasTI30;
import com.ti.eps.ngiexamcalc.gui.ti4function.CalcSVGCanvasTI4Func;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A calculator and its keypad canvas, with the calculator's screen shown over the keypad's screen area.
 */
public class CalcPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Calculator calculator;

    private final CalcSVGCanvas canvas;

    /** The calculator's screen, a child of the canvas laid over its SEC_CALCSCREEN rect. */
    private final JLabel calcScreen = new JLabel();

    /** The host's listeners of key presses. */
    private final List<ActionListener> externalListeners = new CopyOnWriteArrayList<ActionListener>();

    /**
     * @param calculator a CalculatorTI30, or a CalculatorTI4Function
     */
    public CalcPane(Calculator calculator) {
        super(new BorderLayout());
        this.calculator = calculator;
        // Any calculator that is not a CalculatorTI30 gets the four-function keypad.
        canvas = calculator instanceof CalculatorTI30 ? new CalcSVGCanvasTI30(this) : new CalcSVGCanvasTI4Func(this);
        canvas.add(calcScreen);
        add(canvas, BorderLayout.CENTER);
    }

    public Calculator getCalculator() {
        return calculator;
    }

    public CalcSVGCanvas getCanvas() {
        return canvas;
    }

    /**
     * Does not repaint; call repaintCalcScreen afterwards to show the new screen.
     */
    public void sendKeyToCalc(int keyCode) {
        calculator.pressKey(keyCode);
    }

    /**
     * Paints the calculator's current screen into the canvas's screen area, on the Swing event thread.
     */
    public void repaintCalcScreen() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Rectangle area = canvas.getCalcScreenCoordinates();
                // Bounds are set before the check, so an empty area also shrinks the label to
                // nothing.
                calcScreen.setBounds(area);
                if (area.isEmpty()) {
                    return;
                }
                // A new scaled copy each time, e.g. 192 by 80 stretched to the area. The label
                // then gets a new icon instead of an image that changes under it.
                BufferedImage image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(calculator.getScreen(), 0, 0, area.width, area.height, null);
                g.dispose();
                calcScreen.setIcon(new ImageIcon(image));
            }
        });
    }

    public void addActionListener(ActionListener listener) {
        externalListeners.add(listener);
    }

    public void notifyExternalListeners(ActionEvent event) {
        for (ActionListener listener : externalListeners) {
            listener.actionPerformed(event);
        }
    }
}
