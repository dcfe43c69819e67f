/*
 * An immutable price of a crystal shop offer in silver, gold and honor. The known flag tells a
 * real price apart from the shared UNKNOWN value, whose amounts are all zero.
 */
package ru.mibevex.ft.domain.entity;

/** Цена позиции магазина кристаллов; {@link #UNKNOWN} — цена неизвестна. */
public final class CrystalShopPrice {

    public static final CrystalShopPrice UNKNOWN = new CrystalShopPrice(0, 0, 0, 0, 0, false);

    private final int id;
    private final int iconFrame;
    private final int silver;
    private final int gold;
    private final int honor;
    private final boolean known;

    /**
     * This constructor always sets known to true. A real price with all amounts zero therefore
     * still differs from UNKNOWN.
     */
    public CrystalShopPrice(int id, int iconFrame, int silver, int gold, int honor) {
        this(id, iconFrame, silver, gold, honor, true);
    }

    /**
     * Private, so UNKNOWN is the only instance that can have known set to false.
     */
    private CrystalShopPrice(int id, int iconFrame, int silver, int gold, int honor, boolean known) {
        this.id = id;
        this.iconFrame = iconFrame;
        this.silver = silver;
        this.gold = gold;
        this.honor = honor;
        this.known = known;
    }

    public int id() { return id; }
    public int iconFrame() { return iconFrame; }
    public int silver() { return silver; }
    public int gold() { return gold; }
    public int honor() { return honor; }
    public boolean known() { return known; }
}
