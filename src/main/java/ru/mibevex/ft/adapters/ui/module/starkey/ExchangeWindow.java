/*
 * Shows the player's money and a paged list of star key offers, and starts a purchase or exchange
 * after checks and confirmation. The constructor builds the money counters, PAGE_SIZE reusable
 * rows and a centered pager. refresh redraws everything from the last stats snapshot, the star key
 * use case and the current shelf from game data. The page index is passed through
 * ExchangePlan.clamp on every refresh and turn. A row button calls take with its slot. take checks
 * the shown config through ExchangePlan, reports a failing verdict through alert, and otherwise
 * hands the exchange call to the confirmation prompt.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.service.ExchangePlan;

/**
 * Окно обмена звёздных ключей: деньги игрока и постраничный список ключей ({@link ExchangeRow}),
 * которые можно купить за золото или обменять на фрагменты. Перед сделкой спрашивает подтверждение.
 */
public final class ExchangeWindow extends PackWindow {

    /**
     * Parallel arrays: entry i of MONEY_ICONS, MONEY_NAMES and MONEY_X describes money counter i.
     * refresh fills counter 0 with silver, 1 with gold and 2 with chips.
     */
    private static final String[] MONEY_ICONS = {"iconSilver", "iconGold", "iconKey"};

    private static final String[] MONEY_NAMES = {"Серебро", "Золото", "Звёздные чипы"};

    private static final float[] MONEY_X = {78, 173, 257};

    /**
     * Vertical distance between row origins. 73 against a row height of 71 leaves 2 px between
     * rows.
     */
    private static final float ROW_STEP = 73f;

    /**
     * Maximum characters passed to MoneyText.fit for each counter; the tooltip still shows the
     * full amount.
     */
    private static final int MONEY_CHARS = 8;

    private static final float MONEY_TEXT_DX = 25f;

    private static final float MONEY_TEXT_WIDTH = 60f;

    private static final float MONEY_Y = 94f;

    private static final float MONEY_HEIGHT = 18f;

    private static final float PAGER_X = 390f;

    private static final float PAGER_Y = 92f;

    private static final float PAGER_WIDTH = 310f;

    private static final float PAGER_HEIGHT = 22f;

    private static final float PAGER_ARROW = 24f;

    private static final float PAGER_TEXT = 54f;

    private static final float PAGER_GAP = 6f;

    private static final float CLOSE_X = 723f;

    private static final float CLOSE_Y = 38f;

    private static final String COMMON = "common";

    /**
     * Rows are reused for every page; refresh only changes their content.
     */
    private final ExchangeRow[] rows = new ExchangeRow[PAGE_SIZE];

