/*
 * Shows a paged shelf of magic offers in a 4 by 3 grid of cells, with the player's crystal count,
 * page arrows and a notice when the shelf is empty. refresh drives everything: it reads the shelf,
 * clamps the page, fills each cell and records each cell's skill class and buyability, which
 * classCell reads. Paging and refusal rules come from MagicShopShelf. A buy click runs through
 * buy(slot) to either a refusal message or a confirmation that calls shop.buy. fameChanged
 * refreshes at once or defers to opened through rankChanged.
 */
package ru.mibevex.ft.adapters.ui.module.magicshop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameRanks;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MagicShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicShopOffer;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.MagicShopShelf;

/**
 * Лавка кристаллов: полка магии по страницам, счёт кристаллов и покупка
 * с подтверждением. Логика полки — {@link MagicShopShelf}, отдельно от окна.
 */
public final class MagicShopWindow extends PackWindow {
    private static final String PACK = "magicshop";
    private static final String COMMON = "common";

    private static final String TITLE = "Лавка кристаллов";
    private static final float TITLE_X = 214f, TITLE_Y = 6f;
    private static final float TITLE_WIDTH = 152f, TITLE_HEIGHT = 20f;
    private static final float CLOSE_X = 533f;
    private static final float CLOSE_Y = 17f;

    /** Класс навыка для ячейки без навыка. */
    private static final int NO_JOB = Integer.MIN_VALUE;
    /** С какого ранга в лавке есть что продавать. */
    private static final int FIRST_SELLING_RANK = 1;
    /** Сколько символов помещается в счёт кристаллов. */
    private static final int MONEY_CHARS = 12;
    /** Свободных мест в мешке, пока его размер неизвестен. */
    private static final int UNKNOWN_BAG_SLOTS = 1;

    // Сетка ячеек: три ряда по четыре.
    private static final float GRID_X = 77f, GRID_Y = 63f;
    /**
     * Example: cell 5 is column 1, row 1, so it sits at 77 + 112 = 189 and 63 + 162 = 225.
     */
    private static final float STEP_X = 112f, STEP_Y = 162f;

    private static final float MONEY_X = 25f, MONEY_Y = 27f;
    private static final float MONEY_TEXT_DX = 25f, MONEY_TEXT_WIDTH = 90f, MONEY_HEIGHT = 18f;
    /** Подсказка при пустой полке. */
    private static final String EMPTY_SHELF = "Магия появится с рангом мага "
            + FameRanks.letter(FIRST_SELLING_RANK) + ". Повысьте ранг в окне «Ранг».";
    private static final float EMPTY_X = 77f, EMPTY_Y = 120f;
    private static final float EMPTY_WIDTH = 426f, EMPTY_HEIGHT = 40f;

    private static final String CRYSTAL = "Магический кристалл";
    /** Предупреждение, когда кристаллов не хватает на выбранный товар. */
    private static final String NO_CRYSTAL = "Недостаточно магических кристаллов";

    private static final String BAG_FULL = "Мешок магии полон — освободите место в окне магии";
    private static final String CONFIRM_BUY = "Вы уверены, что хотите потратить %d "
            + "магических кристаллов на приобретение этой магии?";

    /**
     * Parallel to cells by slot index and rewritten on each refresh.
     */
    private final boolean[] cellBuyable;
    /**
     * Skill class per slot, or NO_JOB when the slot has no resolved skill.
     */
    private final int[] cellJobs;
    private final TextTooltip moneyTip;
    private final GameDataRepository gameData;
    private final Label empty;
    private final Label money;
    private final Label pageText;
    /**
     * Twelve slots, three rows of four; the parallel arrays are created with the same length.
     */
    private final MagicShopCell[] cells = new MagicShopCell[12];
    private final MagicUseCase magic;
    private final MagicShopUseCase shop;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final PackButton left;
    private final PackButton right;

    /** Текущая страница, с единицы. */
    private int page = 1;

    private PlayerStats stats;

