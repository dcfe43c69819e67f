/*
 * Reads and writes a login and password pair as two strings in Preferences, returning empty
 * strings when nothing was saved.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.CredentialStore;

/**
 * Учётные данные поверх {@code Preferences} (libGDX-хранилища настроек).
 */
public final class PreferencesCredentialStore implements CredentialStore {

    private static final String KEY_LOGIN = "username";
    private static final String KEY_PASSWORD = "password";

    private final Preferences prefs;

    public PreferencesCredentialStore(final Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public String login() {
        return this.prefs.getString(KEY_LOGIN, "");
    }

    @Override
    public String password() {
        return this.prefs.getString(KEY_PASSWORD, "");
    }

    @Override
    public void save(final String login, final String password) {
        // Both values are put before a single flush, so they are persisted together.
        this.prefs.putString(KEY_LOGIN, login);
        this.prefs.putString(KEY_PASSWORD, password);
        this.prefs.flush();
    }
}
