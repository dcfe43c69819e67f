package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.RelicMergeResult;

public interface RelicMergeUseCase {
    /** Сколько ждать ответа сервера. */
    float REPLY_TIMEOUT_SECONDS = 6f;

    /** Дёргать каждый кадр — здесь живёт таймаут ожидания ответа. */
    void tick(float dt);

    /**
     * Both relics are passed as int uids, and the wait for the reply is bounded by
     * REPLY_TIMEOUT_SECONDS, counted in tick.
     */
    boolean merge(int mainUid, int subUid);

    void onResult(RelicMergeResult result);

    /** Клиент показал результат. */
    void revealed();

    boolean awaiting();
}
