/*
 * Tracks the player's first top-up state from player info and hero level updates, publishing
 * FirstCashChanged only when a value differs. Opening and the no-argument claim build the screen
 * from the current state through FirstCashPlan. A claim reaches the gateway only when the plan
 * gives CLAIM as the button for that screen and state, and it sends the rank the plan takes from
 * the screen.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.net.FirstCashGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.FirstCashState;
import ru.mibevex.ft.domain.event.FirstCashChanged;
import ru.mibevex.ft.domain.event.FirstCashOpened;
import ru.mibevex.ft.domain.service.FirstCashPlan;

/**
 * Домен награды за первое пополнение: хранит состояние игрока, открывает экран и шлёт получение награды,
 * когда {@link FirstCashPlan} разрешает.
 */
public final class FirstCashUseCaseImpl implements FirstCashUseCase {

    private final FirstCashGateway gateway;
    private final EventBus bus;
    private FirstCashState state = FirstCashState.empty();

    public FirstCashUseCaseImpl(FirstCashGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        bus.publish(new FirstCashOpened(FirstCashPlan.screen(state)));
    }

    @Override
    public boolean claim() {
        // Uses the screen for the current state; the overload below lets a caller pass the screen
        // actually displayed, still checked against the current state.
        return claim(FirstCashPlan.screen(state));
    }

    @Override
    public boolean claim(FirstCashScreen shown) {
        // A null screen is refused before the plan is asked.
        if (shown == null) {
            return false;
        }
        // при текущем состоянии кнопка экрана должна быть «забрать»
        if (FirstCashPlan.button(shown, state) != FirstCashPlan.Action.CLAIM) {
            return false;
        }
        gateway.sendFirstCashAward(FirstCashPlan.rank(shown));
        return true;
    }

    @Override
    public void onPlayerInfo(int red, int banned, int task, long maxCash) {
        // All four values are compared; a difference in any one replaces the state and publishes
        // it.
        if (red == state.flag()
                && banned == state.flag2()
                && task == state.flag3()
                && maxCash == state.maxGoldAgo()) {
            return;
        }
        state = state.withPlayerInfo(red, banned, task, maxCash);
        bus.publish(new FirstCashChanged(state));
    }

    @Override
    public void onHeroLevel(int level) {
        // An unchanged level publishes nothing.
        if (level == state.heroLevel()) {
            return;
        }
        state = state.withHeroLevel(level);
        bus.publish(new FirstCashChanged(state));
    }

    @Override
    public FirstCashState state() {
        return state;
    }
}
