/*
 * Declares the achievement contract: refreshes arrive as two int arrays of ids and states, and
 * callers drive pump with an allowed flag.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.service.AchievementTree;

public interface AchievementUseCase {

    void onRefresh(int[] achievementIds, int[] states);
    AchievementTree tree();
    boolean pending();

    int NONE = -1;

    int showing();

    boolean done(int achievementId);

    void onWorldEntered();
    void pump(boolean allowed);

    void close(int achievementId);
}
