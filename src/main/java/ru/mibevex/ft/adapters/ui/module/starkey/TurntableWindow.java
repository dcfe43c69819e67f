/*
 * Drives the star-key turntable screen: currency readouts, five person buttons, the turn-bag grid,
 * a right column of action buttons, a result line, and three sub-windows shown over a shared dim
 * layer. A person click goes to spin, which checks the spin through checkSpin and then, after a
 * confirmation or directly in auto mode, calls sendSpin to send the request and arm a timeout.
 * Replies arrive through showAwards, onPersonsChanged and onKeysChanged. The first marks whether
 * an auto-sale is due, the second ends the pending request and either starts the sale or schedules
 * the next auto spin, and the third resumes auto mode once the sale has cleared. The flags auto
 * and waitingForAutoSale and the actions spinTimeout and autoAction are shared by these callbacks,
 * and all are reset when the window leaves the stage.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.VipRibbon;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarKeyPrize;
import ru.mibevex.ft.domain.entity.TurntableAward;
import ru.mibevex.ft.domain.entity.TurntableCost;
import ru.mibevex.ft.domain.service.TurntablePlan;

/**
 * Окно вытяжки звёздных ключей: персоны, рюкзак, кнопки правой колонки,
 * авто-вытяжка и строка результата.
 */
public final class TurntableWindow extends PackWindow {

    /** Сколько ждать ответа сервера на спин, прежде чем остановить авто-вытяжку. */
    private static final float REQUEST_TIMEOUT = 5f;
    /** Пауза между авто-вытяжками. */
    private static final float AUTO_DELAY = 0.2f;
    /**
     * Seconds to wait after starKeys.autoSell() for the bag to lose its non-key items; if that has
     * not happened by then, auto mode stops with a failure message.
     */
    private static final float AUTO_SELL_GAP = 5f;
    /**
     * Minimum VIP level for the "Авто" checkbox; below it, refresh disables and unchecks the box.
     */
    private static final int AUTO_SELL_VIP = 5;

    // --- индикаторы валют ---
    private static final int MONEY_CHARS = 9;

    /**
     * X of each currency icon; index 0 is silver, 1 gold, 2 star chips, matching MONEY_NAMES and
     * the icon names in addMoney.
     */
    private static final float[] MONEY_X = {155f, 245f, 335f};
    /**
     * The value label starts MONEY_TEXT_DX to the right of its icon, so the silver text begins at
     * x = 180.
     */
    private static final float MONEY_Y = 73f, MONEY_HEIGHT = 18f, MONEY_TEXT_WIDTH = 65f, MONEY_TEXT_DX = 25f;
    private static final String[] MONEY_NAMES = {"Серебро", "Золото", "Звёздные чипы"};

    // --- сетка ---
    private static final int COLUMNS = 10;
    /**
     * Cell i sits at column i % COLUMNS and row i / COLUMNS; cell 13 lands at x = 190 + 3 * 77 =
     * 421 and y = 145 + 1 * 79 = 224.
     */
    private static final float GRID_X = 190f, GRID_Y = 145f;
    private static final float STEP_X = 77f, STEP_Y = 79f;

