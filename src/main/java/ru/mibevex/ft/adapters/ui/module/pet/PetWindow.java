/*
 * Builds the pet window: a clickable list of the player's pets on the left, and details for the
 * selected pet, such as portrait, stats with next-level growth, experience bar, star hearts, skill
 * icons, wing item and three feeding modes. All pet data is read from PetUseCase and
 * GameDataRepository, and refresh() redraws everything from them. Callers push the player's stats
 * and bag contents in through showStats(PlayerStats) and showBag. Each frame, act polls the
 * free-feed credits and drives the silver-feed hold listener. The state and feed buttons call
 * PetUseCase, sometimes after a confirm prompt, and the wing-level button opens a PetWingPanel
 * that is created on first use and then reused.
 */
package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetTrainConfig;
import ru.mibevex.ft.domain.entity.PetWing;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.PetAppearance;
import ru.mibevex.ft.domain.service.PetFeeding;

public final class PetWindow extends PackWindow {
    private static final String PACK = "pet";
    private static final float CLOSE_X = 672f;
    private static final float CLOSE_Y = 25f;
    private static final float LIST_X = 70f;
    private static final float LIST_Y = 125f;
    private static final float AVATAR_X = 310f;
    /**
     * Measured from the window top: the constructor puts the avatar's bottom edge at getHeight() -
     * 285.
     */
    private static final float AVATAR_FEET_Y = 285f;
    private static final float AVATAR_WIDTH = 140f;
    private static final float AVATAR_HEIGHT = 150f;
    private static final float EXP_BAR_X = 270f;
    private static final float EXP_BAR_Y = 335f;
    private static final float HEART_X = 275f;
    private static final float HEART_Y = 317f;
    private static final float HEART_STEP = 35f;
    private static final float SKILL_X = 444f;
    private static final float SKILL_Y = 242f;
    private static final float SKILL_STEP = 45f;
    private static final float SKILL_SIZE = 40f;
    private static final int SKILL_SLOTS = 4;
    private static final float FLY_ITEM_X = 358f;
    private static final float FLY_ITEM_Y = 65f;
    private static final float FLY_ITEM_SIZE = 46f;
    /**
     * Item id whose num values showBag adds up into the feather count passed to the wing panel.
     */
    private static final int FEATHER_ITEM = 462;
    private static final float SILVER_X = 52f;
    private static final float GOLD_X = 142f;
    private static final float PURSE_Y = 66f;
    /** Подъём подписей над их местом в разметке. */
    private static final float BASELINE_LIFT = 4f;
    private static final Color NAME_COLOR = new Color(1f, 0.8f, 0f, 1f);

    /** Строки питомцев. */
    private final Group list = new Group();
    /**
     * Kept in the same order as pets.pets(); rebuildList and sameOrder compare them index by index
     * through petId.
     */
    private final List<PetRow> rows = new ArrayList<>();
    private final List<Image> hearts = new ArrayList<>();
    private final List<Image> skills = new ArrayList<>();
    private final Image flyItem = new Image();
    /** Текущие статы и их значения на следующем уровне. */
    private final Label[] now = new Label[5];
    private final Label[] next = new Label[5];
    private final Label[] costText = new Label[3];
    private final Label[] leftText = new Label[3];
    /**
     * Free-credit counts last drawn by showFeeding; act compares them with the current counts and
     * redraws when either differs. They stay -1 until showFeeding first runs.
     */
    private int displayedFreeFeed = -1;
    private int displayedGoldFreeFeed = -1;
    /** Кнопки кормления: серебро, золото, onekey. */
    private final PackButton[] feedButtons = new PackButton[3];
    /**
     * Listener attached only to the silver feed button, given a nanoTime clock and feed(0) as its
     * action; act calls update on it each frame while the window is visible, and
     * cancelSilverFeeding releases its touch.
     */
    private final SilverFeedHold silverFeedHold = new SilverFeedHold(System::nanoTime, () -> feed(0));

