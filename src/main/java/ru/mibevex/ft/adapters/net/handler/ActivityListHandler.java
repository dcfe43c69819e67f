/*
 * Maps an activity list message to ActivityEntry objects, one per bean in message order. Each
 * entry carries the id, state, join state and reward state. The whole list is handed to the
 * activity use case as one snapshot.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActivityListMessage;
import ru.mibevex.ft.adapters.net.codec.ActivityStateBean;
import ru.mibevex.ft.boundary.domain.usecase.ActivityUseCase;
import ru.mibevex.ft.domain.entity.ActivityEntry;

public final class ActivityListHandler {
    private final ActivityUseCase activities;

    public ActivityListHandler(ActivityUseCase activities) {
        this.activities = activities;
    }

    public void handle(ActivityListMessage message) {
        List<ActivityEntry> entries = new ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            ActivityStateBean bean = message.list.get(i);
            entries.add(new ActivityEntry(bean.id, bean.state, bean.joinstate, bean.rewardstate));
        }
        // The snapshot is sent even when the list is empty, so the use case receives an empty
        // snapshot rather than no call.
        activities.onSnapshot(entries);
    }
}
