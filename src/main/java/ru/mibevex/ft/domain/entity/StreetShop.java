/*
 * Immutable snapshot of one shop as received at receivedAt, with owner, guild, mage and two
 * timers. capTime and safeTime hold their values at that moment. safeRemain, held and holdRemain
 * project them to a caller-supplied now by adding or subtracting the elapsed now - receivedAt.
 * Ownership is encoded only by ownerId: an empty string, which a null also becomes, means free,
 * and then held and holdRemain return 0.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Лавка на улице глобальной карты.
 *
 * <p>Пустой {@code ownerId} значит «лавка свободна».
 */
public final class StreetShop {

    private final int shopId;
    private final String ownerId;
    private final String ownerName;
    private final String guildName;
    private final int mageId;
    private final int capTime;
    private final int safeTime;
    private final long receivedAt;

    public StreetShop(int shopId, String ownerId, String ownerName,
                      String guildName, int mageId,
                      int capTime, int safeTime, long receivedAt) {
        this.shopId = shopId;
        // Mapping null to "" lets free() call isEmpty without a null check.
        this.ownerId = ownerId == null ? "" : ownerId;
        this.ownerName = ownerName == null ? "" : ownerName;
        this.guildName = guildName == null ? "" : guildName;
        this.mageId = mageId;
        this.capTime = capTime;
        this.safeTime = safeTime;
        this.receivedAt = receivedAt;
    }

    public int shopId() {
        return shopId;
    }

    public String ownerId() {
        return ownerId;
    }

    /** Лавка никому не принадлежит. */
    public boolean free() {
        return ownerId.isEmpty();
    }

    /** Лавка принадлежит игроку {@code actorId}. */
    public boolean ownedBy(String actorId) {
        // free() is checked first, so ownedBy("") on a free shop returns false instead of matching
        // the empty id.
        return !free() && ownerId.equals(actorId);
    }

    public String ownerName() {
        return ownerName;
    }

    public String guildName() {
        return guildName;
    }

    public int mageId() {
        return mageId;
    }

    public int capTime() {
        return capTime;
    }

    public int safeTime() {
        return safeTime;
    }

    /** Сколько ещё длится защита лавки, не меньше нуля. */
    public long safeRemain(long now) {
        // Example: safeTime 60000, receivedAt 100000 and now 130000 give 30000. At now 200000 the
        // value would be -40000, so it is clamped to 0.
        long remain = safeTime - (now - receivedAt);
        return remain >= 0 ? remain : 0;
    }

    /** Время удержания на момент {@code now}; у свободной лавки 0. */
    public long held(long now) {
        // Example: capTime 600000, receivedAt 1000 and now 61000 give 660000. A free shop gives 0
        // whatever the timers hold.
        return free() ? 0 : capTime + (now - receivedAt);
    }

    public long holdRemain(long now, StreetShopConfig config) {
        if (free() || config == null) {
            return 0;
        }
        // Not clamped, so the result is negative past the limit. Example: maxMinutes 30 gives
        // 1800000 ms; with held at 2000000 the result is -200000.
        return config.maxMillis() - held(now);
    }
}
