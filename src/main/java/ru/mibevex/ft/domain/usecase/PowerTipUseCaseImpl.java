/*
 * Holds one offered power tip in a slot and decides when to announce it. Defeat, stats thresholds
 * and the end of an upgrade cooldown each call offer, which replaces the slot and marks it stale
 * if a tip is already on screen. pump is called repeatedly with a show permission; it first checks
 * whether the tracked cooldown has run out, then publishes PowerTipShown the first time a slot is
 * shown, or again when a newer tip replaced a shown one. The magic and element tips are offered at
 * most once per instance, because their flags are never reset. Entering the dark world clears a
 * shown tip and publishes PowerTipHidden.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;
import java.util.function.IntSupplier;

import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PowerTipUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.PowerTip;
import ru.mibevex.ft.domain.event.PowerTipHidden;
import ru.mibevex.ft.domain.event.PowerTipShown;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.StrengthenReadiness;

/**
 * Power-up hints: keeps the latest offered tip and shows it when showing is allowed.
 */
public final class PowerTipUseCaseImpl implements PowerTipUseCase {

    static final int MAGIC_CRYSTALS = 300;
    static final int ELEMENT_ENERGY = 30_000;
    /**
     * One hour in milliseconds; onUpgradeTime treats a remaining time from 1 ms up to this as an
     * active cooldown.
     */
    static final long COOLDOWN_CEILING_MS = 3_600_000;
    static final int MODULE_MAGIC = 2;
    static final int MODULE_ELEMENT = 22;
    static final int MODULE_STRENGTHEN = 9;

    private final FunctionUseCase functions;
    private final PartyUseCase party;
    private final IntSupplier upgradeSilver;
    private final EventBus bus;
    private final OnlineGiftClock.Ticks ticks;

    private PowerTip slot;
    private boolean shown;
    /**
     * True when a new tip replaced the slot while another was shown, so the next allowed pump
     * republishes it.
     */
    private boolean stale;
    /**
     * Absolute tick time when the upgrade cooldown ends; 0 means no cooldown is tracked.
     */
    private long cooldownEnd;
    private boolean magicSpent;
    private boolean elementSpent;
    /**
     * Silver from the latest stats; strengthenReady compares the cheapest cost against it.
     */
    private long silver;
    private boolean dark;

    public PowerTipUseCaseImpl(FunctionUseCase functions,
                               PartyUseCase party,
                               IntSupplier upgradeSilver,
                               EventBus bus) {
        this(functions, party, upgradeSilver, bus, OnlineGiftClock.Ticks.SYSTEM);
    }

    public PowerTipUseCaseImpl(FunctionUseCase functions,
                               PartyUseCase party,
                               IntSupplier upgradeSilver,
                               EventBus bus,
                               OnlineGiftClock.Ticks ticks) {
        this.functions = functions;
        this.party = party;
        this.upgradeSilver = upgradeSilver;
        this.bus = bus;
        this.ticks = ticks;
    }

    @Override
    public void onDefeatClosed() {
        offer(PowerTip.DEFEAT);
    }

    @Override
    public void onStats(PlayerStats stats) {
        // Stored before the threshold checks so a later strengthen check uses the newest balance.
        silver = stats.silver();
        // The comparison is strict: 300 crystals offers nothing and 301 does. The flag is set only
        // when the module is open, so a closed module lets the tip fire on a later update.
        if (!magicSpent
                && stats.crystal() > MAGIC_CRYSTALS
                && functions.moduleOpen(MODULE_MAGIC)) {
            magicSpent = true;
            offer(PowerTip.MAGIC);
        }
        if (!elementSpent
                && stats.element() > ELEMENT_ENERGY
                && functions.moduleOpen(MODULE_ELEMENT)) {
            elementSpent = true;
            offer(PowerTip.ELEMENT);
        }
    }

    @Override
    public void onUpgradeTime(long remainingMs) {
        // A value of 0 or less, or over an hour, is not a cooldown; if one was being tracked, it
        // counts as finished and readiness is checked at once.
        boolean cooling = remainingMs >= 1 && remainingMs <= COOLDOWN_CEILING_MS;
        if (cooling) {
            // Example: ticks at 10_000 and 5_000 ms remaining give cooldownEnd 15_000, which pump
            // reaches at tick 15_000.
            cooldownEnd = ticks.millis() + remainingMs;
        } else if (cooldownEnd != 0) {
            cooldownEnd = 0;
            strengthenReady();
        }
    }

    @Override
    public void pump(boolean canShow) {
        // Runs before the canShow gate so an expired cooldown is caught even while tips cannot be
        // shown.
        if (cooldownEnd != 0 && ticks.millis() >= cooldownEnd) {
            cooldownEnd = 0;
            strengthenReady();
        }
        if (slot == null || !canShow) {
            return;
        }
        // The first show always publishes; after that, a call publishes only when offer marked the
        // slot stale.
        if (!shown) {
            shown = true;
        } else if (!stale) {
            return;
        }
        stale = false;
        bus.publish(new PowerTipShown(slot));
    }

    @Override
    public void onDarkWorld(boolean dark) {
        // Only the change from light to dark hides the tip; staying dark does nothing more.
        boolean entered = dark && !this.dark;
        this.dark = dark;
        if (entered && shown) {
            // close empties the slot, so the hidden tip is dropped and is not shown again after
            // leaving the dark world.
            close();
            bus.publish(new PowerTipHidden());
        }
    }

    @Override
    public void close() {
        slot = null;
        shown = false;
        stale = false;
    }

    @Override
    public PowerTip showing() {
        // A tip can sit in the slot before any allowed pump; until then showing returns null while
        // slot returns it.
        return shown ? slot : null;
    }

    @Override
    public PowerTip slot() {
        return slot;
    }

    private void strengthenReady() {
        if (!functions.moduleOpen(MODULE_STRENGTHEN)) {
            return;
        }
        List<Partner> partners = party.partners();
        if (!StrengthenReadiness.anyToStrengthen(partners)) {
            return;
        }
        // The cheapest cost comes from the partners and the supplied upgrade price; the check is
        // strict, so silver equal to the cost is enough.
        if (StrengthenReadiness.cheapest(partners, upgradeSilver.getAsInt()) > silver) {
            return;
        }
        offer(PowerTip.STRENGTHEN);
    }

    private void offer(PowerTip tip) {
        slot = tip;
        // If nothing is shown yet, stale stays false; the next allowed pump still publishes
        // through the first-show branch.
        stale = shown;
    }
}
