package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5313} — ask the rival team composition. The body is the actorId of the rival. */
public final class GmgOpponentRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5313;

    private final String actorId;

    /**
     * The actorId is kept as given and becomes the whole request body, written once with writeUTF.
     */
    public GmgOpponentRequest(final String actorId) {
        this.actorId = actorId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        out.writeUTF(actorId);
    }
}
