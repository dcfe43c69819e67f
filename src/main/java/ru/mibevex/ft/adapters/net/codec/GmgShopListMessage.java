/*
 * Holds one decoded shop page: its paging ints, the credits total and the items appended by
 * GmgShopListDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5311 — a page of the GMG shop. */
public final class GmgShopListMessage implements IncomingMessage {

    public int page;

    public int maxPage;

    public long credits;

    public final List<GmgShopItemBean> items = new ArrayList<>();
}
