/*
 * Stores one percent scale per HudScalePart in Preferences, under a key chosen by key. Reads and
 * writes both pass through HudScaleValues.normalizePercent. The default of 100 is stored as the
 * absence of a key. reset removes the key for every part.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.platform.HudScaleValues;

/** Libgdx-настройки масштаба HUD. */
public final class PreferencesHudScaleSetting implements HudScaleSetting {

    private final Preferences prefs;

    public PreferencesHudScaleSetting(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public int percent(final HudScalePart part) {
        try {
            // Normalizing on read as well corrects a value that was written outside the allowed
            // range.
            return HudScaleValues.normalizePercent(this.prefs.getInteger(key(part), 100));
        } catch (final ClassCastException | NumberFormatException ex) {
            return 100;
        }
    }

    @Override
    public void percent(final HudScalePart part, final int value) {
        final int normalized = HudScaleValues.normalizePercent(value);
        // The check runs after normalization, so any input that normalizePercent maps to 100
        // removes the key instead of storing it.
        if (normalized == 100) {
            this.prefs.remove(key(part));
        } else {
            this.prefs.putInteger(key(part), normalized);
        }
        this.prefs.flush();
    }

    @Override
    public void reset() {
        // Removes every part's key, then flushes once.
        for (final HudScalePart part : HudScalePart.values()) {
            this.prefs.remove(key(part));
        }
        this.prefs.flush();
    }

    private static String key(final HudScalePart part) {
        return switch (part) {
            case INTERFACE -> "hud.scale.interface";
            case CHAT -> "hud.scale.chat";
            case BOTTOM -> "hud.scale.bottom";
            case TOP -> "hud.scale.top";
            case AVATAR -> "hud.scale.avatar";
            case MAP -> "hud.scale.map";
            // An enum constant missing from this switch makes percent, percent(part, value) and
            // reset throw.
            default -> throw new IllegalArgumentException("Unknown HUD group: " + part);
        };
    }
}
