package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.service.NamaiEquipment;

/**
 * A scrollable grid of {@link Item} cells.
 *
 * <p>Every cell paints the item's icon from the {@code item} atlas over the
 * {@code common} slot frame, adds a quality border and a count badge, and carries
 * a tooltip:
 * <ul>
 *   <li>a single click opens the item menu after a short pause, a double click
 *       cancels it and reports a double click instead;</li>
 *   <li>a click on a locked cell reports the lock;</li>
 *   <li>dragging carries the item as a {@link Cargo}; a drop outside every target
 *       and window is reported as a drop outside;</li>
 *   <li>holding a drag near the top or bottom edge scrolls the grid.</li>
 * </ul>
 *
 * <p>The widget changes nothing outside itself: every action is reported through
 * the {@link Listener}.
 */
public final class ItemGrid extends ScrollPane {

    /** Cell size in stage pixels. */
    private static final float CELL = 46f;
    /** Item icon size inside the cell. */
    private static final float ICON = 40f;
    /** Size of the hover highlight drawn over a cell. */
    private static final float SELECT = 42f;
    /** Size of the quality border. */
    private static final float QUALITY = 44f;
    /**
     * Padding on each side of a cell; CELL plus twice this equals STEP.
     */
    private static final float GAP = 0.5f;
    /** Distance between neighbouring cells. */
    private static final float STEP = 47f;
    /** Tap square of the drag, in pixels. */
    private static final float TAP_SQUARE = 8f;
    /** Delay before a single click opens the item menu, so a double click can cancel it. */
    private static final float MENU_DELAY = 0.25f;
    /** Drags start without waiting. */
    private static final int DRAG_TIME = 0;
    /** This close to the top or bottom edge a held drag scrolls the content. */
    private static final float EDGE = 16f;
    /** Rows scrolled per second at full depth into an edge, times {@link #STEP}. */
    private static final float SCROLL_ROWS = 6f;
    /** Alpha of the cell whose item is being dragged. */
    private static final float DRAGGED_ALPHA = 0.3f;
    /** Alpha of items the current {@link Usable} rejects. */
    private static final float UNUSABLE_ALPHA = 0.45f;
    /** RGB colours by item quality. */
    private static final int[] QUALITY_COLORS = {
            0xffffff, 0x00c83c, 0x00ffe6, 0xc846fa, 0xffff00, 0xff0000 };

    private final UiSkin ui;
    private final Table content;
    private final int columns;
    private final Listener listener;
    private final DragAndDrop drag;
    private final Drawable slot;
    private final Drawable lock;
    private final Drawable select;
    private final Vector2 point = new Vector2();
    private final List<Slot> slots = new ArrayList<>();

    private GameDataRepository tables;
    private DoubleClickHint hint;
    private GridGeometry geometry;
    private ItemFilter filter = ItemFilter.ALL;
    /**
     * The container type copied into every Cargo this grid starts.
     */
    private int container = 0;

    /** Decides which items are dimmed; {@code null} shows all at full alpha. */
    private Usable usable;
    /**
     * Extra horizontal space added to each cell's right padding and to the geometry's column
     * pitch.
     */
    private float columnGap;
    /** The cell content faded while its item is dragged. */
    private Actor dragged;
    /** The alpha the dragged cell content had before it was faded. */
    private float draggedAlpha = 1;
    /** Last drag position reported by {@link #dragMoved}, in stage coordinates. */
    private float dragStageX;
    private float dragStageY;
    /**
     * Set by dragMoved, cleared by dragLeft and when a drag stops.
     */
    private boolean dragInside;
    /**
     * The delay action of an armed single-click menu, null when none is armed.
     */
    private DelayAction pendingMenu;

    /** Tells whether an item can be used; items it rejects are shown dimmed. */
    public interface Usable {
        boolean canUse(Item item);
    }

    public interface Listener {
        /** An item was double clicked. */
        void onDoubleClick(Item item);

        /** An item was dropped where no drag target and no window takes it. */
        void onDropOutside(Item item);

        /** A single click on an item, after the menu delay; the position is in stage coordinates. */
        void onItem(Item item, float x, float y);

        /** A locked cell was clicked. */
        void onLock(int slot);
    }

    /** Text for an item's tooltip describing its double-click action. */
    public interface DoubleClickHint {
        String forItem(Item item);
    }

