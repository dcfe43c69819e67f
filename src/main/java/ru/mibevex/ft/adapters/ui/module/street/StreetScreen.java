/*
 * Shows one street of the street-fight mode as a window. It draws shop cells at positions taken
 * from the shop configs, a detail panel for the picked shop, the player's own held shop with its
 * bonus, earnings and timer, and a fight log. refresh() pulls the whole state from StreetUseCase,
 * LimitUseCase and GameDataRepository and rebuilds or updates each block. act() only re-ticks the
 * timers every half second between refreshes. A click on a cell goes to pick(), which opens the
 * panel; its attack button goes to attack(), which asks StreetPlan for a step, and proceed() then
 * confirms, opens the shop or sends the attack. The cells list, builtStreet and untilTick are the
 * state shared between these paths.
 */
package ru.mibevex.ft.adapters.ui.module.street;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.shop.ShopPrice;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.TimeZoneOffset;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.StreetFight;
import ru.mibevex.ft.domain.entity.StreetInfo;
import ru.mibevex.ft.domain.entity.StreetMine;
import ru.mibevex.ft.domain.entity.StreetShop;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.service.ForgePlan;
import ru.mibevex.ft.domain.service.StreetPlan;

/**
 * Экран уличных боёв: магазины улицы, панель выбранного магазина,
 * свой магазин с бонусом и журнал боёв.
 */
public final class StreetScreen extends PackWindow implements Disposable {

    public static final String PACK = "street";

    private static final int SILVER = 38;                           // бонус этого типа не показывается
    private static final int CARD_EFFECT = 98;                      // эффект, чей src — предмет-карта
    /**
     * Text colour for log rows whose fight mode is 4; other rows keep the label's default colour.
     */
    private static final Color LOG_LOST = new Color(0xFF0000FF);
    /**
     * The log pane is this wide, while each row is LOG_ROW_WIDTH, 18 units narrower.
     */
    private static final float LOG_WIDTH = 278;
    private static final float LOG_ROW_WIDTH = 260;
    /**
     * Also the minimum content height in showLog, so a short log still fills the pane.
     */
    private static final float LOG_HEIGHT = 131;

    private static final float INFO_X = 463;                        // панель магазина
    private static final float INFO_Y = 84;
    private static final float LOG_X = 15;                          // журнал боёв
    private static final float LOG_Y = 494;
    private static final float ICON_X = 29;                         // иконка бонуса
    private static final float ICON_Y = 358;
    private static final float ICON_HEIGHT = 18;

    /**
     * Interval between timer updates in act(); refresh() resets the countdown to it, so a tick
     * never follows straight after a full refresh.
     */
    private static final float TICK_SECONDS = 0.5f;
    private static final float PAGE_LIFT = 3;                       // сдвиг поля номера страницы вверх

    /**
     * Max length of the page field, so at most a two-digit number can be typed.
     */
    private static final int PAGE_CHARS = 2;

    /**
     * Seconds left until the next timer tick; act() counts it down and refresh() resets it.
     */
    private float untilTick;
    private final StreetUseCase street;
    private final PartyUseCase party;
    private final BagUseCase bags;
    private final LimitUseCase limits;
    private final GameDataRepository gameData;
    private final Actions actions;
    private final ShaderProgram gray;

    private final PackButton next;
    private final PackButton prev;
    private final Label nameLabel;
    private final TextField pageField;
    private final Group shops = new Group();                     // ячейки магазинов
    /**
     * Kept in step with the children of shops: both are cleared together and each new cell is
     * added to both.
     */
    private final List<StreetShopCell> cells = new ArrayList<>();
    /**
     * Starts at -2, so unless streetId() returns -2 the first refresh treats the street as new: it
     * hides the panel and fills in the page field.
     */
    private int builtStreet = -2;                                // последняя показанная улица
    private final StreetShopPanel panel;                         // характеристики + «Напасть!»
    private final Label myName;
    private final Label myScore;
    private final Label myTime;
    private final Label count;
    private final ScrollPane logPane;
    private final Group log = new Group();
    private final ShopPrice bonus;

