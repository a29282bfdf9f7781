package com.ti.eps.ngiexamcalc.gui;

import com.ti.eps.ngiexamcalc.gui.exceptions.CanvasNotReadyException;
import com.ti.eps.ngiexamcalc.gui.exceptions.InvalidKeyCodeException;
import com.ti.eps.ngiexamcalc.gui.listeners.ClickListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * SVG canvas showing a calculator keypad.
 */
public abstract class CalcSVGCanvas extends JSVGCanvas {

	private static final long serialVersionUID = 8343300379367843467L;

	/**
     * Logger reference.
     */
    private static final Logger LOGGER = Logger.getLogger(CalcSVGCanvas.class.getCanonicalName());

    /**
     * Set once the SVG has been rendered.
     */
    protected boolean readyToUpdateSVG = false;

    /**
     * Registered keys by SVG element id.
     */
    protected Map<String, ClickListener> keys;

    /**
     * Mark branding element on SVG
     */
    protected Element branding;

    /**
     * CalcPane reference
     */
    private CalcPane ownerCalcPane;

    /**
     * CalcScreen element found in SVG file
     */
    protected Element calcScreenSVGElement;

    /**
     * Event listeners.
     */
    private SVGDocumentLoaderAdapter svgDocLoaderAdapter;
    private GVTTreeBuilderAdapter gvtTreeBuilderAdapter;
    private GVTTreeRendererAdapter gvtTreeRendAdapter;
    private UpdateManagerAdapter updateMgrAdapter;  


    /**
     * Order matters: keys must exist and the listeners must be attached before loadSVG, because
     * load completion fills keys and render completion sets the ready flag, and a listener added
     * later could miss them.
     */
    protected void init( CalcPane ownerCalcPane ) {
        // Set owner
        this.ownerCalcPane = ownerCalcPane;

        // Create button data
        keys = new HashMap<String, ClickListener>();

        // Create listeners
        createListeners();

        // Load SVG
        loadSVG();
    }


