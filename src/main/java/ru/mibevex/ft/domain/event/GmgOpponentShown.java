package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgOpponent;

/**
 * Carries the opponent card; the reference is stored as given.
 */
public final class GmgOpponentShown implements DomainEvent {
    private final GmgOpponent opponent;
    public GmgOpponentShown(GmgOpponent opponent){this.opponent = opponent;}
    public GmgOpponent opponent(){return opponent;}
}
