/*
 * Converts rank beans to RankRow in packet order, then wraps them with mode, page and maxPage. The
 * result is a RankPage delivered in a single onPage call.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.RankBean;
import ru.mibevex.ft.adapters.net.codec.RankPageMessage;
import ru.mibevex.ft.boundary.domain.usecase.RankUseCase;
import ru.mibevex.ft.domain.entity.RankPage;
import ru.mibevex.ft.domain.entity.RankRow;

// Страница рейтинга: мапим строки в домен.
public final class RankPageHandler {

    private final RankUseCase rank;

    public RankPageHandler(RankUseCase rank) {
        this.rank = rank;
    }

    public void handle(RankPageMessage m) {
        // m.rows must be non-null. An empty list still produces a page, just with no rows.
        List<RankRow> rows = new ArrayList<>();
        for (RankBean b : m.rows) {
            rows.add(new RankRow(b.index, b.actorId, b.name, b.job, b.role, b.value, b.sname));
        }
        rank.onPage(new RankPage(m.mode, m.page, m.maxPage, rows));
    }
}
