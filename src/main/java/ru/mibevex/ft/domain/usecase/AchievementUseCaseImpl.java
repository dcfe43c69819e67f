/*
 * Tracks which achievements are complete from server refreshes and queues newly completed ones for
 * a popup shown one at a time. onRefresh updates the done set and, only after onWorldEntered,
 * appends new completions to the queue. pump takes the head of the queue when allowed and no popup
 * is showing, and close clears the showing slot so the next pump can go ahead. The achievement
 * tree is built from game data on first use and shared by all methods.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AchievementConfig;
import ru.mibevex.ft.domain.event.AchievementPopShown;
import ru.mibevex.ft.domain.event.AchievementsChanged;
import ru.mibevex.ft.domain.service.AchievementTree;

public final class AchievementUseCaseImpl implements AchievementUseCase {

    private final GameDataRepository gameData;
    private final EventBus bus;
    /**
     * Ids reported complete; only ids that the tree has a config for are ever added.
     */
    private final Set<Integer> done = new HashSet<>();
    /**
     * Completed ids waiting for a popup, in completion order; completions reported before world
     * entry never go in, so the initial login refresh pops nothing.
     */
    private final Deque<Integer> queue = new ArrayDeque<>();
    private AchievementTree tree;
    private boolean worldEntered;
    /**
     * -1 means no popup is on screen; otherwise holds the id being shown.
     */
    private int showing = -1;

    public AchievementUseCaseImpl(GameDataRepository gameData, EventBus bus) {
        this.gameData = gameData;
        this.bus = bus;
    }

    @Override
    public void onRefresh(int[] ids, int[] states) {
        boolean changed = false;
        for (int i = 0; i < ids.length; i++) {
            Integer id = ids[i];
            // Unknown ids are skipped entirely, so they never reach done or the queue.
            if (tree().config(ids[i]) == null) {
                continue; 
            }
            if (states[i] == 1) {
                // add returns false for an id already done, so a repeated refresh neither queues
                // it twice nor counts as a change.
                if (done.add(id)) {
                    changed = true;
                    if (worldEntered) {
                        queue.addLast(id); 
                    }
                }
            } else if (done.remove(id)) {
                changed = true; 
                // An achievement revoked before its popup was shown is dropped from the queue as
                // well.
                queue.remove(id);
            }
        }
        // At most one AchievementsChanged per refresh, however many ids changed.
        if (changed) { 
            bus.publish(new AchievementsChanged()); 
        }
    }

    @Override
    public void onWorldEntered() {
        worldEntered = true; 
    }

    @Override
    public boolean done(int id) {
        return done.contains(id); 
    }

    @Override
    public AchievementTree tree() {
        if (tree == null) {
            tree = new AchievementTree(gameData.achievements());
        }
        return tree; 
    }

    @Override
    public void pump(boolean allowed) {
        // Keeps a single popup at a time: nothing happens while one is showing, even if the queue
        // is full.
        if (!allowed || showing != -1 || queue.isEmpty()) {
            return; 
        }
        showing = queue.pollFirst();
        AchievementConfig config = tree().config(showing);
        bus.publish(new AchievementPopShown(config));
    }

    @Override
    public void close(int id) {
        // Closing an id other than the one showing is ignored, so a stale close cannot free the
        // slot early.
        if (showing != -1 && id == showing) {
            showing = -1;
        }
    }

    @Override
    public int showing() {
        return showing; 
    }

    @Override
    public boolean pending() {
        return !queue.isEmpty(); 
    }
}
