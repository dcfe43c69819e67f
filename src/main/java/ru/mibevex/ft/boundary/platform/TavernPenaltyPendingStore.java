package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;

/**
 * One payment record per account key, loaded and saved as a whole object.
 */
public interface TavernPenaltyPendingStore {

    TavernPenaltyPayment load(String accountKey);

    void save(String accountKey, TavernPenaltyPayment payment);
}
