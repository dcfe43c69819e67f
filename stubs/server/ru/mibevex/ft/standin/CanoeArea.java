package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.mibevex.ft.adapters.net.codec.CanoeRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.CanoeSimulation;

/**
 * The canoe race (5640), run here as the client predicts it: the client's own CanoeSimulation on
 * the day's seed, 50 ms a tick, steered by the inputs the client sends for each tick. A run starts
 * {@link #COUNTDOWN_MS} after the start request, ends at the first crash or when left; the best
 * distance of each character makes the day's leaders (in metres, a third of the distance). A
 * character has {@link #FREE_RUNS} free starts, then a start costs {@link #RUN_GOLD} gold once the
 * player confirms it; each of the client's marks first passed pays its Alvarez coins into the bag.
 * Every request is answered with a snapshot of its kind (0 open, 1 start, 2 input, 3 leave), echoing
 * the client's send time.
 */
final class CanoeArea implements Area {

    static final int OPEN = 0, START = 1, INPUT = 2, LEAVE = 3;
    static final int IDLE = 0, RUNNING = 1, ENDED = 2;
    static final long COUNTDOWN_MS = 3_000;
    static final int LEADERS = 20;
    /** Snapshot statuses: a paid start to confirm, too little gold. */
    static final int CONFIRM_GOLD = 3, NO_GOLD = 4;
    static final int FREE_RUNS = 3;
    static final int RUN_GOLD = 50;
    /** The marks (metres) and their Alvarez coins, as the client's race screen lists them. */
    static final int[] MARKS = {1000, 3000, 5000};
    static final int[] COINS = {5, 10, 15};
    static final int COIN = 12003;

    /** A character's race. */
    static final class Race {
        String token = "";
        int phase = IDLE;
        long startAt;
        int lastInput;
        int targetX = 170;
        int targetY = 285;
        int best;
        int free = FREE_RUNS;
        /** The marks passed, bit i for MARKS[i]. */
        int mask;
        final CanoeSimulation simulation = new CanoeSimulation();
        /** Inputs not yet simulated, by tick. */
        final TreeMap<Integer, int[]> inputs = new TreeMap<>();
    }

    private final World world;
    /** The day's seed: the day number since the epoch. */
    private final int day = (int) (System.currentTimeMillis() / 86_400_000L);
    private final Map<Actor, Integer> leaders = new LinkedHashMap<>();

    CanoeArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(CanoeRequest.PROTOCOL_ID, this::request);
    }

    private static Race race(Actor actor) {
        if (actor.canoe == null) {
            actor.canoe = new Race();
        }
        return actor.canoe;
    }

    /** kind, token, paid, tick, x, y, the client's send time. */
    private void request(Client client, ByteReader in) {
        int kind = in.readUnsignedByte();
        String token = in.readUTF();
        boolean paid = in.readUnsignedByte() != 0;
        int tick = in.readInt();
        int x = in.readInt();
        int y = in.readInt();
        long sentAt = in.readLong();
        Race race = race(client.actor);
        long now = System.currentTimeMillis();
        int status = 0;
        if (kind == START && race.phase != RUNNING && race.free == 0) {
            status = !paid ? CONFIRM_GOLD : client.actor.gold < RUN_GOLD ? NO_GOLD : 0;
            if (status == 0) {
                client.actor.gold -= RUN_GOLD;
                PlayerArea.sendPlayerInfo(client);
            }
        } else if (kind == START && race.phase != RUNNING) {
            race.free--;
        }
        if (kind == START && race.phase != RUNNING && status == 0) {
            race.token = token;
            race.phase = RUNNING;
            race.startAt = now + COUNTDOWN_MS;
            race.lastInput = 0;
            race.targetX = 170;
            race.targetY = 285;
            race.inputs.clear();
            race.simulation.reset(0, 0, 170, 285, false);
        } else if (kind == INPUT && race.phase == RUNNING && race.token.equals(token)) {
            if (tick == 0) {
                race.targetX = x;
                race.targetY = y;
            } else if (tick > race.lastInput) {
                race.inputs.put(tick, new int[] {x, y});
                race.lastInput = tick;
            }
        } else if (kind == LEAVE && race.token.equals(token)) {
            finish(client.actor, race);
            race.phase = IDLE;
        }
        if (race.phase == RUNNING) {
            advance(client, race, (int) Math.max(0, (now - race.startAt) / CanoeSimulation.TICK_MS));
        }
        send(client, kind, status, race, now, sentAt);
    }

    /** Simulates up to {@code tick}, each input holding from its tick on; a crash ends the run. */
    private void advance(Client client, Race race, int tick) {
        Actor actor = client.actor;
        CanoeSimulation simulation = race.simulation;
        while (simulation.tick < tick && !simulation.crashed) {
            int[] input = race.inputs.remove(simulation.tick + 1);
            if (input != null) {
                race.targetX = input[0];
                race.targetY = input[1];
            }
            simulation.step(day, race.targetX, race.targetY);
            for (int i = 0; i < MARKS.length; i++) {
                if ((race.mask & 1 << i) == 0 && simulation.distance / 3 >= MARKS[i]) {
                    race.mask |= 1 << i;
                    BagArea.give(world.data, actor, COIN, COINS[i]);
                    BagArea.sendBag(world.data, client, actor.bag);
                }
            }
        }
        if (simulation.crashed) {
            race.phase = ENDED;
            finish(actor, race);
        }
    }

    private void finish(Actor actor, Race race) {
        race.best = Math.max(race.best, race.simulation.distance / 3);
        leaders.merge(actor, race.best, Math::max);
    }

    /** A snapshot as CanoeDecoder reads it. */
    private void send(Client client, int kind, int status, Race race, long now, long echo) {
        CanoeSimulation simulation = race.simulation;
        List<Map.Entry<Actor, Integer>> top = new ArrayList<>(leaders.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        int rank = 0;
        for (int i = 0; i < top.size(); i++) {
            if (top.get(i).getKey() == client.actor) {
                rank = i + 1;
            }
        }
        ByteWriter out = new ByteWriter().writeByte(kind).writeByte(status).writeByte(race.phase);
        out.writeUTF(race.token).writeInt(day).writeLong(now).writeLong(echo).writeLong(race.startAt);
        out.writeInt(simulation.tick).writeInt(race.lastInput).writeInt(simulation.x).writeInt(simulation.y);
        out.writeInt(race.targetX).writeInt(race.targetY).writeInt(simulation.distance).writeInt(race.best);
        // play time, rank, free starts left, the marks passed
        out.writeInt((int) Math.max(0, now - race.startAt)).writeInt(rank).writeByte(race.free).writeByte(race.mask);
        int count = Math.min(LEADERS, top.size());
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            out.writeUTF(top.get(i).getKey().nick).writeInt(top.get(i).getValue());
        }
        client.send(CanoeRequest.PROTOCOL_ID, out);
    }
}
