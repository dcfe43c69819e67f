/*
 * Decodes the protocol 305 player snapshot into PlayerInfoMessage. It reads a fixed head of
 * currencies and flags, then an optional guild block, then up to three optional tail groups. Each
 * tail group is read only if bytes remain, so a shorter packet leaves mate, the extra gift flags
 * and the ticket counters at their defaults.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер ответа player-info (protocol 305). Данные гильдии читаются только при {@code
 * guildLevel > 0}, а поля хвоста — только если в потоке остались байты.
 */
public final class PlayerInfoDecoder implements MessageDecoder<PlayerInfoMessage> {

    public static final int PROTOCOL_ID = 305;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PlayerInfoMessage decode(ByteReader in) {
        PlayerInfoMessage message = new PlayerInfoMessage();
        message.gold = in.readInt();
        message.silver = in.readLong();
        message.energy = in.readInt();
        message.vip = in.readUnsignedByte();
        message.crystal = in.readInt();
        message.giftEnable = in.readUnsignedByte();
        message.jobEnable = in.readUnsignedByte();

        // State entries are thrown away: a one-byte unsigned count, then 2 bytes each, so a count
        // of 3 skips 6 bytes.
        int states = in.readUnsignedByte();
        for (int i = 0; i < states; i++) in.skip(2);

        message.upgradeTime = in.readInt();
        message.upgradeEnable = in.readUnsignedByte();
        message.honor = in.readInt();
        message.maxGoldAgo = in.readInt();
        message.guildLevel = in.readInt();
        // The guild id and name appear in the stream only for a positive guild level. For 0 or
        // below they are not read and stay empty strings.
        if (message.guildLevel > 0) {
            message.guildId = in.readUTF();
            message.guildName = in.readUTF();
        }
        message.firstGiftFlag = in.readUnsignedByte();
        message.lv5GiftFlag = in.readUnsignedByte();
        message.lv10GiftFlag = in.readUnsignedByte();
        message.liquan = in.readInt();
        message.jifen = in.readInt();

        // Each check only proves that one byte is left, so a group is read whole once it starts:
        // mate is 4 bytes, the flag pair 2 bytes, and the tickets 6 ints, or 24 bytes.
        if (in.bytesAvailable() > 0) message.mate = in.readInt();
        if (in.bytesAvailable() > 0) {
            message.firstGiftFlag2 = in.readUnsignedByte();
            message.firstGiftFlag3 = in.readUnsignedByte();
        }
        if (in.bytesAvailable() > 0) {
            for (int i = 0; i < PlayerInfoMessage.TAVERN_TICKET_COLORS; i++) {
                message.tickets[i] = in.readInt();
            }
        }
        return message;
    }
}
