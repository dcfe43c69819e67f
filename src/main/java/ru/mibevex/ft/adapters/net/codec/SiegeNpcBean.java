/*
 * One NPC entry read by SiegeNpcsDecoder: an id plus current and maximum hp.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class SiegeNpcBean {
    public String npcId = "";
    public long hp;
    public long maxHp;
}
