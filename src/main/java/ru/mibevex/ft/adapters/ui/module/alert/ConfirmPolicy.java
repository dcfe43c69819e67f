package ru.mibevex.ft.adapters.ui.module.alert;

import ru.mibevex.ft.boundary.platform.ConfirmFlagStore;

/** Decides for named operations whether ConfirmWindow asks, backed by a ConfirmFlagStore. */
public final class ConfirmPolicy {
    private final ConfirmFlagStore store;

    public ConfirmPolicy(ConfirmFlagStore store) {
        this.store = store;
    }
    public static boolean named(String key) {
        return key != null && !key.isEmpty();
    }
    /** "Should I ask?": false - don't ask, act instead. Unnamed key - always ask. */
    public boolean asks(String key) {
        // A null or empty key is never looked up in the store.
        return !named(key) || !store.suppressed(key);
    }
    /** Should a "don't ask again" checkbox be added: only for named keys. */
    public boolean offersCheckbox(String key) {
        return named(key);
    }
    public void remember(String key, boolean dontAskAgain) {
        // Unnamed keys are never stored, matching asks(), which always asks for them.
        if (!named(key)) return;
        store.suppress(key, dontAskAgain);
    }
    /** Forgets every "don't ask again" mark. */
    public void reset() {
        store.clear();
    }
}
