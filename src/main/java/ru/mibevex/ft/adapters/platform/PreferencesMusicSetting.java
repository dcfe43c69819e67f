/*
 * Keeps two independent music values in the same Preferences, the on flag and a volume in the
 * range 1 to 100. Each setter flushes immediately.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.MusicSetting;

/**
 * «Музыка: Вкл/Выкл» поверх {@code Preferences}. Хранится инвертированно:
 * значение по умолчанию — включено, поэтому ключ выставляется только в
 * {@code false} (включена — не замусоривает хранилище).
 */
public final class PreferencesMusicSetting implements MusicSetting {

    private static final String KEY = "music.on";
    private static final String VOLUME_KEY = "music.volume";

    private final Preferences prefs;

    public PreferencesMusicSetting(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean on() {
        return this.prefs.getBoolean(KEY, true);
    }

    @Override
    public void on(final boolean value) {
        if (value) {
            this.prefs.remove(KEY);
        } else {
            this.prefs.putBoolean(KEY, false);
        }
        this.prefs.flush();
    }

    @Override
    public int volume() {
        try {
            // Clamped on read too: a stored 0 reads as 1, 250 reads as 100, and a non-integer
            // value reads as 100.
            return Math.max(1, Math.min(100, this.prefs.getInteger(VOLUME_KEY, 100)));
        } catch (ClassCastException | NumberFormatException e) {
            return 100;
        }
    }

    @Override
    public void volume(final int value) {
        // Zero cannot be stored: volume(0) writes 1, and volume(150) clamps to 100 and removes the
        // key.
        final int normalized = Math.max(1, Math.min(100, value));
        if (normalized == 100) {
            this.prefs.remove(VOLUME_KEY);
        } else {
            this.prefs.putInteger(VOLUME_KEY, normalized);
        }
        this.prefs.flush();
    }
}
