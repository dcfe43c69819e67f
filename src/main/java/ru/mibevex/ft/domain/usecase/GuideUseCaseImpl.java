/*
 * Runs a step-by-step guide tied to missions. A server snapshot of completed steps sets where the
 * guide resumes. Clicks, dialogs and signals finish the current step, which either advances
 * locally or is reported to the gateway and advanced when the next snapshot arrives. Each running
 * step belongs to a mission (taskId), and the guide stops when that mission leaves state 0 or a
 * step id is unknown. Module guides wait for the mission journal when their mission is not yet
 * known, and every change of the current step goes out as GuideStepChanged through publish().
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.net.GuideGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.event.GuideStepChanged;
import ru.mibevex.ft.domain.event.IntroRequested;
import ru.mibevex.ft.domain.event.ModuleGuideStarting;

public final class GuideUseCaseImpl implements GuideUseCase {

    /**
     * NO_TASK also serves as the "nothing recorded" value of serverMax, so finishNow reports every
     * step until a snapshot arrives.
     */
    private static final int NO_TASK = -1;
    private static final int NO_MODULE = -1;
    private final GameDataRepository gameData;
    private final MissionUseCase missions;
    private final GuideGateway gateway;
    private final EventBus bus;
    private boolean initialized;
    private int serverMax = NO_TASK;
    /**
     * Step ids to skip when the chain reaches them; startStep consumes each matching entry once.
     */
    private final List<Integer> ignore = new ArrayList<>();
    private boolean journalReceived;
    private int pendingModule = NO_MODULE;

    /**
     * Mission the running guide belongs to; startStep does nothing while it is NO_TASK.
     */
    private int taskId = NO_TASK;
    private GuideStep now;
    /**
     * Set once the current step is finished and cleared when the next starts, so duplicate finish
     * events send nothing twice.
     */
    private boolean waiting;
    // Set when a restart lands on a strengthening step; resumed once the mission journal is known.
    private boolean pendingStrengthenResume;
    private static final int STRENGTHEN_MODULE = 9;
    private static final int STRENGTHEN_OPEN = 100;
    private static final int STRENGTHEN_SELECT = 101;
    private static final int STRENGTHEN_ACTION = 102;
    private static final int STRENGTHEN_CLOSE = 103;

    // Missions whose ready state has already been handled.
    private final Set<Integer> alertedReady = new HashSet<>();

    /**
     * Re-entrancy state for publish(): whether a publish loop is running, whether another pass is
     * needed, and the step last sent.
     */
    private boolean publishing;
    private boolean dirty;
    private GuideStep published;

    public GuideUseCaseImpl(GameDataRepository gameData,
                            MissionUseCase missions,
                            GuideGateway gateway,
                            EventBus bus) {
        this.gameData = gameData;
        this.missions = missions;
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void resetSession() {
        initialized = false;
        serverMax = NO_TASK;
        ignore.clear();
        journalReceived = false;
        pendingModule = NO_MODULE;
        alertedReady.clear();
        stop();
    }

    @Override
    public void onSnapshot(int[] completedSteps) {
        // A call with an empty array before introFinished() or the first non-empty snapshot asks
        // for the intro again each time.
        if (completedSteps.length == 0) {
            // No saved progress: the intro is still needed.
            if (!initialized) bus.publish(new IntroRequested());
            return;
        }
        // Index 0 is taken as the highest completed step, and later entries are extra steps to
        // skip, read only on the first accepted snapshot; e.g. [5, 7, 8] gives serverMax 5 and
        // ignore [7, 8] before step 5's own skips are added.
        int max = completedSteps[0];
        // 10000 marks the guide as completed.
        if (max != 10000 && gameData.guideStep(max) == null) return;
        serverMax = max;
        // The first snapshot restores the position, and later ones confirm a reported step, so the
        // guide moves past it.
        if (!initialized) {
            ignore.clear();
            for (int i = 1; i < completedSteps.length; i++) {
                ignore.add(completedSteps[i]);
            }
            initAt(max);
        } else if (max == 10000) {
            stop();
        } else {
            nextStep(max);
        }
    }

    @Override
    public void introFinished() {
        initialized = true;
    }

    private void initAt(int max) {
        initialized = true;
        if (max == 10000) return;
        // Non-null, since onSnapshot already rejected unknown ids other than 10000.
        GuideStep last = gameData.guideStep(max);
        for (int skip : last.ignoreSteps()) {
            if (!ignore.contains(skip)) ignore.add(skip);
        }
        Collections.sort(ignore);
        if (max == STRENGTHEN_OPEN || max == STRENGTHEN_SELECT) {
            // Resume strengthening only if nothing else runs and its later steps are not skipped.
            pendingStrengthenResume = now == null && pendingModule == NO_MODULE
                    && !ignore.contains(STRENGTHEN_ACTION)
                    && !ignore.contains(STRENGTHEN_CLOSE);
            resumeStrengthening();
        } else startStep(last.restartStep());
    }

    private void resumeStrengthening() {
        // Called from both initAt and onMissions, so it proceeds on whichever of the restart and
        // the journal comes second.
        if (!pendingStrengthenResume || !journalReceived) return;
        pendingStrengthenResume = false;
        // Checked again because a guide may have started between the restart and the arrival of
        // the journal.
        if (now != null || pendingModule != NO_MODULE) return;
        int missionId = missionOf(STRENGTHEN_MODULE);
        ActorMission mission = missions.actorMission(missionId);
        if (mission == null || mission.state() != 0
                || gameData.moduleGuideStart(STRENGTHEN_MODULE) != STRENGTHEN_OPEN) {
            return;
        }
        // The opening steps may sit in the skip list from the snapshot, and removing them keeps
        // startStep from jumping past them, so a restart at 101 replays from 100.
        ignore.remove(Integer.valueOf(STRENGTHEN_OPEN));
        ignore.remove(Integer.valueOf(STRENGTHEN_SELECT));
        taskId = missionId;
        bus.publish(new ModuleGuideStarting(STRENGTHEN_MODULE));
        startStep(STRENGTHEN_OPEN);
    }

    @Override
    public void startModuleGuide(int moduleId) {
        int firstStep = gameData.moduleGuideStart(moduleId);
        // -2: the module has no guide.
        if (firstStep == -2) return;
        // A direct request replaces any deferred strengthening resume or deferred module.
        pendingStrengthenResume = false;
        pendingModule = NO_MODULE;
        // missionOf gives 0 when no mission opens the module, and the lookup below then decides
        // between deferring and starting.
        int missionId = missionOf(moduleId);
        if (missions.actorMission(missionId) == null) {
            // Mission not known yet; started once the journal arrives.
            pendingModule = moduleId;
            return;
        }
        taskId = missionId;
        startStep(firstStep);
    }

    private void startPending() {
        // The module was already checked to have a guide in startModuleGuide.
        int moduleId = pendingModule;
        pendingModule = NO_MODULE;
        taskId = missionOf(moduleId);
        startStep(gameData.moduleGuideStart(moduleId));
    }

    private int missionOf(int moduleId) {
        MissionInfo mission = gameData.missionOpeningModule(moduleId);
        return mission == null ? 0 : mission.id();
    }

    private void nextStep(int seed) {
        GuideStep seedStep = gameData.guideStep(seed);
        if (seedStep == null) return;
        if (seedStep.nextStep() == 10000) {
            stop();
            return;
        }
        startStep(seedStep.nextStep());
    }

    private void startStep(int id) {
        if (taskId == NO_TASK) return;
        ActorMission mission = missions.actorMission(taskId);
        if (mission == null || mission.state() != 0) {
            stop();
            return;
        }
        GuideStep next = gameData.guideStep(id);
        if (next == null) {
            stop();
            return;
        }
        // Follows the chain of skipped steps, and removing an entry with --i rescans the same
        // index. For example, with ignore [4, 5] and step 4 leading to 5, then to 6, both entries
        // are consumed and step 6 runs.
        for (int i = 0; i < ignore.size(); i++) {
            if (ignore.get(i) != next.id()) continue;
            ignore.remove(i);
            --i;
            next = gameData.guideStep(next.nextStep());
            if (next == null) {
                stop();
                return;
            }
        }
        now = next;
        waiting = false;
        publish();
    }

    private void finishNow() {
        // Nothing happens with no step, or while a finished step still waits for the next.
        if (now == null || waiting) return;
        waiting = true;
        int stepId = now.id();
        // Steps the server has already recorded advance locally; others are reported to it.
        if (stepId >= -1 && stepId <= serverMax && serverMax != 10000) {
            nextStep(stepId);
        } else {
            gateway.sendGuideStep(stepId);
        }
    }

    @Override
    public void targetClicked(int startType) {
        // A click counts only if it matches the current step's start type.
        if (now == null || now.startType() != startType) return;
        // These start types are not finished by a click.
        switch (startType) {
            case 0, 1, 60 -> {
                return;
            }
            case 9, 73 -> {
                return;
            }
            default -> {
            }
        }
        // Only steps whose endType is 0 finish on a click.
        if (now.endType() == 0) finishNow();
    }

    @Override
    public void enemyClicked(int enemyTypeId) {
        if (now == null
                || now.startType() != 12
                || now.targetId() != enemyTypeId) return;
        finishNow();
    }

    @Override
    public void npcDialogOpened(int typeId) {
        // NPC dialog steps use start type 0, which targetClicked excludes so that only the dialog
        // opening finishes them.
        if (now == null
                || now.startType() != 0
                || now.targetId() != typeId) return;
        finishNow();
    }

    @Override
    public void signal(GuideSignal signal) {
        if (now != null && signal.finishes(now)) finishNow();
    }

    @Override
    public void skipCurrent() {
        // Obeys the same guards as any finish, so it does nothing while waiting or idle.
        finishNow();
    }

    @Override
    public void onMissions() {
        journalReceived = true;
        // A mission of the running guide that became ready aborts the guide once.
        List<ActorMission> missionList = missions.journal();
        for (int i = 0; i < missionList.size(); i++) {
            ActorMission mission = missionList.get(i);
            if (mission.state() != 1) continue;
            // Set.add returns false for a mission already seen, so each ready mission is handled
            // only once per session.
            if (!alertedReady.add(mission.missionId())) continue;
            if (now != null && mission.missionId() == taskId) abortOnMissionReady();
        }
        // A deferred module starts before the strengthening resume, which then returns because a
        // step is running.
        if (pendingModule != NO_MODULE) startPending();
        resumeStrengthening();
    }

    private void abortOnMissionReady() {
        now = null;
        taskId = NO_TASK;
        // Unlike stop(), this reports the completion marker to the server.
        gateway.sendGuideStep(10000);
        publish();
    }

    private void stop() {
        // Clears any deferred resume so that a stopped guide is not restarted when the journal
        // arrives.
        pendingStrengthenResume = false;
        now = null;
        taskId = NO_TASK;
        waiting = false;
        publish();
    }

    private void publish() {
        // Calls made while publishing are folded into the running loop.
        dirty = true;
        if (publishing) return;
        publishing = true;
        try {
            do {
                dirty = false;
                // Suppress an unchanged terminal, but deliver null when an open step closes.
                if (now != null || published != null) {
                    published = now;
                    bus.publish(new GuideStepChanged(now));
                }
            } while (dirty);
        } finally {
            // Reset in finally so that a throwing subscriber does not block every later publish.
            publishing = false;
        }
    }

    @Override
    public boolean running() {
        return now != null;
    }

    @Override
    public GuideStep current() {
        return now;
    }

    @Override
    public boolean initialized() {
        return initialized;
    }
}
