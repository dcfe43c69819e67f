/*
 * Builds the login request: the constructor keeps the login and password, and encode writes them
 * as two UTF strings, login first, under protocol id 100.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 100 — вход по логину и паролю на /auth; ответ — 101 ServerList или 10 PopAlert. */
public final class LoginRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 100;

    private final String login;
    private final String password;

    public LoginRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The order of these writes is the message layout, so swapping them would send the
        // password in the login's place.
        out.writeUTF(login);
        out.writeUTF(password);
    }
}
