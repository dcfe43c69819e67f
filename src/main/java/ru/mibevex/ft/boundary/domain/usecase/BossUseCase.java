package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.BossMapState;
import ru.mibevex.ft.domain.entity.BossSelfState;
import ru.mibevex.ft.domain.entity.BossVitals;

/**
 * auto(boolean) sets and auto() reads the same setting. Each on* push has a matching getter.
 */
public interface BossUseCase {

    /** One strike at the boss. */
    void attack();

    /** Enables or disables automatic attacks. */
    void auto(boolean enable);

    /** Whether automatic attacks are enabled. */
    boolean auto();

    void boost();

    void clearCooldown();

    /** Whether the boss event is running. */
    boolean eventRunning();

    /** Joins the boss event. */
    void join();

    void onMapState(BossMapState state);

    /** A map was entered. */
    void onMapEntered(int mapId);

    /** The boss's life. */
    BossVitals vitals();

    /** Whether the player is on a boss map. */
    boolean onBossMap();

    BossSelfState self();
    BossMapState mapState();

    /**
     * Read back through vitals(). onSelfState and onMapState pair with self() and mapState() the
     * same way.
     */
    void onVitals(BossVitals vitals);

    void onSelfState(BossSelfState state);

    /** Leaves the boss map. */
    void leave();

    void tick(float deltaSeconds);
}
