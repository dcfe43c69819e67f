package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pure rules of the bounty window.
 */
public final class BountyPlan {

    /** Name colours by star: black, white, green, blue, magenta, yellow. */
    private static final int[] NAME_COLOURS = {0x000000, 0xFFFFFF, 0x00FF00, 0x0000FF, 0xFF00FF, 0xFFFF00};

    /** The board holds four posters. */
    public static final int SLOTS = 4;

    /** The bounty NPC. */
    public static final int NPC = 8;

    /** What a refresh press would do. */
    public enum Refresh { FREE, CARD, GOLD, NO_GOLD, NO_GUILD }

    private BountyPlan() {}

    /** What one press would do with what is on hand. */
    public static Refresh refresh(boolean inGuild, int freeLeft, int cards, int silver, int price) {
        // Order matters. Free refreshes need a guild, a card works without one, and a player with
        // no guild and no cards gets NO_GUILD before gold is considered. Gold is only offered
        // inside a guild.
        if (inGuild && freeLeft > 0) return Refresh.FREE;
        if (cards > 0) return Refresh.CARD;
        if (!inGuild) return Refresh.NO_GUILD;
        return silver >= price ? Refresh.GOLD : Refresh.NO_GOLD;
    }

    /** {@code mm:ss}, with {@code hh:} in front from an hour up; negative time reads as zero. */
    public static String time(long millis) {
        // Rounds to the nearest second. 59 500 ms gives "01:00" and 3 725 000 ms gives "01:02:05".
        // Hours past 99 print in full.
        long seconds = millis >= 0 ? Math.round(millis / 1000.0) : 0;
        String out = "";
        if (seconds >= 3600) {
            long hours = seconds / 3600;
            seconds %= 3600;
            out = (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":";
        }
        long min = seconds / 60;
        long sec = seconds % 60;
        return out + two(min) + ":" + two(sec);
    }

    private static String two(long v) { return v < 10 ? "0" + v : String.valueOf(v); }

    /**
     * The first four entries of the states as {key, value} pairs, in the map's order.
     */
    public static List<int[]> board(Map<Integer, Integer> states) {
        List<int[]> out = new ArrayList<>();
        if (states == null) return out;
        for (Map.Entry<Integer, Integer> entry : states.entrySet()) {
            // Which four entries appear depends on the map's iteration order.
            if (out.size() == SLOTS) break;
            out.add(new int[] {entry.getKey(), entry.getValue()});
        }
        return out;
    }

    /**
     * The name colour for a star; an out-of-range star takes the first colour.
     */
    public static int nameColour(int star) {
        // A negative star or one of 6 and above falls back to black.
        return star >= 0 && star < NAME_COLOURS.length ? NAME_COLOURS[star] : NAME_COLOURS[0];
    }
}
