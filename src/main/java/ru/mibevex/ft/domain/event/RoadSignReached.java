package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * Carries the road sign the player stepped on; the reference is stored as given.
 */
public final class RoadSignReached implements DomainEvent {
    private final RoadSign sign;
    public RoadSignReached(RoadSign sign){this.sign = sign;}
    public RoadSign sign(){return sign;}
}
