package ru.mibevex.ft.domain.event;

/**
 * Carries the currency code of the gain.
 */
public final class MoneyGained implements DomainEvent {
    private final int kind;
    public MoneyGained(int kind){this.kind = kind;}
    public int kind(){return kind;}
}
