/*
 * One battle event for a participant, tagged by a TYPE_ constant for a state change, talent, sing
 * or hit points. The mode and value fields carry data that depends on the type and are not read
 * here. hp is a separate long field next to the int value.
 */
package ru.mibevex.ft.domain.entity;

/** Событие участника боя: состояние, талант, заклинание или здоровье. */
public final class BattleEvent {

    /**
     * Codes for the type field; the constructor does not check them.
     */
    public static final int TYPE_STATE = 0;
    public static final int TYPE_TALENT = 1;
    public static final int TYPE_SING = 2;
    public static final int TYPE_HP = 3;

    private final int type;
    private final int teamId;
    private final int roleId;
    private final int mode;
    private final int value;
    private final long hp;

    public BattleEvent(int type, int teamId, int roleId, int mode, int value, long hp) {
        this.type = type;
        this.teamId = teamId;
        this.roleId = roleId;
        this.mode = mode;
        this.value = value;
        this.hp = hp;
    }

    public int type() { return type; }
    public int teamId() { return teamId; }
    public int roleId() { return roleId; }
    public int mode() { return mode; }
    public int value() { return value; }
    public long hp() { return hp; }
}
