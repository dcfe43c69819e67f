/*
 * Decodes protocol 4704 into three lists in wire order: blue team rows, red team rows, then combo
 * rows. decode calls readTeam twice on the shared reader, so the blue list is fully read before
 * red starts. The combo count follows directly after the last red row.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Per-team top lists plus the combo top. Protocol 4704: two team lists and a
 * combo list.
 */
public final class GrinderTopDecoder implements MessageDecoder<GrinderTopMessage> {

    public static final int PROTOCOL_ID = 4704;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderTopMessage decode(ByteReader in) {
        GrinderTopMessage m = new GrinderTopMessage();
        // Order matters: reading red first would put blue's rows in the red list.
        readTeam(in, m.blue);
        readTeam(in, m.red);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            GrinderComboBean c = new GrinderComboBean();
            c.actorId = in.readUTF();
            c.name = in.readUTF();
            c.killing = in.readInt();
            m.combo.add(c);
        }
        return m;
    }

    /**
     * Appends count rows of two strings and six ints to the given list; a count of zero or less
     * adds nothing.
     */
    private void readTeam(ByteReader in, List<GrinderTopBean> out) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            GrinderTopBean b = new GrinderTopBean();
            b.actorId = in.readUTF();
            b.name = in.readUTF();
            b.score = in.readInt();
            b.kills = in.readInt();
            b.dead = in.readInt();
            b.killing = in.readInt();
            b.shiqi = in.readInt();
            b.level = in.readInt();
            out.add(b);
        }
    }
}
