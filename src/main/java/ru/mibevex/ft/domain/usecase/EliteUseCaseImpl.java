package ru.mibevex.ft.domain.usecase;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ElitePage;
import ru.mibevex.ft.domain.event.EliteChanged;
import ru.mibevex.ft.domain.event.EliteClosed;
import ru.mibevex.ft.domain.event.EliteOpened;
import ru.mibevex.ft.domain.service.ElitePlan;

/**
 * Домен {@link EliteUseCase}: страницы экрана строит {@link ElitePlan}, показ и листание — здесь.
 * Открытие публикует {@link EliteOpened}. При перестройке под открытым экраном показанная страница сохраняется,
 * если она осталась среди страниц.
 */
public final class EliteUseCaseImpl implements EliteUseCase {

    /** Для open(): без якорного уровня. */
    private static final int NO_ANCHOR = 0;

    private final GameDataRepository gameData;
    private final EventBus bus;

    /** Последний полученный максимальный уровень элиты. */
    private int maxInstanceId = -1;
    private List<ElitePage> pages = Collections.emptyList();
    /**
     * -1 while there are no pages; page() is ignored then.
     */
    private int index = -1;
    /** id уровня, на котором открыли экран; 0 — закрыт или открыт без якоря. */
    private int openedInstanceId;
    private boolean open;

    public EliteUseCaseImpl(GameDataRepository gameData, EventBus bus) {
        this.gameData = gameData;
        this.bus = bus;
    }

    @Override
    public void open() {
        show(NO_ANCHOR);
    }

    @Override
    public void openAt(int instanceId) {
        show(instanceId);
    }

    /** Перестроение страниц и показ. Если якорный уровень есть на страницах — встаём на его страницу. */
    private void show(int anchorInstanceId) {
        rebuild();
        // An anchor of 0 or less skips the lookup; an anchor not found keeps the page chosen by
        // rebuild and clears openedInstanceId.
        int anchored = anchorInstanceId > 0 ? ElitePlan.pageOf(pages, anchorInstanceId) : -1;
        if (anchored >= 0) {
            index = anchored;
            openedInstanceId = anchorInstanceId;
        } else {
            openedInstanceId = 0;
        }
        open = true;
        // Published on every open or openAt, even if the screen is already shown.
        bus.publish(new EliteOpened());
    }

    @Override
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        openedInstanceId = 0;
        bus.publish(new EliteClosed());
    }

    @Override
    public void page(int delta) {
        if (index < 0) {
            return;
        }
        int target = index + delta;
        // Moves are not clamped: with 3 pages at index 2, page(+1) does nothing.
        if (target < 0 || target >= pages.size() || target == index) {
            return;
        }
        index = target;
        bus.publish(new EliteChanged());
    }

    @Override
    public void onProgress(int maxInstanceId) {
        // A repeated level does nothing; while closed the new level is only stored.
        if (this.maxInstanceId == maxInstanceId) {
            return;
        }
        this.maxInstanceId = maxInstanceId;
        if (!open) {
            // экран закрыт — страницы перестроятся при открытии
            return;
        }
        rebuild();
        bus.publish(new EliteChanged());
    }

    private void rebuild() {
        // держим показанную страницу; если она выпала из страниц — встаём на первую
        int keepOrder = index >= 0 && index < pages.size() ? pages.get(index).order() : -1;
        pages = ElitePlan.pages(gameData, maxInstanceId);
        if (pages.isEmpty()) {
            index = -1;
            return;
        }
        // If the kept order is no longer among the pages, the first page is shown.
        index = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).order() == keepOrder) {
                index = i;
                return;
            }
        }
    }

    @Override
    public int maxEliteInstanceId() {
        return maxInstanceId;
    }

    @Override
    public boolean shown() {
        return open;
    }

    @Override
    public List<ElitePage> pages() {
        return pages;
    }

    @Override
    public int pageIndex() {
        return index;
    }

    @Override
    public int selectedInstanceId() {
        return openedInstanceId;
    }
}
