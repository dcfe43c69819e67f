/*
 * Keeps suppressed keys in a set held only for the life of the process, with nothing persisted.
 */
package ru.mibevex.ft.adapters.platform;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.platform.ConfirmFlagStore;

/**
 * Набор флагов в памяти процесса.
 */
public final class MemoryConfirmFlagStore implements ConfirmFlagStore {

    private final Set<String> suppressed = new HashSet<>();

    @Override
    public boolean suppressed(final String key) {
        // An empty key is never added by suppress, so it reads as false as well.
        return key != null && this.suppressed.contains(key);
    }

    @Override
    public void suppress(final String key, final boolean value) {
        // Null and empty keys are dropped, so they can never enter the set.
        if (key == null || key.isEmpty()) {
            return;
        }
        if (value) {
            this.suppressed.add(key);
        } else {
            this.suppressed.remove(key);
        }
    }

    @Override
    public void clear() {
        this.suppressed.clear();
    }
}
