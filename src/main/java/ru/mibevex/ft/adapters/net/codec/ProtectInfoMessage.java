package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 4502 — прогресс защиты: раунд и, если есть, счётчик и время.
 */
public final class ProtectInfoMessage implements IncomingMessage {

    public int round;
    /** {@code count} и {@code time} присутствовали в пакете. */
    public boolean hasProgress;
    /**
     * count and time stay 0 when hasProgress is false, so check the flag rather than the values.
     */
    public int count;
    public int time;
}
