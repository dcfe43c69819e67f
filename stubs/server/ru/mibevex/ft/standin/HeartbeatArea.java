package ru.mibevex.ft.standin;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The game socket's own frames, which GameClient sends and reads itself: ping (20101), session
 * resume (20102) and goodbye (20103).
 */
final class HeartbeatArea implements Area {

    static final int PING = 20101;
    static final int RESUME = 20102;
    static final int GOODBYE = 20103;

    /** Resume answer: the session is known, the client enters again on this socket. */
    private static final int RESUME_ENTER = 2;
    /** Resume answer: the session is unknown or expired. */
    private static final int RESUME_EXPIRED = 1;

    private final World world;

    HeartbeatArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(PING, this::ping);
        handlers.on(RESUME, this::resume);
        // The client closes the socket right after; leaving the world follows the close.
        handlers.on(GOODBYE, (client, in) -> { });
    }

    /** The pong is exactly 20 bytes: the ping's seq and time echoed, then the server's time. */
    private void ping(Client client, ByteReader in) {
        int seq = in.readInt();
        long sent = in.readLong();
        client.send(PING, new ByteWriter(20).writeInt(seq).writeLong(sent)
                .writeLong(System.currentTimeMillis()));
    }

    /** The answer is exactly 16 bytes: the result, then the server's time and a spare int. */
    private void resume(Client client, ByteReader in) {
        in.readUTF();
        in.readUTF();
        Account account = world.session(in.readUTF());
        if (account != null) {
            client.account = account;
        }
        client.send(RESUME, new ByteWriter(16)
                .writeInt(account != null ? RESUME_ENTER : RESUME_EXPIRED)
                .writeLong(System.currentTimeMillis()).writeInt(0));
    }
}
