/*
 * Immutable snapshot of one player's values: currencies, VIP, vitality, level and experience, the
 * upgrade cooldown and a ticket wallet. The constructors form a chain in which each shorter one
 * supplies a default and calls the next longer one. The last step before the full constructor
 * fixes the upgrade deadline from the system tick clock. The remaining methods derive display
 * values from the stored fields: the VIP-based vitality cap, 0..1 bar fractions, the remaining
 * cooldown and per-type ticket lookup.
 */
package ru.mibevex.ft.domain.entity;

import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.StrengthenCooldown;

/**
 * The player's own stats: vitality (stamina), reputation (fame) and currency.
 *
 * <p>Immutable value object.
 */
public final class PlayerStats {

    /** Item type of the first ticket in the wallet. */
    public static final int FIRST_TICKET_TYPE = 51;

    /** How many ticket kinds a wallet carries. */
    public static final int TICKET_COLORS = 6;

    /** The base stamina cap before VIP; see {@link #vitMax}. */
    public static final int MAX_VIT = 100;

    private final int playerMate;

    /** Tickets indexed from {@link #FIRST_TICKET_TYPE}. */
    private final int[] tickets;

    private final int guildLevel;

    private final int element;

    private final int liquan;
    private final int jifen;
    /**
     * Holds the normalized form of the constructor argument; the deadline field is stored
     * separately and is not recomputed from this value.
     */
    private final long upgradeTimeMs;
    /** Absolute ready deadline in the local clock. */
    private final long upgradeDeadlineMs;
    private final boolean upgradeEnabled;
    private final String head;
    private final int gold;
    private final long silver;
    private final int crystal;

    private final int vip;
    private final int honor;
    private final int fame;
    private final int vit;
    private final int vitBuyTimes;
    private final long battleRating;
    private final int level;
    private final long exp;
    /** Experience needed to reach the next level. */
    private final long levelUpExp;

