/*
 * Immutable snapshot of the shop the player holds, its fight log and the moment the snapshot was
 * received. capTime is the held time at receivedAt, and held and holdRemain extrapolate from it
 * using the caller's now. That means now must come from the same clock and unit as receivedAt.
 * holds() only checks streetId against NONE.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Удерживаемая игроком лавка и журнал боёв за неё. */
public final class StreetMine {

    /** Значение {@code streetId}, когда лавки нет. */
    public static final int NONE = -1;

    private final int streetId;
    private final int shopId;
    private final int capTime;
    private final int safeTime;
    private final List<StreetFight> fights;
    private final long receivedAt;

    public StreetMine(int streetId, int shopId, int capTime, int safeTime,
                      List<StreetFight> fights, long receivedAt) {
        this.streetId = streetId;
        this.shopId = shopId;
        this.capTime = capTime;
        this.safeTime = safeTime;
        // The fight list is copied and wrapped, so the caller's later edits do not show through. A
        // null list makes the copy throw NullPointerException.
        this.fights = Collections.unmodifiableList(new ArrayList<>(fights));
        this.receivedAt = receivedAt;
    }

    /** Игрок удерживает лавку. */
    public boolean holds() {
        return streetId != NONE;
    }

    public int streetId() {
        return streetId;
    }

    public int shopId() {
        return shopId;
    }

    public int capTime() {
        return capTime;
    }

    public int safeTime() {
        return safeTime;
    }

    public List<StreetFight> fights() {
        return fights;
    }

    /** Время удержания на момент {@code now}. */
    public long held(long now) {
        // Example: capTime 5000, receivedAt 1000 and now 4000 give 5000 + 3000 = 8000.
        return capTime + (now - receivedAt);
    }

    /** Сколько осталось до предела удержания; без конфигурации 0. */
    public long holdRemain(long now, StreetShopConfig config) {
        if (config == null) {
            return 0;
        }
        // holds() is not consulted, so a value is computed even when streetId is NONE. The result
        // goes negative once held passes the limit.
        return config.maxMillis() - held(now);
    }
}
