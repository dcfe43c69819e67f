/*
 * Routes bitmap font loads through an optional platform Opener and names each loaded font after
 * its file. For "font/chat14.fnt" the name is "chat14", which is what UiFontService parses for
 * sizes. install must run before a skin is created for its fonts to use the opener, because skin()
 * decides at creation time whether to replace the font reader.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Bridge for opening fonts. Without an installed {@link Opener} fonts and skins are loaded by LibGDX
 * directly; with one, every bitmap font, including those referenced by skins, is opened through it.
 */
public final class UiFonts {

    private static Opener opener;

    private UiFonts() {
    }

    /**
     * Null is rejected, and a later call replaces the previous opener.
     */
    public static void install(Opener platform) {
        if (platform == null) {
            throw new NullPointerException("UiFonts: platform is required");
        }
        opener = platform;
    }

    public static BitmapFont open(String path) {
        return open(Gdx.files.internal(path), false);
    }

    public static BitmapFont open(FileHandle file, boolean flip) {
        BitmapFont font = opener == null
                ? new BitmapFont(file, flip)
                : opener.open(file, flip);
        // The data name is overwritten with the file name without extension for every font,
        // including fonts read from skins.
        font.getData().name = file.nameWithoutExtension();
        return font;
    }

    public static Skin skin(String path) {
        if (opener == null) {
            return new Skin(Gdx.files.internal(path));
        }
        return new Skin(Gdx.files.internal(path)) {
            @Override
            protected Json getJsonLoader(FileHandle skinFile) {
                Json json = super.getJsonLoader(skinFile);
                // Replaces the skin's BitmapFont reader so that skin fonts pass through
                // UiFonts.open.
                json.setSerializer(BitmapFont.class, new Json.ReadOnlySerializer<BitmapFont>() {
                    @Override
                    public BitmapFont read(Json json, JsonValue data, Class type) {
                        String fontPath = json.readValue("file", String.class, data);
                        // The font file is looked up beside the skin file first, then as an
                        // internal path.
                        FileHandle file = skinFile.parent().child(fontPath);
                        if (!file.exists()) {
                            file = Gdx.files.internal(fontPath);
                        }
                        BitmapFont font = UiFonts.open(
                                file,
                                json.readValue("flip", boolean.class, Boolean.valueOf(false), data).booleanValue());
                        // Missing keys default to markup off, integer positions on and no
                        // scaledSize.
                        font.getData().markupEnabled = json.readValue(
                                "markupEnabled",
                                boolean.class,
                                Boolean.valueOf(false),
                                data).booleanValue();
                        font.setUseIntegerPositions(json.readValue(
                                "useIntegerPositions",
                                boolean.class,
                                Boolean.valueOf(true),
                                data).booleanValue());
                        float scaledSize = json.readValue(
                                "scaledSize", float.class, Float.valueOf(-1f), data).floatValue();
                        // -1 marks an absent scaledSize. Otherwise the scale makes the cap height
                        // equal scaledSize, so 16 over a cap height of 8 gives scale 2.
                        if (scaledSize != -1f) {
                            font.getData().setScale(scaledSize / font.getCapHeight());
                        }
                        return font;
                    }
                });
                return json;
            }
        };
    }

    public interface Opener {
        BitmapFont open(FileHandle file, boolean flip);
    }
}
