/*
 * Event carrying one ClassChangeResult, stored by reference with no null check and returned by
 * result().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ClassChangeResult;

public final class ClassChangeResolved implements DomainEvent {
    private final ClassChangeResult result;
    public ClassChangeResolved(ClassChangeResult result){this.result = result;}
    public ClassChangeResult result(){return result;}
}
