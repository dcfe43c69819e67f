package ru.mibevex.ft.domain.entity;

/**
 * Разновидность актера на карте: игрок, вор или дух. Вид определяется по префиксу
 * идентификатора.
 */
public enum ActorKind {

    /** Все, чей префикс не распознан: по умолчанию - игрок. */
    PLAYER,
    /** Вор, префикс {@code thief}. */
    THIEF,
    /** Дух, префикс {@code ghost}. */
    SPIRIT;

    private static final String THIEF_PREFIX = "thief";
    private static final String SPIRIT_PREFIX = "ghost";

    /** Узнаёт вид по идентификатору, без него или с чужим префиксом - игрок. */
    public static ActorKind of(String actorId) {
        // Null gives PLAYER.
        if (actorId == null) {
            return PLAYER;
        }
        // The match is case-sensitive, so "Ghost1" is a PLAYER. The check order matters only if
        // one prefix ever starts with the other.
        if (actorId.startsWith(SPIRIT_PREFIX)) {
            return SPIRIT;
        }
        if (actorId.startsWith(THIEF_PREFIX)) {
            return THIEF;
        }
        return PLAYER;
    }

    /**
     * Монстр ли это: кто не игрок, тот монстр.
     */
    public boolean monster() {
        // THIEF and SPIRIT both count as monsters.
        return this != PLAYER;
    }
}
