package ru.mibevex.ft.standin;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.HalloweenStateRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The Halloween event (5620 its state, 5621 an action), open for a week from the stand-in's start.
 * Doors (mode 1 the free one, once each {@link #FREE_WAIT_S}; mode 2 the paid one for
 * {@link #PAID_GOLD} gold) give candy, now and then an apple, and one of the game data's goods when
 * the door that opens is a red one ({@link #RED_DOORS}); a pack (mode 3, once a day) sells goods for gold; the shop (mode 4) exchanges candy
 * and apples for goods, {@link #STOCK} of each a character. An action of another run, or one the
 * character can't afford, is refused (status 1).
 */
final class HalloweenArea implements Area {

    static final int ID = 5620;
    static final int ACTION = 5621;
    static final int DONE = 0;
    static final int REFUSED = 1;
    static final long WEEK_MS = 7 * 86_400_000L;
    static final int FREE_CANDY = 5;
    static final long FREE_WAIT_S = 3_600;
    static final int PAID_CANDY = 5;
    /** The doors drawn red (door-b), behind which the gift is. */
    static final Set<Integer> RED_DOORS = Set.of(3, 4);
    static final int PAID_GOLD = 20;
    static final int APPLE_PERMILLE = 300;
    static final int PACKS = 3;
    static final int OFFERS = 6;
    static final int STOCK = 5;
    static final String REFUSAL = "Недоступно";

    /** A character's candy, apples, next free door (s), the day a pack was bought and exchanges made. */
    static final class Sweets {
        long candy;
        long apples;
        long freeReadyAt;
        LocalDate packDay;
        final Map<Integer, Integer> bought = new HashMap<>();
    }

    private final World world;
    private final long start = System.currentTimeMillis();
    private final String runId = "hw-" + start;
    private final Random random = new Random();

    HalloweenArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(new HalloweenStateRequest().protocolId(), (client, in) -> sendState(client));
        handlers.on(ACTION, this::action);
    }

    private static Sweets sweets(Actor actor) {
        if (actor.halloween == null) {
            actor.halloween = new Sweets();
        }
        return actor.halloween;
    }

    private boolean open() {
        return System.currentTimeMillis() < start + WEEK_MS;
    }

    private List<Integer> goods() {
        return ShopArea.goods(world.data);
    }

    /**
     * The n-th goods (from 1): pack n sells n of them for 10 gold each, offer n one for 10 candy each
     * and, from the fourth on, an apple.
     */
    private int good(int n) {
        return goods().get((n - 1) % goods().size());
    }

    private void sendState(Client client) {
        Sweets sweets = sweets(client.actor);
        boolean open = open() && !goods().isEmpty();
        ByteWriter out = new ByteWriter().writeInt(open ? 1 : 0);
        out.writeLong(System.currentTimeMillis() / 1000).writeLong((start + WEEK_MS) / 1000);
        out.writeLong(sweets.candy).writeLong(sweets.apples).writeLong(sweets.freeReadyAt);
        out.writeInt(LocalDate.now(World.MOSCOW).equals(sweets.packDay) ? 1 : 0);
        out.writeInt(FREE_CANDY).writeInt(PAID_CANDY).writeInt(PAID_GOLD).writeInt(APPLE_PERMILLE);
        int packs = open ? PACKS : 0;
        out.writeInt(packs);
        for (int n = 1; n <= packs; n++) {
            out.writeInt(n).writeUTF("Набор " + n).writeLong(10L * n).writeInt(1);
            out.writeInt(1).writeInt(good(n)).writeInt(n);
        }
        int offers = open ? OFFERS : 0;
        out.writeInt(offers);
        for (int n = 1; n <= offers; n++) {
            // id, item, count, candy, apples, gold, silver, stock left
            out.writeInt(n).writeInt(good(n)).writeInt(1).writeLong(10L * n).writeLong(n > 3 ? 1 : 0)
                    .writeLong(0).writeLong(0).writeInt(STOCK - sweets.bought.getOrDefault(n, 0));
        }
        out.writeUTF(open ? runId : "");
        client.send(ID, out);
    }

    /** request id, mode, target, run. */
    private void action(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int mode = in.readInt();
        int target = in.readInt();
        String run = in.readUTF();
        Actor actor = client.actor;
        Sweets sweets = sweets(actor);
        long now = System.currentTimeMillis() / 1000;
        long candy = 0;
        int item = 0;
        int count = 0;
        boolean done = false;
        if (open() && runId.equals(run) && !goods().isEmpty()) {
            if (mode == 1 && sweets.freeReadyAt <= now || mode == 2 && actor.gold >= PAID_GOLD) {
                candy = mode == 1 ? FREE_CANDY : PAID_CANDY;
                if (mode == 1) {
                    sweets.freeReadyAt = now + FREE_WAIT_S;
                } else {
                    actor.gold -= PAID_GOLD;
                }
                sweets.apples += random.nextInt(1000) < APPLE_PERMILLE ? 1 : 0;
                // The door that opened.
                target = 1 + random.nextInt(6);
                if (RED_DOORS.contains(target)) {
                    item = goods().get(random.nextInt(goods().size()));
                    count = 1;
                }
                done = true;
            } else if (mode == 3 && target >= 1 && target <= PACKS && actor.gold >= 10L * target
                    && !LocalDate.now(World.MOSCOW).equals(sweets.packDay)) {
                actor.gold -= 10L * target;
                sweets.packDay = LocalDate.now(World.MOSCOW);
                item = good(target);
                count = target;
                done = true;
            } else if (mode == 4 && target >= 1 && target <= OFFERS && sweets.candy >= 10L * target
                    && sweets.apples >= (target > 3 ? 1 : 0) && sweets.bought.getOrDefault(target, 0) < STOCK) {
                sweets.candy -= 10L * target;
                sweets.apples -= target > 3 ? 1 : 0;
                sweets.bought.merge(target, 1, Integer::sum);
                item = good(target);
                count = 1;
                done = true;
            }
        }
        sweets.candy += candy;
        ByteWriter out = new ByteWriter().writeUTF(requestId).writeInt(done ? DONE : REFUSED)
                .writeUTF(done ? "" : REFUSAL).writeInt(mode).writeInt(target).writeLong(candy);
        if (item > 0) {
            BagArea.give(world.data, actor, item, count);
            out.writeInt(1).writeInt(item).writeInt(count);
        } else {
            out.writeInt(0);
        }
        client.send(ACTION, out);
        if (done) {
            PlayerArea.sendPlayerInfo(client);
            BagArea.sendBag(world.data, client, actor.bag);
        }
        sendState(client);
    }
}
