/*
 * Encodes a shop purchase for protocol 507 as four ints, shopItemId, mode, shopType and count,
 * followed by the friend id as a UTF string. All values are fixed in the constructor, and only
 * friendId is normalised there.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки товара магазина.
 * Протокол 507.
 */
public final class BuyShopItemRequest implements OutgoingRequest {

    public static final int MODE_SHOP = 0;
    public static final int MODE_NPC = 1;
    public static final int MODE_MAGIC = 2;
    public static final int MODE_EPOINT = 4;

    public static final int PROTOCOL_ID = 507;
    /**
     * A value callers may pass as shopType. Encode writes whatever shopType was given, without
     * comparing it to this constant.
     */
    public static final int SHOP_TYPE_DEFAULT = -1;

    private final int shopItemId;
    private final int mode;
    private final int shopType;
    private final int count;
    private final String friendId;

    public BuyShopItemRequest(int shopItemId, int mode, int shopType, int count, String friendId) {
        this.shopItemId = shopItemId;
        this.mode = mode;
        this.shopType = shopType;
        this.count = count;
        // Null becomes the empty string, so encode always has a string to write. The other fields
        // are stored and sent without checks.
        this.friendId = friendId == null ? "" : friendId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(shopItemId);
        out.writeInt(mode);
        out.writeInt(shopType);
        out.writeInt(count);
        out.writeUTF(friendId);
    }
}
