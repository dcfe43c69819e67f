package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.RelicMergeResult;

public interface RelicMergeUseCase {
    /** Сколько ждать ответа сервера. */
    float REPLY_TIMEOUT_SECONDS = 6f;

    /** Дёргать каждый кадр — здесь живёт таймаут ожидания ответа. */
    void tick(float dt);

    /**
     * The relic is passed as an int item id with a mode, and the wait for the reply is bounded by
     * REPLY_TIMEOUT_SECONDS, counted in tick.
     */
    boolean merge(int itemId, int mode);

    void onResult(RelicMergeResult result);

    /** Клиент показал результат. */
    void revealed();

    boolean awaiting();
}
