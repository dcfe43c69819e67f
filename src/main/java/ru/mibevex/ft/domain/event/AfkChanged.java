/*
 * Event carrying three values fixed at construction: an active flag, an int exp and an int
 * tickSeconds, each returned by its own accessor.
 */
package ru.mibevex.ft.domain.event;

public final class AfkChanged implements DomainEvent {
    private final boolean active;
    private final int exp;
    private final int tickSeconds;

    public AfkChanged(boolean active, int exp, int tickSeconds){
        this.active = active;
        this.exp = exp;
        this.tickSeconds = tickSeconds;
    }

    public boolean active(){return active;}
    public int exp(){return exp;}
    public int tickSeconds(){return tickSeconds;}
}
