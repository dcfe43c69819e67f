package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.TalentStudyPending;

/**
 * Holds the pending talent change per character, the same type TalentStudyGateway sends.
 */
public interface TalentStudyPendingStore {

    TalentStudyPending load(String scope);

    void save(String scope, TalentStudyPending pending);
}
