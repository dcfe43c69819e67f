/*
 * Pairs a guide book module id with one of four state codes. claimable is true only in
 * STATE_ALLOW. selectable is true in every state except STATE_NO_ACTIVE, so a module in
 * STATE_WILL_OPEN or STATE_ALREADY can be selected but not claimed.
 */
package ru.mibevex.ft.domain.entity;

public final class GuideBookEntry {
    public static final int STATE_ALLOW = 0;
    public static final int STATE_WILL_OPEN = 1;
    public static final int STATE_NO_ACTIVE = 2;
    public static final int STATE_ALREADY = 3;

    private final int moduleId;
    private final int state;

    public GuideBookEntry(int moduleId, int state) {
        this.moduleId = moduleId;
        this.state = state;
    }

    public int moduleId() {
        return moduleId;
    }

    public int state() {
        return state;
    }

    public boolean claimable() {
        return state == STATE_ALLOW;
    }

    public boolean selectable() {
        return state != STATE_NO_ACTIVE;
    }
}
