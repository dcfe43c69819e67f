package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SailTicketReplyMessage;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;

// Ответ на операцию с билетами; передаётся как ответ на действие.
public final class SailTicketReplyHandler {

    private final SailUseCase sail;

    public SailTicketReplyHandler(SailUseCase sail) {
        this.sail = sail;
    }

    /**
     * mode and value take the place and row slots of onActionReply. This call looks the same as a
     * sail action reply.
     */
    public void handle(SailTicketReplyMessage m) {
        sail.onActionReply(m.status, m.mode, m.value);
    }
}
