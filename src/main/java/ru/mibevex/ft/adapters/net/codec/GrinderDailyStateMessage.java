/*
 * Wraps the GrinderDailyState that GrinderDailyStateDecoder creates only when the whole 4713 body
 * has passed its checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.GrinderDailyState;

public final class GrinderDailyStateMessage implements IncomingMessage {
    public final GrinderDailyState snapshot;

    public GrinderDailyStateMessage(GrinderDailyState snapshot) {
        this.snapshot = snapshot;
    }
}
