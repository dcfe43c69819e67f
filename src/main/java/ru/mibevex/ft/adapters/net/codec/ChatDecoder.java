/*
 * Decodes chat notice 400 into a ChatMessage. It reads the sender fields, an optional whisper
 * target, an optional face string, and an unsigned-counted list of linked items. ItemCodec reads
 * each item's head. The variable tail is read only when readHead reports one, and its layout
 * depends on the item's template from the game data repository.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Decodes the chat notice (400). */
public final class ChatDecoder implements MessageDecoder<ChatMessage> {

    public static final int PROTOCOL_ID = ChatMessage.PROTOCOL_ID;

    private final GameDataRepository gameData;

    public ChatDecoder(GameDataRepository gameData) {
        this.gameData = gameData;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public ChatMessage decode(ByteReader in) {
        ChatMessage m = new ChatMessage();
        m.channel = in.readUnsignedByte();
        m.text = in.readUTF();
        m.actorId = in.readUTF();
        m.nickName = in.readUTF();
        m.mageId = in.readInt();
        // Channel 2 carries the whisper target.
        if (m.channel == 2) {
            m.toActorId = in.readUTF();
            m.toNickName = in.readUTF();
        }
        m.faceSize = in.readUnsignedByte();
        // The face string is present only when faceSize is nonzero; otherwise face keeps its
        // default.
        if (m.faceSize > 0) m.face = in.readUTF();
        m.vip = in.readUnsignedByte();
        // The count is read as unsigned, so the loop uses a long counter to cover values above
        // Integer.MAX_VALUE.
        long itemCount = in.readUnsignedInt();
        for (long i = 0; i < itemCount; i++) {
            ChatItemBean bean = new ChatItemBean();
            bean.itemType = in.readInt();
            boolean tail = ItemCodec.readHead(in, bean.item);
            if (tail) readTail(in, bean.item);
            m.items.add(bean);
        }
        return m;
    }

    /**
     * Picks the tail layout from the item's config. Equipment reads an equip tail, runes read
     * rings, and any other item reads nothing further.
     */
    private void readTail(ByteReader in, BagItemBean item) {
        ItemConfig cfg = gameData.item(item.itemId);
        if (cfg == null) return; // unknown template: trailing bytes unknowable
        if (cfg.isEquip()) ItemCodec.readEquipTail(in, item);
        else if (cfg.isRune()) ItemCodec.readRuneRings(in, item);
    }
}
