/*
 * Decodes the Gmg summary in one fixed sequence: an unsigned open byte, season and position ints,
 * a long credits value, then the attempt, purchase, win, reward, cooldown and prize fields, two
 * UTF server strings, and an int-counted rival list. It reads without checking the remaining
 * length, so every field must be present in exactly this order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GmgInfoDecoder implements MessageDecoder<GmgInfoMessage> {

    public static final int PROTOCOL_ID = 5300;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public GmgInfoMessage decode(ByteReader in) {
        GmgInfoMessage msg = new GmgInfoMessage();
        msg.open         = in.readUnsignedByte();
        msg.season       = in.readInt();
        msg.position     = in.readInt();
        msg.credits      = in.readLong();
        msg.times        = in.readInt();
        msg.maxTimes     = in.readInt();
        msg.purchases    = in.readInt();
        msg.maxPurchases = in.readInt();
        msg.nextBuyCost  = in.readInt();
        msg.totalWins    = in.readInt();
        msg.totalTimes   = in.readInt();
        msg.rankReward   = in.readInt();
        msg.cooldownMs   = in.readLong();
        msg.clearCost    = in.readInt();
        msg.prizeMs      = in.readLong();
        msg.serverId     = in.readUTF();
        msg.serverName   = in.readUTF();
        int rivals = in.readInt();
        // Each rival is twelve fields: an int index, five UTF strings, mageId, job and level ints,
        // a long value, then enable and below ints. A zero or negative count leaves rivals empty.
        for (int i = 0; i < rivals; i++) {
            GmgRivalBean r = new GmgRivalBean();
            r.index      = in.readInt();
            r.actorId    = in.readUTF();
            r.name       = in.readUTF();
            r.serverId   = in.readUTF();
            r.serverName = in.readUTF();
            r.guildName  = in.readUTF();
            r.mageId     = in.readInt();
            r.job        = in.readInt();
            r.level      = in.readInt();
            r.value      = in.readLong();
            r.enable     = in.readInt();
            r.below      = in.readInt();
            msg.rivals.add(r);
        }
        return msg;
    }
}
