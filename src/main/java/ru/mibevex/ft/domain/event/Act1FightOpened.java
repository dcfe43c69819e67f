/*
 * Event holding a single int chapter, set once and read through chapter().
 */
package ru.mibevex.ft.domain.event;

public final class Act1FightOpened implements DomainEvent {
    private final int chapter;
    public Act1FightOpened(int chapter){this.chapter = chapter;}
    public int chapter(){return chapter;}
}
