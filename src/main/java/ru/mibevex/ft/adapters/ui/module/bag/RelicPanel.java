/*
 * Slides a relic panel out from behind a window and back, shows one item per relic bag slot, and
 * passes drag-and-drop and double clicks to a Listener that performs the actual moves. The owner
 * attaches it with follow, which keeps the panel one step below the window and the tab one step
 * above it and applies the current slide offset. open and close only start a slide; act advances
 * it and changes the state when it ends. show refills every cell from a Bag snapshot, and drops
 * and take-outs work only while the panel is fully open.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.service.RelicBagPlan;

/**
 * Выдвижная панель реликвий у окна рюкзака: ячейки реликтового мешка и вкладка,
 * которая её открывает и закрывает.
 */
final class RelicPanel extends Group {

    /**
     * Atlas group that every panel texture is taken from: bg, tab, tab-over and tab-down.
     */
    static final String PACK = "relicbag";

    /**
     * Alpha for a cell's icon and glow while its item is being dragged out, so the slot looks
     * emptied.
     */
    private static final float DRAGGED_ALPHA = 0.3f;
    /**
     * Alpha of the whole cell while the mouse hovers over it; exit restores 1.
     */
    private static final float HOVER_ALPHA = 0.5f;
    /** Подсветка качества лежит под иконкой и чуть прозрачнее. */
    private static final float QUALITY_ALPHA = 0.7f;
    /**
     * The glow square is 4 px wider than a cell, so with CELL = 40 it is 44 px and sticks out 2 px
     * on each side.
     */
    private static final float QUALITY = RelicPanelLayout.CELL + 4f;

    static final String TAB_HINT =
            "Рюкзак реликвий. Реликвии действуют, только когда лежат здесь.";
    static final String HINT_OUT = "В сумку";

    /**
     * Callbacks the panel raises; it never changes the bag itself and only reports what the player
     * asked for.
     */
    interface Listener {
        /** Положить реликвию из обычного рюкзака. */
        void onPut(Item item);

        /** Достать реликвию из панели. */
        void onTakeOut(Item item);

        /** Нажали на вкладку. */
        void onTab();

        /** Панель раскрылась или закрылась. */
        void onOpenChanged();
    }

    private final UiSkin ui;
    private final GameDataRepository tables;
    private final Listener listener;
    private final Button tab;
    /**
     * One cell per relic bag slot, indexed by slot number, with positions taken from
     * RelicPanelLayout.
     */
    private final Cell[] cells = new Cell[RelicBagPlan.SLOTS];

    /**
     * open becomes true only after an opening slide finishes, and opening is true while that slide
     * runs; both are false while closing or closed.
     */
    private boolean open;
    private boolean opening;
    /**
     * moving, from, to and elapsed describe the slide in progress; move resets them and act reads
     * them.
     */
    private boolean moving;
    private float from;
    private float to;
    private float elapsed;
    /** Сдвиг панели по X относительно окна. */
    private float offset = RelicPanelLayout.closedX();

