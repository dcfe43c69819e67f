/*
 * Builds the star-spirit wakeup window: money labels, a grid of star-key bag cells and a
 * vertically scrolling grid of spirit cells, all redrawn by refresh from the StarKeyUseCase state
 * and the last PlayerStats. Keys reach spirits in two ways: dragging a bag cell onto a spirit cell
 * opens a confirmation before feedSpirit, while auto-feed mode (a spirit picked and confirmed)
 * feeds that spirit at once on each bag-cell click. Every bag cell is a drag source and every
 * spirit cell a drop target in one shared DragAndDrop. Gold, silver and level read as zero until
 * showStats supplies stats. The autoFeedPrompt counter makes auto-feed confirmations that have
 * gone stale do nothing.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.service.TurntablePlan;
import ru.mibevex.ft.domain.service.WakeupPlan;

/** Пробуждение звёздных духов: сумка ключей, сетка духов и кормление духов ключами. */
public final class WakeupWindow extends PackWindow {
    /**
     * PACK is the resource pack handed to the base window and to both cell kinds; COMMON is the
     * pack the money icons are read from.
     */
    private static final String PANE = "wakeupPane";
    private static final String PACK = "starsprite";
    private static final String COMMON = "common";

    /**
     * Placement of the spirit scroll pane and the close button in window coordinates;
     * CELL_STEP_X/Y space the spirit cells inside the scrolled grid.
     */
    private static final float SPIRITS_X = 316f;
    private static final float SPIRITS_Y = 127f;
    private static final float SPIRITS_WIDTH = 413f;
    private static final float SPIRITS_HEIGHT = 348f;
    private static final int SPIRIT_COLUMNS = 3;
    private static final float CELL_STEP_X = 130f;
    private static final float CELL_STEP_Y = 180f;
    private static final float CLOSE_X = 723f;
    private static final float CLOSE_Y = 38f;

