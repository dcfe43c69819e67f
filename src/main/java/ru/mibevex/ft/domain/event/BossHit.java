/*
 * Event carrying an int bossId and a long damage, the long holding amounts beyond int range.
 */
package ru.mibevex.ft.domain.event;

public final class BossHit implements DomainEvent {
    private final int bossId;
    private final long damage;
    public BossHit(int bossId, long damage){this.bossId = bossId; this.damage = damage;}
    public int bossId(){return bossId;}
    public long damage(){return damage;}
}
