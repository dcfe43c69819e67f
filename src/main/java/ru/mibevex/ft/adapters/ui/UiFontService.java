/*
 * Owns the built-in mail, scene, chat and chat-input bitmap fonts and scales them from
 * UiFontSetting. When ChatFontSource supports it and a font path is saved, it generates raster
 * replacements from that file for the tracked base fonts. Replacements sit in a pool keyed by
 * FontKey, which combines base font identity with size and render settings; resolve maps a base
 * font and scope to its replacement or back to the base. apply rebuilds scales and the pool after
 * settings change, and chooseFont loads and saves a new file. The revision counter grows whenever
 * resolved fonts may differ, so UiFontScopes knows to re-resolve; a path that failed is not
 * retried until a different one is saved.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import ru.mibevex.ft.boundary.platform.ChatFontSource;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.platform.UiFontSetting;

public final class UiFontService implements Disposable {

    private final UiFontSetting settings;
    private final ChatFontSource source;
    private final BitmapFont mail;
    private final BitmapFont scene;
    private final BitmapFont defaultChat;
    private final BitmapFont defaultInput;
    /**
     * Holds every base font ever resolved, with the scopes it was asked for. Fonts are compared by
     * identity, and wantedKeys reads this map so apply can pregenerate replacements for fonts
     * beyond the four defaults.
     */
    private final Map<BitmapFont, EnumSet<UiFontScope>> originals = new IdentityHashMap<BitmapFont, EnumSet<UiFontScope>>();
    /**
     * replacePool replaces this map as a whole, and each ResolvedFont is disposed when it is
     * dropped from the pool.
     */
    private Map<FontKey, ResolvedFont> pool = new LinkedHashMap<FontKey, ResolvedFont>();
    private int revision;
    private boolean disposed;
    /**
     * Path the pool was built from, empty when no custom font is loaded. resolve returns
     * replacements only while the saved path equals this one.
     */
    private String loadedPath = "";
    /**
     * Last path that failed to load. While it equals the saved path, apply and resolve use base
     * fonts instead of retrying.
     */
    private String failedPath = "";
    private String error = "";

    public UiFontService(UiFontSetting settings, ChatFontSource source) {
        this.settings = settings;
        this.source = source == null ? ChatFontSource.NONE : source;
        this.mail = open("font/ui12.fnt");
        // scene and defaultChat open the same file as separate instances, so each can carry its
        // own scale.
        this.scene = open("font/chat14.fnt");
        this.scene.setUseIntegerPositions(false);
        this.defaultChat = open("font/chat14.fnt");
        this.defaultInput = open("font/chat16.fnt");
        this.defaultChat.setUseIntegerPositions(false);
        this.defaultInput.setUseIntegerPositions(false);
        // Tracking the defaults up front gives wantedKeys their scopes; apply then sets the first
        // scales and builds the pool.
        track(defaultChat, UiFontScope.CHAT);
        track(defaultInput, UiFontScope.CHAT);
        track(mail, UiFontScope.MAIL);
        track(scene, UiFontScope.SCENE);
        apply();
    }

    public UiFontSetting settings() {
        return settings;
    }

    public int revision() {
        return revision;
    }

    public BitmapFont mailFont() {
        return resolve(UiFontScope.MAIL, mail);
    }

    public BitmapFont sceneFont() {
        return resolve(UiFontScope.SCENE, scene);
    }

    public BitmapFont chatFont() {
        return resolve(UiFontScope.CHAT, defaultChat);
    }

    public BitmapFont chatInputFont() {
        return resolve(UiFontScope.CHAT, defaultInput);
    }

    public boolean customFontSupported() {
        return source.supported();
    }

    public boolean customChatFontSupported() {
        return customFontSupported();
    }

    public String lastError() {
        return error;
    }

    public String chatFontName() {
        return selectedFontName();
    }

    /**
     * Returns the text after the last slash or backslash, so "/fonts/A.ttf" gives "A.ttf". It
     * falls back to a fixed default name when nothing is loaded or when the loaded path is also
     * the failed one.
     */
    public String selectedFontName() {
        if (loadedPath.isEmpty() || loadedPath.equals(failedPath)) {
            return "Noto Sans SemiBold";
        }
        int slash = Math.max(loadedPath.lastIndexOf('/'), loadedPath.lastIndexOf('\\'));
        return loadedPath.substring(slash + 1);
    }

    /**
     * Follows the original links of ResolvedFont wrappers down to a base font; null stays null.
     */
    public BitmapFont originalFont(BitmapFont font) {
        BitmapFont result = font;
        while (result instanceof ResolvedFont) {
            result = ((ResolvedFont) result).original;
        }
        return result;
    }

    public BitmapFont resolve(UiFontScope scope, BitmapFont font) {
        BitmapFont original = originalFont(font);
        if (original == null || disposed || !source.supported()) {
            return original;
        }
        FontKey key = FontKey.of(original);
        if (key == null) {
            return original;
        }
        // Tracking happens before the enabled check, so a scope switched on later is already known
        // to wantedKeys.
        track(original, scope);
        String path = savedPath();
        // resolve never loads a new path itself. It serves only the path that apply or chooseFont
        // already loaded, and only for scopes with the custom font enabled.
        if (!settings.customFontEnabled(scope) || path.isEmpty() || !path.equals(loadedPath) || path.equals(failedPath)) {
            return original;
        }
        ResolvedFont cached = pool.get(key);
        if (cached != null) {
            return cached;
        }
        // A key missing from the pool, such as a base font first seen after the pool was built, is
        // generated on demand. On failure the path is marked failed and revision is bumped, so
        // scoped actors fall back to base fonts.
        try {
            cached = generate(path, key);
            pool.put(key, cached);
            return cached;
        } catch (RuntimeException generationError) {
            failedPath = path;
            error = failureMessage(generationError);
            revision++;
            return original;
        }
    }

    public void apply() {
        if (disposed) {
            return;
        }
        revision++;
        // Each scale is the clamped setting divided by a fixed base size: chat size 14 gives 14/28
        // = 0.5 for chat, and inputSize 16/32 = 0.5 for input. New scales change each font's
        // FontKey, so the pool below is rebuilt for the new keys.
        mail.getData().setScale(UiFontSetting.clamp(settings.mailSize()) / 12f);
        scene.getData().setScale(UiFontSetting.clamp(settings.sceneSize()) / 28f);
        int chatSize = UiFontSetting.clamp(settings.chatSize());
        defaultChat.getData().setScale(chatSize / 28f);
        defaultInput.getData().setScale(inputSize(chatSize) / 32f);

        // Without support or a saved path, the pool is dropped and any failure state is cleared.
        String path = source.supported() ? savedPath() : "";
        if (path.isEmpty()) {
            releasePool();
            failedPath = "";
            error = "";
            return;
        }
        // A path that already failed is not retried. The method falls through to releasePool, as
        // it also does after a new failure, leaving base fonts in use.
        if (!path.equals(failedPath)) {
            try {
                // force is false, so entries whose key is unchanged are reused when the path
                // matches loadedPath instead of being regenerated.
                replacePool(path, wantedKeys(), false);
                failedPath = "";
                error = "";
                return;
            } catch (RuntimeException failure) {
                failedPath = path;
                error = failureMessage(failure);
            }
        }
        releasePool();
    }

    public void chooseChatFont(Consumer<String> status) {
        chooseFont(status);
    }

    public void chooseFont(Consumer<String> status) {
        if (disposed) {
            return;
        }
        // choose reports either a path or an error message, and both callbacks recheck disposed
        // before touching state. An empty or blank path counts as a cancel and reports an empty
        // status.
        source.choose(path -> {
            if (disposed) {
                return;
            }
            if (path == null || path.trim().isEmpty()) {
                if (!disposed) {
                    status.accept("");
                }
                return;
            }
            String selected = path.trim();
            try {
                Set<FontKey> keys = wantedKeys();
                // With no scope enabled there are no wanted keys, so the chat and input fonts are
                // generated only to prove the file loads, then disposed. loadedPath still records
                // the file, so later resolves can generate on demand.
                if (keys.isEmpty()) {
                    keys.add(FontKey.of(defaultChat));
                    keys.add(FontKey.of(defaultInput));
                    replacePool(selected, keys, true);
                    disposeFonts(pool);
                    pool.clear();
                } else {
                    replacePool(selected, keys, true);
                }
                // The path is saved only after loading succeeds, and force regenerates every entry
                // even when the path equals the loaded one. On failure nothing is saved and the
                // previous pool stays.
                settings.chatFontPath(selected);
                failedPath = "";
                error = "";
                revision++;
                status.accept("Выбран шрифт: " + selectedFontName());
            } catch (RuntimeException failure) {
                error = failureMessage(failure);
                status.accept(error);
            }
        }, message -> {
            if (!disposed) {
                error = message;
                status.accept(message);
            }
        });
    }

    public void resetChatFont() {
        resetFont();
    }

    public void resetFont() {
        if (disposed) {
            return;
        }
        // Clearing the saved path makes apply release the pool and clear the failure state.
        settings.chatFontPath("");
        apply();
    }

    /**
     * The EnumSet for each font collects every scope it was resolved under.
     */
    private void track(BitmapFont font, UiFontScope scope) {
        EnumSet<UiFontScope> scopes = originals.get(font);
        if (scopes == null) {
            originals.put(font, EnumSet.of(scope));
        } else {
            scopes.add(scope);
        }
    }

    /**
     * The four defaults come first, then every tracked font. The LinkedHashSet drops duplicate
     * keys, so a default that is also in originals is added only once.
     */
    private Set<FontKey> wantedKeys() {
        Set<FontKey> result = new LinkedHashSet<FontKey>();
        addWanted(result, defaultChat);
        addWanted(result, defaultInput);
        addWanted(result, mail);
        addWanted(result, scene);
        for (BitmapFont font : originals.keySet()) {
            addWanted(result, font);
        }
        return result;
    }

    /**
     * A font contributes one key if any of its scopes has the custom font enabled. A font whose
     * name FontKey cannot parse contributes nothing.
     */
    private void addWanted(Set<FontKey> keys, BitmapFont font) {
        for (UiFontScope scope : originals.get(font)) {
            if (settings.customFontEnabled(scope)) {
                FontKey key = FontKey.of(font);
                if (key != null) {
                    keys.add(key);
                }
                return;
            }
        }
    }

    /**
     * The new map is fully built before the swap. On a generation error only the fonts created in
     * this call are disposed, and the current pool and loadedPath stay as they were.
     */
    private void replacePool(String path, Set<FontKey> keys, boolean force) {
        Map<FontKey, ResolvedFont> next = new LinkedHashMap<FontKey, ResolvedFont>();
        Map<FontKey, ResolvedFont> created = new LinkedHashMap<FontKey, ResolvedFont>();
        boolean reuse = !force && path.equals(loadedPath);
        try {
            for (FontKey key : keys) {
                ResolvedFont font = reuse ? pool.get(key) : null;
                if (font == null) {
                    font = generate(path, key);
                    created.put(key, font);
                }
                next.put(key, font);
            }
        } catch (RuntimeException generationError) {
            disposeFonts(created);
            throw generationError;
        }
        Map<FontKey, ResolvedFont> old = pool;
        pool = next;
        loadedPath = path;
        // An old entry is disposed only when the new map does not hold that same instance, which
        // keeps reused fonts alive.
        for (Map.Entry<FontKey, ResolvedFont> entry : old.entrySet()) {
            if (next.get(entry.getKey()) != entry.getValue()) {
                entry.getValue().dispose();
            }
        }
    }

    /**
     * The raster size comes from the key, and scale, markup and integer settings come from the
     * base font's state when the key was made, so the replacement draws at the same scale. The
     * replacement also takes the base font's name, and the loaded font is disposed if any of these
     * steps throws.
     */
    private ResolvedFont generate(String path, FontKey key) {
        BitmapFont generated = source.loadRaster(path, key.raster);
        try {
            generated.getData().setScale(key.scaleX, key.scaleY);
            generated.getData().markupEnabled = key.markup;
            generated.getData().name = key.original.getData().name;
            generated.setUseIntegerPositions(key.integer);
            return new ResolvedFont(generated, key.original);
        } catch (RuntimeException failure) {
            generated.dispose();
            throw failure;
        }
    }

    private String savedPath() {
        String value = settings.chatFontPath();
        return value == null ? "" : value.trim();
    }

    /**
     * Rounds chatSize × 16 / 14, so 14 gives 16 and 21 gives 24.
     */
    private static int inputSize(int chatSize) {
        return Math.round(chatSize * 16f / 14f);
    }

    /**
     * Uses the exception's message when there is one, otherwise a generic prompt to choose another
     * file.
     */
    private static String failureMessage(RuntimeException failure) {
        String detail = failure.getMessage();
        return "Не удалось открыть шрифт. " + (detail == null ? "Выберите другой файл." : detail);
    }

    /**
     * Linear filtering is set on every page texture because these fonts are drawn at fractional
     * scales such as 0.5.
     */
    private static BitmapFont open(String path) {
        BitmapFont font = UiFonts.open(path);
        for (TextureRegion region : font.getRegions()) {
            region.getTexture().setFilter(
                    Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
        }
        return font;
    }

    private static void disposeFonts(Map<FontKey, ResolvedFont> fonts) {
        for (ResolvedFont font : fonts.values()) {
            font.dispose();
        }
    }

    /**
     * Emptying loadedPath stops resolve from returning replacements until a pool is built again.
     */
    private void releasePool() {
        disposeFonts(pool);
        pool.clear();
        loadedPath = "";
    }

    @Override
    public void dispose() {
        // Repeated calls do nothing. Afterwards apply, chooseFont and resetFont return early, and
        // resolve hands back the base font.
        if (disposed) {
            return;
        }
        disposed = true;
        releasePool();
        originals.clear();
        mail.dispose();
        scene.dispose();
        defaultChat.dispose();
        defaultInput.dispose();
    }

    /**
     * Identifies one replacement by the base font's identity, the raster size parsed from its
     * name, and its scale, markup and integer-position settings at creation. These settings are
     * snapshots, so rescaling the base font in apply yields a different key.
     */
    private static final class FontKey {
        final BitmapFont original;
        final int raster;
        final float scaleX;
        final float scaleY;
        final boolean markup;
        final boolean integer;

        private FontKey(BitmapFont original, int raster) {
            this.original = original;
            this.raster = raster;
            this.scaleX = original.getData().scaleX;
            this.scaleY = original.getData().scaleY;
            this.markup = original.getData().markupEnabled;
            this.integer = original.usesIntegerPositions();
        }

        /**
         * Parses the data name as set by UiFonts.open: "chat14" has prefix chat, so start is 4 and
         * the factor 2, giving digits "14" and raster 28. "ui12" gives 12 with factor 1, and the
         * digits may be followed by nothing, '_', '.' or exactly "bold". Other names, sizes
         * outside 1..512 and non-finite or non-positive scales give null.
         */
        static FontKey of(BitmapFont font) {
            String resource = font.getData().name;
            if (resource == null) {
                return null;
            }
            int slash = Math.max(resource.lastIndexOf('/'), resource.lastIndexOf('\\'));
            String name = resource.substring(slash + 1);
            int start;
            int dpi;
            if (name.startsWith("ui")) {
                start = 2;
                dpi = 1;
            } else if (name.startsWith("caption")) {
                start = 7;
                dpi = 1;
            } else if (name.startsWith("hud")) {
                start = 3;
                dpi = 2;
            } else if (name.startsWith("chat") || name.startsWith("shop")) {
                start = 4;
                dpi = 2;
            } else {
                return null;
            }
            int end = start;
            while (end < name.length() && name.charAt(end) >= '0' && name.charAt(end) <= '9') {
                end++;
            }
            if (end == start) {
                return null;
            }
            if (end < name.length()
                    && name.charAt(end) != '_'
                    && name.charAt(end) != '.'
                    && !name.substring(end).equals("bold")) {
                return null;
            }
            // A digit run too long for an int throws here and is mapped to null.
            try {
                int size = Integer.parseInt(name.substring(start, end));
                if (size <= 0 || size > 512) {
                    return null;
                }
                if (!Float.isFinite(font.getData().scaleX)
                        || !Float.isFinite(font.getData().scaleY)
                        || font.getData().scaleX <= 0f
                        || font.getData().scaleY <= 0f) {
                    return null;
                }
                return new FontKey(font, size * dpi);
            } catch (NumberFormatException invalid) {
                return null;
            }
        }

        /**
         * Compares the base font by identity plus every captured field, which matches hashCode's
         * use of identityHashCode and float bits.
         */
        @Override
        public boolean equals(Object value) {
            if (!(value instanceof FontKey)) {
                return false;
            }
            FontKey other = (FontKey) value;
            return original == other.original
                    && raster == other.raster
                    && scaleX == other.scaleX
                    && scaleY == other.scaleY
                    && markup == other.markup
                    && integer == other.integer;
        }

        @Override
        public int hashCode() {
            int result = System.identityHashCode(original);
            result = 31 * result + raster;
            result = 31 * result + Float.floatToIntBits(scaleX);
            result = 31 * result + Float.floatToIntBits(scaleY);
            result = 31 * result + (markup ? 1 : 0);
            return 31 * result + (integer ? 1 : 0);
        }
    }

    /**
     * A BitmapFont built on the generated font's data and page regions. It keeps a link to the
     * base font so originalFont can unwrap it, and its dispose is forwarded once to the generated
     * font.
     */
    private static final class ResolvedFont extends BitmapFont {
        final BitmapFont generated;
        final BitmapFont original;
        private boolean disposed;

        ResolvedFont(BitmapFont generated, BitmapFont original) {
            super(generated.getData(), generated.getRegions(), generated.usesIntegerPositions());
            this.generated = generated;
            this.original = original;
        }

        @Override
        public void dispose() {
            if (disposed) {
                return;
            }
            disposed = true;
            generated.dispose();
        }
    }
}
