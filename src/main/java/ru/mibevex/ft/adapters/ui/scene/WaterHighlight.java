/*
 * Loads one water overlay texture from a fixed path once the asset source has it, and draws it
 * scaled with its top edge on the map's top. load() is meant to be called repeatedly. It returns
 * early until the file is ready and waits a second after a failed open, while dispose() frees the
 * texture and clears that wait.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;

public final class WaterHighlight implements Disposable {
    public static final int MAP_ID = 32110;

    public static final String PATH = "map/west/loc/cenoteWater.png";

    private final AssetSource source;

    private Texture texture;
    private long retryAt;

    public WaterHighlight(AssetSource source) {
        this.source = source;
    }

    public boolean ready() { return texture != null || source.fileReady(PATH); }

    public void load() {
        // Each gate returns silently, so a later call tries again: the texture is already loaded,
        // the retry wait is running, or the file is not yet ready.
        if (texture != null || TimeUtils.millis() < retryAt || !ready()) return;
        if (!source.present(PATH)) return;
        FileHandle file = Gdx.files.internal(PATH);
        if (!file.exists()) return;
        Texture loaded = null;
        try {
            loaded = SheetTextures.open(PATH);
            loaded.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            loaded.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
            texture = loaded;
        } catch (RuntimeException failure) {
            // A texture opened before the failure is freed, so the field stays null and nothing is
            // held.
            if (loaded != null) loaded.dispose();
            retryAt = TimeUtils.millis() + 1000L;
            Gdx.app.error("fishing-water", "Не загрузился слой воды " + PATH, failure);
        }
    }

    public void draw(SpriteBatch batch, float scale, int mapHeight) {
        if (texture == null) return;
        // The bottom sits at (mapHeight - textureHeight) * scale, so the top lands at mapHeight *
        // scale. With mapHeight 600, height 200 and scale 2, the texture spans 800 to 1200.
        batch.draw(texture, 0, (mapHeight - texture.getHeight()) * scale,
                texture.getWidth() * scale, texture.getHeight() * scale);
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        // Clearing the wait lets the next load() try at once.
        retryAt = 0L;
    }
}
