package ru.mibevex.ft.adapters.ui.module.task;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.service.NamaiElderQuests;

/**
 * Reward-line formatting for missions.
 *
 * <p>The line is composed from non-zero currencies only, each {@code <Name><value>}; experience
 * and silver are followed by a comma. The value is wrapped in {@code font color='#00FF00'}.
 */
public final class MissionReward {

    /** Color of reward values. */
    private static final String VALUE_COLOR = "#00FF00";

    private MissionReward() {
    }

    /**
     * Builds the reward string from a mission's {@code exp/silver/fame}. A mission whose every
     * currency is zero yields the empty string.
     *
     * <p>An elder quest shows the fixed elder reward instead of its currencies.
     */
    public static String currencyHtml(final MissionInfo info) {
        // Elder quests are checked first, so their own currencies are never shown.
        if (NamaiElderQuests.contains(info.id())) {
            return NamaiElderQuests.rewardHtml();
        }
        final StringBuilder sb = new StringBuilder();
        if (info.exp() != 0) {
            // For example, exp 100, silver 0 and fame 5 give "Опыт<font
            // color='#00FF00'>100</font>,Репутация<font color='#00FF00'>5</font>".
            sb.append("Опыт").append(value(info.exp())).append(',');
        }
        if (info.silver() != 0) {
            sb.append("Серебро").append(value(info.silver())).append(',');
        }
        if (info.fame() != 0) {
            sb.append("Репутация").append(value(info.fame()));
        }
        return sb.toString();
    }

    /** {@code <font color>} wrap around a numeric reward value. */
    private static String value(final int amount) {
        return "<font color='" + VALUE_COLOR + "'>" + amount + "</font>";
    }

    /**
     * Parses a mission's {@code items} field into its rewards.
     *
     * <p>The field is {@code #}-separated records of {@code itemId:quality:num[:...]}. {@code num}
     * falls back to 1 when zero. Parsing stops at the first record with fewer than three fields;
     * the records before it are kept.
     */
    public static List<Award> items(final MissionInfo info) {
        final List<Award> out = new ArrayList<>();
        final String field = info.items();
        if (field == null) {
            return out;
        }
        // The limit -1 keeps a trailing empty record, so "1:2:3#" stops at the empty second record
        // after one award. An empty field yields no awards.
        for (final String record : field.split("#", -1)) {
            // Without a limit, trailing empty fields are dropped: "5:1:" has only two parts and
            // stops parsing.
            final String[] parts = record.split(":");
            if (parts.length < 3) {
                break; // malformed record: keep the parsed prefix
            }
            final int num = number(parts[2]);
            // A num of 0 or a non-numeric num becomes 1: "101:2:0" gives Award(101, 2, 1).
            out.add(new Award(number(parts[0]), number(parts[1]), num != 0 ? num : 1));
        }
        return out;
    }

    /** One reward item: its catalog {@code itemId}, {@code quality} and displayed {@code num}. */
    public static final class Award {

        private final int itemId;
        private final int quality;
        private final int num;

        public Award(final int itemId, final int quality, final int num) {
            this.itemId = itemId;
            this.quality = quality;
            this.num = num;
        }

        public int itemId() {
            return itemId;
        }

        public int quality() {
            return quality;
        }

        public int num() {
            return num;
        }
    }

    /** Non-throwing non-negative decimal parse (any non-digit yields 0). */
    private static int number(final String text) {
        // Signs, spaces and empty text all give 0. There is no overflow check, so more than ten
        // digits wraps around.
        int value = 0;
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            if (ch < '0' || ch > '9') {
                return 0;
            }
            value = value * 10 + (ch - '0');
        }
        return value;
    }
}
