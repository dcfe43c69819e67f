/*
 * Encodes a character creation request from eight caller values plus two fixed placeholders. The
 * server reads them by position, so their order must be kept.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 201 - создание персонажа. */
public final class CreateActorRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 201;

    /** Пустая строка на месте платформенных данных. */
    private static final String NO_PLATFORM = "";
    /** Пустой набор платформенных параметров. */
    private static final int NO_PLATFORM_PARAMS = 0;

    private final String vcode;
    private final String nick;
    private final int sex;
    private final int job;
    private final int roleId;
    private final String login;
    private final long serverCode;
    private final String sessionId;

    public CreateActorRequest(String vcode, String nick, int sex, int job, int roleId,
                              String login, long serverCode, String sessionId) {
        this.vcode = vcode;
        this.nick = nick;
        this.sex = sex;
        this.job = job;
        this.roleId = roleId;
        this.login = login;
        this.serverCode = serverCode;
        this.sessionId = sessionId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(vcode);
        out.writeUTF(nick);
        out.writeInt(sex);
        out.writeInt(job);
        out.writeInt(roleId);
        out.writeUTF(login);
        // serverCode is held as a long but is written with writeUnsignedInt.
        out.writeUnsignedInt(serverCode);
        // An empty string fills the platform data slot between serverCode and sessionId, so the
        // fields after it keep their positions.
        out.writeUTF(NO_PLATFORM);
        out.writeUTF(sessionId);
        // A zero int ends the body as an empty platform parameter set.
        out.writeInt(NO_PLATFORM_PARAMS);
    }
}
