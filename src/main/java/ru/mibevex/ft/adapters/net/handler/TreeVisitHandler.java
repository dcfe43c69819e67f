/*
 * Builds one page of the tree's watering log from a visit message and hands it to the tree use
 * case together with the page number and page count.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.TreeVisitMessage;
import ru.mibevex.ft.adapters.net.codec.TreeWaterRecordBean;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.domain.entity.TreeVisitPage;
import ru.mibevex.ft.domain.entity.TreeWaterEntry;

/** Вход {@link TreeVisitMessage} → {@link TreeUseCase#onVisitLog}. */
public final class TreeVisitHandler {

    private final TreeUseCase tree;

    public TreeVisitHandler(TreeUseCase tree) {
        this.tree = tree;
    }

    public void handle(TreeVisitMessage m) {
        List<TreeWaterEntry> entries = new ArrayList<>();
        // Each record becomes an entry in list order; an empty message list yields a page with no
        // entries.
        for (TreeWaterRecordBean e : m.list) entries.add(new TreeWaterEntry(e.name, e.exp, e.time));
        tree.onVisitLog(new TreeVisitPage(m.page, m.maxPage, entries));
    }
}
