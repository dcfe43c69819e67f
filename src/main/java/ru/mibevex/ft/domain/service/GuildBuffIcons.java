/*
 * Builds the icons for a guild's active buffs. Each buff id from 0 to 5 that the guild has, that
 * still has time left and that has a table row becomes one icon, carrying that row's icon region
 * and a text tooltip. Row, level and remaining-time lookups are passed in as functions, so the
 * class holds no state.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildBuffs;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildLevel;

public final class GuildBuffIcons {

    /**
     * Display names indexed by buff id, one for each of the six ids scanned in row.
     */
    private static final String[] NAMES = {"Доп. опыт", "Доп. серебро",
            "Доп. элемент", "Доп. репутация", "Доп. кристаллы",
            "Восст. выносливости"};

    private GuildBuffIcons() {}

    public static List<Icon> row(GuildInfo guild, GuildBuffs buffs,
            IntUnaryOperator remainingMs, IntFunction<GuildBuff> rows,
            IntFunction<GuildLevel> levels) {
        List<Icon> out = new ArrayList<Icon>();
        // No icons at all when there is no guild or its level has no table entry.
        if (guild == null || levels.apply(guild.level()) == null) return out;
        for (int id = 0; id < 6; id++) {
            if (!buffs.has(id)) continue;
            int time = remainingMs.applyAsInt(id);
            GuildBuff row = rows.apply(id);
            // Expired buffs, with zero or negative ms left, and ids without a table row are
            // skipped.
            if (time <= 0 || row == null) continue;
            out.add(new Icon(id, row.icon(), tooltip(id, row,
                    buffs.add(id), time)));
        }
        return out;
    }

    public static String tooltip(int id, GuildBuff row, int add, int ms) {
        // An id outside the name table gets an empty name rather than an exception.
        String name = id >= 0 && id < NAMES.length ? NAMES[id] : "";
        String out = name + " +" + GuildBuffPlan.amount(id, add)
                + ", осталось " + BountyPlan.time(ms);
        String tip = GuildBuffPlan.tipText(row);
        // The row's tip text follows after a blank line, and only when it is non-empty.
        return tip.isEmpty() ? out : out + "\n\n" + tip;
    }

    public static final class Icon {
        private final int id;
        private final String region;
        private final String tooltip;

        private Icon(int id, String region, String tooltip) {
            this.id = id;
            this.region = region;
            this.tooltip = tooltip;
        }

        public int id() { return id; }
        public String region() { return region; }
        public String tooltip() { return tooltip; }
    }
}
