/*
 * Decodes protocol 1400 as six int32 counters, a fixed five-entry reward array, one rank reward, a
 * counted rival list and two trailing timers.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Arena overview (protocol 1400). */
public final class ArenaInfoDecoder implements MessageDecoder<ArenaInfoMessage> {

    public static final int PROTOCOL_ID = 1400;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ArenaInfoMessage decode(ByteReader in) {
        ArenaInfoMessage message = new ArenaInfoMessage();
        message.position = in.readInt();
        message.win = in.readInt();
        message.times = in.readInt();
        message.maxTimes = in.readInt();
        message.totalWins = in.readInt();
        message.totalTimes = in.readInt();
        // The loop length comes from the winReward array, so exactly five ints are read here;
        // resizing that array changes how many are read.
        for (int index = 0; index < message.winReward.length; index++) {
            message.winReward[index] = in.readInt();
        }
        message.rankReward = in.readInt();
        // The rival count is an int32, and each rival is read as index, actorId, name, mageId,
        // level, then enable.
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            ArenaRivalBean rival = new ArenaRivalBean();
            rival.index = in.readInt();
            rival.actorId = in.readUTF();
            rival.name = in.readUTF();
            rival.mageId = in.readInt();
            rival.level = in.readInt();
            rival.enable = in.readInt();
            message.rivals.add(rival);
        }
        // These two timers are read after the rivals, so a wrong rival layout misplaces both of
        // them.
        message.freezeLeft = in.readInt();
        message.refreshLeft = in.readInt();
        return message;
    }
}
