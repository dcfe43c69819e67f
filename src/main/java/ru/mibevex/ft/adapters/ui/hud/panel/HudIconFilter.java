package ru.mibevex.ft.adapters.ui.hud.panel;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;

/**
 * Keeps only the icons the layout has a sprite for. Missing entries are
 * omitted rather than replaced with blank regions.
 */
final class HudIconFilter {
    private HudIconFilter() {}

    static List<String> drawable(UiLayout layout, List<String> icons) {
        List<String> kept = new ArrayList<>();
        // Null input yields an empty new list, never null. Order is preserved, and null entries
        // are dropped.
        if (icons == null || layout == null) return kept;
        for (int index = 0; index < icons.size(); ++index) {
            String icon = icons.get(index);
            if (icon != null && layout.hasSprite(icon)) kept.add(icon);
        }
        return kept;
    }
}
