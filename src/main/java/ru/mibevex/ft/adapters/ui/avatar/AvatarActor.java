package ru.mibevex.ft.adapters.ui.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarAction;

/**
 * Актёр, проигрывающий анимацию аватара из атласа
 * <p>
 * кадр выбирает {@link AvatarClock} по {@link AvatarAction#frameTime()}, отрисовка
 * обрезается по границам актёра. Загруженные атласы кешируются по пути и
 * освобождаются самим актёром
 */
public final class AvatarActor extends Actor implements Disposable {

    private final AssetSource source;
    /** Размер кеша, при достижении которого кеш очищается целиком */
    private static final int CACHE_LIMIT = 12;
    /** Загруженные атласы по пути */
    private final Map<String, AvatarAtlas> atlases = new HashMap<String, AvatarAtlas>();
    private AvatarAtlas atlas; // null — рисовать нечего
    /** Действие, чей атлас ещё не загружен */
    private AvatarAction pending;
    private float elapsed;
    private int frameTime;

    public AvatarActor(final AssetSource source) {
        this.source = source;
        setTouchable(Touchable.enabled);
    }

    /**
     * Показать действие
     * <p>
     * атлас берётся из кеша, иначе загружается, как только его файлы готовы
     *
     * @param action действие целиком
     */
    public void show(final AvatarAction action) {
        frameTime = action.frameTime();
        atlas = null;
        pending = null;
        if (!action.present()) {
            return;
        }
        // Each shown action starts at frame 0, whether its atlas is cached or not; an absent
        // action leaves elapsed as it was
        elapsed = 0;
        final AvatarAtlas cached = atlases.get(action.path());
        if (cached != null) {
            atlas = cached;
            return;
        }
        pending = action;
        resolve();
    }

    /** Скрыть аватар */
    public void hide() {
        show(AvatarAction.NONE);
    }

    /** Загрузить атлас ожидающего действия, если его файлы готовы */
    private void resolve() {
        if (pending == null) {
            return;
        }
        // собранный атлас ждёт, пока источник не сообщит о готовности
        if (pending.built() && !source.ready(pending.path())) {
            return;
        }
        atlas = AvatarAtlas.load(pending.path());
        // Runs after atlas already points at the new atlas, so the new atlas is spared and then
        // put into the emptied cache; with 12 cached, loading a 13th disposes the 12 and leaves 1
        evictIfFull();
        atlases.put(pending.path(), atlas);
        pending = null;
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        elapsed += delta;
        // Called every frame so a pending built atlas is picked up as soon as the source reports
        // it ready
        resolve();
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (atlas == null || atlas.frameCount() == 0) {
            return;
        }
        final int index = AvatarClock.frameAt(elapsed, frameTime, atlas.frameCount());
        final TextureRegion frame = atlas.frame(index);
        if (frame == null) {
            return;
        }
        final float x = getX();
        final float y = getY();
        final Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // кадр обрезается по границам актёра
        batch.flush();
        if (!clipBegin(x, y, getWidth(), getHeight())) {
            return;
        }
        // опорная точка — середина по ширине на нижней границе; кадр сдвигается
        // на смещения из разметки
        final float feetX = x + getWidth() * 0.5f;
        final float feetY = y;
        // offsetY is measured downward to the frame's top edge: with offsetY -120 and height 120
        // the frame's bottom sits on the feet; rounding keeps the frame on whole pixels
        batch.draw(frame,
                Math.round(feetX + atlas.offsetX(index)),
                Math.round(feetY - (atlas.offsetY(index) + frame.getRegionHeight())));
        batch.flush();
        clipEnd();
    }

    /** При заполненном кеше освободить все атласы, кроме текущего, и очистить кеш */
    private void evictIfFull() {
        if (atlases.size() < CACHE_LIMIT) {
            return;
        }
        for (Map.Entry<String, AvatarAtlas> cached : atlases.entrySet()) {
            // The atlas being drawn stays alive even when the cache is cleared
            if (cached.getValue() != atlas) {
                cached.getValue().dispose();
            }
        }
        atlases.clear();
    }

    @Override
    public void dispose() {
        // The current atlas is also in the map once loaded, so it is disposed here as well
        for (AvatarAtlas cached : atlases.values()) {
            cached.dispose();
        }
        atlases.clear();
        atlas = null;
    }
}
