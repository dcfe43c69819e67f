/*
 * Result of StreetMyInfoDecoder. The decoder sets the header ints directly, and the final fight
 * list starts empty and receives entries in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ 4405: статус своей лавки и история боёв. */
public final class StreetMyInfoMessage implements IncomingMessage {
    public int streetId;
    public int shopId;
    public int capTime;
    public int safeTime;
    public final List<StreetFightBean> fights = new ArrayList<>();
}
