/*
 * Bundles a role's progress, stats, equipment, magic stones and optional configuration, training
 * and potential snapshots. The shorter constructors chain to the widest one, filling omitted
 * arguments with null, 0 or PartnerPotential.NONE. The widest constructor turns a null
 * elementStar, specials, training or potential into an empty array or a NONE value. Arrays and
 * lists are stored and returned without copying, so callers share them with the instance, and
 * lookups such as attack, equipAt and magicAt read them directly.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.List;

/** Персонаж или наставник игрока вместе с характеристиками, экипировкой и прокачкой. */
public final class Partner {
    /** Позиция наставника вне строя. */
    public static final int BENCH = -1;
    /** Роли с id ниже этого предела принадлежат самому игроку. */
    public static final int SELF_ROLE_LIMIT = 8;

    /** Индексы характеристик в массиве attributes(). */
    private static final int ATTACK = 4;
    private static final int DEFENCE = 5;
    private static final int SPEED = 7;

    /**
     * Compared against SELF_ROLE_LIMIT in self().
     */
    private final int roleId;
    private final int mageId;
    private final String name;
    private final int level;
    private final long exp;
    private final long levelUpExp;
    /**
     * Either a formation slot or BENCH (-1). inFormation tests only for -1, so any other value,
     * including another negative one, counts as in formation.
     */
    private final int position;
    private final int job;
    private final int quality;
    private final long fight;
    /**
     * May be null; at() guards against that, but attributes() returns the raw reference, or null.
     */
    private final int[] attributes;
    private final int[] elementLevel;
    private final int[] elementStar;
    private final int talents;
    private final int[] specials;
    /**
     * Not null-guarded: equipAt iterates this list and magicAt iterates magic, so both lists must
     * be non-null whenever those methods are called.
     */
    private final List<Item> equips;
    private final List<MagicStone> magic;
    private final RoleConfig config;
    private final PartnerPotential potential;
    private final int fuseNum;
    private final int postLevel;
    private final PartnerTraining training;

    public Partner(final int roleId, final int mageId, final String name, final int level, final long exp,
            final long levelUpExp, final int position, final int job, final int quality,
            final long fight, final int[] attributes, final int[] elementLevel,
            final int talents, final int[] specials, final List<Item> equips,
            final List<MagicStone> magic, final RoleConfig config, final PartnerTraining training) {
        // Passes null for elementStar, which the widest constructor replaces with an empty array.
        this(roleId, mageId, name, level, exp, levelUpExp, position, job, quality, fight,
                attributes, elementLevel, null, talents, specials, equips, magic, config, training);
    }

    public Partner(final int roleId, final int mageId, final String name, final int level, final long exp,
            final long levelUpExp, final int position, final int job, final int quality,
            final long fight, final int[] attributes, final int[] elementLevel, final int[] elementStar,
            final int talents, final int[] specials, final List<Item> equips,
            final List<MagicStone> magic, final RoleConfig config, final PartnerTraining training) {
        // Defaults fuseNum and postLevel to 0.
        this(roleId, mageId, name, level, exp, levelUpExp, position, job, quality, fight,
                attributes, elementLevel, elementStar, talents, specials, equips, magic, config,
                training, 0, 0);
    }

    public Partner(final int roleId, final int mageId, final String name, final int level, final long exp,
            final long levelUpExp, final int position, final int job, final int quality,
            final long fight, final int[] attributes, final int[] elementLevel, final int[] elementStar,
            final int talents, final int[] specials, final List<Item> equips,
            final List<MagicStone> magic, final RoleConfig config, final PartnerTraining training,
            final int fuseNum, final int postLevel) {
        // Defaults the potential to PartnerPotential.NONE.
        this(roleId, mageId, name, level, exp, levelUpExp, position, job, quality, fight,
                attributes, elementLevel, elementStar, talents, specials, equips, magic, config,
                training, fuseNum, postLevel, PartnerPotential.NONE);
    }

