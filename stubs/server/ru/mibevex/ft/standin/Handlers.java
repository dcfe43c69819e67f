package ru.mibevex.ft.standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.common.util.binary.ByteReader;

/** The table of request handlers: one handler a client request id. */
final class Handlers {

    /** Answers one client request; {@code in} holds the request's body. */
    interface Handler {
        void handle(Client client, ByteReader in);
    }

    private final Map<Integer, Handler> table = new HashMap<>();
    private final Set<Integer> unknown = new HashSet<>();

    /** Adds the handler of request {@code id}; a second handler for one id is a mistake. */
    void on(int id, Handler handler) {
        if (table.putIfAbsent(id, handler) != null) {
            throw new IllegalStateException("Two handlers for request " + id);
        }
    }

    void dispatch(Client client, int id, byte[] body) {
        Handler handler = table.get(id);
        if (handler == null) {
            // Logged once per id: the client goes on without an answer.
            if (unknown.add(id)) {
                StandInServer.log("no handler for request " + id + " (" + body.length + " bytes)");
            }
            return;
        }
        try {
            handler.handle(client, new ByteReader(body));
        } catch (RuntimeException error) {
            StandInServer.log("request " + id + " failed: " + error);
        }
    }
}
