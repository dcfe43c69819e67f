/*
 * Shows a scrollable vertical list of equipment items, one clickable row per item, and tracks the
 * selected item by its subType. show() copies and orders the incoming items. It keeps the previous
 * selection if an item with that subType is still present, and otherwise falls back to the first
 * item. rebuild() then recreates every row and reports the selection to the Listener. Clicking a
 * different row changes selectedSlot and rebuilds again, so the listener fires after every show
 * and every selection change. Row layout uses pixel offsets measured from the row's top edge,
 * which picture() converts to scene2d's bottom-up coordinates.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.NamaiEquipment;

public final class EquipList extends Group {
    public static final float WIDTH = 200f;
    public static final float HEIGHT = 318f;
    private static final float ROW_HEIGHT = 50f;
    private static final float ICON = 40f;
    private static final float CELL_X = 4f;
    private static final float CELL_Y = 2f;
    private static final float CELL = 46f;
    private static final float TEXT_X = 51f;
    private static final float TEXT_TOP = 7f;
    private static final float TEXT_AREA = 36f;
    /**
     * Distance between the tops of consecutive rows; the 3-pixel gap is applied in rebuild as
     * bottom padding on each cell.
     */
    private static final float STEP = ROW_HEIGHT + 3f;
    private static final float TEXT_RIGHT_PAD = 5f;
    private static final float ICON_INSET = 3f;

    /**
     * Lower weights sort first; when no Order is set, show() simply reverses the incoming order.
     */
    public interface Order {
        int weight(Item item);
    }

    /**
     * Called from rebuild with the selected item, which is null when the list is empty.
     */
    public interface Listener {
        void onEquip(Item selected);
    }

    private final UiSkin ui;
    private final GameDataRepository tables;
    private final Listener listener;
    private final Table rows = new Table();
    private final float rowWidth;
    private final float textWidth;
    private Order order;
    private List<Item> items = new ArrayList<>();
    /**
     * SubType of the selected item, or -1 for none; the selection survives show() calls as long as
     * an item with this subType remains.
     */
    private int selectedSlot = -1;

    public EquipList(UiSkin ui, GameDataRepository tables, Listener listener) {
        // Scrollbars sit beside the content here, so rows are narrowed by the scrollbar width; the
        // public sized constructor instead draws bars over full-width rows.
        this(ui, tables, listener, WIDTH, HEIGHT, false);
    }

    public EquipList(UiSkin ui, GameDataRepository tables, Listener listener,
                     float width, float height) {
        this(ui, tables, listener, width, height, true);
    }

    private EquipList(UiSkin ui, GameDataRepository tables, Listener listener,
                      float width, float height, boolean scrollbarsOnTop) {
        this.ui = ui;
        this.tables = tables;
        this.listener = listener;
        // With a bar width of 10, for example, the default 200-pixel list gets 190-pixel rows and
        // 190 - 51 - 5 = 134 pixels for text; both values are clamped at zero.
        this.rowWidth = scrollbarsOnTop
            ? width
            : Math.max(width - ui.scrollBarWidth("bare"), 0f);
        this.textWidth = Math.max(rowWidth - TEXT_X - TEXT_RIGHT_PAD, 0f);
        setSize(width, height);
        // The group ignores touches itself and lets only its rows receive clicks.
        setTouchable(Touchable.childrenOnly);
        rows.top().left();
        ScrollPane pane = new ScrollPane(rows, ui.skin(), "bare");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        // Only vertical scrolling is allowed, and drag-flicking and overscroll are off, so the
        // scrollbar moves the list without dragging it.
        pane.setScrollingDisabled(true, false);
        pane.setFlickScroll(false);
        pane.setScrollbarsOnTop(scrollbarsOnTop);
        pane.setBounds(0f, 0f, width, height);
        addActor(pane);
    }

    public void order(Order order) {
        this.order = order;
    }

    /**
     * A null list counts as empty and null entries are dropped; the list is a fresh copy, so later
     * changes to worn do not affect the rows.
     */
    public void show(List<Item> worn) {
        this.items = new ArrayList<>();
        if (worn != null) {
            for (Item item : worn) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
        if (order == null) {
            Collections.reverse(items);
        } else {
            // Collections.sort is stable, so items with equal weight keep their incoming order;
            // the comparator reads the current Order at compare time.
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item a, Item b) {
                    return EquipList.this.order.weight(a) - EquipList.this.order.weight(b);
                }
            });
        }
        // For example, with subType 3 selected, a new list containing subType 3 keeps that
        // selection; otherwise the first sorted item is selected, or -1 if the list is empty.
        if (find(selectedSlot) == null) {
            selectedSlot = items.isEmpty() ? -1 : items.get(0).subType();
        }
        rebuild();
    }

    public Item selected() {
        return find(selectedSlot);
    }

    /**
     * Returns null before the first show or when the list is empty.
     */
    public Actor firstRow() {
        return rows.getChildren().size == 0 ? null
            : rows.getChildren().first();
    }

    /**
     * Returns the first item with the given subType; any negative value means no selection.
     */
    private Item find(int subType) {
        if (subType < 0) {
            return null;
        }
        for (Item item : items) {
            if (item.subType() == subType) {
                return item;
            }
        }
        return null;
    }

    private void rebuild() {
        // All old rows and their click listeners are dropped, so each show or selection change
        // regenerates the whole list.
        rows.clearChildren();
        for (final Item item : items) {
            boolean current = item.subType() == selectedSlot;
            // Each cell gets the fixed row size plus STEP - ROW_HEIGHT = 3 pixels of bottom
            // padding.
            rows.add(row(item, current)).size(rowWidth, ROW_HEIGHT)
                .padBottom(STEP - ROW_HEIGHT).row();
        }
        // Fires after every rebuild, including one caused only by a click that changed the
        // selection.
        if (listener != null) {
            listener.onEquip(selected());
        }
    }

    private Group row(final Item item, boolean current) {
        Group row = new Group();
        row.setSize(rowWidth, ROW_HEIGHT);
        row.setTouchable(Touchable.enabled);
        row.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking the row that is already selected neither rebuilds nor notifies the
                // listener again.
                if (item.subType() != selectedSlot) {
                    selectedSlot = item.subType();
                    rebuild();
                }
            }
        });
        // The background is added first so the frame, icon and labels added afterwards draw on top
        // of it; only its image depends on whether the row is selected.
        picture(row, ui.image("common", current ? "equipselect" : "equipbg"),
            0f, 0f, rowWidth, ROW_HEIGHT);
        picture(row, ui.image("common", "itembg"), CELL_X, CELL_Y, CELL, CELL);
        // When no icon drawable exists, the frame stays empty.
        Drawable icon = ui.icon("item", item.icon());
        if (icon != null) {
            picture(row, icon, CELL_X + ICON_INSET, CELL_Y + ICON_INSET,
                ICON, ICON).setScaling(Scaling.fit);
        }
        // Namai items show the level followed by a suffix; all other items show it as +N.
        String level = NamaiEquipment.isNamai(item.itemId())
            ? item.level() + " ур." : "+" + item.level();
        Label levelLabel = new GlowLabel(level, ui.skin(), "yellow");
        levelLabel.setAlignment(Align.bottomRight);
        levelLabel.setTouchable(Touchable.disabled);
        // These bounds are used as-is in bottom-up coordinates, unlike picture(); in a 50-pixel
        // row the icon's converted y is 50 - 5 - 40 = 5, so the label covers the icon and its
        // bottom-right text sits in the icon's corner.
        levelLabel.setBounds(CELL_X + ICON_INSET, CELL_Y + ICON_INSET,
            39f, ICON);
        row.addActor(levelLabel);
        Table text = new Table();
        text.setTouchable(Touchable.disabled);
        // The text block spans y 7 to 43 of the 50-pixel row, starting right of the icon cell; its
        // position is rounded to whole pixels.
        text.setBounds(Math.round(TEXT_X), Math.round(TEXT_TOP), textWidth,
            TEXT_AREA);
        text.top();
        Label name = new GlowLabel(item.name(), ui.skin(), "default");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        name.setWrap(true);
        name.setAlignment(Align.center);
        text.add(name).width(textWidth).row();
        text.add(bonus(item)).width(textWidth).padTop(2f).row();
        row.addActor(text);
        // The tooltip is attached to the whole row rather than only to the icon.
        ItemTooltip.attach(row, ui, tables, item);
        return row;
    }

    /**
     * The first equipEffect entry names the property and the value comes from
     * NamaiEquipment.baseValue at the item's level. Without a config or with fewer than two
     * entries the text is empty, but the label is still returned so every row has the same layout.
     */
    private Label bonus(Item item) {
        ItemConfig config = item.config();
        String text = "";
        if (config != null && config.equipEffect().length >= 2) {
            text = ItemProperties.name(config.equipEffect()[0])
                + " +" + NamaiEquipment.baseValue(tables, config,
                item.level(), 0);
        }
        Label label = new GlowLabel(text, ui.skin(), "beige");
        label.setAlignment(Align.center);
        return label;
    }

    /**
     * Takes y measured from the parent's top edge and flips it; for example, a 46-pixel cell at y
     * 2 in a 50-pixel row lands at 50 - 2 - 46 = 2. The position is rounded but the size is not.
     */
    private Image picture(Group parent, Drawable drawable, float x, float y,
                          float width, float height) {
        Image image = new Image(drawable);
        image.setBounds(Math.round(x), Math.round(parent.getHeight() - y - height),
            width, height);
        image.setTouchable(Touchable.disabled);
        parent.addActor(image);
        return image;
    }
}
