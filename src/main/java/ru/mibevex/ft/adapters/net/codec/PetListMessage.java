package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 1300 — список петов игрока.
 */
public final class PetListMessage implements IncomingMessage {

    /**
     * Always set by decode, empty when the count is zero or negative.
     */
    public List<PetBean> pets;
    /**
     * Read before the pet count, ahead of everything else.
     */
    public int petShowId;
    /** Платные кормления; 0, если хвоста в пакете нет. */
    public int goldFreeFeedCredits;
    /** Время сброса бесплатных кормлений; 0, если хвоста в пакете нет. */
    public long freeFeedResetAt;

    /**
     * Оставшиеся бесплатные кормления. 0, если хвоста в пакете нет.
     */
    public int freeFeedCredits;
}
