package ru.mibevex.ft.adapters.ui.module.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ElementUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.ElementConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.ElementPlan;

/**
 * The elements window. Two tabs: four «Основной элемент» cells (com26..com29) and five «Составной элемент» cells
 * (com30..com34); the composite cell at index 2 sits highest, the outer ones lower. Elements other than the main one
 * unlock once the main element reaches level 20.
 */
public final class ElementWindow extends PackWindow implements Disposable {
    /**
     * Asset bundle name.
     */
    private static final String PACK = "element";

    /**
     * The cell area's left edge and bottom inside the window.
     */
    private static final float CELLS_X = 230f, CELLS_Y = 100f;
    /**
     * Basic tab: cell pitch and the top offsets of the inner and outer cells.
     */
    private static final float CELL_STEP_X = 180f, CELL_TOP_Y = 50f, CELL_BOTTOM_Y = 200f;
    /**
     * Index of the highest cell of the composite tab; the others step down by their distance from it.
     */
    private static final int COMPOSITE_TOP = 2;
    /**
     * Composite cells step 150 across, and each steps 100 down per index away from COMPOSITE_TOP.
     * Indices 0 and 4 get 200, 1 and 3 get 100, and 2 gets 0.
     */
    private static final float COMPOSITE_STEP_X = 150f, COMPOSITE_STEP_Y = 100f;
    /**
     * The energy figure.
     */
    private static final float ENERGY_X = 310f, ENERGY_Y = 42f, ENERGY_WIDTH = 90f;
    /**
     * The captions of the tab buttons: x relative to the button, y relative to its top.
     */
    private static final float CAPTION_DX = -14f, CAPTION_DY = 70.7f, CAPTION_WIDTH = 98.95f;
    /**
     * The avatar: the centre of its feet and its size.
     */
    private static final float AVATAR_FEET_X = 554f + 75f, AVATAR_FEET_Y = 599f;
    private static final float AVATAR_WIDTH = 150f, AVATAR_HEIGHT = 190f;
    /**
     * The back button: layout and colours.
     */
    private static final float BACK_WIDTH = 120f, BACK_TOP_PAD = 16f, BACK_RIGHT_PAD = 24f;
    private static final Color BACK_UP = new Color(0xfac26dff);
    private static final Color BACK_OVER = new Color(0xfecf89ff);
    private static final String BASIC_CAPTION = "Основной элемент";
    private static final String COMPOSITE_CAPTION = "Составной элемент";
    /**
     * Element ids of the basic tab, in grid order.
     */
    private static final int[] BASIC = {26, 27, 28, 29};
    /**
     * Element ids of the composite tab, in grid order.
     */
    private static final int[] COMPOSITE = {30, 31, 32, 33, 34};

    /**
     * The party list.
     */
    private static final float TARGETS_X = 52f, TARGETS_Y = 163f, TARGETS_WIDTH = 151f, TARGETS_HEIGHT = 360f;

    private static final String CAPPED = "Уровень стихии уже наивысший";
    private static final String NO_ENERGY = "Недостаточно энергии элемента";

    private final AvatarActor avatar;
    private final GameDataRepository gameData;
    private final ElementUseCase elements;
    /**
     * Error toasts; may be null.
     */
    private final Consumer<String> alert;

    private final UiLayout.Sprite emblemSprite;
    private final Image emblem;
    private final PackButton basicTab;
    private final PackButton compositeTab;
    private final Label energyLabel;
    private final TargetList targets;
    private final ElementCell[] basicCells = new ElementCell[BASIC.length];
    private final ElementCell[] compositeCells = new ElementCell[COMPOSITE.length];
    private final ShaderProgram gray;
    private Label back;

    private boolean basicTabOpen = true;
    private Partner selected;
    private PlayerStats stats;

