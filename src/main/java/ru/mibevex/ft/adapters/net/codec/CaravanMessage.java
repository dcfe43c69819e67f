/*
 * Carries one CaravanState as an IncomingMessage. CaravanDecoder creates it only after the whole
 * body has passed its checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.CaravanState;

/** One complete Caravan state snapshot. */
public final class CaravanMessage implements IncomingMessage {
    public final CaravanState state;

    public CaravanMessage(CaravanState state) {
        this.state = state;
    }
}
