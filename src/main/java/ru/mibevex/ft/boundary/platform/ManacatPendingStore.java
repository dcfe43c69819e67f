package ru.mibevex.ft.boundary.platform;

/**
 * Per-character text record; an empty string marks no data and clears it on save.
 */
public interface ManacatPendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String scope);

    /** Пустая строка очищает запись. */
    void save(String scope, String pending);
}
