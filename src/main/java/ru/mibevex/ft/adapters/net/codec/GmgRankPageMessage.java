/*
 * Holds one decoded rating page: its number, the page count, our own rank and the rows appended by
 * the decoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5308 — a page of the GMG rating. */
public final class GmgRankPageMessage implements IncomingMessage {

    public int page;

    public int maxPage;

    public int myRank;

    public final List<GmgRankRowBean> rows = new ArrayList<>();
}
