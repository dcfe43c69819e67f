package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.domain.entity.GardenThreshold;

import ru.mibevex.ft.adapters.net.codec.GardenClaimRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenShopStateRequest;
import ru.mibevex.ft.adapters.net.codec.GardenStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenStateRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The garden (3630..3633), a recharge event running for a week: its chests (a recharge total each,
 * rewarded with one of the game data's goods), its gifts (a total of points, 1 a gold spent) and
 * its shop priced in the event's points. Nothing is ever paid here, so no chest is reached; the gold
 * the character spends (Actor.goldSpent) earns the points, a gift reached is claimed for its goods and
 * the points left buy the shop's goods. The state reaches a character as it enters the world.
 */
final class GardenArea implements Area {

    static final long WEEK_MS = 7 * 86_400_000L;
    static final int MILESTONES = 4;
    static final String NOT_REACHED = "Порог ещё не достигнут";
    static final String NO_POINTS = "Недостаточно очков";

    private final World world;
    /** When the event started: the stand-in's start. */
    private final long start = System.currentTimeMillis();

    GardenArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GardenStateRequest.PROTOCOL_ID, (client, in) -> sendState(client));
        handlers.on(GardenClaimRequest.PROTOCOL_ID, this::claim);
        handlers.on(GardenShopStateRequest.PROTOCOL_ID, (client, in) -> sendShop(client));
        handlers.on(GardenShopBuyRequest.PROTOCOL_ID, this::buy);
    }

    @Override
    public void enter(Client client) {
        sendState(client);
    }

    private long left() {
        return Math.max(1, start + WEEK_MS - System.currentTimeMillis());
    }

    /** The points to spend: the gold spent less what the shop took. */
    private static int points(Actor actor) {
        return (int) actor.goldSpent - actor.gardenPointsSpent;
    }

    /** A gift's points: 50, 100, 200, 400. */
    private static int giftValue(int no) {
        return 50 << (no - MILESTONES);
    }

    /**
     * Dates, no recharge, the gold spent as points, the points left; the chests (100, 200, 400...
     * recharged), none reached, then the gifts on the first page, each locked, reached or claimed.
     */
    private void sendState(Client client) {
        Actor actor = client.actor;
        List<Integer> goods = ShopArea.goods(world.data);
        int count = goods.isEmpty() ? 0 : MILESTONES;
        ByteWriter out = new ByteWriter().writeLong(start).writeLong(start + WEEK_MS).writeLong(left());
        out.writeInt(0).writeInt((int) actor.goldSpent).writeInt(points(actor)).writeInt(2 * count);
        for (int no = 0; no < count; no++) {
            out.writeInt(no).writeInt(GardenThreshold.KIND_RECHARGE).writeInt(0).writeInt(100 << no).writeInt(0);
            out.writeInt(goods.get(no % goods.size()));
        }
        for (int no = MILESTONES; no < MILESTONES + count; no++) {
            int status = actor.gardenClaimed.contains(no) ? 2 : actor.goldSpent >= giftValue(no) ? 1 : 0;
            out.writeInt(no).writeInt(GardenThreshold.KIND_GIFT).writeInt(1).writeInt(giftValue(no)).writeInt(status);
            out.writeInt(goods.get(no % goods.size()));
        }
        client.send(GardenStateDecoder.PROTOCOL_ID, out);
    }

    /** no: a gift reached and not yet claimed gives its goods; a chest is never reached. */
    private void claim(Client client, ByteReader in) {
        int no = in.readInt();
        Actor actor = client.actor;
        List<Integer> goods = ShopArea.goods(world.data);
        if (no < MILESTONES || no >= 2 * MILESTONES || goods.isEmpty() || actor.gardenClaimed.contains(no)
                || actor.goldSpent < giftValue(no)) {
            client.alert(NOT_REACHED);
        } else if (!BagArea.give(world.data, actor, goods.get(no % goods.size()), 1)) {
            client.alert(BagArea.BAG_FULL);
        } else {
            actor.gardenClaimed.add(no);
            BagArea.sendBag(world.data, client, actor.bag);
        }
        sendState(client);
    }

    /** The shop: the game data's goods at 10 points a step, each affordable with the points left. */
    private void sendShop(Client client) {
        List<Integer> goods = ShopArea.goods(world.data);
        int points = points(client.actor);
        ByteWriter out = new ByteWriter().writeLong(left()).writeInt(points).writeInt(goods.size());
        for (int i = 0; i < goods.size(); i++) {
            out.writeInt(i + 1).writeInt(goods.get(i)).writeInt(1).writeInt(10 * (i + 1))
                    .writeInt(points >= 10 * (i + 1) ? 1 : 0);
        }
        client.send(GardenShopDecoder.PROTOCOL_ID, out);
    }

    /** lot id: its price in points buys one of its goods. */
    private void buy(Client client, ByteReader in) {
        int id = in.readInt();
        Actor actor = client.actor;
        List<Integer> goods = ShopArea.goods(world.data);
        if (id < 1 || id > goods.size() || points(actor) < 10 * id) {
            client.alert(NO_POINTS);
        } else if (!BagArea.give(world.data, actor, goods.get(id - 1), 1)) {
            client.alert(BagArea.BAG_FULL);
        } else {
            actor.gardenPointsSpent += 10 * id;
            BagArea.sendBag(world.data, client, actor.bag);
        }
        sendShop(client);
    }
}
