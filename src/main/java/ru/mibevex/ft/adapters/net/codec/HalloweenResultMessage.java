/*
 * Wraps one decoded HalloweenResult so that HalloweenResultDecoder can hand it on as an
 * IncomingMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.HalloweenResult;

public final class HalloweenResultMessage implements IncomingMessage {
    public final HalloweenResult result;

    public HalloweenResultMessage(HalloweenResult result) {
        this.result = result;
    }
}
