/*
 * Immutable row of the arena ranking with place, actor, level, power, job, post level, win and
 * fight counts and guild name; losses are derived from the two counts rather than stored.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Строка рейтинга арены. {@code null} в строковых полях заменяется пустой строкой.
 */
public final class ArenaRankRow {
    private final int place;
    private final String actorId;
    private final String name;
    private final int level;
    private final int power;
    private final int job;
    private final int postLevel;
    /**
     * No relation between wins and fights is checked on construction, which is why losses() clamps
     * its result.
     */
    private final int wins;
    private final int fights;
    private final String guildName;

    public ArenaRankRow(int place, String actorId, String name, int level, int power,
                        int job, int postLevel, int wins, int fights, String guildName) {
        this.place = place;
        // All three string fields are null-guarded, so their getters never return null.
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name;
        this.level = level;
        this.power = power;
        this.job = job;
        this.postLevel = postLevel;
        this.wins = wins;
        this.fights = fights;
        this.guildName = guildName != null ? guildName : "";
    }

    public int place() {
        return place;
    }

    public String actorId() {
        return actorId;
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }

    public int power() {
        return power;
    }

    public int job() {
        return job;
    }

    /** Уровень поста. */
    public int postLevel() {
        return postLevel;
    }

    public int wins() {
        return wins;
    }

    public int fights() {
        return fights;
    }

    /** Поражения: {@code fights - wins}, не меньше нуля. */
    public int losses() {
        // Example: fights 10 and wins 7 give 3; with wins 12 the result -2 is clamped to 0.
        int losses = fights - wins;
        return losses < 0 ? 0 : losses;
    }

    public String guildName() {
        return guildName;
    }
}
