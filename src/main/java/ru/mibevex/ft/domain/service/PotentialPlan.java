package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PartnerPotential;
import ru.mibevex.ft.domain.entity.RecastName;

/**
 * The potential page's rules and payload readers, no state.
 *
 * <p>Points arrive in hundredths (123 means 1.23).
 */
public final class PotentialPlan {
    // Wire module, raise item and the VIP level that opens auto raising.
    public static final int MODULE = 51;
    public static final int ITEM_ID = 303;
    public static final int AUTO_VIP = 7;

    // The three ways to raise.
    public static final int MODE_SILVER = 0;
    public static final int MODE_ITEM = 1;
    public static final int MODE_AUTO = 2;

    // Point ceilings for silver raises and for item and auto raises.
    public static final int SILVER_TOP = 2000;
    public static final int ITEM_TOP = 4000;

    // Overall point maximum.
    public static final int MAX_POINTS = 4500;
    // Points that baonu adds, shown as "+5".
    private static final int BAONU_POINTS = 500;

    // Silver price growth per silver raise already made.
    private static final double SILVER_STEP = 0.05;

    public static final int ROWS = 7;

    /** Index of each potential row in the partner's attribute array. */
    private static final int[] FULL = {0, 2, 1, 4, 5, 7, 14};

    /** Russian names for the level names the table supplies. */
    private static final String[][] NAMES = {
            {"Outstanding mage", "Выдающийся маг"}, {"Excellent mage", "Превосходный маг"},
            {"Elite mage", "Элитный маг"}, {"Genius mage", "Гениальный маг"},
            {"Legendary mage", "Легендарный маг"}};

    /** Name colour, as RRGGBB, at zero points or when the level has no colour. */
    public static final String ZERO_COLOR = "FFFFFF";

    private PotentialPlan() {
    }

    /** Why the chosen raise cannot run, or {@link Refusal#NONE}. */
    public static Refusal refusal(int mode, PartnerPotential potential, int vip, long silver, long cost, int items) {
        // This is checked before the mode, so a mage at the maximum reports MAXED in every mode.
        if (potential.recastNum() >= MAX_POINTS) return Refusal.MAXED;
        if (mode == MODE_SILVER) return silver < cost ? Refusal.SILVER : Refusal.NONE;
        // Auto raising needs VIP 7.
        if (mode == MODE_AUTO && vip < AUTO_VIP) return Refusal.VIP;
        // Item raises and auto raises at VIP 7 or above both need at least one item. Any mode
        // number other than silver or auto also lands here.
        return items < 1 ? Refusal.ITEMS : Refusal.NONE;
    }

    /** Whether the mode's point ceiling is already reached. */
    public static boolean cannotRaise(int mode, PartnerPotential potential) {
        // Silver stops at 2000 (20.00). Any other mode uses the 4000 ceiling.
        return potential.recastNum() >= (mode == MODE_SILVER ? SILVER_TOP : ITEM_TOP);
    }

    /** Whether the auto path is available at this VIP level. */
    public static boolean autoOpen(int vip) {
        return vip >= AUTO_VIP;
    }

    /** What the next silver attempt costs. The price grows with silver raises already made. */
    public static long silverCost(int cost, int enhanced) {
        // For a cost of 1000 after 3 silver raises: 1000 * 1.15 = 1150. A cost of zero or less is
        // free.
        return cost <= 0 ? 0 : Math.round(cost * (enhanced * SILVER_STEP + 1));
    }

    /** What the page reads: 12.30, or 10.00+5 with baonu, or 0 at zero points. Hundredths in. */
    public static String points(PartnerPotential potential) {
        int total = potential.recastNum();
        if (total == 0) return "0";
        // Baonu's 500 hundredths are taken out and shown as "+5", so 1730 reads "12.30+5". A baonu
        // total under 500 shows a negative number before "+5".
        return potential.baonu() ? fixed(total - BAONU_POINTS) + "+5" : fixed(total);
    }

    /** The bar label in percent: 123 reads as 1.23%. */
    public static String percent(PartnerPotential potential) {
        int total = potential.recastNum();
        return total == 0 ? "0%" : fixed(total) + "%";
    }

    /** Hundredths as a decimal with two places. */
    static String fixed(int hundredths) {
        int wholeAbs = Math.abs(hundredths);
        int frac = wholeAbs % 100;
        String sign = hundredths < 0 ? "-" : "";
        // The sign is taken from the input because the absolute value drops it: 1205 -> "12.05",
        // -5 -> "-0.05".
        return sign + (wholeAbs / 100) + (frac < 10 ? ".0" : ".") + frac;
    }

    /** The last row covering the points, else the first row; null without rows. */
    public static RecastName level(int points, List<RecastName> table) {
        if (table == null || table.isEmpty()) return null;
        // Scanning from the end makes the later row win when rows overlap. When no row covers the
        // points, the first row is returned.
        for (int i = table.size() - 1; i >= 0; i--) {
            if (table.get(i).covers(points)) return table.get(i);
        }
        return table.get(0);
    }

    public static String levelName(RecastName level) {
        if (level == null) return "";
        for (String[] row : NAMES) if (row[0].equals(level.name())) return row[1];
        // Names missing from NAMES are shown unchanged.
        return level.name();
    }

    /** The colour to show the level name in; white at zero points or when the level has none. */
    public static String color(PartnerPotential potential, List<RecastName> table) {
        if (potential.recastNum() == 0) return ZERO_COLOR;
        RecastName level = level(potential.recastNum(), table);
        return level == null || level.color().isEmpty() ? ZERO_COLOR : level.color();
    }

    /** The rolled part of each attribute, by row. */
    public static int[] base(Partner mage) {
        int[] rolled = new int[ROWS];
        for (int i = 0; i < ROWS; i++) rolled[i] = mage.potential().base(i);
        return rolled;
    }

    /** The effective attribute minus its rolled part, by row. */
    public static int[] extra(Partner mage) {
        int[] gained = new int[ROWS];
        int[] effective = mage.attributes();
        for (int i = 0; i < ROWS; i++) {
            // FULL maps a row to its attribute index. A missing or short attribute array counts as
            // 0, which makes that row's gain the negated base.
            int total = effective != null && FULL[i] < effective.length ? effective[FULL[i]] : 0;
            gained[i] = total - mage.potential().base(i);
        }
        return gained;
    }

    /** The story text with non-breaking spaces and hyphens made plain and trimmed; empty without one. */
    public static String story(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        // String.trim removes only characters up to U+0020, so non-breaking spaces have to become
        // plain spaces first to be trimmed.
        return raw.replace('\u00A0', ' ').replace('\u2011', '-').trim();
    }

    public enum Refusal {NONE, MAXED, VIP, SILVER, ITEMS}
}
