package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.ChallengeAction;

/**
 * Per character; an empty snapshot stands for no action, both on load and on save.
 */
public interface ChallengePendingStore {

    /** Пустой снимок возвращается, если действие ещё не сохранялось или уже завершено. */
    ChallengeAction load(String scope);

    /** Пустой снимок удаляет прошлое действие. */
    void save(String scope, ChallengeAction action);
}
