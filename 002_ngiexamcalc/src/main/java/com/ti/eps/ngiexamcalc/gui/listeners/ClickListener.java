package com.ti.eps.ngiexamcalc.gui.listeners;

import com.ti.eps.ngiexamcalc.gui.CalcSVGCanvas;
import com.ti.eps.ngiexamcalc.gui.exceptions.CanvasNotReadyException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Mouse listener of one key group of the keypad SVG: highlights the key while it is pressed and
 * hands the press to the canvas.
 */
public class ClickListener implements EventListener {

    private static final Logger LOGGER = Logger.getLogger(ClickListener.class.getCanonicalName());

    private final Element keyGroup;

    private final CalcSVGCanvas canvas;

    /** The group's first shape, the one that is highlighted. */
    private Element shape;

    /** The shape's own fill, restored on release. */
    private String fill;

    public ClickListener(Element keyGroup, CalcSVGCanvas canvas) {
        this.keyGroup = keyGroup;
        this.canvas = canvas;
        // Text nodes are skipped, and the loop stops at the first element. With no element child,
        // shape and fill stay null.
        for (Node child = keyGroup.getFirstChild(); child != null && shape == null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                shape = (Element) child;
                fill = shape.getAttribute("fill");
            }
        }
    }

    public String[] getKeyIds() {
        return new String[] { keyGroup.getAttribute("id") };
    }

    public boolean isEnabled() {
        // A key is enabled unless the attribute is exactly "false", so a key without the attribute
        // is enabled.
        return !"false".equals(keyGroup.getAttribute("enabled"));
    }

    public boolean is2ndModeEnabled() {
        // Only an exact "true" lets a key through in 2nd mode.
        return "true".equals(keyGroup.getAttribute("enabled2nd"));
    }

    @Override
    public void handleEvent(Event evt) {
        try {
            if ("mousedown".equals(evt.getType())) {
                canvas.activateDeactivateButton(shape, true, fill);
                // The key is highlighted before the press is handed on.
                canvas.handleKey(this);
            } else {
                // Any event type other than mousedown restores the fill.
                canvas.activateDeactivateButton(shape, false, fill);
            }
        } catch (CanvasNotReadyException cnre) {
            LOGGER.log(Level.WARNING, cnre.getMessage(), cnre);
        }
    }
}