    /**
     * -1 means no explicit choice; selected() then falls back to the first pet, and refresh stores
     * the id of the pet actually shown.
     */
    private int selectedId = -1;
    /**
     * Null until showStats is called; silver, gold and player level are then read as 0.
     */
    private PlayerStats stats;
    /**
     * -1 until a type-0 bag has been seen, so toggleWingPanel only forwards a count that has
     * really been computed.
     */
    private int feathers = -1;

    private final AvatarActor avatar;
    private final AssetSource assets;
    private final PetExpBar expBar;
    private final Label nameText;
    private final Label flyStageText;
    private final Label expText;
    private final PetMoney silverText;
    private final PetMoney goldText;
    private final Label freeFeedText;
    private final PackButton showButton;
    private final PackButton hideButton;
    private final PackButton fightButton;
    private final PackButton readyButton;
    private final PackButton flyButton;
    private final PackButton landButton;
    private final PackButton wingButton;
    private final PetUseCase pets;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    /**
     * Created lazily by toggleWingPanel and reused afterwards; it counts as open while it has a
     * parent.
     */
    private PetWingPanel wingPanel;

    /**
     * Actors are created before the final refresh(), so the first fill finds every label, slot and
     * button in place.
     */
    public PetWindow(UiSkin ui, PetUseCase pets, GameDataRepository gameData, AssetSource assets,
                     ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, onClose);
        this.avatar = new AvatarActor(assets);
        this.assets = assets;
        this.pets = pets;
        this.gameData = gameData;
        this.confirm = confirm;
        // Касания получают только строки списка.
        list.setTouchable(Touchable.childrenOnly);
        put(list, LIST_X, LIST_Y, 86f, 195f);

