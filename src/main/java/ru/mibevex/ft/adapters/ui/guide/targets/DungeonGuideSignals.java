package ru.mibevex.ft.adapters.ui.guide.targets;

import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.event.ChapterClosed;
import ru.mibevex.ft.domain.event.ChapterOpened;
import ru.mibevex.ft.domain.event.ChapterPointsChanged;
import ru.mibevex.ft.domain.event.EnemyInfoClosed;
import ru.mibevex.ft.domain.event.EnemyInfoShown;
import ru.mibevex.ft.domain.event.GuideStepChanged;

/**
 * The dungeon beat's guide signals: {@code JOIN_INSTANCE} when the chapter opens or its points change, and the
 * enemy click when an enemy info window is shown - replayed to a later step that targets the same enemy.
 */
final class DungeonGuideSignals {

    /** No enemy info window is open. */
    private static final int NONE = Integer.MIN_VALUE;

    private final GuideUseCase guide;
    // Instance id of the open enemy info window, replayed to a step that names it. Reset when the window or
    // the chapter closes.
    private int enemyInfo = NONE;

    DungeonGuideSignals(GuideUseCase guide) {
        this.guide = guide;
    }

    void subscribe(EventBus bus) {
        // Opening the chapter or changing its points both count as joining the instance.
        bus.subscribe(ChapterOpened.class, e -> joinInstance());
        bus.subscribe(ChapterPointsChanged.class, e -> joinInstance());
        bus.subscribe(EnemyInfoShown.class, e -> enemyInfoShown(e.instanceId()));
        // Closing either window forgets the enemy, so no replay fires for a step that starts
        // afterwards.
        bus.subscribe(EnemyInfoClosed.class, e -> enemyInfo = NONE);
        bus.subscribe(ChapterClosed.class, e -> enemyInfo = NONE);
        bus.subscribe(GuideStepChanged.class, e -> stepChanged());
    }

    /** The chapter map is open - signal the join so a waiting step advances. */
    private void joinInstance() {
        guide.signal(GuideSignal.JOIN_INSTANCE);
    }

    /** An enemy info window named its instance - remember it and report the click. */
    private void enemyInfoShown(int instanceId) {
        enemyInfo = instanceId; // remember it for a step that starts later
        guide.enemyClicked(instanceId);
    }

    /** Replays the remembered enemy click when the new step (start type 12) targets that enemy. */
    private void stepChanged() {
        // With no enemy remembered there is nothing to replay, and NONE is never compared with a
        // target id.
        if (enemyInfo == NONE) return;
        GuideStep live = guide.current();
        // A click made before the step started still counts. The step must have start type 12 and
        // name the same instance.
        if (live != null && live.startType() == 12 && live.targetId() == enemyInfo) {
            guide.enemyClicked(enemyInfo);
        }
    }
}
