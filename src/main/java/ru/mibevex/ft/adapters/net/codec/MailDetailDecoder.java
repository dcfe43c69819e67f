/*
 * Decodes protocol 2202 into a MailDetailMessage, reading the header fields, then the money rows,
 * then the item rows, strictly in wire order. Each item row varies in length. After its head is
 * read, the game data repository is asked whether the item is equipment, and only equipment rows
 * have their tail read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ItemConfig;

public final class MailDetailDecoder implements MessageDecoder<MailDetailMessage> {

    public static final int PROTOCOL_ID = 2202;

    /**
     * Used only to look up item configs, which decide whether an equip tail follows an item head.
     */
    private final GameDataRepository gameData;

    public MailDetailDecoder(GameDataRepository gameData) {
        this.gameData = gameData;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public MailDetailMessage decode(ByteReader in) {
        MailDetailMessage m = new MailDetailMessage();
        m.id = in.readInt();
        m.title = in.readUTF();
        m.content = in.readUTF();
        m.sender = in.readInt();
        m.actorId = in.readUTF();
        m.actorName = in.readUTF();
        m.mageId = in.readInt();
        m.date = in.readLong();
        // The money row count is a four-byte int, and each row is two ints (id, then value). A
        // count of zero or less leaves money empty.
        int moneyCount = in.readInt();
        for (int i = 0; i < moneyCount; i++) {
            m.money.add(new MailDetailMessage.Money(in.readInt(), in.readInt()));
        }
        // Equip items carry an extra tail after the head.
        int itemCount = in.readUnsignedShort();
        // The item count is an unsigned short, so it ranges from 0 to 65535 and cannot be
        // negative.
        for (int i = 0; i < itemCount; i++) {
            BagItemBean it = new BagItemBean();
            // Whatever readHead returns, the bean is appended below. items therefore always gets
            // exactly itemCount entries.
            if (ItemCodec.readHead(in, it)) {
                ItemConfig cfg = gameData.item(it.itemId);
                // A null config is handled like a non-equip item, so only the head is read for
                // that row.
                if (cfg != null && cfg.isEquip()) {
                    ItemCodec.readEquipTail(in, it);
                }
            }
            m.items.add(it);
        }
        return m;
    }
}
