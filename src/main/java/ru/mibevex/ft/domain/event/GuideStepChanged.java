package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GuideStep;

/**
 * Carries the step now shown; null means no step is running.
 */
public final class GuideStepChanged implements DomainEvent {
    private final GuideStep step;
    public GuideStepChanged(GuideStep step){this.step = step;}
    public GuideStep step(){return step;}
}