    /**
     * Create event listeners.
     */
    private void createListeners() {
        // Svg document loading listener
        svgDocLoaderAdapter = new SVGDocumentLoaderAdapter() {
            @Override
            public void documentLoadingStarted( SVGDocumentLoaderEvent e ) {
                LOGGER.log( Level.FINEST, "Loading keypad image..." );
            }
            
            @Override
            public void documentLoadingCompleted( SVGDocumentLoaderEvent e ) {
                // Keys, screen and branding are found here, before the tree is built and rendered,
                // so they are in place by the time readyToUpdateSVG becomes true.
                LOGGER.log( Level.FINE, "Loading keypad image...done" );
                
                // Find elements in the loaded SVG
                findAndRegisterKeys( getSVGDocument() );
            }
        };
        addSVGDocumentLoaderListener( svgDocLoaderAdapter );


        // GVT tree builder listener
        gvtTreeBuilderAdapter = new GVTTreeBuilderAdapter() {
            @Override
            public void gvtBuildStarted( GVTTreeBuilderEvent e ) {
                LOGGER.log( Level.FINEST, "Building keypad tree..." );
            }
            
            @Override
            public void gvtBuildCompleted( GVTTreeBuilderEvent e ) {
                LOGGER.log( Level.FINE, "Building keypad tree...done" );
            }
        };
        addGVTTreeBuilderListener( gvtTreeBuilderAdapter );


        // GVT tree renderer listener
        gvtTreeRendAdapter = new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingPrepare(GVTTreeRendererEvent e)
            {
                LOGGER.log( Level.FINEST, "Rendering Started..." );
            }

            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e)
            {
            	// The flag is set before repaintCalcScreen because getCalcScreenCoordinates
            	// returns an empty rectangle until it is true.
            	LOGGER.log( Level.FINE, "Rendering Done." );
            	
                // Flag as ready
                readyToUpdateSVG = true;
            	ownerCalcPane.repaintCalcScreen();
            }
        };
        addGVTTreeRendererListener( gvtTreeRendAdapter );
        
        // SVG Canvas UpdateManager listener
        updateMgrAdapter = new UpdateManagerAdapter() {
        	
        	@Override
            public void updateStarted(UpdateManagerEvent e) {
                LOGGER.log( Level.FINEST, "update started" );
            }

            @Override
            public void updateCompleted(UpdateManagerEvent e) {

                //Repaint the calcscreen area
            	ownerCalcPane.repaintCalcScreen();
                // Runs after each DOM change is rendered, such as a key fill change, so the screen
                // area is repainted after every keypad refresh.
                LOGGER.log( Level.FINE, "update completed" );
            }

            @Override
            public void updateFailed(UpdateManagerEvent e) {
            	LOGGER.log( Level.WARNING, "Update failed" );
            }
        };

        addUpdateManagerListener(updateMgrAdapter);        
    }


    /**
     * Loads the svg image.
     */
    protected abstract void loadSVG();


    /**
     * Walks the SVG tree, registering key groups and storing the calc screen
     * and branding elements. Matched elements are not searched further.
     */
    private void findAndRegisterKeys( Node node ) {
        // Get children
        NodeList children = node.getChildNodes();

        // Loop
        for( int i = 0; i < children.getLength(); i++ ) {
            // Get child
            Node child = children.item( i );

            // Check child
            if( child.hasAttributes() && child instanceof Element ) {
                // Cast
                Element element = (Element)child;

                // Get id
                String id = element.getAttribute( "id" );

                // Check id
                if( id == null ) continue;

                // Only <g> groups whose id starts with KEY_ become keys; a repeated id replaces
                // the earlier entry in keys.
                if( "g".equals( element.getLocalName() ) && id.startsWith( "KEY_" ) ) {
                    LOGGER.log( Level.FINE, "Found '" + id + "', registering listeners" );

                    // Register key with clicklisteners
                    keys.put( id, addClickListeners( element ) );
                    // Because of this, a KEY_ group nested inside another key group is never
                    // registered.
                    continue;
                } else if( "rect".equals( element.getLocalName() ) && "SEC_CALCSCREEN".equals( id ) ) {
                    LOGGER.log( Level.FINE, "Found '" + id + "', storing reference." );

                    // Store calc screen
                    calcScreenSVGElement = element;
                    continue;
                } else if ( "BRANDING".equalsIgnoreCase( id ) ) {
                    // Unlike the other matches, BRANDING matches any element type and ignores
                    // case.
                    LOGGER.log( Level.FINE, "Branding found!" );

                    //Private member branding element on SVG
                    branding = element;
                    continue;
                }
                
            }

            // Recurse
            if( child.hasChildNodes() ) {
                // Unmatched nodes are searched for matches among their descendants.
                findAndRegisterKeys( child );
            }
        }
    }
    

    /**
     * One listener per key group handles all three mouse events; it is returned so keys can map
     * the id to it.
     */
    private ClickListener addClickListeners( Element element ) {
        // Cast
        EventTarget et = (EventTarget)element;

        // Create a listener
        ClickListener listener = new ClickListener( element, this );

        // Add listeners
        et.addEventListener( "mousedown", listener, false );
        // Listening in the bubbling phase (false) lets events from the shapes inside the group
        // reach the group's listener.
        et.addEventListener( "mouseup", listener, false );
        et.addEventListener( "mouseout", listener, false );

        // Return the listener after adding
        return listener;
    }


    /**
     * Area of the calculator screen on the canvas.
     */
    public abstract Rectangle getCalcScreenCoordinates();


    /**
     * Branding is set only if the loaded SVG had an element with id BRANDING, so this needs that
     * element and a loaded document; otherwise branding is null.
     */
    public void showBranding(boolean value) {
    	if (value)
    		branding.setAttribute("display", "inline");
    	else
    		branding.setAttribute("display", "none");
    	
    }

    /**
     * Highlights a button or restores its original colour.
     *
     * @throws com.ti.eps.ngiexamcalc.gui.exceptions.CanvasNotReadyException
     */
    public void activateDeactivateButton( Element buttonPath, boolean activate, String originalKeyColor ) throws CanvasNotReadyException {

        //Check if the Canvas is in a Ready state before updating the SVG DOM document.
        if ( !this.isReadyToUpdateSVG() )
            throw new CanvasNotReadyException( "CanvasNotReadyException in activateDeactivateButton method." );

        // A null element is ignored once the ready check has passed.
        if ( buttonPath != null ) {
            if( activate ) {
                buttonPath.setAttribute( "fill", "ORANGE" );
            } else {
                buttonPath.setAttribute( "fill", originalKeyColor );
            }
            // The repaint is queued on the Swing event thread rather than run here.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    repaint();
                }
            } );
        }  
    	
    }


    /**
     * Sends the first valid key code of the button to the calculator.
     *
     * @return the key code sent, or "NONE"
     */
    public String handleKey( ClickListener button ) {

        // Check key
        if( button == null ) {
            // NONE is returned whenever no key code was sent.
            return "NONE";
        }

        // Check if key is enabled
        if (!button.isEnabled() && !is2ndMode()) {
             // A disabled key is still handled while 2nd mode is active; the next check then
             // decides.
             return "NONE";
        }

        // Check if secondary key is active
        if ( !button.is2ndModeEnabled() && is2ndMode() ) {
            // In 2nd mode only keys enabled for 2nd mode are sent.
            return "NONE";
        }

        // Loop through key ids
        for( String keyId : button.getKeyIds() ) {
            // Only the first id that resolves to a code is sent; ids that fail are logged and the
            // next one is tried.
            try {
                // Find the keycode
                int keyCode = findKeyCode( keyId );

                // Send key code
                ownerCalcPane.sendKeyToCalc( keyCode );

                //Send a notification to external listeners
                ownerCalcPane.notifyExternalListeners(new ActionEvent( button, KeyEvent.KEY_PRESSED, keyId ) );

                // Return keycode
                return Integer.toString( keyCode );
            } catch( InvalidKeyCodeException ikce ) {
                LOGGER.log( Level.WARNING, ikce.getMessage(), ikce );
            }
        }

        // Return none
        return "NONE";
    }


    /**
     * Maps an SVG key id to the calculator's key code, throwing InvalidKeyCodeException when the
     * id is unknown.
     */
    protected abstract int findKeyCode( String key ) throws InvalidKeyCodeException;


    /**
     * This class only ever sets the flag to true, once the first rendering completes.
     */
    public boolean isReadyToUpdateSVG() {
        return readyToUpdateSVG;
    }


    /**
     * Returns the live map, which cleanUp clears.
     */
    public Map<String, ClickListener> getKeys() {
        return keys;
    }


    /**
     * Listeners are removed first, since their callbacks call ownerCalcPane, which is cleared at
     * the end. is2ndMode and key handling need the owner, so they fail after this.
     */
    public void cleanUp() {
        // Remove listeners
        removeSVGDocumentLoaderListener( svgDocLoaderAdapter );
        removeGVTTreeBuilderListener( gvtTreeBuilderAdapter );
        removeGVTTreeRendererListener( gvtTreeRendAdapter );
        removeUpdateManagerListener( updateMgrAdapter );


        // Clear references
        keys.clear();
        removeAll();

        dispose();

        calcScreenSVGElement = null;
        ownerCalcPane = null;
    }

    /**
     * Whether the calculator's 2nd modifier is active.
     */
    public boolean is2ndMode() {
    	return ownerCalcPane.getCalculator().is2ndMode();
    }
    
}
