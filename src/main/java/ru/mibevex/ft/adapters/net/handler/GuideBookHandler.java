/*
 * Turns a batch of guide-book states into GuideBookEntry records in wire order and hands the whole
 * list to the use case in one onSnapshot call. There is no other state or logic.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GuideBookBean;
import ru.mibevex.ft.adapters.net.codec.GuideBookMessage;
import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.domain.entity.GuideBookEntry;

/**
 * Диспетчер Guide Book: сводит {@link GuideBookMessage} (состояния пачкой)
 * в {@link GuideBookUseCase#onSnapshot(List)}.
 */
public final class GuideBookHandler {

    private final GuideBookUseCase guideBook;

    public GuideBookHandler(GuideBookUseCase guideBook) {
        this.guideBook = guideBook;
    }

    /**
     * Each call builds a new list presized to the wire count, so an empty message still gives an
     * empty snapshot rather than no call.
     */
    public void handle(GuideBookMessage m) {
        List<GuideBookEntry> entries = new ArrayList<GuideBookEntry>(m.list.size());
        for (int i = 0; i < m.list.size(); i++) {
            GuideBookBean b = m.list.get(i);
            entries.add(new GuideBookEntry(b.bookId, b.state));
        }

        guideBook.onSnapshot(entries);
    }
}
