/*
 * Plain holder for one ranking row; its string fields start empty instead of null.
 */
package ru.mibevex.ft.adapters.net.codec;

/**
 * Одна запись рейтинга.
 */
public final class RankBean {

    public int role;
    public int index;
    public int job;
    public long value;
    /** Ник игрока. */
    public String name = "";
    public String actorId = "";
    public String sname = "";
}
