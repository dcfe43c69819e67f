package ru.mibevex.ft.boundary.platform;

import java.util.function.Consumer;

/**
 * The result arrives through the consumer, possibly after load returns, not as a return value.
 */
public interface NoticeSource {

    /**
     * Асинхронная загрузка текста объявлений.
     */
    void load(Consumer<String> consumer);
}