    // --- правая колонка ---
    private static final Color PERSON_OPEN = new Color(1f, 1f, 1f, 1f);
    private static final Color PERSON_LOCKED = new Color(0.42f, 0.42f, 0.42f, 1f);
    private static final float RESULT_X = 190f, RESULT_Y = 378f, RESULT_WIDTH = 740f, RESULT_HEIGHT = 20f;
    private static final float COLUMN_WIDTH = 105f, COLUMN_HEIGHT = 28f;
    /**
     * Button slot n has y = COLUMN_TOP + n * COLUMN_STEP (see slotY).
     */
    private static final float COLUMN_TOP = 138.4f, COLUMN_STEP = 72.64f, COLUMN_MARGIN = 15.399994f;
    private static final float EXCHANGE_X = 241.5f, EXCHANGE_TOP = 52f;
    /**
     * The equip window is placed 54.5 units left of the exchange window and at the same top
     * offset.
     */
    private static final float EQUIP_X = EXCHANGE_X - 54.5f, EQUIP_TOP = EXCHANGE_TOP;
    private static final float WAKEUP_X = 241f, WAKEUP_TOP = 43f;
    private static final float PANEL_TOP = 123f, PANEL_BOTTOM = 545f;
    /** Центр правой колонки (кнопки вместе с флажком «Авто»). */
    private static final float COLUMN_PANEL_CENTER_X = 1125f;
    private static final String NO_SILVER = "Недостаточно серебра для розыгрыша";
    private static final String NO_GOLD = "Недостаточное количество золота для розыгрыша";
    private static final String NEED_VIP = "Только vip7 может использовать рисование в 1 клик!";
    private static final String NO_ROOM = "В рюкзаке для звездных ключей должно оставаться не менее 1 слота";
    private static final String PACK = "starsprite", ARROWS = "arrows";
    private static final Color DIM_COLOR  = new Color(0f, 0f, 0f, 0.3f);
    private static final Color BACK_UP    = new Color(0xFAC26DFF);
    private static final Color BACK_OVER  = new Color(0xFECF89FF);
    private static final float BACK_WIDTH = 120f, BACK_TOP_PAD = 16f, BACK_RIGHT_PAD = 24f;

    private static final String CHANGE_KEY = "Обмен ключей", CHANGE_EQUIP = "Снаряд. ключи";
    private static final String SELL_ALL = "Прод. в 1 наж.", PUT_ALL = "Взять в 1 наж.";
    private static final String WAKEUP = "Пробуждение", ONE_KEY = "Выт в 1 наж.";
    private final float columnX;
    /**
     * SELL_SLOT and ONE_KEY_SLOT are the column rows whose buttons have a companion to their
     * right: the auto checkbox and the stop button.
     */
    private static final int ONE_KEY_VIP = 7, SELL_SLOT = 2, ONE_KEY_SLOT = 4;
    private static final String CONFIRM_SPIN = "Тратить %s на рисование ?";
    private static final String CONFIRM_AUTO =
            "Запустить автоматическую вытяжку ключей? Она остановится по крестику, при заполнении рюкзака или нехватке монет.";
    private static final String TIP_COST = "Затратить %s на рисование звездного ключа";
    private static final String TIP_ENERGY_PREFIX = "Увеличить ", TIP_ENERGY_SUFFIX = " Энергия";
    private static final String TIP_NAME = "Имя: ", TIP_KIND = "Категория: ", TIP_LEVEL = "Уровень: ";
    private static final String TIP_EXP = "Опыт: ", TIP_GAIN = "Увеличение: ", TIP_PRICE = "Приз: ";

    /** Названия видов ключей по config.type(). */
    private static final String[] KEY_KINDS = {"", "Бронзовый ключ", "Серебряный ключ", "Золотой ключ"};

    private final GameDataRepository gameData;
    private final StarKeyUseCase starKeys;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;

