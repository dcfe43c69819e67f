package ru.mibevex.ft.domain.event;

/**
 * Carries, as a public field, true when the effect starts and false when it ends.
 */
public final class TitleRelicEffectShown implements DomainEvent {
    public final boolean holy;
    public TitleRelicEffectShown(boolean holy){this.holy = holy;}
}
