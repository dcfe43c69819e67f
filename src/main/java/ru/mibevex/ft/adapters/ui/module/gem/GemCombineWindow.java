/*
 * Builds the gem combine window: a paged grid of the backpack's gems and a plan area with two
 * source slots, the result, the top rank of the chain, per-pair and total silver cost, and the
 * combine buttons. Callers push state in through showBag, showStats and showGem. Each of these
 * stores fields and then calls refreshList and/or refreshPlan, which rebuild their groups from
 * scratch. Clicking a grid cell goes through select, which refuses gems with no next rank. combine
 * checks pairs and silver before passing the request to GemUseCase.
 */
package ru.mibevex.ft.adapters.ui.module.gem;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GemUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.GemConfig;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GemPlan;

/** Gem combine window. */
public final class GemCombineWindow extends PackWindow {
    private static final String PACK = "gemcombine";

    /**
     * Each grid cell is 46 pixels wide on a 50-pixel step, leaving a 4-pixel gap between cells.
     */
    private static final float LIST_X = 51f, LIST_Y = 158f, LIST_STEP = 50f;
    /**
     * Seven columns times the six rows sized in the constructor give 42 cells, the same as perPage
     * in refreshList.
     */
    private static final int LIST_COLUMNS = 7;
    /**
     * Fixed positions of the two source slots, the result slot and the top-rank slot.
     */
    private static final float FROM1_X = 460f, FROM1_Y = 136f;
    private static final float FROM2_X = 669f, FROM2_Y = 137f;
    private static final float TO_X = 564f, TO_Y = 318f;
    private static final float TOP_X = 445f, TOP_Y = 315f;
    private static final float CLOSE_X = 741f, CLOSE_Y = 38f;

    private static final String ALL_CAPTION = "Все";
    private static final String TOP_RANK = "Этот самоцвет уже наивысшего уровня";
    private static final String NO_SILVER = "Недостаточно серебра";
    private static final String HELP =
            "1. Синтез складывает два одинаковых камня в один следующего ранга, всегда.\n"
                    + "2. Максимальный ранг камня — 12; синтез камней разного ранга стоит\n"
                    + "    разного серебра.\n"
                    + "3. Складываются только одинаковые камни.\n"
                    + "4. «Масс. синтез» складывает разом все пары, какие есть в сумке.";

    private final BagUseCase bags;
    private final GameDataRepository gameData;
    private final GemUseCase gems;
    private final Consumer<String> alert;

    private final Group list = new Group();
    private final Group from1 = new Group();
    private final Group from2 = new Group();
    private final Group result = new Group();
    private final Group topmost = new Group();
    private final PackButton filterButton;
    private final PackButton combineButton;
    private final PackButton combineAllButton;
    private final Label priceLabel;
    private final Label pairsLabel;
    private final Label totalLabel;
    private final Label pageLabel;

    /**
     * Last backpack snapshot; it stays null until showBag accepts one.
     */
    private Bag bag;
    private PlayerStats stats;
    /**
     * select stores only gems whose config has a next rank; showBag may later swap it for another
     * bag item with the same itemId, or clear it.
     */
    private Item selected;
    private boolean onlyCombinable;
    /**
     * Zero-based page index; refreshList clamps it to the last page.
     */
    private int page;

