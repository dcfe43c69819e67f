package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.LevelAwardState;

/**
 * claim returns an int. onPlayerInfo takes claimed5 and claimed10.
 */
public interface LevelAwardUseCase {
    void onHeroLevel(int level);

    LevelAwardState state();

    void onPlayerInfo(int claimed5, int claimed10);

    int claim();
}
