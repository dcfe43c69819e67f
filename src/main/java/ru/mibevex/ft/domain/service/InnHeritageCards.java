/*
 * Maps three consecutive item ids to a shop id and a ticket type by fixed offsets. It reports when
 * the player holds fewer than PRICE tickets of that type; an empty string means the purchase is
 * allowed.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.PlayerStats;

public final class InnHeritageCards {

    public static final int FIRST_ITEM = 117;
    public static final int LAST_ITEM = 119;
    public static final int PRICE = 50;

    private InnHeritageCards() {}

    public static int shopId(int itemId) {
        // The shop id is offset from FIRST_ITEM: 117 gives 2 and 119 gives 4; ticketType likewise
        // gives 52 through 54.
        return valid(itemId) ? itemId - FIRST_ITEM + 2 : -1;
    }

    public static int ticketType(int itemId) {
        return valid(itemId) ? itemId - FIRST_ITEM + 52 : -1;
    }

    public static String ticketName(int itemId) {
        switch (itemId) {
            case FIRST_ITEM: return "синих";
            case FIRST_ITEM + 1: return "фиолетовых";
            case LAST_ITEM: return "жёлтых";
            default: return "";
        }
    }

    public static String refusal(int itemId, PlayerStats stats) {
        if (!valid(itemId)) {
            return "Карта недоступна";
        }
        // Null stats count as too few tickets.
        if (stats == null || stats.ticket(ticketType(itemId)) < PRICE) {
            return "Недостаточно " + ticketName(itemId) + " билетов. Нужно "
                    + PRICE + ".";
        }
        return "";
    }

    private static boolean valid(int itemId) {
        return itemId >= FIRST_ITEM && itemId <= LAST_ITEM;
    }
}
