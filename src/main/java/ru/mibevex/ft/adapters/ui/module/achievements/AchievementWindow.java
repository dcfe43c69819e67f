package ru.mibevex.ft.adapters.ui.module.achievements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;
import ru.mibevex.ft.domain.entity.AchievementConfig;
import ru.mibevex.ft.domain.service.AchievementTree;

/**
 * The "Достижения" window: a scrollable tree of achievement categories on the left and a scrollable list of the
 * selected branch's achievements on the right.
 */
public final class AchievementWindow extends PackWindow {
    public static final String PACK = "success";

    private static final String TITLE = "Достижения";
    private static final String TAB_ACHIEVEMENTS = "Достижения";
    private static final String TAB_MEDALS = "Медали";

    // Window caption and close button.
    private static final float TITLE_X = 244, TITLE_Y = 32, TITLE_WIDTH = 274, TITLE_HEIGHT = 30;
    private static final float CLOSE_X = 723, CLOSE_Y = 38;

    // Caption areas of the two tabs.
    private static final float TAB1_TEXT_X = 59.05f, TAB1_TEXT_Y = 88.1f, TAB1_TEXT_WIDTH = 73f;
    private static final float TAB2_TEXT_X = 151.8f, TAB2_TEXT_Y = 87.1f, TAB2_TEXT_WIDTH = 64f;
    private static final float TAB_TEXT_HEIGHT = 20f;

    // Left tree: btn1 roots and btn2 branches (indented by CHILD_X).
    private static final float CONTENT_X = 50;
    private static final float CONTENT_Y = 123; // top of the tree in window coords
    private static final float TREE_WIDTH = 200, TREE_HEIGHT = 363;
    private static final float ROOT_WIDTH = 160, ROOT_HEIGHT = 40,
            ROOT_STEP = 33, CHILD_WIDTH = 130,
            CHILD_HEIGHT = 22, CHILD_STEP = 22, CHILD_X = 6;

    // Tree button labels.
    private static final float ROOT_TEXT_X = 7.05f, ROOT_TEXT_Y = 8.55f;
    private static final float ROOT_TEXT_WIDTH = 141.95f;
    private static final float CHILD_TEXT_X = 3.3f, CHILD_TEXT_Y = 4.55f;
    private static final float CHILD_TEXT_WIDTH = 127.25f;
    private static final float TEXT_HEIGHT = 18f;
    private static final int BASELINE_LIFT = 3; // raises the caption line inside its button

    // Right achievement list; LIST_X is relative to the tree's left edge.
    private static final float LIST_X = 226, LIST_WIDTH = 446, LIST_HEIGHT = 368;
    private static final float CELL_STEP = 68; // vertical distance between list cells

    private final AchievementUseCase achievements;

    private final Group tree = new Group(); // scrollable contents of the left panel
    private final Group list = new Group(); // scrollable contents of the right panel
    private final ScrollPane treePane;
    private final ScrollPane listPane;

    private final List<TreeButton> buttons = new ArrayList<>();
    private final List<AchievementCell> cells = new ArrayList<>();

    /**
     * Both stay -1 until open() runs. A click handler overwrites them with config ids.
     */
    private int root = -1; // root highlighted in the tree (drives which branches show)
    private int child = -1; // branch highlighted in the tree (drives the list)

    public AchievementWindow(UiSkin ui, AchievementUseCase achievements, Runnable onMedals, Runnable onClose) {
        super(ui, PACK, onClose);
        this.achievements = achievements;

        Label title = new CaptionLabel(TITLE, ui.skin(), false);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        addTabs(onMedals);

        treePane = pane(tree);
        put(treePane, CONTENT_X, CONTENT_Y, TREE_WIDTH, TREE_HEIGHT);

        listPane = pane(list);
        put(listPane, CONTENT_X + LIST_X, CONTENT_Y, LIST_WIDTH, LIST_HEIGHT);

        addClose(CLOSE_X, CLOSE_Y);
    }

    /** Fill the tree and the list and select the first root / first child branch. */
    public void open() {
        AchievementTree data = achievements.tree();
        root = data.firstRoot();
        child = data.firstChild(root);
        drawTree();
        drawList();
        // Both panes go back to the top, so a reopened window starts at its first entries.
        treePane.setScrollY(0);
        listPane.setScrollY(0);
    }

    /** Redraws just the list for the selected branch, if the window is on a stage. */
    public void refresh() {
        // A window that is not on a stage is not redrawn here; open() draws everything anyway.
        if (getStage() == null) {
            return;
        }
        drawList();
    }

    // region building

