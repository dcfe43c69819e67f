package ru.mibevex.ft.standin;

import java.util.concurrent.CompletableFuture;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

import ru.mibevex.ft.adapters.net.codec.PopAlertDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** One client socket (login or game) and who is behind it. */
final class Client {

    private final WebSocket socket;
    /** Set by login, registration or a known session id. */
    Account account;
    /** The selected character; set by SelectActor. */
    Actor actor;
    /** Whether the character is in the world: seen by others, reached by chat. */
    boolean inWorld;

    Client(WebSocket socket) {
        this.socket = socket;
    }

    void send(int id, ByteWriter body) {
        send(id, body.toByteArray());
    }

    void send(int id, byte[] body) {
        try {
            socket.send(Frames.encode(id, body));
        } catch (WebsocketNotConnectedException closed) {
            // The socket closed meanwhile; its close takes the character out of the world.
        }
    }

    /** A modal alert (PopAlert); the client's refusal channel. */
    void alert(String text) {
        send(PopAlertDecoder.PROTOCOL_ID, new ByteWriter().writeUTF(text));
    }

    /**
     * Closes the socket from another thread: a socket that is closing holds its own lock while it
     * waits for the world's, which the caller holds.
     */
    void close(int code, String reason) {
        CompletableFuture.runAsync(() -> socket.close(code, reason));
    }
}
