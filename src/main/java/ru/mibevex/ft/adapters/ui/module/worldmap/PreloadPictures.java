package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Reads the global map's layers from {@link #DIR} straight into a {@link Pixmap}; pictures from anywhere else may
 * be WebP and have to be opened through SheetTextures.open instead.
 */
final class PreloadPictures {

    /** The directory the layers live in, under the assets root. */
    static final String DIR = "globalmap/";

    /**
     * Only holds static helpers.
     */
    private PreloadPictures() {}

    /**
     * A layer's decoded image, or {@code null} when the path is outside {@link #DIR}, the file is missing (the
     * pack has not been built) or it cannot be decoded.
     *
     * @param path the layer's path under the assets root
     */
    static Pixmap read(String path) {
        // Rejecting ".." stops a path that starts with DIR from climbing back out of it.
        if (path == null || !path.startsWith(DIR) || path.contains("..")) {
            Gdx.app.error("globalMap", "картинка " + path + " не из " + DIR
                    + " — читать её мимо SheetTextures.open нельзя, она может быть WebP");
            return null;
        }

        // Checked before decoding so that a missing pack is logged with a build hint instead of
        // raising an exception.
        if (!Gdx.files.internal(path).exists()) {
            Gdx.app.error("globalMap", "нет " + path + " — соберите :tools:globalMapPack");
            return null;
        }

        Pixmap pixmap;
        try { pixmap = new Pixmap(Gdx.files.internal(path)); }
        catch (RuntimeException broken) {
            Gdx.app.error("globalMap", path + " не читается: " + broken.getMessage());
            return null;
        }

        /* Formats other than RGBA8888 and RGB888 are converted to RGBA8888. */
        Pixmap.Format format = pixmap.getFormat();
        if (format != Pixmap.Format.RGBA8888 && format != Pixmap.Format.RGB888) {
            Pixmap rgba = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
            // Without blending, source alpha is copied as-is instead of being mixed into the empty
            // target.
            rgba.setBlending(Pixmap.Blending.None);
            rgba.drawPixmap(pixmap, 0, 0);
            // Only the converted copy is returned, so the source is freed here. The caller owns
            // whichever pixmap comes back and must dispose of it.
            pixmap.dispose();
            return rgba;
        }

        return pixmap;
    }

    /**
     * A layer's texture with linear filtering, or {@code null} when {@link #read} gives nothing.
     */
    static Texture texture(String path) {
        Pixmap pixmap = read(path);
        if (pixmap == null) return null;

        Texture texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The texture keeps its own copy of the pixels once created, so the pixmap is freed here.
        pixmap.dispose();
        return texture;
    }
}