    /** The top tab row: the current tab is fixed, the other switches to the medal panel. */
    private void addTabs(Runnable onMedals) {
        // type1 = current tab (fixed, not clickable).
        PackButton current = new PackButton(ui, PACK, layout, "type1Btn", true, () -> {
        });
        // The current tab is a no-op button kept checked and untouchable, so it only shows state.
        current.setChecked(true);
        current.setTouchable(Touchable.disabled);
        addActor(current);
        tabCaption(TAB_ACHIEVEMENTS, TAB1_TEXT_X, TAB1_TEXT_Y, TAB1_TEXT_WIDTH);

        // type2 = switch to medals, shown grayed and clickable only inside its 70x27 box.
        UiLayout.Sprite t2 = layout.sprite("type2Btn");
        PackButton switchToMedals = new PackButton(ui, PACK, "type2Btn", t2.frames(), false, onMedals);
        switchToMedals.setGrayShader(GrayImage.loadShader());
        switchToMedals.setGray(true);
        // Only the 70x27 box takes clicks, even if the sprite extends past it.
        Group hit = hitBox(switchToMedals, t2, 70, 27);
        put(hit, layout.x("type2Btn"), flashTop("type2Btn"), 70, 27);
        tabCaption(TAB_MEDALS, TAB2_TEXT_X, TAB2_TEXT_Y, TAB2_TEXT_WIDTH);
    }

    /** Window y (from the bottom) of the element's top edge in the layout. */
    private float flashTop(String element) {
        // Converts a top-down layout y to libGDX bottom-up y. For example, height 500, y 40 and
        // element height 27 give 433.
        return getHeight() - layout.y(element) - layout.height(element);
    }

