/*
 * Event pairing an int kind code with a long amount; neither value is checked here.
 */
package ru.mibevex.ft.domain.event;

public final class CurrencyGained implements DomainEvent {
    private final int kind;
    private final long amount;
    public CurrencyGained(int kind, long amount){this.kind = kind; this.amount = amount;}
    public int kind(){return kind;}
    public long amount(){return amount;}
}
