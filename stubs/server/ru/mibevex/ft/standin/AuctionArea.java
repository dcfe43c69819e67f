package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.AuctionBidDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionBidRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCancelLotRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCreateLotRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionShopDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionShopListRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionStateDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The auction: lots of the characters' bag items, bid on with gold (a bid is held until outbid),
 * and two lots of the game data's goods the stand-in puts up itself (the special lots). A lot ends
 * {@link #LOT_SECONDS} after it was put up, a bid in its last {@link #EXTEND_SECONDS} putting its end off by as
 * much, and is settled on the next auction request, as the window's rules tell: the leader gets the items and a tenth of the price in auction credits, the
 * seller nine tenths in gold and a tenth in credits; an unsold lot goes back to its seller by mail, as
 * does an outbid bid's gold. A lot without bids may be taken back in its first {@link #CANCEL_SECONDS}.
 * Credits buy goods in the auction shop.
 */
final class AuctionArea implements Area {

    static final int LOT_SECONDS = 86_400;
    static final int EXTEND_SECONDS = 300;
    static final int CANCEL_SECONDS = 1800;
    static final int MIN_INCREMENT = 10;
    static final int MIN_UNIT_PRICE = 100;
    static final int PAGE_LOTS = 7;
    static final int PAGE_SLOTS = 8;
    static final String CHANGED = "Ставка уже изменилась";
    static final String NO_LOT = "Лот не найден";
    static final String NO_RECALL = "Лот уже нельзя отозвать";
    static final String NO_CREDIT = "Не хватает кредитов аукциона";

    /** One lot. */
    static final class Lot {
        final long id;
        final int itemId;
        final int quantity;
        final int startPrice;
        long endsAt;
        final long cancelUntil;
        /** The seller, null for the stand-in's own lots. */
        final Actor seller;
        int price;
        int bids;
        Actor leader;

        Lot(long id, int itemId, int quantity, int startPrice, long now, Actor seller) {
            this.id = id;
            this.itemId = itemId;
            this.quantity = quantity;
            this.startPrice = startPrice;
            this.price = startPrice;
            this.endsAt = now + LOT_SECONDS;
            this.cancelUntil = now + CANCEL_SECONDS;
            this.seller = seller;
        }
    }

    private final World world;
    private final List<Lot> lots = new ArrayList<>();
    /** The list each client last asked for (page, filter, 1 for the special one), sent again after a bid. */
    private final Map<Client, int[]> asked = new HashMap<>();
    private long nextId = 1;

    AuctionArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(AuctionLotListRequest.PROTOCOL_ID, (client, in) -> list(client, in, false));
        handlers.on(AuctionLotListRequest.SPECIAL_PROTOCOL_ID, (client, in) -> list(client, in, true));
        handlers.on(AuctionBidRequest.PROTOCOL_ID, this::bid);
        handlers.on(AuctionCreatePanelRequest.PROTOCOL_ID, (client, in) -> {
            settle();
            sendPanel(client);
        });
        handlers.on(AuctionCreateLotRequest.PROTOCOL_ID, this::create);
        handlers.on(AuctionCancelLotRequest.PROTOCOL_ID, this::cancel);
        handlers.on(AuctionShopListRequest.PROTOCOL_ID, this::shop);
        handlers.on(AuctionShopBuyRequest.PROTOCOL_ID, this::buy);
    }

    @Override
    public void left(Client client) {
        asked.remove(client);
    }

    /** The auction is open (for a day), and lots may be put up. */
    @Override
    public void enter(Client client) {
        client.send(AuctionStateDecoder.PROTOCOL_ID, new ByteWriter().writeByte(1)
                .writeInt((int) (now() + 86_400)).writeByte(0));
    }

    /** Seconds the auction's clock runs ahead of the real one (tests let lots end). */
    static long ahead;

    private static long now() {
        return System.currentTimeMillis() / 1000L + ahead;
    }

    /** Ends the lots whose time is up and puts up the stand-in's two while it has none. */
    private void settle() {
        long now = now();
        for (Iterator<Lot> it = lots.iterator(); it.hasNext(); ) {
            Lot lot = it.next();
            if (lot.endsAt > now) {
                continue;
            }
            it.remove();
            if (lot.leader != null) {
                BagArea.give(world.data, lot.leader, lot.itemId, lot.quantity);
                lot.leader.auctionCredit += lot.price / 10;
                if (lot.seller != null) {
                    lot.seller.gold += lot.price - lot.price / 10;
                    lot.seller.auctionCredit += lot.price / 10;
                    sendWallet(lot.seller);
                }
                sendWallet(lot.leader);
            } else if (lot.seller != null) {
                world.area(MailArea.class).post(lot.seller, "Аукцион", "Лот не продан и возвращён.", lot.itemId,
                        lot.quantity);
                sendWallet(lot.seller);
            }
        }
        if (special().isEmpty()) {
            List<Integer> goods = ShopArea.goods(world.data);
            for (int i = 0; i < Math.min(2, goods.size()); i++) {
                lots.add(new Lot(nextId++, goods.get(i), 1, MIN_UNIT_PRICE * (i + 1), now, null));
            }
        }
    }

    /**
     * A settled character's bag and gold, and the list it last asked for and its panel, which its open window
     * shows, if it is online.
     */
    private void sendWallet(Actor actor) {
        Client client = world.online(actor.id);
        if (client != null) {
            BagArea.sendBagAndGold(world.data, client);
            sendOpen(client);
        }
    }

    /** The list the client last asked for and its panel, as its open window shows them. */
    private void sendOpen(Client client) {
        int[] list = asked.get(client);
        if (list != null) {
            sendList(client, list[0], list[1], list[2] == 1);
        }
        sendPanel(client);
    }

    private List<Lot> special() {
        List<Lot> special = new ArrayList<>();
        for (Lot lot : lots) {
            if (lot.seller == null) {
                special.add(lot);
            }
        }
        return special;
    }

    /**
     * page, sort, ascending, item filter: a page of the lots (the stand-in's own for the special
     * list, whose first lot is featured), the viewer's gold and credits, and every lot's terms.
     */
    private void list(Client client, ByteReader in, boolean special) {
        settle();
        int page = in.readInt();
        in.readUnsignedByte();
        in.readUnsignedByte();
        int filter = in.readInt();
        asked.put(client, new int[] {page, filter, special ? 1 : 0});
        sendList(client, page, filter, special);
    }

    private void sendList(Client client, int page, int filter, boolean special) {
        page = Math.max(1, page);
        List<Lot> shown = new ArrayList<>();
        for (Lot lot : special ? special() : lots) {
            if (filter == 0 || lot.itemId == filter) {
                shown.add(lot);
            }
        }
        int pages = Math.max(1, (shown.size() + PAGE_LOTS - 1) / PAGE_LOTS);
        page = Math.min(page, pages);
        List<Lot> rows = shown.subList((page - 1) * PAGE_LOTS, Math.min(shown.size(), page * PAGE_LOTS));
        ByteWriter out = new ByteWriter();
        out.writeInt(page).writeInt(pages).writeInt((int) client.actor.gold).writeInt(client.actor.auctionCredit);
        out.writeInt(rows.size());
        for (Lot lot : rows) {
            lot(out, lot, client.actor);
        }
        out.writeByte(1);
        terms(out, rows);
        if (special) {
            out.writeLong(rows.isEmpty() ? 0 : rows.get(0).id);
        }
        client.send(special ? AuctionLotListDecoder.SPECIAL_PROTOCOL_ID : AuctionLotListDecoder.PROTOCOL_ID, out);
    }

    /** A lot as AuctionLotCodec reads it, seen by {@code viewer}. */
    private static void lot(ByteWriter out, Lot lot, Actor viewer) {
        out.writeLong(lot.id).writeInt(lot.itemId).writeUTF("").writeInt(lot.startPrice).writeInt(lot.price);
        out.writeShort(lot.bids).writeUTF(lot.seller == null ? "" : lot.seller.nick).writeInt((int) lot.endsAt);
        out.writeByte(lot.seller == viewer ? 1 : 0).writeByte(lot.leader == viewer ? 1 : 0);
    }

    /** The lots' terms: how many items each holds and the least raise. */
    private static void terms(ByteWriter out, List<Lot> rows) {
        out.writeInt(rows.size());
        for (Lot lot : rows) {
            out.writeLong(lot.id).writeInt(lot.quantity).writeInt(MIN_INCREMENT);
        }
    }

    /**
     * lot, the price the bidder saw, raise: the bidder leads at the raised price, its gold held;
     * the one it outbid gets theirs back by mail, and a bid in the lot's last {@link #EXTEND_SECONDS} puts
     * its end off by as much. The lot comes back as it now stands, and the
     * seller's open window shows the bid.
     */
    private void bid(Client client, ByteReader in) {
        settle();
        long id = in.readLong();
        int expected = in.readInt();
        int raise = in.readInt();
        Lot lot = find(id);
        Actor actor = client.actor;
        if (lot == null) {
            client.alert(NO_LOT);
            return;
        }
        int price = lot.price + raise;
        if (lot.price != expected || raise < MIN_INCREMENT || lot.seller == actor || lot.leader == actor) {
            client.alert(CHANGED);
        } else if (actor.gold < price) {
            client.alert(BagArea.NO_GOLD);
        } else {
            Actor outbid = lot.leader;
            if (outbid != null) {
                world.area(MailArea.class).postGold(outbid, "Аукцион", "Вашу ставку перебили.", lot.price);
            }
            actor.gold -= price;
            lot.price = price;
            lot.bids++;
            lot.leader = actor;
            if (lot.endsAt - now() <= EXTEND_SECONDS) {
                lot.endsAt += EXTEND_SECONDS;
            }
            PlayerArea.sendPlayerInfo(client);
            int[] list = asked.get(client);
            if (list != null) {
                sendList(client, list[0], list[1], list[2] == 1);
            }
            for (Actor other : new Actor[] {outbid, lot.seller}) {
                Client open = other == null ? null : world.online(other.id);
                if (open != null) {
                    sendOpen(open);
                }
            }
        }
        ByteWriter out = new ByteWriter();
        lot(out, lot, actor);
        out.writeByte(1).writeInt(lot.quantity).writeInt(MIN_INCREMENT);
        client.send(AuctionBidDecoder.PROTOCOL_ID, out);
    }

    private Lot find(long id) {
        for (Lot lot : lots) {
            if (lot.id == id) {
                return lot;
            }
        }
        return null;
    }

    /**
     * The panel for putting lots up: every stack of the bag that isn't equipment may be sold
     * (whole or in part, from {@link #MIN_UNIT_PRICE} a unit), the character's own lots, and
     * those of them without bids that may still be taken back, with their terms.
     */
    private void sendPanel(Client client) {
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        List<Integer> goods = ShopArea.goods(world.data);
        List<Integer> positions = new ArrayList<>();
        for (Integer position : actor.bag.slots.keySet()) {
            if (goods.contains(actor.bag.slots.get(position).itemId)) {
                positions.add(position);
            }
        }
        List<Lot> mine = new ArrayList<>();
        List<Lot> cancelable = new ArrayList<>();
        for (Lot lot : lots) {
            if (lot.seller == actor) {
                mine.add(lot);
                if (lot.bids == 0 && lot.cancelUntil > now()) {
                    cancelable.add(lot);
                }
            }
        }
        ByteWriter out = new ByteWriter();
        out.writeInt(actor.auctionCredit).writeByte(1);
        out.writeInt(positions.size());
        for (int position : positions) {
            out.writeInt(actor.bag.slots.get(position).itemId).writeInt(position).writeInt(0).writeByte(0);
        }
        out.writeInt(mine.size());
        for (Lot lot : mine) {
            lot(out, lot, actor);
        }
        out.writeInt(cancelable.size());
        for (Lot lot : cancelable) {
            out.writeLong(lot.id).writeInt((int) lot.cancelUntil);
        }
        out.writeByte(1);
        out.writeInt(positions.size());
        for (int position : positions) {
            out.writeInt(position).writeInt(actor.bag.slots.get(position).num).writeInt(MIN_UNIT_PRICE);
        }
        terms(out, mine);
        client.send(AuctionCreatePanelDecoder.PROTOCOL_ID, out);
    }

    /** bag position, item, start price[, quantity]: the items leave the bag for a new lot. */
    private void create(Client client, ByteReader in) {
        settle();
        int position = in.readInt();
        int itemId = in.readInt();
        int startPrice = in.readInt();
        int quantity = in.bytesAvailable() >= 4 ? in.readInt() : 1;
        Actor actor = client.actor;
        if (!ShopArea.goods(world.data).contains(itemId) || startPrice < MIN_UNIT_PRICE * quantity
                || !BagArea.take(world.data, actor, position, itemId, quantity)) {
            client.alert(NO_LOT);
            return;
        }
        lots.add(new Lot(nextId++, itemId, quantity, startPrice, now(), actor));
        BagArea.sendBag(world.data, client, actor.bag);
        sendPanel(client);
    }

    /**
     * lot: a lot of one's own without bids is taken back in its first {@link #CANCEL_SECONDS}, its
     * items back in the bag.
     */
    private void cancel(Client client, ByteReader in) {
        settle();
        Lot lot = find(in.readLong());
        Actor actor = client.actor;
        if (lot == null || lot.seller != actor) {
            client.alert(NO_LOT);
            return;
        }
        if (lot.bids > 0 || lot.cancelUntil <= now()) {
            client.alert(NO_RECALL);
            sendPanel(client);
            return;
        }
        if (!BagArea.give(world.data, actor, lot.itemId, lot.quantity)) {
            client.alert(NO_LOT);
            return;
        }
        lots.remove(lot);
        BagArea.sendBag(world.data, client, actor.bag);
        sendPanel(client);
    }

    /** page, category: the shop's goods (every good of the game data, 5 credits apiece). */
    private void shop(Client client, ByteReader in) {
        sendShop(client, in.readInt(), in.readByte());
    }

    private void sendShop(Client client, int page, int category) {
        List<Integer> goods = ShopArea.goods(world.data);
        int pages = Math.max(1, (goods.size() + PAGE_SLOTS - 1) / PAGE_SLOTS);
        page = Math.max(1, Math.min(page, pages));
        List<Integer> rows = goods.subList((page - 1) * PAGE_SLOTS, Math.min(goods.size(), page * PAGE_SLOTS));
        ByteWriter out = new ByteWriter();
        out.writeInt(page).writeInt(pages).writeInt(client.actor.auctionCredit).writeInt(rows.size());
        for (int itemId : rows) {
            int slot = goods.indexOf(itemId);
            out.writeInt(slot).writeInt(itemId).writeInt(price(slot)).writeInt(1);
        }
        out.writeByte(category);
        client.send(AuctionShopDecoder.PROTOCOL_ID, out);
    }

    private static int price(int slot) {
        return 5 * (slot % 4 + 1);
    }

    /** slot, category: one of the slot's goods for its credits. */
    private void buy(Client client, ByteReader in) {
        int slot = in.readInt();
        int category = in.readByte();
        List<Integer> goods = ShopArea.goods(world.data);
        Actor actor = client.actor;
        if (slot < 0 || slot >= goods.size() || actor.auctionCredit < price(slot)) {
            client.alert(NO_CREDIT);
            return;
        }
        if (!BagArea.give(world.data, actor, goods.get(slot), 1)) {
            client.alert(BagArea.BAG_FULL);
            return;
        }
        actor.auctionCredit -= price(slot);
        BagArea.sendBag(world.data, client, actor.bag);
        sendShop(client, slot / PAGE_SLOTS + 1, category);
    }
}
