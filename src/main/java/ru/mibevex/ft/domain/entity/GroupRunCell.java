/*
 * Holds the immutable replay input for one floor of a group run: the ids of both sides, a fight
 * flag, the outcome, both side names, fighter lists, rounds and end HP. The constructor snapshots
 * the three lists, so a caller's later edits never reach this object. Start and maximum HP for
 * each side are summed from the fighters on each call rather than stored. attackRole and
 * defendRole pick one representative fighter per side by a fixed fallback order and return null
 * only when that side's list is empty.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 그룹던전 한 층의 리플레이 입력.
 * 공격자/수비자 칸, 라운드 목록, 종료 시 HP를 불변으로 보관한다.
 */
public final class GroupRunCell {

    /** 보스전에서 수호자 칸을 고를 때 살펴보는 포지션 순서. */
    private static final int[] DEFEND_ORDER = {4, 1, 3, 5, 6, 8};

    private final int atkId;
    private final int defId;
    private final int fightFlag;            // 1이면 defendRole이 DEFEND_ORDER 순서를 먼저 따른다
    private final boolean win;
    private final String attackName;
    private final String defendName;
    private final List<BattleFighter> attackers;
    private final List<BattleFighter> defenders;
    private final List<BattleRound> rounds;
    private final long attackEndHp;
    private final long defendEndHp;

    public GroupRunCell(int atkId, int defId, int fightFlag, boolean win,
                        String attackName, String defendName,
                        List<BattleFighter> attackers, List<BattleFighter> defenders,
                        List<BattleRound> rounds, long attackEndHp, long defendEndHp) {
        this.atkId = atkId;
        this.defId = defId;
        this.fightFlag = fightFlag;
        this.win = win;
        this.attackName = attackName;
        this.defendName = defendName;
        // Stores copies, not the caller's lists, so later changes to the passed lists are not seen
        // here.
        this.attackers = copyFighters(attackers);
        this.defenders = copyFighters(defenders);
        this.rounds = copyRounds(rounds);
        this.attackEndHp = attackEndHp;
        this.defendEndHp = defendEndHp;
    }

    /**
     * A null or empty input becomes the shared immutable empty list. Any other input is copied
     * into a new ArrayList and wrapped as unmodifiable, so getters hand out read-only views.
     */
    private static List<BattleFighter> copyFighters(List<BattleFighter> values) {
        return values == null || values.isEmpty()
                ? Collections.<BattleFighter>emptyList()
                : Collections.unmodifiableList(new ArrayList<BattleFighter>(values));
    }

    private static List<BattleRound> copyRounds(List<BattleRound> values) {
        return values == null || values.isEmpty()
                ? Collections.<BattleRound>emptyList()
                : Collections.unmodifiableList(new ArrayList<BattleRound>(values));
    }

    public int atkId() { return atkId; }

    public int defId() { return defId; }

    public int fightFlag() { return fightFlag; }

    public boolean win() { return win; }

    public String attackName() { return attackName; }

    public String defendName() { return defendName; }

    public List<BattleFighter> attackers() { return attackers; }

    public List<BattleFighter> defenders() { return defenders; }

    public List<BattleRound> rounds() { return rounds; }

    public long attackEndHp() { return attackEndHp; }

    public long defendEndHp() { return defendEndHp; }

    // 각 칸의 HP / 최대 HP 합계.
    public long attackStartHp() { return sumHp(attackers); }

    /**
     * Like the other HP totals, this walks the list on every call. An empty side gives 0.
     */
    public long attackMaxHp() { return sumMaxHp(attackers); }

    public long defendStartHp() { return sumHp(defenders); }

    public long defendMaxHp() { return sumMaxHp(defenders); }

    /** 공격 대장 칸(roleId 0). 없으면 첫 칸. */
    public BattleFighter attackRole() {
        // The first fighter with roleId 0 wins, even if later fighters also have roleId 0.
        for (int i = 0; i < attackers.size(); i++) {
            if (attackers.get(i).roleId() == 0) {
                return attackers.get(i);
            }
        }
        // With no roleId 0 fighter this falls back to the first slot, or null when there are no
        // attackers.
        return attackers.isEmpty() ? null : attackers.get(0);
    }

    /** 수호자 칸. fightFlag가 1이면 DEFEND_ORDER 포지션 → roleId 0 → 없으면 첫 칸. */
    public BattleFighter defendRole() {
        // Positions are tried in DEFEND_ORDER order, not list order. Defenders at positions 3 and
        // 1 give the one at 1, because 1 comes before 3 in the order. If none of those positions
        // is filled, or the flag is not 1, the roleId 0 rule below applies.
        if (fightFlag == 1) {
            for (int i = 0; i < DEFEND_ORDER.length; i++) {
                for (int j = 0; j < defenders.size(); j++) {
                    if (defenders.get(j).position() == DEFEND_ORDER[i]) {
                        return defenders.get(j);
                    }
                }
            }
        }
        for (int i = 0; i < defenders.size(); i++) {
            if (defenders.get(i).roleId() == 0) {
                return defenders.get(i);
            }
        }
        return defenders.isEmpty() ? null : defenders.get(0);
    }

    /**
     * Accumulates into a long starting at 0, so an empty list returns 0.
     */
    private static long sumHp(List<BattleFighter> fighters) {
        long total = 0;
        for (int i = 0; i < fighters.size(); i++) {
            total += fighters.get(i).hp();
        }
        return total;
    }

    private static long sumMaxHp(List<BattleFighter> fighters) {
        long total = 0;
        for (int i = 0; i < fighters.size(); i++) {
            total += fighters.get(i).maxHp();
        }
        return total;
    }
}
