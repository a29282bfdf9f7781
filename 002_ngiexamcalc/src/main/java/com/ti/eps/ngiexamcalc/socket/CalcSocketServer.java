package com.ti.eps.ngiexamcalc.socket;

import com.ti.eps.ngiexamcalc.calcs.Calculator;
import com.ti.eps.ngiexamcalc.calcs.exceptions.CalculatorException;
import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.java_websocket.util.Base64;

/**
 * A WebSocket server that keeps one calculator per connection and answers
 * key presses with a PNG screenshot of the calculator.
 */
public class CalcSocketServer extends WebSocketServer {

    private final static Logger LOGGER = Logger.getLogger(CalcSocketServer.class.getCanonicalName());

    private final static int DEFAULT_PORT = 8070;

    /**
     * One calculator per open connection, keyed by the connection; entries are added in onOpen and
     * removed in onClose. Callbacks for different connections run on different threads.
     */
    AbstractMap<WebSocket, Calculator> calcs = new ConcurrentHashMap<>();

    /**
     * Construct a new calculator server.
     *
     * @param port what port to listen on
     */
    public CalcSocketServer(int port) {
        // Binds on all local addresses at the given port.
        super(new InetSocketAddress(port));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        LOGGER.log(Level.INFO, "Hey! Welcome, '" + handshake.getResourceDescriptor() + "'!");

        try {
            calcs.put(conn, new CalculatorTI30());
        } catch (CalculatorException ce) {
            // No calculator was stored for it; closing the connection tells the client, and the
            // library then calls onClose.
            conn.close(CloseFrame.UNEXPECTED_CONDITION, "Cannot start");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
    }

    @Override
    public void onMessage(WebSocket conn, String command) {
        if (command == null) {
            onClose(conn, CloseFrame.BUGGYCLOSE, "Cannot get command", false);
        }

        // Every stored calculator is created as a CalculatorTI30 in onOpen, so this cast holds for
        // any entry in the map.
        CalculatorTI30 c = (CalculatorTI30) calcs.get(conn);
        if (c == null) {
            // A connection whose calculator failed to start is closed in onOpen and sends no
            // messages, so only a connection already closed lands here.
            onClose(conn, CloseFrame.BUGGYCLOSE, "Cannot get calc", false);
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            BufferedImage bi = c.pressKeyByString(command);
            ImageIO.write(bi, "PNG", out);
        } catch (CalculatorException ce) {
            // A calculator failure is reported to the client and the connection stays open, so
            // later key presses can still be tried.
            conn.send("503 Unavailable");
            return;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            conn.send("500 Internal error");
            return;
        }

        // The reply is a data URI, so a client can use the text directly as an image source; error
        // replies are plain status strings instead.
        conn.send("data:image/png;base64," + Base64.encodeBytes(out.toByteArray()));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        LOGGER.log(Level.INFO, code + "?");
        LOGGER.log(Level.INFO, "You mean, " + (reason.isEmpty() ? "[empty]" : reason) + "?");
        // Removing before destroy means a second close for the same connection finds nothing and
        // does not destroy the calculator twice.
        Calculator c = calcs.remove(conn);
        // the calculator may be missing if it never started or was already removed
        if (c != null) {
            c.destroy();
        }
        LOGGER.log(Level.FINE, "See ya!");
    }

    /**
     * Create a server and start it.
     *
     * @param argv command line args
     */
    public static void main(String[] argv) {
        CalcSocketServer css = new CalcSocketServer(DEFAULT_PORT);
        css.start();

        LOGGER.log(Level.INFO, "Server is listening on port " + css.getPort());
    }
}
