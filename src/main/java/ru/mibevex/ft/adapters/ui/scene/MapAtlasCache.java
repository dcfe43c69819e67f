/*
 * Caches avatar atlases by model path and spaces out repeated reads through AssetRetry. loadReady
 * returns a cached atlas, or reads one only when the asset source reports the model ready. load
 * reads when reads.begin allows it, keeps non-empty atlases and marks success. An empty atlas or a
 * RuntimeException records a failure, so the next read waits for AssetRetry. clear drops both the
 * cache and the retry state.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.AssetRetry;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.boundary.platform.AssetSource;

/** Кеш готовых атласов карты с отложенным повтором неудачных чтений. */
final class MapAtlasCache {

    interface Loader {
        AvatarAtlas load(String model);
    }

    private final Map<String, AvatarAtlas> ready = new HashMap<>();
    private final AssetRetry reads = new AssetRetry();
    private final Loader loader;

    MapAtlasCache(Loader loader) {
        this.loader = loader;
    }

    MapAtlasCache() {
        this(AvatarAtlas::load);
    }

    AvatarAtlas get(String model) {
        return ready.get(model);
    }

    boolean containsKey(String model) {
        return ready.containsKey(model);
    }

    Collection<AvatarAtlas> values() {
        // This is the map's live view, so it reflects later puts and clear.
        return ready.values();
    }

    /** Атлас из кеша, а если его нет — читаем, только когда файл уже готов. */
    AvatarAtlas loadReady(String model, long now, AssetSource assets) {
        AvatarAtlas known = get(model);
        if (known != null) return known;
        return assets.ready(model) ? load(model, now) : null;
    }

    /** Читает атлас, если для модели сейчас разрешена попытка чтения. */
    AvatarAtlas load(String model, long now) {
        AvatarAtlas known = get(model);
        if (known != null) return known;
        // When a retry is not yet allowed, it returns null without calling the loader.
        if (!reads.begin(model, now)) return null;
        try {
            AvatarAtlas atlas = loader.load(model);
            // Пустой атлас не кешируем: освобождаем и повторим чтение позже.
            if (atlas.frameCount() > 0) {
                ready.put(model, atlas);
                reads.succeeded(model);
                return atlas;
            }
            atlas.dispose();
        } catch (RuntimeException unreadable) {
            if (Gdx.app != null) {
                Gdx.app.error("avatar", "не прочитался " + model + " — повторим позже: " + unreadable.getMessage());
            }
        }
        // Reached both for an empty atlas and for a read that threw.
        reads.failed(model, now);
        return null;
    }

    void clear() {
        ready.clear();
        reads.clear();
    }
}
