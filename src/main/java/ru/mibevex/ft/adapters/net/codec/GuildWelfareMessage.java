/*
 * Plain holder for the five welfare ints that GuildWelfareDecoder fills in its read order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Incoming 1519: the guild-welfare state.
 */
public final class GuildWelfareMessage implements IncomingMessage {

    public int level;
    public int freeGot;
    public int premiumGot;
    public int premiumBought;
    public int buyCost;
}