    /** A drag payload: the item taken and the container it came from. */
    public static final class Cargo {
        private final Item item;
        private final int container;

        Cargo(Item item, int container) {
            this.item = item;
            this.container = container;
        }

        public Item item() {
            return item;
        }

        public int container() {
            return container;
        }
    }

    private ItemGrid(UiSkin ui, Table content, int columns, DragAndDrop drag,
                     Listener listener, String scrollStyle) {
        super(content, ui.skin(), scrollStyle);
        this.ui = ui;
        this.content = content;
        this.columns = columns;
        this.listener = listener;
        this.drag = drag;
        this.geometry = new GridGeometry(columns, STEP, 0);
        // The cells keep to the top left of the content, which cellAtLocal relies on.
        content.top().left();
        this.slot = ui.image("common", "itembg");
        this.lock = ui.image("common", "itemlock");
        this.select = ui.image("common", "itemselect");

        // vertical scrolling only, without flick
        setFadeScrollBars(false);
        // Horizontal scrolling is disabled, vertical is kept.
        setScrollingDisabled(true, false);
        setFlickScroll(false);
        // Registered once here; a null drag registers no source.
        source();
    }

    /**
     * Sets the game data for item tooltips and the double-click hint; without game
     * data a cell shows only the item's title as tooltip.
     */
    public void cards(GameDataRepository tables, DoubleClickHint hint) {
        this.tables = tables;
        this.hint = hint;
    }

    /** A grid with the {@code grid} scroll style. */
    public ItemGrid(UiSkin ui, int columns, DragAndDrop drag, Listener listener) {
        this(ui, new Table(), columns, drag, listener, "grid");
    }

    /** A grid with the given scroll style. */
    public ItemGrid(UiSkin ui, int columns, DragAndDrop drag, Listener listener,
                    String scrollStyle) {
        this(ui, new Table(), columns, drag, listener, scrollStyle);
    }

    /** A drag-and-drop set up for item grids. */
    public static DragAndDrop dragAndDrop() {
        DragAndDrop drag = new DragAndDrop();
        drag.setTapSquareSize(TAP_SQUARE);
        // Zero drag time, so only leaving the tap square starts a drag.
        drag.setDragTime(DRAG_TIME);
        // Offsets the drag actor from the pointer so the pointer does not cover the icon.
        drag.setDragActorPosition(20f, -20f);
        return drag;
    }

    /** Shows {@code bag}: a changed filter resets the scroll, an unchanged one keeps it. */
    public void show(Bag bag, int minCells, ItemFilter filter) {
        cancelMenu();
        // Filters are compared by reference.
        boolean filterChanged = filter != this.filter;
        this.filter = filter;
        this.container = bag.type();
        // The bag view never dims items; dimming applies only through showItems.
        this.usable = null;
        // The grid shows at least minCells cells even for a smaller bag.
        int count = Math.max(minCells, bag.size());
        // Geometry is rebuilt only when the cell count changes; columnGap rebuilds it for a new
        // gap.
        if (geometry.count() != count) {
            geometry = new GridGeometry(columns, columnGap + STEP, STEP, count);
        }
        // null marks the unfiltered case, where cells map straight onto bag indexes.
        List<Item> picked = filter == ItemFilter.ALL ? null : ItemFilter.apply(filter, bag.items());
        // Children and slots are cleared together; cell appends to slots, so cell i must be built
        // i-th for slot indexes to match cell indexes.
        content.clearChildren();
        slots.clear();
        for (int i = 0; i < count; i++) {
            Item item;
            boolean locked = false;
            if (picked == null) {
                item = bag.item(i);
                // cells past the bag's size are locked
                locked = i >= bag.size();
            } else {
                // With a filter, cells past the picked items are empty rather than locked.
                item = i < picked.size() ? picked.get(i) : null;
            }
            // Each cell takes CELL + 2 * GAP = 46 + 0.5 + 0.5 = 47 = STEP px, plus columnGap on
            // the right, matching the pitch given to GridGeometry.
            content.add(cell(item, i, locked))
                    .size(CELL).pad(GAP).padRight(columnGap + GAP);
            // A row ends after every columns cells.
            if ((i + 1) % columns == 0) {
                content.row();
            }
        }
        // updateVisualScroll jumps straight to the top instead of animating there.
        if (filterChanged) {
            setScrollY(0);
            updateVisualScroll();
        }
    }