    /**
     * Shortest form: crystal defaults to 0, and every later default comes from the constructors
     * further down the chain.
     */
    public PlayerStats(String head, int gold, long silver, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp) {
        this(head, gold, silver, 0, vip, honor, fame, vit, vitBuyTimes, battleRating, level, exp, levelUpExp);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp) {
        // upgradeTimeMs defaults to 0 and upgradeEnabled defaults to true.
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, 0L, true);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled) {
        // liquan and jifen both default to 0.
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, 0, 0);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen) {
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, liquan, jifen, 0);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen, int element) {
        // guildLevel defaults to 0.
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, liquan, jifen, element, 0);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen, int element,
                       int guildLevel) {
        // Supplies a new all-zero wallet with TICKET_COLORS entries, so the ticket lookup covers
        // exactly types FIRST_TICKET_TYPE..FIRST_TICKET_TYPE+5.
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, liquan, jifen, element,
                guildLevel, new int[TICKET_COLORS]);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen, int element,
                       int guildLevel, int[] tickets) {
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, liquan, jifen, element,
                guildLevel, tickets, 0);
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen, int element,
                       int guildLevel, int[] tickets, int playerMate) {
        // The deadline is computed once, by StrengthenCooldown.deadline, from upgradeTimeMs and
        // the current OnlineGiftClock.Ticks.SYSTEM millis. Two objects built from the same
        // upgradeTimeMs at different moments therefore hold different deadlines. To keep a known
        // deadline, call the full constructor directly.
        this(head, gold, silver, crystal, vip, honor, fame, vit, vitBuyTimes, battleRating,
                level, exp, levelUpExp, upgradeTimeMs, upgradeEnabled, liquan, jifen, element,
                guildLevel, tickets, playerMate, StrengthenCooldown.deadline(upgradeTimeMs,
                        OnlineGiftClock.Ticks.SYSTEM.millis()));
    }

    public PlayerStats(String head, int gold, long silver, int crystal, int vip, int honor, int fame, int vit,
                       int vitBuyTimes, long battleRating, int level, long exp, long levelUpExp,
                       long upgradeTimeMs, boolean upgradeEnabled, int liquan, int jifen, int element,
                       int guildLevel, int[] tickets, int playerMate, long upgradeDeadlineMs) {
        this.playerMate = playerMate;
        // tickets must be non-null, because clone on null throws NullPointerException. The copy
        // keeps later changes to the caller's array out of this object. The length is not checked,
        // so ticket() bounds its index by the array's real length.
        this.tickets = tickets.clone();
        this.guildLevel = guildLevel;
        this.element = element;
        this.liquan = liquan;
        this.jifen = jifen;
        // Only upgradeTimeMs goes through StrengthenCooldown.normalize; upgradeDeadlineMs is kept
        // exactly as passed.
        this.upgradeTimeMs = StrengthenCooldown.normalize(upgradeTimeMs);
        this.upgradeDeadlineMs = upgradeDeadlineMs;
        this.upgradeEnabled = upgradeEnabled;
        this.head = head;
        this.gold = gold;
        this.silver = silver;
        this.crystal = crystal;
        this.vip = vip;
        this.honor = honor;
        this.fame = fame;
        this.vit = vit;
        this.vitBuyTimes = vitBuyTimes;
        this.battleRating = battleRating;
        this.level = level;
        this.exp = exp;
        this.levelUpExp = levelUpExp;
    }

    public String head() {
        return head;
    }

    public int liquan() {
        return liquan;
    }

    public int jifen() {
        return jifen;
    }

    public int gold() {
        return gold;
    }

    public int element() {
        return element;
    }

    public int crystal() {
        return crystal;
    }

    public long silver() {
        return silver;
    }

    public int vip() {
        return vip;
    }

    public int honor() {
        return honor;
    }

    public int fame() {
        return fame;
    }

    public int vit() {
        return vit;
    }

    /** How many times vitality was bought. */
    public int vitBuyTimes() {
        return vitBuyTimes;
    }

    public long battleRating() {
        return battleRating;
    }

    public int level() {
        return level;
    }

    public long exp() {
        return exp;
    }

    /** Experience needed to reach the next level. */
    public long levelUpExp() {
        return levelUpExp;
    }

    /** Vitality bar value in 0..1 against {@link #vitMax()}. */
    public float vitFraction() {
        // Example: vit 60 at VIP 0 gives a cap of 100 and a value of 0.6. Vitality at or above the
        // cap gives 1.
        return fraction(vit, vitMax());
    }

    /** Current vitality cap — 100 base, +5 per VIP up to 4, +10 per VIP from 5, VIP counted up to 12. */
    public int vitMax() {
        // VIP is clamped to 0..12 first. Example: VIP 7 gives 100 + 4*5 + 3*10 = 150. VIP 12 or
        // higher gives the top cap of 100 + 20 + 80 = 200. Negative VIP gives 100.
        int v = Math.max(0, Math.min(vip, 12));
        return MAX_VIT + Math.min(v, 4) * 5 + Math.max(v - 4, 0) * 10;
    }

    /** XP-bar value in 0..1; {@code 0} when the target is not positive. */
    public float expFraction() {
        return fraction(exp, levelUpExp);
    }

    private static float fraction(long value, long max) {
        // A non-positive value or cap gives 0, which also keeps the division below from dividing
        // by zero.
        if (max <= 0 || value <= 0) {
            return 0f;
        }
        // The division runs in double before narrowing to float. Example: exp 250 with levelUpExp
        // 1000 gives 0.25. Values at or above the target clamp to 1.
        return value >= max ? 1f : (float) ((double) value / max);
    }

    public long upgradeTimeMs() {
        return upgradeTimeMs;
    }

    public long upgradeRemainingMs(long nowMillis) {
        // Measured from the stored absolute deadline, not from upgradeTimeMs. For objects built
        // through the chained constructors, that deadline was taken from
        // OnlineGiftClock.Ticks.SYSTEM, so nowMillis should come from the same clock.
        return StrengthenCooldown.remaining(upgradeDeadlineMs, nowMillis);
    }

    public int guildLevel() {
        return guildLevel;
    }

    public boolean upgradeEnabled() {
        return upgradeEnabled;
    }

    public int[] tickets() {
        // Returns a copy, so changes to the result never alter this object.
        return tickets.clone();
    }

    /** Tickets of one type; {@code 0} for types outside the wallet. */
    public int ticket(int type) {
        // Example: type 53 maps to index 2. With the default six-entry wallet, types 50 and 57
        // fall outside and give 0.
        int i = type - FIRST_TICKET_TYPE;
        return i >= 0 && i < tickets.length ? tickets[i] : 0;
    }

    public int playerMate() {
        return playerMate;
    }
}
