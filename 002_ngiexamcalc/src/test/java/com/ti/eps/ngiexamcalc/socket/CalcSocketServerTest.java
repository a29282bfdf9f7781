/*
 * Starts a CalcSocketServer on a free port and talks to it through a WebSocket client. Known key
 * names are answered with a TI-30 screen as a base64 PNG data URI, and unknown names with a 503
 * text. Closing the connection must empty the server's calcs.
 */
package com.ti.eps.ngiexamcalc.socket;

import static com.ti.eps.ngiexamcalc.calcs.CalculatorTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.ngiexamcalc.calcs.ti30.CalculatorTI30;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

public class CalcSocketServerTest {

    private static final String PNG_URI = "data:image/png;base64,";

    /**
     * The client thread adds each text message here, and send waits on it, so replies pair with
     * requests one at a time.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();

    @Test
    public void answersKeysWithTheScreenAndUnknownKeysWith503() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, which is released again so the server
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CalcSocketServer server = new CalcSocketServer(port);
        server.start();
        try {
            // Waits until a plain TCP connect succeeds before the WebSocket handshake.
            awaitListening(port);
            WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
                public void onOpen(ServerHandshake handshake) {
                }

                public void onMessage(String message) {
                    replies.add(message);
                }

                public void onClose(int code, String reason, boolean remote) {
                }

                public void onError(Exception ex) {
                }
            };
            assertTrue(client.connectBlocking());

            BufferedImage screen = null;
            // Each reply must decode to 192 by 80, the TI-30 screen. Calculator state carries
            // across messages on one connection, so 2 + 3 ENTER must equal a fresh calculator
            // showing 5.
            for (String key : new String[] { "KEY_2", "KEY_PLUS", "KEY_3", "KEY_ENTER" }) {
                screen = screenOf(send(client, key));
                assertEquals(192, screen.getWidth());
                assertEquals(80, screen.getHeight());
            }
            assertArrayEquals(pixels(new CalculatorTI30().pressKeyByString("KEY_5")), pixels(screen));

            // An unknown name returns text instead of an image, and the connection keeps working:
            // lowercase key_7 is still accepted.
            assertEquals("503 Unavailable", send(client, "KEY_NOPE"));
            assertEquals(192, screenOf(send(client, "key_7")).getWidth());

            client.closeBlocking();
            // The server handles the close asynchronously, so the test polls up to 10 seconds for
            // calcs to empty.
            long deadline = System.currentTimeMillis() + 10000;
            while (!server.calcs.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertTrue("the closed connection's calculator is kept", server.calcs.isEmpty());
        } finally {
            // stop runs even when an assertion fails, so the port is released.
            server.stop();
        }
    }

    private static void awaitListening(int port) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about 10 seconds; if none succeed it returns anyway, and
        // connectBlocking then fails the test.
        for (int tries = 0; tries < 200; tries++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    private String send(WebSocketClient client, String key) throws InterruptedException {
        client.send(key);
        // Waits up to 10 seconds; null means no reply arrived.
        String reply = replies.poll(10, TimeUnit.SECONDS);
        assertTrue("no reply to " + key, reply != null);
        return reply;
    }

    private static BufferedImage screenOf(String reply) throws Exception {
        assertTrue(reply, reply.startsWith(PNG_URI));
        // Strips the prefix, decodes the base64 and reads the PNG bytes back into an image.
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(reply.substring(PNG_URI.length()))));
    }
}
