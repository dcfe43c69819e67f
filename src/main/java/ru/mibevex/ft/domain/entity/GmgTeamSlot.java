/*
 * Immutable team in one slot with its value, atk, def, hp, speed and hit figures and a read-only
 * member list. The at and holds lookups scan that list, matching on position and on role id
 * respectively.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgTeamSlot {

    private final int slot;
    private final long value;
    private final long atk;
    private final long def;
    private final long hp;
    private final int speed;
    private final int hit;
    private final List<GmgTeamMember> members;

    public GmgTeamSlot(int slot, long value, long atk, long def, long hp, int speed, int hit,
                       List<GmgTeamMember> members) {
        this.slot = slot;
        this.value = value;
        this.atk = atk;
        this.def = def;
        this.hp = hp;
        this.speed = speed;
        this.hit = hit;
        // Null members become an empty list; otherwise a copy is wrapped read-only, so callers
        // cannot alter the lineup through members().
        this.members = members == null
                ? Collections.<GmgTeamMember>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgTeamMember>(members));
    }

    public int slot() { return slot; }

    public long value() { return value; }

    public long atk() { return atk; }

    public long def() { return def; }

    public long hp() { return hp; }

    public int speed() { return speed; }

    public int hit() { return hit; }

    public List<GmgTeamMember> members() { return members; }

    /**
     * Returns the first member at the given position in list order, or null if no member holds
     * that position.
     */
    public GmgTeamMember at(int position) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).position() == position) {
                return members.get(i);
            }
        }
        return null;
    }

    /**
     * True if any member carries the role id; an empty team always returns false.
     */
    public boolean holds(int roleId) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).roleId() == roleId) {
                return true;
            }
        }
        return false;
    }
}
