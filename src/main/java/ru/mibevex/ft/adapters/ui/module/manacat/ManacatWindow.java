/*
 * Builds a fixed-layout scene2d window on top of PackWindow that shows the player's manacat
 * vehicles, their four artifact slots and the spending of enhancement points, all read from a
 * ManacatUseCase. The fields tab and slot hold the window's own selection, and refresh() throws
 * away and rebuilds the vehicle row, the points label, the content area and the status line from
 * that selection and the use case's current state. Clicks on tabs, slot cards or usePart change
 * tab or slot and then call refresh(). Vehicle, ride, install and spend buttons only call into the
 * use case; the window does not call refresh() after them itself.
 */
package ru.mibevex.ft.adapters.ui.module.manacat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.ManacatState;
import ru.mibevex.ft.domain.service.ManacatRules;
import ru.mibevex.ft.domain.usecase.ManacatUseCase;

/** Manacat window with vehicle, artifact and enhancement tabs. */
public final class ManacatWindow extends PackWindow implements Disposable {

    /**
     * Pack name handed to the PackWindow constructor.
     */
    public static final String PACK = "manacatModern";

    /**
     * Tab indices; they double as positions in tabs and TAB_NAMES, so the three must stay in that
     * order.
     */
    public static final int VEHICLES = 0;
    public static final int ARTIFACTS = 1;
    public static final int ENHANCEMENT = 2;

    /**
     * Captions for the tab buttons, indexed by VEHICLES, ARTIFACTS and ENHANCEMENT.
     */
    private static final String[] TAB_NAMES = {
            "Манакаты",
            "Артефакты",
            "Усиление"
    };

    private final ManacatUseCase cars;
    private final GameDataRepository data;
    /**
     * Supplies every drawable, text style and button style the window uses.
     */
    private final ManacatAppearance appearance;
    /**
     * Single avatar actor that is reused across rebuilds: refresh() hides it and overview() shows
     * it again and adds it back when a car exists.
     */
    private final AvatarActor avatar;
    /**
     * Row of vehicle buttons, cleared and refilled on every refresh().
     */
    private final Table vehicles = new Table();
    /**
     * Area that holds the body of the current tab, cleared and refilled on every refresh().
     */
    private final Table content = new Table();
    private final Label points;
    private final Label status;
    /**
     * Sized to the three tab constants; the constructor fills it before refresh() reads it.
     */
    private final TextButton[] tabs = new TextButton[3];

    /**
     * Currently shown tab, one of the three tab constants; showTab keeps it in range.
     */
    private int tab;
    /**
     * Selected artifact slot, 0 to 3, used to index ManacatRules.PARTS and the per-slot text;
     * starts at 0.
     */
    private int slot;

