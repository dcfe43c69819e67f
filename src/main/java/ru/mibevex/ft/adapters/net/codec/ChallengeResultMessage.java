/*
 * Wraps the ChallengeResult built by ChallengeResultDecoder as an incoming message. The reference
 * is final, but the result's own fields can still be assigned.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ChallengeResult;

public final class ChallengeResultMessage implements IncomingMessage {
    public final ChallengeResult result;

    public ChallengeResultMessage(ChallengeResult result) {
        this.result = result;
    }
}