    /**
     * Marks "no spirit selected for auto-feed"; autoFeedSpiritId is compared against it before any
     * feeding.
     */
    private static final int NO_SPIRIT = -1;
    /**
     * Stays null until showStats is called; refresh and buyCell then use 0 for gold, silver and
     * level.
     */
    private PlayerStats stats;
    /**
     * Label and tooltip arrays match MONEY_X in length; refresh fills slot 0 with gold, 1 with
     * silver and 2 with chips.
     */
    private final Label[] money = new Label[MONEY_X.length];
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];
    private final List<SpiritCell> spiritCells = new ArrayList<>();
    /**
     * All bag sources and spirit targets share this single DragAndDrop, so a key from any bag cell
     * can be dropped on any spirit.
     */
    private final DragAndDrop drag = ItemGrid.dragAndDrop();
    private final GameDataRepository gameData;
    private final StarKeyUseCase starKeys;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final KeyBagCell[] cells;
    private final Group spiritGrid;
    private final ScrollPane spiritPane;
    /**
     * Counts auto-feed prompts; each confirmation keeps the value it was opened with, and hiding
     * the window or opening a newer prompt raises the count, so an older callback no longer
     * matches and does nothing.
     */
    private int autoFeedPrompt;
    private int autoFeedSpiritId = NO_SPIRIT;

    public WakeupWindow(UiSkin ui, GameDataRepository gameData, StarKeyUseCase starKeys,
                        ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, PANE, onClose);
        this.gameData = gameData;
        this.starKeys = starKeys;
        this.confirm = confirm;
        this.alert = alert;
        addMoney(ui);
        // A negative bag size from game data becomes an empty array instead of a
        // NegativeArraySizeException.
        cells = new KeyBagCell[Math.max(gameData.keyBagSize(), 0)];
        for (int index = 0; index < cells.length; index++) {
            // The loop index changes on every pass, so it is copied into a per-iteration local
            // that the click callback can capture.
            int cellIndex = index;
            KeyBagCell cell = new KeyBagCell(ui, PACK, index, new Runnable() {
                @Override public void run() {
                    clickBagCell(cellIndex);
                }
            });
            // Cells go row by row, five to a row: index 7 lands in column 2, row 1, at x = 46 +
            // 2·52 = 150, y = 128 + 47 = 175.
            put(cell, BAG_X + index % BAG_COLUMNS * BAG_STEP_X, BAG_Y + index / BAG_COLUMNS * BAG_STEP_Y, 46, 46);
            cells[index] = cell;
            drag.addSource(source(ui, cell));
        }
        spiritGrid = new Group();
        spiritGrid.setTouchable(Touchable.childrenOnly);
        ShaderProgram gray = GrayImage.loadShader();
        List<StarSpiritConfig> spirits = gameData.starSpirits();
        // Rounds the row count up: 7 spirits give (7 + 2) / 3 = 3 rows, and 0 spirits give 0 rows.
        int rows = (spirits.size() + SPIRIT_COLUMNS - 1) / SPIRIT_COLUMNS;
        // последний ряд занимает высоту ячейки (160), остальные — шаг ряда
        float gridHeight = rows == 0 ? 0 : (rows - 1) * CELL_STEP_Y + 160f;
        spiritGrid.setSize(388f, gridHeight);
        for (int index = 0; index < spirits.size(); index++) {
            SpiritCell cell = new SpiritCell(ui, PACK, gray, new SpiritCell.Listener() {
                @Override public void select(StarSpirit spirit) {
                    askAutoFeed(spirit);
                }

                @Override public void fight(StarSpirit spirit) {
                    WakeupWindow.this.starKeys.setSpiritFighting(spirit.id(), true);
                }

                @Override public void rest(StarSpirit spirit) {
                    WakeupWindow.this.starKeys.setSpiritFighting(spirit.id(), false);
                }
            });
            // Y is counted down from the top of the grid so the first spirits show at the top:
            // with 3 rows the grid is 2·180 + 160 = 520 high, so index 0 sits at y 360, index 3 at
            // 180 and index 6 at 0.
            cell.setPosition(index % SPIRIT_COLUMNS * CELL_STEP_X,
                    gridHeight - index / SPIRIT_COLUMNS * CELL_STEP_Y - 160f);
            spiritGrid.addActor(cell);
            spiritCells.add(cell);
            drag.addTarget(target(cell));
        }
        spiritPane = new ScrollPane(spiritGrid, ui.skin(), "bare");
        // Only vertical scrolling, with no flick or overscroll; the scroll bars stay visible.
        spiritPane.setScrollingDisabled(true, false);
        spiritPane.setFadeScrollBars(false);
        spiritPane.setOverscroll(false, false);
        spiritPane.setFlickScroll(false);
        put(spiritPane, SPIRITS_X, SPIRITS_Y, SPIRITS_WIDTH, SPIRITS_HEIGHT);
        addClose(CLOSE_X, CLOSE_Y);
        // The first draw runs before any stats arrive, so money shows zeros until showStats.
        refresh();
    }

    @Override public void setVisible(boolean visible) {
        super.setVisible(visible);
        // When the window hides, any open auto-feed confirmation is made stale and the selection
        // is cleared, so auto-feed never carries over to the next opening.
        if (!visible) {
            autoFeedPrompt++;
            setAutoFeedSpirit(NO_SPIRIT);
        }
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /**
     * Redraws everything from the current use-case state. First every bag cell is reset to empty,
     * open or locked by bagNum; then keys are laid over their cells; then each spirit cell is
     * paired by index with gameData.starSpirits(), which is assumed to be in the same order as
     * when the cells were built.
     */
    public void refresh() {
        moneyValue(0, stats == null ? 0 : stats.gold());
        moneyValue(1, stats == null ? 0 : stats.silver());
        moneyValue(2, starKeys.chips());
        int bagNum = starKeys.bagNum();
        for (int index = 0; index < cells.length; index++) {
            boolean unlocked = index < bagNum;
            cells[index].show(unlocked, null, null, unlocked ? TIP_OPEN : TIP_LOCKED);
        }
        for (StarKey key : starKeys.keyBag()) {
            int index = TurntablePlan.cell(key, cells.length);
            // A key that TurntablePlan.cell gives no place in this bag (negative index) is left
            // out.
            if (index < 0) {
                continue;
            }
            StarKeyConfig config = gameData.starKey(key.entId());
            // The lock state still comes from bagNum even when a key is present; a key with no
            // config gets a null icon.
            cells[index].show(index < bagNum, key, config == null ? null : ui.icon("item", config.icon()),
                    TurntableWindow.tooltip(config, key) + "\n" + TIP_UNEQUIPPED);
        }
        List<StarSpiritConfig> spirits = gameData.starSpirits();
        // Until spirits are known every cell gets a null spirit, so the whole grid stays hidden.
        boolean known = starKeys.spiritsKnown();
        for (int index = 0; index < spiritCells.size(); index++) {
            StarSpiritConfig config = spirits.get(index);
            StarSpirit spirit = known ? spiritOf(config.id()) : null;
            SpiritCell cell = spiritCells.get(index);
            cell.setVisible(spirit != null); // ячейка без духа скрыта
            // The soul value for the spirit's level is looked up only when a spirit exists; empty
            // cells get 0.
            cell.show(config, spirit, spirit == null ? 0 : gameData.starSpiritLevelSoul(spirit.level()),
                    ui.icon("role", config.hand()));
            SpiritTooltip.attach(cell, ui, config, spirit, gameData.skill(config.skillId()));
        }
        // дух, которого больше нельзя кормить, снимается с выделения
        if (autoFeedSpiritId != NO_SPIRIT && !canAutoFeed(spiritOf(autoFeedSpiritId))) {
            setAutoFeedSpirit(NO_SPIRIT);
        }
    }

    /**
     * Linear search over the current spirit list; a null result means no spirit with that id,
     * which canAutoFeed treats as not feedable.
     */
    private StarSpirit spiritOf(int id) {
        for (StarSpirit spirit : starKeys.spirits()) {
            if (spirit.id() == id) {
                return spirit;
            }
        }
        return null;
    }

    private void askAutoFeed(StarSpirit spirit) {
        // Clicking the spirit that is already selected turns auto-feed off, with no confirmation.
        if (spirit.id() == autoFeedSpiritId) {
            setAutoFeedSpirit(NO_SPIRIT);
            return;
        }
        if (!canAutoFeed(spirit)) { // дух ещё спит — кормить некуда
            say(NEED_AWAKENING);
            return;
        }
        // Without a confirm dialog auto-feed can never be switched on.
        if (confirm == null) {
            return;
        }
        int id = spirit.id();
        int prompt = ++autoFeedPrompt;
        confirm.ask(CONFIRM_AUTO_FEED, new Runnable() {
            @Override public void run() {
                // The answer may come later, so before selecting the spirit it checks that no
                // newer prompt or hide has happened, that the window is still shown, and, looking
                // the spirit up again by id, that it can still be fed.
                if (prompt == autoFeedPrompt && isVisible() && canAutoFeed(spiritOf(id))) {
                    setAutoFeedSpirit(id);
                }
            }
        });
    }

    private static boolean canAutoFeed(StarSpirit spirit) {
        // State 0 is the sleeping state; a missing spirit also counts as not feedable.
        return spirit != null && spirit.state() != 0;
    }

    private void setAutoFeedSpirit(int id) {
        autoFeedSpiritId = id;
        // Only a cell whose spirit id equals the new selection is highlighted; every other cell is
        // unhighlighted.
        for (SpiritCell cell : spiritCells) {
            cell.setAutoFeedSelected(cell.spirit() != null && cell.spirit().id() == id);
        }
    }

    private void clickBagCell(int index) {
        KeyBagCell cell = cells[index];
        // A locked cell starts the purchase flow; an open cell feeds only in auto-feed mode, and
        // with no confirmation, since auto-feed itself was confirmed. Otherwise a click on an open
        // cell does nothing, and feeding goes through dragging.
        if (!cell.unlocked()) {
            buyCell(index);
        } else if (autoFeedSpiritId != NO_SPIRIT) { // в режиме автокормёжки клик кормит выбранного духа
            StarKey key = cell.key();
            if (feedableKey(key) != null) {
                starKeys.feedSpirit(autoFeedSpiritId, key.position());
            }
        }
    }

    /** Конфиг ключа, которым можно покормить духа, или null. */
    private StarKeyConfig feedableKey(StarKey key) {
        // Empty stacks (count 0 or less) are treated like an empty cell.
        if (key == null || key.num() <= 0) {
            return null;
        }
        StarKeyConfig config = gameData.starKey(key.entId());
        // Only configs flagged as keys can be fed; any other item returns null.
        return config != null && config.isKey() ? config : null;
    }

    /** Покупка слота — правила в {@link WakeupPlan}; окно только спрашивает подтверждение и зовёт юз-кейс. */
    private void buyCell(int index) {
        int bagNum = starKeys.bagNum();
        int cellCount = cells.length;
        // With no stats, level and gold go to WakeupPlan as 0 and hasStats as false, so the plan
        // decides the verdict.
        int level = stats == null ? 0 : stats.level();
        int starSpiritOpenLevel = gameData.starSpiritOpenLevel();
        int gold = stats == null ? 0 : stats.gold();
        boolean hasStats = stats != null;
        int cellIndex = index;
        int verdict = WakeupPlan.canBuy(cellIndex, bagNum, cellCount, level, starSpiritOpenLevel, gold, hasStats);
        // Verdict 0 allows the purchase after confirmation, 3 reports the required level and 4
        // reports missing gold; any other verdict gives no message.
        switch (verdict) {
            case 0:
                if (confirm != null) {
                    // The prompt shows the gold cost and the number of slots to open, both worked
                    // out by WakeupPlan from the current bagNum and the clicked index.
                    confirm.ask(String.format(CONFIRM_BUY,
                            WakeupPlan.cellCost(bagNum, cellIndex),
                            WakeupPlan.cellsToOpen(bagNum, cellIndex)), new Runnable() {
                        @Override public void run() {
                            WakeupWindow.this.starKeys.buyCell(cellIndex);
                        }
                    });
                }
                break;
            case 3:
                say(String.format(NEED_LEVEL, gameData.starSpiritOpenLevel()));
                break;
            case 4:
                say(NO_GOLD);
                break;
            default:
                break;
        }
    }

    /** Покормить звёздного духа выбранным ключом — через подтверждение (геймплейное действие). */
    private void feed(StarSpirit spirit, StarKey key) {
        // Without a confirm dialog a dropped key is ignored.
        if (confirm == null) {
            return;
        }
        confirm.ask("STARSPRITE_WAKEUP", CONFIRM_FEED, new Runnable() {
            @Override public void run() {
                // The spirit and key captured at drop time are used; the key is identified to the
                // use case by its bag position.
                WakeupWindow.this.starKeys.feedSpirit(spirit.id(), key.position());
            }
        });
    }

    /** Drag-source ячейки: несёт ключ и его иконку. */
    private DragAndDrop.Source source(final UiSkin ui, final KeyBagCell cell) {
        return new DragAndDrop.Source(cell) {
            // Returning null cancels the drag, so locked cells and cells without a feedable key
            // never start one.
            @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                StarKey key = cell.key();
                StarKeyConfig config = feedableKey(key);
                if (!cell.unlocked() || config == null) {
                    return null;
                }
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                // The StarKey itself travels in the payload; the drop target casts it back.
                payload.setObject(key);
                Drawable icon = ui.icon("item", config.icon());
                // A key whose icon is missing still drags, just with no visible drag actor.
                if (icon != null) {
                    Image image = new Image(icon);
                    image.setScaling(Scaling.fit);
                    image.setSize(DRAG_ICON, DRAG_ICON);
                    // The drag image must not take touches, or it could get in the way of hit
                    // detection on the spirit under the pointer.
                    image.setTouchable(Touchable.disabled);
                    payload.setDragActor(image);
                }
                return payload;
            }
        };
    }

    /** Drop-target духа: принимает ключ, если в ячейке есть дух. */
    private DragAndDrop.Target target(final SpiritCell cell) {
        return new DragAndDrop.Target(cell) {
            // Cells without a spirit reject the payload, so the drag shows them as invalid
            // targets.
            @Override public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                          float x, float y, int pointer) {
                return cell.spirit() != null;
            }

            @Override public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                       float x, float y, int pointer) {
                StarSpirit spirit = cell.spirit();
                // The spirit is read again at drop time because refresh may have changed the cell
                // while dragging.
                if (spirit != null) {
                    feed(spirit, (StarKey) payload.getObject());
                }
            }
        };
    }

    private void addMoney(UiSkin ui) {
        for (int index = 0; index < MONEY_X.length; index++) {
            Image icon = new Image(ui.image(COMMON, MONEY_ICONS[index]));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[index], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());
            Label amount = new GlowLabel("0", ui.skin(), "default");
            amount.setAlignment(Align.left);
            amount.setTouchable(Touchable.enabled);   // hover требует touchable
            // Long amounts are cut with an ellipsis inside the fixed 60-pixel label.
            amount.setEllipsis(true);
            put(amount, MONEY_X[index] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[index] = amount;
            moneyTips[index] = HudTooltip.text(ui, MONEY_NAMES[index]);
            amount.addListener(moneyTips[index]);
        }
    }

    private void moneyValue(int index, long value) {
        // The label shows a value shortened by MoneyText.fit to 8 characters, while the tooltip
        // keeps the full number.
        money[index].setText(MoneyText.fit(value, MONEY_CHARS));
        HudTooltip.setText(moneyTips[index], MONEY_NAMES[index] + ": " + value);
    }

    private void say(String text) {
        // Without an alert sink, messages are silently dropped.
        if (alert != null) {
            alert.accept(text);
        }
    }

    private static final float BAG_X = 46f;
    private static final float BAG_Y = 128f;
    private static final float BAG_STEP_X = 52f;
    private static final float BAG_STEP_Y = 47f;
    private static final int BAG_COLUMNS = 5;
    private static final float DRAG_ICON = 40f;
    private static final float MONEY_Y = 88f;
    private static final float MONEY_TEXT_DX = 25f;
    private static final float MONEY_TEXT_WIDTH = 60f;
    private static final float MONEY_HEIGHT = 18f;
    private static final int MONEY_CHARS = 8;
    /**
     * MONEY_X, MONEY_ICONS and MONEY_NAMES are parallel arrays; MONEY_X's length fixes how many
     * money labels exist.
     */
    private static final float[] MONEY_X = {55, 140, 228};
    private static final String[] MONEY_ICONS = {"iconGold", "iconSilver", "iconKey"};
    private static final String[] MONEY_NAMES = {"Золото", "Серебро", "Звёздные чипы"};

    private static final String NO_GOLD = "Недостаточно золота";
    private static final String NEED_LEVEL = "Звездный дух активируется при достижении %d уровня!";
    /**
     * The two %d placeholders receive the gold cost and the slot count from WakeupPlan.
     */
    private static final String CONFIRM_BUY = "Вы уверены, что хотите потратить %d золота, чтобы открыть %d слот?";
    private static final String CONFIRM_AUTO_FEED = "Вы действительно хотите включить авто-потребление ключей?";
    private static final String CONFIRM_FEED = "Подтвердите использование этого ключа для увеличения очков души для звездного духа.";
    private static final String TIP_OPEN = "Разблокированный";
    private static final String TIP_LOCKED = "Заблокировано, нажмите, чтобы открыть, потратив золото!";
    private static final String TIP_UNEQUIPPED = "Необорудованный";
    private static final String NEED_AWAKENING = "Духа нужно пробудить";
}
