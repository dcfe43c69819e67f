/*
 * Event carrying one AchievementConfig, stored by reference with no null check and returned
 * unchanged by achievement().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AchievementConfig;

public final class AchievementPopShown implements DomainEvent {
    private final AchievementConfig achievement;
    public AchievementPopShown(AchievementConfig achievement){this.achievement = achievement;}
    public AchievementConfig achievement(){return achievement;}
}
