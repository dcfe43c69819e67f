package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.RankPage;
import ru.mibevex.ft.domain.service.RankPlan;

public interface RankUseCase {
    void open();

    RankMode mode();

    void selectMode(RankMode mode);

    RankPage page();

    void nextPage();

    void prevPage();

    /** Переход к странице со своей позицией. */
    void showMyRank();

    /**
     * goToPage and canInspect report a RankPlan.Refusal instead of throwing, like search below.
     */
    RankPlan.Refusal goToPage(int page);

    RankPlan.Refusal canInspect(String targetId);

    void onPage(RankPage pages);

    /**
     * Поиск по имени. {@code null} — действие совершено; иначе — причина отказа для показа.
     */
    RankPlan.Refusal search(String rawName);
}
