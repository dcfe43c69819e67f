/*
 * One fight entry in the list read by SiegeNpcsDecoder; names default to empty.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class SiegeFightBean {
    public long id;
    public String attackerName = "";
    public String defenderName = "";
    public int winner;
}
