/*
 * Forwards the ids and values arrays of an achievement refresh message to the achievement use case
 * unchanged, with no conversion or checking at this layer.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.AchievementRefreshMessage;
import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;

public final class AchievementHandlers {
    private final AchievementUseCase achievements;

    public AchievementHandlers(AchievementUseCase achievements) {
        this.achievements = achievements;
    }

    public void handleRefresh(AchievementRefreshMessage message) {
        achievements.onRefresh(message.ids, message.values);
    }
}
