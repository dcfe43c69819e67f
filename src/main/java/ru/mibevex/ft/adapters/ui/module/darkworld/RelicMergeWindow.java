/*
 * Builds the relic merge window from fixed pack-layout geometry and keeps it in step with three
 * inputs: bag snapshots, player stats and merge results. A bag snapshot goes to refresh, which
 * rebuilds the relic list and the 7×4 grid and then calls showMergeInfo; that method fills the
 * four flow cells, the copy count, the prices and the coin enabling for the selected relic id. A
 * coin click is checked by RelicMergePlan.refusal and then sent through merge.merge. The later
 * showResult sets the bar zones and spins the bar, and spinDone then shows the outcome, calls
 * merge.revealed and applies any bag held back during the spin. Label text is fitted by shrinking
 * the font, then condensing it or truncating it.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.RelicMergeUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RelicMergeResult;
import ru.mibevex.ft.domain.service.RelicBagPlan;
import ru.mibevex.ft.domain.service.RelicMergePlan;

/** Relic merge window: pick a relic and a pay mode; the outcome roll is shown on a spinner bar. */
public final class RelicMergeWindow extends PackWindow {

    /**
     * Pack name passed to the superclass and used for every ui.image lookup, including the list
     * backdrop and the coin icons.
     */
    public static final String PACK = "relicmerge";

    // Block geometry.
    private static final float TITLE_X = 254f, TITLE_Y = 34.5f, TITLE_W = 270f;
    private static final float CLOSE_X = 741f, CLOSE_Y = 38f;
    private static final float HEADER_X = 52f, HEADER_Y = 122.5f, HEADER_W = 340f;
    /**
     * Grid cell i sits at column i % 7 and row i / 7; for example i = 9 gives column 2, row 1, so
     * x = 51 + 100 = 151 and y = 158 + 50 = 208.
     */
    private static final float GRID_X = 51f, GRID_Y = 158f, GRID_STEP = 50f;
    private static final float FROM1_X = 460f, FROM1_Y = 136f;      // 46x46
    private static final float FROM2_X = 669f, FROM2_Y = 137f;
    private static final float TO_X = 564f, TO_Y = 318f;
    private static final float TOP_X = 445f, TOP_Y = 315f;
    /**
     * Bounds of the chance plate; the chance header and the result label are placed by offsets
     * from CHANCE_X and CHANCE_Y.
     */
    private static final float CHANCE_X = 48f, CHANCE_Y = 361f, CHANCE_W = 352f, CHANCE_H = 90f;
    private static final float BAR_X = 56f, BAR_Y = 402f;
    private static final float LEGEND_Y = 434f;
    private static final float PAGE_X = 187f, PAGE_Y = 471f, PAGE_W = 58f;
    /**
     * Payment plate; its width is split into one slot per coin, and 314 / 3 is truncated to 104.
     */
    private static final float PAY_X = 432f, PAY_Y = 394f, PAY_W = 314f, PAY_H = 100f;

    // baseline offsets and sizes:
    private static final float LEGEND_W = 110f;
    private static final float GUTTER = 2f;
    /**
     * A baseline offset is added to a block's top to get the baselineY passed to field, which
     * subtracts the scaled line height to place the label.
     */
    private static final float BASELINE_16 = 17f;
    private static final float BASELINE_12 = 13f;
    private static final float BASELINE_11 = 12f;   // the three legend lines
    private static final float BASE_16 = 16f;
    private static final float BASE_12 = 12f;
    /**
     * Starting size for both chance halves in arrangePair, which shrinks it down to MIN_SIZE if
     * the pair does not fit.
     */
    private static final float CHANCE_SIZE = 11f;   // both chance halves
    private static final float COIN_SIZE = 52f;
    private static final float TRACK_LEFT = 66f;
    /**
     * Alpha of a grid cell while the mouse hovers over it; exit restores it to 1.
     */
    private static final float HOVER_ALPHA = 0.5f;
    /**
     * Duration in seconds of the alpha fade used by showCell and hideCells.
     */
    private static final float CELL_FADE = 0.5f;

    /**
     * Colours built from RGBA8888 ints.
     */
    private static final Color LIGHT = new Color(0xf3e4c4ff);
    private static final Color GOLD = new Color(0xffd24aff);
    private static final Color GREEN = new Color(0x8ce08cff);
    private static final Color RED = new Color(0xff8a6eff);
    private static final Color DIM = new Color(0xbfae8cff);

