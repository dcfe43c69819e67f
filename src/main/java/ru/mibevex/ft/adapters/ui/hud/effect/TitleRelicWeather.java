/*
 * Simulates a 20-second petal shower in a fixed 1250×650 space with y growing downward, together
 * with a brightness multiplier and offset that ease toward a target. start resets the timer,
 * begins a fade toward 1.3 (holy) or 0.4, and pre-runs 150 steps. advance then consumes frame time
 * in 0.06 s steps until the time runs out, clears the petals and fades back to 1. The first count
 * entries of the fixed array are the live petals; dead ones are swapped past count and reused.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import java.util.Random;

/** Falling petals for a limited time, with an eased brightness change while they fall. */
public final class TitleRelicWeather {

    public static final float WIDTH = 1250;
    public static final float HEIGHT = 650;

    /**
     * Length of a shower in seconds.
     */
    private static final float DURATION = 20;
    /**
     * Fixed simulation step in seconds.
     */
    private static final float STEP = 0.06f;
    /**
     * Upper bound on live petals; any birth beyond it is dropped.
     */
    private static final int CAPACITY = 256;

    private final Random random = new Random();
    private final Petal[] petals = new Petal[CAPACITY];

    private float remaining;
    private int count;
    private float births;
    private boolean holy;

    /**
     * Progress of the current fade, from 0 to 1. It starts at 1, so no fade runs before start.
     */
    private float fadeTime = 1;
    private float startMultiplier = 1;
    private float startOffset;
    private float targetBrightness = 1;

    private float multiplier = 1;
    private float offset;

    public void start(final boolean light) {
        this.holy = light;
        this.remaining = DURATION;
        this.count = 0;
        this.births = 0;

        // 150 steps of 0.06 s simulate 9 s of falling petals.
        fadeTo(light ? 1.3f : 0.4f);
        // pre-simulate so the screen is already filled when the weather starts
        for (int i = 0; i < 150; i++) move(STEP);
    }

    public void advance(final float delta) {
        float left = Math.max(0, delta);

        if (active()) {
            // Only the part of delta inside the remaining time moves petals; the rest still drives
            // the fade below. For example, remaining 0.05 and delta 0.1 moves petals for 0.05 s,
            // then starts fadeTo(1) and fades for the other 0.05 s.
            final float moving = Math.min(left, remaining);

            fade(moving);
            remaining -= moving;
            left -= moving;

            // Splits the time into steps; for example, 0.15 runs steps of 0.06, 0.06 and 0.03.
            for (float now = moving; now > 0; now -= STEP) move(Math.min(STEP, now));

            if (!active()) {
                count = 0;
                fadeTo(1);
            }
        }

        fade(left);
    }

    private void fadeTo(final float brightness) {
        startMultiplier = multiplier;
        startOffset = offset;
        targetBrightness = brightness;
        fadeTime = 0;
    }

    private void fade(final float delta) {
        fadeTime = Math.min(1f, fadeTime + delta);
        // Quadratic ease-out; fadeTime 0.5 gives phase 0.75. Because raw seconds are added, a fade
        // takes one second.
        final float phase = 1f - (1f - fadeTime) * (1f - fadeTime);

        // Brightness 1.3 gives multiplier 0.7 and offset 0.3; brightness 0.4 gives multiplier 0.4
        // and offset 0; brightness 1 gives 1 and 0.
        final float targetMultiplier = 1f - Math.abs(targetBrightness - 1f);
        final float targetOffset = Math.max(0, targetBrightness - 1f);

        multiplier = startMultiplier + (targetMultiplier - startMultiplier) * phase;
        offset = startOffset + (targetOffset - startOffset) * phase;
    }

    private void move(final float delta) {
        // The fractional birth counter gains 0.5 per 0.06 s step, so one petal is born every two
        // full steps.
        births += 8.333334f * delta;

        while (births >= 1f) {
            births -= 1f;

            if (count == CAPACITY) {
                continue;
            }

            // The slot at count is either unused (null) or a dead petal swapped there. A reused
            // petal keeps its size, speed, direction and alpha, and only its position is reset.
            Petal dying = petals[count];

            if (dying == null) {
                dying = new Petal();
                petals[count] = dying;

                final float roll = random.nextFloat();
                dying.width = (int) (1 + roll * 25f);
                dying.height = (int) (5 + dying.width * random.nextFloat());
                dying.alpha = Math.min(1, 0.4f + roll);
                dying.speed = 100f * (0.5f + roll);

                // The factor runs from 0.25 to 1.25 times π/4, so vx and vy are both positive and
                // petals drift right and down.
                final double angle = (random.nextFloat() + 0.25f) * Math.PI / 4.0;
                dying.vx = dying.speed * (float) Math.cos(angle);
                dying.vy = dying.speed * (float) Math.sin(angle);
                dying.rotation = random.nextFloat() * 360f;
            }

            // Picks a point along the top edge plus the left edge. Below WIDTH, the petal starts
            // just above the top; otherwise it starts just left of the left edge, at y = edge -
            // WIDTH - height.
            final float edge = random.nextFloat() * (WIDTH + HEIGHT);
            dying.x = edge < WIDTH ? edge - dying.width : -dying.width;
            dying.y = edge < WIDTH ? -dying.height : edge - WIDTH - dying.height;
            count++;
        }

        // Iterating backward means the petal swapped into a freed index has already been
        // processed.
        for (int index = count - 1; index >= 0; index--) {
            final Petal petal = petals[index];

            final boolean gone = petal.x < -petal.width || petal.x > WIDTH
                    || petal.y < -petal.height || petal.y > HEIGHT;
            if (gone) {
                // The swap leaves the dead petal object at the old count so a later birth can
                // reuse it.
                petals[index] = petals[--count];
                petals[count] = petal;
                continue;
            }

            petal.x += petal.vx * delta;
            petal.y += petal.vy * delta;
            petal.rotation = (petal.rotation + petal.speed * delta * random.nextFloat()) % 360f;
        }
    }

    public boolean active() {
        return remaining > 0;
    }

    public boolean holy() {
        return holy;
    }

    /**
     * In a dark world without holy weather, neutral values are returned instead of the eased ones.
     */
    public float multiplier(final boolean darkWorld) {
        return (darkWorld && !holy) ? 1.0f : multiplier;
    }

    public float offset(final boolean darkWorld) {
        return (darkWorld && !holy) ? 0.0f : offset;
    }

    public int particleCount() {
        return count;
    }

    Petal petal(final int index) {
        return petals[index];
    }

    static final class Petal {
        float x;
        float y;
        float rotation;
        float vx;
        float vy;
        float speed;
        float width;
        float height;
        float alpha;
    }
}
