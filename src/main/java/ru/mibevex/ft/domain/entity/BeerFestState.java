package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Состояние Доски Пивного Фестиваля.
 *
 * <p>Активно ли событие ({@link #active}), сколько билетов и что можно выбить. {@link #loaded}
 * различает «ещё не запрашивали» и «запрашивали».</p>
 */
public final class BeerFestState {

    /** Состояние до первой загрузки. */
    public static final BeerFestState NONE = new BeerFestState(
            false, 0, 0, 0L, 0, Collections.<BeerFestSlot>emptyList(), null);

    /**
     * Only `NONE` is built with `loaded` false. Every public construction sets it to true.
     */
    private final boolean loaded;
    private final int active;
    private final int tickets;
    private final long endsAt;
    private final int totalWeight;
    private final List<BeerFestSlot> slots;
    private final Map<Integer, Integer> received;

    public BeerFestState(int active, int tickets, long endsAt, int totalWeight,
                         List<BeerFestSlot> slots, Map<Integer, Integer> received) {
        // An empty `received` map stays a map here, so `received(slot)` gives 0, not -1.
        this(true, active, tickets, endsAt, totalWeight, slots, received);
    }

    private BeerFestState(boolean loaded, int active, int tickets, long endsAt, int totalWeight,
                          List<BeerFestSlot> slots, Map<Integer, Integer> received) {
        this.loaded = loaded;
        this.active = active;
        this.tickets = tickets;
        this.endsAt = endsAt;
        this.totalWeight = totalWeight;
        // `slots` must not be null. It is wrapped, not copied.
        this.slots = Collections.unmodifiableList(slots);
        this.received = received == null ? null : Collections.unmodifiableMap(received);
    }

    public boolean loaded() { return loaded; }
    /**
     * Before the first load the event is never active, whatever `active` holds.
     */
    public boolean active() { return loaded && active == 1; }
    public int tickets() { return tickets; }
    public long endsAt() { return endsAt; }
    public int totalWeight() { return totalWeight; }
    public List<BeerFestSlot> slots() { return slots; }

    public boolean hasReceived() { return received != null; }

    /** 0 — приза ещё нет, -1 — список призов ещё не пришёл. */
    public int received(int slot) {
        // -1 means the counts have not arrived. 0 means they arrived and this slot has none.
        if (received == null) {
            return -1;
        }
        Integer count = received.get(slot);
        return count == null ? 0 : count.intValue();
    }

    /** Состояние после броска: остаток билетов всегда из ответа, призы — только если ответ их принёс. */
    public BeerFestState withSpin(BeerFestSpin spin) {
        // Before the first load the spin is ignored, including its ticket count.
        if (!loaded) {
            return this;
        }
        // Counts from a refused or empty spin are never taken.
        Map<Integer, Integer> nextReceived = spin.ok() && spin.hasReceived() ? spin.receivedMap() : received;
        // Tickets come from the spin even when it was refused.
        return new BeerFestState(true, active, spin.tickets(), endsAt, totalWeight, slots, nextReceived);
    }
}
