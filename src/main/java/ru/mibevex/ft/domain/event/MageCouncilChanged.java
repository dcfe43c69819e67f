package ru.mibevex.ft.domain.event;

/**
 * Carries whether the mage council is open now.
 */
public final class MageCouncilChanged implements DomainEvent {
    private final boolean enabled;
    public MageCouncilChanged(boolean enabled){this.enabled = enabled;}
    public boolean enabled(){return enabled;}
}
