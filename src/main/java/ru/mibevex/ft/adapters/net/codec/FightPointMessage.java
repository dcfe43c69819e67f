package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 5000: строки значений. */
public final class FightPointMessage implements IncomingMessage {

    /** Строки по не более чем 10 значений. */
    public final List<int[]> rows = new ArrayList<>();
}
