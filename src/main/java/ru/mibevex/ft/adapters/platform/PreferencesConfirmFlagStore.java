/*
 * Persists per-key suppression flags in libGDX Preferences, each under "confirm.skip." plus the
 * key. Only true is stored; clearing a flag removes its entry, so absence means not suppressed.
 * Each change is flushed at once.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import java.util.Set;

import ru.mibevex.ft.boundary.platform.ConfirmFlagStore;

/**
 * Флаги «не спрашивать снова» поверх {@code Preferences} (libGDX-хранилища
 * настроек).
 */
public final class PreferencesConfirmFlagStore implements ConfirmFlagStore {

    private static final String PREFIX = "confirm.skip.";

    private final Preferences prefs;

    public PreferencesConfirmFlagStore(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean suppressed(final String key) {
        // Rejecting an empty key keeps the bare prefix from ever being read as a flag.
        return key != null && !key.isEmpty() && this.prefs.getBoolean(PREFIX + key, false);
    }

    @Override
    public void suppress(final String key, final boolean value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        if (value) {
            this.prefs.putBoolean(PREFIX + key, true);
        } else {
            this.prefs.remove(PREFIX + key);
        }
        this.prefs.flush();
    }

    @Override
    public void clear() {
        // The key set is copied into an array first so that prefs.remove during the loop does not
        // change the collection being iterated.
        final Set<String> names = this.prefs.get().keySet();
        for (final String name : names.toArray(new String[0])) {
            // Only prefixed entries go, and other settings in the same Preferences stay.
            if (name.startsWith(PREFIX)) {
                this.prefs.remove(name);
            }
        }
        this.prefs.flush();
    }
}
