/*
 * Builds the registration request: the constructor keeps the login, password and email, and encode
 * writes all three as UTF strings in that order under protocol id 102.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 102 — регистрация на /auth: логин, пароль, почта; ответ — 101 ServerList или 10 PopAlert. */
public final class RegisterRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 102;

    private final String login;
    private final String password;
    private final String email;

    public RegisterRequest(String login, String password, String email) {
        this.login = login;
        this.password = password;
        this.email = email;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The login and password come first, as in the login request, with the email after them;
        // reordering the writes changes which field each string is read as.
        out.writeUTF(login);
        out.writeUTF(password);
        out.writeUTF(email);
    }
}
