/*
 * Supplies the TI-30 parts of the shared SVG keypad canvas. The constructor runs the base init,
 * which calls loadSVG to load the keypad image named in the resources. After rendering,
 * getCalcScreenCoordinates maps the screen rectangle into canvas pixels. findKeyCode turns a key
 * id into the code sent to the calculator.
 */
package com.ti.eps.ngiexamcalc.gui.ti30;

import com.ti.eps.ngiexamcalc.calcs.ti30.TI30Keys;
import com.ti.eps.ngiexamcalc.gui.CalcPane;
import com.ti.eps.ngiexamcalc.gui.CalcSVGCanvas;
import com.ti.eps.ngiexamcalc.gui.exceptions.InvalidKeyCodeException;
import com.ti.eps.ngiexamcalc.utils.ResourceManagement;

import java.awt.Rectangle;

import org.apache.batik.swing.svg.JSVGComponent;

/**
 * Keypad canvas of the TI-30.
 */
public class CalcSVGCanvasTI30 extends CalcSVGCanvas {

	private static final long serialVersionUID = -6071156980851802589L;
    
	public static final double SVG_ASPECT_RATIO = 1.66;

    public CalcSVGCanvasTI30( CalcPane ownerCalcPane ) {
        // Init canvas
        init( ownerCalcPane );
    }

    @Override
    protected void loadSVG() {
        // Attempt to load svg file
        setURI( this.getClass().getResource( "/resources/svgs/" + ResourceManagement.getString("keypad.window.image") ).toString() );

        // A dynamic document lets later DOM edits, such as key fill colours or the branding
        // display, be redrawn.
        setDocumentState(JSVGComponent.ALWAYS_DYNAMIC);
    }

    public Rectangle getCalcScreenCoordinates() {
        // Not rendered yet
        if ( !readyToUpdateSVG ) return new Rectangle( 0, 0, 0, 0 );

        double x, y;
        double scale = getViewBoxTransform().getScaleX();
        // The attribute must be a whole number or parseInt throws; e.g. x="40", scale 0.5,
        // translate 10 gives 30.
        x = Integer.parseInt( calcScreenSVGElement.getAttribute( "x" ) ) * scale + getViewBoxTransform().getTranslateX();
        y = Integer.parseInt( calcScreenSVGElement.getAttribute( "y" ) ) * scale + getViewBoxTransform().getTranslateY();

        // Size is a fixed 192 by 80 SVG units times scale, e.g. 96 by 40 at scale 0.5.
        return new Rectangle( (int)x, (int)y, (int)( 192 * scale ), (int)( 80 * scale ) );
    }

    /**
     * @throws com.ti.eps.ngiexamcalc.gui.exceptions.InvalidKeyCodeException
     */
    protected int findKeyCode( String key ) throws InvalidKeyCodeException {

        for ( TI30Keys ti30key: TI30Keys.values() ) {
            if ( key.equalsIgnoreCase( ti30key.identifier() ) ) {
                return ti30key.code();
            }
        }
        // handleKey logs this and tries the button's next key id.
        throw new InvalidKeyCodeException();
    }

}