    /**
     * Actors are added in drawing order: furniture first, then the page buttons, shop cells,
     * panel, log, bonus icon and finally the town label on top.
     */
    public StreetScreen(UiSkin ui, StreetUseCase street, PartyUseCase party, BagUseCase bags,
                        LimitUseCase limits, GameDataRepository gameData, Actions actions) {
        super(ui, PACK, null);
        this.street = street;
        this.party = party;
        this.bags = bags;
        this.limits = limits;
        this.gameData = gameData;
        this.actions = actions;
        // One shader is shared by the page buttons and the shop panel; dispose() releases it.
        this.gray = GrayImage.loadShader();

        // Added before every interactive actor so these images are drawn underneath and never take
        // clicks.
        furniture("pageBar");
        furniture("myPanel");
        furniture("countBg");

        // The page buttons only ask the use case to change page; what the screen shows changes on
        // the next refresh().
        next = new PackButton(ui, PACK, layout, "nextBtn", false, new Runnable() {
            public void run() {
                StreetScreen.this.street.next();
            }
        });
        prev = new PackButton(ui, PACK, layout, "prevBtn", false, new Runnable() {
            public void run() {
                StreetScreen.this.street.prev();
            }
        });
        // With the gray shader set, refresh() can draw a button as inactive through setGray when
        // there is no page in that direction.
        next.setGrayShader(gray);
        prev.setGrayShader(gray);
        addActor(prev);
        addActor(next);

        addActor(new PackButton(ui, PACK, layout, "goBtn", false, new Runnable() {
            public void run() {
                goTyped();
            }
        }));
        nameLabel = label("nameTxt", "titleWhite", Align.center);
        pageField = pageInput(ui);

        myName = label("myNameTxt", "default", Align.left);
        myScore = label("myScoreTxt", "default", Align.left);
        myTime = label("timeTxt", "default", Align.left);
        count = label("countTxt", "default", Align.center);

        // нажатия принимают только сами магазины, не пустое место группы
        shops.setBounds(0, 0, getWidth(), getHeight());
        shops.setTouchable(Touchable.childrenOnly);
        addActor(shops);

        panel = new StreetShopPanel(ui, layout, PACK, gray, new StreetShopPanel.Listener() {
            public void attack(StreetShop shop) {
                StreetScreen.this.attack(shop);
            }
        });
        // панель поверх магазинов
        put(panel, INFO_X, INFO_Y, panel.getWidth(), panel.getHeight());

        // журнал боёв с вертикальной прокруткой
        logPane = new ScrollPane(log, ui.skin(), "bare");
        // Horizontal scrolling is off and vertical is on; rows are wrapped to a fixed width, so
        // only the height grows.
        logPane.setScrollingDisabled(true, false);
        logPane.setOverscroll(false, false);
        logPane.setFadeScrollBars(false);
        put(logPane, LOG_X, LOG_Y, LOG_WIDTH, LOG_HEIGHT);

        bonus = new ShopPrice(ui);
        bonus.hide();
        addActor(bonus);
        // ICON_Y is measured from the top, so it is flipped to scene2d's bottom-up axis and the
        // icon height is subtracted; with a window height of 600 the icon's bottom lands at 600 -
        // 358 - 18 = 224. Rounding keeps it on whole pixels.
        bonus.setPosition(Math.round(ICON_X),
                Math.round(getHeight() - ICON_Y - ICON_HEIGHT));

        addActor(TownLabel.create(ui, getWidth(), getHeight(), new Runnable() {
            public void run() {
                StreetScreen.this.actions.back();
            }
        }));
    }

    /** Неинтерактивная картинка оформления из пакета. */
    private void furniture(String element) {
        // Layout y is measured from the top edge to the element's top; height - y - elementHeight
        // gives the bottom-up y of its lower edge.
        Image bar = new Image(ui.image(PACK, element));
        bar.setTouchable(Touchable.disabled);
        put(bar, layout.x(element), getHeight() - layout.y(element) - layout.height(element),
                bar.getPrefWidth(), bar.getPrefHeight());
    }

    /** Надпись на месте элемента раскладки, чуть приподнятая. */
    private Label label(String element, String style, int align) {
        Label label = new Label("", ui.skin(), style);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        // Each label is lifted 4 units above its layout slot.
        label.moveBy(0, 4);
        return label;
    }

