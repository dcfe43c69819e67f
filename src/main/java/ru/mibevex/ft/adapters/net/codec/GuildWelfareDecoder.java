/*
 * Reads a protocol 1519 payload into a GuildWelfareMessage by copying five ints straight into its
 * fields.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Decoder for 1519: five ints —
 * {@code level}, {@code freeGot}, {@code premiumGot}, {@code premiumBought},
 * {@code buyCost}.
 */
public final class GuildWelfareDecoder implements MessageDecoder<GuildWelfareMessage> {

    public static final int PROTOCOL_ID = 1519;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildWelfareMessage decode(ByteReader in) {
        GuildWelfareMessage msg = new GuildWelfareMessage();
        // Values are stored without range checks, and bytes left after the fifth int are not
        // examined.
        msg.level = in.readInt();
        msg.freeGot = in.readInt();
        msg.premiumGot = in.readInt();
        msg.premiumBought = in.readInt();
        msg.buyCost = in.readInt();
        return msg;
    }
}
