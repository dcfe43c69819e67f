package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.TalentStudyPending;

/**
 * Holds the pending talent change per account, the same type TalentStudyGateway sends.
 */
public interface TalentStudyPendingStore {

    TalentStudyPending load(String accountKey);

    void save(String accountKey, TalentStudyPending pending);
}