    /** Поле номера страницы без собственного фона, принимает только цифры. */
    private TextField pageInput(UiSkin ui) {
        // The skin's style is copied first, so removing the background here leaves every other
        // TextField using that skin unchanged.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.background = null;
        TextField field = new TextField("", style);
        field.setAlignment(Align.center);
        field.setMaxLength(PAGE_CHARS);
        // Only digit keys are accepted while typing; together with PAGE_CHARS the field holds at
        // most two digits.
        field.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return c >= '0' && c <= '9';
            }
        });
        field.setTextFieldListener(new TextField.TextFieldListener() {
            public void keyTyped(TextField textField, char c) {
                // Enter, as either carriage return or line feed, jumps the same way as the go
                // button.
                if (c == '\r' || c == '\n') {
                    goTyped();
                }
            }
        });
        place(field, "pageTxt");
        field.moveBy(0, PAGE_LIFT);
        return field;
    }

    /** Переход на введённую страницу; нецифровые символы пропускаются. */
    private void goTyped() {
        // An empty field parses to 0, and "07" parses to 7. The number goes to goTo as typed,
        // while refresh() shows the current page in the field as page + 1.
        String text = pageField.getText();
        int page = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                page = page * 10 + (c - '0');
            }
        }
        street.goTo(page);
    }

    /**
     * Full redraw from the use cases: page buttons and street name, a street-change reset, shops,
     * own shop and log, limits, then the open panel with fresh data. The tick countdown is
     * restarted last.
     */
    public void refresh() {
        long now = street.now();

        int streetId = street.streetId();
        List<Integer> pages = street.pages();
        int page = street.page();
        // Prev is gray on the first page or when page is negative. Next is gray when page is
        // negative or on the last page: with 3 pages and page 2, 2 >= 2. With an empty pages list,
        // size - 1 is -1 and next is always gray.
        prev.setGray(page <= 0);
        next.setGray(page < 0 || page >= pages.size() - 1);
        nameLabel.setText(StreetText.streetName(streetName(streetId)));

        // на другой улице панель закрывается, а номер страницы выставляется заново
        if (streetId != builtStreet) {
            builtStreet = streetId;
            panel.hide();
            // The field shows the page 1-based (page 0 shows "1") and stays empty while page is
            // negative.
            pageField.setText(page < 0 ? "" : String.valueOf(page + 1));
        }

        showShops(street.info(streetId), now);
        showMine(street.mine(), now);

        showLimits(limits.limits());
        // открытая панель обновляется свежими данными магазина
        StreetShop shown = panel.shop();
        // An open panel is shown again with the shop's current data, so its values and attack
        // button follow each refresh.
        if (panel.isVisible() && shown != null) {
            StreetInfo info = street.info(streetId);
            StreetShop fresh = info == null ? null : info.shop(shown.shopId());
            if (fresh == null) {
                // магазина больше нет на улице
                panel.hide();
            } else {
                panel.show(fresh, config(streetId, fresh.shopId()), moneyName(fresh, streetId),
                        selfId(), now);
            }
        }
        // The next timer tick comes a full TICK_SECONDS after this refresh.
        this.untilTick = TICK_SECONDS;
    }

    /** Остаток дневного лимита типа 8; пусто, пока лимиты неизвестны. */
    public void showLimits(DailyLimits snapshot) {
        // remaining(8) is read only when the snapshot is known; a null or unknown snapshot leaves
        // the counter blank.
        count.setText(snapshot != null && snapshot.known()
                ? String.valueOf(snapshot.remaining(8))
                : "");
    }

    /** Пока набор магазинов тот же, ячейки не пересоздаются, а только обновляются. */
    private void showShops(StreetInfo info, long now) {
        // With no info for the street, every cell is removed and the next non-null info rebuilds
        // them.
        if (info == null) {
            shops.clearChildren();
            cells.clear();
            return;
        }
        String self = selfId();
        List<StreetShop> list = info.shops();
        // On the reuse path sameShops has already checked that every cell's shop id is present in
        // info, so info.shop(...) finds a shop for each cell.
        if (sameShops(info)) {
            for (StreetShopCell cell : cells) {
                cell.show(info.shop(cell.config().shopId()), self, now);
            }
            return;
        }
        shops.clearChildren();
        cells.clear();
        // ячейки добавляются с конца списка
        for (int i = list.size() - 1; i >= 0; i--) {
            StreetShop shop = list.get(i);
            StreetShopConfig config = config(info.streetId(), shop.shopId());
            if (config == null) {
                continue;   // без конфига позиция магазина неизвестна
            }
            // A final copy of the id for the anonymous Runnable; the click resolves the shop again
            // by id in pick().
            final int shopId = shop.shopId();
            StreetShopCell cell = new StreetShopCell(ui, layout, PACK, config, new Runnable() {
                public void run() {
                    StreetScreen.this.pick(shopId);
                }
            });
            // config.y is measured from the top, so the cell's y is the window height minus it.
            cell.setPosition(config.x(), getHeight() - config.y());
            cell.show(shop, self, now);
            shops.addActor(cell);
            cells.add(cell);
        }
    }

    /** Совпадают ли готовые ячейки с магазинами улицы, у которых есть конфиг. */
    private boolean sameShops(StreetInfo info) {
        // With no cells there is nothing to reuse, so a street whose shops all lack configs is
        // rebuilt on every refresh.
        if (cells.isEmpty()) {
            return false;
        }
        // Only shops with a config are counted, because showShops never builds cells for the
        // others. For example, 5 shops with one missing a config give 4, which matches 4 cells.
        int known = 0;
        for (StreetShop shop : info.shops()) {
            if (config(info.streetId(), shop.shopId()) != null) {
                known++;
            }
        }
        if (known != cells.size()) {
            return false;
        }
        // An equal count alone is not enough: a cell left from another street, or a shop that one
        // with a new id replaced, forces a rebuild.
        for (StreetShopCell cell : cells) {
            if (cell.config().streetId() != info.streetId()
                    || info.shop(cell.config().shopId()) == null) {
                return false;
            }
        }
        return true;
    }

    /** Нажатие на магазин: открывает панель или сообщает, что уровня не хватает. */
    private void pick(int shopId) {
        // The shop is looked up again in the current street info instead of being kept from the
        // cell, so a click on a shop that has left the street does nothing.
        int streetId = street.streetId();
        StreetInfo info = street.info(streetId);
        StreetShop shop = info == null ? null : info.shop(shopId);
        StreetShopConfig config = config(streetId, shopId);
        if (shop == null || config == null) {
            return;
        }
        // A player below the level the config allows only gets an alert with config.capLevel(),
        // and the panel stays closed.
        if (!StreetPlan.levelAllows(level(), config)) {
            actions.alert(StreetText.levelGate(config.capLevel()));
            return;
        }
        panel.show(shop, config, moneyName(shop, streetId), selfId(), street.now());
        // Asks the use case for fresh data after the panel opens; the next refresh() then shows
        // the panel with that data.
        street.refresh();
    }

    /** Нажали «Напасть!»: сдачу своего магазина подтверждают, дальше шаг по плану атаки. */
    private void attack(StreetShop shop) {
        // attackStep decides from the target, the player's id, the held shop, the time and the
        // number of cards in bag 0.
        long now = street.now();
        String self = selfId();
        StreetMine mine = street.mine();
        int cards = cards();
        StreetShop target = shop;
        StreetPlan.AttackStep step = StreetPlan.attackStep(target, self, mine, now, cards);
        // Giving up the held shop must be confirmed first. Only after confirming is the step
        // worked out again with afterAbandon, using the time and card count at that moment,
        // because they may change while the dialog is open.
        if (step == StreetPlan.AttackStep.ABANDON) {
            // The confirmation text is passed as it stands; nothing is sent until the Runnable
            // runs.
            actions.confirm("\u041f\u0440\u0438 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0438 \u043d\u0430 \u0434\u0440\u0443\u0433\u043e\u0439 \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u0432\u044b \u0441\u0434\u0430\u0435\u0442\u0435 \u0437\u0430\u043d\u044f\u0442\u044b\u0439 \u0432 \u0434\u0430\u043d\u043d\u044b\u0439 \u043c\u043e\u043c\u0435\u043d\u0442 \u043c\u0430\u0433\u0430\u0437\u0438\u043d, \u0432\u043e\u0437\u043d\u0430\u0433\u0440\u0430\u0436\u0434\u0435\u043d\u0438\u0435 \u0431\u0443\u0434\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0432\u0430\u043c \u043d\u0430 \u043f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u044f\u0449\u0438\u043a",
                    new Runnable() {
                public void run() {
                    proceed(target, StreetPlan.afterAbandon(target, street.now(), cards()));
                }
            });
            return;
        }
        proceed(target, step);
    }

    /**
     * NO_CARD offers to open the shop, FORCE asks for confirmation and then sends with force set,
     * ATTACK sends at once, and any other step, ABANDON included, does nothing here.
     */
    private void proceed(final StreetShop shop, StreetPlan.AttackStep step) {
        switch (step) {
            case NO_CARD:
                actions.confirm(StreetText.noCard(cardName()), new Runnable() {
                    public void run() {
                        actions.openShop();
                    }
                });
                break;
            case FORCE:
                actions.confirm(StreetText.force(cardName()), new Runnable() {
                    public void run() {
                        send(shop, true);
                    }
                });
                break;
            case ATTACK:
                send(shop, false);
                break;
            default:
                break;
        }
    }

    private void send(StreetShop shop, boolean force) {
        // The panel is closed before the request, so it does not stay open over the attack.
        panel.hide();
        street.attack(shop.shopId(), force);
    }

    /** Блок своего магазина с бонусом и журнал боёв. */
    private void showMine(StreetMine mine, long now) {
        // config stays null when there is no mine, the player holds no shop, or the held shop has
        // no config; all three show "Нет" and hide the bonus.
        StreetShopConfig config = mine == null || !mine.holds()
                ? null : config(mine.streetId(), mine.shopId());
        if (config == null) {
            myName.setText("Нет");
            myScore.setText("Нет");
            myTime.setText("");
            bonus.hide();
        } else {
            if (config.bonusType() == SILVER) {
                bonus.hide();
            } else {
                bonus.set(config.bonusType(), config.bonusCount());
            }
            // Fills the same three labels that act() updates each tick, so the text matches
            // between ticks.
            tickMine(mine, config, now);
        }
        // The log is rebuilt even when no shop is held, since a non-null mine may still carry
        // fights.
        showLog(mine);
    }

    private void tickMine(StreetMine mine, StreetShopConfig config, long now) {
        myName.setText(StreetText.mineCaption(config.level(), selfName()));
        myScore.setText(StreetText.earned(
                config.count(), mine.held(now), propertyName(config.moneyType())));
        myTime.setText(StreetText.remain(mine.holdRemain(now, config)));
    }

    /** Журнал боёв, новые сверху; нажатие на строку открывает бой. */
    private void showLog(StreetMine mine) {
        log.clearChildren();
        // The fights are copied before sorting, so the list that mine returns is not reordered.
        List<StreetFight> fights = mine == null
                ? Collections.<StreetFight>emptyList() : new ArrayList<StreetFight>(mine.fights());
        Collections.sort(fights, new Comparator<StreetFight>() {
            public int compare(StreetFight a, StreetFight b) {
                return Long.compare(b.time(), a.time());   // новые вверху
            }
        });
        // The time zone offset is read once per rebuild and used for every row's clock.
        int zoneMinutes = TimeZoneOffset.minutes();

        List<Label> rows = new ArrayList<Label>(fights.size());
        float total = 0;
        for (final StreetFight fight : fights) {
            StreetShopConfig config = config(fight.streetId(), fight.shopId());
            // A fight whose shop has no config is shown with a cap of 0.
            int cap = config == null ? 0 : config.capPercent();
            Label row = new GlowLabel(
                    StreetText.fight(fight, StreetText.clock(fight.time(), zoneMinutes), cap),
                    ui.skin(), "default");
            row.setWrap(true);
            row.setAlignment(Align.topLeft);
            if (fight.mode() == 4) {
                row.setColor(LOG_LOST);
            }
            row.setWidth(LOG_ROW_WIDTH);
            // The width is set before the preferred height is read, so the height is worked out
            // for text wrapped at 260 units.
            row.setHeight(row.getPrefHeight());
            row.setTouchable(Touchable.enabled);
            row.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    street.viewFight(fight.time());
                }
            });
            rows.add(row);
            total += row.getHeight();
        }
        // содержимое не ниже видимой области, чтобы короткий журнал прижимался к верху
        total = Math.max(total, LOG_HEIGHT);
        log.setSize(LOG_ROW_WIDTH, total);
        // Rows are stacked downward from the top of the content. With rows 20 and 30 high, total
        // is max(50, 131) = 131, so they sit at y = 111 and 81, leaving empty space at the bottom.
        float y = total;
        for (Label row : rows) {
            y -= row.getHeight();
            row.setPosition(0, Math.round(y));
            log.addActor(row);
        }
        logPane.layout();       // пересчитать прокрутку под новое содержимое
    }

    @Override
    public void act(float delta) {
        // super.act runs first, so actions still run while the window is hidden; only the timers
        // are skipped.
        super.act(delta);
        if (!isVisible()) {
            return;
        }
        // At 60 frames per second a delta is about 0.0167, so a tick comes roughly every 30
        // frames.
        untilTick -= delta;
        if (untilTick > 0) {
            return;
        }
        untilTick = TICK_SECONDS;
        long now = street.now();
        // A tick only updates the time-dependent text of cells, panel and own shop; no cell is
        // rebuilt.
        for (StreetShopCell cell : cells) {
            cell.tick(now);
        }
        panel.tick(now);
        StreetMine mine = street.mine();
        // The held shop is read again each tick, and its labels are updated only while it is held
        // and has a config.
        if (mine != null && mine.holds()) {
            StreetShopConfig config = config(mine.streetId(), mine.shopId());
            if (config != null) {
                tickMine(mine, config, now);
            }
        }
    }

    /**
     * Linear scan over all shop configs; the first one matching both ids wins, and null means the
     * shop is unknown to the client data.
     */
    private StreetShopConfig config(int streetId, int shopId) {
        for (StreetShopConfig config : gameData.streetShops()) {
            if (config.streetId() == streetId && config.shopId() == shopId) {
                return config;
            }
        }
        return null;
    }

    /** Название улицы из конфига её первого магазина. */
    private String streetName(int streetId) {
        // Returns the name of the first config listed for the street, or an empty string when the
        // street has none.
        for (StreetShopConfig config : gameData.streetShops()) {
            if (config.streetId() == streetId) {
                return config.name();
            }
        }
        return "";
    }

    private String moneyName(StreetShop shop, int streetId) {
        StreetShopConfig config = config(streetId, shop.shopId());
        return config == null ? "" : propertyName(config.moneyType());
    }

    private String propertyName(int propertyId) {
        PropertyEffect property = gameData.property(propertyId);
        // A missing property shows "Нет", the same placeholder showMine uses.
        return property == null ? "Нет" : property.name();
    }

    private int cardItem() {
        // The card item id is the src of effect CARD_EFFECT; 0 stands for no such effect and makes
        // cards() return 0 without scanning.
        EffectConfig carta = gameData.effect(CARD_EFFECT);
        return carta == null ? 0 : carta.src();
    }

    private int cards() {
        int item = cardItem();
        // Cards are counted only in bag 0.
        return item == 0 ? 0 : ForgePlan.count(bags.bag(0), item);
    }

    private String cardName() {
        ItemConfig item = gameData.item(cardItem());
        return item == null ? "" : item.name();
    }

    /**
     * Null becomes an empty string, so callers can pass or compare the id without null checks.
     */
    private String selfId() {
        String id = actions.selfId();
        return id == null ? "" : id;
    }

    /**
     * Returns the first partner flagged as self, or null; level() then gives 0 and selfName() an
     * empty name.
     */
    private Partner self() {
        for (Partner partner : party.partners()) {
            if (partner.self()) {
                return partner;
            }
        }
        return null;
    }

    private int level() {
        Partner me = self();
        return me == null ? 0 : me.level();
    }

    private String selfName() {
        Partner me = self();
        return me == null ? "" : me.name();
    }

    @Override
    public void dispose() {
        // Releases the gray shader that the constructor loaded.
        if (gray != null) {
            gray.dispose();
        }
    }

    /**
     * Callbacks the host gives the screen: navigation, dialogs and the player's id.
     */
    public interface Actions {
        void back();
        void openShop();
        String selfId();

        /**
         * The screen puts its follow-up step in onProceed and does nothing else after calling
         * confirm.
         */
        void confirm(String question, Runnable onProceed);

        void alert(String text);
    }
}
