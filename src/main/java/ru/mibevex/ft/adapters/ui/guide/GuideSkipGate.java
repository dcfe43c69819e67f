/*
 * Returns true once per step id, only when that step is shown and its target is known to be
 * absent; a new step id re-arms it.
 */
package ru.mibevex.ft.adapters.ui.guide;

final class GuideSkipGate {

    static final int NO_STEP = Integer.MIN_VALUE;

    private int seen = NO_STEP;
    private boolean skipped;

    boolean skipNow(int stepId, boolean shown, boolean absent) {
        if (stepId != seen) {
            seen = stepId;
            skipped = false;
        }
        if (stepId == NO_STEP || !shown || !absent || skipped) {
            return false;
        }
        skipped = true;
        return true;
    }
}
