package ru.mibevex.ft.domain.event;

/**
 * Carries a partner's name and the exp it gained.
 */
public final class PartnerExpGained implements DomainEvent {
    private final String name;
    private final long exp;
    public PartnerExpGained(String name, long exp){this.name = name; this.exp = exp;}
    public String name(){return name;}
    public long exp(){return exp;}
}
