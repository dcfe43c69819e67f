/*
 * Outgoing-challenge list that passes the sent invitation's id and remainingSeconds into
 * ChallengeInvitationList and unpacks a sent-invitations snapshot's epoch, revision and list into
 * its apply.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ChallengeSentInvitations;

/** Исходящие вызовы; устаревшие эпохи снапшотов отбрасываются. */
public final class ChallengeOutbox extends ChallengeInvitationList<ChallengeSentInvitations.Invitation> {

    public ChallengeOutbox() {
        super(invitation -> invitation.id, invitation -> invitation.remainingSeconds);
    }

    public boolean apply(ChallengeSentInvitations snapshot) {
        return apply(snapshot.epoch, snapshot.revision, snapshot.invitations);
    }
}
