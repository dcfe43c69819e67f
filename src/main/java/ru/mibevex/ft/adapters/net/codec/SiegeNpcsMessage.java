/*
 * Both lists start empty and are filled in wire order by SiegeNpcsDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SiegeNpcsMessage implements IncomingMessage {
    public final List<SiegeNpcBean> npcs = new ArrayList<>();
    public final List<SiegeFightBean> fights = new ArrayList<>();
}
