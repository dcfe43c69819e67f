/*
 * Immutable outcome of one Halloween request: request id, status, raw reply, mode, target, candy
 * change and granted rewards.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HalloweenResult {
    public final String requestId;
    public final int status;
    /** Raw server reply. */
    public final String message;
    public final int mode;
    public final int target;
    public final long candyDelta;
    public final List<HalloweenState.Reward> rewards;

    public HalloweenResult(String requestId, int status, String message, int mode, int target, long candyDelta,
            List<HalloweenState.Reward> rewards) {
        this.requestId = requestId;
        this.status = status;
        this.message = message;
        this.mode = mode;
        this.target = target;
        this.candyDelta = candyDelta;
        // Copied into an unmodifiable list, so later edits to the caller's list do not show here;
        // a null list throws NullPointerException.
        this.rewards = Collections.unmodifiableList(new ArrayList<>(rewards));
    }
}
