/*
 * Challenge requests: stage state by id, a ChallengeAction object, received and sent invitation
 * lists, and a roster looked up by string team id.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.ChallengeAction;

/** Исходящие действия вызовов. */
public interface ChallengeGateway {
    void sendChallengeState(int stageId);

    void sendChallengeAction(ChallengeAction action);

    void sendChallengeInvitations();

    void sendChallengeSentInvitations();

    void sendChallengeRoster(String teamId);
}
