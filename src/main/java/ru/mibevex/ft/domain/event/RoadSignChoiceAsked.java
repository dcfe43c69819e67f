package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * Carries the road sign with only the destinations the player may choose.
 */
public final class RoadSignChoiceAsked implements DomainEvent {
    private final RoadSign sign;
    public RoadSignChoiceAsked(RoadSign sign){this.sign = sign;}
    public RoadSign sign(){return sign;}
}
