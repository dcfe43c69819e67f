/*
 * Same fields as SiegeFightBean plus dateSeconds; strings default to empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SiegeFightInfoMessage implements IncomingMessage {
    public long fightId;
    public long dateSeconds;
    public String attackerName = "";
    public String defenderName = "";
    public int winner;
}
