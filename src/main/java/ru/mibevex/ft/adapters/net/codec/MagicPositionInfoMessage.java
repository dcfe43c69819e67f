/*
 * Holds the silver and the node levels from 1700, in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Уровни узлов и серебро из S2C 1700. */
public final class MagicPositionInfoMessage implements IncomingMessage {
    public int silver;
    public final Map<Integer, Integer> levels = new LinkedHashMap<>();
}
