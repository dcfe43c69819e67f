package ru.mibevex.ft.adapters.ui.module.garden;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GardenUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GardenShopItem;
import ru.mibevex.ft.domain.entity.GardenShopState;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * The garden's points shop: a paged 3x3 grid of {@link GardenShopCell} lots, two paging arrows with the
 * page number between them, and the player's points. Reads {@link GardenUseCase#shopState()}, applies
 * {@link GardenShopState}, and fires {@link GardenUseCase#buy} after a {@link ConfirmWindow} confirmation.
 */
public final class GardenShopWindow extends PackWindow {

    /** The window's pack. */
    public static final String PACK = "garden_shop";

    /** The grid's cell step. */
    private static final float CELL_W = 190f;
    private static final float CELL_H = 103f;

    /** The grid's origin, from the window's top-left. */
    private static final float ORIGIN_X = 43f;
    private static final float ORIGIN_Y = 120f;

    /** The grid's columns. */
    private static final int COLS = 3;

    /** The points label's box. */
    private static final float POINTS_X = 206f;
    private static final float POINTS_Y = 81.25f;
    private static final float POINTS_WIDTH = 100f;
    private static final float POINTS_HEIGHT = 17.35f;

    /** The paging arrows. */
    private static final String LEFT = "leftBtn";
    private static final String RIGHT = "rightBtn";

    /** The page number between the arrows. */
    private static final String PAGE = "pageTxt";

    /** The alpha of a disabled arrow. */
    private static final float DISABLED_ALPHA = 0.5f;

    /** The lots on one page. */
    private static final int SLOTS = 9;

    /** The confirmation text: the price, then the item's name. */
    private static final String CONFIRM = "Обменять %s очков на «%s»?";

    /** The name used when the item is not found in the game data. */
    private static final String UNKNOWN_ITEM = "предмет";

    /** The close button's spot. */
    private static final float CLOSE_X = 583f;
    private static final float CLOSE_Y = 38f;

    private final GardenUseCase garden;

    /** The game data items are looked up in. */
    private final GameDataRepository gameData;

    /** Asks the player to confirm a purchase. */
    private final ConfirmWindow.Ask confirm;

    /** The cells in grid order: a page fills one lot into each, a short page blanks the rest. */
    private final List<GardenShopCell> cells = new ArrayList<GardenShopCell>();

    /** The current page, 1-based. */
    private int page = 1;

    private GardenShopState state;

    private final PackButton left;
    private final PackButton right;
    private final Label pageLabel;
    private final Label points;

    public GardenShopWindow(UiSkin ui, GardenUseCase garden, GameDataRepository gameData,
            ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, onClose);
        this.garden = garden;
        this.gameData = gameData;
        this.confirm = confirm;
        // Without a use case the shop starts empty.
        this.state = garden == null ? new GardenShopState() : garden.shopState();

        usePack("common");
        addClose(CLOSE_X, CLOSE_Y);

        Group surface = new Group();
        surface.setSize(getWidth(), getHeight());
        surface.setTouchable(Touchable.childrenOnly);
        // The cells go into their own group, added before the arrows and labels, so those draw
        // above the grid. The group takes touches only through its children.
        addActor(surface);

        final GardenShopCell.Buy buy = new GardenShopCell.Buy() {
            @Override
            public void buy(GardenShopItem row) {
                ask(row);
            }
        };
        // Nine cells are built once and reused by every page. Grid order runs left to right, then
        // down.
        for (int index = 0; index < SLOTS; index++) {
            GardenShopCell cell = new GardenShopCell(ui, PACK, layout, gameData, buy);
            float x = ORIGIN_X + (index % COLS) * CELL_W;
            // Index 4, for example: column 4 % 3 = 1 and row 4 / 3 = 1, so x = 43 + 190 = 233 and
            // the top offset is 120 + 103 = 223. That offset is flipped below into scene2d's
            // upward y.
            float y = ORIGIN_Y + (index / COLS) * CELL_H;
            cell.setPosition(Math.round(x), Math.round(getHeight() - y - cell.getHeight()));
            surface.addActor(cell);
            cells.add(cell);
        }

        left = new PackButton(ui, PACK, layout, LEFT, false, new Runnable() {
            @Override
            public void run() {
                turn(-1);
            }
        });
        addActor(left);
        right = new PackButton(ui, PACK, layout, RIGHT, false, new Runnable() {
            @Override
            public void run() {
                turn(1);
            }
        });
        addActor(right);
        // The number between the arrows.
        pageLabel = label(Align.center);
        place(pageLabel, PAGE);
        // The layout places the page label, and only the baseline lift is added on top.
        pageLabel.setY(pageLabel.getY() + lift(layout.height(PAGE)));

        points = label(Align.left);
        // For the 17.35-high box the lift is (17.35 - 16) / 2 + 4 = 4.675.
        put(points, POINTS_X, POINTS_Y + lift(POINTS_HEIGHT), POINTS_WIDTH, POINTS_HEIGHT);

        // This runs last because it writes to the cells, arrows and both labels, which must all
        // exist by then.
        refresh();
    }

    /** Applies a fresh state. */
    public void show(GardenShopState value) {
        // A null state is treated as an empty shop.
        state = value == null ? new GardenShopState() : value;
        // A shrinking shop clamps the current page to the new last one.
        int pages = state.pageCount();
        if (page > pages) page = pages;
        refresh();
    }

    // ── Filling ──────────────────────────────────────────────────────────────

    private void refresh() {
        List<GardenShopItem> items = state.page(page);
        for (int index = 0; index < cells.size(); index++) {
            // A page shorter than nine lots passes null to the remaining cells, which hides them.
            cells.get(index).show(index < items.size() ? items.get(index) : null);
        }
        int pages = state.pageCount();
        pageLabel.setText(GardenText.shopPage(page, pages));
        points.setText(GardenText.grouped(state.creditPoints()));

        // The arrows are disabled at the first and last pages.
        gate(left, page > 1);
        // Both arrows are gated on every refresh, so a page turn or a new state always updates
        // them.
        gate(right, page < pages);
    }

    private void turn(int delta) {
        int pages = state.pageCount();
        int next = page + delta;
        // An out-of-range turn is dropped without a refresh, so pressing a disabled arrow changes
        // nothing.
        if (next < 1 || next > pages) return;
        page = next;
        refresh();
    }

    /** A press on a lot's buy button: asks for confirmation, then buys. */
    private void ask(final GardenShopItem row) {
        // Without a use case or a confirmation dialog, a press does nothing.
        if (row == null || garden == null || confirm == null) return;
        confirm.ask(String.format(CONFIRM, GardenText.grouped(row.price()), name(row.itemId())),
                new Runnable() {
                    @Override
                    public void run() {
                        // This buys by the lot's id, not its item id. The window does not update
                        // itself here; a new state reaches it only through show.
                        garden.buy(row.id());
                    }
                });
    }

    private String name(int itemId) {
        ItemConfig item = gameData == null ? null : gameData.item(itemId);
        // A missing item reads as the generic name in the confirmation text.
        return item == null ? UNKNOWN_ITEM : item.name();
    }

    /** A paging arrow: enabled when the direction is reachable, disabled and greyed out otherwise. */
    private static void gate(PackButton button, boolean reachable) {
        button.setDisabled(!reachable);
        button.getColor().a = reachable ? 1f : DISABLED_ALPHA;
    }


    // ── Labels ───────────────────────────────────────────────────────────────

    /** An unplaced glowing label; the caller places it. */
    private Label label(int align) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    /** The label's y lift: {@code (box - 16) / 2 + 4}. */
    private static float lift(float boxHeight) {
        // Same formula as GardenShopCell's lift, with its 16 and 4 written out.
        return (boxHeight - 16f) / 2f + 4f;
    }
}
