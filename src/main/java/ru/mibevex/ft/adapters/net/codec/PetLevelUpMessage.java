package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 1304 — результат level-up пета.
 */
public final class PetLevelUpMessage implements IncomingMessage {

    /** Pet level после level-up. */
    public int level;
}
