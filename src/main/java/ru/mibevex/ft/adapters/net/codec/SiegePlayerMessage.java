/*
 * Holds one participant's state as read by SiegePlayerDecoder; actorId defaults to empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SiegePlayerMessage implements IncomingMessage {
    public String actorId = "";
    public int teamId;
    public long hp;
    public long maxHp;
    public int show;
    public int deathCd;
    public int bossCd;
}
