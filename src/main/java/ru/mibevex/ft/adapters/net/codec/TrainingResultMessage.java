package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * S2C 311: результат тренировки героя: {@code roleId:ubyte | addDex:short | addMnd:short | addInt:short} —
 * прирост характеристик.
 */
public final class TrainingResultMessage implements IncomingMessage {

    /**
     * From an unsigned byte, so always 0..255.
     */
    public int roleId;
    /**
     * Each gain is -32768..32767, as read from a signed short.
     */
    public int addDex;
    public int addMnd;
    public int addInt;
}
