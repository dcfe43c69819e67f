package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.TalentStudyPending;

/**
 * Talents are read by role id; changes are sent as a whole pending object.
 */
public interface TalentStudyGateway {

    void requestTalents(int roleId);

    void mutateTalents(TalentStudyPending request);
}
