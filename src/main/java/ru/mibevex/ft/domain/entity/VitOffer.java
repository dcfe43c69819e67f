/*
 * Immutable row describing one purchase tier: the VIP level it applies to, a times count, the vit
 * amount and the cost.
 */
package ru.mibevex.ft.domain.entity;

/** Уровень покупки выносливости. */
public final class VitOffer {
    private final int vip;
    private final int times;
    private final int vit;
    private final int cost;

    public VitOffer(int vip, int times, int vit, int cost) {
        this.vip = vip;
        this.times = times;
        this.vit = vit;
        this.cost = cost;
    }

    public int vip() { return vip; }
    public int times() { return times; }
    public int vit() { return vit; }
    public int cost() { return cost; }
}
