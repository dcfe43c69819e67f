/*
 * Holds the special offers read by ShopUpdateDecoder, in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ShopSpecial;

public final class ShopUpdateMessage implements IncomingMessage {
    public final List<ShopSpecial> items = new ArrayList<>();
}
