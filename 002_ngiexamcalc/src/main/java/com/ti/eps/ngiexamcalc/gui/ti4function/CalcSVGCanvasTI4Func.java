/*
 * Supplies the four-function calculator's parts of the shared SVG keypad canvas. The constructor
 * runs the base init, which calls loadSVG to load this model's keypad image. After rendering,
 * getCalcScreenCoordinates gives the screen area in canvas pixels. findKeyCode maps key ids to
 * this model's key codes.
 */
package com.ti.eps.ngiexamcalc.gui.ti4function;

import com.ti.eps.ngiexamcalc.calcs.ti4function.TI4FunctionKeys;
import com.ti.eps.ngiexamcalc.gui.CalcPane;
import com.ti.eps.ngiexamcalc.gui.CalcSVGCanvas;
import com.ti.eps.ngiexamcalc.gui.exceptions.InvalidKeyCodeException;
import com.ti.eps.ngiexamcalc.utils.ResourceManagement;

import java.awt.Rectangle;

import org.apache.batik.swing.svg.JSVGComponent;

/**
 * Keypad canvas of the four-function calculator.
 */
public class CalcSVGCanvasTI4Func extends CalcSVGCanvas {

	private static final long serialVersionUID = 683302974258473564L;
	public static final double SVG_ASPECT_RATIO = 1.74;
    
    public CalcSVGCanvasTI4Func( CalcPane ownerCalcPane ) {
        // Init canvas
        init( ownerCalcPane );
    }

    @Override
    protected void loadSVG() {
        // Attempt to load svg file
        setURI( this.getClass().getResource( "/resources/svgs/" + ResourceManagement.getString("keypad.window.image4fun") ).toString() );

        // Keeps the document dynamic so later attribute changes on keys are repainted.
        setDocumentState(JSVGComponent.ALWAYS_DYNAMIC);
    }

    public Rectangle getCalcScreenCoordinates() {

        // Until rendering completes the screen element and transform are not usable, so an empty
        // rectangle is returned.
        if ( !readyToUpdateSVG ) return new Rectangle( 0, 0, 0, 0 );
        double x, y;
        double scale = getViewBoxTransform().getScaleX();
        // The horizontal scale is used for both axes; e.g. y="30", scale 2, translate 5 gives 65.
        x = Integer.parseInt( calcScreenSVGElement.getAttribute( "x" ) ) * scale + getViewBoxTransform().getTranslateX();
        y = Integer.parseInt( calcScreenSVGElement.getAttribute( "y" ) ) * scale + getViewBoxTransform().getTranslateY();
        // The screen is a fixed 128 by 20 SVG units, e.g. 256 by 40 pixels at scale 2.
        return new Rectangle( (int)x, (int)y, (int)( 128 * scale ), (int)( 20 * scale ) );
    }

    /**
     * @throws com.ti.eps.ngiexamcalc.gui.exceptions.InvalidKeyCodeException
     */
    protected int findKeyCode( String key ) throws InvalidKeyCodeException {

        // Case-insensitive linear search; the first matching identifier wins.
        for ( TI4FunctionKeys ti4Func_key: TI4FunctionKeys.values() ) {
            if ( key.equalsIgnoreCase( ti4Func_key.identifier() ) ) {
                return ti4Func_key.code();
            }
        }
        throw new InvalidKeyCodeException();
    }

}
