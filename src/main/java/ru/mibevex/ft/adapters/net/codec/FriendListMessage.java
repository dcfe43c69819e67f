/*
 * Holds decoded friend entries in the order they arrived on the wire.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class FriendListMessage implements IncomingMessage {
	public final List<FriendBean> friends = new ArrayList<>();
}