    /**
     * Shows a list of items from {@code container}, filled up with empty cells to at
     * least one row; no cell is locked.
     */
    public void showItems(List<Item> items, int container, Usable usable) {
        cancelMenu();
        this.container = container;
        this.usable = usable;
        // An empty list still shows one row of empty cells.
        int count = Math.max(columns, items.size());
        if (geometry.count() != count) {
            geometry = new GridGeometry(columns, columnGap + STEP, STEP, count);
        }
        content.clearChildren();
        slots.clear();
        for (int i = 0; i < count; i++) {
            Item item = i < items.size() ? items.get(i) : null;
            content.add(cell(item, i, false))
                    .size(CELL).pad(GAP).padRight(columnGap + GAP);
            if ((i + 1) % columns == 0) {
                content.row();
            }
        }
    }

    /** Sets extra space between columns. */
    public ItemGrid columnGap(float pixels) {
        this.columnGap = pixels;
        this.geometry = new GridGeometry(columns, pixels + STEP, STEP, geometry.count());
        return this;
    }

    /** The cell under a stage point, {@code -1} outside the grid. */
    public int cellAt(float stageX, float stageY) {
        point.set(stageX, stageY);
        stageToLocalCoordinates(point);
        // The bounds test uses the pane's viewport, so rows scrolled out of view never count as
        // hit.
        if (point.x < 0 || point.x > getWidth() || point.y < 0 || point.y > getHeight()) {
            return -1;
        }
        // Content coordinates include the scroll offset, so the same stage point is converted a
        // second time.
        point.set(stageX, stageY);
        content.stageToLocalCoordinates(point);
        return cellAtLocal(point.x, point.y);
    }

    /** Reports the drag position over this grid, used for edge scrolling. */
    public void dragMoved(float stageX, float stageY) {
        dragInside = true;
        dragStageX = stageX;
        dragStageY = stageY;
    }

    /** Reports that the drag left this grid. */
    public void dragLeft() {
        dragInside = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        autoScroll(delta);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Actions do not run off stage; cancelling stops a pending menu from opening late once the
        // grid is added back.
        if (stage == null) {
            cancelMenu();
        }
    }

    /**
     * While a drag is held near the top or bottom edge, scrolls the content toward
     * that edge, faster the closer it is.
     */
    private void autoScroll(float delta) {
        // Edge scrolling needs an active drag reported over this grid by dragMoved.
        if (!dragInside || drag == null || !drag.isDragging()) {
            return;
        }
        point.set(dragStageX, dragStageY);
        stageToLocalCoordinates(point);
        // A drag position outside the pane scrolls nothing.
        if (point.x < 0 || point.x > getWidth() || point.y < 0 || point.y > getHeight()) {
            return;
        }
        // edge runs from 1 at the bottom border to -1 at the top border and is 0 in the middle
        // band.
        float edge = 0;   // screen Y grows up, content rows grow down
        if (point.y < EDGE) {
            edge = (EDGE - point.y) / EDGE;
        } else if (point.y > getHeight() - EDGE) {
            edge = -(point.y - (getHeight() - EDGE)) / EDGE;
        }
        if (edge == 0) {
            return;
        }
        // Positive edge raises scrollY, moving the view down the rows. At 4 px above the bottom
        // edge is 0.75, giving 6 * 0.75 * 47 = 211.5 px per second; ScrollPane clamps scrollY to
        // its range.
        setScrollY(getScrollY() + SCROLL_ROWS * edge * STEP * delta);
        updateVisualScroll();
    }

    /** The cell under a point local to the content, measured from the grid's top. */
    private int cellAtLocal(float localX, float localY) {
        // The content is top-aligned, so any table height beyond the grid's rows lies below them;
        // subtracting it measures y from the bottom of the rows rather than of the table.
        return geometry.cellAt(localX, localY - (content.getHeight() - geometry.height()));
    }

