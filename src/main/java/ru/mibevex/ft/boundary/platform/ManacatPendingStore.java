package ru.mibevex.ft.boundary.platform;

/**
 * Per-account text record; an empty string marks no data and clears it on save.
 */
public interface ManacatPendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String accountKey);

    /** Пустая строка очищает запись. */
    void save(String accountKey, String savedState);
}
