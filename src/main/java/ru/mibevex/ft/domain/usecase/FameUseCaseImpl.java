package ru.mibevex.ft.domain.usecase;

import java.util.Map;
import java.util.function.IntUnaryOperator;

import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.net.FameGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FameRankState;
import ru.mibevex.ft.domain.event.FameChanged;
import ru.mibevex.ft.domain.event.FightSlotsGrew;

/**
 * Домен ранга славы: держит последний снапшот ({@link #state()}) и публикует его изменения.
 */
public final class FameUseCaseImpl implements FameUseCase {

    private final FameGateway gateway;
    private final EventBus bus;
    /** 0 = до первого снапшота: первый снапшот рост слотов не публикует. */
    private int lastFightSlots;
    private final java.util.function.IntUnaryOperator fightSlots;
    private FameRankState state = FameRankState.EMPTY;

    /** Число боевых слотов по id ранга считает переданная функция. */
    public FameUseCaseImpl(FameGateway gateway, EventBus bus, java.util.function.IntUnaryOperator fightSlots) {
        this.gateway = gateway;
        this.bus = bus;
        this.fightSlots = fightSlots;
    }

    /** Без подсчёта слотов: {@link FightSlotsGrew} не публикуется. */
    public FameUseCaseImpl(FameGateway gateway, EventBus bus) {
        this(gateway, bus, rankId -> 0);
    }

    @Override
    public void onFame(int fame, int fameId, int rank, int wolfPoint, boolean canLevelUp,
            Map<Integer, Integer> missions) {
        state = new FameRankState(fame, fameId, rank, wolfPoint, canLevelUp, missions);
        // Published on every snapshot, even an unchanged one.
        bus.publish(new FameChanged(state));
        int slots = fightSlots.applyAsInt(fameId);
        // Growth 3 to 4 publishes FightSlotsGrew(4); an equal or smaller count does not. With the
        // default function slots stay 0, so it never fires.
        boolean slotsGrew = lastFightSlots > 0 && slots > lastFightSlots;
        // Stored even when slots shrink or are 0, so the next rise is measured from that value,
        // and after a 0 the next snapshot counts as the first.
        lastFightSlots = slots;
        if (slotsGrew) { // первый снапшот (lastFightSlots=0) не публикуется
            bus.publish(new FightSlotsGrew(slots));
        }
    }

    @Override
    public void upLevel() {
        gateway.sendFameUpLevel();
    }

    @Override
    public FameRankState state() {
        return state;
    }
}
