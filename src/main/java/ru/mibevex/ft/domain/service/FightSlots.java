package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.FameStep;

/** The number of fight slots a fame step grants. */
public final class FightSlots {

    private FightSlots() { }

    /** The fight slot count of the step with this id, or 0 when the step is unknown. */
    public static int of(List<FameStep> charges, int fameId) {
        if (charges == null) return 0;
        // The first step with this id wins.
        for (FameStep step : charges) if (step.id() == fameId) return step.fightNum();
        return 0;
    }
}