    private void tabCaption(String text, float x, float y, float width) {
        GlowLabel label = new GlowLabel(text, ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        put(label, x, y, width, TAB_TEXT_HEIGHT);
        AchievementFit.line(label, text);
    }

    private ScrollPane pane(Group content) {
        ScrollPane pane = new ScrollPane(content, ui.skin(), "bare");
        // Vertical scrolling only. Without flick scroll, dragging the content does not move it.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        pane.setFlickScroll(false);
        return pane;
    }

    // endregion

    // region tree

    private void drawTree() {
        AchievementTree data = achievements.tree();
        // Buttons leave the group but stay in `buttons`, so the same slot reuses the same
        // instance.
        tree.clearChildren();

        float contentHeight = 0f;
        List<Placed> placed = new ArrayList<>();
        float y = 0f;
        // slot counts roots and branches together in display order. This is what keeps reuse by
        // slot stable across redraws.
        int slot = 0;
        for (AchievementConfig rootConfig : data.roots()) {
            placed.add(new Placed(button(slot++, rootConfig, true), 0f, y));
            y += ROOT_STEP;
            // Only the selected root expands into its branches.
            if (rootConfig.id() == root) {
                for (AchievementConfig branch : data.children(rootConfig.id())) {
                    placed.add(new Placed(button(slot++, branch, false), CHILD_X, y));
                    y += CHILD_STEP;
                }
            }
        }
        if (!placed.isEmpty()) {
            // A branch is a 22px button on a 22px step, so it spans the whole row; a
            // root overlaps the next root by 7px.
            contentHeight = y - (last(placed).root ? ROOT_STEP - ROOT_HEIGHT : 0);
        }
        // Content is at least as tall as the pane, so a short tree sits at the top rather than the
        // bottom.
        float height = Math.max(contentHeight, TREE_HEIGHT);
        // The scroll bar never fades, so the content leaves room for it.
        tree.setSize(TREE_WIDTH - ui.scrollBarWidth("bare"), height);

        for (Placed item : placed) {
            TreeButton button = item.button;
            float top = button.root ? ROOT_HEIGHT : CHILD_HEIGHT;
            // y counts down from the top and is converted to bottom-up coordinates. Rounding keeps
            // the sprites on whole pixels.
            button.setPosition(Math.round(item.x), Math.round(height - item.y - top));
            tree.addActor(button);
        }
        treePane.layout();
    }

    private static Placed last(List<Placed> placed) {
        return placed.get(placed.size() - 1);
    }

    // endregion

    // region list

    private void drawList() {
        AchievementTree data = achievements.tree();
        List<AchievementConfig> leaves = data.leaves(child);

        list.clearChildren();
        // A cell is 70 tall on a 68 step. Five leaves give 4*68+70 = 342, so the 368 minimum
        // applies.
        float contentHeight = leaves.isEmpty() ? 0 : (leaves.size() - 1) * CELL_STEP + 70f;
        float height = Math.max(contentHeight, LIST_HEIGHT);
        list.setSize(417f, height);

        for (int i = 0; i < leaves.size(); i++) {
            AchievementCell cell = cell(i);
            AchievementConfig leaf = leaves.get(i);
            cell.show(leaf, achievements.done(leaf.id()));
            // Cell i's top edge sits i*68 below the content top.
            cell.setPosition(0, Math.round(height - i * CELL_STEP - 70f));
            list.addActor(cell);
        }

        // Only branch buttons follow the selection. Roots stay unchecked because show() clears
        // them.
        for (TreeButton button : buttons) {
            if (!button.root) {
                button.button.setChecked(button.id == child);
            }
        }
        listPane.layout();
    }

    private AchievementCell cell(int slot) {
        // Cells are created on demand and never dropped; leaf i always uses cell i.
        while (cells.size() <= slot) {
            cells.add(new AchievementCell(ui));
        }
        return cells.get(slot);
    }

    // endregion

    // region clicks

    private TreeButton button(int slot, AchievementConfig config, boolean isRoot) {
        // Pads with nulls so set(slot) is in range.
        while (buttons.size() <= slot) {
            buttons.add(null);
        }
        TreeButton button = buttons.get(slot);
        // A root and a branch use different sprites and sizes, so a slot whose kind changed gets a
        // new button.
        if (button == null || button.root != isRoot) {
            button = new TreeButton(isRoot);
            buttons.set(slot, button);
        }
        button.show(config);
        return button;
    }

    private void onRoot(int id) {
        root = id;
        // A new root changes which branches are shown, so the tree is redrawn and the first branch
        // selected.
        child = achievements.tree().firstChild(id);
        drawTree();
        drawList();
        listPane.setScrollY(0);
    }

    /**
     * The tree keeps its layout; drawList updates the checked branch.
     */
    private void onChild(int id) {
        child = id;
        drawList();
        listPane.setScrollY(0);
    }

    private final class TreeButton extends Group {
        final boolean root;
        final PackButton button;
        final GlowLabel caption;
        int id = -1;

        TreeButton(boolean root) {
            this.root = root;
            String element = root ? "btn1" : "btn2";
            UiLayout.Sprite sprite = layout.sprite(element);
            float width = root ? ROOT_WIDTH : CHILD_WIDTH;
            float height = root ? ROOT_HEIGHT : CHILD_HEIGHT;

            // The handler reads id when clicked, so a reused button reports the config it last
            // showed.
            button = new PackButton(ui, PACK, element, sprite.frames(), !root, () -> {
                if (root) {
                    onRoot(id);
                } else {
                    onChild(id);
                }
            });
            Group hit = hitBox(button, sprite, width, height);

            setSize(width, height);
            setTouchable(Touchable.childrenOnly);
            addActor(hit);

            caption = new GlowLabel("", ui.skin(), "default");
            caption.setAlignment(Align.top | Align.center);
            caption.setTouchable(Touchable.disabled);
            float tx = root ? ROOT_TEXT_X : CHILD_TEXT_X;
            float ty = root ? ROOT_TEXT_Y : CHILD_TEXT_Y;
            float tw = root ? ROOT_TEXT_WIDTH : CHILD_TEXT_WIDTH;
            // Example for a root: 40 - 8.55 - 18 = 13.45, which rounds to 13, plus 3 gives 16.
            caption.setBounds(Math.round(tx), Math.round(height - ty - TEXT_HEIGHT) + BASELINE_LIFT, tw, TEXT_HEIGHT);
            addActor(caption);
        }

        void show(AchievementConfig config) {
            id = config.id();
            // Cleared on every show; drawList rechecks the selected branch afterwards.
            button.setChecked(false);
            AchievementFit.line(caption, AchievementTexts.of(config.name()));
        }
    }

    /**
     * Wrap a button in a box of the given size that only accepts hits inside its own bounds; the button is placed
     * at the sprite's offset within the box and sized to the sprite.
     */
    private static Group hitBox(PackButton button, UiLayout.Sprite sprite, float width, float height) {
        Group group = new Group() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Points outside the box return null even where the button's sprite reaches, so a
                // neighbouring box can take them.
                if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
                    return null;
                }
                return super.hit(x, y, touchable);
            }
        };
        group.setSize(width, height);
        group.setTouchable(Touchable.childrenOnly);
        // The sprite offset is measured from the top, so it is flipped to bottom-up within the
        // box.
        button.setBounds(sprite.offsetX(), height - sprite.offsetY() - sprite.height(),
                sprite.width(), sprite.height());
        group.addActor(button);
        return group;
    }

    // endregion

    private static final class Placed {
        final TreeButton button;
        final float x;
        final float y;
        final boolean root;

        Placed(TreeButton button, float x, float y) {
            this.button = button;
            this.x = x;
            this.y = y;
            this.root = button.root;
        }
    }
}
