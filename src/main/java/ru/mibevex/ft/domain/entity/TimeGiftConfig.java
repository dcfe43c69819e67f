/*
 * One online time gift: an id, a minute threshold and an immutable list of item rewards.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One online time gift with its rewards. */
public final class TimeGiftConfig {
    private final int id;
    private final int minutes;
    private final List<TimeGiftReward> rewards;

    public TimeGiftConfig(int id, int minutes, List<TimeGiftReward> rewards) {
        this.id = id;
        this.minutes = minutes;
        // A null list becomes empty and any list is copied, so rewards() can hand out the field
        // directly without outside changes reaching it.
        this.rewards = Collections.unmodifiableList(new ArrayList<>(
                rewards == null ? Collections.emptyList() : rewards));
    }

    public int id() { return id; }
    public int minutes() { return minutes; }
    public List<TimeGiftReward> rewards() { return rewards; }
}
