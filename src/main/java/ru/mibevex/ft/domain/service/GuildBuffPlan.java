/*
 * Turns guild level data and the remaining time of each of the six guild buffs (ids 0-5) into tile
 * contents, price captions and purchase checks. tile and priceText read buff and level rows from
 * GameDataRepository, and bonus picks the level row's value for a buff id. price or quotePrice
 * compute the silver cost, which refusal then compares with the player's silver and with a price
 * the player already confirmed. Two switches change the rules. Progressive pricing doubles the
 * cost as remaining time grows and caps the term at twelve hours. Level-based stamina gives the
 * VIT buff (id 5) its own bonus, duration and price.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildBuffs;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildLevel;

/**
 * Расчёты и вывод экрана усилений гильдии.
 */
public final class GuildBuffPlan {
    /**
     * One suffix per buff id: ids 0-2 show a percent value and ids 3-5 a piece count. Its length
     * also bounds the ids that get a bonus text.
     */
    private static final String[] UNITS = { "%", "%", "%", " шт.", " шт.", " шт." };
    private static final String PRICE_CAPTION = "Стоимость серебра: ";
    /**
     * Twelve hours, 43,200,000 ms, which still fits in an int; with progressive pricing a renewal
     * must not push the remainder past it.
     */
    private static final int MAX_REMAINING_MS = 12 * 3_600_000;
    /**
     * One renewal step under progressive pricing, and the unit counted when doubling the price.
     */
    private static final int HALF_HOUR_MS = 30 * 60_000;

    /**
     * Содержимое плитки усиления; отдельный таймер не показывается, кнопка видна всегда.
     */
    public static final class Tile {
        private final String addText;
        private final String minutesText;
        private final String timerText;
        private final boolean active;
        private final boolean lit;
        private final boolean tileGray;

        private Tile(String addText, String minutesText, String timerText,
                     boolean active, boolean lit, boolean tileGray) {
            this.addText = addText;
            this.minutesText = minutesText;
            this.timerText = timerText;
            this.active = active;
            this.lit = lit;
            this.tileGray = tileGray;
        }

        public String addText() {
            return addText;
        }

        public String minutesText() {
            return minutesText;
        }

        public String timerText() {
            return timerText;
        }

        public boolean timerVisible() {
            return false;
        }

        public boolean buttonVisible() {
            return true;
        }

        public boolean lit() {
            return lit;
        }

        public boolean tileGray() {
            return tileGray;
        }
    }

    /**
     * Defaults to flat pricing and table-driven stamina.
     */
    public static Tile tile(int id, GuildInfo guild, int remainingMs,
                            GameDataRepository gameData) {
        return tile(id, guild, remainingMs, gameData, false);
    }

    public static Tile tile(int id, GuildInfo guild, int remainingMs,
                            GameDataRepository gameData, boolean progressivePrice) {
        return tile(id, guild, remainingMs, gameData, progressivePrice, false);
    }

    /**
     * Ids outside 0-5 get no buff row, no bonus text and an empty minutes text. A null guild gives
     * an empty bonus text, no highlight and no gray.
     */
    public static Tile tile(int id, GuildInfo guild, int remainingMs,
                            GameDataRepository gameData, boolean progressivePrice,
                            boolean levelBasedStamina) {
        GuildBuff buff = id >= 0 && id < 6 ? gameData.guildBuff(id) : null;
        GuildLevel row = guild == null ? null : gameData.guildLevel(guild.level());
        String addText = "";
        boolean lit = false;
        boolean gray = false;
        if (row != null && id >= 0 && id < UNITS.length) {
            int bonus = bonus(row, id, levelBasedStamina);
            addText = amount(id, bonus);
            // Highlighted only when the level gives something, the buff is known and a progressive
            // renewal would stay within twelve hours. With 11.5 h or more left, the tile stays
            // unlit but is not gray.
            lit = bonus > 0 && buff != null && !atLimit(remainingMs, progressivePrice);
            gray = bonus == 0;
        }
        boolean active = remainingMs > 0;
        // While the level-based VIT buff runs, the minutes text shows 30 instead of its 60-minute
        // initial term.
        String minutesText = buff == null ? ""
                : String.valueOf(active && levelBasedStamina && id == 5
                ? 30 : initialMinutes(buff, levelBasedStamina));
        // The timer text is filled only for an active buff, even though Tile never reports it
        // visible.
        return new Tile(addText, minutesText, active ? BountyPlan.time(remainingMs) : "",
                active, lit, gray);
    }

