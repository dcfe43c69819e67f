/*
 * Plain holder for one arena rival; both string fields start empty rather than null.
 */
package ru.mibevex.ft.adapters.net.codec;

/**
 * Противник арены.
 */
public final class ArenaRivalBean {
    public int index;
    public int enable;
    public String actorId = "";
    public String name = "";
    public int level;
    public int mageId;
}
