/*
 * Immutable description of one guild buff: id, icon, minutes, tooltip text and price. A null icon
 * or tip is stored as an empty string, so those getters never return null.
 */
package ru.mibevex.ft.domain.entity;

public final class GuildBuff {
    private final int id, minutes, price;
    private final String icon, tip;

    public GuildBuff(int id, String icon, int minutes, String tip, int price) {
        this.id = id; this.icon = icon == null ? "" : icon; this.minutes = minutes;
        this.tip = tip == null ? "" : tip; this.price = price;
    }

    public int id() { return id; }
    public String icon() { return icon; }
    public int minutes() { return minutes; }
    public String tip() { return tip; }
    public int price() { return price; }
}
