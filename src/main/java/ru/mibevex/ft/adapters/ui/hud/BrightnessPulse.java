package ru.mibevex.ft.adapters.ui.hud;

/**
 * A brightness wave: a sine of the brightness level between neutral and
 * twice over, eased toward each frame.
 */
public final class BrightnessPulse {

    /** Radians per second. */
    static final double RATE = 6.0606060606060606;

    static final double TWEEN = 0.5;

    private static final double TURN = 2 * Math.PI;

    private double phase;
    private double value = 1;

    /**
     * Carry the wave on.
     *
     * @param delta the frame time, in seconds
     */
    public void advance(float delta) {
        // A zero or negative frame time leaves both the phase and the value untouched.
        if (delta <= 0) {
            return;
        }
        // The phase wraps at one full turn, so it never grows without bound.
        phase = (phase + RATE * delta) % TURN;
        // The target swings between 1 and 2.
        double target = 1 + (1 + Math.sin(phase)) * 0.5;
        double progress = Math.min(1, delta / TWEEN);
        // This is an ease-out. A 0.25 s frame gives 0.5, then 0.75 of the gap. A frame of TWEEN or
        // longer lands on the target.
        progress = 1 - (1 - progress) * (1 - progress);
        value += (target - value) * progress;
    }

    /**
     * The brightness offset in the 0..1 colour range.
     *
     * @return the brightness delta
     */
    public float offset() {
        // A value of 1 gives 0, and a value of 2 gives 100 / 255, about 0.392.
        return (float) ((value * 100 - 100) / 255);
    }

    /**
     * The raw brightness level, from 1 to 2.
     *
     * @return the level
     */
    double value() {
        return value;
    }

}