    public GemCombineWindow(UiSkin ui, BagUseCase bags, GameDataRepository gameData, GemUseCase gems,
            Consumer<String> alert, Runnable onInlay, Runnable onShop, Runnable onClose) {
        super(ui, PACK, onClose);
        this.bags = bags;
        this.gameData = gameData;
        this.gems = gems;
        this.alert = alert;
        addClose(CLOSE_X, CLOSE_Y);

        // Decorations ignore touches so they don't swallow clicks meant for the controls beneath
        // them.
        place(new Image(ui.image(PACK, "listBg")), "listBg").setTouchable(Touchable.disabled);
        place(new Image(ui.image(PACK, "canCombineTxt")), "canCombineTxt").setTouchable(Touchable.disabled);
        // This window is the combine tab, so that tab is drawn as a static pressed image; its
        // bounds are the layout position plus the sprite offset on x and minus it on y.
        UiLayout.Sprite own = layout.sprite("combineTab");
        Image current = new Image(ui.image(PACK, "combineTab-down"));
        current.setTouchable(Touchable.disabled);
        current.setBounds(Math.round(layout.x("combineTab") + own.offsetX()),
                Math.round(layout.y("combineTab") - own.offsetY()), own.width(), own.height());
        addActor(current);
        addActor(new PackButton(ui, PACK, layout, "equipTab", false, onInlay));
        PackButton help = new PackButton(ui, PACK, layout, "combineDescBtn", false,
                () -> alert.accept(HELP));
        help.addListener(HudTooltip.text(ui, HELP));
        addActor(help);

        Label all = new GlowLabel(ALL_CAPTION, ui.skin(), "beige");
        all.setAlignment(Align.center);
        all.setTouchable(Touchable.disabled);
        place(all, "totalBtn");
        // An anonymous class rather than a lambda, because a lambda in the constructor may not
        // read the blank final filterButton before it is assigned. Toggling resets to page 0
        // because the filtered list changes length.
        filterButton = new PackButton(ui, PACK, layout, "canCombineBtn", true, new Runnable() {
            @Override
            public void run() {
                onlyCombinable = !onlyCombinable;
                filterButton.setChecked(onlyCombinable);
                page = 0;
                refreshList();
            }
        });
        addActor(filterButton);
        // Passes 0, the same container type showBag treats as the backpack.
        addActor(new PackButton(ui, PACK, layout, "clearupBtn", false, () -> bags.cleanup(0)));
        addActor(new PackButton(ui, PACK, layout, "quickBuyBtn", false, onShop));
        // turnPage only bounds the left edge; refreshList clamps a step past the last page.
        addActor(new PackButton(ui, PACK, layout, "leftBtn", false, () -> turnPage(-1)));
        addActor(new PackButton(ui, PACK, layout, "rightBtn", false, () -> turnPage(1)));
        combineButton = new PackButton(ui, PACK, layout, "combineBtn", false,
                () -> combine(false));
        addActor(combineButton);
        combineAllButton = new PackButton(ui, PACK, layout, "combineBatchBtn", false,
                () -> combine(true));
        addActor(combineAllButton);
        // The grid group is 350 by 300, seven columns by six rows of steps.
        put(list, LIST_X, LIST_Y, 7f * LIST_STEP, 6f * LIST_STEP);
        put(from1, FROM1_X, FROM1_Y, 46f, 46f);
        put(from2, FROM2_X, FROM2_Y, 46f, 46f);
        put(result, TO_X, TO_Y, 46f, 46f);
        put(topmost, TOP_X, TOP_Y, 46f, 46f);
        priceLabel = label(ui, "priceTxt", Align.left);
        pairsLabel = label(ui, "combineNumTxt", Align.left);
        totalLabel = label(ui, "totalCostTxt", Align.left);
        pageLabel = label(ui, "pageTxt", Align.center);
        // The first build runs before any bag or stats have arrived.
        refreshList();
        refreshPlan();
    }

    /** Backpack snapshot; containers other than the backpack are ignored. */
    public void showBag(Bag container) {
        // Any other container type leaves every field unchanged.
        if (container == null || container.type() != 0) {
            return;
        }
        bag = container;
        // The old selected Item belongs to an earlier snapshot, so it is replaced by the first new
        // item with the same itemId. If none of that gem remains, for example after its last pair
        // was combined, the selection is dropped.
        if (selected != null) {
            selected = GemPlan.countInBag(bag, selected.itemId()) > 0 ? sameItem(selected.itemId()) : null;
        }
        refreshList();
        refreshPlan();
    }

    /** Player stats; the silver check of a combine reads them. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refreshPlan();
    }

    /** Selection from outside: selects the gem, anything that is not a gem is ignored. */
    public void showGem(Item gem) {
        // The page resets even when the item is then rejected as not a gem.
        page = 0;
        if (gem == null || gem.config() == null || !gem.config().isGem()) {
            return;
        }
        select(gem);
    }

    private Label label(UiSkin ui, String element, int align) {
        // Bottom alignment is added to the caller's horizontal alignment, so text sits on the
        // lower edge of the element's box.
        Label result = new GlowLabel("", ui.skin(), "default"); result.setAlignment(align | Align.bottom);
        result.setTouchable(Touchable.disabled);
        place(result, element);
        return result;
    }

    private void refreshList() {
        // All 42 cells are rebuilt on every call; positions past the end of the list get empty
        // cells, so the grid is always fully drawn.
        list.clearChildren();
        List<Item> shown = GemPlan.gemsInBag(bag);
        if (onlyCombinable) {
            // Walks backwards so that removing an entry never shifts entries not yet checked.
            for (int index = shown.size() - 1; index >= 0; index--) {
                Item gem = shown.get(index);
                // With the filter on, gems at the top of their chain and gems without at least one
                // pair are dropped.
                if (nextId(gem) <= 0 || GemPlan.pairs(bag, gem.itemId()) < 1) {
                    shown.remove(index);
                }
            }
        }
        int perPage = 42;
        // Ceiling division with a minimum of one page: 43 gems give (43 + 41) / 42 = 2 pages, and
        // 0 gems still give 1.
        int pages = Math.max(1, (shown.size() + perPage - 1) / perPage);
        // Pulls the page back when the filter shrinks the list or the right button steps past the
        // end.
        if (page >= pages) {
            page = pages - 1;
        }
        pageLabel.setText((page + 1) + "/" + pages);
        for (int index = 0; index < perPage; index++) {
            int position = page * perPage + index;
            Item gem = position < shown.size() ? shown.get(position) : null;
            // Matches by itemId, not by object, so every cell holding the selected gem is
            // highlighted.
            boolean active = gem != null && selected != null && gem.itemId() == selected.itemId();
            GemCell cell = new GemCell(ui, gameData, gem, active, () -> select(gem));
            // Rows count down from the top: index 8 is column 1, row 1, so x = 50 and y = 300 - 50
            // - 46 = 204.
            cell.setBounds(index % LIST_COLUMNS * LIST_STEP,
                    list.getHeight() - index / LIST_COLUMNS * LIST_STEP - 46f, 46f,
                    46f);
            list.addActor(cell);
        }
    }