        // The x offset of 70 is half of AVATAR_WIDTH, so the 140-wide avatar spans 240..380 and is
        // centred on AVATAR_X = 310.
        avatar.setBounds(AVATAR_X - 70f, getHeight() - AVATAR_FEET_Y, AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        expBar = PetExpBar.window(ui, PACK);
        put(expBar, EXP_BAR_X, EXP_BAR_Y, expBar.getWidth(), expBar.getHeight());

        // Ten hearts at x = 275 + 35·i, from 275 up to 590, all starting unlit as "heart-1";
        // showStars lights the first N.
        for (int i = 0; i < 10; i++) {
            Image heart = new Image(ui.image(PACK, "heart-1"));
            heart.setTouchable(Touchable.disabled);
            put(heart, HEART_X + HEART_STEP * i, HEART_Y, 24f, 23f);
            hearts.add(heart);
        }
        // Four slots 45 apart (x 444, 489, 534, 579). They stay untouchable and empty until
        // showSkills gives them a skill.
        for (int i = 0; i < SKILL_SLOTS; i++) {
            Image slot = new Image();
            slot.setName("pet-skill-" + i);
            slot.setTouchable(Touchable.disabled);
            put(slot, SKILL_X + SKILL_STEP * i, SKILL_Y, SKILL_SIZE, SKILL_SIZE);
            skills.add(slot);
        }
        flyItem.setTouchable(Touchable.disabled);
        put(flyItem, FLY_ITEM_X, FLY_ITEM_Y, FLY_ITEM_SIZE, FLY_ITEM_SIZE);
        nameText = raised(label(ui, "titleWhite"), "petNameTxt");
        nameText.setAlignment(Align.center);
        nameText.setColor(NAME_COLOR);
        nameText.setEllipsis(true);
        flyStageText = label(ui, "default");
        flyStageText.setColor(1f, 0f, 0f, 1f);
        raised(flyStageText, "flyStageTxt");
        expText = raised(label(ui, "default"), "petExpNumTxt");
        expText.setAlignment(Align.center);
        Label expCaption = raised(label(ui, "default"), "petExpTxt");
        expCaption.setAlignment(Align.right);
        expCaption.setText("Опыт");
        silverText = purse(ui, "iconSilver", SILVER_X);
        goldText = purse(ui, "iconGold", GOLD_X);
        String[] nowNames = {"nowHpTxt", "nowAtkTxt", "nowDefTxt", "nowSpeedTxt", "nowUnitTxt"};
        String[] nextNames = {"addHpTxt", "addAtkTxt", "addDefTxt", "addSpeedTxt", "addUnitTxt"};
        // The index order hp, attack, defence, speed, unit must match the current and grow arrays
        // built in showStats.
        for (int i = 0; i < now.length; i++) {
            now[i] = raised(label(ui, "default"), nowNames[i]);
            next[i] = raised(label(ui, "default"), nextNames[i]);
            next[i].setColor(0f, 1f, 0.6f, 1f);
        }
        String[] costNames = {"silverCostTxt", "goldCostTxt", "onekeyCostTxt"};
        String[] leftNames = {"sliverTrainTxt", "goldTrainTxt", "onekeyTrainTxt"};
        // The index is the feed mode 0..2, matching feedButtons and gameData.petTrain(mode).
        for (int i = 0; i < 3; i++) {
            costText[i] = raised(label(ui, "default"), costNames[i]);
            leftText[i] = raised(label(ui, "default"), leftNames[i]);
            leftText[i].setColor(1f, 0.8f, 0f, 1f);
            leftText[i].setAlignment(Align.center);
        }
        String[] feedNames = {"sliverBtn", "goldBtn", "onekeyBtn"};
        freeFeedText = label(ui, "default");
        freeFeedText.setName("pet-free-feeds");
        freeFeedText.setColor(0.4f, 1f, 0.65f, 1f);
        // Positioned with fixed bounds rather than through a layout element, and filled only by
        // showFeeding.
        freeFeedText.setBounds(245f, 17f, 415f, 18f);
        addActor(freeFeedText);
        // Серебряное кормление идёт через удержание кнопки, остальные по клику.
        for (int kind = 0; kind < feedNames.length; kind++) {
            // The loop variable is copied into a final local so each button's lambda captures its
            // own mode.
            final int mode = kind;
            boolean throttled = kind == 0;
            feedButtons[kind] =
                new PackButton(ui, PACK, layout, feedNames[kind], false, throttled ? null : () -> feed(mode));
            if (throttled) feedButtons[kind].addListener(silverFeedHold);
            feedButtons[kind].setName("pet-feed-" + kind);
            addActor(feedButtons[kind]);
        }

        // Show and hide act on the player-wide map flag with no pet id; the other state buttons go
        // through withPet, so they do nothing when there are no pets.
        showButton = stateButton(ui, "petShowBtn", () -> pets.setShown(true));
        hideButton = stateButton(ui, "petHideBtn", () -> pets.setShown(false));
        fightButton = stateButton(ui, "petFightBtn", () -> withPet(pet -> pets.setFight(pet.id(), true)));
        readyButton = stateButton(ui, "petReadyBtn", () -> withPet(pet -> pets.setFight(pet.id(), false)));
        flyButton = stateButton(ui, "petFlyBtn", () -> withPet(pet -> pets.setFlying(pet.id(), true)));
        landButton = stateButton(ui, "petunFlyBtn", () -> withPet(pet -> pets.setFlying(pet.id(), false)));
        wingButton = stateButton(ui, "wingLvBtn", this::toggleWingPanel);
        wingButton.setName("pet-wings-open");

        addClose(CLOSE_X, CLOSE_Y);
        refresh();
    }

    private PackButton stateButton(UiSkin ui, String element, Runnable action) {
        PackButton button = new PackButton(ui, PACK, layout, element, false, action);
        addActor(button);
        return button;
    }

