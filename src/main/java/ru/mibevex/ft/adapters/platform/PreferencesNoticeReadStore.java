/*
 * Persists one integer mark, read as 0 when never set. Unlike the other settings here, every value
 * is written as given, 0 included, and flushed.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.NoticeReadStore;

/**
 * Последнее прочитанное объявление поверх {@code Preferences} (libGDX-хранилища
 * настроек).
 */
public final class PreferencesNoticeReadStore implements NoticeReadStore {

    private static final String KEY = "notice.read";

    private final Preferences prefs;

    public PreferencesNoticeReadStore(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public int mark() {
        return this.prefs.getInteger(KEY, 0);
    }

    @Override
    public void mark(final int value) {
        this.prefs.putInteger(KEY, value);
        this.prefs.flush();
    }
}
