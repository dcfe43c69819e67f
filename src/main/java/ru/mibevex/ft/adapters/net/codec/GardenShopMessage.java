/*
 * Holds decoded shop state. list keeps items in wire order and stays empty when the count is zero
 * or negative.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GardenShopMessage implements IncomingMessage {

    public final List<GardenShopItemBean> list = new ArrayList<>();
    public long activeDate;
    public int  creditPoints;
}
