/*
 * Wraps a decoded CanoeSnapshot so it can travel as an IncomingMessage. The final field is set
 * once by the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.CanoeSnapshot;

/** Снимок каноэ по протоколу {@code 5640}. */
public final class CanoeMessage implements IncomingMessage {

    public final CanoeSnapshot snapshot;

    public CanoeMessage(CanoeSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
