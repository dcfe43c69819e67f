package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BuyExchangeShopRequest;
import ru.mibevex.ft.adapters.net.codec.BuyShopItemRequest;
import ru.mibevex.ft.adapters.net.codec.BuyVitRequest;
import ru.mibevex.ft.adapters.net.codec.EnterExchangeShopRequest;
import ru.mibevex.ft.adapters.net.codec.ExchangeShopCatalogDecoder;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoMessage;
import ru.mibevex.ft.adapters.net.codec.ShopCatalogDecoder;
import ru.mibevex.ft.adapters.net.codec.ShopCatalogRequest;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.InnHeritageCards;

/**
 * Shops: the catalog (530) and buying from it, the NPC shop and the magic shop (507, its stones for
 * crystals), the tavern's heritage cards (mode 4, for tickets of their colour), the crystal exchange
 * shop (517, 518) and vitality for gold (2701). Goods and prices are the game data's {@code shop},
 * {@code npcShop}, {@code skillShop}, {@code itemChange} and {@code vipVit} rows.
 */
final class ShopArea implements Area {

    static final int MONEY_GOLD = 37;
    static final int MONEY_SILVER = 38;
    static final String NO_MONEY = "Недостаточно средств";
    static final String NO_GOODS = "Такого товара нет";
    static final String NO_TICKETS = "Недостаточно билетов";
    static final String NO_VIT_BUYS = "Сегодня больше нельзя купить энергию";

    private final World world;

    ShopArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ShopCatalogRequest.PROTOCOL_ID, this::catalog);
        handlers.on(BuyShopItemRequest.PROTOCOL_ID, this::buy);
        handlers.on(EnterExchangeShopRequest.PROTOCOL_ID, (client, in) -> exchangeCatalog(client));
        handlers.on(BuyExchangeShopRequest.PROTOCOL_ID, this::exchange);
        handlers.on(BuyVitRequest.PROTOCOL_ID, (client, in) -> buyVit(client));
    }

    /**
     * The wallet (gold; the other currencies the catalog prices in are 0) and one offer a row of
     * the shop table: shop id, mode 0, no shop type, item, pack, category, no sub-category, money,
     * price, return money and amount; no base prices.
     */
    private void catalog(Client client, ByteReader in) {
        ByteWriter out = new ByteWriter();
        out.writeUnsignedInt(4);
        out.writeInt(MONEY_GOLD).writeLong(client.actor.gold);
        out.writeInt(43).writeLong(0);
        out.writeInt(48).writeLong(0);
        out.writeInt(49).writeLong(0);
        List<JsonValue> rows = rows(world.data, "shop");
        out.writeUnsignedInt(rows.size());
        for (JsonValue row : rows) {
            out.writeInt(row.getInt("id"));
            out.writeInt(0);
            out.writeInt(BuyShopItemRequest.SHOP_TYPE_DEFAULT);
            out.writeInt(row.getInt("itemId", 0));
            out.writeInt(row.getInt("num", 1));
            out.writeInt(row.getInt("cat", 0));
            out.writeInt(0);
            out.writeInt(money(row));
            out.writeInt(row.getInt("price", 0));
            out.writeInt(row.getInt("returnType", 0));
            out.writeInt(row.getInt("returnValue", 0));
        }
        client.send(ShopCatalogDecoder.PROTOCOL_ID, out);
    }

    /** The currency a shop row is priced in; a row without one is priced in gold. */
    private static int money(JsonValue row) {
        int money = row.getInt("moneyType", 0);
        return money > 0 ? money : MONEY_GOLD;
    }

    /**
     * shop item, mode, shop type, count, friend: the goods go to the bag (a magic stone to the
     * magic bag) and the price is taken; the bag and the wallet are sent back.
     */
    private void buy(Client client, ByteReader in) {
        int shopItemId = in.readInt();
        int mode = in.readInt();
        in.readInt();
        int count = Math.max(1, in.readInt());
        Actor actor = client.actor;
        if (mode == BuyShopItemRequest.MODE_EPOINT) {
            // A heritage card of the tavern (InnHeritageCards), paid with the tickets of its colour.
            int card = shopItemId - InnHeritageCards.shopId(InnHeritageCards.FIRST_ITEM) + InnHeritageCards.FIRST_ITEM;
            int type = InnHeritageCards.ticketType(card) - PlayerInfoMessage.FIRST_TICKET_TYPE;
            if (type < 0 || type >= actor.innTickets.length) {
                client.alert(NO_GOODS);
            } else if (actor.innTickets[type] < InnHeritageCards.PRICE) {
                client.alert(NO_TICKETS);
            } else if (!BagArea.give(world.data, actor, card, 1)) {
                client.alert(BagArea.BAG_FULL);
            } else {
                actor.innTickets[type] -= InnHeritageCards.PRICE;
                BagArea.sendBagAndGold(world.data, client);
            }
            return;
        }
        String table = mode == BuyShopItemRequest.MODE_NPC ? "npcShop"
                : mode == BuyShopItemRequest.MODE_MAGIC ? "skillShop" : "shop";
        JsonValue row = row(world.data, table, shopItemId);
        if (row == null) {
            client.alert(NO_GOODS);
            return;
        }
        long price = (long) row.getInt("price", 0) * count;
        int money = money(row);
        // The magic shop's stones are paid in crystals, as its window prices them.
        boolean magic = mode == BuyShopItemRequest.MODE_MAGIC;
        if (magic ? actor.crystal < price : !canPay(actor, money, price)) {
            client.alert(NO_MONEY);
            return;
        }
        BagArea.bags(world.data, actor);
        if (magic) {
            if (!actor.magic.give(row.getInt("skillId", 0), 1, 1)) {
                client.alert(BagArea.BAG_FULL);
                return;
            }
            actor.crystal -= price;
            BagArea.sendBag(world.data, client, actor.magic);
            PlayerArea.sendPlayerInfo(client);
            return;
        }
        if (!BagArea.give(world.data, actor, row.getInt("itemId", 0), row.getInt("num", 1) * count)) {
            client.alert(BagArea.BAG_FULL);
            return;
        }
        pay(actor, money, price);
        BagArea.sendBagAndGold(world.data, client);
    }

    /** Gold and silver are kept; the other currencies are 0, so only a free price passes. */
    static boolean canPay(Actor actor, int money, long price) {
        if (price <= 0) {
            return true;
        }
        return money == MONEY_GOLD ? actor.gold >= price : money == MONEY_SILVER && actor.silver >= price;
    }

    static void pay(Actor actor, int money, long price) {
        if (money == MONEY_GOLD) {
            actor.gold -= price;
        } else if (money == MONEY_SILVER) {
            actor.silver -= price;
        }
    }

    /**
     * The exchange shop: one offer an {@code itemChange} row, giving the item of the row's id (a
     * good of the game data when no item has that id) for the row's silver and gold, as the
     * client prices it; no item is asked for.
     */
    private void exchangeCatalog(Client client) {
        List<JsonValue> offers = rows(world.data, "itemChange");
        ByteWriter out = new ByteWriter();
        int count = Math.min(255, offers.size());
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            out.writeShort(offers.get(i).getInt("id", 0));
            out.writeShort(i);
            out.writeShort(1);
            out.writeInt(exchangeItem(offers.get(i), i));
            out.writeInt(0);
            out.writeInt(0);
        }
        // no end time
        out.writeInt(0);
        client.send(ExchangeShopCatalogDecoder.PROTOCOL_ID, out);
    }

    private int exchangeItem(JsonValue offer, int index) {
        int id = offer.getInt("id", 0);
        List<Integer> goods = goods(world.data);
        return world.data.item(id) != null || goods.isEmpty() ? id : goods.get(index % goods.size());
    }

    /** id: the offer's item for its silver and gold (an offer priced in honor can't be paid). */
    private void exchange(Client client, ByteReader in) {
        int id = in.readInt();
        List<JsonValue> offers = rows(world.data, "itemChange");
        Actor actor = client.actor;
        for (int i = 0; i < offers.size(); i++) {
            JsonValue offer = offers.get(i);
            if (offer.getInt("id", 0) != id) {
                continue;
            }
            long silver = offer.getInt("silver", 0);
            long gold = offer.getInt("gold", 0);
            if (actor.silver < silver || actor.gold < gold || offer.getInt("honor", 0) > 0) {
                client.alert(NO_MONEY);
                return;
            }
            if (!BagArea.give(world.data, actor, exchangeItem(offer, i), 1)) {
                client.alert(BagArea.BAG_FULL);
                return;
            }
            actor.silver -= silver;
            actor.gold -= gold;
            BagArea.sendBagAndGold(world.data, client);
            return;
        }
        client.alert(NO_GOODS);
    }

    /**
     * One vitality purchase at VIP 0: the vipVit row's vitality for the gold the client shows (the
     * row numbered by today's purchases), while the row's daily count lasts.
     */
    private void buyVit(Client client) {
        Actor actor = client.actor;
        List<JsonValue> offers = rows(world.data, "vipVit");
        JsonValue vip0 = null;
        for (JsonValue offer : offers) {
            if (offer.getInt("vip") == 0) {
                vip0 = offer;
            }
        }
        if (vip0 == null || actor.vitBuyTimes >= vip0.getInt("times", 0)) {
            client.alert(NO_VIT_BUYS);
            return;
        }
        int cost = offers.get(Math.min(actor.vitBuyTimes, offers.size() - 1)).getInt("cost", 0);
        if (actor.gold < cost) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.gold -= cost;
        actor.vit += vip0.getInt("vit", 0);
        actor.vitBuyTimes++;
        client.send(VitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(actor.vit).writeInt(actor.vitBuyTimes));
        PlayerArea.sendPlayerInfo(client);
    }

    /** The rows of a game data table, in file order (none when it is missing). */
    static List<JsonValue> rows(GameData data, String table) {
        List<JsonValue> rows = new ArrayList<>();
        JsonValue all = data.table(table);
        for (JsonValue row = all == null ? null : all.child; row != null; row = row.next) {
            rows.add(row);
        }
        return rows;
    }

    /** The row of a table whose {@code id} is given, or null. */
    static JsonValue row(GameData data, String table, int id) {
        for (JsonValue row : rows(data, table)) {
            if (row.getInt("id", Integer.MIN_VALUE) == id) {
                return row;
            }
        }
        return null;
    }

    /** The ids of the game data's items that are neither equipment nor runes, in file order. */
    static List<Integer> goods(GameData data) {
        List<Integer> goods = new ArrayList<>();
        for (JsonValue item : rows(data, "items")) {
            int type = item.getInt("type", 0);
            if (type != ItemConfig.TYPE_EQUIP && type != ItemConfig.TYPE_RUNE) {
                goods.add(item.getInt("id"));
            }
        }
        return goods;
    }
}
