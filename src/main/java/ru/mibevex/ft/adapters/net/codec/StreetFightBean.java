/*
 * Mutable record that StreetMyInfoDecoder fills, one per fight-history entry. time is its only
 * long field.
 */
package ru.mibevex.ft.adapters.net.codec;

/** Запись истории боёв квартала. */
public final class StreetFightBean {
    public int mode;
    public String name = "";
    public int money;
    public long time;
    public int streetId;
    public int shopId;
}
