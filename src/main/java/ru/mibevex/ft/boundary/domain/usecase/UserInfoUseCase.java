package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

/** Окно информации игрока. */
public interface UserInfoUseCase {
    /**
     * The flag picks the initial tab with the same meaning as fightTab(): true opens «Сила боя».
     */
    void open(boolean fightTab);

    void close();

    boolean shown();

    /** true — вкладка «Сила боя», false — «Роль». */
    boolean fightTab();

    /** Тап по вкладке «Сила боя» / «Роль». */
    void selectFight();

    void selectRole();

    void onFightPoints(List<int[]> entries);
}
