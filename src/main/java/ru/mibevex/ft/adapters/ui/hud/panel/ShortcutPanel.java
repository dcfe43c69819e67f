/*
 * Builds a bottom-right HUD row of module shortcut buttons from a list of icon names, one per
 * 52-unit cell, each opening its module through HudActions with a display title. A fold/unfold
 * button pair collapses or expands the row. In dark mode only the bag button stays visible,
 * shifted into the last cell, and the fold pair is hidden. The dark, collapsed and count fields
 * are shared state, and applyCollapse recomputes visibility from them after every change. show
 * must run before the other methods have any buttons to act on.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.boundary.ui.HudActions;

public final class ShortcutPanel extends HudView {
    /**
     * Icons missing from this map use their own name as the label.
     */
    private static final Map<String, String> TITLES = titles();
    private static final float CELL_STEP = 52.0f;
    private static final float RIGHT_MARGIN = 110.0f;
    private static final float BOTTOM_OFFSET = 75.0f;
    private static final float FOLD_SIZE = 32.0f;
    private static final float FOLD_PAD = 4.0f;
    private static final float FOLD_MOVE_TIME = 0.07f;
    private static final String FOLD = "fold-bottom";
    private static final String UNFOLD = "unfold-bottom";
    private static final String BAG = "bag";

    private final UiAssets assets;
    private final HudActions actions;
    private final Map<String, HudButton> buttons = new HashMap<>();
    private HudButton fold;
    private HudButton unfold;
    private HudButton bag;
    /**
     * The bag's x in its own cell, restored when dark mode ends.
     */
    private float bagNormalX;
    private boolean dark;
    private boolean collapsed;
    /**
     * The number of drawn shortcuts, which sets both the panel width and its placement offset.
     */
    private int count;

    private static Map<String, String> titles() {
        Map<String, String> titles = new HashMap<>();
        titles.put("partner", "Отряд");
        titles.put("bag", "Рюкзак");
        titles.put("skill", "Магия");
        titles.put("cloud", "Ключи");
        titles.put("layout", "Строй");
        titles.put("group", "Гильдия");
        titles.put("friend", "Друзья");
        titles.put("strength", "Кузня");
        titles.put("pet", "Питомец");
        titles.put("element", "Элем.");
        titles.put("aoyi", "Доска");
        titles.put("upLevel", "Ранг");
        titles.put("equipStone", "Камни");
        return titles;
    }

    public ShortcutPanel(UiAssets assets, HudActions actions) {
        this.assets = assets;
        this.actions = actions;
        // Starts from the fold state that HudActions reports rather than always expanded.
        this.collapsed = actions.bottomFolded();
    }

    public void show(List<String> icons) {
        // Resetting children, count, bag and the map keeps a repeated show from stacking duplicate
        // buttons.
        clearChildren();
        count = 0;
        bag = null;
        buttons.clear();
        for (String icon : HudIconFilter.drawable(assets.layout("main"), icons)) {
            String title = TITLES.containsKey(icon) ? TITLES.get(icon) : icon;
            UiLayout.Sprite sprite = assets.layout("main").sprite(icon);
            String label = title;
            // For example, the third icon (count 2) with a sprite offsetX of 3 lands at x = 52*2+3
            // = 107. Its y puts the sprite top at -offsetY, hanging below the panel origin.
            HudButton button = new HudButton(assets, "main", icon,
                CELL_STEP * count + sprite.offsetX(), -sprite.offsetY() - sprite.height(),
                sprite.width(), sprite.height(), sprite.frames(),
                () -> actions.openModule(icon, label));
            addActor(button);
            buttons.put(icon, button);
            if (BAG.equals(icon)) {
                bag = button;
                bagNormalX = button.getX();
            }
            count++;
        }
        addFolds();
        // placeFolds reads this width, so it has to be set before the fold pair is positioned.
        setSize(count * CELL_STEP, 0.0f);
        applyCollapse();
        // Not animated, so after a rebuild the fold pair jumps straight to its place.
        placeFolds(false);
    }

    private void addFolds() {
        // Both buttons share one spot, and applyCollapse shows only one of them at a time.
        float x = -36.0f;
        float y = -42.0f;
        fold = new HudButton(assets, "main", FOLD, x, y, FOLD_SIZE, FOLD_SIZE, 3,
            () -> setCollapsed(true));
        unfold = new HudButton(assets, "main", UNFOLD, x, y, FOLD_SIZE, FOLD_SIZE, 3,
            () -> setCollapsed(false));
        addActor(fold);
        addActor(unfold);
    }

    public void setCollapsed(boolean collapsed) {
        // Returning early avoids a needless animation and a repeated foldBottom notification.
        if (this.collapsed == collapsed) {
            return;
        }
        this.collapsed = collapsed;
        applyCollapse();
        placeFolds(true);
        actions.foldBottom(collapsed);
    }

    public void dark(boolean dark) {
        this.dark = dark;
        applyCollapse();
    }

    private void placeFolds(boolean animated) {
        if (fold == null) {
            return;
        }
        // When collapsed, the pair sits at the row's right end; when expanded, it sits left of the
        // first cell. With 5 icons (width 260), collapsed gives x = 260-32-4 = 224 and expanded
        // gives -36.
        float x = (collapsed ? getWidth() : 0.0f) - FOLD_SIZE - FOLD_PAD;
        for (HudButton button : new HudButton[]{fold, unfold}) {
            // Clearing first stops a quick second toggle from stacking a move on top of one still
            // running.
            button.clearActions();
            if (animated) {
                button.addAction(Actions.moveTo(x, button.getY(), FOLD_MOVE_TIME));
            } else {
                button.setX(x);
            }
        }
    }

    private void applyCollapse() {
        for (Map.Entry<String, HudButton> entry : buttons.entrySet()) {
            // In dark mode only the bag shows, whatever the collapse state; otherwise every
            // shortcut is shown unless collapsed.
            entry.getValue().setVisible(dark
                ? BAG.equals(entry.getKey())
                : !collapsed);
        }
        if (bag != null) {
            // In dark mode the bag moves to the last cell. With 5 icons and an offsetX of 3 that
            // is 52*4+3 = 211.
            bag.setX(dark ? CELL_STEP * (count - 1) + assets.layout("main").sprite(BAG).offsetX() : bagNormalX);
        }
        if (fold != null) {
            fold.setVisible(!dark && !collapsed);
            unfold.setVisible(!dark && collapsed);
        }
    }

    public float targetX() {
        // Passes the bag's centre, or (width, 0) when there is no bag, to frameX.
        return frameX(bag == null ? getWidth() : bag.getX() + bag.getWidth() * 0.5f,
            bag == null ? 0.0f : bag.getY() + bag.getHeight() * 0.5f);
    }

    public float targetY() {
        return frameY(bag == null ? getWidth() : bag.getX() + bag.getWidth() * 0.5f,
            bag == null ? 0.0f : bag.getY() + bag.getHeight() * 0.5f);
    }

    public HudButton button(String icon) {
        return buttons.get(icon);
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        // Keeps the row's right edge 110 units from the frame edge. For a 1280 frame with 5 icons,
        // x = 1280-260-110 = 910.
        setPosition(frameWidth - count * CELL_STEP - RIGHT_MARGIN, BOTTOM_OFFSET);
    }
}
