/*
 * Wraps the decoded inbox as an IncomingMessage. It is created only after every invitation and the
 * trailing-byte check have passed.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ChallengeInvitations;

public final class ChallengeInvitationsMessage implements IncomingMessage {
    public final ChallengeInvitations inbox;
    public ChallengeInvitationsMessage(ChallengeInvitations inbox) {
        this.inbox = inbox;
    }
}
