/*
 * Decoded arena rank page; page and maxPage default to 1, and rows starts as an empty list that
 * the decoder appends to.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Страница рейтинга арены.
 *
 * @see ArenaRankPageRequest #1408
 * @see ArenaRankPageDecoder #1408
 */
public final class ArenaRankPageMessage implements IncomingMessage {
    public int page = 1;
    public int maxPage = 1;
    public final List<ArenaRankBean> rows = new ArrayList<>();
}
