package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.RoleGrowth;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.TavernOffer;

/**
 * Stats preview of a partner: the card's base stats plus the per-level
 * growth at a given level, and the HP from the level formula.
 */
public final class PartnerPreview {

    /** Base HP the HP formula starts from. */
    static final int BASE_HP = 50;

    private final int level;
    private final int hp;
    private final int intellect;
    private final int mind;
    private final int dexterity;
    private final int bornSkill;

    private PartnerPreview(
            final int level, final int hp, final int intellect,
            final int mind, final int dexterity, final int bornSkill) {
        this.level = level;
        this.hp = hp;
        this.intellect = intellect;
        this.mind = mind;
        this.dexterity = dexterity;
        this.bornSkill = bornSkill;
    }

    /** The preview of a tavern offer at its start level, at least level 1. */
    public static PartnerPreview of(final TavernOffer offer) {
        final RoleGrowth growth = offer.growth();
        // The level is raised to 1 so that a start level of 0 or less still previews level 1.
        return at(Math.max(1, growth.startLevel()), offer.intellect(), offer.mind(),
                offer.dexterity(), growth);
    }

    /**
     * The preview at a given level: the base stats plus the per-level
     * growth times the level.
     */
    public static PartnerPreview at(
            final int level, final int intellect, final int mind,
            final int dexterity, final RoleGrowth growth) {
        // Growth scales linearly: intellect 10 with intAdds 2 at level 5 gives 20.
        return new PartnerPreview(
                level,
                hp(level, growth.hpAdds()),
                intellect + growth.intAdds() * level,
                mind + growth.mindAdds() * level,
                dexterity + growth.dexAdds() * level,
                growth.bornSkill());
    }

    /**
     * The preview of a recruited partner at a given level, with the growth
     * taken from its profile.
     */
    public static PartnerPreview at(final int level, final RoleProfile profile) {
        // The profile's add-ons are wrapped in a RoleGrowth so both entry points share one
        // formula.
        return at(level, profile.intelligence(), profile.mind(), profile.dexterity(),
                new RoleGrowth(level, profile.intelligenceAdds(), profile.mindAdds(),
                        profile.dexterityAdds(), profile.hpAdds(), profile.bornSkill()));
    }

    /**
     * HP at the level: BASE_HP plus hpAdds times a multiplier that grows
     * faster with each completed ten levels.
     */
    static int hp(final int level, final int hpAdds) {
        // Each level adds ceil(level/10) to the multiplier. Level 15 gives 10 + 5×2 = 20, so HP is
        // 50 + 20 × hpAdds.
        final double tens = level * 0.1d;
        // t completed tens contribute 5·t·(t+1) once multiplied below: t = 2 gives 30.
        final double loops = (1 + Math.floor(tens)) * Math.floor(tens);
        // Levels past the last full ten each add ceil(tens). At an exact multiple of ten, level %
        // 10 is 0, so this term vanishes.
        final double excess = Math.ceil(tens) * (level % 10);
        final int multiplier = (int) (5 * loops + excess);
        return BASE_HP + multiplier * hpAdds;
    }

    public int level() {
        return level;
    }

    public int hp() {
        return hp;
    }

    public int intellect() {
        return intellect;
    }

    public int mind() {
        return mind;
    }

    public int dexterity() {
        return dexterity;
    }

    /** The partner's born skill. */
    public int bornSkill() {
        return bornSkill;
    }
}
