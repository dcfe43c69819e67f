/*
 * Holds one stack of an item as an immutable value with its optional ItemConfig definition. The
 * getters for name, icon, subtype and equip status fall back to fixed defaults when config is
 * null, so callers can show an item whose definition is absent.
 */
package ru.mibevex.ft.domain.entity;

public final class Item {

    private final int position;
    private final int itemId;
    private final int num;
    private final int quality;
    private final int level;
    private final int[] effects;
    private final int[] gems;
    /**
     * Only the base part of the gem slot count; gemSlots() adds quality slots on top.
     */
    private final int slotNum;
    private final ItemConfig config;

    public Item(int position, int itemId, int num, int quality, int level, int[] effects,
                int[] gems, int slotNum, ItemConfig config) {
        this.position = position;
        this.itemId = itemId;
        this.num = num;
        this.quality = quality;
        this.level = level;
        this.effects = effects;
        this.gems = gems;
        this.slotNum = slotNum;
        this.config = config;
    }

    /**
     * Builds a new Item that differs only in num; the effects and gems arrays and the config are
     * shared with this one, not copied.
     */
    public Item withNum(int num) {
        return new Item(position, itemId, num, quality, level, effects, gems, slotNum, config);
    }

    public int position() {
        return position;
    }

    public int itemId() {
        return itemId;
    }

    public int num() {
        return num;
    }

    public int quality() {
        return quality;
    }

    public int level() {
        return level;
    }

    public int[] effects() {
        return effects;
    }

    public int[] gems() {
        return gems;
    }

    public int slotNum() {
        return slotNum;
    }

    /**
     * Each quality step up to 3 adds two slots: slotNum 1 with quality 5 gives 1 + 3*2 = 7, and
     * with quality 2 gives 1 + 2*2 = 5.
     */
    public int gemSlots() {
        return slotNum + Math.min(quality, 3) * 2;
    }

    public ItemConfig config() {
        return config;
    }

    public String name() {
        // Without a config the name is "#" plus the id, e.g. "#1234", the icon is empty and the
        // subtype is -1.
        return config == null ? "#" + itemId : config.name();
    }

    public String icon() {
        return config == null ? "" : config.icon();
    }

    public int subType() {
        return config == null ? -1 : config.subType();
    }

    public boolean isEquip() {
        return config != null && config.isEquip();
    }
}
