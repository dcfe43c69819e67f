/*
 * Incoming-challenge list that passes the invitation's id and remainingSeconds into
 * ChallengeInvitationList and unpacks a server snapshot's epoch, revision and invitations into its
 * apply.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ChallengeInvitations;

/** Входящие вызовы; истекают по локальному отсчёту. */
public final class ChallengeInbox extends ChallengeInvitationList<ChallengeInvitations.Invitation> {

    public ChallengeInbox() {
        super(invitation -> invitation.id, invitation -> invitation.remainingSeconds);
    }

    public boolean apply(ChallengeInvitations snapshot) {
        return apply(snapshot.epoch, snapshot.revision, snapshot.invitations);
    }
}
