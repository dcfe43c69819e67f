package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.battle.SweepWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.domain.entity.GuideStep;

/**
 * Dungeon beat: the enemy on the chapter map, the enemy info and sweep windows' buttons and the battle result's
 * close button, plus the dungeon guide signals.
 */
public final class GuideTargetsDungeon {

    /** The tag the chapter window opens under. */
    static final String WINDOW_CHAPTER = "chapter";

    /** The tag the enemy info window opens under. */
    static final String WINDOW_ENEMY_INFO = "enemy-info";

    /** The tag the sweep window opens under. */
    static final String WINDOW_SWEEP = "sweep";

    /** The tag the battle result window opens under. */
    static final String WINDOW_BATTLE_RESULT = "battle-result";

    /** [123] The enemy info window's start button. */
    static final int START_FIGHT = 123;

    /** [141] The sweep window's start button. */
    static final int SWEEP_START = 141;

    /** [13] The battle result's close button. */
    static final int FIGHT_RESULT_CLOSE = 13;

    /** [90] The enemy info window's sweep button. */
    static final int SWEEP_OPEN = 90;

    /** [91] The sweep window's count button. */
    static final int SWEEP_COUNT = 91;

    /** [122] The dungeon select confirm button; there is no such window, so the target is marked absent. */
    static final int JOIN_INSTANCE_BUTTON = 122;

    /** [442] The step whose arrow direction is overridden. */
    static final int STEP_SWEEP_ENEMY = 442;

    private GuideTargetsDungeon() { }

    public static void register(GuideTargets targets, GuideSources sources) {
        // Target 122 is declared absent with this message rather than left unregistered.
        targets.markTargetAbsent(JOIN_INSTANCE_BUTTON,
                "окна выбора подземелья нет: портал и ссылка задания входят в главу сразу, как у живого оригинала (skipSelectView)");
        // 12: the current step's enemy on the chapter map.
        targets.register(12, GuideTargets.Layer.BOTTOM, () -> enemyPoint(sources));
        targets.overrideArrow(STEP_SWEEP_ENEMY, 2);
        targets.register(START_FIGHT, () -> { EnemyInfoWindow w = enemyInfo(sources); return w == null ? null : w.startButton(); });
        targets.register(SWEEP_OPEN, () -> { EnemyInfoWindow w = enemyInfo(sources); return w == null ? null : w.sweepButton(); });
        targets.register(SWEEP_COUNT, () -> { SweepWindow w = sweep(sources); return w == null ? null : w.countButton(); });
        targets.register(SWEEP_START, () -> { SweepWindow w = sweep(sources); return w == null ? null : w.startButton(); });
        // The same tag serves both victory and defeat, so the target resolves for either result.
        targets.register(FIGHT_RESULT_CLOSE, () -> resultClose(sources));

        // The signals need both the event bus and the guide.
        if (sources.bus() != null && sources.guide() != null) {
            // The signals object is not stored; only its bus subscriptions hold it.
            new DungeonGuideSignals(sources.guide()).subscribe(sources.bus());
        }
    }

    /** The current step's enemy point on the open chapter map, if nothing covers it. */
    private static Actor enemyPoint(GuideSources sources) {
        GuideUseCase g = sources.guide();
        // A missing guide or no current step resolves null, like a missing chapter window.
        GuideStep step = g == null ? null : g.current();
        Actor w = sources.window(WINDOW_CHAPTER);
        // The step's target id picks the portrait, which is returned only if reachable.
        return step != null && w instanceof ChapterWindow cw ? reachable(cw.pointPortrait(step.targetId())) : null;
    }

    /** {@code t} unless another actor covers its centre or it is not on a stage. */
    private static Actor reachable(Actor t) {
        Stage stage = t == null ? null : t.getStage();
        // A null portrait, or one not on a stage, resolves null.
        if (stage == null) return null;
        // MIDDLE is one shared scratch vector, so its value holds only until the next call.
        // Example: an 80 by 40 actor gives local (40, 20), converted here to stage coordinates.
        t.localToStageCoordinates(MIDDLE.set(t.getWidth() * 0.5f, t.getHeight() * 0.5f));
        Actor hit = stage.hit(MIDDLE.x, MIDDLE.y, true);
        // hit returns the topmost touchable actor at the centre. The target counts only if that
        // actor is t itself or inside it. Anything else on top, or nothing touchable, gives null.
        return hit == null || !t.isAscendantOf(hit) ? null : t;
    }

    private static EnemyInfoWindow enemyInfo(GuideSources sources) {
        Actor actor = sources.window(WINDOW_ENEMY_INFO);
        return actor instanceof EnemyInfoWindow w ? w : null;
    }

    private static SweepWindow sweep(GuideSources sources) {
        Actor actor = sources.window(WINDOW_SWEEP);
        return actor instanceof SweepWindow w ? w : null;
    }

    /** The close button of the shown victory or defeat window. */
    private static Actor resultClose(GuideSources sources) {
        Actor shown = sources.window(WINDOW_BATTLE_RESULT);
        if (shown instanceof BattleResultWindow w) return w.closeButton();
        if (shown instanceof BattleDefeatWindow d) return d.closeButton();
        return null;
    }

    /** Scratch vector for {@link #reachable}. */
    private static final Vector2 MIDDLE = new Vector2();
}
