package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.domain.entity.NamaiForgePending;

/**
 * One pending forge entry per character scope, loaded and saved whole.
 */
public interface NamaiForgePendingStore {

    NamaiForgePending load(String scope);

    void save(String scope, NamaiForgePending pending);
}
