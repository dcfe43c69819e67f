package ru.mibevex.ft.adapters.ui.module.sail;

/**
 * Formatting helpers for the sailing UI.
 */
public final class SailText {

    private SailText() {
    }

    /** Stage banner; empty for an unknown stage. */
    public static String stage(int stage) {
        return switch (stage) {
            case 1 -> "Этап 1/2";
            case 2 -> "Этап 2/2";
            case 3 -> "Корабль построен";
            default -> "";
        };
    }

    /** Grouped contribution amount ({@code 10 000}). */
    public static String contribution(long points) {
        return grouped(points);
    }

    /**
     * Compact build-stock amount: exact below 1M, otherwise one-decimal millions with a trailing м
     * ({@code 1м}, {@code 908,2м}). A trailing zero after the decimal is dropped; the decimal separator
     * is a comma.
     */
    public static String buildAmount(long value) {
        if (value < 1_000_000L) {
            return grouped(value);
        }
        // Adding half a step before dividing rounds to the nearest tenth of a million: 908 249 999
        // gives 9082 tenths, shown as "908,2м", and 1 950 000 gives 20 tenths, shown as "2м".
        long tenths = (value + 50_000L) / 100_000L; // round to one decimal of a million
        long whole = tenths / 10;
        long frac = tenths % 10;
        // The whole part is grouped as well, so 1 234 500 000 becomes "1 234,5м".
        String mantissa = frac == 0L ? grouped(whole) : grouped(whole) + "," + frac;
        return mantissa + "м";
    }

    /** Grouped decimal: 1000000 to {@code 1 000 000}. */
    private static String grouped(long value) {
        String digits = Long.toString(value);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before each digit whose remaining count, itself included, is a multiple
            // of three: 1234567 becomes "1 234 567".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    /**
     * Compact profit amount: exact below 1M, otherwise one-decimal millions with a trailing zero
     * dropped ({@code 1 МЛН}, {@code 1,2 МЛН}).
     */
    public static String revenue(long silver) {
        if (silver < 1_000_000L) {
            return grouped(silver);
        }
        // Same rounding as buildAmount, only the suffix differs: 1 249 999 gives 12 tenths, shown
        // as "1,2 МЛН".
        long tenths = (silver + 50_000L) / 100_000L; // round to one decimal of a million
        long whole = tenths / 10;
        long frac = tenths % 10;
        String mantissa = frac == 0L ? grouped(whole) : grouped(whole) + "," + frac;
        return mantissa + " МЛН";
    }

    /** Departure task remaining: {@code Осталось закрыть 3 из 5 позиции}. */
    public static String positionsLeft(int total, int left) {
        // The noun agrees with the remaining count, not the total: 3 gives "позиции" and 5 gives
        // "позиций".
        return "Осталось закрыть " + left + " из " + total + " " + plural(left, "позицию", "позиции", "позиций");
    }

    /** Expected fame line: {@code 66% — около 118 000 очков славы}, or an em dash when the share is negative. */
    public static String fameShare(int share, int forecast) {
        // A negative share means there is no forecast to show.
        if (share < 0) {
            return "—";
        }
        return share + "% — около " + grouped(forecast) + " очков славы";
    }

    /** Level-based limit: {@code 2 x уровень гильдии}. */
    public static String guildLevelLimit(int level) {
        return level + " x уровень гильдии";
    }

    /** Ticket availability: {@code 2 из 6}. */
    public static String soldOfLimit(int sold, int limit) {
        return sold + " из " + limit;
    }

    /** Held ticket count: {@code x2 - на отправку}. */
    public static String ticketCount(int count) {
        return "x" + count + " - на отправку";
    }

    /** Shown when there is nothing of the needed resource to contribute. */
    public static String nothingToContribute() {
        return "Нужного ресурса нет — вносить нечего.";
    }

    public static String portDescription() {
        return "Стройка общая для всего сервера. Построенный порт позволит гильдиям "
                + "построить свой корабль для путешествий.";
    }

    public static String contributionReward(int place, int itemId) {
        // Only place 2 uses the contribution and development rewards. Every other place falls
        // through to the reputation and fame texts.
        if (place == 2) {
            return itemId == 38
                    ? "За 10 000 серебра: +10 вклада и +10 развития гильдии."
                    : "За единицу материала: +25 вклада и +25 развития гильдии.";
        }
        if (itemId == 38) {
            return "За 1 000 000 серебра: +1 репутации и +1 славы.";
        }
        return itemId == 302
                ? "За единицу материала гильдии: +10 репутации и +10 славы."
                : "За единицу материала: +1 репутации и +1 славы.";
    }

    public static String silverSource() {
        return "Серебро вносится из кошелька. Его можно получить в боях и других наградах.";
    }

    public static String guildMaterialSource() {
        return "Материалы гильдии выдаются за «Битву за магазин» и приходят в наградах почтой. "
                + "В подземельях они не выпадают. Вносится запас материалов из кошелька.";
    }

    public static String materialSourceClosed() {
        return "Подземелья с этим материалом пока недоступны. Продолжайте проходить задания.";
    }

    public static String materialSourceMissing() {
        return "В подземельях этот ресурс не найден.";
    }

    /**
     * Only items 38 and 302 have a wallet source text. Any other item gets an empty string.
     */
    public static String walletResourceSource(int itemId) {
        if (itemId == 38) {
            return silverSource();
        }
        if (itemId == 302) {
            return guildMaterialSource();
        }
        return "";
    }

    private static String plural(int n, String one, String few, String many) {
        int mod10 = n % 10;
        int mod100 = n % 100;
        // Russian count forms: 1, 21 and 101 take the first form, but 11 does not.
        if (mod10 == 1 && mod100 != 11) {
            return one;
        }
        // 2–4, 22–24 and so on take the second form. 12–14 fall through to the third, as do 0 and
        // 5–20.
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            return few;
        }
        return many;
    }

    /** Player-facing text for a refused action status. */
    public static String refusal(int status) {
        return switch (status) {
            case 1 -> "Стройка корабля — дело гильдии. Вступите в гильдию.";
            case 2 -> "Эта стройка уже не идёт.";
            case 3 -> "Такой строки в стройке больше нет.";
            case 4 -> "Нужного ресурса нет в сумке.";
            case 5 -> "Слишком часто — попробуйте через секунду.";
            case 6 -> "Билеты этой гильдии на сегодня кончились.";
            case 7 -> "Не хватает серебра на билет.";
            case 8 -> "Настройки билетов может изменить только глава гильдии.";
            case 9 -> "Цена билета должна быть от 1 до 3 000 000 серебра.";
            case 10 ->
                    "Для отплытия нужен купленный билет или доступная бесплатная поездка.";
            case 11 -> "Высадка возможна только на прибрежную локацию.";
            case 12 -> "Западный материк пока закрыт.";
            case 13 ->
                    "Эта локация пока недоступна для высадки.";
            case 14 -> "Не удалось выполнить действие. Попробуйте позже.";
            case 15 -> "Покупка билетов доступна только игрокам без гильдии";
            case 16 -> "Покупка билетов недоступна с 23:00 до 00:00 МСК.";
            case 17 -> "Скидка участникам гильдии должна быть от 0 до 100%.";
            case 18 ->
                    "Дневной предел продаж должен быть от 0 до 10 × уровень гильдии.";
            // Status 0 and any code not listed here get this generic text.
            default -> "Не получилось. Попробуйте ещё раз.";
        };
    }
}