    public ElementWindow(UiSkin ui, GameDataRepository gameData, ElementUseCase elements, AssetSource assets,
            Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.avatar = new AvatarActor(assets);
        this.gameData = gameData;
        this.elements = elements;
        this.alert = alert;

        // The emblem of the selected hero's main element; the frame is the hero's job.
        this.emblemSprite = layout.sprite("mainElement");
        // Frame 0 is only a placeholder; refresh() swaps in the selected hero's frame.
        this.emblem = new Image(ui.image(PACK, "mainElement-" + 0));
        emblem.setTouchable(Touchable.disabled);
        emblem.setBounds(Math.round(layout.x("mainElement") + emblemSprite.offsetX()),
                Math.round(layout.y("mainElement") - emblemSprite.offsetY()),
                emblemSprite.width(), emblemSprite.height());
        addActor(emblem);

        basicTab = new PackButton(ui, PACK, layout, "basicBtn", true, () -> showTab(true));
        addActor(basicTab);
        addCaption(ui, "basicBtn", BASIC_CAPTION);

        compositeTab = new PackButton(ui, PACK, layout, "compositeBtn", true, () -> showTab(false));
        addActor(compositeTab);
        addCaption(ui, "compositeBtn", COMPOSITE_CAPTION);

        energyLabel = new GlowLabel("0", ui.skin(), "default");
        energyLabel.setTouchable(Touchable.disabled);
        put(energyLabel, ENERGY_X, ENERGY_Y, ENERGY_WIDTH, energyLabel.getPrefHeight());

        targets = new TargetList(ui, new TargetList.Listener() {
            @Override public void onTarget(ForgeTarget target) {
                showTarget(target);
            }
        }, false, TARGETS_WIDTH, TARGETS_HEIGHT, gameData);
        put(targets, TARGETS_X, TARGETS_Y, TARGETS_WIDTH, TARGETS_HEIGHT);

        // The window owns this shader and shares it with every cell. It may be null, and then
        // locked cells draw in full colour.
        gray = GrayImage.loadShader();

        // One holder for the cells of both tabs; only the children take input.
        Group holder = new Group();
        holder.setTouchable(Touchable.childrenOnly);
        // The holder is sized for the wider composite row, 150 × 4 + 200 = 800. Its height is the
        // largest top offset plus one cell, 200 + 200 = 400.
        float holderWidth = COMPOSITE_STEP_X * (COMPOSITE.length - 1) + ElementCell.SIZE;
        float holderHeight = CELL_BOTTOM_Y + ElementCell.SIZE;
        put(holder, CELLS_X, CELLS_Y, holderWidth, holderHeight);

        // The outer basic cells sit on the bottom line, the inner ones on the top one.
        for (int i = 0; i < BASIC.length; i++) {
            boolean outer = i == 0 || i == BASIC.length - 1;
            // Indices 0 and 3 sit 200 below the holder top, and 1 and 2 sit 50 below it.
            basicCells[i] = addCell(ui, holder, BASIC[i], CELL_STEP_X * i, outer ? CELL_BOTTOM_Y : CELL_TOP_Y);
        }
        for (int i = 0; i < COMPOSITE.length; i++) {
            // This is the distance from the top cell times the step, as in the worked numbers on
            // COMPOSITE_STEP_X.
            float degreeY = Math.abs(i - COMPOSITE_TOP) * COMPOSITE_STEP_Y;
            compositeCells[i] = addCell(ui, holder, COMPOSITE[i], COMPOSITE_STEP_X * i, degreeY);
        }

        // The feet centre at x 629 gives a left edge of 629 - 75 = 554. The feet y is counted from
        // the window top.
        avatar.setBounds(AVATAR_FEET_X - AVATAR_WIDTH / 2f, getHeight() - AVATAR_FEET_Y, AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);

        addBackButton(ui);

        // This fills every cell before any hero or stats arrive. Through refresh it shows energy 0
        // and leaves all buttons disabled.
        showTab(true);
    }

    /**
     * One caption of a tab button: x relative to the button, y relative to the button's top.
     */
    private void addCaption(UiSkin ui, String button, String text) {
        Label caption = new GlowLabel(text, ui.skin(), "default");
        caption.setAlignment(Align.center);
        caption.setTouchable(Touchable.disabled);
        put(caption, layout.x(button) + CAPTION_DX, flashY(button) + CAPTION_DY,
                CAPTION_WIDTH, caption.getPrefHeight());
    }

    private ElementCell addCell(UiSkin ui, Group holder, int elementId, float x, float y) {
        ElementCell cell = new ElementCell(ui, PACK, "com" + elementId, gray, () -> upgrade(elementId));
        // y is counted from the holder's top.
        cell.setBounds(x, holder.getHeight() - y - ElementCell.SIZE, ElementCell.SIZE, ElementCell.SIZE);
        holder.addActor(cell);
        return cell;
    }

    /**
     * Switches the tab: shows one of the two groups of cells and checks the matching tab button.
     */
    private void showTab(boolean basic) {
        basicTabOpen = basic;
        basicTab.setChecked(basic);
        compositeTab.setChecked(!basic);
        for (ElementCell cell : basicCells) {
            cell.setVisible(basic);
        }
        for (ElementCell cell : compositeCells) {
            cell.setVisible(!basic);
        }
        // Both tabs are refreshed, not only the visible one.
        refresh();
    }

