package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.ChallengeAction;

/**
 * Per account; an empty snapshot stands for no action, both on load and on save.
 */
public interface ChallengePendingStore {

    /** Пустой снимок возвращается, если действие ещё не сохранялось или уже завершено. */
    ChallengeAction load(String accountKey);

    /** Пустой снимок удаляет прошлое действие. */
    void save(String accountKey, ChallengeAction action);
}
