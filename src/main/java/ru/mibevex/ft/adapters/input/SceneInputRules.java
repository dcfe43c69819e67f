/*
 * Pure boolean gates that decide whether a press, hover, arrow press or wheel turn reaches the
 * map. MapInput supplies the scene's active flag, open windows, typing state and pointer cover, so
 * each rule can be checked apart from a running scene.
 */
package ru.mibevex.ft.adapters.input;

public final class SceneInputRules {
    private SceneInputRules() {
    }

    /**
     * Only the main button counts, and an inactive scene or a covered position lets the press fall
     * through to the rest of the chain.
     */
    public static boolean pointerReachesMap(boolean mainClick, boolean active, boolean coveredOrLocked) {
        return mainClick && active && !coveredOrLocked;
    }

    public static boolean pressStaysOnLayer(boolean behaviorHandled, boolean staticWindowActor) {
        return behaviorHandled || staticWindowActor;
    }

    public static boolean hoverReachesMap(boolean active, boolean blockedAtPointer) {
        return active && !blockedAtPointer;
    }

    public static boolean arrowPressReachesMap(boolean active, boolean modalOpen, boolean textStolenWalking) {
        return active && !modalOpen && !textStolenWalking;
    }

    public static boolean arrowReleaseReachesMap(boolean active, boolean modalOpen, boolean textStolenWalking) {
        return true;
    }

    public static boolean wheelReachesMap(boolean active, boolean modalOpen, boolean zoomable) {
        return active && !modalOpen && zoomable;
    }

    /**
     * A press while another finger is down feeds the pinch instead of acting as a click, and only
     * on a zoomable scene.
     */
    public static boolean pressIsPinch(boolean zoomable, boolean otherFingerDown) {
        return zoomable && otherFingerDown;
    }
}
