package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Selection of the main character trait; the id is sent as an unsigned short. */
public final class SelectMainCharacterTraitRequest implements OutgoingRequest {
    private final int traitId;

    public SelectMainCharacterTraitRequest(int traitId) {
        // Allows 0 to 65535, so writeShort never has to truncate. For example, 70000 is refused
        // here rather than sent wrapped.
        if (traitId < 0 || traitId > 0xFFFF) {
            throw new IllegalArgumentException("traitId");
        }
        this.traitId = traitId;
    }

    @Override public int protocolId() {
        return 5581;
    }

    @Override public void encode(ByteWriter out) {
        out.writeShort(traitId);
    }
}
