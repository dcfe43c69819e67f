/*
 * Declares the Halloween activity operations. The interface takes incoming state and results
 * through onState and onResult. It sends actions that report acceptance as a boolean. It keeps a
 * pending action through a HalloweenPendingStore set with configureStore, and follows connection
 * changes through connected and disconnected. busy, canRetry, needsRecovery and retry expose the
 * pending-action status.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.HalloweenResult;
import ru.mibevex.ft.domain.entity.HalloweenState;

public interface HalloweenUseCase {
    void onState(HalloweenState state);

    void onResult(HalloweenResult result);

    boolean active();

    boolean busy();

    boolean canRetry();

    String message();

    HalloweenState state();

    HalloweenAction pending();

    HalloweenResult lastResult();

    /**
     * Takes the store together with a String scope.
     */
    void configureStore(HalloweenPendingStore store, String scope);

    long serverNow();

    void open();

    void close();

    void refresh();

    void selectActor(String actorId);

    boolean action(int mode, int target);

    boolean needsRecovery();

    void connected();

    void disconnected();

    boolean retry();

    /**
     * The delta is in seconds, as a float.
     */
    void tick(float deltaSeconds);

    void resetSession();
}
