/*
 * Plain mutable holder with public fields, filled by FishingItemUseDecoder; the strings stay null
 * until decode assigns them.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class FishingItemUseMessage implements IncomingMessage {
    public String requestId;
    public boolean success;
    public String message;
    public int itemId;
    public int consumed;
    public int freeFeedCredits;
    public int namaiCoins;
    public int gold;
}
