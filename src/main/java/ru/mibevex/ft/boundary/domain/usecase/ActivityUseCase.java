package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActivityState;

/**
 * The activity list: open, close and redeem a CD key.
 */
public interface ActivityUseCase {

    void open();

    /** The last received list. */
    ActivityState snapshot();

    /**
     * Incoming list. Per snapshot()'s contract, the most recent call is what snapshot() reports.
     */
    void onSnapshot(List<ActivityEntry> entries);

    void close();

    void redeemCdKey(int activityId, String cdKey);

    /** Whether the activity panel is shown. */
    boolean shown();
}
