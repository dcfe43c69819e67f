/*
 * Immutable mission definition. It holds type codes, name and texts, two NPC ids and three talk
 * ids, level, reward amounts, an items string, battle advice, star, rank and requirements. The
 * shorter constructor sets star and rank to 0. requirements() returns a read-only view of the
 * stored list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

public final class MissionInfo {
    /**
     * Numeric codes for the type field; the constructor does not check type against them.
     */
    public static final int TYPE_TRUNK = 0;
    public static final int TYPE_BRANCH = 1;
    public static final int TYPE_DAILY = 2;
    public static final int TYPE_OFFER = 3;
    public static final int TYPE_JOB = 4;
    public static final int TYPE_LOOP = 5;

    private final int id;
    private final int type;
    private final int subType;
    private final String name;
    private final String desc;
    private final String request;
    private final int npc0;
    private final int npc1;
    private final int talk0;
    private final int talk1;
    private final int talk2;
    private final int level;
    private final int exp;
    private final int silver;
    private final int fame;
    private final int energy;
    private final int contribution;
    private final int monkery;
    private final String items;
    private final int adviceBattle;
    private final int star;
    private final int rank;
    private final List<MissionRequirement> requirements;

    public MissionInfo(int id, int type, int subType, String name, String desc, String request,
                       int npc0, int npc1, int talk0, int talk1, int talk2, int level, int exp,
                       int silver, int fame, int energy, int contribution, int monkery, String items,
                       int adviceBattle, List<MissionRequirement> requirements) {
        // Missions built this way have star and rank 0.
        this(id, type, subType, name, desc, request, npc0, npc1, talk0, talk1, talk2,
                level, exp, silver, fame, energy, contribution, monkery, items,
                adviceBattle, 0, 0, requirements);
    }

    public MissionInfo(int id, int type, int subType, String name, String desc, String request,
                       int npc0, int npc1, int talk0, int talk1, int talk2, int level, int exp,
                       int silver, int fame, int energy, int contribution, int monkery, String items,
                       int adviceBattle, int star, int rank,
                       List<MissionRequirement> requirements) {
        this.id = id; this.type = type; this.subType = subType; this.name = name;
        this.desc = desc; this.request = request; this.npc0 = npc0; this.npc1 = npc1;
        this.talk0 = talk0; this.talk1 = talk1; this.talk2 = talk2; this.level = level;
        this.exp = exp; this.silver = silver; this.fame = fame; this.energy = energy;
        this.contribution = contribution; this.monkery = monkery; this.items = items;
        this.adviceBattle = adviceBattle;
        this.star = star;
        this.rank = rank;
        // The list is stored without a copy, so a caller's later changes show through
        // requirements(). A null list makes requirements() throw NullPointerException.
        this.requirements = requirements;
    }

    public int id() { return id; }
    public int type() { return type; }
    public int subType() { return subType; }
    public String name() { return name; }
    public String desc() { return desc; }
    public String request() { return request; }
    public int npc0() { return npc0; }
    public int npc1() { return npc1; }
    public int talk0() { return talk0; }
    public int talk1() { return talk1; }
    public int talk2() { return talk2; }
    public int level() { return level; }
    public int exp() { return exp; }
    public int silver() { return silver; }
    public int fame() { return fame; }
    public int energy() { return energy; }
    public int contribution() { return contribution; }
    public int monkery() { return monkery; }
    public String items() { return items; }
    public int adviceBattle() { return adviceBattle; }
    public int star() { return star; }
    public int rank() { return rank; }
    /**
     * A new read-only wrapper is made on each call; it blocks writes but follows changes to the
     * stored list.
     */
    public List<MissionRequirement> requirements() { return Collections.unmodifiableList(requirements); }
}
