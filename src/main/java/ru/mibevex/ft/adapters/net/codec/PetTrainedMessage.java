package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 1302 — результат тренировки пета.
 */
public final class PetTrainedMessage implements IncomingMessage {

    /** Опыт, добавленный тренировкой. */
    public long addExp;
}
