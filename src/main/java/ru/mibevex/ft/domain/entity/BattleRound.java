package ru.mibevex.ft.domain.entity;

import java.util.List;

/**
 * Раунд боя.
 *
 * <p>{@link #events()} — события раунда, {@link #actions()} — ходы по очереди.</p>
 */
public final class BattleRound {

    private final List<BattleEvent> events;
    private final List<BattleAction> actions;

    /**
     * Both lists are stored as passed, without a copy or a null check.
     */
    public BattleRound(List<BattleEvent> events, List<BattleAction> actions) {
        this.events = events;
        this.actions = actions;
    }

    public List<BattleEvent> events() { return events; }
    public List<BattleAction> actions() { return actions; }
}
