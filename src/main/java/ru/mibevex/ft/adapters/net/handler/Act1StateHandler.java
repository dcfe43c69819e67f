/*
 * Converts an Act1 state message into domain objects for the Act1 use case. Each fighter bean
 * becomes an Act1Fighter in the same order. The resulting list goes to the use case together with
 * the last, current and refresh-step values.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.Act1FighterBean;
import ru.mibevex.ft.adapters.net.codec.Act1StateMessage;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.domain.entity.Act1Fighter;

public final class Act1StateHandler {
    private final Act1UseCase act1;

    public Act1StateHandler(Act1UseCase act1) {
        this.act1 = act1;
    }

    public void handle(Act1StateMessage message) {
        // The list is presized to the bean count because exactly one fighter is added per bean. An
        // empty message list still produces an empty list, which is passed on.
        List<Act1Fighter> fighters = new ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            Act1FighterBean fighter = message.list.get(i);
            fighters.add(new Act1Fighter(fighter.id, fighter.name, fighter.level));
        }
        act1.onState(message.last, message.current, message.refreshStep, fighters);
    }
}
