/*
 * Builds a demo window on the Swing event thread with a TI-30 pane and a four-function pane side
 * by side. Both panes report pressed keys to one shared listener that prints the action command.
 */
package com.ti.eps.ngiexamcalc.gui;

import com.ti.eps.ngiexamcalc.calcs.exceptions.CalculatorException;
import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;
import com.ti.eps.ngiexamcalc.calcs.ti4function.CalculatorTI4Function;
import com.ti.eps.ngiexamcalc.gui.ti30.CalcSVGCanvasTI30;
import com.ti.eps.ngiexamcalc.gui.ti4function.CalcSVGCanvasTI4Func;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example host: one window with a TI-30 pane and a four-function pane, printing each key event.
 */
public class CalcPaneExample {

    public static void main(String[] args) {
        // All frame and component building runs inside invokeLater, so Swing is touched only on
        // the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Keypads");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new GridLayout(1, 2));
                // One listener serves both panes and prints only the action command, so the output
                // does not say which pane sent the key.
                ActionListener printer = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("Key: " + e.getActionCommand());
                    }
                };
                // The TI-30 constructor declares CalculatorException; if it throws, the window
                // still opens with only the four-function pane.
                try {
                    CalcPane ti30 = new CalcPane(new CalculatorTI30());
                    ti30.addActionListener(printer);
                    // The height is the 300-pixel width times the keypad's aspect ratio, truncated
                    // by the int cast, so the pane keeps the SVG's proportions.
                    ti30.setPreferredSize(new Dimension(300, (int) (300 * CalcSVGCanvasTI30.SVG_ASPECT_RATIO)));
                    frame.add(ti30);
                } catch (CalculatorException ce) {
                    System.err.println("TI-30 cannot start: " + ce.getMessage());
                }
                CalcPane fourFunction = new CalcPane(new CalculatorTI4Function());
                fourFunction.addActionListener(printer);
                fourFunction.setPreferredSize(new Dimension(300, (int) (300 * CalcSVGCanvasTI4Func.SVG_ASPECT_RATIO)));
                frame.add(fourFunction);
                // pack sizes the frame from the preferred sizes set above, before the frame is
                // shown.
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
