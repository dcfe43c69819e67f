/*
 * Wraps a decoded ChallengeSentInvitations, exposed as outbox, as an incoming message. The decoder
 * builds it only after every invitation has passed validation.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ChallengeSentInvitations;

public final class ChallengeSentInvitationsMessage implements IncomingMessage {
    public final ChallengeSentInvitations outbox;

    public ChallengeSentInvitationsMessage(ChallengeSentInvitations outbox) {
        this.outbox = outbox;
    }
}
