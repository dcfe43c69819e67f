package ru.mibevex.ft.adapters.ui.module.darkworld;

/** Pure label text for the Dark/Light window. */
final class DarkWorldText {
    /** Placeholder for a field without data. */
    static final String EMPTY = "-";

    /** Shown instead of the points at the maximum level. */
    static final String MAX = "макс.";

    /** Tooltip of the relic icon. */
    static final String RELIC_TIP = "Слияние реликвий";
    /**
     * Static helpers only; never instantiated.
     */
    private DarkWorldText() {}

    /** "Тёмный маг уровень 12" / "Светлый маг уровень 40". */
    static String title(boolean dark, int level) {
        return (dark ? "Тёмный" : "Светлый") + " маг уровень " + level;
    }

    /**
     * Formats hundredths of a percent as a signed value, e.g. "+1.5%" or "-0.05%";
     * zero is the bare "0%".
     *
     * @param percent hundredths
     */
    static String percent(int percent) {
        if (percent == 0) {
            return "0%";
        }
        int magnitude = Math.abs(percent);
        StringBuilder out = new StringBuilder();
        // The integer part comes from the magnitude, so -5 becomes "-0" and 1234 becomes "+12".
        out.append(percent > 0 ? '+' : '-').append(magnitude / 100);
        int fraction = magnitude % 100;
        if (fraction != 0) {
            out.append('.');
            // One trailing zero is dropped (150 gives "+1.5%"), and a single digit gets a leading
            // zero (5 gives "+0.05%").
            if (fraction % 10 == 0) {
                out.append(fraction / 10);
            } else {
                if (fraction < 10) {
                    out.append('0');
                }
                out.append(fraction);
            }
        }
        return out.append('%').toString();
    }
}
