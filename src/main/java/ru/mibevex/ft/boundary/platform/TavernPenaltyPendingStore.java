package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;

/**
 * One payment record per character scope, loaded and saved as a whole object.
 */
public interface TavernPenaltyPendingStore {

    TavernPenaltyPayment load(String scope);

    void save(String scope, TavernPenaltyPayment payment);
}
