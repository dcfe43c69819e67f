package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.LabaResult;

/**
 * Carries the spin result; the reference is stored as given.
 */
public final class LabaResultArrived implements DomainEvent {
    private final LabaResult result;
    public LabaResultArrived(LabaResult result){this.result = result;}
    public LabaResult result(){return result;}
}
