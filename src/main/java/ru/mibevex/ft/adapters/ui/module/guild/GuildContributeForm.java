/*
 * Turns the raw text of the three guild donation fields (type 0 silver, 1 gold, 2 materials) into
 * numbers, clamped field text and display strings for the contribution window. value() is the
 * single parser; normalize(), selectsSubstitute(), preview() and line() all build on it, so every
 * field is read the same way. preview() formats the amounts that GuildContributePlan.preview
 * computes, and line() decides between exact and shortened numbers by measuring through a
 * caller-supplied Width. All members are static and keep no state.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import ru.mibevex.ft.domain.service.GuildContributePlan;

final class GuildContributeForm {
    private static final long BILLION = 1_000_000_000L;
    /**
     * Seven nines, so it matches PIECE_DIGITS: a gold or material field can never hold a larger
     * number.
     */
    static final int MAX_PIECES = 9_999_999;
    private static final long MILLION = 1_000_000L;
    private static final String NAME = "Пожертвование гильдии";
    static final int PIECE_DIGITS = 7;
    static final int SILVER_DIGITS = 6;

    private GuildContributeForm() {
    }

    static boolean acceptChar(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Silver fields accept 6 digits; every other type code, including unknown ones, gets 7.
     */
    static int maxLength(int type) {
        return type == 0 ? SILVER_DIGITS : PIECE_DIGITS;
    }

    /**
     * Skips any non-digit and builds the number from the rest, so "12a3" gives 123; null or empty
     * gives 0. The long accumulator is checked after each digit and saturates at
     * Integer.MAX_VALUE, so very long input cannot overflow the int result.
     */
    static int value(String text) {
        if (text == null) return 0;
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!acceptChar(c)) continue;
            value = value * 10 + (c - '0');
            if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) value;
    }

    /**
     * Materials may stay empty or 0 and are only capped at MAX_PIECES. Silver and gold are forced
     * into [1, cap], where silver's cap is 214748: "0" or "" becomes "1", and "999999" as silver
     * becomes "214748".
     */
    static String normalize(int type, String text) {
        int value = value(text);
        if (type == 2) return text == null || text.isEmpty() ? "" : String.valueOf(Math.min(value, MAX_PIECES));
        int max = type == 0 ? 214748 : MAX_PIECES;
        return String.valueOf(Math.max(1, Math.min(value, max)));
    }

    /**
     * True exactly when normalize replaced an empty or zero silver or gold field with "1", so the
     * caller can select that substitute for overtyping.
     */
    static boolean selectsSubstitute(int type, String raw) {
        return type != 2 && value(raw) < 1;
    }

    /**
     * Tries the exact preview first and falls back to the compact form only when width.of reports
     * it wider than room. An empty preview is returned without measuring.
     */
    static String line(int type, String text, float room, Width width) {
        String line = preview(type, text, false);
        return line.isEmpty() || width.of(line) <= room ? line : preview(type, text, true);
    }

    static String preview(int type, String text, boolean compact) {
        GuildContributePlan.Preview preview = GuildContributePlan.preview(type, value(text));
        // A zero or negative contribution, such as an empty field, shows no preview. Materials
        // (type 2) never get one either.
        if (preview.contribution() <= 0) return "";
        if (type == 0) return "= " + number(preview.spend(), compact) +
                " серебра — +" + number(preview.contribution(), compact) + " вклада";
        if (type == 1) return "— +" + number(preview.contribution(), compact) +
                " вклада, +" + number(preview.treasuryGold(), compact) + " в казну";
        return "";
    }

    /**
     * Groups digits in threes from the right with spaces: 1234567 gives lead 1, then "1 234 567".
     * The sign is added back at the end.
     */
    static String grouped(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        int lead = digits.length() % 3;
        if (lead == 0) lead = 3;
        out.append(digits, 0, lead);
        for (int index = lead; index < digits.length(); index += 3) out.append(' ')
                .append(digits, index, index + 3);
        if (value < 0) out.insert(0, '-');
        return out.toString();
    }

    /**
     * 2_500_000_000 gives "2,5 млрд"; values under a million are grouped exactly.
     */
    static String shortAmount(long value) {
        if (value >= BILLION) return tenth(value, BILLION) + " млрд";
        if (value >= MILLION) return tenth(value, MILLION) + " млн";
        return grouped(value);
    }

    /**
     * Returns null for NONE, which callers treat as success. Any reason not listed falls to the
     * materials shortage text.
     */
    static String refusal(GuildContributePlan.Refusal refusal) {
        return switch (refusal.reason()) {
            case NONE -> null;
            case NO_GUILD -> "Вы не состоите в гильдии";
            case UNKNOWN_TYPE -> "Неизвестный вид пожертвования";
            case BELOW_ONE -> "Укажите, сколько пожертвовать";
            case SILVER_LIMIT -> "За один раз можно пожертвовать не больше " +
                    grouped(refusal.available()) + " серебра";
            case NO_SILVER -> shortage("серебра", refusal);
            case NO_GOLD -> shortage("золота", refusal);
            default -> shortage("материалов", refusal);
        };
    }

    static String expBar(GuildContributePlan.LevelProgress progress) {
        return progress == null ? "" : bar(progress.exp(), progress.nextExp(),
                progress.maxed());
    }

    static String mateBar(GuildContributePlan.LevelProgress progress) {
        return progress == null ? "" : bar(progress.mate(), progress.nextMate(),
                progress.maxed());
    }

    static String expNeed(GuildContributePlan.LevelProgress progress) {
        return progress == null ? "" : progress.maxed() ? "Высший уровень" :
                "Опыт: " + grouped(progress.nextExp());
    }

    static String mateNeed(GuildContributePlan.LevelProgress progress) {
        return progress == null || progress.maxed() ? "" :
                "Материалы: " + grouped(progress.nextMate());
    }

    static String tooltip(int contribution) {
        return NAME + " " + contribution;
    }

    private static String number(long value, boolean compact) {
        return compact ? shortAmount(value) : grouped(value);
    }

    /**
     * Once the level is maxed only the current amount is shown, with no "/need" part.
     */
    private static String bar(int value, int need, boolean maxed) {
        String current = grouped(value);
        return maxed ? current : current + "/" + grouped(need);
    }

    private static String shortage(String what, GuildContributePlan.Refusal refusal) {
        return "Недостаточно " + what + ": нужно " + grouped(refusal.amount()) +
                ", у вас " + grouped(refusal.available());
    }

    /**
     * Keeps one truncated decimal, not a rounded one: 1_290_000 per million gives whole 1,
     * fraction 290000*10/1000000 = 2, so "1,2". A zero fraction drops the comma entirely.
     */
    private static String tenth(long value, long unit) {
        long whole = value / unit;
        long fraction = value % unit * 10 / unit;
        return fraction == 0 ? String.valueOf(whole) : whole + "," + fraction;
    }

    /**
     * Measures how wide a candidate line would render, so the form can choose a format without
     * knowing about labels or fonts.
     */
    interface Width {
        float of(String line);
    }
}
