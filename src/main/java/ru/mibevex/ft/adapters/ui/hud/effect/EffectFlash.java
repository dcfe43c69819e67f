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
 * Одноразовый эффект из кадров атласа, проигрываемый в точке экрана.
 * {@code Touchable.disabled} — пропускает input насквозь. Нет effect конфига
 * (пустой {@code path}) — вспышки нет.
 *
 * <p>По умолчанию спрайт центрируется на точке: из позиции вычитается половина
 * ширины и высоты кадра, смещения кадра берутся из атласа (Y направлен вверх).
 */
public final class EffectFlash extends Actor implements Disposable {

    private final AvatarAtlas atlas;
    private final int frameTime;
    private final boolean centred;

    private float elapsed;

    public EffectFlash(EffectConfig effect) {
        this(effect, true);
    }

    /** {@code centred=false} — левый верх спрайта рисуется в анкоре. */
    public EffectFlash(EffectConfig effect, boolean centred) {
        // A null config or an empty path leaves atlas null. Then draw skips the flash, and act
        // hides it on its first visible tick.
        this.atlas = (effect == null || effect.path().isEmpty()) ? null : AvatarAtlas.load(effect.path());
        this.frameTime = effect == null ? 0 : effect.frameTime();
        this.centred = centred;
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void play(float x, float y) {
        setPosition(x, y);
        elapsed = 0f;
        setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While hidden, elapsed does not advance, so the frame position only counts from the last
        // play() call.
        if (!isVisible()) {
            return;
        }
        elapsed += delta;
        // Пустой атлас (нет effect конфига) либо единоразовое воспроизведение кончилось.
        if (atlas == null || atlas.frameCount() == 0
            || frameTime <= 0
            || elapsed * 1000f >= (float) atlas.frameCount() * frameTime) {
            // Playback ends after frameCount * frameTime ms. For example, 8 frames at 50 ms hide
            // the flash once elapsed reaches 0.4 s. A frameTime of zero or less hides it on the
            // first tick.
            setVisible(false);
        }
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
        batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
        float drawX = getX() + atlas.offsetX(frame) - region.getRegionWidth() * (centred ? 0.5f : 0f);
        // offsetY is subtracted because stage Y grows upward. Non-centred mode subtracts the full
        // height so the sprite's top edge sits on the anchor. A centred frame 40 high gets its
        // bottom at y - offsetY - 20.
        float drawY = getY() - atlas.offsetY(frame) - region.getRegionHeight() * (centred ? 0.5f : 1f);
        batch.draw(region, drawX, drawY);
        // Reset the tint so later batch draws are not faded by this alpha.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
    }
}
