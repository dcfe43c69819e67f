/*
 * Wraps a validated ManacatState for delivery as an incoming message.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ManacatState;

public final class ManacatMessage implements IncomingMessage {
    public final ManacatState state;

    public ManacatMessage(ManacatState state) { this.state = state; }
}
