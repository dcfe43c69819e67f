/*
 * Persists one zoom factor for the full location map, normalized by MapZoomSetting.normalize on
 * read and write. The default of 1.0 is kept as no key at all.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.MapZoomSetting;

/** libGDX-настройки масштаба полной карты локации. */
public final class PreferencesMapZoomSetting implements MapZoomSetting {

    private static final String KEY = "map.location.zoom";

    private final Preferences prefs;

    public PreferencesMapZoomSetting(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public float factor() {
        try {
            // A value of the wrong type falls back to 1.0, and a stored value outside the allowed
            // range is normalized on the way out.
            return MapZoomSetting.normalize(this.prefs.getFloat(KEY, 1.0f));
        } catch (final ClassCastException | NumberFormatException ex) {
            return 1.0f;
        }
    }

    @Override
    public void factor(final float value) {
        final float normalized = MapZoomSetting.normalize(value);
        // This is an exact float comparison: only a normalized result of exactly 1.0f removes the
        // key, while something like 1.0001f is stored.
        if (normalized == 1.0f) {
            this.prefs.remove(KEY);
        } else {
            this.prefs.putFloat(KEY, normalized);
        }
        this.prefs.flush();
    }
}
