package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.RoadSign;

/** Шахта Западного ельника: карты, аватары и сущности, по которым её распознаём. */
public final class WesternSpruceMine {
    /**
     * SURFACE lies outside FIRST..LAST, so contains() is false for it.
     */
    public static final int SURFACE = 32193;
    public static final int FIRST = 32195;
    public static final int LAST = 32197;

    /** Аватары машины и кристаллов. */
    public static final int MACHINE = 200033;
    public static final int SMALL = 200031;
    public static final int MEDIUM = 200032;
    /** Ящеры шахты, от разведчика до шамана. */
    public static final int SCOUT = 200040;
    public static final int SOLDIER_DAGGER = 200041;
    public static final int SOLDIER_CLUB = 200042;
    public static final int SOLDIER_SWORD = 200043;
    public static final int CHIEF = 200044;
    public static final int SHAMAN = 200045;

    private WesternSpruceMine() {
    }

    /** Карта относится к шахте (FIRST..LAST). */
    public static boolean contains(int mapId) {
        return mapId >= FIRST && mapId <= LAST;
    }

    public static boolean lizardman(int avatarId) {
        // The range is inclusive, covering all six ids SCOUT..SHAMAN.
        return avatarId >= SCOUT && avatarId <= SHAMAN;
    }

    /** Указатель на поверхности, ведущий на первую карту шахты. */
    public static boolean entrance(int mapId, RoadSign road) {
        return mapId == SURFACE && road != null && road.destinations().contains(FIRST);
    }

    /** Сторона машины по её ключу: 0 или 1; -1 — не машина шахты. */
    public static int machineSide(int mapId, LocationKey key) {
        // serverId must equal "continent" exactly. key.id must be non-null.
        if (!contains(mapId) || key == null || !"continent".equals(key.serverId)) {
            return -1;
        }
        // Map 32196 with id "mine-machine/32196/0" gives side 0. Any other suffix gives -1.
        String prefix = "mine-machine/" + mapId + "/";
        if (key.id.equals(prefix + "0")) {
            return 0;
        }
        if (key.id.equals(prefix + "1")) {
            return 1;
        }
        return -1;
    }

    /** Объект с аватаром машины. */
    public static boolean machine(LocationEntity location) {
        // location must be non-null. Both kind and avatar must match.
        return location.kind == 3 && location.avatarId == MACHINE;
    }

    /** Стражник шахты. */
    public static boolean guard(LocationEntity location) {
        // key is dereferenced only after the kind check passes, so key must be non-null for kind
        // 4.
        return location.kind == 4 && location.key.id.startsWith("mine-guard/");
    }

    public static boolean caravan(LocationEntity location) {
        return location.kind == 2
                && location.key.id.startsWith("caravan_mine_");
    }

    /** Цели гильдии в шахте: машина, стражник или караван. */
    public static boolean guildTarget(LocationEntity location) {
        // machine() never reads key. guard() and caravan() read it only for kinds 4 and 2.
        return machine(location) || guard(location) || caravan(location);
    }

    /** Малый или средний кристалл. */
    public static boolean crystal(int avatarId) {
        return avatarId == SMALL || avatarId == MEDIUM;
    }
}
