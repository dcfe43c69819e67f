package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.OnlineGift;

public interface OnlineGiftUseCase {
    void open();

    /**
     * claim returns nothing, so the resulting gift state must come back through onUpdate.
     */
    void claim();

    /** Пуш сервера с новым состоянием подарка. */
    void onUpdate(int id, int delayMs);

    /** Текущее состояние подарка; обновления приходят через {@link #onUpdate}. */
    OnlineGift state();
}