    /**
     * The upgrade button of the selected hero's main element on the basic tab; null if no hero is selected or the
     * main element is not among the basic cells.
     */
    public Actor mainElementButton() {
        if (selected == null) {
            return null;
        }
        int main = ElementPlan.mainElement(selected.job());
        for (int i = 0; i < BASIC.length; i++) {
            if (BASIC[i] == main) {
                return basicCells[i].upgradeButton();
            }
        }
        return null;
    }

    public Actor backButton() {
        return back;
    }

    /**
     * Fills the target list with the party's heroes.
     */
    public void showParty(List<Partner> partners) {
        List<ForgeTarget> heroes = new ArrayList<>();
        // A null list gives an empty target list, and null entries are skipped.
        if (partners != null) {
            for (Partner partner : partners) {
                if (partner != null) {
                    heroes.add(ForgeTarget.of(partner, PartnerPlaque.displayName(partner)));
                }
            }
        }
        targets.show(heroes, new ArrayList<>(), 0);
    }

    /**
     * The player's stats, including the element energy.
     */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /** Picking a target in the list: switching to another hero shows the basic tab. */
    private void showTarget(ForgeTarget target) {
        Partner previous = selected;
        selected = target == null ? null : target.partner();
        // Only a switch between two different heroes, compared by roleId, resets to the basic tab.
        // A first pick or a deselect keeps the current tab.
        if (previous != null && selected != null && previous.roleId() != selected.roleId()) {
            showTab(true);
            // showTab already refreshed, so returning here avoids a second refresh.
            return;
        }
        refresh();
    }

    /**
     * Rebuilds the surface from the current {@link #selected} and {@link #stats}.
     */
    private void refresh() {
        // energy() is -1 until stats arrive, so the figure is clamped to 0 for display.
        energyLabel.setText(String.valueOf(Math.max(0, energy())));
        // The hero's job doubles as the emblem frame index. No hero or a job outside the frame
        // range shows frame 0.
        int mainElementId = selected == null ? 0 : selected.job();
        emblem.setDrawable(ui.image(PACK, "mainElement-" + (mainElementId >= 0 && mainElementId < emblemSprite.frames()
                ? mainElementId : 0)));

        showAvatar();
        showCells(BASIC, basicCells);
        showCells(COMPOSITE, compositeCells);
    }

    /**
     * All the cells of one tab at once: level, stars, lock and upgrade button.
     */
    private void showCells(int[] elements, ElementCell[] cells) {
        // This is computed once and shared by every cell of the tab.
        int mainLevel = mainElementLevel();
        for (int i = 0; i < cells.length; i++) {
            int elementId = elements[i];
            ElementConfig element = gameData.element(elementId);
            int level = ElementPlan.level(selected, elementId);
            int star = ElementPlan.star(selected, elementId);
            // With no hero selected, no cell is locked and no upgrade button is enabled.
            boolean locked = selected != null && ElementPlan.locked(element, mainLevel);
            boolean glow = selected != null && ElementPlan.canUpgrade(
                    element, level, gameData.maxElementLevel(), energy(), mainLevel);
            // The upgrade button's enabled state is the glow flag.
            cells[i].show("Lv " + level, star, glow, locked, tooltip(element, level, star, mainLevel));
        }
    }

    /**
     * The level of the selected hero's main element; with no hero, 20.
     */
    private int mainElementLevel() {
        if (selected == null) {
            // 20 is the level the lock note asks the main element to reach.
            return 20;
        }
        return ElementPlan.level(selected, ElementPlan.mainElement(selected.job()));
    }

    /**
     * Element name, or its number if there is no name.
     */
    private String elementName(int elementId) {
        ElementConfig element = gameData.element(elementId);
        // An element with a missing or empty name is shown as "№" followed by its id.
        return element == null || element.name().isEmpty() ? "№" + elementId : element.name();
    }

    /**
     * Tooltip: combat effects with their percentages, the skill level, the upgrade cost, and the lock and cap notes.
     */
    private String tooltip(ElementConfig element, int level, int star, int mainLevel) {
        if (element == null) {
            return "Стихия неизвестна: строки нет в таблицах.";
        }
        StringBuilder text = new StringBuilder(element.name()).append(" (Lv ").append(level).append(')');
        int[] modifiers = element.effects();
        int steps = ElementPlan.steps(level, star);
        // "В бою:" is written only above real effects.
        if (modifiers.length >= 2) {
            text.append("\nВ бою:");
        }
        for (int i = modifiers.length - 2; i >= 0; i -= 2) {
            text.append("\n  ").append(ItemProperties.name(modifiers[i]))
                    .append(" +").append(percent(ElementPlan.percent(modifiers[i + 1], steps, gameData.elementUpgradePct())))
                    .append(" %");
        }
        text.append("\nМожно использовать уровня ").append(level).append(' ').append(element.name()).append(" навык");
        text.append("\nПотребление ").append(ElementPlan.cost(element, level)).append(" энергии элемента");
        if (ElementPlan.locked(element, mainLevel)) {
            text.append('\n').append(lockedText(element.id(), mainLevel));
        }
        if (ElementPlan.capped(level, gameData.maxElementLevel())) {
            text.append("\nДостигнут предел — ").append(gameData.maxElementLevel()).append(" уровень");
        }
        return text.toString();
    }

