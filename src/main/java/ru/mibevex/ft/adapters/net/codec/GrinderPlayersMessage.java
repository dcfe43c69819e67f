/*
 * Holds the fighters in the order GrinderPlayersDecoder read them; the list starts empty and the
 * decoder appends one entry per row.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * The list of fighters. Protocol 4700.
 */
public final class GrinderPlayersMessage implements IncomingMessage {
    public final List<GrinderFighterBean> fighters = new ArrayList<>();
}
