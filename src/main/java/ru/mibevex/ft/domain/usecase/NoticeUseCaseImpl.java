/*
 * Fetches one notice text from a source through a callback and publishes NoticeArrived carrying
 * its unread flag. Marking it read stores the current text's hash, so a different text counts as
 * unread again.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.NoticeUseCase;
import ru.mibevex.ft.boundary.platform.NoticeReadStore;
import ru.mibevex.ft.boundary.platform.NoticeSource;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.NoticeArrived;

/** Запрашивает уведомление один раз; прочтение отмечается хешем текста. */
public final class NoticeUseCaseImpl implements NoticeUseCase {
    private final NoticeSource source;
    private final NoticeReadStore store;
    private final EventBus bus;
    private boolean asked;
    private String text = "";

    public NoticeUseCaseImpl(NoticeSource source, NoticeReadStore store, EventBus bus) {
        this.source = source;
        this.store = store;
        this.bus = bus;
    }

    @Override public void load() {
        // The flag is set before the source is called, so later loads never ask again, even if no
        // text ever arrives.
        if (asked) return;
        asked = true;
        source.load(this::onText);
    }

    private void onText(String arrived) {
        // Null or empty arrivals are ignored, so the current text and has() stay as they were.
        if (arrived == null || arrived.isEmpty()) return;
        text = arrived;
        bus.publish(new NoticeArrived(unread()));
    }

    @Override public String text() { return text; }
    @Override public boolean has() { return !text.isEmpty(); }
    /**
     * Reads are compared by hashCode only, so two texts with equal hashes share one read mark.
     */
    @Override public boolean unread() { return has() && store.mark() != text.hashCode(); }
    @Override public void markRead() { if (has()) store.mark(text.hashCode()); }
}
