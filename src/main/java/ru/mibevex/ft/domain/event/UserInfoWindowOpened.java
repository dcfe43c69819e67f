package ru.mibevex.ft.domain.event;

/**
 * Carries whether the window opens on the fight tab.
 */
public final class UserInfoWindowOpened implements DomainEvent {
    private final boolean fightTab;
    public UserInfoWindowOpened(boolean fightTab){this.fightTab = fightTab;}
    public boolean fightTab(){return fightTab;}
}
