/*
 * Immutable data for one strike within an action: style, model, skill and rank, mode, targets and
 * sing. BattleLog.skillOf reads skillId, and like hasSkill treats only values above zero as a set
 * skill.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/**
 * Удар в ходе.
 */
public final class BattleStrike {

    /**
     * style is stored as given; nothing here checks it against these two values.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_SPIRIT = 1;

    private final int style;
    private final int starModelId;
    private final int skillId;
    private final int skillRank;
    private final int mode;
    private final List<BattleTarget> targets;
    private final int sing;

    public BattleStrike(int style, int starModelId, int skillId, int skillRank, int mode,
                        List<BattleTarget> targets, int sing) {
        this.style = style;
        this.starModelId = starModelId;
        this.skillId = skillId;
        this.skillRank = skillRank;
        this.mode = mode;
        // The targets list is stored by reference, not copied.
        this.targets = targets;
        this.sing = sing;
    }

    public int style() { return style; }
    public int starModelId() { return starModelId; }
    public int skillId() { return skillId; }
    public int skillRank() { return skillRank; }
    public int mode() { return mode; }
    public List<BattleTarget> targets() { return targets; }
    public int sing() { return sing; }

    /** Задан ли у удара скилл. */
    public boolean hasSkill() { return skillId > 0; }
}
