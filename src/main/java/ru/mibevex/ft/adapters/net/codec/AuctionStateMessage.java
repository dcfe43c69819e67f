/*
 * Decoded auction state; endsAt is a long, although AuctionStateDecoder fills it from a four-byte
 * int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Состояние аукциона.
 *
 * @see AuctionStateDecoder #5406
 */
public final class AuctionStateMessage implements IncomingMessage {

    public boolean active;
    public long endsAt;
    public boolean creationClosed;
}
