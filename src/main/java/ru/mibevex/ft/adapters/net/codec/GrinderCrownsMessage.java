/*
 * Holds the GrinderCrowns snapshot, which GrinderCrownsDecoder builds only after every check on
 * the 4712 body has passed.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.GrinderCrowns;

public final class GrinderCrownsMessage implements IncomingMessage {
    public final GrinderCrowns snapshot;

    public GrinderCrownsMessage(GrinderCrowns snapshot) {
        this.snapshot = snapshot;
    }
}
