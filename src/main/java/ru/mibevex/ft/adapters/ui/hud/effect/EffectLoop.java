/*
 * Draws the current frame of an effect atlas at every lit anchor point, as a loop that never ends
 * on its own. Anchor coordinates are relative to the actor's position. `show` chooses which
 * anchors are lit, while `anchors` replaces the whole set and unlights every point. `act` only
 * accumulates `elapsed`, and `draw` derives the frame from it through `AvatarClock`, so the
 * animation keeps advancing even while nothing is lit. Without an atlas (null config or empty
 * path), `draw` returns at once, and `dispose` frees the atlas only when one was loaded.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.domain.entity.EffectConfig;

/**
 * Цикл HUD-эффекта с заданными точками привязки (anchors): для каждой
 * {@code true}-точки на соответствующей {@code (ax, ay)} рисуется текущий
 * кадр effect-атласа. Атлас берётся из {@link EffectConfig#path()}; пустой путь
 * (нет конфига) — ничего не рисуется.
 */
public final class EffectLoop extends Actor implements Disposable {

    /**
     * Null when the config is null or its path is empty; both `draw` and `dispose` check for this.
     */
    private final AvatarAtlas atlas;
    private final int frameTime;

    private float[] anchorsX;
    private float[] anchorsY;
    private boolean[] active;

    private float elapsed;

    public EffectLoop(EffectConfig effect, float[] anchorsX, float[] anchorsY) {
        this.atlas = (effect == null || effect.path().isEmpty()) ? null : AvatarAtlas.load(effect.path());
        this.frameTime = effect == null ? 0 : effect.frameTime();
        // Arrays are cloned, so later changes by the caller do not move anchors. Both arrays must
        // be non-null, and `anchorsY` needs at least as many elements as `anchorsX`, because
        // `active` is sized from `anchorsX` alone.
        this.anchorsX = anchorsX.clone();
        this.anchorsY = anchorsY.clone();
        this.active = new boolean[anchorsX.length];
        setTouchable(Touchable.disabled);
    }

    /** Маска горящих точек; лишние элементы игнорируются, недостающие гаснут. */
    public void show(boolean[] mask) {
        // Walks the anchor count, not the mask length. With 3 anchors and a mask of length 2,
        // index 2 becomes false; a null mask unlights all anchors.
        for (int index = 0; index < active.length; index++) {
            active[index] = mask != null && index < mask.length && mask[index];
        }
    }

    /** Заменяет точки привязки; все точки гаснут. */
    public void anchors(float[] anchorsX, float[] anchorsY) {
        this.anchorsX = anchorsX.clone();
        this.anchorsY = anchorsY.clone();
        // A fresh array starts all false, so every anchor goes dark until the next `show`.
        this.active = new boolean[anchorsX.length];
    }

    public int anchorCount() {
        return active.length;
    }

    public boolean lit(int index) {
        // Out-of-range indexes return false instead of throwing.
        return index >= 0 && index < active.length && active[index];
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // `elapsed` is never reset here, so the loop phase keeps running from construction onward.
        elapsed += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (atlas == null || atlas.frameCount() == 0) {
            return;
        }
        int frame = AvatarClock.frameAt(elapsed, frameTime, atlas.frameCount());
        TextureRegion region = atlas.frame(frame);
        if (region == null) {
            return;
        }
        // region.x = ax + offsetX(frame), region.y = ay - offsetY(frame) - height.
        float offsetX = atlas.offsetX(frame);
        // Height is folded into the vertical offset so the frame hangs below the anchor. For a
        // frame 40 high with `offsetY` 5, the bottom edge lands at ay − 45 and the top at ay − 5.
        float offsetY = atlas.offsetY(frame) + region.getRegionHeight();
        // Alpha combines the actor's alpha with the parent's, so fading the actor or its group
        // fades every lit point together.
        batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
        for (int index = 0; index < active.length; index++) {
            if (active[index]) {
                batch.draw(region, getX() + anchorsX[index] + offsetX, getY() + anchorsY[index] - offsetY);
            }
        }
        // Restores an untinted batch colour so actors drawn later are not affected.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
    }
}
