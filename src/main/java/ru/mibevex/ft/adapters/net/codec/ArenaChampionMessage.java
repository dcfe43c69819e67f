/*
 * Result of ArenaChampionDecoder; the two names default to empty strings and date to zero.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Arena champion record (protocol 1409). */
public final class ArenaChampionMessage implements IncomingMessage {

    public long date;
    public String attacker = "";
    public String defender = "";
}
