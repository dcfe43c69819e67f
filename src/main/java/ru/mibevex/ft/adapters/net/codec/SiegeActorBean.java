/*
 * Plain holder sharing actorId, teamId, hp, maxHp and show with SiegePlayerMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class SiegeActorBean {
    public String actorId = "";
    public int teamId;
    public long hp;
    public long maxHp;
    public int show;
    public int con;
}
