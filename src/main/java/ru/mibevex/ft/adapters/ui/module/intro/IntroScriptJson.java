/*
 * Builds an IntroScript from a libGDX JSON tree. The named clips, glow pictures and texts are read
 * first, then the skip hint, then the layers. Because of that order, each layer's references to a
 * text, clip or glow picture can be checked against maps that are already complete. LinkedHashMap
 * keeps the entries in JSON order. Key ordering is checked later by the Layer constructor.
 */
package ru.mibevex.ft.adapters.ui.module.intro;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Читает сценарий заставки из JSON.
 *
 * <p>Любое несовпадение (ссылка на несуществующий текст, маску или свечение, неизвестный тип слоя,
 * ключи вне порядка) роняет чтение сразу с названием слоя.
 */
public final class IntroScriptJson {

    private IntroScriptJson() {
    }

    public static IntroScript read(FileHandle json) {
        return parse(new JsonReader().parse(json));
    }

    public static IntroScript parse(String text) {
        return parse(new JsonReader().parse(text));
    }

    public static IntroScript parse(JsonValue root) {
        // Stage size and frame count are read here but used only when the script is assembled at
        // the end.
        JsonValue stage = root.get("stage");

        Map<String, IntroScript.Clip> clips = new LinkedHashMap<>();
        // Each child's JSON name becomes the map key; its value is an array of four numbers taken
        // as x0, y0, x1, y1.
        for (JsonValue c = root.get("clips").child; c != null; c = c.next) {
            float[] r = c.asFloatArray();
            clips.put(c.name, new IntroScript.Clip(r[0], r[1], r[2], r[3]));
        }

        Map<String, IntroScript.GlowPicture> glows = new LinkedHashMap<>();
        for (JsonValue g = root.get("glows").child; g != null; g = g.next) {
            // "inner" is a two-number array read as inner width then inner height; the padding
            // comes from the separate "pad" field.
            float[] pad = g.get("inner").asFloatArray();
            glows.put(g.name, new IntroScript.GlowPicture(g.getString("for"),
                    g.getFloat("pad"), pad[0], pad[1]));
        }

        Map<String, IntroScript.Text> texts = new LinkedHashMap<>();
        for (JsonValue t = root.get("texts").child; t != null; t = t.next) {
            texts.put(t.name, new IntroScript.Text(
                    t.get("lines").asStringArray(),
                    t.get("indentSpaces").asIntArray(),
                    color(t.getString("color")),
                    t.getFloat("sizePx"),
                    t.getFloat("letterSpacingPx"),
                    t.getFloat("spaceAdvancePx"),
                    t.getFloat("linePitchPx"),
                    t.getFloat("firstBaselinePx")));
        }

        JsonValue h = root.get("skipHint");
        IntroScript.Hint hint = new IntroScript.Hint(h.getString("text"),
                color(h.getString("color")), h.getFloat("sizePx"),
                h.getFloat("endX"), h.getFloat("baselineY"));

        List<IntroScript.Layer> layers = new ArrayList<>();
        // Layers are added in JSON order, and that order is kept in the script's layer list.
        for (JsonValue L = root.get("layers").child; L != null; L = L.next) {
            layers.add(layer(L, clips, texts, glows));
        }

        return new IntroScript(stage.getFloat("width"), stage.getFloat("height"),
                stage.getInt("frames"), layers, texts, glows, hint);
    }

    private static IntroScript.Layer layer(JsonValue L, Map<String, IntroScript.Clip> clips,
                                           Map<String, IntroScript.Text> texts,
                                           Map<String, IntroScript.GlowPicture> glows) {
        String id = L.getString("id");
        String type = L.getString("type");

        IntroScript.Kind kind;
        String source;
        // The type string selects the kind. An image layer's asset name is not checked here, but a
        // text layer must name an entry already read into texts.
        if ("image".equals(type)) {
            kind = IntroScript.Kind.IMAGE;
            source = L.getString("asset");
        } else if ("text".equals(type)) {
            kind = IntroScript.Kind.TEXT;
            source = L.getString("text");
            if (!texts.containsKey(source)) {
                throw new IllegalStateException("слой " + id + " ссылается на текст " + source
                        + ", которого в шкале нет");
            }
        } else {
            throw new IllegalStateException("слой " + id + ": неизвестный тип " + type);
        }

        IntroScript.Clip clip = null;
        JsonValue clipName = L.get("clip");
        // The clip is optional; an explicit JSON null is treated the same as a missing field.
        if (clipName != null && !clipName.isNull()) {
            clip = clips.get(clipName.asString());
            if (clip == null) {
                throw new IllegalStateException("слой " + id + " ссылается на маску "
                        + clipName.asString() + ", которой в шкале нет");
            }
        }

        List<IntroScript.Key> keys = new ArrayList<>();
        for (JsonValue k = L.get("keys").child; k != null; k = k.next) {
            // w and h default to 0 when omitted; f, x, y and alpha have no default.
            keys.add(new IntroScript.Key(k.getFloat("f"), k.getFloat("x"), k.getFloat("y"),
                    k.getFloat("w", 0f), k.getFloat("h", 0f), k.getFloat("alpha")));
        }
        List<IntroScript.GlowKey> glow = new ArrayList<>();
        JsonValue glowKeys = L.get("glow");
        // Without a "glow" array the layer gets an empty glow key array, so Layer.glow returns
        // false at every frame.
        if (glowKeys != null) {
            for (JsonValue k = glowKeys.child; k != null; k = k.next) {
                // A null or missing "glow" inside a key produces a key with no glow, which turns
                // the glow off from that frame; step defaults to false.
                glow.add(new IntroScript.GlowKey(k.getFloat("f"), glow(k.get("glow")),
                        k.getBoolean("step", false)));
            }
        }

        // glowAsset is optional, but when present it must name an entry already read into glows.
        String glowPicture = L.getString("glowAsset", null);
        if (glowPicture != null && !glows.containsKey(glowPicture)) {
            throw new IllegalStateException("слой " + id + " ссылается на свечение " + glowPicture
                    + ", которого в шкале нет");
        }

        return new IntroScript.Layer(id, kind, source, L.getInt("from"), L.getInt("to"), clip,
                L.getBoolean("flipX", false), keys.toArray(new IntroScript.Key[0]),
                glow.toArray(new IntroScript.GlowKey[0]), glowPicture, glow(L.get("innerGlow")));
    }

    private static IntroScript.Glow glow(JsonValue g) {
        if (g == null || g.isNull()) {
            return null;
        }
        // Example: "#FF8000" parses to 0xFF8000, giving r = 255 / 255 = 1, g = 128 / 255 ≈ 0.502
        // and b = 0.
        int c = color(g.getString("color"));
        return new IntroScript.Glow(
                ((c >> 16) & 0xff) / 255f,
                ((c >> 8) & 0xff) / 255f,
                (c & 0xff) / 255f,
                g.getFloat("blur"),
                g.getFloat("strength"));
    }

    /** Цвет в шестнадцатеричной записи RRGGBB, с решёткой впереди или без. */
    static int color(String rgb) {
        String hex = rgb.startsWith("#") ? rgb.substring(1) : rgb;
        // Integer.parseInt throws NumberFormatException on an empty string or on non-hex
        // characters; six hex digits always fit in an int.
        return Integer.parseInt(hex, 16);
    }
}
