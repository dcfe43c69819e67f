/*
 * Turns a press on the button into feed calls. A short tap feeds once via clicked, and holding
 * feeds repeatedly. touchDown records the press time, and update must be polled, e.g. every frame,
 * to fire repeats. Once a repeat has fired, clicked skips its feed.
 */
package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

/**
 * Updates hold-to-repeat state for the Silver button.
 */
final class SilverFeedHold extends ClickListener {

    private static final long SECOND = 1_000_000_000L;
    private static final long STEP = 100_000_000L;

    private final LongSupplier clock;
    private final BooleanSupplier feed;

    private long pressedAt;
    private long lastFeedAt;
    private boolean repeated;

    SilverFeedHold(LongSupplier clock, BooleanSupplier feed) {
        // Button 0 limits the listener to the primary button.
        super(0);
        this.clock = clock;
        this.feed = feed;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A second pointer is refused while one press is active, so it cannot reset the timing.
        if (getPressedPointer() != -1 || !super.touchDown(event, x, y, pointer, button)) return false;
        pressedAt = clock.getAsLong();
        lastFeedAt = pressedAt;
        repeated = false;
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        // Dragging off the button cancels the hold.
        if (pointer == getPressedPointer() && !isPressed()) cancel();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!repeated) feed.getAsBoolean();
    }

    void update() {
        if (!isPressed()) return;
        long now = clock.getAsLong();
        long elapsed = now - pressedAt;
        long delay = SECOND;
        // Once repeating, the interval shrinks by STEP for each full second held (up to 9).
        if (repeated) delay = SECOND - STEP * Math.min(9L, elapsed / SECOND);
        // Example: repeating and held 3.5 s, delay is 0.7 s. After 9 s it bottoms at 0.1 s.
        if (now - lastFeedAt < delay) return;
        lastFeedAt = now;
        repeated = true;
        // A false result from feed ends the hold.
        if (!feed.getAsBoolean()) cancel();
    }
}
