/*
 * Holds a decoded 1600 fame page: fame, id and rank, the mission map, wolf points and the level-up
 * flag.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 1600 — данные страницы «Известность». {@code missions} — id миссии → прогресс/кол-во. */
public final class FameInfoMessage implements IncomingMessage {
    public int fame; public int fameId; public int rank;
    /**
     * LinkedHashMap keeps missions in wire order, and a repeated mission id overwrites the earlier
     * count.
     */
    public final Map<Integer, Integer> missions = new LinkedHashMap<>();
    public int wolfPoint; public int canUpLevel;
}
