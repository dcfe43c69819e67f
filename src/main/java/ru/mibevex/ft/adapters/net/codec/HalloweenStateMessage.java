/*
 * Wraps the decoded protocol 5620 HalloweenState so it can be dispatched as an IncomingMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.HalloweenState;

public final class HalloweenStateMessage implements IncomingMessage {
    public final HalloweenState state;

    public HalloweenStateMessage(HalloweenState state) {
        this.state = state;
    }
}