    public Partner(final int roleId, final int mageId, final String name, final int level, final long exp,
            final long levelUpExp, final int position, final int job, final int quality,
            final long fight, final int[] attributes, final int[] elementLevel, final int[] elementStar,
            final int talents, final int[] specials, final List<Item> equips,
            final List<MagicStone> magic, final RoleConfig config, final PartnerTraining training,
            final int fuseNum, final int postLevel, final PartnerPotential potential) {
        // Nullable inputs are normalised here so getters never return null for potential,
        // elementStar, specials or training. attributes, elementLevel, equips, magic and config
        // are stored exactly as passed.
        this.potential = potential == null ? PartnerPotential.NONE : potential;
        this.fuseNum = fuseNum;
        this.postLevel = postLevel;
        this.elementStar = elementStar == null ? new int[0] : elementStar;
        this.roleId = roleId;
        this.mageId = mageId;
        this.name = name;
        this.level = level;
        this.exp = exp;
        this.levelUpExp = levelUpExp;
        this.position = position;
        this.job = job;
        this.quality = quality;
        this.fight = fight;
        this.attributes = attributes;
        this.elementLevel = elementLevel;
        this.talents = talents;
        this.specials = specials == null ? new int[0] : specials;
        this.equips = equips;
        this.magic = magic;
        this.config = config;
        this.training = training == null ? PartnerTraining.NONE : training;
    }

    public int roleId() {
        return roleId;
    }

    public int mageId() {
        return mageId;
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }

    public long exp() {
        return exp;
    }

    public long levelUpExp() {
        return levelUpExp;
    }

    /** Позиция в строю или {@code BENCH}. */
    public int position() {
        return position;
    }

    public boolean inFormation() {
        return position != BENCH;
    }

    public int job() {
        return job;
    }

    public int quality() {
        return quality;
    }

    public long fight() {
        return fight;
    }

    public int[] attributes() {
        return attributes;
    }

    public int attack() {
        return at(ATTACK);
    }

    public int defence() {
        return at(DEFENCE);
    }

    public int speed() {
        return at(SPEED);
    }

    /**
     * Returns 0 when the array is null or too short. With a 6-element array, attack() (index 4)
     * and defence() (index 5) read stored values, while speed() (index 7) returns 0.
     */
    private int at(final int index) {
        return attributes != null && index < attributes.length ? attributes[index] : 0;
    }

    public int[] elementLevel() {
        return elementLevel;
    }

    public int[] elementStar() {
        return elementStar;
    }

    public int talents() {
        return talents;
    }

    public int[] specials() {
        return specials;
    }

    public List<Item> equips() {
        return equips;
    }

    public List<MagicStone> magic() {
        return magic;
    }

    /** Камень, стоящий на указанном слоте магии, или {@code null}, если слот пуст. */
    public MagicStone magicAt(final int slot) {
        // Linear scan; if two stones share a slot, the first one in list order is returned.
        for (final MagicStone stone : magic) {
            if (stone.position() == slot) {
                return stone;
            }
        }
        return null;
    }

    /** Предмет, надетый в указанную позицию, или {@code null}, если слот пуст. */
    public Item equipAt(final int slot) {
        // Follows the same first-match rule as magicAt, comparing Item.position() with the slot.
        for (final Item item : equips) {
            if (item.position() == slot) {
                return item;
            }
        }
        return null;
    }

    /** Статическое описание роли; может отсутствовать. */
    public RoleConfig config() {
        return config;
    }

    public int fuseNum() {
        return fuseNum;
    }

    public int postLevel() {
        return postLevel;
    }

    /** План тренировки или {@code PartnerTraining.NONE}. */
    public PartnerTraining training() {
        return training;
    }

    /** Снимок потенциала или {@code PartnerPotential.NONE}. */
    public PartnerPotential potential() {
        return potential;
    }

    public String icon() {
        // Falls back to the empty string, so the result is never null when config is absent.
        return config == null ? "" : config.icon();
    }

    /** Персонаж самого игрока. */
    public boolean self() {
        // Only the roleId threshold decides. Ids 0-7, and any negative id, are self; ids 8 and up
        // are not, so pet pseudo-ids from PetRole, which start at 200, never count as self.
        return roleId < SELF_ROLE_LIMIT;
    }

    public static List<Partner> none() {
        // Returns a new mutable list on every call, so a caller can fill it without affecting
        // anyone else.
        return new ArrayList<Partner>();
    }
}
