/*
 * Drives the Act 1 screens: it keeps the latest server state and the set of open screens, and it
 * checks player actions with Act1Plan before sending requests through the gateway. onState always
 * replaces the state, but it publishes Act1StateChanged only while at least one screen is open.
 * The open methods add a screen and publish its opening event, and close removes it. An action
 * whose check gives any refusal other than NONE is dropped without a request or an event.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.net.Act1Gateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Act1Fighter;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.Act1State;
import ru.mibevex.ft.domain.event.Act1ExchangeOpened;
import ru.mibevex.ft.domain.event.Act1FightOpened;
import ru.mibevex.ft.domain.event.Act1Opened;
import ru.mibevex.ft.domain.event.Act1StateChanged;
import ru.mibevex.ft.domain.service.Act1Plan;

public final class Act1UseCaseImpl implements Act1UseCase {

    private final Act1Gateway gateway;
    private final EventBus bus;
    /**
     * Screens currently open; whether it is empty decides if state updates are broadcast.
     */
    private final Set<Act1Screen> shown = new HashSet<>();
    /**
     * Default state until the first onState; checks made before then use its values.
     */
    private Act1State state = new Act1State();

    public Act1UseCaseImpl(Act1Gateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public Act1State state() {
        return state; 
    }

    @Override
    public void onState(int last, int current, int refreshStep, List<Act1Fighter> fighters) {
        state = new Act1State(last, current, refreshStep, fighters);
        // The new state is still stored with no screen open, so a screen opened later reads it
        // through state(); only the event is skipped.
        if (shown.isEmpty()) {
            return; 
        }
        bus.publish(new Act1StateChanged(state)); 
    }

    @Override
    public void requestState() {
        gateway.sendAct1Info(); 
    }

    @Override
    public void open() {
        shown.add(Act1Screen.CHAPTER_MAP); 
        bus.publish(new Act1Opened());
        // The screen is registered before the info request, so a reply delivered through onState
        // is published.
        gateway.sendAct1Info(); 
    }

    @Override
    public void openChapter(int chapterId) {
        // A chapter the plan reports as not open for the current progress opens no screen and
        // publishes nothing.
        if (!Act1Plan.chapterOpen(state.current(), chapterId)) {
            return; 
        }
        shown.add(Act1Screen.CHAPTER_FIGHTS); 
        bus.publish(new Act1FightOpened(chapterId));
    }

    @Override
    public void openExchange() {
        shown.add(Act1Screen.EXCHANGE); 
        bus.publish(new Act1ExchangeOpened());
    }

    @Override
    public void refresh(int cards, int gold, int cost) {
        // The refusal reason is discarded; the caller gets no feedback when the refresh is
        // refused.
        if (Act1Plan.refreshRefusal(cards, state.refreshStep(), gold, cost)
                != Act1Plan.Refusal.NONE) {
            return; 
        }
        gateway.sendAct1Refresh();
    }

    @Override
    public void fight(int chapterId) {
        // chapterId serves only the check; the fight request itself carries no chapter.
        if (Act1Plan.fightRefusal(state.current(), chapterId) != Act1Plan.Refusal.NONE) {
            return; 
        }
        gateway.sendAct1Fight();
    }

    @Override
    public void blitz() {
        gateway.sendAct1Blitz(); 
    }

    @Override
    public void view(int index) {
        // Negative indexes are dropped; no upper bound is checked here.
        if (index < 0) {
            return; 
        }
        gateway.sendAct1View(index);
    }

    @Override
    public void exchange(int id, int shards, int price, int stampTower) {
        // Shards, price and stampTower are only checked; only id is sent.
        if (Act1Plan.exchangeRefusal(shards, price, stampTower, state.last()) != Act1Plan.Refusal.NONE) {
            return; 
        }
        gateway.sendAct1Exchange(id);
    }

    @Override
    public void close(Act1Screen which) {
        // Removing the last open screen stops state-change broadcasts until a screen is opened
        // again.
        shown.remove(which); 
    }
}
