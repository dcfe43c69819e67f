package ru.mibevex.ft.domain.entity;

import java.util.Arrays;

/**
 * Immutable snapshot of the sea trip: stage 1 = port construction, 2 = ship construction,
 * 3 = ship built.
 */
public final class SailStatus {

    /** Upper bound for the ticket price. */
    public static final long MAX_TICKET_PRICE = 3_000_000L;

    public static final int STAGE_PORT = 1;
    public static final int STAGE_SHIP = 2;
    public static final int STAGE_BUILT = 3;

    /** One material of a construction site, with the amount contributed so far. */
    public static final class Row {
        public final int itemId;
        public final long contributed;
        public final long required;

        public Row(int itemId, long contributed, long required) {
            this.itemId = itemId;
            this.contributed = contributed;
            this.required = required;
        }

        /**
         * Rows with a non-positive requirement count as complete. Overpaying is capped at 1, so
         * 150 of 100 gives 1.0 and 30 of 120 gives 0.25.
         */
        public float fraction() {
            return required <= 0 ? 1f : (float) Math.min(1d, (double) contributed / required);
        }

        /**
         * Never negative: contributing more than required gives 0, not a surplus.
         */
        public long remaining() {
            return Math.max(0, required - contributed);
        }
    }

    /** One line of the buyers board. */
    public static final class Sale {
        public final String buyer;
        public final int count;
        public final long silver;

        public Sale(String buyer, int count, long silver) {
            this.buyer = buyer;
            this.count = count;
            this.silver = silver;
        }
    }

    /** One guild of the purchase list: the tickets left and the trip price. */
    public static final class GuildRow {
        public final int guildId;
        public final String name;
        public final int level;
        public final int ticketsLeft;
        public final long price;
        /** Icon index; -1 when not given. */
        public final int iconIndex;

        public GuildRow(int guildId, String name, int level, int ticketsLeft, long price) {
            this(guildId, name, level, ticketsLeft, price, -1);
        }

        public GuildRow(int guildId, String name, int level, int ticketsLeft, long price, int iconIndex) {
            this.guildId = guildId;
            this.name = name;
            this.level = level;
            this.ticketsLeft = ticketsLeft;
            this.price = price;
            this.iconIndex = iconIndex;
        }
    }

    /**
     * Daily ticket rules.
     *
     * @param serverNow        server time
     * @param ticketsExpireAt  moment the tickets expire
     * @param freeTripsLeft    free trips left for today
     * @param freeTripLimit    daily free trip quota
     * @param saleLimit        selected daily sale limit
     * @param saleLimitMax     maximum sale limit
     * @param purchasesOpen    whether purchases are open
     */
    public static final class DailyRules {
        public final long serverNow;
        public final long ticketsExpireAt;
        public final int freeTripsLeft;
        public final int freeTripLimit;
        public final int memberDiscountPercent;
        public final int saleLimit;
        public final int saleLimitMax;
        public final boolean purchasesOpen;

        public DailyRules(long serverNow, long ticketsExpireAt, int freeTripsLeft, int freeTripLimit,
                          int memberDiscountPercent, int saleLimit, int saleLimitMax, boolean purchasesOpen) {
            this.serverNow = serverNow;
            this.ticketsExpireAt = ticketsExpireAt;
            this.freeTripsLeft = freeTripsLeft;
            this.freeTripLimit = freeTripLimit;
            this.memberDiscountPercent = memberDiscountPercent;
            this.saleLimit = saleLimit;
            this.saleLimitMax = saleLimitMax;
            this.purchasesOpen = purchasesOpen;
        }

        /** 0 = before the last hour, 1 = last hour before expiry, 2 = tickets expired. */
        public int phase(long now) {
            // The check is inclusive at expiry. With expiry 10000, values up to 6399 give 0,
            // 6400..9999 give 1, and 10000 or more give 2.
            if (now >= ticketsExpireAt) return 2;
            return now >= ticketsExpireAt - 3600 ? 1 : 0;
        }
    }

    private final int stage;
    private final int portPercent;
    private final Row[] portRows;
    private final long myContribution;
    private final int guildFameShare;
    private final int fameForecast;

