/*
 * Builds outgoing request 1402, which writes two ints: a rival index first, then a mode. The
 * constructor is private, so instances come only from the two factories. The challenge factory
 * sends the given index with mode 0. The unfreeze factory sends index -1 with mode 2.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ChallengeRivalRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1402;
    public static final int MODE_CHALLENGE = 0;
    public static final int MODE_UNFREEZE = 2;
    private final int index;
    private final int mode;

    private ChallengeRivalRequest(int index, int mode) {
        this.index = index;
        this.mode = mode;
    }
    public static ChallengeRivalRequest challenge(int index) {
        return new ChallengeRivalRequest(index, MODE_CHALLENGE);
    }
    public static ChallengeRivalRequest unfreeze() {
        return new ChallengeRivalRequest(-1, MODE_UNFREEZE);
    }
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) { out.writeInt(index); out.writeInt(mode); }
}