    /** Ранг сменился, пока окно было закрыто: при открытии полка начнётся с первой страницы. */
    private boolean rankChanged;
    public MagicShopWindow(UiSkin ui, MagicShopUseCase shop, MagicUseCase magic, GameDataRepository gameData,
            ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onMine, Runnable onClose) {
        super(ui, PACK, onClose);
        this.shop = shop;
        this.magic = magic;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        this.cellJobs = new int[12];
        this.cellBuyable = new boolean[12];
        addClose(CLOSE_X, CLOSE_Y);

        Label title = CaptionLabel.sans(TITLE, ui.skin(), "title", true);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        // Положение и высота заголовка зависят от шрифта — см. hasLineGlyphs.
        boolean lineGlyphs = CaptionLabel.hasLineGlyphs(title.getStyle().font);
        // With line glyphs the title sits at Y 6 with height 20; otherwise at Y 9 with height 27.
        put(title, TITLE_X, lineGlyphs ? TITLE_Y : 9F, TITLE_WIDTH,
                lineGlyphs ? TITLE_HEIGHT : 27F);

        Image crystal = new Image(ui.image(COMMON, "iconShuijing"));
        crystal.setTouchable(Touchable.disabled);
        put(crystal, MONEY_X, MONEY_Y, crystal.getPrefWidth(), crystal.getPrefHeight());
        money = new GlowLabel("0", ui.skin(), "default");
        money.setAlignment(Align.left);
        money.setEllipsis(true);
        put(money, MONEY_X + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
        moneyTip = HudTooltip.text(ui, CRYSTAL);
        money.addListener(moneyTip);

        // The collect button takes its position from the pack layout and runs onMine.
        addActor(new PackButton(ui, PACK, layout, "magicCollectBtn", false, onMine));

        // The arrows turn one page back or forward; turnPage ignores turns past either end.
        left = new PackButton(ui, PACK, layout, "leftBtn", false, () -> turnPage(-1));
        addActor(left);
        right = new PackButton(ui, PACK, layout, "rightBtn", false, () -> turnPage(1));
        addActor(right);
        pageText = new GlowLabel("1/1", ui.skin(), "default");
        pageText.setAlignment(Align.center);
        pageText.setTouchable(Touchable.disabled);
        // Positioned from the layout element "pageTxt".
        place(pageText, "pageTxt");

        // Заглушка лежит под сеткой ячеек.
        empty = new GlowLabel(EMPTY_SHELF, ui.skin(), "default");
        empty.setAlignment(Align.center);
        empty.setWrap(true);
        empty.setTouchable(Touchable.disabled);
        put(empty, EMPTY_X, EMPTY_Y, EMPTY_WIDTH, EMPTY_HEIGHT);

        for (int i = 0; i < cells.length; i++) {
            // A per-iteration copy, so each cell's callback buys its own slot.
            final int slot = i;
            MagicShopCell cell = new MagicShopCell(ui, () -> buy(slot));
            // Each slot gets its background frame from MagicShopShelf.frame by index.
            cell.setFrame(MagicShopShelf.frame(i));
            put(cell, GRID_X + (i % 4) * STEP_X,
                    GRID_Y + (i / 4) * STEP_Y,
                    MagicShopCell.WIDTH, MagicShopCell.HEIGHT);
            cells[i] = cell;
        }
        // The first refresh runs with no stats yet, so the crystal count shows 0.
        refresh();
    }

    /** Ячейка с товаром под класс {@code job} (любой, если {@code job < 0}): сперва
     *  покупаемая, иначе первая подходящая; {@code null}, если таких нет. */
    public Actor classCell(int job) {
        Actor fallback = null;
        for (int i = 0; i < cells.length; i++) {
            // Skips empty cells and, when a class is given, cells of another class.
            if (cells[i].offer() == null || (job >= 0 && cellJobs[i] != job)) {
                continue;
            }
            // The first buyable match wins at once; otherwise the first match seen is returned.
            if (cellBuyable[i]) {
                return cells[i];
            }
            if (fallback == null) {
                fallback = cells[i];
            }
        }
        return fallback;
    }

    /** Обновляет счёт кристаллов и доступность покупки. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /** Открытое окно перерисовывается сразу, закрытое — при следующем открытии с первой страницы. */
    public void fameChanged() {
        // A window that is not on a stage counts as closed.
        if (getStage() != null) {
            refresh();
            return;
        }
        rankChanged = true;
    }

    public void opened() {
        if (rankChanged) {
            rankChanged = false;
            // После смены ранга полка начинается с первой страницы.
            page = 1;
        }
        refresh();
    }

    public void refresh() {
        List<MagicShopOffer> bazaar = shop.shelf();
        int pages = MagicShopShelf.pages(bazaar.size());
        // Страница за концом полки прижимается к допустимой.
        page = MagicShopShelf.clampPage(page, pages);
        List<MagicShopOffer> shown = MagicShopShelf.page(bazaar, page);
        // The label is fitted to 12 characters, while the tooltip shows the full count.
        money.setText(MoneyText.fit(crystals(), MONEY_CHARS));
        HudTooltip.setText(moneyTip, CRYSTAL + ": " + crystals());
        pageText.setText(page + "/" + pages);
        setArrow(left, page > 1);
        setArrow(right, page < pages);
        empty.setVisible(bazaar.isEmpty());
        for (int i = 0; i < cells.length; i++) {
            // Slots past the end of this page's offers get null and hide themselves.
            MagicShopOffer offer = i < shown.size() ? shown.get(i) : null;
            SkillConfig skill = offer == null ? null : gameData.skill(offer.skillId());
            // A cell is buyable only when MagicShopShelf finds no refusal for the current crystals
            // and free bag slots.
            boolean buyable = offer != null && MagicShopShelf.refusal(
                    offer, crystals(), freeSlots()) == MagicShopShelf.Refusal.NONE;
            cells[i].show(offer, skill);
            // Не хватает кристаллов или места в мешке — кнопка недоступна.
            cells[i].setBuyDisabled(offer != null && !buyable);
            // These values feed classCell.
            cellJobs[i] = skill == null ? NO_JOB : skill.canJob();
            cellBuyable[i] = buyable;
        }
    }

    /** Переворот на {@code delta} страниц; за краями полки ничего не делает. */
    public void turnPage(int delta) {
        int pages = MagicShopShelf.pages(shop.shelf().size());
        int target = MagicShopShelf.clampPage(page + delta, pages);
        // At either edge the clamped target equals the current page, so no refresh happens.
        if (target == page) {
            return;
        }
        page = target;
        refresh();
    }

    /** Покупка товара ячейки: отказ объясняется сообщением, иначе спрашивается подтверждение. */
    private void buy(int slot) {
        MagicShopOffer offer = cells[slot].offer();
        if (offer == null) {
            return;
        }
        // Refusal is checked again with current values rather than read from cellBuyable.
        MagicShopShelf.Refusal refusal = MagicShopShelf.refusal(offer, crystals(), freeSlots());
        if (refusal != MagicShopShelf.Refusal.NONE) {
            say(refusal);
            return;
        }
        // Without a confirm dialog the click does nothing.
        if (confirm == null) {
            return;
        }
        // The price fills the %d in the question, and the purchase goes by offer id only after
        // confirmation.
        confirm.ask(String.format(CONFIRM_BUY, offer.price()), () -> shop.buy(offer.id()));
    }

    /** Сообщение об отказе в покупке. */
    private void say(MagicShopShelf.Refusal refusal) {
        if (alert == null) {
            return;
        }
        // A full bag gets its own message; any other refusal is reported as missing crystals.
        alert.accept(refusal == MagicShopShelf.Refusal.BAG_FULL
                ? BAG_FULL : NO_CRYSTAL);
    }

    /** Недоступная стрелка полупрозрачна. */
    private static void setArrow(PackButton arrow, boolean active) {
        arrow.setDisabled(!active);
        arrow.getColor().a = active ? 1f : 0.5f;
    }

    /** Кристаллы игрока; 0, пока статистика не пришла. */
    private long crystals() {
        return stats == null ? 0L : stats.crystal();
    }

    /** Свободные места в мешке магии; пока размер мешка неизвестен — {@link #UNKNOWN_BAG_SLOTS}. */
    private int freeSlots() {
        // Example: a bag size of 20 with 18 stones gives 2 free slots; a missing use case or a
        // size of 0 or less gives 1.
        return magic == null || magic.bagSize() <= 0
                ? UNKNOWN_BAG_SLOTS
                : magic.bagSize() - magic.stones().size();
    }

}
