/*
 * Keeps two Runnable callbacks, built once per instance, that windows run after a spin or an
 * instant task finish. Each sends FINISH_STEP to GuideUseCase only when the current guide step's
 * start type equals that callback's step: 55 or 86.
 */
package ru.mibevex.ft.adapters.ui.guide.targets;

import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.GuideStep;

/**
 * Сигналы FINISH_STEP для двух спирит-этапов: 55 (спин колеса) и 86 (мгновенное
 * завершение задания). Сигнал шлётся, только если текущий этап начинается с
 * ожидаемого значения.
 */
final class SpiritsGuideSignals {

    static final int STARSPRITE_NOMALBTN = 55;
    static final int GROUPTASK_FINISHBTN = 86;

    private final GuideUseCase guide;
    private final Runnable spinSent;
    private final Runnable finishNowSent;

    SpiritsGuideSignals(GuideUseCase guide) {
        this.guide = guide;
        this.spinSent = () -> finishStepAt(STARSPRITE_NOMALBTN);
        this.finishNowSent = () -> finishStepAt(GROUPTASK_FINISHBTN);
    }

    Runnable spinSent() {
        return spinSent;
    }

    Runnable finishNowSent() {
        return finishNowSent;
    }

    /**
     * With no current step, or a mismatch, nothing is sent. For example, spinSent running while
     * step 86 is current compares 86 with 55 and returns.
     */
    private void finishStepAt(int startType) {
        GuideStep step = guide.current();
        if (step == null || step.startType() != startType) {
            return;
        }
        guide.signal(GuideSignal.FINISH_STEP);
    }
}
