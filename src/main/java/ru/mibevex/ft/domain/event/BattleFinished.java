/*
 * Event carrying one BattleLog, held by reference and returned unchanged by log().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BattleLog;

public final class BattleFinished implements DomainEvent {
    private final BattleLog log;
    public BattleFinished(BattleLog log){this.log = log;}
    public BattleLog log(){return log;}
}
