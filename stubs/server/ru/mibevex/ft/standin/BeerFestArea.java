package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.BeerFestSpinDecoder;
import ru.mibevex.ft.adapters.net.codec.BeerFestSpinRequest;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateDecoder;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The beer festival (5510, 5511): a reel of the game data's goods (up to {@link #SLOTS}, weighted
 * 1, 2, 3...), spun once (mode 0) or ten times (mode 1) for a ticket a spin; each prize goes to the
 * bag and is counted. A character starts with {@link #START_TICKETS} tickets; the festival runs a
 * week from the stand-in's start; its state reaches a character as it enters the world.
 */
final class BeerFestArea implements Area {

    static final int SLOTS = 8;
    static final int START_TICKETS = 20;
    static final long WEEK_MS = 7 * 86_400_000L;
    /** A refused spin's status (not enough tickets). */
    static final int NO_TICKETS = 1;

    /** A character's tickets and what each slot has given it. */
    static final class Fest {
        int tickets = START_TICKETS;
        final Map<Integer, Integer> received = new LinkedHashMap<>();
    }

    private final World world;
    private final long endsAt = System.currentTimeMillis() + WEEK_MS;
    private final Random random = new Random();

    BeerFestArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(BeerFestStateRequest.PROTOCOL_ID, (client, in) -> sendState(client));
        handlers.on(BeerFestSpinRequest.PROTOCOL_ID, this::spin);
    }

    @Override
    public void enter(Client client) {
        sendState(client);
    }

    private static Fest fest(Actor actor) {
        if (actor.beerFest == null) {
            actor.beerFest = new Fest();
        }
        return actor.beerFest;
    }

    private List<Integer> slots() {
        List<Integer> goods = ShopArea.goods(world.data);
        return goods.subList(0, Math.min(SLOTS, goods.size()));
    }

    private void sendState(Client client) {
        Fest fest = fest(client.actor);
        List<Integer> slots = slots();
        ByteWriter out = new ByteWriter().writeInt(1).writeInt(fest.tickets).writeLong(endsAt);
        out.writeInt(slots.size() * (slots.size() + 1) / 2).writeInt(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            out.writeInt(i).writeInt(slots.get(i)).writeInt(1).writeInt(i + 1);
        }
        received(out, fest);
        client.send(BeerFestStateDecoder.PROTOCOL_ID, out);
    }

    private static void received(ByteWriter out, Fest fest) {
        out.writeInt(fest.received.size());
        for (Map.Entry<Integer, Integer> slot : fest.received.entrySet()) {
            out.writeInt(slot.getKey()).writeInt(slot.getValue());
        }
    }

    /** mode: 0 one spin, 1 ten; each a ticket, each a weighted slot's prize into the bag. */
    private void spin(Client client, ByteReader in) {
        int spins = in.readInt() == 1 ? 10 : 1;
        Fest fest = fest(client.actor);
        List<Integer> slots = slots();
        List<int[]> outcomes = new ArrayList<>();
        if (fest.tickets >= spins && !slots.isEmpty()) {
            fest.tickets -= spins;
            int total = slots.size() * (slots.size() + 1) / 2;
            for (int i = 0; i < spins; i++) {
                int roll = random.nextInt(total);
                int slot = 0;
                while (roll >= slot + 1) {
                    roll -= slot + 1;
                    slot++;
                }
                BagArea.give(world.data, client.actor, slots.get(slot), 1);
                fest.received.merge(slot, 1, Integer::sum);
                outcomes.add(new int[] {slot, slots.get(slot)});
            }
        }
        ByteWriter out = new ByteWriter().writeInt(outcomes.isEmpty() ? NO_TICKETS : 0).writeInt(outcomes.size());
        out.writeInt(fest.tickets).writeInt(outcomes.size());
        for (int[] outcome : outcomes) {
            out.writeInt(outcome[0]).writeInt(outcome[1]).writeInt(1).writeInt(0);
        }
        received(out, fest);
        client.send(BeerFestSpinDecoder.PROTOCOL_ID, out);
        if (!outcomes.isEmpty()) {
            BagArea.sendBag(world.data, client, client.actor.bag);
        }
    }
}
