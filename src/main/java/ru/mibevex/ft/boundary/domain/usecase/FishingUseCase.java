package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.FishingSnapshot;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.FishingView;

/**
 * The fishing mini-game's session side: the spot table, start/retry and the timer.
 */
public interface FishingUseCase {

    /**
     * Interface constant, inlined into callers at compile time. Changing it requires recompiling
     * them.
     */
    int BAIT_ITEM_ID = 12001;

    /** The spot under {@code (mapX, mapY)}; null when there is none. */
    default FishingSpot spotAt(int mapX, int mapY) { return null; }

    /** Installs the fishing spots. */
    void configure(List<FishingSpot> spots);

    /** Starts fishing. */
    void start();

    void resolve();

    /** A map tile was clicked; true when the click is handled here. */
    boolean onMapClick(int x, int y);

    void retry();

    void tick(float deltaSeconds);

    /** The server's fishing snapshot arrived. */
    void onSnapshot(FishingSnapshot snapshot);

    FishingView view();

    /** Panel closed. */
    void close();

    /** Cancels a pending walk to a fishing spot. */
    void cancelApproach();

    /**
     * Distinct from close(), which the panel's closing triggers, and from cancelApproach(). All
     * three must be implemented.
     */
    void reset();

}
