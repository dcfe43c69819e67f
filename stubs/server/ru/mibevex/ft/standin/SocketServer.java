package ru.mibevex.ft.standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * One listening WebSocket port. Binary messages carry client frames, which go to the handler table
 * one at a time under the world's lock; text messages are ignored, as the client sends none.
 */
final class SocketServer extends WebSocketServer {

    private final String path;
    private final World world;
    private final Handlers handlers;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;
    private final Timer flusher = new Timer("stand-in flush", true);

    /** Serves the paths that start with {@code path} ({@code /auth}, {@code /game}). */
    SocketServer(InetSocketAddress address, String path, World world, Handlers handlers) {
        super(address);
        this.path = path;
        this.world = world;
        this.handlers = handlers;
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    void open() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("WebSocket server did not start on " + getAddress());
            }
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(error);
        }
        if (failure != null) {
            throw new IllegalStateException("Cannot listen on " + getAddress(), failure);
        }
    }

    @Override
    public void onStart() {
        // Java-WebSocket's selector, after writing a socket's queue, sets the socket back to
        // read-only; that can overwrite the write demand of an answer a worker queued meanwhile,
        // and the answer then waits for the socket's next write (the login socket has none).
        // A socket that still holds unsent data is asked to write again.
        flusher.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket socket : getConnections()) {
                    if (socket.hasBufferedData()) {
                        onWriteDemand(socket);
                    }
                }
            }
        }, 100, 100);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        flusher.cancel();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        if (!socket.getResourceDescriptor().startsWith(path)) {
            socket.close(1008, "unknown path " + socket.getResourceDescriptor());
            return;
        }
        socket.setAttachment(new Client(socket));
    }

    @Override
    public void onMessage(WebSocket socket, ByteBuffer message) {
        Client client = socket.getAttachment();
        if (client == null) {
            return;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        synchronized (world) {
            try {
                for (Frames.Frame frame : Frames.decode(bytes)) {
                    handlers.dispatch(client, frame.id, frame.body);
                }
            } catch (RuntimeException error) {
                StandInServer.log("bad message on " + path + ": " + error);
            }
        }
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        // The client speaks binary only.
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Client client = socket.getAttachment();
        if (client != null) {
            synchronized (world) {
                world.leave(client);
            }
        }
    }

    @Override
    public void onError(WebSocket socket, Exception error) {
        if (socket == null) {
            // The server itself failed, e.g. the port is taken.
            failure = error;
            started.countDown();
            return;
        }
        StandInServer.log("socket error on " + path + ": " + error);
    }
}