    private Label backButton;
    /**
     * One label and one tooltip per entry of MONEY_X, so both arrays keep the same indices as the
     * currencies.
     */
    private final Label[] money = new Label[MONEY_X.length];
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];
    /**
     * Sized from gameData.turnBagSize() once at construction; refresh maps bag entries onto these
     * cells.
     */
    private final TurnBagCell[] cells;
    private final PackButton[] persons = new PackButton[5];
    private final CheckBox autoSell;
    private final TextButton equipButton;
    private final TextButton oneKeyButton;
    private final Button stopButton;
    private final Label resultLabel;
    private final Image dim;
    private final WakeupWindow wakeup;
    private final ExchangeWindow exchange;
    private final EquipWindow equip;
    private Action spinTimeout;  // таймаут ответа на отправленный спин
    /**
     * One slot shared by two timers: the AUTO_DELAY wait before the next auto spin and the
     * AUTO_SELL_GAP wait for an auto-sale. Only one of them is pending at a time.
     */
    private Action autoAction;
    /**
     * Set by showAwards when the reply to a draw spin holds a non-key prize and auto-sell is on;
     * onPersonsChanged reads it and clears it.
     */
    private boolean sellAfterSpin;
    /**
     * True while the pending request was sent with draw = true; it keeps showAwards from asking
     * for a sale after a request sent with draw = false.
     */
    private boolean sellOnResult;
    /**
     * While waitingForAutoSale is true, spin and startAuto refuse to act, and stopAuto leaves the
     * sale timer running.
     */
    private boolean auto, waitingForAutoSale;
    /**
     * Callback run after each draw request; requests sent with draw = false do not trigger it.
     */
    private Runnable spinSent;
    private PlayerStats stats;

    public TurntableWindow(UiSkin ui, GameDataRepository gameData, StarKeyUseCase starKeys,
                           PartyUseCase party, ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onClose) {
        // The superclass receives the pack name and close callback; its layout is later read by
        // addPersons and flashY.
        super(ui, PACK, onClose);
        this.gameData = gameData;
        this.starKeys = starKeys;
        this.confirm = confirm;
        this.alert = alert;

        // --- статические декорации ---
        addMoney(ui);
        // Persons are added before the arrows, so the arrows image is drawn over them and is made
        // untouchable so it does not take their clicks.
        addPersons(ui);
        Image arrows = new Image(ui.image(PACK, ARROWS));
        arrows.setTouchable(Touchable.disabled);
        place(arrows, ARROWS);

        // --- сетка рюкзака ---
        cells = new TurnBagCell[Math.max(gameData.turnBagSize(), 0)];
        for (int i = 0; i < cells.length; i++) {
            final TurnBagCell cell = new TurnBagCell(ui, PACK);
            put(cell, GRID_X + i % COLUMNS * STEP_X, GRID_Y + i / COLUMNS * STEP_Y, 46f, 65f);
            cells[i] = cell;
        }

        autoSell = new CheckBox("Авто", ui.skin());
        autoSell.getImageCell().padRight(3f);
        autoSell.addListener(HudTooltip.text(ui, "Автопродажа доступна с VIP 5. При выпадении другого приза продаёт всё, кроме ключей."));
        float autoSellWidth = autoSell.getPrefWidth();
        // The column is the button width plus a 5-unit gap plus the checkbox width; the checkbox
        // and the stop button share the right-hand part.
        float columnWidth = autoSellWidth + COLUMN_WIDTH + 5f;
        // Centres the column on COLUMN_PANEL_CENTER_X; with a checkbox width of 60 the column is
        // 170 wide and columnX = 1125 - 85 = 1040. This must be assigned before columnButton runs,
        // because columnButton places buttons at columnX.
        columnX = COLUMN_PANEL_CENTER_X - columnWidth / 2f;

        // --- правая колонка кнопок ---
        columnButton(ui, CHANGE_KEY, slotY(0),
                (Runnable) this::showExchange);
        equipButton = columnButton(ui, CHANGE_EQUIP, slotY(1),
                (Runnable) this::showEquip);
        // A position of -1 is passed for the one-click sell, while cell clicks pass a concrete
        // key.position().
        columnButton(ui, SELL_ALL, slotY(SELL_SLOT), () -> starKeys.sell(-1));
        put(autoSell, columnX + COLUMN_WIDTH + 5f, slotY(SELL_SLOT), autoSellWidth, COLUMN_HEIGHT);
        columnButton(ui, PUT_ALL, slotY(3), () -> starKeys.put(-1));

        oneKeyButton = columnButton(ui, ONE_KEY, slotY(ONE_KEY_SLOT),
                (Runnable) this::startAuto);
        columnButton(ui, WAKEUP, slotY(5), (Runnable) this::showWakeup);
        // The ribbon is added after the button so that it draws on top of it.
        VipRibbon oneKeyRibbon = VipRibbon.over(ui, ONE_KEY_VIP, oneKeyButton);
        addActor(oneKeyRibbon);
        stopButton = new Button(ui.skin(), "close");
        stopButton.addListener(HudTooltip.text(ui, "Остановить вытяжку ключей"));
        stopButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                stopAuto();
            }
        });
        put(stopButton, columnX + COLUMN_WIDTH + 5f, slotY(ONE_KEY_SLOT), 29f, COLUMN_HEIGHT);
        // auto is still false here, so the stop button starts hidden and the one-key button starts
        // enabled.
        showAutoState();

        // --- строка результата ---
        resultLabel = new GlowLabel("", ui.skin(), "default");
        resultLabel.setAlignment(Align.left);
        resultLabel.setTouchable(Touchable.disabled);
        put(resultLabel, RESULT_X, RESULT_Y, RESULT_WIDTH, RESULT_HEIGHT);

        addBackButton(ui);

        // --- затемнение и подокна ---
        dim = new Image(ui.skin().newDrawable("white", DIM_COLOR));
        dim.setBounds(0f, 0f, getWidth(), getHeight());
        dim.setTouchable(Touchable.enabled);
        dim.setVisible(false);
        addActor(dim);

        wakeup = new WakeupWindow(ui, gameData, starKeys, confirm, alert, this::hideWakeup);
        // The y value converts a distance from the top into scene2d's bottom-up y: the window
        // height minus the top offset minus the sub-window height.
        wakeup.setPosition(WAKEUP_X, getHeight() - WAKEUP_TOP - wakeup.getHeight());
        wakeup.setVisible(false);
        addActor(wakeup);

        exchange = new ExchangeWindow(ui, gameData, starKeys, confirm, alert, this::hideExchange);
        exchange.setVisible(false);
        put(exchange, EXCHANGE_X, EXCHANGE_TOP, exchange.getWidth(), exchange.getHeight());

        equip = new EquipWindow(ui, gameData, starKeys, party, confirm, alert, this::hideEquip);
        equip.setPosition(EQUIP_X, getHeight() - EQUIP_TOP - equip.getHeight());
        equip.setVisible(false);
        addActor(equip);

        // Runs last because refresh touches the sub-windows, the checkbox and the cells, all of
        // which must already exist.
        refresh();
    }

    /** Новые показатели игрока; без VIP 7 авто-вытяжка останавливается. */
    public void showStats(PlayerStats stats) {
        // Stored first because the sub-windows, hasVip and refresh all read the new stats.
        this.stats = stats;
        wakeup.showStats(stats);
        exchange.showStats(stats);
        equip.showStats(stats);
        // Losing VIP 7 while auto mode is running stops it before the next scheduled spin can
        // fire.
        if (auto && !hasVip(ONE_KEY_VIP)) stopAuto();
        refresh();
    }

    public void showParty(List<Partner> party) {
        equip.showParty(party);
    }

    /** Лимит опыта изменился — обновить окно снаряжения ключей. */
    public void onExpLimitChanged() {
        equip.showExpLimit();
    }

    /**
     * Each show method refreshes its sub-window before revealing it together with the dim layer,
     * and the matching hide method conceals both again.
     */
    public void showWakeup() {
        wakeup.refresh();
        dim.setVisible(true);
        wakeup.setVisible(true);
    }

    private void hideWakeup() {
        dim.setVisible(false);
        wakeup.setVisible(false);
    }

    public void showExchange() {
        exchange.show();
        dim.setVisible(true);
        exchange.setVisible(true);
    }

    private void hideExchange() {
        dim.setVisible(false);
        exchange.setVisible(false);
    }

    public void showEquip() {
        equip.show();
        dim.setVisible(true);
        equip.setVisible(true);
    }

    private void hideEquip() {
        dim.setVisible(false);
        equip.setVisible(false);
    }

    /** Обновить окно пробуждения. */
    public void onSpiritsChanged() {
        wakeup.refresh();
    }

    public void refresh() {
        wakeup.refresh();
        exchange.refresh();
        equip.refresh();
        // Before any stats arrive, silver and gold show 0.
        long silver = stats == null ? 0 : stats.silver();
        int gold = stats == null ? 0 : stats.gold();
        moneyValue(0, silver);
        moneyValue(1, gold);
        moneyValue(2, starKeys.chips());
        boolean autoSellVip = hasVip(AUTO_SELL_VIP);
        autoSell.setDisabled(!autoSellVip);
        autoSell.getImage().setColor(autoSellVip ? PERSON_OPEN : PERSON_LOCKED);
        autoSell.getLabel().setColor(autoSellVip ? Color.WHITE : Color.GRAY);
        // Unchecking here means a lapsed VIP cannot keep auto-sell active through a checkbox left
        // ticked.
        if (!autoSellVip) autoSell.setChecked(false);

        // Every cell is cleared first, so cells whose keys left the bag do not keep stale icons.
        for (TurnBagCell cell : cells) cell.clear();
        List<StarKey> turnBag = starKeys.turnBag();
        for (int i = 0; i < turnBag.size(); i++) {
            StarKey key = turnBag.get(i);
            int cellIndex = TurntablePlan.cell(key, cells.length);
            // A negative index from TurntablePlan.cell means the key has no cell in this grid, and
            // it is skipped.
            if (cellIndex < 0) continue;
            StarKeyConfig config = gameData.starKey(key.entId());
            // Only Boolean.TRUE makes a click put the key; both false and null make the click sell
            // it. The lambda captures key.position() at the time of this refresh.
            final Boolean put = TurntablePlan.action(config);
            cells[cellIndex].show(config == null ? null : ui.icon("item", config.icon()), key.num(), put,
                    tooltip(config, key), () -> { if (Boolean.TRUE.equals(put)) starKeys.put(key.position());
                                                 else starKeys.sell(key.position()); });
        }
        showPersons();
    }

    public void onKeysChanged() {
        refresh();
        // Finishes an auto-sale: once no non-key items remain, it cancels the AUTO_SELL_GAP
        // failure timer and, if auto mode is still on, queues the next spin.
        if (waitingForAutoSale && !hasUnsoldPrizes()) {
            waitingForAutoSale = false;
            cancelAutoAction();
            if (auto) scheduleAuto();
        }
    }

    private boolean hasVip(int requiredVip) {
        return stats != null && stats.vip() >= requiredVip;
    }

    private boolean autoSellEnabled() {
        return hasVip(AUTO_SELL_VIP) && autoSell.isChecked();
    }

    /**
     * Entries whose config is missing do not count as unsold prizes, so they never hold up an
     * auto-sale.
     */
    private boolean hasUnsoldPrizes() {
        for (StarKey key : starKeys.turnBag()) {
            StarKeyConfig config = gameData.starKey(key.entId());
            if (config != null && !config.isKey()) return true;
        }
        return false;
    }

    /** Закрытые персоны затемнены. */
    public void showPersons() {
        boolean[] open = starKeys.persons();
        for (int i = 0; i < persons.length; i++) {
            // If starKeys.persons() is shorter than five, the remaining persons are shown as
            // locked.
            boolean unlocked = i < open.length && open[i];
            persons[i].getImage().setColor(unlocked ? PERSON_OPEN : PERSON_LOCKED);
        }
    }

    public void showAwards(List<TurntableAward> awards) {
        // Evaluated before the empty check, so an empty reply can still set the flag if
        // TurntablePlan reports a non-key award in it.
        if (sellOnResult && autoSellEnabled() && TurntablePlan.hasNonKeyAward(awards, gameData::starKey)) sellAfterSpin = true;
        if (awards == null || awards.isEmpty()) {
            resultLabel.setText("");
            return;
        }
        StringBuilder text = new StringBuilder("Получено:");
        for (TurntableAward award : awards) {
            // "Получено:" is 9 characters long, so the first name gets a space and every later one
            // a comma, as in "Получено: A, B 2 шт.".
            text.append(text.length() > 9 ? ", " : " ").append(name(award));
            if (award.num() > 1) text.append(' ').append(award.num()).append(" шт.");
        }
        resultLabel.setText(text.toString());
    }

    /**
     * Looks up the name in the key table by entId, then in the prize table by index, and falls
     * back to "?".
     */
    private String name(TurntableAward award) {
        StarKeyConfig config = gameData.starKey(award.entId());
        if (config != null) return config.name();
        StarKeyPrize prize = gameData.starKeyPrize(award.index());
        return prize == null ? "?" : prize.name();
    }

    /**
     * Keys get a five-line card with level, experience and property gain; types 5 to 7 show
     * energy, type 4 shows its sell price, and any other type shows the bare name.
     */
    static String tooltip(StarKeyConfig config, StarKey key) {
        if (config == null) return "Предмет " + key.entId() + ": строки нет в таблицах.";
        StringBuilder out = new StringBuilder();
        if (config.isKey()) {
            out.append(TIP_NAME).append(config.name()).append('\n');
            // config.type() indexes KEY_KINDS directly; index 0 is an empty name.
            out.append(TIP_KIND).append(KEY_KINDS[config.type()]).append('\n');
            out.append(TIP_LEVEL).append(key.level()).append('\n');
            out.append(TIP_EXP).append(key.exp()).append('\n');
            out.append(TIP_GAIN).append(ItemProperties.name(config.propertyId()))
               .append(' ').append(TurntablePlan.property(config, key.level()));
        } else if (config.type() == 5 || config.type() == 6 || config.type() == 7)
            out.append(config.name()).append("\nУвеличить ").append(config.energy()).append(" Энергия");
        else if (config.type() == 4) out.append(TIP_NAME).append(config.name()).append("\nПриз: ").append(config.sellPrice());
        else return config.name();
        return out.toString();
    }

    private void spin(int personState) {
        // Refuses to spin while off-stage, while a request is still unanswered, or while an
        // auto-sale is pending.
        if (getStage() == null || spinTimeout != null || waitingForAutoSale) return;
        TurntableCost cost = gameData.turntableCost(personState);
        if (!checkSpin(personState, cost)) return;
        // Auto mode skips the confirmation. A manual spin asks first, and the callback repeats
        // every guard because the state may have changed while the dialog was open.
        if (auto) sendSpin(personState, true);
        else if (confirm != null) confirm.ask("TURNTABLE_COST", String.format(CONFIRM_SPIN, price(cost)),
                () -> { if (getStage() != null && spinTimeout == null && !waitingForAutoSale && !auto && checkSpin(personState, cost)) sendSpin(personState, true); });
    }

    private boolean checkSpin(int personState, TurntableCost cost) {
        int block = TurntablePlan.canSpin(personState, starKeys.persons(), starKeys.personsKnown(),
                TurntablePlan.occupied(starKeys.turnBag()), gameData.turnBagSize(), starKeys.known(), cost,
                stats == null ? 0 : stats.silver(), stats == null ? 0 : stats.gold(), stats != null);
        if (block == 0) return true;
        // Any nonzero result stops auto mode before the reason is reported, so an automatic chain
        // ends at the first failure.
        stopAuto();
        switch (block) {
            case 1 -> say(NO_ROOM);
            case 2 -> say(NO_GOLD);
            case 3 -> say(NO_SILVER);
            // Result 4 sends the request with draw = false instead of an alert; with person 2 the
            // server then receives -1 - 2 = -3.
            case 4 -> sendSpin(personState, false);
        }
        return false;
    }

    private void sendSpin(int personState, boolean draw) {
        // sendSpin records the draw flag, arms the REQUEST_TIMEOUT guard and then sends the
        // request.
        sellOnResult = draw;
        // If no reply arrives in 5 seconds, the pending marker is dropped so that spinning is
        // possible again, and auto mode stops.
        spinTimeout = Actions.delay(REQUEST_TIMEOUT, Actions.run(() -> {
            spinTimeout = null;
            stopAuto();
        }));
        addAction(spinTimeout);
        starKeys.spin(draw ? personState : -1 - personState);
        if (draw && spinSent != null) spinSent.run();
    }

    public void onSpinSent(Runnable action) {
        spinSent = action;
    }

    /** Кнопка персоны по индексу или null. */
    public Actor person(int position) {
        // Returns null for any index outside 0 to 4.
        return position >= 0 && position < persons.length ? persons[position] : null;
    }

    /**
     * Scans cells in grid order and returns the first cell's put control, or null if no cell has
     * one.
     */
    public Actor firstPutAction() {
        for (TurnBagCell cell : cells) {
            Actor action = cell.putAction();
            if (action != null) return action;
        }
        return null;
    }

    public Actor equipButton() {
        return equipButton;
    }

    public Actor backButton() {
        return backButton;
    }

    public EquipWindow equipWindow() {
        return equip;
    }

    private void startAuto() {
        if (auto || spinTimeout != null || waitingForAutoSale) return;
        if (!hasVip(ONE_KEY_VIP)) {
            say(NEED_VIP);
            return;
        }
        // Auto mode starts only after confirmation, and the callback re-checks the stage, VIP
        // level and pending state in case they changed meanwhile. With a null confirm nothing
        // starts.
        if (confirm != null) confirm.ask(CONFIRM_AUTO, () -> {
            if (getStage() == null || !hasVip(ONE_KEY_VIP) || spinTimeout != null || waitingForAutoSale || auto) return;
            auto = true;
            showAutoState();
            scheduleAuto();
        });
    }

    private void stopAuto() {
        auto = false;
        sellOnResult = false;
        sellAfterSpin = false;
        // During an auto-sale, autoAction holds the sale timer, which must keep running so the
        // pending flag is eventually cleared, either by that timer or by onKeysChanged.
        if (!waitingForAutoSale) cancelAutoAction();
        showAutoState();
    }

    private void cancelAutoAction() {
        if (autoAction != null) {
            removeAction(autoAction);
            autoAction = null;
        }
    }

    /**
     * In auto mode the one-key button is greyed out and made untouchable, and the stop button
     * appears in its companion slot.
     */
    private void showAutoState() {
        oneKeyButton.setDisabled(auto);
        oneKeyButton.setColor(auto ? PERSON_LOCKED : PERSON_OPEN);
        oneKeyButton.setTouchable(auto ? Touchable.disabled : Touchable.enabled);
        stopButton.setVisible(auto);
    }

    private static float slotY(int slot) {
        return COLUMN_TOP + slot * COLUMN_STEP;
    }

    private TextButton columnButton(UiSkin ui, String text, float y, Runnable action) {
        TextButton button = new TextButton(text, ui.skin(), "wide");
        button.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        put(button, columnX, y, COLUMN_WIDTH, COLUMN_HEIGHT);
        return button;
    }

    /**
     * Gold appears in the text only when the cost includes some; a null cost reads as zero silver.
     */
    private String price(TurntableCost cost) {
        if (cost == null) return "0 серебра";
        return cost.gold() > 0
                ? cost.silver() + " серебра и " + cost.gold() + " золота"
                : cost.silver() + " серебра";
    }

    private void say(String message) {
        if (alert != null) alert.accept(message);
    }

    private void addMoney(UiSkin ui) {
        String[] icons = {"iconSilver", "iconGold", "iconKey"};
        for (int i = 0; i < MONEY_X.length; i++) {
            Image icon = new Image(ui.image("common", icons[i]));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());
            Label value = new GlowLabel("0", ui.skin(), "default");
            value.setAlignment(Align.left);
            value.setTouchable(Touchable.enabled);
            value.setEllipsis(true);
            put(value, MONEY_X[i] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = value;
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            value.addListener(moneyTips[i]);
        }
    }

    private void moneyValue(int index, long value) {
        // The label is shortened by MoneyText.fit to MONEY_CHARS characters, while the tooltip
        // keeps the full number.
        money[index].setText(MoneyText.fit(value, MONEY_CHARS));
        HudTooltip.setText(moneyTips[index], MONEY_NAMES[index] + ": " + value);
    }

    private void addPersons(UiSkin ui) {
        for (int i = 0; i < persons.length; i++) {
            final int personState = i;
            PackButton button = new PackButton(ui, PACK, layout, "person_" + i, false, () -> {
                // Person clicks are ignored in auto mode, so manual spins cannot interleave with
                // the automatic chain.
                if (!auto) spin(personState);
            });
            // The tooltip price is built once here, from the cost in gameData at construction
            // time.
            TextTooltip tip = HudTooltip.text(ui, String.format(TIP_COST, price(gameData.turntableCost(i))));
            button.addListener(tip);
            persons[i] = button;
            addActor(button);
        }
    }

    /**
     * Converts the top-based layout entry for name into a bottom-based y: window height minus the
     * entry's y minus its height.
     */
    private float flashY(String name) {
        return getHeight() - layout.y(name) - layout.height(name);
    }

    private void scheduleAuto() {
        // After AUTO_DELAY, auto is checked again because it may have been stopped during the
        // wait. The spin goes to the person chosen by TurntablePlan.bestUnlocked.
        autoAction = Actions.delay(AUTO_DELAY, Actions.run(() -> { autoAction = null; if (auto) spin(TurntablePlan.bestUnlocked(starKeys.persons(), starKeys.personsKnown())); }));
        addAction(autoAction);
    }

    public void onPersonsChanged() {
        showPersons();
        // A persons update counts as the answer to the pending spin only if a request is pending;
        // otherwise only the portraits are refreshed.
        if (spinTimeout == null) return;
        removeAction(spinTimeout);
        spinTimeout = null;
        sellOnResult = false;
        // An auto-sale runs only if showAwards flagged it, auto-sell is still enabled and non-key
        // items are actually in the bag.
        boolean autoSale = sellAfterSpin && autoSellEnabled() && hasUnsoldPrizes();
        sellAfterSpin = false;
        if (autoSale) {
            waitingForAutoSale = true;
            // Failure timer: if onKeysChanged has not cleared the wait within AUTO_SELL_GAP, auto
            // mode stops and the player is told.
            autoAction = Actions.delay(AUTO_SELL_GAP, Actions.run(() -> {
                autoAction = null;
                waitingForAutoSale = false;
                stopAuto();
                say("Не удалось подтвердить автопродажу.");
            }));
            addAction(autoAction);
            starKeys.autoSell();
        } else if (auto) scheduleAuto();
    }

    private void addBackButton(UiSkin ui) {
        Label back = new GlowLabel("В город", ui.skin(), "titleWhite");
        backButton = back;
        back.setAlignment(Align.center);
        back.setColor(BACK_UP);
        back.setTouchable(Touchable.enabled);
        // Pinned BACK_RIGHT_PAD from the right edge and BACK_TOP_PAD below the top, with the
        // label's preferred height.
        back.setBounds(getWidth() - BACK_WIDTH - BACK_RIGHT_PAD,
                getHeight() - BACK_TOP_PAD - back.getPrefHeight(),
                BACK_WIDTH, back.getPrefHeight());
        back.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                TurntableWindow.this.close();
            }

            @Override public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                super.enter(event, x, y, pointer, from);
                back.setColor(BACK_OVER);
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                back.setColor(BACK_UP);
            }
        });
        addActor(back);
    }

    @Override protected void setStage(Stage stage) {
        super.setStage(stage);
        // On removal from the stage, stopAuto runs first and the remaining state is then reset by
        // hand. clearActions drops both timers, and nulling the fields keeps the stale guards from
        // blocking spins when the window is shown again.
        if (stage == null) {
            stopAuto();
            waitingForAutoSale = false;
            autoAction = null;
            spinTimeout = null;
            clearActions();
            autoSell.setChecked(false);
            hideWakeup();
            hideExchange();
            hideEquip();
        }
    }

    @Override public void close() {
        // Auto mode is stopped before the superclass closes the window.
        stopAuto();
        super.close();
    }
}
