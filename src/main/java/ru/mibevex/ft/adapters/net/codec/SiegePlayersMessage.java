/*
 * Holder filled by SiegePlayersDecoder. The actor list is final and starts empty, so the decoder
 * only appends to it.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ 5102: список участников осады. */
public final class SiegePlayersMessage implements IncomingMessage {
    public final List<SiegeActorBean> actors = new ArrayList<>();
}
