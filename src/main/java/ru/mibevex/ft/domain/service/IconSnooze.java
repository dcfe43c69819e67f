/*
 * Keeps a per-key mute deadline thirty minutes after snooze. flashing reports a live condition
 * unless it is muted. A condition that has ended clears its deadline, so the next time it turns
 * live it flashes at once.
 */
package ru.mibevex.ft.domain.service;

import java.util.HashMap;
import java.util.Map;

public final class IconSnooze {

    public static final long SNOOZE_MS = 30 * 60 * 1000L;

    private final Map<String, Long> until = new HashMap<String, Long>();

    public void snooze(String iconKey, long nowMs) {
        until.put(iconKey, nowMs + SNOOZE_MS);
    }

    public boolean muted(String iconKey, long nowMs) {
        Long deadline = until.get(iconKey);
        // The deadline is exclusive: at nowMs equal to the deadline the key is no longer muted.
        return deadline != null && nowMs < deadline.longValue();
    }

    public boolean flashing(String iconKey, boolean conditionLive, long nowMs) {
        if (!conditionLive) {
            until.remove(iconKey);
            return false;
        }
        return !muted(iconKey, nowMs);
    }
}
