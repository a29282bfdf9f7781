/*
 * Runs the keypad panes in a shown window and follows a DOM mouse event on a key group through to
 * the calculator and the pane's action listeners. show builds the pane on the Swing thread and
 * waits for the SVG to render. dispatch then fires events on Batik's update thread, where the
 * document may be touched. After each test, the window that show built is disposed.
 */
package com.ti.eps.ngiexamcalc.gui;

import static com.ti.eps.ngiexamcalc.calcs.CalculatorTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.eps.ngiexamcalc.calcs.Calculator;
import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;
import com.ti.eps.ngiexamcalc.calcs.ti30.TI30Keys;
import com.ti.eps.ngiexamcalc.calcs.ti4function.CalculatorTI4Function;
import com.ti.eps.ngiexamcalc.calcs.ti4function.TI4FunctionKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * The keypad panes in a shown window, driven by DOM events as Batik delivers a click.
 */
public class CalcPaneTest {

    /**
     * Filled by the pane's listener; poll returns null at once when it is empty, so each check
     * assumes delivery finished before dispatch returned.
     */
    private final BlockingQueue<String> keyEvents = new LinkedBlockingQueue<String>();

    /**
     * Set by show on the event thread and disposed after each test.
     */
    private JFrame frame;

    @After
    public void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    @Test
    public void ti30PaneRegistersHighlightsAndSendsKeys() throws Exception {
        CalcPane pane = show(new CalculatorTI30());
        CalcSVGCanvas canvas = pane.getCanvas();

        Set<String> ids = new HashSet<String>();
        for (TI30Keys key : TI30Keys.values()) {
            ids.add(key.identifier());
        }
        // The canvas must register exactly the TI-30 enum identifiers, with none missing and none
        // extra.
        assertEquals(ids, canvas.getKeys().keySet());
        // A non-empty rectangle shows that the SVG's screen area was found.
        assertFalse(canvas.getCalcScreenCoordinates().isEmpty());

        // The highlighted shape is the first rect in the KEY_7 group; its fill is saved to check
        // that release restores it.
        Element shape = (Element) canvas.getSVGDocument().getElementById("KEY_7").getElementsByTagName("rect").item(0);
        String fill = shape.getAttribute("fill");
        dispatch(pane, "KEY_7", "mousedown");
        assertEquals("KEY_7", keyEvents.poll());
        // mousedown both paints the shape ORANGE and presses 7, so the pane's screen must match a
        // fresh TI-30 after KEY_7.
        assertEquals("ORANGE", shape.getAttribute("fill"));
        int[] seven = pixels(new CalculatorTI30().pressKeyByString("KEY_7"));
        assertArrayEquals(seven, pixels(pane.getCalculator().getScreen()));
        dispatch(pane, "KEY_7", "mouseup");
        assertEquals(fill, shape.getAttribute("fill"));

        dispatch(pane, "KEY_2ND", "mousedown");
        assertEquals("KEY_2ND", keyEvents.poll());
        // In 2nd mode, a key group without enabled2nd is not passed on: no action event, and the
        // calculator stays in 2nd mode because it received no key.
        dispatch(pane, "KEY_7", "mousedown");
        assertTrue("a key without enabled2nd was sent in 2nd mode", keyEvents.isEmpty());
        assertTrue(pane.getCalculator().is2ndMode());

        // showBranding changes the SVG document, so it runs on the update queue and this thread
        // waits for it before reading the display attribute.
        canvas.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(new Runnable() {
            public void run() {
                pane.getCanvas().showBranding(false);
            }
        });
        assertEquals("none", canvas.getSVGDocument().getElementById("BRANDING").getAttribute("display"));
    }

    @Test
    public void fourFunctionPaneSendsAKey() throws Exception {
        CalcPane pane = show(new CalculatorTI4Function());
        // One mousedown on KEY_9 must reach the four-function calculator with that calculator's
        // own code.
        dispatch(pane, "KEY_9", "mousedown");
        CalculatorTI4Function nine = new CalculatorTI4Function();
        nine.pressKey(TI4FunctionKeys.KEY_9.code());
        assertArrayEquals(pixels(nine.getScreen()), pixels(pane.getCalculator().getScreen()));
    }

    private CalcPane show(final Calculator calculator) throws Exception {
        // The one-element array lets the anonymous Runnable hand the pane back to this thread.
        final CalcPane[] pane = new CalcPane[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane[0] = new CalcPane(calculator);
                pane[0].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        keyEvents.add(e.getActionCommand());
                    }
                });
                frame = new JFrame();
                frame.add(pane[0]);
                frame.setSize(300, 500);
                frame.setVisible(true);
            }
        });
        // Rendering is asynchronous, so this polls every 50 ms for up to 30 seconds before
        // failing.
        long deadline = System.currentTimeMillis() + 30000;
        while (!pane[0].getCanvas().isReadyToUpdateSVG() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue("the keypad was not rendered", pane[0].getCanvas().isReadyToUpdateSVG());
        return pane[0];
    }

    /** Dispatches a DOM event on the key's group in the canvas's update-manager thread. */
    private static void dispatch(final CalcPane pane, final String keyId, final String type) throws Exception {
        pane.getCanvas().getUpdateManager().getUpdateRunnableQueue().invokeAndWait(new Runnable() {
            public void run() {
                // A generic bubbling, cancelable event is dispatched on the key's group element,
                // so the group's listener receives the given type string.
                Event event = ((DocumentEvent) pane.getCanvas().getSVGDocument()).createEvent("Events");
                event.initEvent(type, true, true);
                ((EventTarget) pane.getCanvas().getSVGDocument().getElementById(keyId)).dispatchEvent(event);
            }
        });
    }
}
