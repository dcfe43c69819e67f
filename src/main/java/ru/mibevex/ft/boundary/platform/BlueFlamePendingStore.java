package ru.mibevex.ft.boundary.platform;

/**
 * Per-account text record; an empty string means absent, and saving one removes the record.
 */
public interface BlueFlamePendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String accountKey);

    /** Пустая строка очищает запись. */
    void save(String accountKey, String savedState);
}
