/*
 * Characters in wire order; because the decoder's count is one unsigned byte, the list holds at
 * most 255 entries.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** The list of characters (protocol 200). */
public final class ActorListMessage implements IncomingMessage {

    public final List<ActorBean> actors = new ArrayList<>();
}