    /**
     * For example id 1 with 15 gives "15%", while an id outside the table gives just "15".
     */
    public static String amount(int id, int value) {
        return id >= 0 && id < UNITS.length ? value + UNITS[id] : String.valueOf(value);
    }

    public static String tipText(GuildBuff buff) {
        if (buff == null) {
            return "";
        }
        // The VIT buff gets a fixed tip instead of the data row's text. Other tips have each
        // non-breaking hyphen (U+2011) replaced by an ASCII hyphen.
        if (buff.id() == 5) {
            return "Увеличивает количество VIT за тик пассивного восстановления.";
        }
        return buff.tip().replace('\u2011', '-');
    }

    /**
     * Начальная длительность усиления в минутах; VIT-усиление при
     * levelBasedStamina длится 60 минут.
     */
    public static int initialMinutes(GuildBuff buff, boolean levelBasedStamina) {
        return levelBasedStamina && buff.id() == 5 ? 60 : buff.minutes();
    }

    /**
     * With no remaining time and flat pricing this is always the table price.
     */
    public static String priceText(GuildBuff buff) {
        return priceText(buff, 0, false);
    }

    public static String priceText(GuildBuff buff, int remainingMs,
                                   boolean progressivePrice) {
        if (buff == null) {
            return "";
        }
        if (atLimit(remainingMs, progressivePrice)) {
            return "Лимит срока: 12 часов";
        }
        return PRICE_CAPTION + price(buff, remainingMs, progressivePrice);
    }

    /**
     * Uses the guild-aware quote, so the level-based VIT price applies here; buffs must be
     * non-null once buff and guild are. A negative quote means the doubled price would overflow a
     * long, and it is shown as not enough silver.
     */
    public static String priceText(GuildBuff buff, GuildInfo guild,
                                   int remainingMs, GuildBuffs buffs) {
        if (buff == null || guild == null) {
            return "";
        }
        if (atLimit(remainingMs, buffs.progressivePrice())) {
            return "Лимит срока: 12 часов";
        }
        long price = quotePrice(buff, guild, remainingMs, buffs);
        return price < 0 ? "Недостаточно серебра для продления."
                : PRICE_CAPTION + price;
    }

    private GuildBuffPlan() {
    }

    /**
     * Shorthand for the table-driven stamina rule.
     */
    public static int bonus(GuildLevel row, int id) {
        return bonus(row, id, false);
    }

    /**
     * Returns 0 for a missing row or an id outside 0-5, which tile shows as a gray tile and
     * refusal treats as ZERO_BONUS.
     */
    public static int bonus(GuildLevel row, int id, boolean levelBasedStamina) {
        if (row == null) {
            return 0;
        }
        switch (id) {
            case 0: return row.expBonus();
            case 1: return row.silverBonus();
            case 2: return row.elementBonus();
            case 3: return row.fameBonus();
            case 4: return row.oreBonus();
            // Table-driven mode reduces the row's stamina bonus to 0 or 1. Level-based mode takes
            // the value from staminaBonus, so level 8 gives 5.
            case 5: return levelBasedStamina ? staminaBonus(row.level())
                    : row.staminaBonus() > 0 ? 1 : 0;
            default: return 0;
        }
    }

    /**
     * VIT-добавка по уровню гильдии: уровни 6-10 дают 1/3/5/7/10,
     * остальные ничего.
     */
    private static int staminaBonus(int guildLevel) {
        switch (guildLevel) {
            case 6: return 1;
            case 7: return 3;
            case 8: return 5;
            case 9: return 7;
            case 10: return 10;
            default: return 0;
        }
    }

