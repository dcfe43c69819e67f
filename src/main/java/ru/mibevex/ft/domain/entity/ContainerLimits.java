package ru.mibevex.ft.domain.entity;

/** Лимиты инвентаря: базовые и максимальные размеры сумки и склада. */
public final class ContainerLimits {

    /** Пустой набор: все лимиты нулевые. */
    public static final ContainerLimits EMPTY = new ContainerLimits(0, 0, 0, 0);

    private final int initBag;
    private final int maxBag;
    private final int initStore;
    private final int maxStore;

    /**
     * Values are stored as given. Nothing here enforces non-negative sizes or init ≤ max.
     */
    public ContainerLimits(int initBag, int maxBag, int initStore, int maxStore) {
        this.initBag = initBag;
        this.maxBag = maxBag;
        this.initStore = initStore;
        this.maxStore = maxStore;
    }

    /** Базовый размер сумки. */
    public int initBag() {
        return initBag;
    }

    /** Максимальный размер сумки. */
    public int maxBag() {
        return maxBag;
    }

    /** Базовый размер склада. */
    public int initStore() {
        return initStore;
    }

    /** Максимальный размер склада. */
    public int maxStore() {
        return maxStore;
    }
}
