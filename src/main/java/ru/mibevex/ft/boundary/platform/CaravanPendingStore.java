package ru.mibevex.ft.boundary.platform;

/**
 * Per-character text record; an empty string on load means nothing saved, on save clears it.
 */
public interface CaravanPendingStore {

    /** Сохранённые данные или пустая строка. */
    String load(String scope);

    /** Пустая строка очищает запись. */
    void save(String scope, String pending);
}
