/*
 * Carries a decoded ChallengeRoster as an incoming message. ChallengeRosterDecoder returns null
 * instead of this object when the payload is invalid.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ChallengeRoster;

public final class ChallengeRosterMessage implements IncomingMessage {
    public final ChallengeRoster roster;

    public ChallengeRosterMessage(ChallengeRoster roster) {
        this.roster = roster;
    }
}