    private void select(Item gem) {
        if (gem == null) {
            return;
        }
        // A top-rank gem shows the alert and clears any earlier selection, so the plan area
        // empties.
        if (nextId(gem) <= 0) {
            alert.accept(TOP_RANK);
            selected = null;
            refreshList();
            refreshPlan();
            return;
        }
        selected = gem;
        refreshList();
        refreshPlan();
    }

    private void refreshPlan() {
        from1.clearChildren();
        from2.clearChildren();
        result.clearChildren();
        topmost.clearChildren();
        // With no selection, pairs is 0: both buttons are disabled and the total comes from a null
        // config.
        int pairs = selected == null ? 0 : GemPlan.pairs(bag, selected.itemId());
        GemConfig config = gemConfig(selected);
        // The price label shows the cost of one combine; the total label shows the cost for all
        // pairs.
        CurrencyLabels.set(priceLabel, selected == null ? 0 : config == null ? 0 : config.combineCost(), ui);
        pairsLabel.setText(String.valueOf(pairs));
        CurrencyLabels.set(totalLabel, GemPlan.combineCost(config, pairs), ui);
        combineButton.setDisabled(pairs < 1);
        combineAllButton.setDisabled(pairs < 1);
        if (selected == null) {
            return;
        }
        cell(from1, selected);
        // The second source and the result are dimmed to 40% opacity while no pair exists.
        cell(from2, selected).getColor().a = pairs > 0 ? 1f : 0.4f;
        Item next = itemOf(nextId(selected));
        cell(result, next).getColor().a = pairs > 0 ? 1f : 0.4f;
        cell(topmost, itemOf(topOf(selected.itemId())));
    }

    private Group cell(Group holder, Item item) {
        GemCell cell = new GemCell(ui, gameData, item, false, null);
        cell.setBounds(0, 0, 46f, 46f);
        holder.addActor(cell);
        // Resets the holder's opacity to full so an earlier dimming doesn't persist; callers that
        // dim apply it to the returned holder afterwards.
        holder.getColor().a = 1f;
        return holder;
    }

    private void combine(boolean all) {
        if (selected == null) {
            return;
        }
        // Pairs are counted again from the current bag instead of trusting the button state.
        int pairs = GemPlan.pairs(bag, selected.itemId());
        if (pairs < 1) {
            return;
        }
        GemConfig config = gemConfig(selected);
        // A single combine costs one pair; "all" costs every pair in the bag.
        long cost = GemPlan.combineCost(config, all ? pairs : 1);
        // Until stats arrive, the silver check is skipped and the request goes ahead.
        if (stats != null && !GemPlan.affordable(silver(), cost)) {
            alert.accept(NO_SILVER);
            return;
        }
        // Nothing is refreshed here; new views come through later showBag and showStats calls.
        gems.combine(selected.itemId(), all);
    }

    private void turnPage(int delta) {
        // Only the lower bound is checked; refreshList clamps an upper overshoot back to the last
        // page.
        int target = page + delta;
        if (target < 0) {
            return;
        }
        page = target;
        refreshList();
    }

    private int nextId(Item gem) {
        ItemConfig config = gem == null ? null : gem.config();
        // 0 means no next rank, which is also the answer for a null gem or a missing config.
        return config == null ? 0 : config.nextId();
    }

    /**
     * Follows nextId links, for example 101 to 102 to 103 where 103 has no next, and returns 103.
     * It stops at a missing config and gives up after 24 steps, so cyclic data cannot loop
     * forever.
     */
    private int topOf(int itemId) {
        int current = itemId;
        for (int step = 0; step < 24; step++) {
            ItemConfig config = gameData.item(current);
            if (config == null || config.nextId() <= 0) {
                return current;
            }
            current = config.nextId();
        }
        return current;
    }

    private Item itemOf(int itemId) {
        // Builds a display-only Item with id -1 and count 1 that carries the config for the given
        // itemId; ids of 0 or less give null.
        return itemId <= 0 ? null
                : new Item(-1, itemId, 1, 0, 0, new int[0], new int[0], 0, gameData.item(itemId));
    }

    private Item sameItem(int itemId) {
        // Called only from showBag after the new bag is assigned, so bag is not null here.
        for (Item item : bag.items()) {
            if (item != null && item.itemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    private long silver() {
        return stats == null ? 0L : stats.silver();
    }

    private GemConfig gemConfig(Item gem) {
        return gem == null ? null : gameData.gem(gem.itemId());
    }

    private GemPlan.GemTable gemTable() {
        return new GemPlan.GemTable() {
            @Override
            public GemConfig gem(int itemId) {
                return gameData.gem(itemId);
            }
        };
    }
}
