/*
 * Immutable row of one team's top: actor id and name, score, kills, deaths, current streak, shiqi
 * and level, stored as given, with null id and name turned into empty strings.
 */
package ru.mibevex.ft.domain.entity;

/** Одна строка топа команды. */
public final class GrinderTopRow {
    private final String actorId;
    private final String name;
    private final int score;
    private final int kills;
    private final int dead;
    private final int killing;
    private final int shiqi;
    private final int level;

    public GrinderTopRow(String actorId, String name, int score, int kills, int dead, int killing,
                         int shiqi, int level) {
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name;
        this.score = score;
        this.kills = kills;
        this.dead = dead;
        this.killing = killing;
        this.shiqi = shiqi;
        this.level = level;
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public int score() { return score; }
    public int kills() { return kills; }
    public int dead() { return dead; }
    public int killing() { return killing; }
    public int shiqi() { return shiqi; }
    public int level() { return level; }
}
