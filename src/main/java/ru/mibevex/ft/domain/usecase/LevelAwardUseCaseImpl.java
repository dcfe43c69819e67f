/*
 * Tracks the level-award button state and sends claim requests. claim() asks LevelAwardPlan
 * whether a claim is allowed and which stage applies. It then sends the request and marks the
 * state pending. Server updates of flags and hero level replace the immutable state, and each real
 * change publishes LevelAwardChanged.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.net.LevelAwardGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.LevelAwardState;
import ru.mibevex.ft.domain.event.LevelAwardChanged;
import ru.mibevex.ft.domain.service.LevelAwardPlan;

/**
 * Состояние кнопки наград за уровни: флаги получения, уровень героя и признак
 * отправленного запроса. Этап награды вычисляется из этого состояния через
 * {@link LevelAwardPlan}.
 */
public final class LevelAwardUseCaseImpl implements LevelAwardUseCase {

    private final LevelAwardGateway gateway;
    private final EventBus bus;
    private LevelAwardState state = LevelAwardState.empty();

    public LevelAwardUseCaseImpl(LevelAwardGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public int claim() {
        // Returns 0 when nothing is claimable. Otherwise it returns the stage computed from the
        // state before it is marked pending.
        if (!LevelAwardPlan.claimable(state)) {
            return 0; // награду сейчас получить нельзя — запрос не отправляется
        }
        int lv = LevelAwardPlan.stage(state);
        gateway.sendLevelAward();
        state = state.withPending();
        bus.publish(new LevelAwardChanged(state));
        return lv;
    }

    @Override
    public void onPlayerInfo(int claimed5, int claimed10) {
        // While a request is pending, even identical flags go through withFlags and publish, so
        // the reply to a claim is always applied.
        if (claimed5 == state.lv5Flag() && claimed10 == state.lv10Flag() && !state.pending()) {
            return; // без изменений
        }
        state = state.withFlags(claimed5, claimed10);
        bus.publish(new LevelAwardChanged(state));
    }

    @Override
    public void onHeroLevel(int level) {
        // An unchanged level publishes nothing.
        if (level == state.heroLevel()) {
            return;
        }
        state = state.withHeroLevel(level);
        bus.publish(new LevelAwardChanged(state));
    }

    @Override
    public LevelAwardState state() {
        return state;
    }
}