    private static Label label(UiSkin ui, String style) {
        Label label = new GlowLabel("", ui.skin(), style);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private PetMoney purse(UiSkin ui, String icon, float x) {
        PetMoney counter = new PetMoney(ui, ui.image("common", icon), 9);
        // Both coordinates are rounded to whole units; for example, y = round(height - 66 - 20)
        // puts the counter 20 units below the purse line.
        counter.setPosition(Math.round(x), Math.round(getHeight() - PURSE_Y - 20f));
        addActor(counter);
        return counter;
    }

    /**
     * Positions the label from the named layout element, then moves it up by BASELINE_LIFT.
     */
    private Label raised(Label label, String element) {
        place(label, element);
        label.setY(label.getY() + BASELINE_LIFT);
        return label;
    }

    /**
     * Runs the action only when selected() resolves a pet, so button handlers stay silent when the
     * list is empty.
     */
    private void withPet(Consumer<Pet> action) {
        Pet pet = selected();
        if (pet != null) action.accept(pet);
    }

    /**
     * If the stored id no longer resolves to a pet (-1 or a removed pet), the first pet in the
     * list is used; returns null only when the player has no pets.
     */
    private Pet selected() {
        Pet pet = pets.pet(selectedId);
        if (pet != null) return pet;
        List<Pet> all = pets.pets();
        return all.isEmpty() ? null : all.get(0);
    }

    public void refresh() {
        List<Pet> all = pets.pets();
        Pet pet = selected();
        // The hold is cancelled when nothing is selected or the fallback picked a different pet,
        // so a held silver button never keeps feeding another pet.
        if (pet == null || pet.id() != selectedId) cancelSilverFeeding();
        selectedId = pet == null ? -1 : pet.id();
        rebuildList(all);
        showPet(pet);
        // Открытая панель крыльев обновляется вместе с окном.
        if (wingPanel != null && wingPanel.hasParent()) wingPanel.show(pet, pet == null ? null : pets.wing(pet.id()));
    }

    private void rebuildList(List<Pet> all) {
        // Rows are rebuilt only when the count or the id order changed; otherwise the existing
        // rows and listeners are kept. sameOrder can index rows safely because the size check runs
        // first.
        if (rows.size() != all.size() || !sameOrder(all)) {
            list.clearChildren();
            rows.clear();
            for (int i = 0; i < all.size(); i++) {
                Pet pet = all.get(i);
                PetConfig config = gameData.pet(pet.entId());
                Drawable icon = config == null ? null : ui.icon("role", config.icon());
                PetRow row =
                    new PetRow(
                        ui,
                        PACK,
                        pet.id(),
                        icon,
                        ui.image("common", "fight"),
                        ui.image("common", "roleSelect"));
                // Rows stack downward: the first sits 67 below the group's top and each next one
                // is 65 lower.
                row.setPosition(0f, list.getHeight() - 67f - 65f * i);
                final int petId = pet.id();
                row.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The click reaches select through the captured id, not the row index,
                            // so it stays correct if the order later changes.
                            select(petId);
                        }
                    });
                list.addActor(row);
                rows.add(row);
            }
        }
        // The fight and selection flags are refreshed on every call, including when the rows were
        // reused.
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).inFight(all.get(i).inFight());
            rows.get(i).selected(all.get(i).id() == selectedId);
        }
    }

    private boolean sameOrder(List<Pet> all) {
        for (int i = 0; i < all.size(); i++) if (rows.get(i).petId() != all.get(i).id()) return false;
        return true;
    }

    public void select(int petId) {
        // Switching to another pet cancels an active silver hold before the redraw.
        if (petId != selectedId) cancelSilverFeeding();
        selectedId = petId;
        refresh();
    }

    private void showPet(Pet pet) {
        boolean has = pet != null;
        Actor[] buttons = {showButton, hideButton, fightButton, readyButton, flyButton, landButton, wingButton};
        // All state buttons are hidden first; showStateButtons re-shows the right ones, and in the
        // empty case they stay hidden.
        for (Actor button : buttons) button.setVisible(false);
        for (PackButton feedButton : feedButtons) feedButton.setVisible(has);
        if (!has) {
            freeFeedText.setText("");
            nameText.setText("");
            expText.setText("");
            flyStageText.setText("");
            avatar.hide();
            expBar.ratio(0f);
            showStars(0);
            showSkills(null);
            return;
        }
        PetConfig config = gameData.pet(pet.entId());
        showName(pet, config);
        showAvatar(pet, config);
        showStats(pet, config);
        showExperience(pet);
        showStars(pet.stars());
        showSkills(pet);
        showFlyItem(pet, config);

        showStateButtons(pet);
        showFeeding(pet);
    }

    private void showName(Pet pet, PetConfig config) {
        String name = config == null ? "" : config.name();
        // Step 0 omits the stage; for example, step 2 with 3 stars gives "<name> 2 Этап 3 Звезда".
        nameText.setText(
            pet.step() == 0
                ? name + " " + pet.stars() + " Звезда"
                : name + " " + pet.step() + " Этап " + pet.stars() + " Звезда");
    }

    private void showAvatar(Pet pet, PetConfig config) {
        PetWing wing = pets.wing(pet.id());
        // The wing step is looked up by the pet's species id and current wing level; it is null
        // when the pet has no wing record.
        PetWingStep wingStep = wing == null ? null : gameData.petWingStep(pet.entId(), wing.level());
        int avatarId = PetAppearance.avatarId(config, pet.wingsUnlocked(), wingStep);
        AvatarConfig appearance = gameData.avatar(avatarId);
        // A missing avatar config hides the portrait instead of showing a stale one.
        if (appearance == null) avatar.hide();
        else avatar.show(appearance.idle());
    }

    private void showStats(Pet pet, PetConfig config) {
        int[] current = {pet.hp(), pet.attack(), pet.defence(), pet.speed(), pet.unit()};
        // Without a species config, every growth value stays 0 for the preview.
        int[] grow = new int[5];
        if (config != null) {
            grow[0] = config.hpGrow();
            grow[1] = config.actGrow();
            grow[2] = config.defGrow();
            grow[3] = config.speedGrow();
            grow[4] = config.unitGrow();
        }
        // A positive max experience for the pet's level entry is taken to mean that a next level
        // exists for the growth preview.
        boolean hasNextLevel = gameData.petMaxExp(pet.lvEntId()) > 0;
        for (int i = 0; i < now.length; i++) {
            now[i].setText(String.valueOf(current[i]));
            next[i].setText(String.valueOf(PetFeeding.nextLevelStat(grow[i], current[i], hasNextLevel)));
        }
    }

    private void showExperience(Pet pet) {
        int max = gameData.petMaxExp(pet.lvEntId());
        expText.setText(pet.exp() + "/" + max);
        // The ratio is exp/max, for example 30/120 gives 0.25; a max of 0 or less gives an empty
        // bar instead of dividing by zero.
        expBar.ratio(max <= 0 ? 0f : (float) pet.exp() / max);
    }

    private void showStars(int lit) {
        for (int i = 0; i < hearts.size(); i++) {
            hearts.get(i).setDrawable(ui.image(PACK, i < lit ? "heart-0" : "heart-1"));
        }
    }

    private void showSkills(Pet pet) {
        int[] skillIds = pet == null ? new int[0] : pet.skillIds();
        for (int i = 0; i < skills.size(); i++) {
            SkillConfig skill = i < skillIds.length ? gameData.skill(skillIds[i]) : null;
            Image slot = skills.get(i);
            slot.setDrawable(skill == null ? null : ui.icon("skill", skill.icon()));
            // Only filled slots are made touchable so their tooltip can react; an empty slot gets
            // a null replacement, which drops any earlier TextTooltip.
            slot.setTouchable(skill == null ? Touchable.disabled : Touchable.enabled);
            HudTooltip.replace(
                slot,
                listener -> listener instanceof TextTooltip,
                skill == null
                    ? null
                    : HudTooltip.titled(ui, skill.name(), skill.explain() == null ? "" : skill.explain()));
        }
    }

    private void showFlyItem(Pet pet, PetConfig config) {
        ItemConfig item = config == null ? null : gameData.item(config.flyItemId());
        flyItem.setDrawable(item != null ? ui.icon("item", item.icon()) : null);
        // With wings locked the item icon is drawn at 40% alpha and the red "no wings" caption is
        // shown.
        flyItem.setColor(1f, 1f, 1f, pet.wingsUnlocked() ? 1f : 0.4f);
        flyStageText.setText(pet.wingsUnlocked() ? "" : "Нет крыльев");
    }

    private void showStateButtons(Pet pet) {
        boolean fight = pet.inFight();
        fightButton.setVisible(!fight);
        readyButton.setVisible(fight);
        // A flying pet counts as shown even when the map flag is off, so the hide button appears
        // instead of show.
        boolean shown = pets.shownOnMap() || pet.flying();
        showButton.setVisible(fight && !shown);
        hideButton.setVisible(fight && shown);
        // Fly and land are offered only for a fighting pet with unlocked wings; the wing-level
        // button needs unlocked wings only.
        boolean canFly = fight && pet.wingsUnlocked();
        flyButton.setVisible(canFly && !pet.flying());
        landButton.setVisible(canFly && pet.flying());
        wingButton.setVisible(pet.wingsUnlocked());
    }

    /** Бесплатные попытки, кошелёк, цены и остаток кормлений по каждому типу. */
    private void showFeeding(Pet pet) {
        // The counts are stored so act can spot a change without redrawing every frame.
        displayedFreeFeed = pets.freeFeedCredits();
        displayedGoldFreeFeed = pets.goldFreeFeedCredits();
        freeFeedText.setText(
            displayedFreeFeed <= 0 && displayedGoldFreeFeed <= 0
                ? ""
                : "Бесплатно: обычный "
                + displayedFreeFeed
                + " · старший "
                + displayedGoldFreeFeed
                + " · до 00:00 МСК");
        long silver = stats == null ? 0L : stats.silver();
        long gold = stats == null ? 0L : stats.gold();
        silverText.set(silver);
        goldText.set(gold);
        for (int mode = 0; mode < 3; mode++) {
            PetTrainConfig train = gameData.petTrain(mode);
            // While free credits remain for this mode its price shows as 0; otherwise the price
            // comes from the train config and the player level.
            int freeLeft = PetFeeding.freeCredits(mode, pets.freeFeedCredits(), pets.goldFreeFeedCredits());
            long cost = freeLeft > 0 ? 0L : PetFeeding.cost(train, playerLevel());
            // The silver price is formatted through CurrencyLabels, while the gold and onekey
            // prices are plain numbers.
            if (mode == 0) CurrencyLabels.set(costText[mode], cost);
            else costText[mode].setText(String.valueOf(cost));
            leftText[mode].setText(
                String.valueOf(
                    PetFeeding.remaining(
                        train, pet, pets.freeFeedCredits(), pets.goldFreeFeedCredits())));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Pet pet = selected();
        // Polled every frame, because free credits can change without refresh being called.
        if (pet != null && (displayedFreeFeed != pets.freeFeedCredits()
            || displayedGoldFreeFeed != pets.goldFreeFeedCredits())) {
            showFeeding(pet);
        }
        // The hold timer only advances while the window and its ancestors are visible; hiding the
        // window releases the hold.
        if (ascendantsVisible()) silverFeedHold.update();
        else cancelSilverFeeding();
    }

    @Override
    protected void setStage(Stage stage) {
        // Removal from the stage cancels the hold before super.setStage, because
        // cancelSilverFeeding needs the old stage.
        if (stage == null) cancelSilverFeeding();
        super.setStage(stage);
    }

    /** Сбрасывает удержание кнопки серебряного кормления. */
    public void cancelSilverFeeding() {
        Stage stage = getStage();
        // Only an actually pressed pointer is cancelled; cancelTouchFocus on the silver button
        // makes its listeners, including the hold, receive a touch cancel.
        if (stage != null && silverFeedHold.getPressedPointer() != -1) {
            stage.cancelTouchFocus(feedButtons[0]);
        }
    }

    /** Сначала локальная проверка уровня, лимита и валюты, потом подтверждение. */
    private boolean feed(int mode) {
        // Gold or onekey feeding ends any silver hold still in progress.
        if (mode != 0) cancelSilverFeeding();
        Pet pet = selected();
        PetTrainConfig config = gameData.petTrain(mode);
        // Returns false without feeding when there is no pet or the mode has no train config.
        if (pet == null || config == null) return false;
        PetFeeding.Refusal refusal =
            PetFeeding.check(
                config,
                pet,
                playerLevel(),
                stats == null ? 0L : stats.silver(),
                stats == null ? 0L : stats.gold(),
                pets.freeFeedCredits(),
                pets.goldFreeFeedCredits());
        if (refusal != PetFeeding.Refusal.NONE) {
            // Refusals are shown through the confirm window with no follow-up action, and nothing
            // is sent to PetUseCase.
            confirm.ask(refusalText(refusal), null);
            return false;
        }
        // A confirm prompt appears only for a paid feed in a mode that needs confirming; when free
        // credits remain the feed is sent at once.
        if (PetFeeding.freeCredits(mode, pets.freeFeedCredits(), pets.goldFreeFeedCredits()) <= 0
            && PetFeeding.needsConfirm(mode)) {
            long price = PetFeeding.cost(config, playerLevel());
            confirm.ask("TRAIN_PET", "Потратить " + price + " золота на кормление питомца?",
                () -> pets.feed(pet.id(), mode));
            // Returns true even though the feed waits for the user's answer; it is sent only if
            // they accept.
            return true;
        }
        pets.feed(pet.id(), mode);
        return true;
    }

    private int playerLevel() {
        return stats == null ? 0 : stats.level();
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        Pet selected = selected();
        if (selected != null) showFeeding(selected);
        if (wingPanel != null) wingPanel.showStats(stats);
    }

    /** Считает перья в сумке типа 0. */
    public void showBag(Bag bag) {
        // Only bag type 0 is counted. The count replaces the earlier one instead of being added to
        // it, so each call gives the full total for that bag.
        if (bag == null || bag.type() != 0) return;
        int count = 0;
        for (Item item : bag.items()) if (item.itemId() == FEATHER_ITEM) count += item.num();
        feathers = count;
        if (wingPanel != null) wingPanel.showFeathers(count);
    }

    private static String refusalText(PetFeeding.Refusal refusal) {
        return switch (refusal) {
            case LEVEL_CAP -> "Уровень питомца ограничен, сначала повысьте уровень своего персонажа";
            case DAILY_LIMIT -> "Сегодняшний лимит кормления исчерпан";
            case NO_SILVER -> "Не хватает серебра";
            case NO_GOLD -> "Не хватает золота";
            // NONE and any other value map to an empty message.
            default -> "";
        };
    }

    private void toggleWingPanel() {
        cancelSilverFeeding();
        Pet pet = selected();
        if (pet == null) return;
        // Clicking again while the panel is attached closes it; the instance is kept for the next
        // opening.
        if (wingPanel != null && wingPanel.hasParent()) {
            wingPanel.remove();
            return;
        }
        if (wingPanel == null) {
            // The panel's close callback only detaches it, so wingPanel stays non-null and is
            // reused.
            wingPanel =
                new PetWingPanel(ui, gameData, pets, assets, confirm, () -> wingPanel.remove());
        }
        wingPanel.show(pet, pets.wing(pet.id()));
        wingPanel.showStats(stats);
        // Stats and the feather count are pushed right away, because the panel may have missed
        // updates while it was closed.
        if (feathers >= 0) wingPanel.showFeathers(feathers);
        addActor(wingPanel);
    }

    /**
     * Only the avatar is released here; the other actors are not disposed.
     */
    public void dispose() {
        avatar.dispose();
    }
}
