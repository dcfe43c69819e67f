/*
 * Carries a ChallengeState decoded by ChallengeStateDecoder as an incoming message. The reference
 * is final, but the state's public fields can still be assigned.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ChallengeState;

public final class ChallengeStateMessage implements IncomingMessage {
    public final ChallengeState state;

    public ChallengeStateMessage(ChallengeState state) {
        this.state = state;
    }
}