    /**
     * Итог проверки покупки усиления; причина {@link Reason#NONE} означает,
     * что покупка возможна.
     */
    public static final class Refusal {
        private final Reason reason;
        private final int buffId;
        /**
         * Remaining time at the check, used by the ACTIVE text and the renewal prompt; it is zero
         * for the earliest refusals and for ZERO_BONUS.
         */
        private final int remainingMs;
        /**
         * Quoted price; zero when the check stopped before pricing, or at TIME_LIMIT,
         * PRICE_OVERFLOW or ZERO_BONUS.
         */
        private final long price;
        private final long silver;

        private Refusal(Reason reason, int buffId, int remainingMs,
                        long price, long silver) {
            this.reason = reason;
            this.buffId = buffId;
            this.remainingMs = remainingMs;
            this.price = price;
            this.silver = silver;
        }

        public Reason reason() {
            return reason;
        }

        public boolean refused() {
            return reason != Reason.NONE;
        }

        public int buffId() {
            return buffId;
        }

        public int remainingMs() {
            return remainingMs;
        }

        public long price() {
            return price;
        }

        public long silver() {
            return silver;
        }

        /**
         * Player-facing message per reason; NONE yields an empty string.
         */
        public String text() {
            switch (reason) {
                case NO_GUILD:
                    return "Вы не состоите в гильдии";
                case UNKNOWN_BUFF:
                    return "Такого усиления нет";
                case NO_SNAPSHOT:
                    return "Сведения об усилениях гильдии ещё не пришли";
                case ACTIVE:
                    return "Усиление уже действует, осталось "
                            + BountyPlan.time(remainingMs);
                case ZERO_BONUS:
                    return "На этом уровне гильдии усиление ничего не даёт";
                case NO_SILVER:
                    return "Недостаточно серебра: нужно " + price
                            + ", у вас " + silver;
                case TIME_LIMIT:
                    return "Продление превысит лимит в 12 часов.";
                case PRICE_CHANGED:
                    return "Цена изменилась. Проверьте её перед покупкой.";
                case PRICE_OVERFLOW:
                    return "Недостаточно серебра для продления.";
                default:
                    return "";
            }
        }
    }

    public enum Reason {
        NONE,
        NO_GUILD,
        UNKNOWN_BUFF,
        NO_SNAPSHOT,
        ACTIVE,
        ZERO_BONUS,
        NO_SILVER,
        TIME_LIMIT,
        PRICE_CHANGED,
        PRICE_OVERFLOW
    }

    /**
     * A confirmed price of 0 means the player has not yet agreed to a renewal price.
     */
    public static Refusal refusal(int id, GuildInfo guild, GuildBuffs buffs,
                                  long nowMs, GameDataRepository gameData,
                                  long silver) {
        return refusal(id, guild, buffs, nowMs, gameData, silver, 0);
    }

    /**
     * Checks run in a fixed order and the first failure wins: guild, buff id, snapshot presence,
     * twelve-hour cap, price overflow, running buff, zero bonus, price change, silver. buffs must
     * be non-null when guild is.
     */
    public static Refusal refusal(int id, GuildInfo guild, GuildBuffs buffs,
                                  long nowMs, GameDataRepository gameData,
                                  long silver, long confirmedPrice) {
        if (guild == null) {
            return new Refusal(Reason.NO_GUILD, id, 0, 0, 0);
        }
        GuildBuff buff = id >= 0 && id < 6 ? gameData.guildBuff(id) : null;
        if (buff == null) {
            return new Refusal(Reason.UNKNOWN_BUFF, id, 0, 0, 0);
        }
        if (!buffs.has(id)) {
            return new Refusal(Reason.NO_SNAPSHOT, id, 0, 0, 0);
        }
        int remainingMs = buffs.remainingMs(id, nowMs);
        boolean progressive = buffs.progressivePrice();
        if (atLimit(remainingMs, progressive)) {
            return new Refusal(Reason.TIME_LIMIT, id, remainingMs, 0, silver);
        }
        long price = quotePrice(buff, guild, remainingMs, buffs);
        if (price < 0) {
            return new Refusal(Reason.PRICE_OVERFLOW, id, remainingMs, 0, silver);
        }
        // A running buff is refused only until the player confirms. The ACTIVE refusal carries the
        // price so the caller can ask, and a later call with that price as confirmedPrice goes on
        // to the remaining checks.
        if (remainingMs > 0 && confirmedPrice == 0) {
            return new Refusal(Reason.ACTIVE, id, remainingMs, price, silver);
        }
        if (bonus(gameData.guildLevel(guild.level()), id,
                buffs.levelBasedStamina()) <= 0) {
            return new Refusal(Reason.ZERO_BONUS, id, 0, 0, 0);
        }
        // Only a rise above the confirmed price refuses; an equal or lower quote proceeds. For
        // example, confirmed 200,000 but now 400,000 after another half hour began gives
        // PRICE_CHANGED.
        if (confirmedPrice > 0 && price > confirmedPrice) {
            return new Refusal(Reason.PRICE_CHANGED, id, remainingMs, price, silver);
        }
        // Also reached with no buff running, where confirmedPrice plays no part.
        if (silver < price) {
            return new Refusal(Reason.NO_SILVER, id, remainingMs, price, silver);
        }
        return new Refusal(Reason.NONE, id, remainingMs, price, silver);
    }

