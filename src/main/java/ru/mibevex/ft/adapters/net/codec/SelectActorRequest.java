/*
 * Encodes the protocol 202 request that picks one character, in the documented field order, with
 * fixed filler values in the non-string slots and the empty-string slot.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Выбрать конкретного персонажа на сервере после разбора server-list.
 * Wire-формат:
 *   writeUTF(login)
 *   writeUTF(actorId)
 *   writeUTF(vcode)
 *   writeInt(0)
 *   writeUTF("")
 *   writeInt(0)
 *   writeUTF(sessionId)
 */
public final class SelectActorRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 202;
    private static final String NO_PLATFORM = "";
    private static final int NOT_ADULT = 0;

    private final String login;
    private final String actorId;
    private final String vcode;
    private final String sessionId;

    public SelectActorRequest(String login, String actorId, String vcode, String sessionId) {
        this.login = login;
        this.actorId = actorId;
        this.vcode = vcode;
        this.sessionId = sessionId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeUTF(login);
        out.writeUTF(actorId);
        out.writeUTF(vcode);
        // NOT_ADULT fills both int slots and NO_PLATFORM sits between them; reordering any of the
        // seven writes shifts every later field on the wire.
        out.writeInt(NOT_ADULT);
        out.writeUTF(NO_PLATFORM);
        out.writeInt(NOT_ADULT);
        out.writeUTF(sessionId);
    }
}
