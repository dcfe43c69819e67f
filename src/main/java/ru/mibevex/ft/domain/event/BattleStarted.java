/*
 * Event carrying one BattleLog, stored by reference with no null check and returned by log().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BattleLog;

public final class BattleStarted implements DomainEvent {
    private final BattleLog log;
    public BattleStarted(BattleLog log){this.log = log;}
    public BattleLog log(){return log;}
}
