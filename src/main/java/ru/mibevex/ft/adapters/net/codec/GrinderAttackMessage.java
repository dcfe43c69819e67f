/*
 * Holds one decoded grinder attack: both actor ids, empty by default, and their two damage values.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GrinderAttackMessage implements IncomingMessage {

    public String attackerId = "";

    public String defenderId = "";

    public long attackerDamage;

    public long defenderDamage;
}
