package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.GuideBookEntry;

/**
 * claim takes a module id. onSnapshot supplies the full list that entries() returns.
 */
public interface GuideBookUseCase {
    void open();

    void close();

    void claim(int moduleId);

    void onSnapshot(List<GuideBookEntry> entries);

    List<GuideBookEntry> entries();
}
