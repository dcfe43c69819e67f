package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * The forge canopy drawn over its map node.
 */
final class ForgeMapObject {

    static final String PATH = "map/namai-forge/canopy.png";

    private final AssetSource source;
    private Texture texture;
    private float retry;

    ForgeMapObject(AssetSource source) {
        this.source = source;
    }

    boolean ready() {
        return source.fileReady(PATH);
    }

    /** Loads the texture once its file is available, retrying after a failure. */
    void load() {
        // Loading is skipped while a texture is loaded, during the retry pause, or before the file
        // is available.
        if (texture != null || retry > 0 || !ready()) {
            return;
        }
        try {
            texture = SheetTextures.open(PATH);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } catch (RuntimeException broken) {
            // After a failure, loading pauses for 2 seconds of frame time, counted down in
            // update().
            retry = 2f;
            Gdx.app.error("map", "Не удалось загрузить кузницу Намай", broken);
        }
    }

    void update(float frameDelta) {
        // The countdown stops at zero instead of going negative.
        retry = Math.max(0, retry - frameDelta);
        load();
    }

    /** Whether the point lies on the canopy, so a tap on it belongs to the forge. */
    boolean covers(MapNpc forge, int mapX, int mapY, float scale) {
        // This matches the drawn canopy: half of its 155.17401 width, and its 165 height.
        float halfWidth = 77.587006f;
        float height = 165f;
        float dx = MapScale.pixel(mapX, scale) - MapScale.pixel(forge.x(), scale);
        // Map y grows downward, so dy is the height above the node. The hit area runs from the
        // node up to 165 pixels, where the canopy's bottom sits.
        float dy = MapScale.pixel(forge.y(), scale) - MapScale.pixel(mapY, scale);
        return dx >= -halfWidth && dx <= halfWidth && dy >= 0 && dy <= height;
    }

    /**
     * The canopy at its node, dimmed while hovered.
     */
    void draw(SpriteBatch batch, MapNpc forge, int sceneHeight, float scale, boolean hovered) {
        if (texture == null) {
            return;
        }
        // The packed colour is saved so the hover tint does not leak into later draws.
        float color = batch.getPackedColor();
        Color tint = batch.getColor();
        if (hovered) {
            // Hovering scales the red, green and blue channels, by 0.8.
            batch.setColor(tint.r * 0.8f, tint.g * 0.8f, tint.b * 0.8f, tint.a);
        }
        float width = 155.17401f;
        float height = 165f;
        float left = MapScale.pixel(forge.x(), scale) - 77.587006f;
        float top = sceneHeight - MapScale.pixel(forge.y(), scale);
        batch.draw(texture, left, top, width, height);
        batch.setPackedColor(color);
    }

    void dispose() {
        if (texture != null) {
            texture.dispose();
        }
        // Clearing the field lets a later load() open the texture again.
        texture = null;
    }
}