    private final int shipPercent;
    private final Row[] shipRows;
    private final int shipPositionsTotal;
    private final int shipPositionsLeft;

    private final int ticketsSoldToday;
    private final int ticketLimit;
    private final long revenueToday;
    private final long ticketPrice;

    private final Sale[] sales;
    private final GuildRow[] guilds;
    private final int myTickets;
    private final int myGuildId;
    private final int myGuildLevel;
    private final boolean canSetPrice;

    /** Daily rules; {@code null} when not supplied. */
    private final DailyRules dailyRules;

    public SailStatus(int stage, int portPercent, Row[] portRows, long myContribution, int guildFameShare,
                      int fameForecast, int shipPercent, Row[] shipRows, int shipPositionsTotal,
                      int shipPositionsLeft, int ticketsSoldToday, int ticketLimit, long revenueToday,
                      long ticketPrice, Sale[] sales, GuildRow[] guilds, int myTickets, int myGuildId,
                      int myGuildLevel, boolean canSetPrice) {
        this(stage, portPercent, portRows, myContribution, guildFameShare, fameForecast, shipPercent, shipRows,
                shipPositionsTotal, shipPositionsLeft, ticketsSoldToday, ticketLimit, revenueToday, ticketPrice,
                sales, guilds, myTickets, myGuildId, myGuildLevel, canSetPrice, null);
    }

    public SailStatus(int stage, int portPercent, Row[] portRows, long myContribution, int guildFameShare,
                      int fameForecast, int shipPercent, Row[] shipRows, int shipPositionsTotal,
                      int shipPositionsLeft, int ticketsSoldToday, int ticketLimit, long revenueToday,
                      long ticketPrice, Sale[] sales, GuildRow[] guilds, int myTickets, int myGuildId,
                      int myGuildLevel, boolean canSetPrice, DailyRules dailyRules) {
        this.stage = stage;
        this.portPercent = portPercent;
        // A null array becomes empty, so the progress and row getters never see null. The copy
        // keeps later changes to the caller's array out of this snapshot.
        this.portRows = rows(portRows);
        this.myContribution = myContribution;
        this.guildFameShare = guildFameShare;
        this.fameForecast = fameForecast;
        this.shipPercent = shipPercent;
        this.shipRows = rows(shipRows);
        this.shipPositionsTotal = shipPositionsTotal;
        this.shipPositionsLeft = shipPositionsLeft;
        this.ticketsSoldToday = ticketsSoldToday;
        this.ticketLimit = ticketLimit;
        this.revenueToday = revenueToday;
        this.ticketPrice = ticketPrice;
        // Sales and guilds are copied for the same reason, and the guild copy is sorted below
        // without reordering the caller's array.
        this.sales = sales == null ? new Sale[0] : Arrays.copyOf(sales, sales.length);
        this.guilds = guilds == null ? new GuildRow[0] : Arrays.copyOf(guilds, guilds.length);
        // Most tickets left first, then cheapest, then by guild id.
        Arrays.sort(this.guilds, (a, b) -> {
            // The final guild id comparison makes the order total. Guilds with equal tickets and
            // price then always list the same way.
            int byFree = Integer.compare(b.ticketsLeft, a.ticketsLeft);
            if (byFree != 0) return byFree;
            int byPrice = Long.compare(a.price, b.price);
            return byPrice != 0 ? byPrice : Integer.compare(a.guildId, b.guildId);
        });
        this.myTickets = myTickets;
        this.myGuildId = myGuildId;
        this.myGuildLevel = myGuildLevel;
        this.canSetPrice = canSetPrice;
        this.dailyRules = dailyRules;
    }

    private static Row[] rows(Row[] rows) {
        return rows == null ? new Row[0] : Arrays.copyOf(rows, rows.length);
    }

    /** Average of the row fractions, each row weighted equally. */
    private static float equalShare(Row[] rows) {
        // An empty list yields 0, not the 1 that Row.fraction gives for a zero requirement, and
        // avoids dividing by zero.
        if (rows.length == 0) {
            return 0f;
        }
        double sum = 0d;
        for (Row row : rows) {
            sum += row.fraction();
        }
        return (float) (sum / rows.length);
    }

