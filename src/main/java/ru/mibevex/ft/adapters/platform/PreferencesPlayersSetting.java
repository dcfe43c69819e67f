package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.PlayersSetting;

/**
 * «Игроки: Вкл/Выкл» поверх {@code Preferences}. Хранится инвертированно:
 * значение по умолчанию — включено (игроки видны), поэтому ключ выставляется
 * только в {@code false} (включено — не замусоривает хранилище).
 */
public final class PreferencesPlayersSetting implements PlayersSetting {

    private static final String KEY = "players.on";

    private final Preferences prefs;

    public PreferencesPlayersSetting(final Preferences prefs) {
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
}
