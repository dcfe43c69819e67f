/*
 * One decoded friend change. action keeps the raw code as read, so values other than the three
 * constants pass through unchanged.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class FriendUpdateMessage implements IncomingMessage {

    public static final int ACTION_UPSERT   = 0;
    public static final int ACTION_REMOVE   = 1;
    public static final int ACTION_REQUEST  = 3;

    public int        action;
    public FriendBean friend;
}
