/*
 * Mutable shop record that StreetInfoDecoder fills. The three strings default to empty rather than
 * null.
 */
package ru.mibevex.ft.adapters.net.codec;

/** Запись лавки в списке улицы. */
public final class StreetShopBean {
    public int shopId;
    public String ownerId = "";
    public String ownerName = "";
    public String guildName = "";
    public int mageId;
    public int capTime;
    public int safeTime;
}
