package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.TalentStudyPending;

/**
 * Talents are read by hero unique id; changes are sent as a whole pending object.
 */
public interface TalentStudyGateway {

    void requestTalents(int heroUniqueId);

    void mutateTalents(TalentStudyPending pending);
}
