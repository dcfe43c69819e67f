/*
 * Int codes for mission states on two separate scales, five for the NPC marker and two for the
 * actor; the values overlap, so read a code only against its own scale.
 */
package ru.mibevex.ft.domain.entity;

/** Состояния миссии: на NPC-маркере и у актёра. */
public final class MissionState {
    public static final int NPC_CLOSED = 0;
    public static final int NPC_DOING = 1;
    public static final int NPC_OPEN = 2;
    public static final int NPC_DONE = 3;
    public static final int NPC_COLLECTED = 4;

    public static final int ACTOR_DOING = 0;
    public static final int ACTOR_READY = 1;

    private MissionState() {
    }
}
