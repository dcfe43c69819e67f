/*
 * Tracks windows by string key on one shared root and handles showing, hiding and placing them.
 * Each show may be deferred through a pack gate for pack windows. place then drops any window
 * under the same key, adds a full-size blocker for modals and attaches the window. For docked
 * windows it also records a weight and slides the row into positions computed by WindowRow. All
 * four maps use the same keys and are emptied together in drop.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.hud.HudTooltip;

/** Owns window lifetime on a shared root: placement, modal blockers and the docked row. */
public final class WindowManager {
    private static final float SLIDE = 0.2f;

    private final Group root;
    /**
     * Insertion order sets the order of docked entries with equal weight; reshowing a key moves it
     * to the end.
     */
    private final Map<String, Actor> windows = new LinkedHashMap<>();
    private final Map<String, Actor> blockers = new HashMap<>();
    /**
     * Only docked windows have an entry here, and its presence marks row membership.
     */
    private final Map<String, Integer> weights = new HashMap<>();
    /**
     * Slides still running, kept so that a new layout or a drop can cancel them.
     */
    private final Map<String, MoveToAction> slides = new HashMap<>();
    private float width;
    private float height;
    private Runnable onShow;
    private PackGate gate;

    public WindowManager(Group root, float width, float height) {
        this.root = root;
        this.width = width;
        this.height = height;
    }

    /** Keeps modal blockers and the row in step with the new bounds. */
    public void resize(float width, float height) {
        this.width = width;
        this.height = height;
        for (Actor blocker : blockers.values()) blocker.setSize(width, height);
        layoutRow();
    }

    /** Listener run whenever a window is shown. */
    public void onShow(Runnable listener) { onShow = listener; }

    public void show(String key, Actor window) { show(key, window, null); }

    /** Optional post-placement work shares the pack gate with the window itself. */
    public void show(String key, Actor window, Runnable after) {
        gated(key, window, () -> {
            place(key, window, false, null);
            if (after != null) after.run();
        });
    }

    private void gated(String key, Actor window, Runnable place) {
        // Only a pack window is held back. When open reports true the show listener runs here;
        // place runs it as well whenever the deferred placement happens.
        if (gate != null && window instanceof PackWindow) {
            PackWindow packWindow = (PackWindow) window;
            if (gate.open(key, place, packWindow.packs(), packWindow.dirs()) && onShow != null) {
                onShow.run();
            }
            return;
        }
        place.run();
    }

    /** Without a gate every window is placed at once. */
    public void gate(PackGate gate) { this.gate = gate; }

    /** A full-stage blocker rejects every input under the popup. */
    public void showModal(String key, Actor window) {
        gated(key, window, () -> place(key, window, true, null));
    }

    /** Docked windows are laid out in a row ordered by weight. */
    public void showDocked(String key, Actor window, int weight) {
        gated(key, window, () -> place(key, window, false, weight));
    }

    public void hide(String key) {
        // Cancelling also covers a window still waiting for its packs, which is not yet in
        // windows.
        if (gate != null) gate.cancel(key);
        if (drop(key)) layoutRow();
    }

    public boolean isVisible(String key) { return windows.containsKey(key); }

    /** A window still waiting for its packs counts as visible. */
    public boolean anyVisible() {
        // && binds tighter than ||, so a waiting gate counts only when one is set.
        return !windows.isEmpty() || gate != null && gate.waiting();
    }

    public Actor window(String key) { return windows.get(key); }

    /**
     * Width of the docked row or of the widest other window, whichever is larger.
     */
    public float requiredWidth() {
        float rowWidth = 0f;
        float freeWidth = 0f;
        for (Map.Entry<String, Actor> entry : windows.entrySet()) {
            Actor window = entry.getValue();
            // Hidden windows and windows moved off the root are not counted.
            if (!window.isVisible() || window.getParent() != root) continue;
            // Example: docked widths 300 and 200 plus a free 400-wide window give max(500, 400) =
            // 500.
            if (weights.containsKey(entry.getKey())) rowWidth += window.getWidth();
            else freeWidth = Math.max(freeWidth, window.getWidth());
        }
        return Math.max(rowWidth, freeWidth);
    }

    public float requiredHeight() {
        float result = 0f;
        for (Actor window : windows.values()) {
            if (window.isVisible() && window.getParent() == root) {
                result = Math.max(result, window.getHeight() + 36f);
            }
        }
        return result;
    }

    public void layoutRow() {
        List<WindowRow.Entry> entries = new ArrayList<>();
        for (Map.Entry<String, Actor> entry : windows.entrySet()) {
            Integer weight = weights.get(entry.getKey());
            if (weight == null) continue;
            Actor window = entry.getValue();
            entries.add(new WindowRow.Entry(
                    entry.getKey(), weight, window.getWidth(), window.getHeight()));
        }
        // Every docked window gets a fresh slide, even when its target has not changed.
        for (WindowRow.Slot slot : WindowRow.layout(width, height, entries)) slide(slot);
    }

    private void place(String key, Actor window, boolean modal, Integer weight) {
        // Read before drop, because drop clears the weight.
        boolean wasInRow = weights.containsKey(key);
        // Showing under an existing key replaces that window and removes its blocker, so a key
        // holds at most one window.
        drop(key);
        if (modal) {
            // The blocker is added just before the window, so it sits under the window and above
            // everything older. There it takes the hits that would reach those older actors.
            Actor blocker = new Actor();
            blocker.setTouchable(Touchable.enabled);
            blocker.setSize(width, height);
            root.addActor(blocker);
            blockers.put(key, blocker);
        }
        root.addActor(window);
        windows.put(key, window);
        if (onShow != null) onShow.run();
        if (weight == null) {
            // A docked window reshown as a free one leaves a gap, so the rest of the row closes
            // up.
            if (wasInRow) layoutRow();
            return;
        }
        weights.put(key, weight);
        // A newly docked window starts centered and slides from there; one that was already docked
        // slides on from where it stood.
        if (!wasInRow) {
            window.setPosition(Math.round((width - window.getWidth()) * 0.5f),
                    Math.round((height - window.getHeight()) * 0.5f));
        }
        layoutRow();
    }

    /** @return whether the dropped window took a row spot with it */
    private boolean drop(String key) {
        Actor window = windows.remove(key);
        MoveToAction slide = slides.remove(key);
        if (window != null) {
            // Removing the slide keeps a later re-add of the same actor from resuming the old
            // move.
            if (slide != null) window.removeAction(slide);
            window.remove();
        }
        Actor blocker = blockers.remove(key);
        if (blocker != null) blocker.remove();
        // Tooltips are hidden on every drop, even when nothing was shown under the key.
        HudTooltip.manager().hideAll();
        return weights.remove(key) != null;
    }

    private void slide(WindowRow.Slot slot) {
        Actor window = windows.get(slot.key());
        // Replacing a running slide makes the new move start from wherever the window currently
        // is. Slot keys come from windows, so the lookup above finds a window.
        MoveToAction running = slides.remove(slot.key());
        if (running != null) window.removeAction(running);
        MoveToAction move = new MoveToAction();
        move.setPosition(slot.x(), slot.y());
        move.setDuration(SLIDE);
        window.addAction(move);
        slides.put(slot.key(), move);
    }
}
