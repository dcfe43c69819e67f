package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;

import ru.mibevex.ft.adapters.net.codec.FarmCompleteRequest;
import ru.mibevex.ft.adapters.net.codec.FarmInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FarmPlantRequest;
import ru.mibevex.ft.adapters.net.codec.FarmSeedInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FarmSeedRefreshRequest;
import ru.mibevex.ft.adapters.net.codec.FarmUpRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The farm (3100..3106): plots bought one by one for gold (10 doubled a plot, the client's price),
 * sown with one of two seeds worked by a mage, grown in {@link #GROW_MS} or at once for a gold a
 * minute left (a gold sowing, no more a day than the game data's farmCosts goldLimit), harvested for experience or silver (the seed tier's multiplier times its
 * farmer's cost times the level of the mage that worked it, the client's own sum). Each seed's tier goes up a
 * step when refreshed for gold.
 */
final class FarmArea implements Area {

    static final int PLOTS = 6;
    static final long GROW_MS = 5 * 60_000L;
    static final int SEEDS = 2;
    static final int SILVER_SEED = 1;
    static final int LOCKED = 0;
    static final int EMPTY = 1;
    static final int GROWING = 3;
    static final String NO_PLOT = "Грядка недоступна";
    /** The farm window's words for the day's gold sowings used up. */
    static final String GOLD_LIMIT = "Золотые посадки на сегодня закончились";

    /** A character's farm. */
    static final class Farm {
        final int[] state = new int[PLOTS];
        final int[] seed = new int[PLOTS];
        final long[] readyAt = new long[PLOTS];
        final int[] worker = new int[PLOTS];
        final int[] tiers = new int[SEEDS];
        /** Today's silver and gold sowings, counted from 0 again on a new day. */
        int silverUsed;
        int goldUsed;
        LocalDate day = LocalDate.now(World.MOSCOW);

        Farm() {
            state[0] = EMPTY;
            java.util.Arrays.fill(tiers, 1);
        }
    }

    private final World world;

    FarmArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(FarmUpRequest.PROTOCOL_ID, (client, in) -> unlock(client));
        handlers.on(FarmPlantRequest.PROTOCOL_ID, this::plant);
        handlers.on(FarmCompleteRequest.PROTOCOL_ID, this::complete);
        handlers.on(FarmSeedRefreshRequest.PROTOCOL_ID, this::refreshSeed);
    }

    @Override
    public void enter(Client client) {
        send(client);
    }

    private static Farm farm(Actor actor) {
        if (actor.farm == null) {
            actor.farm = new Farm();
        }
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (!today.equals(actor.farm.day)) {
            actor.farm.day = today;
            actor.farm.silverUsed = 0;
            actor.farm.goldUsed = 0;
        }
        return actor.farm;
    }

    /** The plots (type, state, ms left) with today's silver and gold sowings, then the seed tiers. */
    private void send(Client client) {
        Farm farm = farm(client.actor);
        long now = System.currentTimeMillis();
        ByteWriter out = new ByteWriter().writeInt(PLOTS);
        for (int i = 0; i < PLOTS; i++) {
            out.writeInt(farm.seed[i]).writeInt(farm.state[i]);
            out.writeInt(farm.state[i] == GROWING ? (int) Math.max(0, farm.readyAt[i] - now) : 0);
        }
        out.writeInt(farm.silverUsed).writeInt(farm.goldUsed);
        client.send(FarmInfoDecoder.PROTOCOL_ID, out);
        ByteWriter seeds = new ByteWriter().writeInt(SEEDS);
        for (int tier : farm.tiers) {
            seeds.writeInt(tier);
        }
        client.send(FarmSeedInfoDecoder.PROTOCOL_ID, seeds);
    }

    private boolean pay(Client client, int gold) {
        if (client.actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return false;
        }
        client.actor.gold -= gold;
        PlayerArea.sendPlayerInfo(client);
        return true;
    }

    /** The first locked plot opens. */
    private void unlock(Client client) {
        Farm farm = farm(client.actor);
        int position = 0;
        while (position < PLOTS && farm.state[position] != LOCKED) {
            position++;
        }
        if (position == PLOTS) {
            client.alert(NO_PLOT);
            return;
        }
        if (pay(client, position <= 0 ? 10 : 10 * (1 << position))) {
            farm.state[position] = EMPTY;
            send(client);
        }
    }

    /** role, plot, seed: an empty plot is sown by that mage and starts growing. */
    private void plant(Client client, ByteReader in) {
        int roleId = in.readInt();
        int position = in.readInt();
        int seed = in.readInt();
        Farm farm = farm(client.actor);
        if (position < 0 || position >= PLOTS || farm.state[position] != EMPTY || seed < 0 || seed >= SEEDS) {
            client.alert(NO_PLOT);
            return;
        }
        farm.state[position] = GROWING;
        farm.seed[position] = seed;
        farm.worker[position] = roleId;
        farm.readyAt[position] = System.currentTimeMillis() + GROW_MS;
        if (seed == SILVER_SEED) {
            farm.silverUsed++;
        }
        send(client);
    }

    /** plot, mode: 0 harvests a grown plot, 1 grows it at once for a gold a minute left, while a gold sowing is left today. */
    private void complete(Client client, ByteReader in) {
        int position = in.readInt();
        int mode = in.readInt();
        Farm farm = farm(client.actor);
        long now = System.currentTimeMillis();
        if (position < 0 || position >= PLOTS || farm.state[position] != GROWING) {
            client.alert(NO_PLOT);
            return;
        }
        long left = Math.max(0, farm.readyAt[position] - now);
        if (mode == 1) {
            JsonValue costs = world.data.table("farmCosts");
            if (farm.goldUsed >= (costs == null ? 0 : costs.getInt("goldLimit", 0))) {
                client.alert(GOLD_LIMIT);
                return;
            }
            if (pay(client, (int) ((left + 59_999) / 60_000))) {
                farm.readyAt[position] = now;
                farm.goldUsed++;
                send(client);
            }
            return;
        }
        if (left > 0) {
            client.alert(NO_PLOT);
            return;
        }
        int seed = farm.seed[position];
        JsonValue farmer = ShopArea.row(world.data, "farmers", seed);
        JsonValue costs = world.data.table("farmCosts");
        JsonValue multipliers = costs == null ? null : costs.get("tierMultipliers");
        int tier = farm.tiers[seed];
        int multiplier = multipliers != null && tier >= 1 && tier <= multipliers.size
                ? multipliers.getInt(tier - 1) : 1;
        int amount = farmer == null ? 0
                : multiplier * farmer.getInt("getCost", 0) * level(client.actor, farm.worker[position]);
        farm.state[position] = EMPTY;
        farm.seed[position] = 0;
        // The experience seed (0) gives experience, the silver seed (1) silver.
        BattleArea.reward(client.actor, seed == SILVER_SEED ? 0 : amount, seed == SILVER_SEED ? amount : 0);
        send(client);
        BattleArea.afterReward(world, client, false);
    }

    /** The level of the character's mage of that role (the hero's own role is the hero), at least 1. */
    private static int level(Actor actor, int roleId) {
        PartyArea.Mate mate = PartyArea.mate(actor, roleId);
        return Math.max(1, mate != null ? mate.level : roleId == actor.roleId ? actor.level : 0);
    }

    /** seed: its tier one step up (no further than the tiers the game data prices), for gold. */
    private void refreshSeed(Client client, ByteReader in) {
        int seed = in.readInt();
        Farm farm = farm(client.actor);
        JsonValue costs = world.data.table("farmCosts");
        JsonValue multipliers = costs == null ? null : costs.get("tierMultipliers");
        if (seed < 0 || seed >= SEEDS) {
            client.alert(NO_PLOT);
            return;
        }
        if (pay(client, costs == null ? 0 : costs.getInt("refreshGold", 0))) {
            int tiers = Math.max(1, multipliers == null ? 1 : multipliers.size);
            farm.tiers[seed] = Math.min(tiers, farm.tiers[seed] + 1);
            send(client);
        }
    }
}
