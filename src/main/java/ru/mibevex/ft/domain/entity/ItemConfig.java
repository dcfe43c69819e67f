package ru.mibevex.ft.domain.entity;

import ru.mibevex.ft.domain.service.IdentityCardPlan;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.PetForgeDrops;

/**
 * An item definition, with the fields a client uses.
 */
public final class ItemConfig {

    /**
     * TYPE_* values are compared with type. EQUIPMENT_PET shares the value 2 with TYPE_EQUIP but
     * is compared with equipmentType instead.
     */
    public static final int TYPE_GEM = 1;
    public static final int TYPE_EQUIP = 2;
    public static final int EQUIPMENT_PET = 2;
    public static final int TYPE_GIFT = 4;
    public static final int TYPE_CARD = 10;
    public static final int TYPE_RUNE = 12;
    public static final int TYPE_CHEST = 16;
    public static final int TYPE_RECIPE = 6;

    /**
     * Recipe subType meaning "fuse a pet skill into an equipment socket".
     */
    public static final int SUBTYPE_SKILL_FUSE = 0;

    /**
     * Recipe subType meaning "forge the pet armour set".
     */
    public static final int SUBTYPE_EQUIP_FORGE = 1;

    /**
     * CARD subType meaning "restore a recruit's native class".
     */
    public static final int SUBTYPE_CLASS_CHANGE = 5;

    /**
     * CARD subType meaning "inherit a fightable save's level".
     */
    public static final int SUBTYPE_INHERIT = 3;

    private static final String MAGE_CARD_NAME_PREFIX = "Карта мага:";

    /**
     * Each flag is a single bit, so flags combine with | and are tested through can().
     */
    public static final int FLAG_SALE = 1;
    public static final int FLAG_COMBINE = 32;
    public static final int FLAG_SHOW = 64;
    public static final int FLAG_USE = 128;
    public static final int FLAG_DROP = 256;
    public static final int FLAG_EQUIP = 512;

    /**
     * Item levels of the dark gear sets.
     */
    public static final int DARK_GEAR_NETHER = 130;
    public static final int DARK_GEAR_SOUL_EATER = 140;
    public static final int DARK_GEAR_TRIDENT = 150;

    /**
     * Sentinel "no drop list" value.
     */
    public static final int NO_DROP_LIST = -1;

    private final int id;
    private final String name;
    private final int type;
    private final int subType;
    private final int quality;
    private final int level;
    private final int job;
    private final int pile;
    private final String icon;
    private final int flag;
    private final int dropListId;
    private final int equipmentType;
    private final int incrent;
    private final int nextId;
    private final String getDesc;
    private final String desc;
    private final int price;

    private final int[] equipEffect;

    private final String mageCardProp;
    private final String useEffect;
    private final int sourceInstanceId;

