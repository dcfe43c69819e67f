package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.service.LabaPlan;

/** One reel of the slot machine: a symbol strip clipped to the reel's 54x182 area. */
final class LabaReel extends Group {

    /** Height of the symbol strip image. */
    private static final float STRIP = 756;
    /** The strip's y position before the reel offset is applied. */
    private static final float BASE = -520;

    private final int index;
    private final Image strip;

    private float logicalY;
    private float from;
    private float to;
    private float elapsed;
    private float duration;
    private boolean spinning;
    private Runnable onStop;

    LabaReel(UiSkin ui, String pack, int index) {
        this.index = index;
        setSize(54, 182);
        setTouchable(Touchable.disabled);
        strip = new Image(ui.image(pack, "reel"));
        strip.setSize(54, STRIP);
        addActor(strip);
        stopAt(0);
    }

    /** Snaps to a landed symbol, no animation. */
    void stopAt(int symbol) {
        spinning = false;
        onStop = null;
        logicalY = LabaPlan.reelTarget(symbol, index);
        apply();
    }

    /** Spins to the given symbol over this reel's duration, then fires {@code onStop}. */
    void spin(int symbol, Runnable onStop) {
        // Wraps the start into one 540 cycle so repeated spins do not keep growing the position.
        // Java's % keeps the sign of a negative value.
        logicalY %= 540;
        from = logicalY;
        to = LabaPlan.reelTarget(symbol, index);
        duration = LabaPlan.reelDuration(to);
        elapsed = 0;
        this.onStop = onStop;
        spinning = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!spinning) return;
        elapsed += delta;
        if (elapsed >= duration) {
            // Lands exactly on the target, whatever fraction of a frame overshot the duration.
            logicalY = to;
            spinning = false;
            apply();
            // Clears onStop before running it, so a callback that starts a new spin keeps its own
            // onStop.
            Runnable done = onStop;
            onStop = null;
            if (done != null) done.run();
            return;
        }
        logicalY = from + (to - from) * Interpolation.pow2Out.apply(elapsed / duration);
        apply();
    }

    /** Moves the strip to match the current logical position. */
    private void apply() {
        strip.setPosition(0, BASE - LabaPlan.reelOffset(logicalY));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushes earlier batched draws so the clip does not cut them.
        batch.flush();
        // When the clip area is empty nothing is drawn and clipEnd is not needed.
        if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;
        super.draw(batch, parentAlpha);
        // Flushes the strip while the clip is still active.
        batch.flush();
        clipEnd();
    }
}