    /**
     * Hundredths rounded to tenths: 285 → "28.5"; a whole value is printed without ".0".
     */
    private static String percent(long hundredths) {
        // Rounding is half up on tenths: 285 → 29 tenths → "2.9", and 2000 → 200 → "20". Negative
        // input prints "0".
        long tenths = (Math.max(0L, hundredths) + 5L) / 10L;
        return tenths % 10L == 0L ? String.valueOf(tenths / 10L) : tenths / 10L + "." + tenths % 10L;
    }

    /**
     * The note on a locked element.
     */
    private String lockedText(int locked, int mainLevel) {
        // With no hero selected, the main element is looked up for job -1.
        return "Стихия «" + elementName(locked) + "» откроется, когда основная стихия «"
                + elementName(ElementPlan.mainElement(selected == null ? -1 : selected.job()))
                + "» достигнет 20 ур. Сейчас — ур. " + mainLevel + ".";
    }

    private void showAvatar() {
        if (selected == null) {
            avatar.hide();
            return;
        }
        // The avatar comes from the hero's mageId, not from its roleId. An unknown avatar hides
        // the figure.
        AvatarConfig avatarEntity = gameData.avatar(gameData.avatarIdOfRole(selected.mageId()));
        if (avatarEntity == null) {
            avatar.hide();
        } else {
            avatar.show(avatarEntity.idle());
        }
    }

    @Override
    public void dispose() {
        // The cells only borrow the shader, so it is disposed here once.
        avatar.dispose();
        if (gray != null) {
            gray.dispose();
        }
    }

    /**
     * A click on the upgrade button: checks locally and shows a toast on failure, otherwise requests the upgrade.
     */
    private void upgrade(int elementId) {
        if (selected == null) {
            return;
        }
        ElementConfig element = gameData.element(elementId);
        if (element == null) {
            return;
        }
        int mainLevel = mainElementLevel();
        // The checks run in a fixed order: lock, then cap, then energy. Only the first failing
        // reason is toasted, and any other canUpgrade refusal reads as lack of energy.
        if (ElementPlan.locked(element, mainLevel)) {
            say(lockedText(elementId, mainLevel));
            return;
        }
        int level = ElementPlan.level(selected, elementId);
        if (ElementPlan.capped(level, gameData.maxElementLevel())) {
            say(CAPPED);
            return;
        }
        if (!ElementPlan.canUpgrade(element, level, gameData.maxElementLevel(), energy(), mainLevel)) {
            say(NO_ENERGY);
            return;
        }
        // Nothing is refreshed here. New levels and energy show only after showParty or showStats
        // is called again.
        elements.upgrade(selected.roleId(), elementId);
    }

    private void say(String message) {
        // With no alert consumer, a failed check is silent.
        if (alert != null) {
            alert.accept(message);
        }
    }

    private long energy() {
        // -1 marks "no stats yet". canUpgrade gets this value as is.
        return stats == null ? -1L : stats.element();
    }

    /**
     * The bottom-up y of the element's top edge.
     */
    private float flashY(String button) {
        // Layout y runs from the window top to the element's top edge. With height 600, y 100 and
        // element height 40, this gives 460.
        return getHeight() - layout.y(button) - layout.height(button);
    }

    /**
     * The «В город» back button in the top right corner.
     */
    private void addBackButton(UiSkin ui) {
        final Label label = new GlowLabel("В город", ui.skin(), "titleWhite");
        back = label;
        label.setAlignment(Align.center);
        label.setColor(BACK_UP);
        label.setTouchable(Touchable.enabled);
        // This pins the button 24 from the right edge and 16 below the top: x = width - 120 - 24.
        label.setBounds(getWidth() - BACK_WIDTH - BACK_RIGHT_PAD, getHeight() - BACK_TOP_PAD - label.getPrefHeight(),
                BACK_WIDTH, label.getPrefHeight());
        label.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                close();
            }

            @Override public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                // The super calls keep ClickListener's hover and press tracking intact, so
                // clicked() still fires.
                super.enter(event, x, y, pointer, from);
                label.setColor(BACK_OVER);
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                label.setColor(BACK_UP);
            }
        });
        addActor(label);
    }
}
