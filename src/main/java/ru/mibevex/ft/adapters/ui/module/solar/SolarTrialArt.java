/*
 * Loads the solar-trial UI pictures from one folder on demand and caches them by name. Missing
 * files are cached as null. picture returns null in two cases: while the asset source has the file
 * not ready, which is not cached so a later call retries, and when the file does not exist, which
 * is cached. Textures opened here are kept in their own map and freed by dispose, which also
 * empties both caches.
 */
package ru.mibevex.ft.adapters.ui.module.solar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;

/** Shared solar-trial graphics, loaded on first use and cached by name. */
public final class SolarTrialArt implements Disposable {

    private static final String UI = "map/west/solar_trials/ui/";

    private final AssetSource source;
    /**
     * Holds each texture opened here, so dispose can free them.
     */
    private final Map<String, Texture> textures = new HashMap<>();
    private final Map<String, Drawable> drawables = new HashMap<>();

    public SolarTrialArt(AssetSource source) {
        this.source = source;
    }

    /** The named trial UI picture, or null while its file isn't ready or if it doesn't exist. */
    Drawable picture(String name) {
        // containsKey separates a cached null, meaning a missing file, from a name that has not
        // been tried yet.
        if (drawables.containsKey(name)) return drawables.get(name);
        String path = UI + name + ".png";
        // Nothing is cached here, so callers that poll every frame pick the picture up once the
        // file is ready.
        if (!source.fileReady(path)) return null;
        if (!Gdx.files.internal(path).exists()) {
            // Caching the null means a missing file is checked on disk only once.
            drawables.put(name, null);
            return null;
        }
        Texture texture = SheetTextures.open(path);
        textures.put(name, texture);
        Drawable drawable;
        // The difficulty button stretches as a nine-patch.
        if ("difficulty-button".equals(name)) {
            // NinePatch(texture, left, right, top, bottom): 25 px side borders and 18 px top and
            // bottom borders stay unstretched while the middle stretches to the button size.
            drawable = new NinePatchDrawable(new NinePatch(texture, 25, 25, 18, 18));
        } else {
            drawable = new TextureRegionDrawable(new TextureRegion(texture));
        }
        drawables.put(name, drawable);
        return drawable;
    }

    @Override public void dispose() {
        for (Texture texture : textures.values()) texture.dispose();
        textures.clear();
        // With both maps emptied, a later picture call opens its file again.
        drawables.clear();
    }
}
