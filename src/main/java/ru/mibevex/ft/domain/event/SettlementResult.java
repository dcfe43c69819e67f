package ru.mibevex.ft.domain.event;

/**
 * Carries the settlement result code, its map and the silver from the reply, as public fields;
 * result -1 means the reply timed out.
 */
public final class SettlementResult implements DomainEvent {
    public final int result;
    public final int settlementMapId;
    public final long silver;

    public SettlementResult(int result, int settlementMapId, long silver){
        this.result = result;
        this.settlementMapId = settlementMapId;
        this.silver = silver;
    }
}