    public ManacatWindow(UiSkin ui, ManacatUseCase cars, GameDataRepository data,
                         AssetSource source, Runnable close) {
        super(ui, PACK, null, close);
        this.cars = cars;
        this.data = data;
        appearance = new ManacatAppearance(ui);
        avatar = new AvatarActor(source);
        // Decorative actors are made untouchable so clicks reach the controls beneath them.
        avatar.setTouchable(Touchable.disabled);

        Image frame = new Image(appearance.frame());
        frame.setTouchable(Touchable.disabled);
        // put() places actors at fixed window coordinates; the frame is added first so later
        // actors draw above it.
        put(frame, 0, 18, 870, 532);

        Table title = panel();
        title.setBackground(appearance.title());
        title.pad(0);
        title.add(label("Магомобиль", 24, ManacatAppearance.GOLD)).grow();
        put(title, 285, 6, 300, 42);

        Button exit = new Button(ui.skin(), "close");
        exit.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) { close(); }
        });
        exit.setName("manacat-close");
        put(exit, 824, 29, 26, 26);

        Table navigation = new Table();
        // Each tab is 266 wide with an 8 gap after the first two, so 3 × 266 + 2 × 8 = 814, which
        // matches the width given to the navigation row.
        for (int item = 0; item < tabs.length; item++) {
            // Copy of the loop index for the lambda, since the loop variable itself changes.
            int target = item;
            tabs[item] = button(TAB_NAMES[item], false, () -> showTab(target));
            tabs[item].setName("manacat-tab-" + item);
            navigation.add(tabs[item]).width(266).height(36).padRight(item == 2 ? 0 : 8);
        }
        put(navigation, 28, 65, 814, 36);

        vehicles.left();
        // The vehicle row spans 28 to 544 and the points label 548 to 842, sharing the same
        // 814-wide band as the tabs.
        put(vehicles, 28, 115, 516, 28);
        points = label("", 14, ManacatAppearance.IVORY);
        points.setName("manacat-points");
        points.setAlignment(Align.right);
        put(points, 548, 115, 294, 28);

        content.top().left();
        // childrenOnly lets the empty parts of the content area pass clicks through while its
        // buttons still receive them.
        content.setTouchable(Touchable.childrenOnly);
        put(content, 28, 159, 814, 338);
        status = label("", 12, ManacatAppearance.MUTED);
        status.setName("manacat-status");
        status.setAlignment(Align.left);
        put(status, 34, 505, 802, 26);
        // Runs last because it reads tabs, points, status and content, which must all exist by
        // then.
        refresh();
    }

    public int selectedTab() { return tab; }

    public int selectedSlot() { return slot; }

    /**
     * Out-of-range indices are ignored and leave the current tab unchanged.
     */
    public void showTab(int index) {
        if (index < 0 || index >= tabs.length) return;
        tab = index;
        refresh();
    }

    /** Opens the artifacts tab with the slot of the given part selected. */
    public void usePart(Item part) {
        // A null part, or one for which ManacatRules.slot returns a negative value, keeps the
        // current slot; the artifacts tab is opened either way.
        int usedSlot = part == null ? -1 : ManacatRules.slot(part.itemId());
        if (usedSlot >= 0) slot = usedSlot;
        showTab(ARTIFACTS);
    }

    /**
     * Rebuilds the whole view from scratch, so it is safe to call repeatedly; listeners on the
     * replaced actors are dropped along with them.
     */
    public void refresh() {
        for (int item = 0; item < tabs.length; item++) tabs[item].setChecked(tab == item);
        ManacatState state = cars.state();
        vehicles.clearChildren();
        if (state != null) {
            // One button per car in the state; the first model gets a narrower button (164 instead
            // of 225).
            for (ManacatState.Car value : state.cars) {
                TextButton option = button(ManacatRules.name(value.model), false,
                        () -> cars.select(value.model));
                option.setName("manacat-vehicle-" + value.model);
                option.setChecked(cars.selected() == value.model);
                // While the use case reports busy, vehicle switching is blocked.
                option.setDisabled(cars.busy());
                vehicles.add(option).width(value.model == 0 ? 164 : 225)
                        .height(28).padRight(8);
            }
        }
        // When state is null or has no cars, a placeholder message fills the row instead of
        // buttons.
        if (state == null || state.cars.isEmpty()) {
            vehicles.add(label(state == null ? "Ожидание состояния…"
                    : "Нет активированных манакатов", 14, ManacatAppearance.MUTED))
                    .width(510).height(28).left();
        }
        points.setText("Очки усиления: " + (state == null ? "—" : state.points));
        content.clearChildren();
        // Hidden before the content is rebuilt so a previously shown vehicle does not linger on
        // other tabs.
        avatar.hide();

        // The locked notice takes precedence over every tab, so tab selection has no visible
        // effect until the use case reports unlocked.
        if (!cars.unlocked()) {
            Table locked = panel();
            locked.add(label("Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.",
                    18, ManacatAppearance.GOLD)).width(690).pad(42);
            content.add(locked).size(814, 338);
        } else if (tab == VEHICLES) {
            overview();
        } else if (tab == ARTIFACTS) {
            artifacts();
        } else {
            enhancement();
        }
        status.setText(cars.message());
        // Content was rebuilt after the last layout, so its hierarchy is marked for relayout.
        content.invalidateHierarchy();
    }

    /**
     * Vehicles tab: a left panel with the vehicle's name and idle animation and a right panel with
     * stats, installed parts and the ride button.
     */
    private void overview() {
        ManacatState.Car car = cars.car();
        Table art = panel();
        art.add(label(car == null ? "Ваш транспорт" : ManacatRules.name(car.model),
                20, ManacatAppearance.GOLD)).width(394).height(32).padTop(4).row();
        if (car == null) {
            art.add(label("Используйте карточку транспорта\nв обычном инвентаре.",
                    16, ManacatAppearance.MUTED)).size(394, 258);
        } else {
            // The vehicle's model is mapped to a role, the role to an avatar id, and that id to an
            // avatar config; when no config is found the avatar stays hidden but keeps its space.
            AvatarConfig avatarConfig = data.avatar(data.avatarIdOfRole(ManacatRules.role(car.model)));
            if (avatarConfig != null) avatar.show(avatarConfig.idle());
            art.add(avatar).size(394, 258).padBottom(8);
        }
        content.add(art).size(438, 338).padRight(16);

        Table info = panel();
        info.top();
        info.defaults().left();
        info.add(label(car == null ? "Транспорт ещё не активирован" : "Характеристики",
                20, ManacatAppearance.GOLD, Align.left)).width(324).height(43).row();
        if (car == null) {
            info.add(label("Карточка манаката доступна в магазине гильдии. Используйте её из сумки, чтобы активировать транспорт.",
                            14, ManacatAppearance.IVORY, Align.left)).width(324).height(140).row();
        } else {
            // Speed bonus is derived from the level in slot 1.
            info.add(stat("Скорость передвижения", "+" + ManacatRules.speedBonus(car.level(1)) + "%"))
                    .width(324).height(34).row();
            info.add(stat("Установлено артефактов", installed(car) + " / 4"))
                    .width(324).height(34).row();
            Table installedItems = new Table();
            // Four icons for the four parts, each drawn as installed when its slot level is above
            // 0.
            for (int item = 0; item < 4; item++) {
                installedItems.add(icon(data.item(ManacatRules.PARTS[item]), level(item) > 0))
                        .size(64).padRight(item == 3 ? 0 : 15);
            }
            info.add(installedItems).width(324).height(84).row();
        }
        // The label reads "leave" only when a car exists and the active model equals the selected
        // one; otherwise it offers to board.
        TextButton ride = button(car != null && cars.state().activeModel == cars.selected()
                ? "Выйти из транспорта" : "Сесть в транспорт", true, cars::ride);
        ride.setName("manacat-ride");
        ride.setDisabled(!cars.canRide());
        info.add(ride).size(324, 38).padTop(8).row();
        info.add(label("Установите детали из сумки на вкладке «Артефакты».",
                12, ManacatAppearance.MUTED, Align.left)).width(324).height(48);
        content.add(info).size(360, 338);
    }

    /**
     * Two-column stat row: a 246-wide name on the left and a 78-wide value on the right, 324 in
     * all to fit the info panel.
     */
    private Table stat(String name, String value) {
        Table row = new Table();
        row.add(label(name, 14, ManacatAppearance.IVORY, Align.left)).size(246, 34).left();
        row.add(label(value, 18, ManacatAppearance.GOLD, Align.right)).size(78, 34).right();
        return row;
    }

    /**
     * Artifacts tab: the 2×2 slot grid on the left and, on the right, details and the install
     * action for the selected slot.
     */
    private void artifacts() {
        content.add(artifactGrid()).size(484, 338).padRight(16);
        Table detail = panel();
        detail.top();
        ItemConfig item = data.item(ManacatRules.PARTS[slot]);
        Label name = label(item == null ? "Артефакт" : item.name(), 18, ManacatAppearance.GOLD, Align.left);
        name.setName("manacat-artifact-name");
        detail.add(name).width(278).height(44).row();
        Label description = label(ManacatRules.description(slot), 14, ManacatAppearance.IVORY, Align.left);
        description.setName("manacat-artifact-description");
        detail.add(description).width(278).height(84).row();
        int level = level(slot);
        // With nothing installed, the effect shown is that of level 1, because Math.max raises
        // level 0 to 1.
        Label progression = label((level == 0 ? "На 1-м уровне: "
                : "Уровень " + level + ": ") + ManacatRules.effect(slot, Math.max(1, level)),
                12, ManacatAppearance.GOLD, Align.left);
        progression.setName("manacat-artifact-effect");
        detail.add(progression).width(278).height(48).row();
        // An empty refusal string means installation is allowed; any other text is shown to the
        // player and disables the install button.
        String refusal = cars.partRefusal(slot);
        Label availability = label(refusal.isEmpty() ? "Расходуется 1 артефакт из сумки."
                        : refusal, 12, ManacatAppearance.MUTED, Align.left);
        availability.setName("manacat-artifact-availability");
        detail.add(availability).width(278).height(40).row();
        TextButton install = button(level == 0 ? "Установить артефакт"
                : "Улучшить артефактом (+1)", true, () -> cars.usePart(cars.part(slot)));
        install.setName("manacat-install");
        install.setDisabled(!refusal.isEmpty());
        detail.add(install).size(278, 36).padBottom(8).row();
        TextButton next = button("Перейти к усилению", true, () -> showTab(ENHANCEMENT));
        next.setName("manacat-open-enhancement");
        detail.add(next).size(278, 36);
        content.add(detail).size(314, 338);
    }

    /**
     * Enhancement tab: the same slot grid plus the current and next effect of the selected slot
     * and the button that spends one point.
     */
    private void enhancement() {
        content.add(artifactGrid()).size(484, 338).padRight(16);
        Table detail = panel();
        int level = level(slot);
        ItemConfig item = data.item(ManacatRules.PARTS[slot]);
        detail.add(label(item == null ? "Артефакт" : item.name(), 18, ManacatAppearance.GOLD))
                .width(278).height(34).row();
        detail.add(icon(item, level > 0)).size(56).pad(4).row();
        detail.add(label("Уровень " + level + " / 100", 14, ManacatAppearance.GOLD))
                .width(278).height(26).row();
        // Effect captions indexed by slot, so there must be exactly four.
        String[] view = {"Урон отряда / магии манаката", "Скорость транспорта",
                "Защита каждого бойца", "Дополнительный выстрел"};
        detail.add(label(view[slot], 14, ManacatAppearance.IVORY)).width(278).height(28).row();
        // Slot 0 shows two percentages at once, hence its smaller font.
        Label current = label(level == 0 ? "—" : effectValue(slot, level), slot == 0 ? 14 : 18,
                ManacatAppearance.IVORY);
        current.setName("manacat-current-effect");
        // No next value is shown when nothing is installed or when the level is at the cap of 100.
        Label next = label(level == 0 || level == 100 ? "—" : effectValue(slot, level + 1),
                slot == 0 ? 14 : 18, ManacatAppearance.GREEN);
        next.setName("manacat-next-effect");
        Table comparison = new Table();
        comparison.add(current).size(118, 36);
        comparison.add(label("»", 18, ManacatAppearance.GOLD)).size(22, 36);
        comparison.add(next).size(118, 36);
        detail.add(comparison).width(278).height(36).row();
        // At level 100 or 0 the state message wins; otherwise a per-slot hint is chosen.
        String note = level == 100 ? "Достигнут максимальный уровень"
                : level == 0 ? "Сначала установите артефакт из сумки"
                : slot == 0 ? "Урон отряда / магии манаката"
                : slot == 1 ? "Включая базовые +10%"
                : slot == 2 ? "От собственной защиты каждого бойца"
                : "+25 энергии за раунд; 100 — выстрел";
        detail.add(label(note, 12, ManacatAppearance.MUTED)).width(278).height(30).row();
        TextButton spend = button("Усилить за 1 очко", true, () -> cars.spend(slot));
        spend.setName("manacat-upgrade");
        // Whether a point may be spent on this slot is left entirely to the use case.
        spend.setDisabled(!cars.canSpend(slot));
        detail.add(spend).size(278, 36).padTop(8).row();
        detail.add(label("Реликвия ТМ из инвентаря даёт 1 очко после подтверждения.",
                12, ManacatAppearance.MUTED)).width(278).height(43);
        content.add(detail).size(314, 338);
    }

    /**
     * Formats a slot's effect at a level: slot 0 as "squad / magic" percentages, slot 1 as the
     * speed bonus with a % sign, slots 2 and 3 as ManacatRules.percent of the bonus.
     */
    private static String effectValue(int slot, int level) {
        int value = ManacatRules.bonus(slot, level);
        if (slot == 0) {
            return ManacatRules.percent(value) + " / " + ManacatRules.percent(ManacatRules.magicBonus(level));
        }
        return slot == 1 ? ManacatRules.speedBonus(level) + "%"
                : ManacatRules.percent(value);
    }

    /**
     * Builds a new 2×2 grid of slot cards on each call; the card for the selected slot is drawn
     * checked.
     */
    private Table artifactGrid() {
        Table result = new Table();
        for (int item = 0; item < 4; item++) {
            int target = item;
            ItemConfig part = data.item(ManacatRules.PARTS[item]);
            int level = level(item);
            // Each card gets its own style, with the hover image the same as the checked one.
            Button.ButtonStyle style = new Button.ButtonStyle();
            style.up = appearance.card(false);
            style.checked = appearance.card(true);
            style.over = appearance.card(true);
            Button card = new Button(style);
            card.setName("manacat-slot-" + item);
            card.setChecked(slot == item);
            card.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    // Clicking a card only changes the selection and rebuilds; it does not touch
                    // the use case.
                    slot = target;
                    refresh();
                }
            });
            card.add(icon(part, level > 0)).size(52).padTop(9).row();
            card.add(label(part == null ? "Артефакт" : part.name(), 14, ManacatAppearance.IVORY))
                    .size(218, 30).row();
            card.add(label(level == 0 ? "Пустой слот" : "Уровень " + level + " / 100",
                    14, ManacatAppearance.GOLD)).size(218, 23).row();
            card.add(label(level == 0 ? "Артефакт не установлен" : ManacatRules.effect(item, level),
                    12, ManacatAppearance.MUTED)).size(218, 35).padBottom(5);
            // Cards 0 and 1 get bottom padding and even-numbered cards right padding, giving 238 +
            // 8 + 238 = 484, the width the tabs reserve for the grid.
            result.add(card).size(238, 165).padBottom(item < 2 ? 8 : 0).padRight(item % 2 == 0 ? 8 : 0);
            // Ends a row after each odd index, so slots 0–1 form the top row and 2–3 the bottom.
            if (item % 2 == 1) result.row();
        }
        return result;
    }

    /**
     * Reports level 0 for every slot when there is no current car, so the tabs then show empty
     * slots.
     */
    private int level(int target) {
        return cars.car() == null ? 0 : cars.car().level(target);
    }

    /**
     * Counts slots with a level above 0, giving a value from 0 to 4.
     */
    private static int installed(ManacatState.Car car) {
        int result = 0;
        for (int item = 0; item < 4; item++) if (car.level(item) > 0) result++;
        return result;
    }

    /**
     * Standard background panel with 16 padding; childrenOnly lets its controls receive clicks
     * while the panel itself does not.
     */
    private Table panel() {
        Table result = new Table();
        result.setBackground(appearance.panel());
        result.pad(16);
        result.setTouchable(Touchable.childrenOnly);
        return result;
    }

    /**
     * Layers, bottom to top: slot background, the item icon inset by 5, then the slot frame;
     * background and frame change with installed.
     */
    private Stack icon(ItemConfig item, boolean installed) {
        Stack result = new Stack();
        result.setTouchable(Touchable.disabled);
        result.add(new Image(appearance.slot(installed)));
        if (item != null) {
            Image image = new Image(ui.icon("item", item.icon()));
            image.setScaling(Scaling.fit);
            // Parts that are not installed are drawn as a faint tinted silhouette at 25% opacity.
            if (!installed) image.setColor(.72f, .65f, .51f, .25f);
            Table inset = new Table();
            inset.add(image).grow().pad(5);
            result.add(inset);
        }
        result.add(new Image(appearance.slotFrame(installed)));
        return result;
    }

    private Label label(String value, int size, Color color) {
        return label(value, size, color, Align.center);
    }

    private Label label(String value, int size, Color color, int align) {
        Label result = new Label(value, appearance.text(size, color));
        // Sizes below 14 are scaled down; for 12 this gives 12 × 0.5 / 14 ≈ 0.43.
        if (size < 14) result.setFontScale(size * .5f / 14f);
        result.setWrap(true);
        result.setAlignment(align);
        // Labels never take input, so clicks on a button's caption reach the button.
        result.setTouchable(Touchable.disabled);
        return result;
    }

    private TextButton button(String value, boolean primary, Runnable action) {
        TextButton result = new TextButton(value, appearance.button(primary, 14));
        result.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // A disabled button still passes clicks to listeners added with addListener, so
                // this check is what keeps disabled actions from running.
                if (!result.isDisabled()) action.run();
            }
        });
        return result;
    }

    /**
     * Only the avatar actor is released here.
     */
    @Override
    public void dispose() {
        avatar.dispose();
    }
}
