/*
 * Stores the player's last known wallet, vitality, fame and party values. Each update compares the
 * incoming values with the stored ones to publish gain events, then overwrites them, so those
 * comparisons must run before the fields are assigned. A previous value of zero or less is treated
 * as an initial load and produces no gain event. The upgrade cooldown is stored both normalized
 * and as a deadline taken from the injected tick source. buyVit is the only outgoing request.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;
import ru.mibevex.ft.boundary.net.PlayerGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.event.CurrencyGained;
import ru.mibevex.ft.domain.event.MoneyGained;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.StrengthenCooldown;

/** {@link PlayerUseCase} — player characteristics: wallet, vitality, fame and level.
 *  Every update publishes one {@link PlayerStatsUpdated}; increases over the previous
 *  values are published as {@link MoneyGained} and {@link CurrencyGained}. */
public final class PlayerUseCaseImpl implements PlayerUseCase {

    private static final int CURRENCY_GOLD = 37;
    private static final int CURRENCY_SILVER = 38;
    private static final int CURRENCY_ELEMENT = 41;
    private static final int CURRENCY_HONOR = 43;
    private static final int CURRENCY_CRYSTAL = 40;
    private static final int CURRENCY_LIQUAN = 48;
    private static final int CURRENCY_JIFEN = 49;
    /**
     * Ticket codes run on from this one, one per index of the tickets array; for example, index 2
     * uses code 53.
     */
    private static final int CURRENCY_FIRST_TICKET = 51;

    private final EventBus bus;

    private final GameDataRepository gameData;

    private final PlayerGateway gateway;

    /**
     * Tick source used for the upgrade deadline; the three-argument constructor supplies
     * OnlineGiftClock.Ticks.SYSTEM.
     */
    private final OnlineGiftClock.Ticks ticks;

    private String head = "";
    private int level;
    private long exp;
    private long levelUpExp;
    private long battleRating;
    private int gold;
    private long silver;
    private int crystal;
    private int element;
    private int vip;
    private int honor;
    private int fame;
    private int vit;
    private int vitBuyTimes;
    private boolean upgradeEnabled = true;
    private long upgradeTimeMs;
    private long upgradeDeadlineMs;
    private int liquan;
    private int jifen;
    private int guildLevel;
    /**
     * Six zero slots, so the first ticket values received count as the initial load rather than as
     * gains.
     */
    private int[] tickets = new int[6];
    private int playerMate;

    public PlayerUseCaseImpl(EventBus bus,
            GameDataRepository gameData,
            PlayerGateway gateway,
            OnlineGiftClock.Ticks ticks) {
        this.bus = bus;
        this.gameData = gameData;
        this.gateway = gateway;
        this.ticks = ticks;
    }

    public PlayerUseCaseImpl(EventBus bus, GameDataRepository gameData, PlayerGateway gateway) {
        this(bus, gameData, gateway, OnlineGiftClock.Ticks.SYSTEM);
    }

    @Override
    public void onWallet(int gold, long silver, int crystal, int element, int vip,
                         int honor, int liquan, int jifen, long upgradeTimeMs,
                         boolean upgradeEnabled,
                         int guildLevel, int[] tickets, int playerMate) {
        // Fly-up only if the amount has grown, i.e. this was a gain.
        fly(CURRENCY_GOLD, this.gold, gold);
        fly(CURRENCY_SILVER, this.silver, silver);
        fly(CURRENCY_ELEMENT, this.element, element);
        // Must run before the assignments below, because report reads the this.* fields as the
        // previous values.
        report(gold, silver, crystal, element, honor, liquan, jifen, tickets);
        this.liquan = liquan;
        this.jifen = jifen;
        this.gold = gold;
        this.silver = silver;
        this.crystal = crystal;
        this.element = element;
        this.vip = vip;
        this.honor = honor;
        this.upgradeTimeMs = StrengthenCooldown.normalize(upgradeTimeMs);
        // The deadline comes from the raw value passed in and the current tick, so it is fixed
        // when the wallet arrives.
        this.upgradeDeadlineMs = StrengthenCooldown.deadline(upgradeTimeMs, ticks.millis());
        this.upgradeEnabled = upgradeEnabled;
        this.guildLevel = guildLevel;
        // The clone keeps later changes to the caller's array out of the stored one. A null array
        // throws here, after the gain events have already been published.
        this.tickets = tickets.clone();
        this.playerMate = playerMate;
        publish();
    }

    private void fly(int currency, long before, long now) {
        // Example: 0 to 500 publishes nothing, 500 to 600 publishes, and 600 to 550 publishes
        // nothing.
        if (before > 0 && now > before) bus.publish(new MoneyGained(currency));
    }

    /** Publishes the gain of each currency over its previous value. The first value
     *  (before = 0) is the initial load, not a gain. */
    private void report(int gold, long silver, int crystal, int element, int honor,
                        int liquan, int jifen, int[] tickets) {
        gained(CURRENCY_GOLD, this.gold, gold);
        gained(CURRENCY_SILVER, this.silver, silver);
        gained(CURRENCY_ELEMENT, this.element, element);
        gained(CURRENCY_CRYSTAL, this.crystal, crystal);
        gained(CURRENCY_HONOR, this.honor, honor);
        gained(CURRENCY_JIFEN, this.jifen, jifen);
        gained(CURRENCY_LIQUAN, this.liquan, liquan);
        // Only overlapping indices are compared; with 6 stored and 8 incoming, the last two colors
        // get no gain event this time.
        int colors = Math.min(this.tickets.length, tickets.length);
        for (int i = 0; i < colors; i++) {
            gained(CURRENCY_FIRST_TICKET + i, this.tickets[i], tickets[i]);
        }
    }

    private void gained(int currency, long before, long now) {
        // Example: 100 to 130 publishes CurrencyGained with delta 30.
        if (before > 0 && now > before) bus.publish(new CurrencyGained(currency, now - before));
    }

    @Override
    public void onVit(int vit, int buyTimes) {
        this.vit = vit;
        this.vitBuyTimes = buyTimes;
        publish();
    }

    @Override
    public void buyVit() {
        gateway.sendBuyVit();
    }

    @Override
    public void onFame(int fame) {
        // Reusing fly means only a rise from a positive value emits an event.
        fly(39, this.fame, fame);
        this.fame = fame;
        publish();
    }

    @Override
    public void onParty(int mageId, int level, long exp, long levelUpExp,
                        long battleRating) {
        flyExp(level, exp);
        // The head is looked up again from mageId on every party update.
        head = gameData.headOfRole(mageId);
        this.level = level;
        this.exp = exp;
        this.levelUpExp = levelUpExp;
        this.battleRating = battleRating;
        publish();
    }

    private void flyExp(int level, long exp) {
        if (this.level <= 0) return; // first value = loaded, not a gain
        // Example: level 5 with exp 900 going to level 6 with exp 10 publishes, while a drop in
        // level never does.
        if (level > this.level || (level == this.level && exp > this.exp)) {
            bus.publish(new MoneyGained(35));
        }
    }

    private void publish() {
        bus.publish(new PlayerStatsUpdated(new PlayerStats(head, gold, silver, crystal,
                vip, honor, fame, vit, vitBuyTimes, battleRating, level, exp, levelUpExp,
                upgradeTimeMs, upgradeEnabled, liquan, jifen, element, guildLevel, tickets, playerMate,
                upgradeDeadlineMs)));
    }
}
