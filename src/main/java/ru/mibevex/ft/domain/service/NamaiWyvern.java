/*
 * Constants for the Namai wyvern enemy and its heart item, with a check matching a kind-1 entity
 * that uses the wyvern avatar.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.LocationEntity;

public final class NamaiWyvern {
    public static final int AVATAR = 200003;
    public static final int HEART = 12009;
    public static final int ACHIEVEMENT = 110;

    private NamaiWyvern() {
    }

    public static boolean isWyvern(LocationEntity entity) {
        return entity != null && entity.kind == 1 && entity.avatarId == AVATAR;
    }
}
