/*
 * Reads the decorative image layers of a map from the map directory's layers.json, then lets the
 * scene load each layer's texture by index and draw either the layer named front or all other
 * layers at a given scale. Callers read, call load for each index below size, then draw with front
 * false or true; layers whose texture is not loaded are skipped. Textures are cached by resolved
 * path, so layers naming the same file share one Texture, and dispose releases them along with any
 * waterfall effects.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.SheetTextures;

/**
 * Ordered decorative image layers of a map, read from {@code layers.json}.
 */
final class MapLayerStack implements Disposable {
    /**
     * Values from one layers.json entry; zero width or height means the texture's own size, and
     * texture stays null until load.
     */
    private static final class Layer {
        String name;
        int x;
        int y;
        int width;
        int height;
        WaterfallLayer waterfall;
        String file;
        Texture texture;
    }

    private static final String FRONT = "front";
    private static final float FRONT_ALPHA = 0.8F;

    private final String assetPath;
    private final int mapWidth;
    private final int mapHeight;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Texture> textures = new HashMap<>();
    private final float scale;

    private MapLayerStack(final String assetPath, final int mapWidth, final int mapHeight, final float scale) {
        this.assetPath = assetPath;
        // Map dimensions are stored already scaled, as draw compares them with scaled layer
        // positions.
        this.mapWidth = MapScale.pixel(mapWidth, scale);
        this.mapHeight = MapScale.pixel(mapHeight, scale);
        this.scale = scale;
    }

    /** Reads {@code layers.json}; absent file simply means the map has no decorative image layers. */
    static MapLayerStack read(final String assetPath, final int mapWidth, final int mapHeight) {
        return read(assetPath, mapWidth, mapHeight, 1F);
    }

    static MapLayerStack read(final String assetPath, final int mapWidth, final int mapHeight, final float scale) {
        final var stack = new MapLayerStack(assetPath, mapWidth, mapHeight, scale);
        // An empty asset path or a missing layers.json yields a stack with no layers.
        if (assetPath.isEmpty() || !Gdx.files.internal(assetPath + "/layers.json").exists()) {
            return stack;
        }
        final var list = new JsonReader()
                .parse(Gdx.files.internal(assetPath + "/layers.json")).get("layers");
        // A missing layers key parses to null and leaves the list empty.
        for (var child = list == null
                ? null
                : list.child; child != null; child = child.next) {
            final var layer = new Layer();
            layer.name = child.getString("name", "");
            layer.x = child.getInt("x", 0);
            layer.y = child.getInt("y", 0);
            layer.width = child.getInt("width", 0);
            layer.height = child.getInt("height", 0);
            // Only an effect value of waterfall attaches an animated WaterfallLayer.
            if ("waterfall".equals(child.getString("effect", ""))) {
                layer.waterfall = new WaterfallLayer();
            }
            layer.file = child.getString("file", "");
            stack.layers.add(layer);
        }
        return stack;
    }

    boolean isEmpty() {
        return layers.isEmpty();
    }

    int size() {
        return layers.size();
    }

    String filePath(final int index) {
        return resolve(assetPath, layers.get(index).file);
    }

    /** Normalises a {@code layers.json} file reference against the map directory. */
    static String resolve(final String dir, final String file) {
        return MapLayerPaths.resolve(dir, file);
    }

    /**
     * A second load of the same index returns early and reuses the texture.
     */
    void load(final int index) {
        final var layer = layers.get(index);
        if (layer.texture != null) {
            return;
        }
        final var path = filePath(index);
        layer.texture = textures.get(path);
        if (layer.texture == null) {
            layer.texture = SheetTextures.open(path);
            textures.put(path, layer.texture);
        }
        // Linear filtering is set on the cached texture, so it also applies to any other layer
        // sharing the same file.
        if (scale != 1F || layer.waterfall != null) {
            layer.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    void draw(final SpriteBatch batch, final boolean front, final int scrollX, final int viewportWidth) {
        draw(batch, front, scrollX, viewportWidth, 0F, 1F);
    }

    void draw(
            final SpriteBatch batch,
            final boolean front,
            final int scrollX,
            final int viewportWidth,
            final float time,
            final float monochrome
    ) {
        for (final var layer : layers) {
            // The front pass draws only layers named front; every other layer belongs to the back
            // pass.
            final boolean wanted = FRONT.equals(layer.name);
            if (wanted != front || layer.texture == null) {
                continue;
            }
            if (front) {
                batch.setColor(1F, 1F, 1F, FRONT_ALPHA);
            }
            final int width = layer.width > 0 ? layer.width : layer.texture.getWidth();
            final int height = layer.height > 0 ? layer.height : layer.texture.getHeight();
            final float scaledWidth = MapScale.position(width, scale);
            final float scaledHeight = MapScale.position(height, scale);
            // Layer Y counts from the map top in unscaled pixels; with mapHeight 600, scale 1, y
            // 100 and height 200, the bottom edge lands at 300.
            final float bottom = mapHeight - MapScale.pixel(layer.y + height, scale);
            final float x = Math.round(MapCamera.layerX(
                    layer.name, scrollX, MapScale.pixel(layer.x, scale),
                    Math.round(scaledWidth), mapWidth, viewportWidth));
            if (layer.waterfall == null) {
                batch.draw(layer.texture, x, bottom, scaledWidth, scaledHeight);
            } else {
                layer.waterfall.draw(
                        batch,
                        layer.texture,
                        x,
                        bottom,
                        scaledWidth,
                        scaledHeight,
                        time,
                        monochrome);
            }
            // Only the front pass changes the tint, so back layers draw with whatever color the
            // batch already has.
            if (front) {
                batch.setColor(1F, 1F, 1F, 1F);
            }
        }
    }

    @Override
    public void dispose() {
        for (final var layer : layers) {
            if (layer.waterfall != null) {
                layer.waterfall.dispose();
            }
        }
        // Disposing through the cache map releases each shared texture once.
        for (final var texture : textures.values()) {
            texture.dispose();
        }
        textures.clear();
        layers.clear();
    }
}
