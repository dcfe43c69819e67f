/*
 * Forwards status, place and row from a sailing action reply straight to
 * SailUseCase.onActionReply. The ticket reply handler reuses that same entry point with mode and
 * value.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SailActionReplyMessage;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;

// Ответ на действие в плавании.
public final class SailActionReplyHandler {

    private final SailUseCase sail;

    public SailActionReplyHandler(SailUseCase sail) {
        this.sail = sail;
    }

    public void handle(SailActionReplyMessage m) {
        sail.onActionReply(m.status, m.place, m.row);
    }
}
