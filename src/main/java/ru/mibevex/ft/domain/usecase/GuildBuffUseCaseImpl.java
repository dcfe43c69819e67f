/*
 * Keeps the guild's buff state from server records and answers remaining-time and refusal queries
 * by passing that state, the player's guild and the current tick time to GuildBuffPlan. A purchase
 * sends a buy request only when the plan does not refuse it. Local state changes only through
 * onBuffs merges or through a reset when a GuildChanged event carries no guild, and each change is
 * published as GuildBuffsChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.net.GuildBuffGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuildBuffs;
import ru.mibevex.ft.domain.event.GuildBuffsChanged;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.service.BuffTimer;
import ru.mibevex.ft.domain.service.GuildBuffPlan;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

public final class GuildBuffUseCaseImpl implements GuildBuffUseCase {

    private final GuildBuffGateway gateway;
    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final EventBus bus;
    /**
     * Clock for every time-based check, which is BuffTimer.CLOCK unless another is passed to the
     * second constructor.
     */
    private final OnlineGiftClock.Ticks ticks;
    private GuildBuffs buffs = GuildBuffs.unknown();

    public GuildBuffUseCaseImpl(GuildBuffGateway gateway, GuildUseCase guild,
                                GameDataRepository gameData, EventBus bus) {
        this(gateway, guild, gameData, bus, BuffTimer.CLOCK);
    }

    public GuildBuffUseCaseImpl(GuildBuffGateway gateway, GuildUseCase guild,
                                GameDataRepository gameData, EventBus bus, OnlineGiftClock.Ticks ticks) {
        this.gateway = gateway;
        this.guild = guild;
        this.gameData = gameData;
        this.bus = bus;
        this.ticks = ticks;
        // Only losing the guild (a null guild) resets the buffs, and other guild changes keep the
        // current state.
        bus.subscribe(GuildChanged.class, event -> {
            if (event.guild() == null) onLeft();
        });
    }

    @Override
    public GuildBuffs buffs() {
        return buffs;
    }

    @Override
    public int remainingMs(int type) {
        return buffs.remainingMs(type, ticks.millis());
    }

    @Override
    public GuildBuffPlan.Refusal refusal(int type, long silver) {
        return GuildBuffPlan.refusal(type, guild.myGuild(), buffs, ticks.millis(), gameData,
                silver);
    }

    @Override
    public GuildBuffPlan.Refusal buy(int type, long silver) {
        // Buy and renew share one path, and buy passes 0 as the confirmed price while renew passes
        // the caller's value.
        return purchase(type, silver, 0L);
    }

    @Override
    public GuildBuffPlan.Refusal renew(int type, long silver, long confirmedPrice) {
        return purchase(type, silver, confirmedPrice);
    }

    private GuildBuffPlan.Refusal purchase(int type, long silver, long confirmedPrice) {
        GuildBuffPlan.Refusal decision = GuildBuffPlan.refusal(type, guild.myGuild(), buffs, ticks.millis(),
                gameData, silver, confirmedPrice);
        if (!decision.refused()) {
            // The plan's price is sent only when the buffs use progressive pricing, and 0 is sent
            // otherwise. The buffs themselves are updated later by onBuffs.
            gateway.sendGuildBuffBuy(type, buffs.progressivePrice() ? decision.price() : 0L);
        }
        return decision;
    }

    @Override
    public void onBuffs(List<GuildBuffs.Record> records, int rulesVersion) {
        // Incoming records are merged into the current state at the current tick time, together
        // with the rules version.
        buffs = buffs.merge(records, ticks.millis(), rulesVersion);
        bus.publish(new GuildBuffsChanged(buffs));
    }

    private void onLeft() {
        buffs = GuildBuffs.unknown();
        bus.publish(new GuildBuffsChanged(buffs));
    }
}