    private final GameDataRepository gameData;
    private final RelicMergeUseCase merge;
    /**
     * Receives every user-facing message, including the refusal alerts from coinClicked.
     */
    private final Consumer<String> alert;

    /**
     * Holds 28 cells, so refresh shows only the first 28 entries of the relic list.
     */
    private final ItemCell[] grid = new ItemCell[7 * 4];
    private final Label resultLabel;
    private final RelicMergeBar bar;
    private final Label legendBreak;
    private final Label legendNothing;
    private final Label legendSuccess;
    private final Label copiesLabel;
    /**
     * One coin per pay mode; prices, chanceSuccess and chanceRisk are parallel arrays indexed the
     * same way as coins.
     */
    private final RelicMergeCoin[] coins = new RelicMergeCoin[RelicMergePlan.PAY_MODES.length];
    private final Label[] prices = new Label[coins.length];
    private final Label[] chanceSuccess = new Label[coins.length];
    private final Label[] chanceRisk = new Label[coins.length];
    private final ItemCell from1;
    private final ItemCell from2;
    private final ItemCell result;
    private final ItemCell topmost;

    /**
     * Relics from the last applied bag, indexed by grid position; select and find read it.
     */
    private List<Item> list = new ArrayList<Item>();
    private Bag bag;
    private PlayerStats stats;
    /**
     * 0 means nothing is selected; showMergeInfo resets the id to 0 whenever it is no longer
     * valid.
     */
    private int selectedId;
    /**
     * Mode whose zones the bar shows at rest; coinClicked and showResult set it, and coinHovered
     * falls back to it when the pointer leaves a coin.
     */
    private int barMode = 2;
    /**
     * Stored by showResult and read by spinDone once the animation has ended.
     */
    private int spinOutcome;
    private int spinItemId;
    // A bag that arrives while the spinner runs is applied after the spin.
    private boolean pendingUpdate;

