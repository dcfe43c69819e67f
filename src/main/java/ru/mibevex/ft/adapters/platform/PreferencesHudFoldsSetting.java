/*
 * Keeps three fold flags for the top, bottom and enemy-information HUD panels, each under its own
 * key and read with a false default. Every setter goes through put, and the store only ever holds
 * flags that are set.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.HudFoldsSetting;

/**
 * Флаги свёрнутости HUD поверх libGDX {@code Preferences}, сохраняющиеся между
 * сессиями.
 */
public final class PreferencesHudFoldsSetting implements HudFoldsSetting {

    private static final String TOP_KEY = "hud.foldedTop";
    private static final String BOTTOM_KEY = "hud.foldedBottom";
    private static final String ENEMY_INFORMATION_KEY = "hud.foldedEnemyInformation";

    private final Preferences prefs;

    public PreferencesHudFoldsSetting(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean top() {
        return this.prefs.getBoolean(TOP_KEY, false);
    }

    @Override
    public void top(final boolean value) {
        put(TOP_KEY, value);
    }

    @Override
    public boolean bottom() {
        return this.prefs.getBoolean(BOTTOM_KEY, false);
    }

    @Override
    public void bottom(final boolean value) {
        put(BOTTOM_KEY, value);
    }

    @Override
    public boolean enemyInformation() {
        return this.prefs.getBoolean(ENEMY_INFORMATION_KEY, false);
    }

    @Override
    public void enemyInformation(final boolean value) {
        put(ENEMY_INFORMATION_KEY, value);
    }

    /**
     * Removing the key for false keeps the default solely in the getters' false fallback, and each
     * call flushes immediately.
     */
    private void put(final String key, final boolean value) {
        if (value) {
            this.prefs.putBoolean(key, true);
        } else {
            this.prefs.remove(key);
        }
        this.prefs.flush();
    }
}
