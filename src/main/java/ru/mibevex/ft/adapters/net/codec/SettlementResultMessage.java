/*
 * Holds a settlement reply: unsigned result byte, map id and silver amount.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SettlementResultMessage implements IncomingMessage {
    public int result;
    public int settlementMapId;
    public long silver;
}