    public int stage() {
        return stage;
    }

    public int portPercent() {
        return portPercent;
    }

    /** Equal-share progress of the port rows. */
    public float portFraction() {
        return equalShare(portRows);
    }

    public Row[] portRows() {
        return portRows;
    }

    public long myContribution() {
        return myContribution;
    }

    public int guildFameShare() {
        return guildFameShare;
    }

    public int fameForecast() {
        return fameForecast;
    }

    public int shipPercent() {
        return shipPercent;
    }

    /** Equal-share progress of the ship rows. */
    public float shipFraction() {
        return equalShare(shipRows);
    }

    public Row[] shipRows() {
        return shipRows;
    }

    public int shipPositionsTotal() {
        return shipPositionsTotal;
    }

    public int shipPositionsLeft() {
        return shipPositionsLeft;
    }

    public int ticketsSoldToday() {
        return ticketsSoldToday;
    }

    public int ticketLimit() {
        return ticketLimit;
    }

    public long revenueToday() {
        return revenueToday;
    }

    public long ticketPrice() {
        return ticketPrice;
    }

    public Sale[] sales() {
        return sales;
    }

    public GuildRow[] guilds() {
        return guilds;
    }

    public int myTickets() {
        return myTickets;
    }

    public int myGuildId() {
        return myGuildId;
    }

    public int myGuildLevel() {
        return myGuildLevel;
    }

    /**
     * Either a positive level or a positive id counts as having a guild.
     */
    public boolean hasGuild() {
        return myGuildLevel > 0 || myGuildId > 0;
    }

    /**
     * Whether a ticket of the given guild can be bought: without daily rules only when the
     * player has no guild, with them only while purchases are open; the guild must be listed
     * and still have tickets left.
     */
    public boolean canBuyTicket(int guildId) {
        // Without daily rules, only guildless players may buy. With them, guild membership does
        // not matter and only purchasesOpen gates buying.
        if (dailyRules == null ? hasGuild() : !dailyRules.purchasesOpen) {
            return false;
        }
        for (GuildRow guild : guilds) {
            // The first listed row with this id decides. A non-positive id is refused even when
            // listed with tickets left.
            if (guild.guildId == guildId) {
                return guildId > 0 && guild.ticketsLeft > 0;
            }
        }
        return false;
    }

    public boolean canSetPrice() {
        return canSetPrice;
    }

    /** Daily rules; {@code null} when not supplied. */
    public DailyRules dailyRules() {
        return dailyRules;
    }

    /** The sale limit from the daily rules when present, otherwise the ticket limit. */
    public int saleLimit() {
        return dailyRules == null ? ticketLimit : dailyRules.saleLimit;
    }

    /** The maximum sale limit from the daily rules when present, otherwise the ticket limit. */
    public int saleLimitMax() {
        return dailyRules == null ? ticketLimit : dailyRules.saleLimitMax;
    }

    /**
     * A copy with the day phase recomputed for the given clock.
     */
    public SailStatus atTime(long serverNow) {
        DailyRules rules = dailyRules;
        // Without daily rules there is no phase to apply, so the same instance is returned.
        if (rules == null) {
            return this;
        }
        int phase = rules.phase(serverNow);
        // Once tickets expire (phase 2), free trips and the player's tickets drop to 0. Purchases
        // stay open only before the last hour (phase 0), and only if they were open already.
        DailyRules adjusted = new DailyRules(serverNow, rules.ticketsExpireAt,
                phase == 2 ? 0 : rules.freeTripsLeft, rules.freeTripLimit, rules.memberDiscountPercent,
                rules.saleLimit, rules.saleLimitMax, phase == 0 && rules.purchasesOpen);
        // The constructor copies the arrays again and re-sorts guilds. They are already in that
        // order, so the sort leaves it unchanged.
        return new SailStatus(stage, portPercent, portRows, myContribution, guildFameShare, fameForecast,
                shipPercent, shipRows, shipPositionsTotal, shipPositionsLeft, ticketsSoldToday, ticketLimit,
                revenueToday, ticketPrice, sales, guilds, phase == 2 ? 0 : myTickets, myGuildId, myGuildLevel,
                canSetPrice, adjusted);
    }
}
