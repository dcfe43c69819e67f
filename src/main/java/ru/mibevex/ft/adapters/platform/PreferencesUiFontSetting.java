/*
 * Persists text readability options: a custom-font switch per UiFontScope, sizes for mail, chat
 * and scene, and a chat font file path. Each value is stored only when it differs from its default
 * (custom font on for CHAT only; sizes 12, 14 and 12; empty path), so removing a key restores the
 * default. customFontEnabled, size and chatFontPath catch RuntimeException and return the default,
 * so a key holding the wrong type reads as unset. Every setter flushes.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.platform.UiFontSetting;

/**
 * Настройки читаемости текста поверх libGDX
 * {@code Preferences}.
 */
public final class PreferencesUiFontSetting implements UiFontSetting {

    private static final String MAIL = "ui.font.mail";
    private static final String CHAT = "ui.font.chat";
    private static final String CHAT_FILE = "ui.font.chatFile";
    private static final String SCENE = "ui.font.scene";

    private final Preferences preferences;

    public PreferencesUiFontSetting(final Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean customFontEnabled(final UiFontScope scope) {
        /* По умолчанию свой шрифт включён только в чате. */
        final boolean fallback = scope == UiFontScope.CHAT;
        try {
            // The key comes from scope.key(); a scope whose key() is "x" reads "ui.font.custom.x".
            return this.preferences.getBoolean("ui.font.custom." + scope.key(), fallback);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    @Override
    public void customFontEnabled(final UiFontScope scope, final boolean enabled) {
        final String key = "ui.font.custom." + scope.key();
        final boolean fallback = scope == UiFontScope.CHAT;
        // CHAT true or any other scope false removes the key, while CHAT false or another scope
        // true writes the value.
        if (enabled == fallback) {
            this.preferences.remove(key);
        } else {
            this.preferences.putBoolean(key, enabled);
        }
        this.preferences.flush();
    }

    @Override
    public int mailSize() {
        return size(MAIL, 12);
    }

    @Override
    public void mailSize(final int value) {
        putSize(MAIL, value, 12);
    }

    @Override
    public int chatSize() {
        return size(CHAT, 14);
    }

    @Override
    public void chatSize(final int value) {
        putSize(CHAT, value, 14);
    }

    @Override
    public int sceneSize() {
        return size(SCENE, 12);
    }

    @Override
    public void sceneSize(final int value) {
        putSize(SCENE, value, 12);
    }

    @Override
    public String chatFontPath() {
        try {
            // Trimmed on read as well, so the caller gets no surrounding spaces even from a
            // hand-edited entry.
            return this.preferences.getString(CHAT_FILE, "").trim();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    @Override
    public void chatFontPath(final String value) {
        // Null, empty and blank input all clear the path, so chatFontPath("   ") removes the key.
        final String normalized = value == null ? "" : value.trim();
        if (normalized.isEmpty()) {
            this.preferences.remove(CHAT_FILE);
        } else {
            this.preferences.putString(CHAT_FILE, normalized);
        }
        this.preferences.flush();
    }

    private int size(final String key, final int fallback) {
        try {
            // A stored value is clamped on read, but the fallback returned after an exception is
            // not passed through clamp.
            return UiFontSetting.clamp(this.preferences.getInteger(key, fallback));
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private void putSize(final String key, final int value, final int fallback) {
        final int normalized = UiFontSetting.clamp(value);
        // The clamped value is compared with the default: chatSize(14) removes the key, and so
        // does any input that clamp turns into 14.
        if (normalized == fallback) {
            this.preferences.remove(key);
        } else {
            this.preferences.putInteger(key, normalized);
        }
        this.preferences.flush();
    }
}
