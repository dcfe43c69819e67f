/*
 * Immutable configuration record for a key or one of its consumables, built from all fourteen
 * values and read through same-named accessors. Two derived checks sit on top of the raw fields:
 * onExchangeShelf looks at the two price fields, and isKey tests the type code against the
 * contiguous key range.
 */
package ru.mibevex.ft.domain.entity;

/** Конфигурация ключа или его расходника. */
public final class StarKeyConfig {

    /**
     * Type codes held in the type field. Codes 1 through 3 are contiguous, and isKey relies on
     * that, so a key tier numbered outside 1..3 would not count as a key. TYPE_EXP is negative and
     * falls outside every range check here.
     */
    public static final int TYPE_CHIP = 0;
    public static final int TYPE_KEY_BRONZE = 1;
    public static final int TYPE_KEY_SILVER = 2;
    public static final int TYPE_KEY_GOLD = 3;
    public static final int TYPE_STONE = 4;
    public static final int TYPE_ENERGY = 5;
    public static final int TYPE_ENERGY_BIG = 6;
    public static final int TYPE_ENERGY_SUPER = 7;
    public static final int TYPE_EXP = -1;

    private final int id;
    private final String name;
    private final String icon;
    private final int type;
    private final int sellPrice;
    private final int energy;
    private final int propertyId;
    private final int defaultProperty;
    private final int propertyGrow;
    private final int buyPrice;
    private final int chipChangNum;
    private final String slotIcon;
    private final int effect;
    private final int defaultExp;

    /**
     * Every argument is stored as given, with no null defaults or range checks, so the string
     * fields can be null.
     */
    public StarKeyConfig(int id, String name, String icon, int type, int sellPrice,
                         int energy, int propertyId, int defaultProperty, int propertyGrow,
                         int buyPrice, int chipChangNum, String slotIcon, int effect, int defaultExp) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.sellPrice = sellPrice;
        this.energy = energy;
        this.propertyId = propertyId;
        this.defaultProperty = defaultProperty;
        this.propertyGrow = propertyGrow;
        this.buyPrice = buyPrice;
        this.chipChangNum = chipChangNum;
        this.slotIcon = slotIcon;
        this.effect = effect;
        this.defaultExp = defaultExp;
    }

    public int id() { return id; }

    public String name() { return name; }

    public String icon() { return icon; }

    public int type() { return type; }

    public int sellPrice() { return sellPrice; }

    public int energy() { return energy; }

    public int propertyId() { return propertyId; }

    public int defaultProperty() { return defaultProperty; }

    public int propertyGrow() { return propertyGrow; }

    public int buyPrice() { return buyPrice; }

    public int chipChangNum() { return chipChangNum; }

    public String slotIcon() { return slotIcon; }

    public int effect() { return effect; }

    public int defaultExp() { return defaultExp; }

    /** Попадает ли предмет на полку обмена. */
    public boolean onExchangeShelf() {
        // Either a positive buyPrice or a positive chipChangNum is enough; zero or negative in
        // both keeps the item off the shelf. Example: buyPrice 0 and chipChangNum 3 give true.
        return buyPrice > 0 || chipChangNum > 0;
    }

    /** Это ключ, а не расходник. */
    public boolean isKey() {
        // Inclusive range check: type 2 is a key, while TYPE_CHIP 0, TYPE_STONE 4 and TYPE_EXP -1
        // are not.
        return type >= TYPE_KEY_BRONZE && type <= TYPE_KEY_GOLD;
    }
}
