package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.SiegeStage;

/**
 * Carries the new siege stage, its target NPC and whether the stage is the crystal one.
 */
public final class SiegeStageAdvanced implements DomainEvent {
    private final SiegeStage stage;
    private final int npcId;
    private final boolean crystal;

    public SiegeStageAdvanced(SiegeStage stage, int npcId, boolean crystal){
        this.stage = stage;
        this.npcId = npcId;
        this.crystal = crystal;
    }

    public SiegeStage stage(){return stage;}
    public int npcId(){return npcId;}
    public boolean crystal(){return crystal;}
}