    /**
     * Builds every actor before the final showBarZones and refresh calls, because those calls
     * write into the bar, the labels and the cells.
     */
    public RelicMergeWindow(UiSkin ui, GameDataRepository gameData, RelicMergeUseCase merge,
                            Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        this.merge = merge;
        this.alert = alert;

        // A single gray shader is shared by all coins and the four flow cells.
        ShaderProgram gray = GrayImage.loadShader();
        Drawable white = ui.skin().getDrawable("white");

        // list-area backdrop
        place(new Image(ui.image(PACK, "listBg")), "listBg")
                .setTouchable(Touchable.disabled);

        // merge rules help button
        PackButton combineDescBtn = new PackButton(ui, PACK, layout, "combineDescBtn", false,
                () -> alert.accept("Выберите реликвию и способ оплаты. Стрелка остановится "
                        + "на случайном числе: зелёная зона — две одинаковые реликвии "
                        + "станут одной уровнем выше, красная — одна из них разрушится, "
                        + "между ними — ничего не произойдёт. Плата списывается при любом "
                        + "исходе. Максимум — 3-й уровень; слияние до 3-го уровня вдвое дороже."));
        // The same help text the button alerts on click is also shown as its hover tooltip.
        combineDescBtn.addListener(HudTooltip.text(ui,
                "Выберите реликвию и способ оплаты. Стрелка остановится "
                        + "на случайном числе: зелёная зона — две одинаковые реликвии "
                        + "станут одной уровнем выше, красная — одна из них разрушится, "
                        + "между ними — ничего не произойдёт. Плата списывается при любом "
                        + "исходе. Максимум — 3-й уровень; слияние до 3-го уровня вдвое дороже."));
        addActor(combineDescBtn);

        addClose(CLOSE_X, CLOSE_Y);

        Label title = field("titleWhite", BASE_16, TITLE_X, TITLE_Y + BASELINE_16, TITLE_W, Align.center);
        set(title, "Объединение реликвий", GOLD);
        Label headerLabel = field("default", BASE_12, HEADER_X, HEADER_Y + BASELINE_12, HEADER_W, Align.left);
        set(headerLabel, "Реликвии в рюкзаке", LIGHT);

        for (int i = 0; i < grid.length; i++) {
            ItemCell cell = new ItemCell(ui, gameData);
            // A final copy of the index, so that each listener selects its own grid position.
            final int position = i;
            cell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    select(position);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                    // Pointer -1 marks a plain mouse move in scene2d, so only hovering dims the
                    // cell and touches leave it unchanged.
                    if (pointer == -1) cell.getColor().a = HOVER_ALPHA;
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                    if (pointer == -1) cell.getColor().a = 1f;
                }
            });
            // Grid 7 cols × 4 rows, 50px step, 46x46 icon.
            float cx = GRID_X + (i % 7) * GRID_STEP;
            // Integer division gives the row.
            float cy = GRID_Y + (i / 7) * GRID_STEP;
            put(cell, cx, cy, 46f, 46f);
            grid[i] = cell;
        }

        // the merge-chance block
        put(new RelicMergePlate(white, CHANCE_W, CHANCE_H), CHANCE_X, CHANCE_Y, CHANCE_W, CHANCE_H);

        Label chanceHeader = field("default", BASE_12, CHANCE_X + 10f, CHANCE_Y + 18f, 150f, Align.left);
        set(chanceHeader, "Шанс объединения", LIGHT);
        resultLabel = field("default", BASE_12, CHANCE_X + 150f, CHANCE_Y + 18f, CHANCE_W - 160f, Align.right);
        // The name lets other code find this actor by name.
        resultLabel.setName("relic-merge-result");

        bar = put(new RelicMergeBar(ui), BAR_X, BAR_Y, 336f, 30f);

        // the three legend rows: break, nothing, success
        legendBreak = field("default", 11f, BAR_X + 8f, LEGEND_Y + BASELINE_11, LEGEND_W, Align.left);
        // The three legend fields start 8, 113 and 218 px into the bar, each 110 px wide.
        legendNothing = field("default", 11f, BAR_X + 113f, LEGEND_Y + BASELINE_11, LEGEND_W, Align.center);
        legendSuccess = field("default", 11f, BAR_X + 218f, LEGEND_Y + BASELINE_11, LEGEND_W, Align.right);

        Label copies = field("default", BASE_12, 83f, 485f, 100f, Align.right);
        set(copies, "Копий в сумке:", LIGHT);
        copiesLabel = field("default", BASE_12, PAGE_X, 485f, PAGE_W, Align.center);
        set(copiesLabel, "0", GOLD);

        // the payment block
        put(new RelicMergePlate(white, PAY_W, PAY_H), PAY_X, PAY_Y, PAY_W, PAY_H);

        String[] coinIcons = {"coin-silver", "coin-gold", "coin-goldpile"};
        // Slot width truncated to a whole pixel, matching the value arrangePair recomputes.
        float slot = (int) (PAY_W / coins.length);
        for (int i = 0; i < coins.length; i++) {
            // The coin modes follow the order of PAY_MODES; coinIcons[i] requires that there are
            // no more than three modes.
            final int mode = RelicMergePlan.PAY_MODES[i];
            RelicMergeCoin coin = new RelicMergeCoin(mode, ui.image(PACK, coinIcons[i]), gray,
                    () -> coinClicked(mode),
                    state -> coinHovered(mode, state));
            // The tooltip text is built once, from each mode's offer at construction time.
            coin.addListener(HudTooltip.text(ui, RelicMergeText.coinTip(RelicMergePlan.offer(mode))));
            // icons sit centred in their slot
            put(coin, PAY_X + i * slot + (int) ((slot - COIN_SIZE) / 2f), PAY_Y + 5f, COIN_SIZE, COIN_SIZE);
            coins[i] = coin;
            float textX = PAY_X + i * slot + GUTTER;
            prices[i] = field("default", BASE_12, textX, PAY_Y + 71f, slot - GUTTER * 2, Align.center);
            prices[i].setName("relic-merge-price-" + i);
            // The price of mode 2 is drawn in the light colour, the other modes in gold.
            prices[i].setColor(mode == 2 ? LIGHT : GOLD);
            // Both chance labels start at the same spot; arrangePair later moves them to sit side
            // by side.
            chanceSuccess[i] = field("default", CHANCE_SIZE, textX, PAY_Y + 87f, slot - GUTTER * 2, Align.left);
            chanceSuccess[i].setName("relic-merge-success-" + i);
            chanceSuccess[i].setColor(GREEN);
            chanceRisk[i] = field("default", CHANCE_SIZE, textX, PAY_Y + 87f, slot - GUTTER * 2, Align.left);
            chanceRisk[i].setName("relic-merge-risk-" + i);
            chanceRisk[i].setColor(RED);
        }

        // merge flow: two sources, the result and the top tier
        from1 = bigCell(ui, FROM1_X, FROM1_Y, gray);
        from2 = bigCell(ui, FROM2_X, FROM2_Y, gray);
        result = bigCell(ui, TO_X, TO_Y, gray);
        topmost = bigCell(ui, TOP_X, TOP_Y, gray);

        // Shows the default mode's zones and legend before any data arrives.
        showBarZones(barMode);
        refresh();
    }

    /** Bag snapshot; while the spinner runs it is held until the spin ends. */
    public void showBag(Bag container) {
        // Ignores null snapshots and containers whose type is not 0.
        if (container == null || container.type() != 0) return;
        bag = container;
        // While the bar spins, only the bag is stored and a flag is set, so the grid and the
        // selection don't change under the animation; applyPending refreshes later.
        if (bar.spinning()) {
            pendingUpdate = true;
            return;
        }
        refresh();
    }

    /** Player stats, used for the currency checks. */
    public void showStats(PlayerStats value) {
        // Stats are stored even during a spin; spinDone then reaches showMergeInfo through
        // applyPending.
        stats = value;
        if (!bar.spinning()) showMergeInfo();
    }

    /** Merge outcome: animate the roll, then reveal it. */
    public void showResult(RelicMergeResult res) {
        if (res == null) return;
        // When no roll happened there is nothing to animate, but a held-back bag still has to be
        // applied.
        if (!res.rolled()) {
            // Nothing was rolled: clear the result line.
            setResult("", GOLD);
            applyPending();
            return;
        }
        // The mode from the result replaces barMode, so the bar shows the zones of the mode that
        // was paid.
        barMode = res.mode();
        showBarZones(barMode);
        // The coins are disabled before the spin; the later showMergeInfo enables them again if
        // the pair is still mergeable.
        enableButtons(false);
        spinOutcome = res.outcome();
        spinItemId = res.itemId();
        // A window with no stage can't animate, so the outcome is shown and the pending state is
        // applied immediately.
        if (getStage() == null) {
            // Window already dismissed — apply the outcome without animating.
            spinDone();
            return;
        }
        // The bar runs the spinDone callback once the spin has finished.
        bar.spin(res.roll(), () -> spinDone());
    }

    /** The merge request timed out. */
    public void showTimeout() {
        // Replaces the "…" placeholder and re-evaluates the coins, because no result will arrive.
        setResult("", GOLD);
        showMergeInfo();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Removed from the stage mid-spin: finish the spin at once.
        if (stage == null && bar != null) bar.finish(true);
    }

    private void refresh() {
        // The list is rebuilt from the stored bag on each refresh.
        list = RelicMergePlan.relics(bag);
        if (selectedId != 0 && find(selectedId) == null) {
            // the selected relic is gone: follow it to the next tier if that is in the bag
            int next = selectedId + 30;
            // Example: if selected id 101 is gone and 131 is present, 131 becomes the selection;
            // otherwise it is cleared to 0.
            selectedId = find(next) != null ? next : 0;
        }
        for (int i = 0; i < grid.length; i++) {
            // Cells past the end of the list are shown empty with a count of 0.
            Item item = i < list.size() ? list.get(i) : null;
            grid[i].show(item == null ? null : item.config(), item == null ? 0 : item.num());
        }
        showMergeInfo();
    }

    private void select(int position) {
        // Clicks on empty cells, or on items without a config, are ignored.
        Item item = position < list.size() ? list.get(position) : null;
        if (item == null || item.config() == null) return;
        // The selection is frozen while a request is pending or the bar is spinning.
        if (bar.spinning() || merge.awaiting()) return;
        selectedId = item.itemId();
        // A top-tier relic is still selected; the alert only informs, and showMergeInfo decides
        // through canMerge whether the coins are enabled.
        if (RelicBagPlan.tier(selectedId) >= 3) {
            alert.accept("Реликвия уже максимального уровня");
        }
        showMergeInfo();
    }

    private void showMergeInfo() {
        // Prices are refreshed first, so they update even when the selection turns out to be
        // invalid.
        showPrices();
        int tier = RelicBagPlan.tier(selectedId);
        // A missing, untiered or vanished selection clears the id, hides the flow cells and
        // disables the coins.
        if (selectedId == 0 || tier < 1 || find(selectedId) == null) {
            selectedId = 0;
            hideCells();
            copiesLabel.setText("0");
            enableButtons(false);
            return;
        }
        int next = RelicMergePlan.nextTier(selectedId);
        int topTier = RelicMergePlan.topTier(selectedId);
        int copies = RelicMergePlan.copies(bag, selectedId);
        boolean mergeable = RelicMergePlan.canMerge(bag, selectedId);

        showCell(from1, selectedId, false);
        // A lone relic has no identical partner — the from-2 box stays empty and grey, and the
        // merge result shows grey too until a pair exists.
        showCell(from2, mergeable ? selectedId : 0, !mergeable);
        showCell(result, next, !mergeable);
        // The top-tier cell is never grayed.
        showCell(topmost, topTier, false);
        copiesLabel.setText(String.valueOf(copies));
        // The coins follow canMerge, still subject to the awaiting and spinning checks in
        // enableButtons.
        enableButtons(mergeable);
    }

    private void showPrices() {
        // A single price tier, taken from the selection, is used for every coin's price text.
        int tier = RelicMergePlan.priceTier(selectedId);
        for (int i = 0; i < coins.length; i++) {
            RelicMergePlan.Offer offer = RelicMergePlan.offer(coins[i].mode());
            // Prices are condensed instead of truncated, so the full amount stays visible.
            fit(prices[i], RelicMergeText.price(offer, tier), BASE_12, true);
            fitPair(i, RelicMergeText.chanceSuccess(offer), RelicMergeText.chanceRisk(offer));
        }
    }

    /** Spinner zones and legend values for the given pay mode. */
    private void showBarZones(int mode) {
        RelicMergePlan.Offer offer = RelicMergePlan.offer(mode);
        // An unknown mode leaves the current zones and legend unchanged.
        if (offer == null) return;
        bar.setZones(offer.breakBelow(), offer.successFrom());
        set(legendBreak, RelicMergeText.legendBreak(offer), RED);
        set(legendNothing, RelicMergeText.legendNothing(offer), DIM);
        set(legendSuccess, RelicMergeText.legendSuccess(offer), GREEN);
    }

    private void enableButtons(boolean enabled) {
        // The coins stay off while a request is pending or the bar is spinning, whatever is passed
        // in.
        boolean on = enabled && !merge.awaiting() && !bar.spinning();
        for (RelicMergeCoin coin : coins) coin.setEnabled(on);
    }

    /** Hover previews the hovered offer's zones; leaving restores the last used mode. */
    private void coinHovered(int mode, boolean entered) {
        // Hover is ignored during a request or a spin, so the zones of the running roll stay put.
        if (bar.spinning() || merge.awaiting()) return;
        showBarZones(entered ? mode : barMode);
    }

    private void coinClicked(int mode) {
        if (merge.awaiting() || bar.spinning()) return;
        RelicMergePlan.Offer offer = RelicMergePlan.offer(mode);
        int tier = RelicBagPlan.tier(selectedId);
        // A null stats object is reported as missing stats, with zero silver and gold balances.
        switch (RelicMergePlan.refusal(selectedId, bag, mode,
                stats != null, stats == null ? 0L : stats.silver(), stats == null ? 0L : stats.gold())) {
            case NOT_SELECTED:
                alert.accept("Выберите реликвию для объединения");
                return;
            case MAX_TIER:
                alert.accept("Реликвия уже максимального уровня");
                return;
            case NO_PAIR:
                alert.accept("Нужны две одинаковые реликвии");
                return;
            case NO_SILVER:
                alert.accept(RelicMergeText.noSilver(RelicMergePlan.silverCost(offer, tier)));
                return;
            case NO_GOLD:
                alert.accept(RelicMergeText.noGold(RelicMergePlan.goldCost(offer, tier)));
                return;
            // No refusal: fall through and send the request.
            default:
        }
        // barMode is updated before the request, so the hover fallback shows the chosen mode.
        barMode = mode;
        showBarZones(barMode);
        // The placeholder stays until showResult or showTimeout replaces it.
        setResult("…", GOLD);
        // The coins are disabled only when merge.merge returns true; otherwise they keep their
        // current state.
        if (merge.merge(selectedId, mode)) enableButtons(false);
    }

    private void spinDone() {
        // merge.revealed is called before the outcome text is set.
        merge.revealed();
        if (spinOutcome == 1) {
            // The name shown on success comes from the config at spinItemId + 30; if that config
            // is missing, success receives null.
            ItemConfig up = gameData.item(spinItemId + 30);
            setResult(RelicMergeText.success(up == null ? null : up.name()), GREEN);
        } else if (spinOutcome == 2) {
            setResult("Реликвия разрушена", RED);
        } else {
            setResult("Ничего не произошло", DIM);
        }
        // Applies a bag that was held back during the spin, or else re-evaluates the current
        // selection.
        applyPending();
    }

    private void applyPending() {
        // refresh ends in showMergeInfo, so both branches update the merge info.
        if (pendingUpdate) {
            pendingUpdate = false;
            refresh();
        } else {
            showMergeInfo();
        }
    }

    private void setResult(String text, Color color) {
        // Uses the truncating fit mode.
        fit(resultLabel, text, BASE_12);
        resultLabel.setColor(color);
    }

    /** Flow item box with the shared gray shader, initially hidden. */
    private ItemCell bigCell(UiSkin ui, float x, float y, ShaderProgram gray) {
        ItemCell cell = new ItemCell(ui, gameData);
        cell.setGrayShader(gray);
        // The cell starts fully transparent until showCell fades it in.
        cell.getColor().a = 0f;
        return put(cell, x, y, 46f, 46f);
    }

    private void showCell(ItemCell cell, int itemId, boolean gray) {
        // An id of 0 or less shows an empty cell.
        ItemConfig config = itemId > 0 ? gameData.item(itemId) : null;
        cell.show(config, 0);
        cell.setGray(gray);
        // Clearing running actions lets the latest fade win over a fade still in progress.
        cell.clearActions();
        cell.addAction(Actions.alpha(1f, CELL_FADE));
    }

    /** Clears and fades out the four flow cells. */
    private void hideCells() {
        for (ItemCell cell : new ItemCell[]{from1, from2, result, topmost}) {
            cell.show(null, 0);
            cell.clearActions();
            cell.addAction(Actions.alpha(0f, CELL_FADE));
        }
    }

    private Item find(int itemId) {
        // Linear scan that returns the first item with a matching id.
        for (Item item : list) if (item != null && item.itemId() == itemId) return item;
        return null;
    }

    private Label field(String style, float baseSize, float x, float baselineY, float w, int align) {
        GlowLabel label = new GlowLabel("", ui.skin(), style);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        // The scale is relative to the style's base size; for example, "default" at 11 gives 11 /
        // 12.
        float scale = baseSize / baseSize(style);
        applySize(label, scale);
        // The height is the font's line height times the scale, so field places the label's bottom
        // one line height below the baseline.
        float h = label.getStyle().font.getLineHeight() * scale;
        // 2px inset on each side of the block.
        return put(label, x + 2f, baselineY - h, w - 4f, h);
    }

    private static float baseSize(String style) {
        // "titleWhite" has a base of 16; every other style has 12.
        return "titleWhite".equals(style) ? BASE_16 : BASE_12;
    }

    private static void set(Label label, String text, Color color) {
        label.setText(text);
        label.setColor(color);
    }

    /** Labels never overflow their block: step the size down, then truncate with "…". */
    private static void fit(Label label, String text, float baseSize) {
        fit(label, text, baseSize, false);
    }

    /** keepFull: condense the string horizontally instead of truncating it. Re-runs on font changes. */
    private static void fit(Label label, String text, float baseSize, boolean keepFull) {
        // Null text is treated as empty.
        String full = text == null ? "" : text;
        // Registers a re-fit with the captured text, so a font change fits the label again.
        UiFontScopes.onFontChanged(label,
                () -> fitText(label, full, baseSize, keepFull));
        fitText(label, full, baseSize, keepFull);
    }

    private static void fitText(Label label, String full, float baseSize, boolean keepFull) {
        float size = baseSize;
        // The scale is taken relative to 12, so this suits labels of 12-based styles, such as the
        // result and price labels.
        applySize(label, size / BASE_12);
        label.setText(full);
        // Shrinks one point at a time down to MIN_SIZE; a base of 12 tries 12, 11, 10 and then 9.
        while (size > MIN_SIZE && tooWide(label)) {
            size -= 1f;
            applySize(label, size / BASE_12);
        }
        if (keepFull && tooWide(label)) {
            // At the floor size and still too wide: condense horizontally instead of truncating.
            condense(label, label.getWidth() / label.getPrefWidth());
            return;
        }
        int length = full.length();
        // Drops one more character on each pass and appends "…", stopping at a single character.
        while (length > 1 && tooWide(label)) {
            label.setText(full.substring(0, length - 1) + "…");
            length--;
        }
    }

    private static final int MIN_SIZE = 9;

    private void fitPair(int i, String success, String risk) {
        // A font change re-runs just the layout.
        Runnable place = () -> arrangePair(i, success, risk);
        // Both halves are registered, so a font change on either one re-lays out the pair.
        UiFontScopes.onFontChanged(chanceSuccess[i], place);
        UiFontScopes.onFontChanged(chanceRisk[i], place);
        arrangePair(i, success, risk);
    }

    private void arrangePair(int i, String success, String risk) {
        Label half1 = chanceSuccess[i];
        Label half2 = chanceRisk[i];
        float slot = (int) (PAY_W / coins.length);
        // Example for a 104 px slot: textX = 432 + i·104 + 4 and slotW = 104 − 4 − 4 = 96.
        float textX = PAY_X + i * slot + GUTTER + 2f;   // +2: the field's inset
        float slotW = slot - GUTTER * 2 - 4f;

        half1.setText(success);
        half2.setText(risk);
        // one size for BOTH halves so neither reads bigger; shrink until the pair fits
        float size = CHANCE_SIZE;
        applySize(half1, size / BASE_12);
        applySize(half2, size / BASE_12);
        // Both halves always share one size, reduced together until their combined width fits or
        // MIN_SIZE is reached.
        while (size > MIN_SIZE && half1.getPrefWidth() + half2.getPrefWidth() > slotW) {
            size -= 1f;
            applySize(half1, size / BASE_12);
            applySize(half2, size / BASE_12);
        }
        // Still too wide at the floor size: condense both halves horizontally instead of truncating.
        float total = half1.getPrefWidth() + half2.getPrefWidth();
        if (total > slotW) {
            // One ratio is applied to both halves, which keeps them the same visual size.
            float fit = slotW / total;
            condense(half1, fit);
            condense(half2, fit);
        }
        // Centre the pair as a unit, the halves placed side by side.
        float w1 = half1.getPrefWidth();
        // Centres the combined width: left = textX + (96 − w1 − w2) / 2.
        float left = textX + (slotW - w1 - half2.getPrefWidth()) / 2;
        // Only x and width change; the y and height set by field stay as they were.
        half1.setBounds(left, half1.getY(), w1, half1.getHeight());
        half2.setBounds(left + w1, half2.getY(), half2.getPrefWidth(), half2.getHeight());
    }

    /** Horizontal-only scale; the height stays. */
    private static void condense(Label label, float ratio) {
        // The factor multiplies the current scaleX, so repeated calls compound; fitText and
        // arrangePair reset the scale through applySize before condensing.
        label.setFontScale(label.getFontScaleX() * ratio, label.getFontScaleY());
    }

    /** Sets the font scale and the matching height; GlowLabel uses integer glyphs only at scale 1. */
    private static void applySize(Label label, float scale) {
        label.setFontScale(scale);
        // Integer glyph positioning is turned on only at a scale of exactly 1.
        if (label instanceof GlowLabel) ((GlowLabel) label).setIntegerGlyphs(scale == 1f);
        // The height follows the scaled line height, so field and fitText keep the label one line
        // tall.
        label.setHeight(label.getStyle().font.getLineHeight() * scale);
    }

    private static boolean tooWide(Label label) {
        // Compares the text's preferred width with the width that put assigned.
        return label.getPrefWidth() > label.getWidth();
    }
}
