/*
 * Carries the decoded chest layout; SanctuaryChestStateDecoder creates it only after every check
 * has passed.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;

/** Decoded server-authored sanctuary chest layout. */
public final class SanctuaryChestStateMessage implements IncomingMessage {
    public final SanctuaryChestState state;

    public SanctuaryChestStateMessage(SanctuaryChestState state) {
        this.state = state;
    }
}