    private final Label[] money = new Label[MONEY_X.length];

    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];

    private final GameDataRepository gameData;

    private final StarKeyUseCase starKeys;

    private final ConfirmWindow.Ask confirm;

    private final Consumer<String> alert;

    private final TextButton prev;

    private final Label pageText;

    private final TextButton next;

    /**
     * Last snapshot from showStats. Until it arrives, silver and gold read as 0.
     */
    private PlayerStats stats;

    /**
     * Zero-based page index.
     */
    private int page;

    public ExchangeWindow(UiSkin ui, GameDataRepository gameData, StarKeyUseCase starKeys,
                          ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, PANEL, onClose);
        this.gameData = gameData;
        this.starKeys = starKeys;
        this.confirm = confirm;
        this.alert = alert;
        addClose(CLOSE_X, CLOSE_Y);

        addMoney(ui);

        UiLayout.Sprite row = layout.sprite("changeRow");
        for (int index = 0; index < rows.length; index++) {
            // index changes every iteration and cannot be captured, so each lambda gets its own
            // slot copy.
            int slot = index;
            // The first callback buys and the second exchanges. Both identify the row by slot, not
            // by config, so they act on whatever config that row currently shows.
            ExchangeRow exchangeRow = new ExchangeRow(ui, PACK, row, gameData,
                    () -> take(slot, true), () -> take(slot, false));
            // Row i sits at LIST_Y + i * 73; for example, the fifth row is at 130 + 4 * 73 = 422.
            put(exchangeRow, LIST_X, LIST_Y + index * ROW_STEP, ExchangeRow.WIDTH, ExchangeRow.HEIGHT);
            rows[index] = exchangeRow;
        }

        // Пагинатор по центру полосы: стрелка, номер страницы, стрелка.
        float band = (PAGER_WIDTH - (PAGER_ARROW + PAGER_GAP + PAGER_TEXT + PAGER_GAP + PAGER_ARROW)) * 0.5f;
        // band is the free space on each side: (310 - (24 + 6 + 54 + 6 + 24)) / 2 = 98. prev
        // therefore starts at 488, the page text at 518 and next at 578.
        float left = PAGER_X + band;
        prev = arrow(ui, "<", left, -1);
        pageText = new GlowLabel("1/1", ui.skin(), "default");
        pageText.setAlignment(Align.center);
        pageText.setTouchable(Touchable.disabled);
        put(pageText, left + PAGER_ARROW + PAGER_GAP, PAGER_Y, PAGER_TEXT, PAGER_HEIGHT);
        next = arrow(ui, ">", left + PAGER_ARROW + PAGER_GAP + PAGER_TEXT + PAGER_GAP, 1);
    }

    /**
     * Creates a small pager button that turns by step pages (-1 or +1) when it fires a change
     * event.
     */
    private TextButton arrow(UiSkin ui, String caption, float x, int step) {
        TextButton arrow = new TextButton(caption, ui.skin(), "small");
        arrow.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                turn(step);
            }
        });
        put(arrow, x, PAGER_Y, PAGER_ARROW, PAGER_HEIGHT);
        return arrow;
    }

    private void addMoney(UiSkin ui) {
        for (int i = 0; i < MONEY_X.length; i++) {
            Image icon = new Image(ui.image(COMMON, MONEY_ICONS[i]));
            icon.setTouchable(Touchable.disabled);
            // Icons keep their preferred size; the value label starts MONEY_TEXT_DX to the right
            // of the icon's x.
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());
            Label value = new GlowLabel("0", ui.skin(), "default");
            value.setAlignment(Align.left);
            // Ellipsis trims text that still overflows the 60 px width.
            value.setEllipsis(true);
            put(value, MONEY_X[i] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = value;
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            value.addListener(moneyTips[i]);
        }
    }

    /**
     * Запоминает снимок игрока и перерисовывает окно.
     */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /**
     * Resets to the first page each time the window is opened, then redraws.
     */
    public void show() {
        page = 0;
        refresh();
    }

    /**
     * Can run before showStats, because null stats show 0 silver and 0 gold.
     */
    public void refresh() {
        long silver = stats == null ? 0 : stats.silver();
        moneyValue(0, silver);
        moneyValue(1, stats == null ? 0 : stats.gold());
        moneyValue(2, starKeys.chips());

        // The shelf is fetched anew on every refresh, so the page count follows its current size.
        List<StarKeyConfig> shelf = gameData.starKeyShelf();
        int pages = ExchangePlan.pages(shelf.size(), PAGE_SIZE);
        // The stored page is clamped against the new page count before any row is filled.
        page = ExchangePlan.clamp(page, pages);
        for (int index = 0; index < rows.length; index++) {
            // slot is the shelf index for this row: page 1, row 2 gives 1 * 5 + 2 = 7. Rows past
            // the end of the shelf get null and hide.
            int slot = page * PAGE_SIZE + index;
            rows[index].show(slot < shelf.size() ? shelf.get(slot) : null);
        }
        pageText.setText((page + 1) + "/" + pages);
        // The arrows hide at the ends: prev on the first page, next on the last.
        prev.setVisible(page > 0);
        next.setVisible(page < pages - 1);
    }

    /**
     * Public way to advance one page, the same as pressing the > arrow.
     */
    public void nextPage() {
        turn(1);
    }

    /**
     * Recomputes the page count from the current shelf, clamps page + step against it, then
     * redraws.
     */
    private void turn(int step) {
        List<StarKeyConfig> shelf = gameData.starKeyShelf();
        page = ExchangePlan.clamp(page + step, ExchangePlan.pages(shelf.size(), PAGE_SIZE));
        refresh();
    }

    /**
     * Shows the amount trimmed to MONEY_CHARS characters and puts the exact amount in the tooltip.
     */
    private void moneyValue(int index, long amount) {
        money[index].setText(MoneyText.fit(amount, MONEY_CHARS));
        HudTooltip.setText(moneyTips[index], MONEY_NAMES[index] + ": " + amount);
    }

    /**
     * Reads the config the row is showing rather than indexing the shelf, so the action matches
     * what the player sees. An empty row does nothing.
     */
    private void take(int slot, boolean buy) {
        StarKeyConfig row = rows[slot].row();
        if (row == null) {
            return;
        }
        // Bag occupancy and capacity go to both checks, together with the row and the player's
        // gold or chips.
        int occupied = starKeys.keyBag().size();
        int capacity = starKeys.bagNum();
        // Missing stats count as 0 gold for the buy check.
        int verdict = buy
                ? ExchangePlan.canBuy(row, stats == null ? 0L : stats.gold(), occupied, capacity)
                : ExchangePlan.canExchange(row, starKeys.chips(), occupied, capacity);
        // Any nonzero verdict stops here with a message and no prompt.
        if (verdict != 0) {
            say(verdict);
            return;
        }
        String question = buy
                ? "Купить «" + row.name() + "» за " + row.buyPrice() + " золота?"
                : "Обменять " + row.chipChangNum() + " фрагментов ключа на «" + row.name() + "»?";
        // The use case call is wrapped in the callback given to confirm.ask together with a buy or
        // change key. This method itself sends nothing to the use case.
        confirm.ask(buy ? "STARSPRITE_BUY" : "STARSPRITE_CHANGE", question, () -> starKeys.exchangeKey(buy, row.id()));
    }

    /**
     * Maps verdict codes to messages: 2 for too few chips, 3 for too little gold, 4 for a full
     * bag. Any other code gets the generic refusal. Nothing is shown when there is no alert sink.
     */
    private void say(int verdict) {
        if (alert == null) {
            return;
        }
        switch (verdict) {
            case 2 -> alert.accept("Не хватает фрагментов ключа.");
            case 3 -> alert.accept("Не хватает золота.");
            case 4 -> alert.accept("Рюкзак ключей полон. Освободите ячейку или докупите её в окне «Ключи».");
            default -> alert.accept("Этот ключ обменять нельзя.");
        }
    }

    /**
     * Rows per page; it also sets the length of rows.
     */
    private static final int PAGE_SIZE = 5;

    private static final float LIST_X = 60f;

    private static final float LIST_Y = 130f;

    private static final String PACK = "starsprite";

    private static final String PANEL = "changePane";
}
