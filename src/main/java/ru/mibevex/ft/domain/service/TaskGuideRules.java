/*
 * Decides where the task-guide pointer goes from one immutable snapshot of UI and tracker state.
 * Callers fill an Input through its Builder, then pass it to target. target runs a fixed chain of
 * early exits. For the current or available tracker tab it then hands the dialog check to pointAt,
 * along with the NPC that tab cares about. Builder defaults leave the guide disabled with no
 * mission and no NPC, so an unfilled Input yields NONE.
 */
package ru.mibevex.ft.domain.service;

/**
 * Чистые правила подсказки задания: по состоянию UI и трекера выбирают, куда указывать пикой.
 */
public final class TaskGuideRules {
    /** Последняя миссия, которую ведёт подсказка; дальше подсказка останавливается. */
    public static final int LAST_GUIDED_MISSION = 71;
    public static final int TAB_CURRENT = 1;
    public static final int TAB_AVAILABLE = 2;
    /**
     * Negative ids mean absent: target treats any firstMissionId below zero as no mission and any
     * dialogNpc below zero as no dialog.
     */
    public static final int NO_MISSION = -1;
    public static final int NO_NPC = -1;

    private TaskGuideRules() {
    }

    /**
     * Checks run in order and the first match wins: disabled or blocking view, then a non-dialog
     * window, no mission, a mission past the last guided one, then the tracker tab. A mission past
     * the last guided one gives STOP, e.g. id 72, while 71 is still guided. A tab value other than
     * the two known ones yields NONE.
     */
    public static TaskGuideTarget target(Input in) {
        if (in == null || !in.enabled) return TaskGuideTarget.NONE;
        if (in.blockingViewOpen) return TaskGuideTarget.NONE;
        boolean dialogOpen = in.dialogNpc >= 0;
        // Открытое окно скрывает подсказку, если это не диалог с NPC.
        if (in.windowOpen && !dialogOpen) return TaskGuideTarget.NONE;
        if (in.firstMissionId < 0) return TaskGuideTarget.NONE;
        if (in.firstMissionId > LAST_GUIDED_MISSION) return TaskGuideTarget.STOP;
        if (in.trackerTab == TAB_CURRENT) {
            // Открытая карта главы скрывает подсказку, если миссия не в состоянии 1.
            if (in.firstMissionState != 1 && in.chapterMapOpen) return TaskGuideTarget.NONE;
            // On the current tab the dialog must be with npc1; on the available tab below it must
            // be with npc0.
            return pointAt(dialogOpen, in.dialogNpc, in.npc1);
        }
        if (in.trackerTab == TAB_AVAILABLE) return pointAt(dialogOpen, in.dialogNpc, in.npc0);
        return TaskGuideTarget.NONE;
    }

    /**
     * Example: dialogNpc 7 with wantedNpc 7 gives DIALOG_ANSWER, while dialogNpc 7 with wantedNpc
     * 4 gives NONE.
     */
    private static TaskGuideTarget pointAt(boolean dialogOpen, int dialogNpc, int wantedNpc) {
        // Без диалога пика стоит над строкой трекера.
        if (!dialogOpen) return TaskGuideTarget.TRACKER_ROW;
        // В диалоге с нужным NPC пика указывает на ответ, с чужим NPC подсказки нет.
        return dialogNpc == wantedNpc ? TaskGuideTarget.DIALOG_ANSWER : TaskGuideTarget.NONE;
    }

    /**
     * Immutable snapshot, built only through Builder; target reads its fields directly.
     */
    public static final class Input {
        private final boolean enabled;
        private final boolean blockingViewOpen;
        private final boolean windowOpen;
        private final int trackerTab;
        private final int firstMissionId;
        private final int firstMissionState;
        private final int npc0;
        private final int npc1;
        private final int dialogNpc;
        private final boolean chapterMapOpen;

        /**
         * Copies every field from the builder, so later setter calls on the same Builder do not
         * change an Input already built.
         */
        private Input(Builder b) {
            enabled = b.enabled;
            blockingViewOpen = b.blockingViewOpen;
            windowOpen = b.windowOpen;
            trackerTab = b.trackerTab;
            firstMissionId = b.firstMissionId;
            firstMissionState = b.firstMissionState;
            npc0 = b.npc0;
            npc1 = b.npc1;
            dialogNpc = b.dialogNpc;
            chapterMapOpen = b.chapterMapOpen;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean enabled;
            private boolean blockingViewOpen;
            private boolean windowOpen;
            /**
             * Defaults: current tab, NO_MISSION, NO_NPC for every NPC slot, enabled false. Only
             * the setters that are called change them.
             */
            private int trackerTab = TAB_CURRENT;
            private int firstMissionId = NO_MISSION;
            private int firstMissionState;
            private int npc0 = NO_NPC;
            private int npc1 = NO_NPC;
            private int dialogNpc = NO_NPC;
            private boolean chapterMapOpen;

            private Builder() {
            }

            public Builder enabled(boolean v) {
                enabled = v;
                return this;
            }

            public Builder blockingViewOpen(boolean v) {
                blockingViewOpen = v;
                return this;
            }

            public Builder windowOpen(boolean v) {
                windowOpen = v;
                return this;
            }

            public Builder trackerTab(int v) {
                trackerTab = v;
                return this;
            }

            public Builder firstMissionId(int v) {
                firstMissionId = v;
                return this;
            }

            public Builder firstMissionState(int v) {
                firstMissionState = v;
                return this;
            }

            public Builder npc0(int v) {
                npc0 = v;
                return this;
            }

            public Builder npc1(int v) {
                npc1 = v;
                return this;
            }

            public Builder dialogNpc(int v) {
                dialogNpc = v;
                return this;
            }

            public Builder chapterMapOpen(boolean v) {
                chapterMapOpen = v;
                return this;
            }

            public Input build() {
                return new Input(this);
            }
        }
    }
}
