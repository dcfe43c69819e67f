package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * Carries the full stats snapshot; the reference is stored as given.
 */
public final class PlayerStatsUpdated implements DomainEvent {
    private final PlayerStats stats;
    public PlayerStatsUpdated(PlayerStats stats){this.stats = stats;}
    public PlayerStats stats(){return stats;}
}
