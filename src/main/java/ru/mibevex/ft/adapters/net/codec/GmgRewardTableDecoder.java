/*
 * Decodes a 5315 reply into a GmgRewardTableMessage as a counted list of reward rows. Each row has
 * fixed fields followed by its own counted list of chest lines.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5315} — the rating reward table. */
public final class GmgRewardTableDecoder implements MessageDecoder<GmgRewardTableMessage> {

    public static final int PROTOCOL_ID = 5315;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgRewardTableMessage decode(final ByteReader in) {
        final GmgRewardTableMessage m = new GmgRewardTableMessage();
        final int n = in.readInt();
        for (int i = 0; i < n; i++) {
            final GmgRewardRowBean r = new GmgRewardRowBean();
            r.rowId = in.readInt();
            r.start = in.readInt();
            r.end = in.readInt();
            r.silver = in.readLong();
            r.fame = in.readInt();
            r.energy = in.readInt();
            r.credit = in.readLong();
            r.itemId = in.readInt();
            // The chest count sits after itemId inside each row, so each row's size depends on it.
            // For example, with c = 2, two itemId/count/quality triples are read before the next
            // row starts.
            final int c = in.readInt();
            for (int j = 0; j < c; j++) {
                final GmgChestLineBean ch = new GmgChestLineBean();
                ch.itemId = in.readInt();
                ch.count = in.readInt();
                ch.quality = in.readInt();
                r.chest.add(ch);
            }
            // The row is added only after its chest list is complete.
            m.rows.add(r);
        }
        return m;
    }
}
