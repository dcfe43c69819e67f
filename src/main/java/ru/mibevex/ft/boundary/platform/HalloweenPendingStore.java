package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.HalloweenAction;

/**
 * Per character; an empty snapshot means nothing pending, and saving it deletes the previous
 * action.
 */
public interface HalloweenPendingStore {

    /** Пустой снимок возвращается, если действие ещё не сохранялось или уже завершено. */
    HalloweenAction load(String scope);

    /** Пустой снимок удаляет прошлое действие. */
    void save(String scope, HalloweenAction action);
}
