/*
 * Sends the chosen job as a single int. ClassChangeResultDecoder reads the server's reply under
 * the same protocol id, 5520.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 5520: смена класса персонажа. */
public final class ClassChangeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5520;

    private final int job;

    public ClassChangeRequest(int job) {
        this.job = job;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(job);
    }
}
