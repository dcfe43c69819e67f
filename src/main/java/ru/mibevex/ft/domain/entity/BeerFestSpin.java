package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ответ на бросок.
 *
 * <p>{@link #status} ненулевой означает отказ. {@link #tickets} — остаток билетов.</p>
 */
public final class BeerFestSpin {

    private final int status;
    private final int spins;
    private final int tickets;
    private final List<BeerFestOutcome> outcomes;
    private final Map<Integer, Integer> received;

    /**
     * {@code received} — присланные количества призов; {@code null} или пустая карта — количества
     * не пришли, и прежние остаются в силе.
     */
    public BeerFestSpin(int status, int spins, int tickets, List<BeerFestOutcome> outcomes,
                        Map<Integer, Integer> received) {
        this.status = status;
        this.spins = spins;
        this.tickets = tickets;
        // `outcomes` must not be null. The list is wrapped, not copied.
        this.outcomes = Collections.unmodifiableList(outcomes);
        // An empty map is turned into null, so `hasReceived` is false and the earlier counts stay
        // in force.
        this.received = received == null || received.isEmpty()
                ? null : Collections.unmodifiableMap(received);
    }

    public int status() { return status; }
    public int spins() { return spins; }
    public int tickets() { return tickets; }
    public List<BeerFestOutcome> outcomes() { return outcomes; }

    /** Ответ принят и есть хотя бы один исход. */
    public boolean ok() { return status == 0 && !outcomes.isEmpty(); }

    /**
     * Returns null when there are no outcomes.
     */
    public BeerFestOutcome last() { return outcomes.isEmpty() ? null : outcomes.get(outcomes.size() - 1); }

    public boolean hasReceived() { return received != null; }

    /** Присланные количества призов для {@link BeerFestState}. */
    Map<Integer, Integer> receivedMap() { return received; }
}
