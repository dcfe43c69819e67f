package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ElitePage;

/**
 * The elite panel: paging through the boss cards.
 */
public interface EliteUseCase {

    void open();

    void openAt(int currentInstanceId);

    /**
     * delta is relative to pageIndex(): -1 steps back and +1 steps forward.
     */
    void page(int delta);

    List<ElitePage> pages();

    int pageIndex();

    int selectedInstanceId();

    /** The highest elite instance id. */
    int maxEliteInstanceId();

    void onProgress(int maxInstanceId);

    boolean shown();

    void close();
}
