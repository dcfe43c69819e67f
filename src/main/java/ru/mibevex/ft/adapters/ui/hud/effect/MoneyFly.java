/*
 * Moves a small animated group from a source point to a target point in three phases. A one-shot
 * "_out" strip plays in place, then a looping "_fly" strip plays while the group slides in a
 * straight line to the target over one second, then a one-shot "_in" strip plays and the group
 * removes itself from its parent. act moves between the phases using the flying and landed flags,
 * and show swaps the single child strip at each change.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.UiAssets;

/** Plays the out, fly and in strips of a resource type while moving from its start to its target. */
final class MoneyFly extends Group {

    /**
     * Flight time in seconds; the position is interpolated by flown / FLIGHT.
     */
    private static final float FLIGHT = 1.0f;

    private final UiAssets assets;
    private final String type;
    private final float startX;
    private final float startY;
    private final float targetX;
    private final float targetY;

    private StripActor phase;
    private boolean flying;
    private boolean landed;
    private float flown;

    MoneyFly(final UiAssets assets, final String type,
                     final float sourceX, final float sourceY, final float targetX, final float targetY) {
        this.assets = assets;
        this.type = type;
        this.startX = sourceX;
        this.startY = sourceY;
        this.targetX = targetX;
        this.targetY = targetY;
        setPosition(sourceX, sourceY);
        setTouchable(Touchable.disabled);
        show(type + "_out", false);
    }

    private void show(final String strip, final boolean looping) {
        // Only one strip child exists at a time, so the previous one is detached before the next
        // is added.
        if (phase != null) phase.remove();
        phase = new StripActor(assets, strip, looping);
        addActor(phase);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        if (!flying && !landed) {
            // Out phase: wait until the one-shot strip has played all its frames.
            if (!phase.finished()) return;
            flying = true;
            show(type + "_fly", true);
            return;
        }

        if (flying) {
            flown += delta;
            // Clamped so a long frame cannot overshoot; for example, flown 1.2 gives t 1, which
            // places the group exactly on the target.
            final float t = Math.min(1f, flown / FLIGHT);
            setPosition(startX + (targetX - startX) * t, startY + (targetY - startY) * t);
            if (t >= 1f) {
                flying = false;
                landed = true;
                show(type + "_in", false);
            }
            return;
        }

        // Landed phase: the group detaches itself once the "_in" strip has finished.
        if (phase.finished()) remove();
    }
}
