package ru.mibevex.ft.standin;

/**
 * One place of a ranking (the arena's, the world sports ladder): a character, or a fighter the
 * stand-in makes from a role, with a level of its own.
 */
final class RankEntry {
    final String id;
    final String name;
    final int mageId;
    final int level;
    final Actor actor;

    RankEntry(String id, String name, int mageId, int level, Actor actor) {
        this.id = id;
        this.name = name;
        this.mageId = mageId;
        this.level = level;
        this.actor = actor;
    }

    /** The character's place, under its nick and role as they are when it joins. */
    RankEntry(Actor actor) {
        this(actor.id, actor.nick, actor.roleId, 0, actor);
    }

    int level() {
        return actor == null ? level : actor.level;
    }

    /** The world sports value of the place: 1,000 a level for each fighter of its teams (GmgArea.teams). */
    long value() {
        return 1_000L * level() * GmgArea.count(GmgArea.teams(this));
    }
}
