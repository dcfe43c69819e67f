/*
 * Passes the departure status and destination map id to SailUseCase.onDepartReply, without looking
 * at the status first.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SailDepartReplyMessage;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;

// Ответ на отплытие: статус и карта назначения.
public final class SailDepartReplyHandler {

    private final SailUseCase sail;

    public SailDepartReplyHandler(SailUseCase sail) {
        this.sail = sail;
    }

    public void handle(SailDepartReplyMessage m) {
        sail.onDepartReply(m.status, m.targetMapId);
    }
}