    /**
     * quote is expected to carry the remaining time and price from an ACTIVE check. The flat
     * branch reads buff.minutes, not initialMinutes.
     */
    public static String renewalText(GuildBuff buff, Refusal quote,
                                     boolean progressivePrice) {
        // Progressive pricing adds 30 minutes at the quoted price. Flat pricing replaces the
        // remainder with a full term at the quoted price.
        if (progressivePrice) {
            return "Осталось " + BuffTimer.time(quote.remainingMs())
                    + ".\nДобавить 30 мин. за " + quote.price() + " серебра?";
        }
        return "Усиление ещё действует, осталось "
                + BuffTimer.time(quote.remainingMs())
                + ".\nОбновить за " + quote.price()
                + " серебра?\nОстаток будет заменён полным сроком: "
                + buff.minutes() + " мин.";
    }

    /**
     * For the level-based VIT buff the base is guild level times 100,000, doubled once per count
     * from buffs.buy while the buff runs; level 3 with a count of 2 gives 300,000 << 2 =
     * 1,200,000. A first purchase costs just the base. -1 marks a count that is negative, 63 or
     * more, or one whose shift would overflow a long. Other buffs use price.
     */
    private static long quotePrice(GuildBuff buff, GuildInfo guild,
                                   int remainingMs, GuildBuffs buffs) {
        if (buffs.levelBasedStamina() && buff.id() == 5) {
            long base = (long) guild.level() * 100_000L;
            int doublings = remainingMs > 0 ? buffs.buy(buff.id()) : 0;
            return doublings < 0 || doublings >= 63
                    || base > (Long.MAX_VALUE >> doublings) ? -1 : base << doublings;
        }
        return price(buff, remainingMs, buffs.progressivePrice());
    }

    /** При прогрессивной цене база удваивается за каждые начатые полчаса остатка, не более 23 раз. */
    static long price(GuildBuff buff, int remainingMs, boolean progressive) {
        if (!progressive) {
            return buff.price();
        }
        // Under progressive pricing the VIT buff uses a fixed 50,000 base.
        long base = buff.id() == 5 ? 50_000L : buff.price();
        // Ceiling division: 45 minutes (2,700,000 ms) counts as 2 started half hours, so the price
        // is base << 2, four times the base. A negative remainder counts as 0.
        long halves = (Math.max(0, remainingMs) + HALF_HOUR_MS - 1L) / HALF_HOUR_MS;
        // atLimit keeps priced remainders at or below 41,400,000 ms, exactly 23 half hours, so the
        // cap matches the largest remainder that can still be priced.
        int doublings = (int) Math.min(23L, halves);
        return base << doublings;
    }

    static boolean atLimit(int remainingMs, boolean progressive) {
        // True once more than 11.5 hours remain (above 41,400,000 ms), when adding a half hour
        // would exceed twelve hours; never true with flat pricing.
        return progressive && remainingMs > MAX_REMAINING_MS - HALF_HOUR_MS;
    }

    /** Округлённая секунда остатка для показа; -1, если усиление не действует. */
    public static long shownSecond(int remainingMs) {
        // Rounds to the nearest second: 1,499 ms shows 1 and 1,500 ms shows 2.
        return remainingMs <= 0 ? -1 : Math.round(remainingMs / 1000.0);
    }
}
