package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * State and slot list sent by the server as {@code 5510}.
 */
public final class BeerFestStateMessage implements IncomingMessage {

    /**
     * Kept in wire order, and may be shorter than the count in the frame.
     */
    public final List<Slot> slots = new ArrayList<>();

    public int tickets;

    public int active;

    /** Slot-to-count map, or {@code null} if absent. */
    public Map<Integer, Integer> received;

    /** {@code 0} if absent. */
    public long endsAt;

    public int totalWeight;

    /** One slot entry. */
    public static final class Slot {
        public int slot;

        public int itemId;

        public int count;

        public int weight;
    }
}
