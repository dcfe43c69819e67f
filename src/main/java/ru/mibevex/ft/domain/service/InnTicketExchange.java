/*
 * Trades tavern tickets of types 51 to 54, one adjacent type at a time: going up costs 10 tickets
 * for 1, going down costs 1 for 5. targets and allowed define the directions, cost and reward
 * price one exchange, maximum and refusal check a count against the balance from PlayerStats, and
 * parseCount, color and amount turn input and results into Russian text.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * Обмен билетов таверны между соседними типами: направления, цена, выход и тексты отказов.
 */
public final class InnTicketExchange {
    private InnTicketExchange() { }

    /**
     * For example, 52 gives {53, 51}, 54 gives {53}, and any type outside 51 to 54 gives an empty
     * array.
     */
    public static int[] targets(final int from) { return from == 51 ? new int[] {52} : from == 52 || from == 53 ? new int[] {from + 1, from - 1} : from == 54 ? new int[] {53} : new int[0]; }

    public static boolean allowed(final int from, final int to) { return from >= 51 && from <= 54 && to >= 51 && to <= 54 && Math.abs(from - to) == 1; }

    /**
     * Disallowed pairs cost and yield 0; maximum divides by these only after allowed has passed.
     */
    public static int cost(final int from, final int to) { return allowed(from, to) ? to > from ? 10 : 1 : 0; }

    public static int reward(final int from, final int to) { return allowed(from, to) ? to > from ? 1 : 5 : 0; }

    public static int maximum(final int from, final int to, final PlayerStats stats) {
        // Example: 25 tickets of type 51 to type 52 gives min(25 / 10, (Integer.MAX_VALUE - have)
        // / 1) = 2; the second term keeps the target balance from overflowing int.
        return !allowed(from, to) || stats == null || stats.ticket(from) < 0 || stats.ticket(to) < 0 ? 0 : Math.min(stats.ticket(from) / cost(from, to), (Integer.MAX_VALUE - stats.ticket(to)) / reward(from, to));
    }

    /**
     * Only plain decimal digits are accepted, at most 10 of them; a sign, any other character,
     * empty input or a value above Integer.MAX_VALUE yields 0, which refusal rejects as a count
     * not above zero.
     */
    public static int parseCount(final String value) {
        if (value == null || value.isEmpty() || value.length() > 10) { return 0; }
        long result = 0L;
        for (int i = 0; i < value.length(); ++i) {
            final char ch = value.charAt(i);
            if (ch < '0' || ch > '9') { return 0; }
            result = result * 10L + ch - '0';
            if (result > Integer.MAX_VALUE) { return 0; }
        }
        return (int) result;
    }

    public static String refusal(final int from, final int to, final int count, final PlayerStats stats) {
        if (!allowed(from, to)) { return "Это направление обмена недоступно."; }
        if (count <= 0) { return "Введите целое количество обменов больше нуля."; }
        if (stats == null) { return "Дождитесь обновления баланса билетов."; }
        // Products are taken in long so that count times 10 cannot wrap before the limit checks.
        final long cost = (long) count * cost(from, to), reward = (long) count * reward(from, to);
        if (cost > Integer.MAX_VALUE || reward > Integer.MAX_VALUE || stats.ticket(to) < 0 || stats.ticket(to) + reward > Integer.MAX_VALUE) { return "Превышен предел количества билетов."; }
        // An empty string means the exchange may go ahead.
        return cost > stats.ticket(from) ? "Недостаточно билетов для обмена." : "";
    }

    public static String color(final int type) { switch (type) { case 51: return "зелёных";
            case 52: return "синих";
            case 53: return "фиолетовых";
            case 54: return "жёлтых";
            default: return "билетов"; } }

    public static String amount(final int type, final long count) {
        // Russian plural forms: 1, 21 and 101 take the singular, but 11 does not; endings 2 to 4
        // take "билета" except 12 to 14, so 22 gives "билета" and 13 gives "билетов".
        final boolean one = count % 100 != 11 && count % 10 == 1;
        final boolean few = count % 10 >= 2 && count % 10 <= 4 && (count % 100 < 12 || count % 100 > 14);
        return count + " " + color(type, one) + " " + (one ? "билет" : few ? "билета" : "билетов");
    }

    public static String color(final int type, final boolean one) {
        if (!one) { return color(type); }
        switch (type) { case 51: return "зелёный";
            case 52: return "синий";
            case 53: return "фиолетовый";
            case 54: return "жёлтый";
            default: return ""; }
    }
}
