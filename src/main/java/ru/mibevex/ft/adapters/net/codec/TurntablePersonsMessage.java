package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * S2C 1907: состояния персонажей вокруг крутилки: {@code count:int | [byte | byte] * count}.
 */
public final class TurntablePersonsMessage implements IncomingMessage {

    /** Пара значений на персонажа, в порядке пакета. */
    public final List<int[]> states = new ArrayList<>();
}