    /**
     * Each shorter overload fills defaults and delegates down the chain. The defaults are:
     * dropListId NO_DROP_LIST; equipmentType, incrent, nextId, price and sourceInstanceId 0;
     * equipEffect empty; the strings "".
     */
    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, NO_DROP_LIST);
    }

    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, dropListId, 0, 0, 0, null);
    }

    /**
     * @param equipEffect raw {@code (propId, value)} pairs the item applies (may be {@code null})
     */
    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId,
                      int equipmentType, int incrent, int nextId, int[] equipEffect) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, dropListId,
                equipmentType, incrent, nextId, equipEffect, "", 0);
    }

    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId,
                      int equipmentType, int incrent, int nextId, int[] equipEffect,
                      String desc, int price) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, dropListId,
                equipmentType, incrent, nextId, equipEffect, desc, price, "");
    }

    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId,
                      int equipmentType, int incrent, int nextId, int[] equipEffect,
                      String desc, int price, String getDesc) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, dropListId,
                equipmentType, incrent, nextId, equipEffect, desc, price, getDesc, "", "");
    }

    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId,
                      int equipmentType, int incrent, int nextId, int[] equipEffect,
                      String desc, int price, String getDesc,
                      String useEffect, String mageCardProp) {
        this(id, name, type, subType, quality, level, job, pile, icon, flag, dropListId,
                equipmentType, incrent, nextId, equipEffect, desc, price, getDesc,
                useEffect, mageCardProp, 0);
    }

    public ItemConfig(int id, String name, int type, int subType, int quality, int level,
                      int job, int pile, String icon, int flag, int dropListId,
                      int equipmentType, int incrent, int nextId, int[] equipEffect,
                      String desc, int price, String getDesc,
                      String useEffect, String mageCardProp, int sourceInstanceId) {
        // Null desc, getDesc, useEffect and mageCardProp become "". name and icon are stored as
        // given and may stay null.
        this.sourceInstanceId = sourceInstanceId;
        this.useEffect = useEffect == null ? "" : useEffect;
        this.mageCardProp = mageCardProp == null ? "" : mageCardProp;
        this.getDesc = getDesc == null ? "" : getDesc;
        this.desc = desc == null ? "" : desc;
        this.price = price;
        this.icon = icon;
        this.flag = flag;
        this.dropListId = dropListId;

        // The prefix is removed only when mageCardProp is non-empty and the name starts with it.
        // The remainder is trimmed, so "Карта мага: X" becomes "X".
        this.id = id;
        // Mage cards drop the name prefix
        this.name = mageCardProp != null && !mageCardProp.isEmpty()
                && name != null && name.startsWith(MAGE_CARD_NAME_PREFIX)
                ? name.substring(MAGE_CARD_NAME_PREFIX.length()).trim()
                : name;
        this.type = type;
        this.subType = subType;
        this.quality = quality;
        this.level = level;
        this.job = job;
        this.pile = pile;
        this.equipmentType = equipmentType;
        this.incrent = incrent;
        this.nextId = nextId;
        // A null effect list becomes empty. The getter hands out a clone, but the constructor's
        // caller still shares the stored array.
        this.equipEffect = equipEffect == null ? new int[0] : equipEffect;
    }

    public int id() {
        return id;
    }

    public int sourceInstanceId() {
        // Pet-forge blueprints always report 0, whatever source instance was stored.
        return PetForgeDrops.blueprint(id) ? 0 : sourceInstanceId;
    }

    public String name() {
        return name;
    }

    public int type() {
        return type;
    }

    public int subType() {
        return subType;
    }

    public int quality() {
        return quality;
    }

    public int level() {
        return level;
    }

    /**
     * Level required to use the item. Namai gear takes the instance level
     * clamped to 90..150; everything else uses its own level.
     */
    public int requiredLevel(int instanceLevel) {
        // Namai gear ignores its own level. For example, instance level 70 gives 90, 120 gives 120
        // and 160 gives 150. Other items ignore the argument.
        return NamaiEquipment.isNamai(id)
                ? Math.max(90, Math.min(150, instanceLevel))
                : level;
    }

    public int job() {
        return job;
    }

    public int pile() {
        return pile;
    }

    public String icon() {
        return icon;
    }

    public int flag() {
        return flag;
    }

    /**
     * This is true when any bit of flagBit is set. A combined mask such as FLAG_USE | FLAG_DROP
     * passes if either bit is present, not only both.
     */
    public boolean can(int flagBit) {
        return (flag & flagBit) != 0;
    }

    public boolean isEquip() {
        return type == TYPE_EQUIP;
    }

    /**
     * {@code true} for a rune item ({@code type == 12}).
     */
    public boolean isRune() {
        return type == TYPE_RUNE;
    }

    /**
     * {@code true} for a gem ({@code type == 1}).
     */
    public boolean isGem() {
        return type == TYPE_GEM;
    }

    /**
     * Drop-pool id ({@link #NO_DROP_LIST} when the item has no drop list).
     */
    public int dropListId() {
        return dropListId;
    }

    /**
     * {@code true} if this is a gift or chest with a drop pool.
     */
    public boolean isChest() {
        // Needs dropListId > 0, so both NO_DROP_LIST and 0 mean no pool here. The recipe checks
        // below exclude only NO_DROP_LIST.
        return (type == TYPE_GIFT || type == TYPE_CHEST) && dropListId > 0;
    }

    /**
     * {@code true} for a skill-fuse recipe that has a drop list.
     */
    public boolean isSkillFuseRecipe() {
        // A dropListId of 0 still qualifies, because only -1 is excluded.
        return type == TYPE_RECIPE && subType == SUBTYPE_SKILL_FUSE
                && dropListId != NO_DROP_LIST;
    }

    /**
     * {@code true} for an equip-forge recipe ({@code type == 6, subType == 1})
     * with a drop list, unless it is a pet-forge blueprint of a retired recipe.
     */
    public boolean isEquipForgeRecipe() {
        // Non-blueprints pass regardless of the drop list. A blueprint is rejected only when its
        // drop list is a retired recipe.
        return type == TYPE_RECIPE && subType == SUBTYPE_EQUIP_FORGE
                && dropListId != NO_DROP_LIST
                && (!PetForgeDrops.blueprint(id) || !PetForgeDrops.retiredRecipe(dropListId));
    }

    public boolean isClassChangeCard() {
        return type == TYPE_CARD && subType == SUBTYPE_CLASS_CHANGE;
    }

    public boolean isIdentityCard() {
        return IdentityCardPlan.isCard(id);
    }

    public boolean isInheritCard() {
        return type == TYPE_CARD && subType == SUBTYPE_INHERIT;
    }

    public int equipmentType() {
        return equipmentType;
    }

    /**
     * {@code true} when {@code equipmentType} is {@link #EQUIPMENT_PET}.
     */
    public boolean isPetEquip() {
        return equipmentType == EQUIPMENT_PET;
    }

    public int incrent() {
        return incrent;
    }

    /**
     * {@code true} for dark gear: item level {@link #DARK_GEAR_NETHER},
     * {@link #DARK_GEAR_SOUL_EATER} or {@link #DARK_GEAR_TRIDENT}.
     */
    public boolean isDarkGear() {
        // These are exact level matches, so levels between the listed sets (e.g. 135) are not dark
        // gear.
        return level == DARK_GEAR_NETHER || level == DARK_GEAR_SOUL_EATER
                || level == DARK_GEAR_TRIDENT;
    }

    /**
     * The next equipment-chain-step item id.
     */
    public int nextId() {
        // The result comes from PetForgeDrops using the id and the stored nextId, so it need not
        // equal the constructor argument.
        return PetForgeDrops.nextEquipmentId(id, nextId);
    }

    /**
     * The raw {@code (propId, value)} effect list.
     *
     * @return a copy of the effect pairs
     */
    public int[] equipEffect() {
        return equipEffect.clone();
    }

    public String desc() {
        // The order matters. Pet-forge ingredients are checked first, then Namai gear, and only
        // then the stored desc.
        String useHint = PetForgeDrops.useHint(id);
        if (PetForgeDrops.ingredient(id)) {
            String sourceHint = PetForgeDrops.sourceHint(id);
            // Hints are newline-joined. An empty use hint is left out, so there is no leading
            // blank line.
            String baseHint = useHint.isEmpty() ? sourceHint : useHint + "\n" + sourceHint;
            // The exchange sentence is added only when the item has a non-zero exchange target.
            if (PetForgeDrops.exchangeTarget(id) == 0) return baseHint;
            return baseHint + "\nМожно использовать в сумке для обмена на синий чертёж той же вещи.";
        }
        // For Namai gear this fixed text replaces the stored desc entirely.
        if (NamaiEquipment.isNamai(id)) {
            return "Развитие от 90 до 150 уровня — в кузнице Гавани Намай. "
                    + "Характеристики растут до 140 уровня; бонус полного комплекта "
                    + "растёт до 150 и зависит от самой слабой из шести частей "
                    + "одного носителя. Камни, зачарование и перенос параметров "
                    + "доступны.";
        }
        return desc;
    }

    public String getDesc() {
        String sourceHint = PetForgeDrops.sourceHint(id);
        // A non-empty source hint overrides the stored getDesc.
        return sourceHint.isEmpty() ? getDesc : sourceHint;
    }

    public String useEffect() {
        return useEffect;
    }

    public String mageCardProp() {
        return mageCardProp;
    }

    public int price() {
        return price;
    }

}
