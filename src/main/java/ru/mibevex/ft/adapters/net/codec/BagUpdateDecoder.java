/*
 * Decodes a bag update frame: a fixed header, then a counted list of items. Each item's tail
 * layout depends on the bag type and, outside the magic bag, on the client item table from
 * GameDataRepository. An item missing from that table leaves its tail unread, so the frame ends
 * with spare bytes, and the final check turns that into an exception naming those item ids.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Набор {@code 500}. Контракт в {@link BagUpdateMessage}. */
public final class BagUpdateDecoder implements MessageDecoder<BagUpdateMessage> {

    public static final int PROTOCOL_ID = 500;

    private final GameDataRepository gameData;

    public BagUpdateDecoder(GameDataRepository gameData) {
        this.gameData = gameData;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BagUpdateMessage decode(ByteReader payload) {
        BagUpdateMessage message = new BagUpdateMessage();
        message.type = payload.readUnsignedByte();
        message.size = payload.readShort();
        message.clear = payload.readUnsignedByte() != 0;
        message.func = payload.readInt();

        // id предметов, которых нет в таблице клиента, — для диагностики
        StringBuilder skipped = new StringBuilder();
        // Every bean is added, including those for which readHead returns false, so items keeps
        // the frame's slot order.
        int count = payload.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            BagItemBean item = new BagItemBean();
            if (ItemCodec.readHead(payload, item)) {
                // A false result means the tail bytes stayed in the payload; the id is kept for
                // the error text, which builds up like "101, 205".
                if (!readTail(payload, item, message.type)) {
                    if (skipped.length() != 0) {
                        skipped.append(", ");
                    }
                    skipped.append(item.itemId);
                }
            }
            message.items.add(item);
        }

        // Unread bytes mean the frame was not fully parsed, for example because tails were skipped
        // above; the message carries the byte count and the skipped ids.
        if (payload.bytesAvailable() != 0) {
            throw new IllegalStateException("Сумка разобрана не до конца: осталось "
                    + payload.bytesAvailable() + " байт"
                    + (skipped.length() != 0 ? "; предметов нет в таблице клиента: " + skipped : "")
                    + " — пересобери ./gradlew :tools:gameData");
        }
        return message;
    }

    /**
     * Читает хвост предмета по типу сумки. {@code false}, если предмета нет в таблице клиента и хвост
     * прочитать нельзя.
     */
    private boolean readTail(ByteReader in, BagItemBean bean, int type) {
        // The magic bag tail is read without consulting the item table. Other types look the item
        // up and read an equip tail, rune rings, or nothing for other known items.
        if (type == BagUpdateMessage.TYPE_MAGIC) {
            ItemCodec.readMagicTail(in, bean);
            return true;
        }
        ItemConfig config = gameData.item(bean.itemId);
        if (config == null) {
            return false;
        }
        if (config.isEquip()) {
            ItemCodec.readEquipTail(in, bean);
        } else if (config.isRune()) {
            ItemCodec.readRuneRings(in, bean);
        }
        return true;
    }
}
