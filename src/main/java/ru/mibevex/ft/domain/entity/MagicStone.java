/*
 * Immutable stone in a magic slot. When config is null, name, icon and isUltimate fall back to the
 * skill id, an empty string and false.
 */
package ru.mibevex.ft.domain.entity;

/** Камень в слоте магии. Без руны {@code runeItemId} равен {@link #NO_RUNE}. */
public final class MagicStone {
    public static final int SLOT_COUNT = 4;
    /**
     * Index 3 is the last of the SLOT_COUNT slots 0..3.
     */
    public static final int ULTIMATE_SLOT = 3;
    public static final int NO_RUNE = -1;

    private final int position;
    private final int itemId;
    private final int skillId;
    private final int energy;
    private final int quality;
    private final int level;
    private final int runeItemId;
    private final int[] runeRings;
    private final SkillConfig config;

    public MagicStone(int position, int itemId, int skillId, int energy, int quality, int level,
                      int runeItemId, int[] runeRings, SkillConfig config) {
        this.position = position;
        this.itemId = itemId;
        this.skillId = skillId;
        this.energy = energy;
        this.quality = quality;
        this.level = level;
        this.runeItemId = runeItemId;
        // The array is stored and returned by runeRings() as is, so a change made through any
        // holder shows in every view.
        this.runeRings = runeRings;
        this.config = config;
    }

    public int position() { return position; }
    public int itemId() { return itemId; }
    public int skillId() { return skillId; }
    public int energy() { return energy; }
    public int quality() { return quality; }
    public int level() { return level; }
    public int runeItemId() { return runeItemId; }
    /**
     * Only -1 means no rune; any other id, zero included, counts as a rune.
     */
    public boolean hasRune() { return runeItemId != NO_RUNE; }
    public int[] runeRings() { return runeRings; }
    public SkillConfig config() { return config; }
    /**
     * Without config, skill 42 is named "#42".
     */
    public String name() { return config == null ? "#" + skillId : config.name(); }
    public String icon() { return config == null ? "" : config.icon(); }
    public boolean isUltimate() { return config != null && config.ultimate(); }

}
