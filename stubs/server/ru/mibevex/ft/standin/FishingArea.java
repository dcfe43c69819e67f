package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.FishingSpot;

/**
 * Fishing (5570..5573) and the items of the fishing add-on used from the bag, cucumbers (5602,
 * into the location's basket) among them. A cast costs one vitality and one rainbow beetle
 * ({@link #BAIT}, dropped by goblins): the timing bar runs (its period, green band and deadline
 * sent with the attempt) and a click inside the green band (centred on the bar) lands a catch, one
 * of the add-on's items, into the bag, or by mail when the bag is full ({@link #MAILED}); a click
 * outside it lets the fish escape ({@link #ESCAPED}). The next bite comes {@link #WAIT_MS} later.
 */
final class FishingArea implements Area {

    static final int STATE = 5570;
    static final int START = 5571;
    static final int RESOLVE = 5572;
    static final int ITEM_USE = 5573;
    static final int CUCUMBER_USE = 5602;
    static final String NO_BASKET = "Корзина для огурцов стоит только на материке";
    static final int WAITING = 0, BITE = 1, TIMING = 2, RESULT = 3;
    /** The outcome of a pull outside the green: the client shows the fish's escape. */
    static final int ESCAPED = 2;
    /** The outcome of a catch the full bag had no room for: it went by mail. */
    static final int MAILED = 4;
    /** Statuses of a refusal the client shows as an error: no vitality, no beetle. */
    static final int NO_VIT = 3;
    static final int NO_BAIT = 4;
    /** The bait the client counts (FishingUseCase.BAIT_ITEM_ID). */
    static final int BAIT = FishingUseCase.BAIT_ITEM_ID;
    static final long WAIT_MS = 3_000;
    static final int PERIOD_MS = 1_500;
    static final int INITIAL_GREEN = 400;
    static final int MIN_GREEN = 150;
    static final int SHRINK_MS = 5_000;
    static final int ATTEMPT_MS = 8_000;
    /**
     * The add-on items that aren't catches: the cucumber, the beetle, the two rods and 12003, whose
     * add-on row the Alvarez coin of the Namai items keeps from the item table.
     */
    static final List<Integer> NOT_CAUGHT = List.of(200, BAIT, 12003, 12011, 12012);

    /** A character's fishing. */
    static final class Fishing {
        int phase = BITE;
        int status;
        long nextReadyAt;
        String spotId = "";
        String attemptId = "";
        long startAt;
        long deadlineAt;
        int rewardItemId;
        int rewardCount;
        int outcome;
    }

    private final World world;
    private int catches;

    FishingArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(STATE, (client, in) -> send(client));
        handlers.on(START, this::start);
        handlers.on(RESOLVE, this::resolve);
        handlers.on(ITEM_USE, this::useItem);
        handlers.on(CUCUMBER_USE, this::useCucumber);
    }

    private static Fishing fishing(Actor actor) {
        if (actor.fishing == null) {
            actor.fishing = new Fishing();
        }
        return actor.fishing;
    }

    /**
     * The state; a wait that has run out is a bite, an attempt past its deadline a miss. Outside an
     * attempt the spot is the one the character stands at (the client casts only with one).
     */
    private void send(Client client) {
        Fishing fishing = fishing(client.actor);
        long now = System.currentTimeMillis();
        if (fishing.phase != TIMING) {
            fishing.spotId = spotAt(client.actor);
        }
        if (fishing.phase == TIMING && now > fishing.deadlineAt) {
            result(client.actor, fishing, false, false);
        } else if (fishing.phase == WAITING && now >= fishing.nextReadyAt) {
            fishing.phase = BITE;
            fishing.status = 0;
        }
        ByteWriter out = new ByteWriter().writeInt(fishing.status).writeInt(fishing.phase).writeLong(now);
        out.writeLong(fishing.nextReadyAt).writeUTF(fishing.spotId).writeUTF(fishing.attemptId);
        out.writeLong(fishing.startAt).writeLong(fishing.deadlineAt);
        out.writeInt(PERIOD_MS).writeInt(INITIAL_GREEN).writeInt(MIN_GREEN).writeInt(SHRINK_MS);
        BagArea.bags(world.data, client.actor);
        out.writeInt(client.actor.vit).writeInt(client.actor.bag.count(BAIT));
        out.writeInt(fishing.rewardItemId).writeInt(fishing.rewardCount).writeInt(fishing.outcome);
        client.send(STATE, out);
        // A result is shown once; the next state counts down to the next bite.
        if (fishing.phase == RESULT) {
            fishing.phase = WAITING;
        }
    }

    /** The id of the fishing spot whose approach the character stands within, or "". */
    private String spotAt(Actor actor) {
        for (FishingSpot spot : world.data.fishingSpots()) {
            if (spot.mapId == actor.mapId
                    && Math.hypot(actor.x - spot.approachX, actor.y - spot.approachY) <= spot.radius) {
                return spot.id;
            }
        }
        return "";
    }

    /** spot: a cast for one vitality; the timing bar starts at once. */
    private void start(Client client, ByteReader in) {
        String spot = in.readUTF();
        Fishing fishing = fishing(client.actor);
        if (fishing.phase == BITE) {
            BagArea.bags(world.data, client.actor);
            if (client.actor.vit < 1) {
                fishing.status = NO_VIT;
            } else if (!client.actor.bag.takeAny(BAIT, 1)) {
                fishing.status = NO_BAIT;
            } else {
                client.actor.vit--;
                BagArea.sendBag(world.data, client, client.actor.bag);
                long now = System.currentTimeMillis();
                fishing.phase = TIMING;
                fishing.status = 0;
                fishing.spotId = spot;
                fishing.attemptId = UUID.randomUUID().toString();
                fishing.startAt = now;
                fishing.deadlineAt = now + ATTEMPT_MS;
            }
        }
        send(client);
    }

    /** attempt, mode (0 a click, 1 given up), click time: a click in the green band catches, one outside it misses. */
    private void resolve(Client client, ByteReader in) {
        String attempt = in.readUTF();
        int mode = in.readInt();
        long clickAt = in.readLong();
        Fishing fishing = fishing(client.actor);
        if (fishing.phase == TIMING && fishing.attemptId.equals(attempt)) {
            result(client.actor, fishing, mode == 0 && inGreen(fishing, clickAt), mode == 0);
            if (fishing.rewardItemId > 0) {
                BagArea.sendBag(world.data, client, client.actor.bag);
            }
        }
        send(client);
    }

    /** The client's bar at {@code at}: a triangle wave over the period, the green band shrinking. */
    static boolean inGreen(Fishing fishing, long at) {
        if (at < fishing.startAt || at > fishing.deadlineAt) {
            return false;
        }
        double ratio = ((at - fishing.startAt) % PERIOD_MS) / (double) PERIOD_MS;
        double position = ratio < 0.5 ? ratio * 2 : 2 - ratio * 2;
        double started = Math.min(1.0, (at - fishing.startAt) / (double) SHRINK_MS);
        double green = (INITIAL_GREEN - (INITIAL_GREEN - MIN_GREEN) * started) / 1000.0;
        return Math.abs(position - 0.5) <= green / 2;
    }

    private void result(Actor actor, Fishing fishing, boolean caught, boolean pulled) {
        fishing.phase = RESULT;
        fishing.status = 0;
        fishing.outcome = caught ? 1 : pulled ? ESCAPED : 0;
        fishing.rewardItemId = 0;
        fishing.rewardCount = 0;
        fishing.nextReadyAt = System.currentTimeMillis() + WAIT_MS;
        List<Integer> catchable = new ArrayList<>(world.data.fishingItems());
        catchable.removeAll(NOT_CAUGHT);
        if (caught && !catchable.isEmpty()) {
            int item = catchable.get(catches++ % catchable.size());
            if (!BagArea.give(world.data, actor, item, 1)) {
                world.area(MailArea.class).post(actor, "Рыбалка", "Улов не поместился в сумку.", item, 1);
                fishing.outcome = MAILED;
            }
            fishing.rewardItemId = item;
            fishing.rewardCount = 1;
        }
    }

    /**
     * request, position, item, count: the add-on item is used up (a feed item gives as many free
     * feeds; maturity shards go thirty to a crystal).
     */
    private void useItem(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int position = in.readInt();
        int itemId = in.readInt();
        int num = in.readInt();
        Actor actor = client.actor;
        int consumed = itemId == 12016 ? actor.bag == null ? 0 : actor.bag.count(itemId) / 30 * 30 : num;
        boolean used = consumed > 0 && (itemId == 12016 ? actor.bag.takeAny(itemId, consumed)
                : BagArea.take(world.data, actor, position, itemId, consumed));
        if (used && itemId == 12016) {
            BagArea.give(world.data, actor, 12015, consumed / 30);
        }
        ByteWriter out = new ByteWriter().writeUTF(requestId).writeBoolean(used).writeUTF("");
        out.writeInt(itemId).writeInt(used ? consumed : 0).writeInt(used && itemId == 12004 ? consumed : 0);
        out.writeInt(0).writeInt(0);
        client.send(ITEM_USE, out);
        if (used) {
            BagArea.sendBag(world.data, client, actor.bag);
        }
    }

    /**
     * request, position, count: on a location the cucumbers leave the bag for the location's basket
     * (LocationArea); elsewhere there is no basket.
     */
    private void useCucumber(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int position = in.readInt();
        int num = in.readInt();
        boolean location = world.data.location(client.actor.mapId);
        boolean used = num > 0 && location && BagArea.take(world.data, client.actor, position, 200, num);
        client.send(CUCUMBER_USE, new ByteWriter().writeUTF(requestId).writeByte(used ? 1 : 0)
                .writeUTF(location ? "" : NO_BASKET).writeInt(used ? num : 0));
        if (used) {
            BagArea.sendBag(world.data, client, client.actor.bag);
            world.area(LocationArea.class).addCucumbers(client, num);
        }
    }
}
