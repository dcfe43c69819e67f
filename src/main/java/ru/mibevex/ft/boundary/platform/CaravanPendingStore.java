package ru.mibevex.ft.boundary.platform;

/**
 * Per-account text record; an empty string on load means nothing saved, on save clears it.
 */
public interface CaravanPendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String accountKey);

    /** Пустая строка очищает запись. */
    void save(String accountKey, String savedState);
}
