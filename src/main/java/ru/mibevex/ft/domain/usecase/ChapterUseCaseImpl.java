package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.net.ChapterGateway;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ChapterConfig;
import ru.mibevex.ft.domain.entity.ChapterPoint;
import ru.mibevex.ft.domain.entity.ChapterProgress;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.event.ChapterClosed;
import ru.mibevex.ft.domain.event.ChapterOpened;
import ru.mibevex.ft.domain.event.ChapterPointsChanged;
import ru.mibevex.ft.domain.event.MapLoadRequested;

/**
 * Tracks the chapter the player is in, the chapter points built from the
 * recorded progress, and an instance the player aims at. The points are
 * rebuilt whenever the progress or the aim changes while a chapter is open.
 *
 * Publishes:
 *  - {@link ChapterOpened} / {@link ChapterClosed}
 *  - {@link ChapterPointsChanged}
 */
public final class ChapterUseCaseImpl implements ChapterUseCase {

    /**
     * Sentinel for chapterId. open() only compares against it, so no real chapter id may be -1.
     */
    private static final int NO_CHAPTER = -1;

    /**
     * Shared sentinel for target and cleared. cleared starts here and is then overwritten with
     * whatever id onProgress receives.
     */
    private static final int NO_TARGET = -1;

    private final ChapterGateway gateway;

    private final MapGateway maps;

    private final MapRepository mapRepository;

    private final GameDataRepository gameData;

    private final EventBus bus;

    private final ChapterProgress progress = new ChapterProgress();

    private int chapterId = NO_CHAPTER;

    /**
     * Always replaced by a new list and never modified here, so a list already returned by
     * points() is not changed by a later rebuild.
     */
    private List<ChapterPoint> points = Collections.emptyList();

    /**
     * A one-shot aim: every rebuild() resets it to NO_TARGET, whether or not it was used.
     */
    private int target = NO_TARGET;

    private int cleared = NO_TARGET;

    public ChapterUseCaseImpl(ChapterGateway gateway,
                              MapGateway maps,
                              MapRepository mapRepository,
                              GameDataRepository gameData,
                              EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.mapRepository = mapRepository;
        this.gameData = gameData;
        this.bus = bus;
        // a map relocation means the player left the chapter's map
        bus.subscribe(MapLoadRequested.class, event -> onRelocated());
    }

    /** Closes the open chapter locally when the player is moved to another map, without telling
     * the server, and drops its points so nothing acts on the old chapter. */
    private void onRelocated() {
        // This also runs on every map load outside a chapter; returning here keeps ChapterClosed
        // from firing then.
        if (!open()) {
            return;
        }
        chapterId = NO_CHAPTER;
        points = Collections.emptyList();
        bus.publish(new ChapterClosed());
    }

    @Override
    public void onGateReached(int gateIndex) {
        // already inside a chapter: nothing to enter
        if (open()) {
            return;
        }
        int currentMap = mapRepository.currentMapId();
        MapConfig map = gameData.map(currentMap);
        if (map == null) {
            return;
        }
        // Positive is a map id, zero marks a chapter gate, and negative is ignored.
        int outMap = map.outMap();
        if (outMap > 0) {
            maps.sendTestJoinMap(outMap); // the gate leads to another map, not a chapter
            return;
        }
        if (outMap != 0) {
            return; // negative - unknown destination, do nothing
        }
        // outMap == 0 - a chapter gate
        gateway.sendEnterChapter(currentMap, gateIndex);
    }

    @Override
    public void onChapterEntered(int enteredChapter) {
        ChapterConfig chapter = gameData.chapter(enteredChapter);
        if (chapter == null) {
            return; // unknown to the game data - nothing to draw
        }
        // Set before rebuild(), which reads chapterId to choose the instances.
        this.chapterId = enteredChapter;
        // A target stored by enterAt() is consumed here, so the first point list already marks it.
        rebuild();
        bus.publish(new ChapterOpened(enteredChapter, chapter.mapId()));
    }

