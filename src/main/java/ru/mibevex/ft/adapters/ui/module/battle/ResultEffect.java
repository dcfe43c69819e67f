package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.domain.entity.EffectConfig;

/**
 * <p>Одноразовый плеер покадрового эффекта результата боя.</p>
 */
final class ResultEffect extends Actor implements Disposable {

    /**
     * Converts elapsed seconds to milliseconds, because frameTime is in ms.
     */
    private static final float MILLIS = 1000f;

    /** Атлас эффекта или {@code null}/пустой — спрайта нет, плеер нем. */
    private final AvatarAtlas atlas;

    /** Интервал между кадрами, мс. */
    private final int frameTime;

    private float elapsed;

    /** Колбэк окончания; {@code null} — не задан или воспроизведение остановлено. */
    private Runnable onEnd;

    /**
     * Starts as ended, so act() does nothing until play() is called.
     */
    private boolean ended = true;

    ResultEffect(EffectConfig effect) {
        atlas = effect == null || effect.path().isEmpty() ? null : AvatarAtlas.load(effect.path());
        frameTime = effect == null ? 0 : effect.frameTime();
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    /** Запускает воспроизведение; {@code onEnd} вызывается на обновлении stage после последнего кадра. */
    void play(Runnable onEnd) {
        this.onEnd = onEnd;
        elapsed = 0f;
        ended = false;
        setVisible(true);
    }

    /** Останавливает воспроизведение без колбэка. */
    void stop() {
        onEnd = null;
        ended = true;
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (ended) return;
        elapsed += delta;
        // The end fires on the act where the last frame index is reached. With no atlas, both
        // indices are 0, so the end fires on the first act.
        if (frame() < lastFrame()) return;
        // Чтение закончилось: обнуляем состояние до колбэка, иначе вызов stop()/play() изнутри
        // колбэка перезатирался бы этим же блоком на следующем act();
        ended = true;
        Runnable end = onEnd;
        onEnd = null;
        if (end != null) end.run();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (atlas == null || atlas.frameCount() == 0) return;
        // Clamped because the actor stays visible after the end, and elapsed keeps growing past
        // the last frame until stop().
        int index = Math.min(frame(), lastFrame());
        TextureRegion region = atlas.frame(index);
        if (region == null) return;
        // The offsets are applied with Y growing downward, so getY() is the top edge of the frame.
        batch.draw(region, getX() + atlas.offsetX(index),
                getY() - atlas.offsetY(index) - region.getRegionHeight());
    }

    private int frame() {
        if (atlas == null || frameTime <= 0) return 0;
        // Truncates to a whole frame index: 0.25 s with frameTime 50 ms gives frame 5.
        return (int) (elapsed * MILLIS / frameTime);
    }

    private int lastFrame() {
        return atlas == null ? 0 : atlas.frameCount() - 1;
    }

    @Override
    public void dispose() {
        if (atlas != null) atlas.dispose();
    }
}
