/*
 * Exercises DesktopWebSocketConnection against an in-process Java-WebSocket server on the loopback
 * address. The first test follows one session from open, through a frame the server sends and a
 * frame the client sends, to a close started by the server. The second test connects to a port
 * with no listener and expects an error. Events queues the ConnectionListener callbacks in the
 * order they arrive. Each check takes the next event with a ten-second limit, so the order of the
 * asserts is the order in which the callbacks must come.
 */
package ru.mibevex.ft.desktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

import ru.mibevex.ft.boundary.net.ConnectionListener;

public class DesktopWebSocketConnectionTest {

    /** Records what the connection reports, in order. */
    private static final class Events implements ConnectionListener {
        /**
         * Holds mixed types: strings for open and close, byte arrays for frames and Throwables for
         * errors. The blocking queue lets the test thread wait for callbacks that run on the
         * connection's own threads.
         */
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
        @Override public void onOpen() { seen.add("open"); }
        @Override public void onBinary(byte[] frame) { seen.add(frame); }
        @Override public void onError(Throwable reason) { seen.add(reason); }
        @Override public void onClose(int code, String desc) { seen.add("close " + code); }
        /**
         * Returns null when no event arrives within ten seconds, which then fails the caller's
         * assertEquals or instanceof check.
         */
        Object next() throws InterruptedException { return seen.poll(10, TimeUnit.SECONDS); }
    }

    @Test
    public void binaryFramesTravelBothWaysAndThePeerCloses() throws Exception {
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the real one is read back once the server is
        // bound.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // The server sends first, right after the handshake, so the client's first frame
                // comes unprompted after open.
                conn.send(new byte[]{9, 8, 7});
            }
            @Override public void onMessage(WebSocket conn, String message) {}
            // Copies the remaining bytes of each binary message into an array for the test thread
            // to compare.
            @Override public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] data = new byte[message.remaining()];
                message.get(data);
                received.add(data);
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            @Override public void onError(WebSocket conn, Exception ex) {}
            @Override public void onStart() {}
        };
        server.start();
        try {
            while (server.getPort() == 0) Thread.sleep(10);
            DesktopWebSocketConnection connection = new DesktopWebSocketConnection();
            Events events = new Events();
            connection.connect("ws://127.0.0.1:" + server.getPort() + "/game", events);
            assertEquals("open", events.next());
            assertTrue(connection.isConnected());
            assertArrayEquals(new byte[]{9, 8, 7}, (byte[]) events.next());
            // The client's frame must arrive at the server unchanged within ten seconds.
            connection.send(new byte[]{1, 2, 3});
            assertArrayEquals(new byte[]{1, 2, 3}, received.poll(10, TimeUnit.SECONDS));
            // Closed from here, not from the server's message callback: Java-WebSocket's selector can
            // drop the write demand of a frame that a worker queues while it still handles that socket.
            server.getConnections().iterator().next().close(1000, "bye");
            // The close code 1000 sent by the server is reported, and after it the connection no
            // longer counts as connected.
            assertEquals("close 1000", events.next());
            assertFalse(connection.isConnected());
        } finally {
            // Stops the server with a 1000 ms timeout whether the asserts passed or not.
            server.stop(1000);
        }
    }

    @Test
    public void aRefusedConnectionReportsAnError() throws Exception {
        int port;
        // Binds a free loopback port with backlog 1 and closes it at once. The try block gives the
        // connect below a port with no listener, where it is refused.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        DesktopWebSocketConnection connection = new DesktopWebSocketConnection();
        Events events = new Events();
        connection.connect("ws://127.0.0.1:" + port + "/game", events);
        // The first event must be an error, with no open reported before it, and the connection
        // must not count as connected.
        assertTrue(events.next() instanceof Throwable);
        assertFalse(connection.isConnected());
    }
}