    @Override
    public void enterAt(int instanceId) {
        InstanceInfo instance = gameData.instance(instanceId);
        // Only class-0 instances that are visible and unlocked, in a chapter the game data knows,
        // can be entered.
        if (instance == null || instance.clazz() != 0 || !unlocked(instanceId)
                || gameData.chapter(instance.chapter()) == null) {
            return;
        }
        if (open() && chapterId == instance.chapter()) {
            target(instanceId);
            return;
        }
        // A different chapter: remember the instance so it is aimed at once the chapter opens.
        target = instanceId;
        // Entering this way, rather than through a gate, sends gate index 0.
        gateway.sendEnterChapter(instance.chapter(), 0);
    }

    @Override
    public void onProgress(int maxInstanceId, int currentInstanceId) {
        // Stored as received, so cleared() returns a negative id before anything has been cleared.
        cleared = currentInstanceId;
        // the node to draw as "next" is the one after the last one cleared;
        // a negative id means nothing has been cleared yet.
        int next = currentInstanceId < 0
                ? gameData.firstInstanceId()
                : gameData.nextInstanceId(currentInstanceId);
        // Progress is updated even with no chapter open, so visible() and unlocked() stay current.
        // The points follow on the next rebuild.
        progress.update(maxInstanceId, next);
        if (open()) {
            rebuild();
            bus.publish(new ChapterPointsChanged());
        }
    }

    @Override
    public void leave() {
        if (!open()) {
            return;
        }
        chapterId = NO_CHAPTER;
        points = Collections.emptyList();
        gateway.sendLeaveChapter();
        bus.publish(new ChapterClosed());
    }

    @Override
    public boolean open() {
        return chapterId != NO_CHAPTER;
    }

    @Override
    public List<ChapterPoint> points() {
        return points;
    }

    @Override
    public boolean visible(int instanceId) {
        return progress.visible(instanceId);
    }

    @Override
    public boolean unlocked(int instanceId) {
        // An instance that is not visible never counts as unlocked, whatever progress.unlocked
        // says.
        return progress.visible(instanceId) && progress.unlocked(instanceId);
    }

    @Override
    public int cleared() {
        return cleared;
    }

    @Override
    public void target(int instanceId) {
        // With no chapter open the aim is only stored; the next rebuild either uses it or drops
        // it.
        this.target = instanceId;
        if (open()) {
            rebuild();
            bus.publish(new ChapterPointsChanged());
        }
    }

    /** Rebuilds the point list from the chapter's visible instances and the current progress.
     * The aimed instance, if any, is marked as current; otherwise the progress decides. The aim
     * is consumed by each rebuild. */
    private void rebuild() {
        List<InstanceInfo> instances = gameData.instancesOfChapter(chapterId);
        // aimedPoint reads target, so it must run before target is reset.
        int aimed = aimedPoint(instances);
        // Cleared even when the aim was rejected, so a stale target cannot come back on a later
        // rebuild.
        this.target = NO_TARGET;
        List<ChapterPoint> rebuilt = new ArrayList<>(instances.size());
        for (InstanceInfo instance : instances) {
            if (!progress.visible(instance.id())) {
                continue;
            }
            EnemyInfo enemy = gameData.enemy(instance.mainEnemy());
            // A valid aim alone marks the current point; otherwise progress.current decides per
            // instance. An enemy missing from game data gives portrait 0 and an empty name.
            rebuilt.add(new ChapterPoint(
                    instance.id(), instance.x(), instance.y(),
                    enemy == null ? 0 : enemy.portrait(),
                    enemy == null ? "" : enemy.name(),
                    true,
                    progress.unlocked(instance.id()),
                    aimed == NO_TARGET ? progress.current(instance.id()) : instance.id() == aimed));
        }
        this.points = rebuilt;
    }

    /**
     * The point to treat as the player's aim: the target, if it is visible, unlocked and
     * belongs to the given instances; otherwise none.
     */
    private int aimedPoint(List<InstanceInfo> instances) {
        // An aim that is not among this chapter's instances is dropped, not kept for later.
        if (target == NO_TARGET || !progress.visible(target) || !progress.unlocked(target)) {
            return NO_TARGET;
        }
        for (InstanceInfo instance : instances) {
            if (instance.id() == target) {
                return target;
            }
        }
        return NO_TARGET;
    }
}