    RelicPanel(UiSkin ui, GameDataRepository tables, DragAndDrop drag, Listener listener) {
        this.ui = ui;
        this.tables = tables;
        this.listener = listener;
        setSize(RelicPanelLayout.PANEL_WIDTH, RelicPanelLayout.PANEL_HEIGHT);
        setTouchable(Touchable.enabled);

        Image bg = new Image(ui.image(PACK, "bg"));
        bg.setSize(RelicPanelLayout.PANEL_WIDTH, RelicPanelLayout.PANEL_HEIGHT);
        addActor(bg);

        // Cells are added after the background so they draw over it, and each is also registered
        // as a drag source.
        for (int slot = 0; slot < cells.length; slot++) {
            Cell cell = new Cell(slot);
            cell.setPosition(RelicPanelLayout.slotX(slot),
                             RelicPanelLayout.slotY(slot));
            addActor(cell);
            cells[slot] = cell;
            source(drag, cell);
        }

        Button.ButtonStyle tabStyle = new Button.ButtonStyle();
        tabStyle.up = ui.image(PACK, "tab");
        tabStyle.over = ui.image(PACK, "tab-over");
        tabStyle.down = ui.image(PACK, "tab-down");
        tab = new Button(tabStyle);
        tab.setSize(RelicPanelLayout.TAB_WIDTH, RelicPanelLayout.TAB_HEIGHT);
        tab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The panel does not toggle itself; the owner decides whether to call open or
                // close.
                listener.onTab();
            }
        });
        tab.addListener(HudTooltip.text(ui, TAB_HINT));
        // Бросать вещь можно и на саму панель, и на вкладку.
        drag.addTarget(target(this));
        drag.addTarget(target(tab));

        // Стартуем спрятанной и с пустыми ячейками.
        setVisible(false);
        // Fills every cell as empty, which also attaches the per-slot family tooltips.
        show(null);
    }

    Button tab() {
        return tab;
    }

    boolean isOpen() {
        return open;
    }

    /** Открыта или ещё выезжает. */
    boolean isShown() {
        return open || opening;
    }

    void open() {
        // Ignored while already open or opening. During a closing slide isShown is false, so
        // opening reverses from the current offset.
        if (isShown()) {
            return;
        }
        opening = true;
        setVisible(true);
        move(RelicPanelLayout.openX());
    }

    void close() {
        // Also runs when only a slide is in progress, so a second close restarts the closing slide
        // from where the panel is now.
        if (!isShown() && !moving) {
            return;
        }
        // onOpenChanged fires only if the panel had reached open; cutting short an opening slide
        // stays silent, since no open event was sent for it.
        boolean was = open;
        opening = false;
        open = false;
        move(RelicPanelLayout.closedX());
        if (was) {
            listener.onOpenChanged();
        }
    }

    /** Сразу спрятать панель без анимации. */
    void reset() {
        // Unlike close, this drops any running slide and puts offset straight at closedX, which is
        // 12 with the current constants.
        boolean was = open;
        moving = false;
        opening = false;
        open = false;
        offset = RelicPanelLayout.closedX();
        setVisible(false);
        if (was) {
            listener.onOpenChanged();
        }
    }

    /** Разложить реликвии по ячейкам; без мешка все ячейки пустые. */
    void show(Bag relics) {
        for (int slot = 0; slot < cells.length; slot++) {
            // A null bag gives every cell null, which is the empty look with its slot hint.
            cells[slot].show(relics == null ? null : relics.item(slot));
        }
    }

    /**
     * Пристегнуть к окну: панель — под него, вкладку — над ним, обе — по его
     * положению и высоте.
     */
    void follow(Actor window) {
        // Does nothing until the window is in a group; the panel and tab must share that parent
        // for z order and coordinates to line up.
        Group parent = window.getParent();
        if (parent == null) {
            return;
        }
        if (getParent() != parent) {
            // Inserted only when not already there, so repeated calls keep one copy of each actor.
            parent.addActorBefore(window, this);
        }
        if (tab.getParent() != parent) {
            parent.addActorAfter(window, tab);
        }
        // Z order first, then positions. setPosition is called only here, so the slide offset
        // reaches the screen only when follow runs.
        below(window);
        above(window);
        // With the current constants the panel sits at window x + 12 when closed and at window x -
        // 163 when open.
        setPosition(window.getX() + offset,
                    window.getY() + RelicPanelLayout.panelY(window.getHeight()));
        tab.setPosition(window.getX() + RelicPanelLayout.tabX(),
                        window.getY() + RelicPanelLayout.tabY(window.getHeight()));
    }

    void detach() {
        // Leaves the parent and resets state, so a later follow reinserts both actors hidden and
        // closed.
        remove();
        tab.remove();
        reset();
    }

    @Override
    public void act(float delta) {
        // super.act runs first so child actions still tick when no slide is active.
        super.act(delta);
        if (!moving) {
            return;
        }
        elapsed += delta;
        // SLIDE_TIME is 0.5 s, so 0.25 s in gives progress 0.5, halfway on the eased curve; slide
        // clamps progress past 1, so the last step lands exactly on to.
        float progress = elapsed / RelicPanelLayout.SLIDE_TIME;
        offset = RelicPanelLayout.slide(from, to, progress);
        // The final step still applies its offset before the slide is finished.
        if (progress < 1f) {
            return;
        }
        moving = false;
        // close clears opening, so a finished slide that was not opening was closing and hides the
        // panel.
        if (opening) {
            opening = false;
            open = true;
            listener.onOpenChanged();
        } else {
            setVisible(false);
        }
    }

    private void move(float target) {
        // Starting from the current offset lets a reversal mid-slide continue from where the panel
        // is instead of jumping.
        from = offset;
        to = target;
        elapsed = 0f;
        moving = true;
    }

    /** Вкладка — сразу над окном. */
    private void above(Actor window) {
        // setZIndex removes the actor and reinserts it at the index. With the window at 5 and the
        // tab at 2, removal shifts the window to 4 and reinserting at 5 puts the tab right after
        // it; with the tab at 8, index 6 lands right after the window.
        int at = window.getZIndex();
        int mine = tab.getZIndex();
        if (mine == at + 1) {
            return;
        }
        tab.setZIndex(mine < at ? at : at + 1);
    }

    /** Панель — сразу под окном. */
    private void below(Actor window) {
        // With the window at 5 and the panel at 2, removal moves the window to 4 and inserting at
        // 4 puts the panel just before it; with the panel at 7, inserting at 5 pushes the window
        // to 6.
        int at = window.getZIndex();
        int mine = getZIndex();
        if (mine == at - 1) {
            return;
        }
        setZIndex(mine < at ? at - 1 : at);
    }

    private DragAndDrop.Target target(Actor actor) {
        return new DragAndDrop.Target(actor) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                float x, float y, int pointer) {
                // Accepts any item cargo while hovering, including one from this panel; drop then
                // rejects any cargo that fails the checks below.
                return payload.getObject() instanceof ItemGrid.Cargo;
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload,
                             float x, float y, int pointer) {
                Object object = payload.getObject();
                if (!(object instanceof ItemGrid.Cargo)) {
                    return;
                }
                ItemGrid.Cargo cargo = (ItemGrid.Cargo) object;
                // Только из основного рюкзака, только реликвию и только в открытую панель.
                if (cargo.container() != 0 || !open
                        || !RelicBagPlan.isRelic(cargo.item().config())) {
                    return;
                }
                // Only reports the put; cells change when the owner calls show with a new bag.
                listener.onPut(cargo.item());
            }
        };
    }

    private void source(DragAndDrop drag, Cell cell) {
        drag.addSource(new DragAndDrop.Source(cell) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                // Reads the cell's current item, which show replaces on each refill.
                Item item = cell.item;
                // Из закрытой панели не тащим.
                if (!open || item == null) {
                    // Returning null cancels the drag in DragAndDrop, and a missing icon below
                    // does the same.
                    return null;
                }
                Drawable icon = RelicPanel.this.ui.icon("item", item.icon());
                if (icon == null) {
                    return null;
                }
                Image picture = new Image(icon);
                picture.setScaling(Scaling.fit);
                picture.setSize(RelicPanelLayout.CELL, RelicPanelLayout.CELL);
                picture.setTouchable(Touchable.disabled);
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                // The cargo is tagged with container 3, and this panel's drop requires container
                // 0, so a relic dragged out of a cell can't be dropped back onto the panel.
                payload.setObject(new ItemGrid.Cargo(item, 3));
                payload.setDragActor(picture);
                // The cell stays faded until dragStop, whatever target the drag ends on; the item
                // stays in the cell until the next show.
                cell.dragged(true);
                return payload;
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer,
                                 DragAndDrop.Payload payload, DragAndDrop.Target target) {
                cell.dragged(false);
            }
        });
    }

    private Drawable quality(int quality) {
        // A quality of 0 or below gives no drawable, so Cell.show hides the glow.
        if (quality <= 0) {
            return null;
        }
        Color color = ItemGrid.qualityColor(quality);
        color.a = QUALITY_ALPHA;
        // The skin's white drawable, tinted with the quality color at QUALITY_ALPHA.
        return ui.skin().newDrawable("white", color);
    }

    /** Ячейка: иконка, подсветка качества под ней, подсказка и двойной клик. */
    private final class Cell extends Group {

        /**
         * Slot index fixed at construction and used for the empty-slot hint.
         */
        private final int slot;
        private final Image glow = new Image();
        private final Image icon = new Image();
        private Item item;

        Cell(int slot) {
            this.slot = slot;
            setSize(RelicPanelLayout.CELL, RelicPanelLayout.CELL);
            setTouchable(Touchable.enabled);
            // grow = (44 - 40) / 2 = 2, so the glow starts 2 px left of and below the cell and is
            // 44 px square.
            float grow = (QUALITY - RelicPanelLayout.CELL) / 2f;
            glow.setBounds(-grow, -grow, QUALITY, QUALITY);
            // Glow and icon take no touches, so hover and clicks land on the cell group.
            glow.setTouchable(Touchable.disabled);
            icon.setScaling(Scaling.fit);
            icon.setSize(RelicPanelLayout.CELL, RelicPanelLayout.CELL);
            icon.setTouchable(Touchable.disabled);
            // The glow is added first so it draws under the icon.
            addActor(glow);
            addActor(icon);
            addListener(new ClickListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                    // Pointer -1 marks mouse hover rather than a touch, so a press or drag does
                    // not dim the cell.
                    if (pointer == -1) {
                        // This is the cell group's color, so the alpha applies to both children.
                        getColor().a = HOVER_ALPHA;
                    }
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                    if (pointer == -1) {
                        getColor().a = 1f;
                    }
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only double clicks act; single clicks are ignored.
                    if (getTapCount() < 2) {
                        return;
                    }
                    // Resetting the count keeps a third quick click from triggering again.
                    setTapCount(0);
                    // Из закрытой панели не достают.
                    if (open && item != null) {
                        // Only reports the request; the cell is refilled by show.
                        listener.onTakeOut(item);
                    }
                }
            });
        }

        void show(Item next) {
            item = next;
            // Icon lookup can fail; then icon and glow are both hidden, but item is still set, so
            // a double click still reports it.
            Drawable picture = next == null ? null
                    : RelicPanel.this.ui.icon("item", next.icon());
            icon.setDrawable(picture);
            icon.setVisible(picture != null);
            Drawable ring = next == null ? null : quality(next.quality());
            glow.setDrawable(ring);
            // The glow shows only together with an icon, so no ring appears around an empty spot.
            glow.setVisible(ring != null && picture != null);
            // Clears a fade that dragged(true) left on the icon.
            icon.getColor().a = 1f;
            if (next != null) {
                // A filled slot gets a tooltip for the item with the take-out hint.
                ItemTooltip.attach(this, RelicPanel.this.ui, RelicPanel.this.tables,
                                   next, HINT_OUT);
                return;
            }
            // Пустая ячейка подсказывает, какая реликвия относится к этому слоту.
            int family = RelicBagPlan.family(slot);
            // A family below zero means the slot has none, so the tooltip gets a null item.
            ItemTooltip.attach(this, RelicPanel.this.ui, RelicPanel.this.tables,
                               family < 0 ? null : RelicPanel.this.tables.item(family));
        }

        void dragged(boolean gone) {
            // Icon and glow fade together; this multiplies with the cell's own hover alpha.
            icon.getColor().a = gone ? DRAGGED_ALPHA : 1f;
            glow.getColor().a = gone ? DRAGGED_ALPHA : 1f;
        }
    }
}
