/*
 * Result of StreetInfoDecoder. The shop list is final and starts empty, so a zero count gives an
 * empty list, never null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ 4400: список лавок улицы. */
public final class StreetInfoMessage implements IncomingMessage {
    public int streetId;
    public final List<StreetShopBean> shops = new ArrayList<>();
}
