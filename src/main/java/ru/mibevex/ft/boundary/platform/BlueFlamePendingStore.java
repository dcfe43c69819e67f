package ru.mibevex.ft.boundary.platform;

/**
 * Per-character text record; an empty string means absent, and saving one removes the record.
 */
public interface BlueFlamePendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String scope);

    /** Пустая строка очищает запись. */
    void save(String scope, String requestId);
}
