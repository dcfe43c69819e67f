package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.NamaiForgePending;

/**
 * One pending forge entry per account key, loaded and saved whole.
 */
public interface NamaiForgePendingStore {

    NamaiForgePending load(String accountKey);

    void save(String accountKey, NamaiForgePending pending);
}
