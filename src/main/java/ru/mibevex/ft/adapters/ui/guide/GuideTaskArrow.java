/*
 * Drives the task arrow shown outside the guide. decide() fills one reused Facts object from the
 * guide use case, the scene, the quick task panel and game data, then asks TaskArrowDriver for the
 * next target. target() turns that result into an actor to point at: the first tracker row or the
 * first dialog answer, and only if that actor is shown. journalArrived() clears the driver's stop
 * latch.
 */
package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.service.TaskGuideTarget;

public final class GuideTaskArrow {

    public interface Scene {
        boolean blockingViewOpen();

        boolean windowOpen();

        boolean chapterMapOpen();

        NpcDialogWindow dialog();
    }

    private final GuideUseCase guide;
    private final GameDataRepository gameData;
    private final GuideSources sources;
    private final Scene scene;
    /**
     * The driver keeps its stop state between calls, so the same instance must handle every
     * decide().
     */
    private final TaskArrowDriver driver = new TaskArrowDriver();
    /**
     * Reused on every decide(); all fields are overwritten each time.
     */
    private final TaskArrowDriver.Facts facts = new TaskArrowDriver.Facts();

    public GuideTaskArrow(GuideUseCase guide, GameDataRepository gameData,
                          GuideSources sources, Scene scene) {
        this.guide = guide;
        this.gameData = gameData;
        this.sources = sources;
        this.scene = scene;
    }

    public void journalArrived() {
        driver.journalArrived();
    }

    TaskGuideTarget decide() {
        QuickTaskPanel tracker = sources.quickTasks();
        NpcDialogWindow dialog = scene.dialog();
        facts.initialized = guide.initialized();
        facts.guideRunning = guide.running();
        facts.blockingViewOpen = scene.blockingViewOpen();
        facts.windowOpen = scene.windowOpen();
        facts.chapterMapOpen = scene.chapterMapOpen();
        // With no tracker panel, the current tab counts as selected, the mission id is -1 and the
        // state is 0.
        facts.currentTab = tracker == null || tracker.currentTab();
        facts.firstMissionId = tracker == null ? -1 : tracker.firstRowMission();
        facts.firstMissionState = tracker != null ? tracker.firstRowState() : 0;
        // Game data is queried only for a non-negative mission id.
        facts.firstMission = facts.firstMissionId < 0
                ? null : gameData.mission(facts.firstMissionId);
        facts.dialogNpc = dialog != null ? dialog.npcId() : -1;
        return driver.next(facts);
    }

    Actor target(TaskGuideTarget target) {
        // Only the tracker row and dialog answer targets map to actors; every other target gives
        // null.
        if (target == TaskGuideTarget.TRACKER_ROW) {
            QuickTaskPanel tracker = sources.quickTasks();
            return tracker != null ? shown(tracker.firstRow()) : null;
        }
        if (target == TaskGuideTarget.DIALOG_ANSWER) {
            NpcDialogWindow dialog = scene.dialog();
            // Points at the dialog's first answer.
            return dialog != null ? shown(dialog.answer(0)) : null;
        }
        return null;
    }

    private static Actor shown(Actor actor) {
        return GuideTargets.shown(actor) ? actor : null;
    }
}
