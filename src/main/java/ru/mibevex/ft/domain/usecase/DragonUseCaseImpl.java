/*
 * Keeps the last dragon state pushed by the server and a local cooldown deadline. Start,
 * cooldown-clear and answer requests go to the gateway only after the matching DragonPlan check
 * returns no refusal. Until the first onInfo, the state is DragonState.empty() and the deadline is
 * 0, so remainingMillis reports 0. Each onInfo publishes DragonStateChanged and, when the new
 * state has an award, DragonAwarded after it.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;
import ru.mibevex.ft.boundary.net.DragonGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.DragonState;
import ru.mibevex.ft.domain.event.DragonAwarded;
import ru.mibevex.ft.domain.event.DragonOpened;
import ru.mibevex.ft.domain.event.DragonStateChanged;
import ru.mibevex.ft.domain.service.DragonPlan;

/**
 * Домен дракона: таймер кулдауна, состояние с сервера, решает, можно ли сейчас стартовать/чистить/отвечать,
 * и шлёт намерения.
 */
public final class DragonUseCaseImpl implements DragonUseCase {

    // режимы входа: 0 = старт; 2 = снять кулдаун
    private static final int MODE_START = 0;
    private static final int MODE_CLEAR_COOLDOWN = 2;

    private final DragonGateway gateway;
    private final EventBus bus;

    private DragonState state = DragonState.empty();
    /** -1 = ещё не было ни одного вопроса. */
    private int previousQuestion = -1;
    /**
     * Wall-clock time in milliseconds when the cooldown ends; 0 means no cooldown is running.
     */
    private long deadline;

    public DragonUseCaseImpl(DragonGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public DragonState state() {
        return state;
    }

    @Override
    public long remainingMillis() {
        // A zero deadline means no cooldown, so the time left is 0 rather than a difference from
        // the current time.
        if (deadline == 0) {
            return 0;
        }
        long left = deadline - now();
        // A deadline that has passed is clamped: 1000 ms past it gives -1000, which is reported as
        // 0.
        return left >= 0 ? left : 0;
    }

    @Override
    public void open() {
        bus.publish(new DragonOpened());
    }

    @Override
    public void onInfo(int maxAnsweredQuestion, int cdTime, int currentQuestion, int state,
            int clickedOption) {
        DragonState next = new DragonState(maxAnsweredQuestion, cdTime, currentQuestion, state,
                clickedOption);
        // cdTime is taken as milliseconds from now: cdTime 5000 at time T gives deadline T+5000,
        // and 0 or less clears the deadline.
        deadline = cdTime > 0 ? now() + cdTime : 0;
        this.state = next;
        // -1 = текущего вопроса нет; для награды подставляем последний известный вопрос.
        int awardedQuestion = currentQuestion != -1 ? currentQuestion : previousQuestion;
        // previousQuestion is updated only after awardedQuestion is chosen. An info with question
        // 4, followed by an info with -1 and an award, awards question 4. If no question has been
        // seen yet, the award carries -1.
        if (currentQuestion != -1) {
            previousQuestion = currentQuestion;
        }
        bus.publish(new DragonStateChanged(next));
        if (next.hasAward()) {
            bus.publish(new DragonAwarded(awardedQuestion, clickedOption));
        }
    }

    @Override
    public boolean start(int maxRounds) {
        // Nothing local changes on start; the server's reply arrives through onInfo.
        if (DragonPlan.startRefusal(state, maxRounds) != DragonPlan.Refusal.NONE) {
            return false;
        }
        gateway.sendDragonEnter(MODE_START);
        return true;
    }

    @Override
    public boolean clearCooldown(int gold, int cost) {
        if (DragonPlan.clearRefusal(state, remainingMillis(), gold, cost) != DragonPlan.Refusal.NONE) {
            return false;
        }
        gateway.sendDragonEnter(MODE_CLEAR_COOLDOWN);
        return true;
    }

    @Override
    public boolean answer(int optionIndex) {
        // optionIndex is forwarded as is; only the state and the remaining cooldown are checked.
        if (DragonPlan.answerRefusal(state, remainingMillis()) != DragonPlan.Refusal.NONE) {
            return false;
        }
        gateway.sendDragonGuide(optionIndex);
        return true;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
