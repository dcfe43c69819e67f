package ru.mibevex.ft.domain.entity;

/**
 * A visible actor in the scene.
 */
public interface SceneActor {

    String name();

    String guildName();

    int x();

    int y();

    int avatarId();

    boolean facingLeft();

    boolean running();

    default boolean afk() {
        return false;
    }

    default int strikes() {
        return 0;
    }

    default int hits() {
        return 0;
    }

    default boolean combat() {
        return false;
    }

    default boolean attackRepeating() {
        return false;
    }

    /**
     * This is derived from strikes(), so an implementation that overrides only strikes() gets a
     * matching result here.
     */
    default boolean striking() {
        return strikes() > 0;
    }

    default int petShowId() {
        return -1;
    }

    default int petWingLevel() {
        return 0;
    }

    /**
     * The avatar of this actor on the world map; vehicles 0 and 1 use fixed avatars.
     */
    default int mapAvatarId() {
        // Vehicle ids 0 and 1 replace the actor's own avatar. The default carId of -1 falls
        // through to avatarId().
        return switch (carId()) {
            case 0 -> 81;
            case 1 -> 80;
            default -> avatarId();
        };
    }

    /** The vehicle id, -1 when none. */
    default int carId() {
        return -1;
    }
}
