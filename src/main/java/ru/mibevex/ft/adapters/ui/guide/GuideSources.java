/*
 * Bundles the HUD panels, a window lookup, an event bus and the guide use case, so guide code
 * reaches them through a single object that only holds references. The six-argument constructor
 * leaves the bus and the use case null, so callers of bus() and guide() must handle null. A null
 * window lookup is replaced with NO_WINDOWS, so window() needs no null check and returns null for
 * every id in that case.
 */
package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;

public final class GuideSources {

    public interface Windows {
        /**
         * Returns the actor currently shown for the view id, or null.
         */
        Actor shown(String viewId);
    }

    /**
     * Fallback lookup that reports no window for every id.
     */
    public static final Windows NO_WINDOWS = viewId -> null;

    private final ShortcutPanel shortcuts;
    private final TopIconPanel topIcons;
    private final UserInfoPanel userInfo;
    private final MapButtonPanel mapButton;
    private final QuickTaskPanel quickTasks;
    private final Windows windows;
    private final EventBus bus;
    private final GuideUseCase guide;

    public GuideSources(ShortcutPanel shortcuts, TopIconPanel topIcons,
                        UserInfoPanel userInfo, MapButtonPanel mapButton,
                        QuickTaskPanel quickTasks, Windows windows) {
        // With this constructor, bus() and guide() return null.
        this(shortcuts, topIcons, userInfo, mapButton, quickTasks, windows, null, null);
    }

    public GuideSources(ShortcutPanel shortcuts, TopIconPanel topIcons,
                        UserInfoPanel userInfo, MapButtonPanel mapButton,
                        QuickTaskPanel quickTasks, Windows windows,
                        EventBus bus, GuideUseCase guide) {
        this.shortcuts = shortcuts;
        this.topIcons = topIcons;
        this.userInfo = userInfo;
        this.mapButton = mapButton;
        this.quickTasks = quickTasks;
        // Swapping null for NO_WINDOWS lets window() call the lookup without a guard.
        this.windows = windows == null ? NO_WINDOWS : windows;
        this.bus = bus;
        this.guide = guide;
    }

    public ShortcutPanel shortcuts() {
        return shortcuts;
    }

    public TopIconPanel topIcons() {
        return topIcons;
    }

    public UserInfoPanel userInfo() {
        return userInfo;
    }

    public MapButtonPanel mapButton() {
        return mapButton;
    }

    public QuickTaskPanel quickTasks() {
        return quickTasks;
    }

    public Actor window(String viewId) {
        return windows.shown(viewId);
    }

    public EventBus bus() {
        return bus;
    }

    public GuideUseCase guide() {
        return guide;
    }
}
