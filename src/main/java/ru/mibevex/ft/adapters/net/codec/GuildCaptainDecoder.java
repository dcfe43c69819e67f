package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Список Капитанов гильдии (protocol 1517). Тело: int count, по {@code count} записей
 * участника в формате {@link GuildMemberDecoder}.
 */
public final class GuildCaptainDecoder implements MessageDecoder<GuildCaptainMessage> {

    public static final int PROTOCOL_ID = 1517;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildCaptainMessage decode(ByteReader in) {
        GuildCaptainMessage msg = new GuildCaptainMessage();

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Each entry is parsed by GuildMemberDecoder.member, so any change to the 1506 member
            // layout changes this message too.
            msg.entries.add(GuildMemberDecoder.member(in));
        }
        return msg;
    }
}
