/*
 * Turns UI facts into a TaskGuideTarget through TaskGuideRules and latches a STOP result. After
 * STOP it returns NONE until the arrow becomes enabled again after being disabled, or until
 * journalArrived() is called. STOP itself is never returned to callers.
 */
package ru.mibevex.ft.adapters.ui.guide;

import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.service.TaskGuideRules;
import ru.mibevex.ft.domain.service.TaskGuideTarget;

final class TaskArrowDriver {

    static final class Facts {
        boolean initialized;
        boolean guideRunning;
        boolean blockingViewOpen;
        boolean windowOpen;
        boolean chapterMapOpen;
        boolean currentTab = true;
        int firstMissionId = -1;
        int firstMissionState = 0;
        MissionInfo firstMission;
        int dialogNpc = -1;
    }

    /**
     * One builder is reused; input() sets every field on each call.
     */
    private final TaskGuideRules.Input.Builder builder = TaskGuideRules.Input.builder();
    private boolean stopped;
    private boolean wasEnabled;

    TaskGuideTarget next(Facts facts) {
        // The arrow is enabled only once the guide is initialized and while no guide is running.
        boolean enabled = facts.initialized && !facts.guideRunning;
        // Becoming enabled again clears an earlier stop
        if (enabled && !wasEnabled) {
            stopped = false;
        }
        wasEnabled = enabled;
        if (stopped) {
            return TaskGuideTarget.NONE;
        }
        TaskGuideTarget target = TaskGuideRules.target(input(facts, enabled));
        // STOP is turned into NONE and latched, so later calls return NONE without consulting the
        // rules.
        if (target == TaskGuideTarget.STOP) {
            stopped = true;
            return TaskGuideTarget.NONE;
        }
        return target;
    }

    void journalArrived() {
        stopped = false;
    }

    boolean stopped() {
        return stopped;
    }

    TaskGuideRules.Input input(Facts facts, boolean enabled) {
        MissionInfo mission = facts.firstMission;
        // The tracker tab is passed as 1 for the current tab and 2 otherwise. Both NPCs become -1
        // when there is no first mission.
        return builder.enabled(enabled)
                .blockingViewOpen(facts.blockingViewOpen)
                .windowOpen(facts.windowOpen)
                .chapterMapOpen(facts.chapterMapOpen)
                .trackerTab(facts.currentTab ? 1 : 2)
                .firstMissionId(facts.firstMissionId)
                .firstMissionState(facts.firstMissionState)
                .npc0(mission == null ? -1 : mission.npc0())
                .npc1(mission == null ? -1 : mission.npc1())
                .dialogNpc(facts.dialogNpc)
                .build();
    }
}
