/*
 * Builds a map background from the layer list in mapDir/layers.json, reading each layer's offset,
 * optional size, png file, waterfall flag and spine path once in the constructor. Each act call
 * advances time and animations, and opens a layer's png only after the asset source reports the
 * file ready; once a layer's animation reports loaded, its png is disposed and no longer drawn.
 * draw converts each layer's top-down map offset into the scene's upward y axis and prefers a
 * loaded animation over the texture. If mapDir is empty or layers.json is missing, an error is
 * logged and the actor has no layers.
 */
package ru.mibevex.ft.adapters.ui.module.chapter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.scene.AnimatedMapLayer;
import ru.mibevex.ft.adapters.ui.scene.MapLayerPaths;
import ru.mibevex.ft.adapters.ui.scene.WaterfallLayer;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Фон карты подземелий — слои из layers.json, собранного tools:mapPack. Каждый слой — png,
 * png с эффектом водопада или спайн-анимация.
 */
final class ChapterMapImage extends Actor implements Disposable {

    /**
     * Layers in file order; draw walks this list, so later entries are painted over earlier ones.
     */
    private final List<Layer> layers = new ArrayList<>();
    private final AssetSource source;
    /**
     * Layer and animation y offsets count down from the map top, so this height converts them to
     * scene y.
     */
    private final int mapHeight;
    /**
     * Seconds summed from act deltas, passed to the waterfall as its time.
     */
    private float elapsed;

    /**
     * One layer entry; animation, texture and waterfall stay null when unused, and an empty file
     * means there is no png to open.
     */
    private static final class Layer {
        AnimatedMapLayer animation;
        Texture texture;
        WaterfallLayer waterfall;
        String file;
        int x;
        int y;
        int width;
        int height;
    }

    ChapterMapImage(String mapDir, int mapHeight, AssetSource source) {
        this.mapHeight = mapHeight;
        this.source = source;
        if (!mapDir.isEmpty() && Gdx.files.internal(mapDir + "/layers.json").exists()) {
            JsonValue json = new JsonReader().parse(Gdx.files.internal(mapDir + "/layers.json"));
            // A missing "layers" key starts the loop at null, so no layers are added.
            for (JsonValue entry = json.get("layers") == null ? null : json.get("layers").child; entry != null; entry = entry.next) {
                Layer layer = new Layer();
                layer.x = entry.getInt("x", 0);
                layer.y = entry.getInt("y", 0);
                // 0 — брать размер из текстуры.
                layer.width = entry.getInt("width", 0);
                layer.height = entry.getInt("height", 0);
                // Any effect name other than "waterfall" is ignored and the png is drawn plainly.
                if ("waterfall".equals(entry.getString("effect", ""))) {
                    layer.waterfall = new WaterfallLayer();
                }
                layer.file = entry.getString("file", "");
                // An empty file name stays empty, so act never tries to open a texture for this
                // layer.
                if (!layer.file.isEmpty()) {
                    layer.file = MapLayerPaths.resolve(mapDir, layer.file);
                }
                String animation = entry.getString("spine", "");
                if (!animation.isEmpty()) {
                    // The spine path is joined straight onto mapDir rather than resolved like the
                    // png file.
                    layer.animation = new AnimatedMapLayer(mapDir + "/" + animation, source);
                }
                // A layer with neither file nor spine is still kept, but it draws nothing.
                layers.add(layer);
            }
        } else {
            Gdx.app.error("chapter", "карта подземелий " + mapDir + " не запакована — слоёв нет; собери ./gradlew :tools:mapPack");
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        for (Layer layer : layers) {
            // Спайн загрузился — png не нужен и освобождается. Пока спайна нет,
            // грузим png как запасной вариант.
            if (layer.animation != null) {
                layer.animation.act(delta);
                if (layer.animation.loaded()) {
                    if (layer.texture != null) {
                        layer.texture.dispose();
                        layer.texture = null;
                    }
                    continue;
                }
            }
            // Checked every frame until the file is ready, and only while no texture is held.
            if (layer.texture == null && !layer.file.isEmpty() && source.fileReady(layer.file)) {
                try {
                    layer.texture = SheetTextures.open(layer.file);
                    // Водопаду нужен билинейный фильтр.
                    if (layer.waterfall != null) {
                        layer.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                } catch (RuntimeException e) {
                    // Clearing the file stops the failed png from being retried on every later
                    // frame.
                    layer.file = "";
                    Gdx.app.error("chapter", "слой карты подземелий не прочитан: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        // Tints every layer with the actor color and parent alpha; the batch is reset to white
        // afterwards so later draws are not tinted.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        for (Layer layer : layers) {
            if (layer.animation != null && layer.animation.loaded()) {
                // Спайн ставится от левого верхнего угла карты: getY()+mapHeight — её верх.
                layer.animation.draw(batch, getX(), getY() + mapHeight);
                continue;
            }
            if (layer.texture == null) continue;
            // Zero or negative width or height falls back to the texture's own size.
            int w = layer.width > 0 ? layer.width : layer.texture.getWidth();
            int h = layer.height > 0 ? layer.height : layer.texture.getHeight();
            float px = getX() + layer.x;
            // Example: mapHeight 650, layer y 100, h 200, actor y 0 gives py 350, so the layer's
            // top edge sits at 550, which is 100 below the map top.
            float py = getY() + mapHeight - layer.y - h;
            if (layer.waterfall == null) {
                batch.draw(layer.texture, px, py, w, h);
            } else {
                layer.waterfall.draw(batch, layer.texture, px, py, w, h, elapsed, 1f);
            }
        }
        batch.setColor(Color.WHITE);
    }

    @Override
    public void dispose() {
        for (Layer layer : layers) {
            if (layer.waterfall != null) layer.waterfall.dispose();
            if (layer.animation != null) layer.animation.dispose();
            if (layer.texture != null) layer.texture.dispose();
        }
        // Emptying the list makes a later draw or dispose do nothing.
        layers.clear();
    }
}
