package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FarmSeeds;
import ru.mibevex.ft.domain.entity.FarmState;

/**
 * Sends the farm field together with the seeds, in one event; neither is checked.
 */
public final class FarmChanged implements DomainEvent {
    private final FarmState state;
    private final FarmSeeds seeds;

    public FarmChanged(FarmState state, FarmSeeds seeds){
        this.state = state;
        this.seeds = seeds;
    }

    public FarmState state(){return state;}
    public FarmSeeds seeds(){return seeds;}
}
