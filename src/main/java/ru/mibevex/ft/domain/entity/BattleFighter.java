/*
 * Immutable record of one battle fighter, built once from decoded data and then only read. The
 * short constructor passes empty skill lists to the full one. The full one stores scalars as given
 * and copies both skill lists, so a fighter never shares a list with its caller. alive() is
 * computed from hp. BattleLog.carFighter also builds a fighter of this type for a team's car.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Боец боя.
 *
 * <p>{@link #roleId}, {@link #position}, {@link #mageId}/{@link #fameRank} (маг —
 * {@link ru.mibevex.ft.domain.service.ManacatRules}), {@link #petId} (питомец, -1 нет),
 * {@link #hp}/{@link #maxHp}, {@link #sing}, список скиллов {@link #skills}, врождённых
 * скиллов {@link #bornSkills} и признак {@code role} (герой).</p>
 */
public final class BattleFighter {

    private final int roleId;
    private final String name;
    private final int position;

    private final int mageId;
    private final int fameRank;
    private final int petId;

    /**
     * alive() tests hp > 0, so a fighter with zero or negative hp counts as dead.
     */
    private final long hp;
    private final long maxHp;

    private final int sing;

    private final List<Integer> skills;

    private final List<Integer> bornSkills;

    private final boolean role;
    /**
     * BattleLog.carFighter sets this to true only for team 0.
     */
    private final boolean attackTeam;

    public BattleFighter(int roleId, String name, int position,
                         int mageId, int fameRank, int petId,
                         long hp, long maxHp, int sing, boolean role, boolean attackTeam) {
        // Empty lists here mean skills() and bornSkills() never return null from this path.
        this(roleId, name, position, mageId, fameRank, petId, hp, maxHp, sing, role, attackTeam,
                Collections.emptyList(), Collections.emptyList());
    }

    public BattleFighter(int roleId, String name, int position,
                         int mageId, int fameRank, int petId,
                         long hp, long maxHp, int sing, boolean role, boolean attackTeam,
                         List<Integer> skills, List<Integer> bornSkills) {
        this.roleId = roleId;
        this.name = name;
        this.position = position;
        this.mageId = mageId;
        this.fameRank = fameRank;
        this.petId = petId;
        this.hp = hp;
        this.maxHp = maxHp;
        this.sing = sing;
        this.role = role;
        this.attackTeam = attackTeam;
        // Copying here means changes to the caller's list after construction do not show through
        // the accessors.
        this.skills = copy(skills);
        this.bornSkills = copy(bornSkills);
    }

    /**
     * Null and empty input both become Collections.emptyList(). Any other list is snapshotted into
     * an ArrayList and wrapped as unmodifiable, so [3, 5] comes back as a read-only [3, 5].
     * Calling add on either result throws UnsupportedOperationException.
     */
    private static List<Integer> copy(List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(values));
    }

    public int roleId() { return roleId; }
    public String name() { return name; }
    public int position() { return position; }
    public int mageId() { return mageId; }
    public int fameRank() { return fameRank; }
    public int petId() { return petId; }
    public long hp() { return hp; }
    public long maxHp() { return maxHp; }
    public int sing() { return sing; }
    public List<Integer> skills() { return skills; }
    public List<Integer> bornSkills() { return bornSkills; }
    public boolean role() { return role; }
    public boolean attackTeam() { return attackTeam; }

    public boolean alive() { return hp > 0; }
}