    /** Registers the content as drag source for the item under the press. */
    private void source() {
        if (drag == null) {
            return;
        }
        drag.addSource(new DragAndDrop.Source(content) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                // x and y are local to the content table, the actor the source was registered on.
                int at = cellAtLocal(x, y);
                Item item = itemAt(at);
                if (item == null) {
                    // A null payload means no drag starts, so empty and locked cells cannot be
                    // dragged.
                    return null;
                }
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                payload.setObject(new Cargo(item, container));
                payload.setDragActor(dragActor(item));
                // A non-null item means at is a valid slot index.
                fade(slots.get(at).content);
                return payload;
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer,
                                 DragAndDrop.Payload payload, DragAndDrop.Target target) {
                unfade();
                dragInside = false;
                cancelMenu();   // an armed timer must not open a menu after a drag
                // A target took the drop, so it is not reported.
                if (target != null) {
                    return;
                }
                // A drop over another window or widget is not a drop outside.
                if (overWindow(event.getStageX(), event.getStageY())) {
                    return;
                }
                // Payloads from this source always carry a Cargo.
                listener.onDropOutside(((Cargo) payload.getObject()).item());
            }
        });
    }

    /** The actor that follows the pointer: the item icon, or its name without one. */
    private Actor dragActor(Item item) {
        Drawable icon = ui.icon("item", item.icon());
        if (icon == null) {
            Label name = new Label(item.name(), ui.skin(), "default");
            UiFontScopes.mark(name, ru.mibevex.ft.boundary.platform.UiFontScope.ITEM_NAMES);
            name.pack();
            name.setTouchable(Touchable.disabled);
            return name;
        }
        Image image = new Image(icon);
        image.setScaling(Scaling.fit);
        image.setSize(ICON, ICON);
        image.setTouchable(Touchable.disabled);
        return image;
    }

    /** Fades the dragged cell's content until the drag ends. */
    private void fade(Actor cellContent) {
        // Only one cell is faded at a time.
        unfade();
        dragged = cellContent;
        draggedAlpha = dragged.getColor().a;
        dragged.getColor().a = DRAGGED_ALPHA;
    }

    private void unfade() {
        if (dragged != null) {
            dragged.getColor().a = draggedAlpha;
            dragged = null;
        }
    }

    /** Whether a stage point is over any actor other than the stage's root. */
    private boolean overWindow(float stageX, float stageY) {
        Stage stage = getStage();
        if (stage == null) {
            return false;
        }
        Actor hit = stage.hit(stageX, stageY, true);
        // A hit on the root alone means empty stage space.
        return hit != null && hit != stage.getRoot();
    }

    /**
     * Opens the item menu after {@link #MENU_DELAY}, unless {@link #cancelMenu} is
     * called first, as a double click does.
     */
    private void scheduleMenu(Item item, float stageX, float stageY) {
        cancelMenu();
        RunnableAction open = new RunnableAction();
        open.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may schedule another menu and
                // a later cancelMenu does not touch a finished action.
                pendingMenu = null;
                listener.onItem(item, stageX, stageY);
            }
        });
        DelayAction delay = new DelayAction(MENU_DELAY);
        delay.setAction(open);
        pendingMenu = delay;
        addAction(delay);
    }

    private void cancelMenu() {
        if (pendingMenu != null) {
            removeAction(pendingMenu);
            pendingMenu = null;
        }
    }

    /** The item in a cell, {@code null} for an empty cell or one out of range. */
    private Item itemAt(int cell) {
        return cell >= 0 && cell < slots.size() ? slots.get(cell).item : null;
    }

    /** Builds one cell with its layers, tooltip, hover highlight and click handling. */
    private Actor cell(Item item, final int position, boolean locked) {
        final Table cell = new Table();
        cell.setBackground(slot);
        cell.setTouchable(Touchable.enabled);

        Stack layers = new Stack();
        // The layers take no input, so hover and clicks land on the cell itself.
        layers.setTouchable(Touchable.disabled);
        if (locked) {
            layers.add(new Image(lock));
        } else if (item != null) {
            fill(layers, item);
            if (usable != null && !usable.canUse(item)) {
                layers.getColor().a = UNUSABLE_ALPHA;
            }
            // the full item tooltip when game data is set, the title alone otherwise
            if (tables != null) {
                // The hint is optional; without one the tooltip gets null for it.
                ItemTooltip.attach(cell, ui, tables, item, hint == null ? null : hint.forItem(item));
            } else {
                TextTooltip tip = HudTooltip.text(ui, NamaiEquipment.itemTitle(item));
                UiFontScopes.mark(tip.getActor(), ru.mibevex.ft.boundary.platform.UiFontScope.ITEM_NAMES);
                cell.addListener(tip);
            }
        }

        final Table hover = new Table();
        hover.add(new Image(select)).size(SELECT);
        hover.setVisible(false);
        layers.add(hover);

        // Final copy for use inside the listener.
        final boolean isLocked = locked;
        cell.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // pointer -1 is the mouse hovering without a press
                if (pointer == -1) {
                    hover.setVisible(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (pointer == -1) {
                    hover.setVisible(false);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isLocked) {
                    listener.onLock(position);
                    return;
                }
                if (item == null) {
                    return;
                }
                // A second tap inside ClickListener's tap interval counts as a double click.
                if (getTapCount() > 1) {
                    // the first click of the pair armed a menu; call it off
                    cancelMenu();
                    // Resetting the count makes a third click start a new single click instead of
                    // another double.
                    setTapCount(0);
                    listener.onDoubleClick(item);
                } else {
                    scheduleMenu(item, event.getStageX(), event.getStageY());
                }
            }
        });
        cell.add(layers).grow();
        // The slot is appended in the same order as the cell is added to the content.
        slots.add(new Slot(item, layers));
        return cell;
    }

    /** The quality border, the icon and the count badge; the name for items without an icon. */
    private void fill(Stack layers, Item item) {
        Drawable icon = ui.icon("item", item.icon());
        Table over = new Table();
        if (icon != null) {
            Drawable border = qualityBorder(item.quality());
            if (border != null) {
                Table frame = new Table();
                frame.add(new Image(border)).size(QUALITY);
                layers.add(frame);
            }
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            over.add(image).size(ICON);
        } else {
            Label name = new Label(item.name(), ui.skin(), "default");
            UiFontScopes.mark(name, ru.mibevex.ft.boundary.platform.UiFontScope.ITEM_NAMES);
            name.setAlignment(Align.center);
            name.setEllipsis(true);
            over.add(name).width(ICON);
        }
        layers.add(over);

        // The badge appears only for stacks of more than one and never for equipment.
        if (item.num() > 1 && !item.isEquip()) {
            // count badge in the top left corner
            Table strip = new Table();
            strip.setBackground(ui.skin().newDrawable("white",
                    new Color(0, 0, 0, 0.55f)));
            strip.add(new Label(String.valueOf(item.num()), ui.skin(), "default"))
                    .padLeft(2).padRight(2);
            Table anchored = new Table();
            anchored.top().left();
            anchored.add(strip);
            layers.add(anchored);
        }
    }

    /** A 2 px rim in the quality's colour, {@code null} for quality 0 or out of range. */
    private Drawable qualityBorder(int quality) {
        // Quality 0 draws no border; values below 0 or from 6 upward also return null.
        if (quality <= 0 || quality >= QUALITY_COLORS.length) {
            return null;
        }
        final Drawable strip = ui.skin().newDrawable("white", qualityColor(quality));
        BaseDrawable border = new BaseDrawable() {
            // The rim width, separate from the outer edge-scroll distance of the same name.
            private static final float EDGE = 2;

            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                // Top and bottom strips span the full width; the side strips fit between them so
                // corners are not drawn twice. At 44 px each side strip is 40 px tall.
                strip.draw(batch, x, y, width, EDGE);
                strip.draw(batch, x, y + height - EDGE, width, EDGE);
                strip.draw(batch, x, y + EDGE, EDGE, height - EDGE * 2);
                strip.draw(batch, x + width - EDGE, y + EDGE, EDGE, height - EDGE * 2);
            }
        };
        // The minimum size gives the border its 44 px square when laid out.
        border.setMinWidth(QUALITY);
        border.setMinHeight(QUALITY);
        return border;
    }

    /** The colour of a quality; out-of-range qualities get the colour of quality 0. */
    public static Color qualityColor(int quality) {
        // Negative qualities and those from 6 upward fall back to index 0.
        int index = quality >= 0 && quality < QUALITY_COLORS.length ? quality : 0;
        // Color(int) reads RGBA8888, so the RGB value moves up one byte and gets full alpha:
        // 0x00c83c becomes 0x00c83cff.
        return new Color((QUALITY_COLORS[index] << 8) | 0xff);
    }

    /** A cell's item and the actor holding its layers. */
    private static final class Slot {
        final Item item;
        final Actor content;

        Slot(Item item, Actor content) {
            this.item = item;
            this.content = content;
        }
    }
}
