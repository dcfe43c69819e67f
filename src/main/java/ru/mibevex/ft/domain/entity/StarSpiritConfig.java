/*
 * Immutable config entry for a spirit. It carries the same unitGrow and actGrow pair as
 * StarSpirit, plus needSoul, skillId, roleId and the name and hand strings.
 */
package ru.mibevex.ft.domain.entity;

public final class StarSpiritConfig {

    private final int id;
    private final String name;
    private final int needSoul;
    private final int skillId;
    private final int unitGrow;
    private final int actGrow;
    private final int roleId;
    private final String hand;

    /**
     * Arguments are stored as given. Unlike the null-to-empty handling in StoryStep or StreetShop,
     * name and hand get no default here and can be null.
     */
    public StarSpiritConfig(int id, String name, int needSoul, int skillId, int unitGrow,
                            int actGrow, int roleId, String hand) {
        this.id = id;
        this.name = name;
        this.needSoul = needSoul;
        this.skillId = skillId;
        this.unitGrow = unitGrow;
        this.actGrow = actGrow;
        this.roleId = roleId;
        this.hand = hand;
    }

    public int id() { return id; }

    public String name() { return name; }

    public int needSoul() { return needSoul; }

    public int skillId() { return skillId; }

    public int unitGrow() { return unitGrow; }

    public int actGrow() { return actGrow; }

    public int roleId() { return roleId; }

    public String hand() { return hand; }
}
