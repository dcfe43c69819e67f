package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Результат розыгрыша, набор {@code 5511}.
 */
public final class BeerFestSpinMessage implements IncomingMessage {

    /** Один выпавший слот. */
    public static final class Outcome {
        public int slot;
        public int itemId;
        public int count;
        public int dupTickets;
    }

    /** Код результата; {@code -1}, если его нет в ответе. */
    public int status = -1;

    public int spins;

    public int tickets;

    /**
     * Kept in wire order, and may be shorter than the count in the frame.
     */
    public final List<Outcome> outcomes = new ArrayList<>();

    /** Та же карта, что в {@code 5510}; {@code null}, если её нет в ответе. */
    public Map<Integer, Integer> received;
}
