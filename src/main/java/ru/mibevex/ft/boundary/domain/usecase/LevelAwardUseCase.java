package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.LevelAwardState;

/**
 * claim returns an int. onPlayerInfo takes earnSpeed and battleLevel.
 */
public interface LevelAwardUseCase {
    void onHeroLevel(int level);

    LevelAwardState state();

    void onPlayerInfo(int earnSpeed, int battleLevel);

    int claim();
}
