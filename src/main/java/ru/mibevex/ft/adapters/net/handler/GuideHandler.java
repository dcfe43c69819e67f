package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.GuideMessage;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;

/**
 * Диспетчер Guide: передаёт список id из {@link GuideMessage} в {@link GuideUseCase}.
 */
public final class GuideHandler {

    private final GuideUseCase guide;

    public GuideHandler(GuideUseCase guide) {
        this.guide = guide;
    }

    public void handle(GuideMessage m) {
        // The ids list goes to the use case as received, with no mapping or copy made here.
        guide.onSnapshot(m.ids);
    }
}
