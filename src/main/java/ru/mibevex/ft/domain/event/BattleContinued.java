/*
 * Event carrying a BattleLog; BattleStarted and BattleFinished have the same shape, so only the
 * class tells them apart.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BattleLog;

public final class BattleContinued implements DomainEvent {
    private final BattleLog log;
    public BattleContinued(BattleLog log){this.log = log;}
    public BattleLog log(){return log;}
}
