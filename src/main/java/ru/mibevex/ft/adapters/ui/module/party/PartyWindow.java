/*
 * Builds and runs the party screen. It shows a roster of partners and pets, then either the
 * partner plaque with its tabs or the pet stats panel. Six equipment slots sit around an avatar,
 * and a fifteen-cell shelf holds filtered equipment from bag 0. A roster pick sets the shared
 * current target, and showCurrent rebuilds every part from it. Equip and unequip requests only go
 * to PartyUseCase, and the screen changes only when its show methods run again. A single slot tap
 * waits MENU_DELAY before opening its menu, so a second tap can cancel it and unequip. Until
 * attachTraits runs, the keys badge and trait slot show placeholders.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MainCharacterTraitsUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MainCharacterTrait;
import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetRole;
import ru.mibevex.ft.domain.entity.PetWing;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;
import ru.mibevex.ft.domain.service.EquipUpgrade;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.PetAppearance;

/**
 * The party screen: the roster on the left, the partner plaque with the attributes and talents
 * tabs, the six-slot equipment column and the bag shelf of equipment.
 */
public final class PartyWindow extends PackWindow implements Disposable {

    /**
     * Asset pack the window is built from. It is passed to PackWindow and used for every ui.image
     * lookup of frames, keys and buttons in this class.
     */
    public static final String PACK = "player";


    private static final String TITLE = "Отряд";
    private static final float TITLE_X = 291, TITLE_Y = 33, TITLE_WIDTH = 321, TITLE_HEIGHT = 31;
    private static final float CLOSE_X = 790, CLOSE_Y = 38;

    /**
     * TRAINING_Y counts down from the top edge: the panel's y is getHeight() - TRAINING_Y - its
     * own height.
     */
    private static final float TRAINING_X = 522, TRAINING_Y = 156;
    private static final float ICON_INSET = 3;
    private static final float FRAME = 56;
    private static final float SLOT = 46;
    private static final float SLOT_ICON = 40;
    /**
     * A slot's origin is x = SLOTS_X + SLOT_FIRST_X + (slot % 2) * SLOT_STEP_X and y = SLOTS_Y +
     * (slot / 2) * SLOT_STEP_Y, with SLOT_BIG_SHIFT added for slots 4 and 5. For example, slot 3
     * lands at x 520, y 200, and slot 5 at x 520, y 270.
     */
    private static final float SLOTS_X = 380, SLOTS_Y = 140, SLOT_STEP_X = 70, SLOT_STEP_Y = 60;
    private static final float SLOT_BIG_SHIFT = 10;
    private static final float SLOT_FIRST_X = 2 * 35;
    // Slots 4 and 5 sit in the larger 74×76 frame, the rest in 56×56.
    private static final float BIG_FRAME_WIDTH = 74, BIG_FRAME_HEIGHT = 76;
    private static final float BIG_FRAME_SHIFT = 12, BIG_FRAME_SHIFT_Y = 15;
    private static final float FRAME_SHIFT_Y = 5;
    // The mark on gear that has an upgrade recipe; dimmed while it cannot be upgraded.
    private static final String RECIPE_ICON = "recipeIcon";
    /**
     * The recipe mark is offset from the cell origin, so its top-left sits 30 right of and 30
     * below the cell's top-left.
     */
    private static final float RECIPE_ICON_SIZE = 18;
    private static final float RECIPE_ICON_X = 30, RECIPE_ICON_Y = 30;
    /**
     * Multiplier applied to the mark's red, green and blue when upgrade.canUp() is false; alpha
     * stays 1.
     */
    private static final float RECIPE_ICON_DIM = 0.45f;
    /**
     * The small frame starts FRAME_SHIFT left of the cell and FRAME_SHIFT_Y above it. Big frames
     * use BIG_FRAME_SHIFT and BIG_FRAME_SHIFT_Y instead.
     */
    private static final float FRAME_SHIFT = 4;
    private static final float AVATAR_WIDTH = 150, AVATAR_HEIGHT = 170;
    /**
     * The avatar is placed by its feet point: x is 370 - 75 = 295, and y is getHeight() - 300.
     */
    private static final float AVATAR_FEET_X = 370, AVATAR_FEET_Y = 300;
    /**
     * Minimum hero level at which the dismiss button appears at all, compared with >= in
     * showPlaque.
     */
    private static final int DISMISS_LEVEL = 30;
    private static final float ROSTER_X = 52, ROSTER_Y = 126, ROSTER_WIDTH = 200, ROSTER_HEIGHT = 364;
    private static final float SHELF_X = 290, SHELF_Y = 355, SHELF_WIDTH = 272, SHELF_HEIGHT = 141;
    /**
     * Five columns by fifteen cells gives three rows. buildShelf pads the item list with nulls up
     * to SHELF_CELLS.
     */
    private static final int SHELF_COLUMNS = 5;
    private static final int SHELF_CELLS = 15;
    private static final float SHELF_COLUMN_GAP = 5;
    /**
     * Indexed by slot number. Its length also sets how many slots buildGear lays out, so
     * PET_SLOT_NAMES must have the same count.
     */
    private static final String[] SLOT_NAMES = {"Оружие", "Шлем", "Доспех", "Обувь", "Кольцо", "Ожерелье"};
    private static final String[] PET_SLOT_NAMES = {"Оружие", "Шляпа", "Одежда", "Обувь", "Рюкзак", "Галстук"};
    /** The shelf filter button keys in {@link EquipFilter} order. */
    private static final String[] FILTER_BUTTONS = {"allBtn", "weaponBtn", "clothesBtn", "capBtn",
            "shoesBtn", "necklaceBtn", "ringBtn"};
    /**
     * Action for the greyed title row that opens each context menu. That row is created disabled,
     * so it only needs a no-op.
     */
    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() { }
    };



    /**
     * Parent group that context menus are shown in, rather than this window.
     */
    private final Group stageRoot;
    private final PartyUseCase party;
    private final BagUseCase bags;
    private final PetUseCase pets;
    private final GameDataRepository gameData;

    /**
     * Built once from gameData in the constructor. addSlot reuses it for each slot's EquipUpgrade.
     */
    private final EquipUpgrade.Tables upgradeTables;

    /**
     * Holds all slot frames, cells and recipe marks. buildGear clears and refills it on every
     * redraw. It also carries the pending menu's DelayAction.
     */
    private final Group gear = new Group();
    private final AvatarActor avatar;

    private final Actor closeButton;
    private final TrainingPanel training;
    private final TalentPanel talents;
    private final TargetList targets;

    /** Who the window is dressing: a partner or a pet. */
    private ForgeTarget current;
    /**
     * Stays null until onShare is called. While null, addShare adds no share entry to either menu.
     */
    private BagWindow.ItemShare share;
    /** The pending slot menu a double tap must cancel. */
    private DelayAction pendingMenu;

    /** How long a slot tap waits for a second tap before its menu opens. */
    private static final float MENU_DELAY = 0.25f;
    private final Group keysBadge = new Group();
    private final Group traitSlot = new Group();
    private final Image keyImage;
    private final Label keyCount;
    private final TextTooltip keyTip;
    private final Image traitIcon;
    private final Label emptyTrait;
    private final TextTooltip traitTip;
    /** Hidden together with the trait slot for anyone but the hero. */
    private final Label traitCaption;
    /**
     * Both stay null until attachTraits runs. Until then showExtras shows "…" keys and the empty
     * trait placeholder.
     */
    private StarKeyUseCase starKeys;
    private MainCharacterTraitsUseCase traits;
    private final ItemGrid shelf;
    /** The shelf filter buttons in {@link EquipFilter} order, and the filter the shelf shows. */
    private final PackButton[] filterButtons = new PackButton[FILTER_BUTTONS.length];
    /**
     * PET_TRAIN_Y is used with moveTo for the pet training button, in the strip where the tab
     * buttons would be.
     */
    private static final float PET_TRAIN_Y = 379;
    private static final float PET_TRAIN_HEIGHT = 30;
    private static final String PET_TRAIN_TITLE = "Тренировка питомца";
    private final PartnerPlaque plaque;
    private final PetStatsPanel petStats;
    private final TextButton petTrainButton;

    private final PackButton infoButton;
    private final Panels panels;

    private final PackButton attributesTab;
    private final PackButton talentsTab;

    /**
     * Builds every actor once; later calls only change content, visibility and child order. gear
     * is added after the plaque, avatar, keys badge and trait slot. That puts it later in the
     * child order, so it draws over them and receives touches first. training, talents, petStats
     * and petTrainButton are created but not added here; applyTab and setPetMode insert whichever
     * applies. selectTab and show run last because they touch nearly every field set above.
     */
    public PartyWindow(UiSkin ui, Group stageRoot, PartyUseCase party, BagUseCase bags,
                       PetUseCase pets, GameDataRepository gameData, AssetSource assets,
                       DragAndDrop drag, ConfirmWindow.Ask confirm,
                       Panels panels, Runnable onClose) {
        super(ui, PACK, onClose);
        usePack("player_upgrade");
        this.stageRoot = stageRoot;
        this.party = party;
        this.bags = bags;
        this.pets = pets;
        this.gameData = gameData;
        this.confirm = confirm;
        this.panels = panels;
        // Computed once here; addSlot reuses these tables for every slot on every rebuild.
        upgradeTables = EquipUpgrade.tablesOf(gameData);

        avatar = new AvatarActor(assets);
        closeButton = addClose(CLOSE_X, CLOSE_Y);
        Label title = new CaptionLabel(TITLE, ui.skin(), false);
        title.setTouchable(Touchable.disabled);

        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        training = new TrainingPanel(ui, party, gameData, confirm);
        // The panel's y counts from the top edge, so the panel sits TRAINING_Y below the window
        // top.
        training.setPosition(TRAINING_X, getHeight() - TRAINING_Y - training.getHeight());

        talents = new TalentPanel(ui, gameData, this);
        // Placed at the origin and not added yet; applyTab inserts it after the plaque when the
        // talents tab is active.
        talents.setPosition(0, 0);

        petStats = new PetStatsPanel(ui);
        // Positioned only. setPetMode adds it after the plaque in pet mode and removes it
        // otherwise.
        moveTo(petStats, 600, 175, 182, 196);
        // In pet mode this button takes the place of the attribute and talent tabs.
        petTrainButton = new TextButton(PET_TRAIN_TITLE, ui.skin(), "wide");
        petTrainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openPetWindow();
            }
        });
        petTrainButton.setVisible(false);
        moveTo(petTrainButton, 600, PET_TRAIN_Y, 182, PET_TRAIN_HEIGHT);

        targets = new TargetList(ui, new TargetList.Listener() {
            @Override public void onTarget(ForgeTarget target) { PartyWindow.this.onTarget(target); }
        }, true, ROSTER_WIDTH, ROSTER_HEIGHT, gameData);
        targets.mineGuards(party::miningGuard);
        addTargets();

        plaque = new PartnerPlaque(ui);
        // The plaque's top edge sits 75 below the window top.
        plaque.setPosition(275, getHeight() - 75 - plaque.getHeight());
        addActor(plaque);

        avatar.setBounds(AVATAR_FEET_X - AVATAR_WIDTH / 2f,
                getHeight() - AVATAR_FEET_Y, AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Pets have no info panel, so avatar clicks are ignored in pet mode.
                if (petMode) return;
                PartyWindow.this.panels.toggleInfo();
            }
        });
        addActor(avatar);

        // The badge takes its position from the layout's "keyBtn" entry. Its image and count
        // ignore touches, so hovering anywhere on the badge reaches the badge's tooltip.
        keysBadge.setBounds(layout.x("keyBtn"), layout.y("keyBtn"), 55, 55);
        keyImage = new Image(ui.image(PACK, "keyBtn"));
        keyImage.setBounds(0, 0, 55, 55);
        keyImage.setTouchable(Touchable.disabled);
        keysBadge.addActor(keyImage);
        // Placeholder shown until star key data exists. showExtras resets it to "…" whenever no
        // keys are known.
        keyCount = label("…", "default");
        keyCount.setFontScale(0.8f);
        keyCount.setAlignment(Align.center);
        keyCount.setBounds(16, 10, 30, 16);
        keyCount.setTouchable(Touchable.disabled);
        keysBadge.addActor(keyCount);
        keyTip = HudTooltip.text(ui, "Звёздные ключи");
        keysBadge.addListener(keyTip);
        addActor(keysBadge);

        // The hero's trait slot sits under the keys badge.
        traitSlot.setBounds(layout.x("keyBtn") + 4.5f, getHeight() - 192 - SLOT,
                SLOT, SLOT);
        // Reuses the art of equipment frame 0. It is offset by -5 so the 56-square frame overhangs
        // the 46-square slot by 5 on each side.
        Image slotFrame = new Image(ui.image(PACK, "equip" + 0));
        slotFrame.setBounds(-5, -5, FRAME, FRAME);
        slotFrame.setTouchable(Touchable.disabled);
        traitSlot.addActor(slotFrame);
        traitIcon = new Image(ui.image("common", "job-0"));
        traitIcon.setBounds(ICON_INSET, ICON_INSET, SLOT_ICON, SLOT_ICON);
        traitIcon.setTouchable(Touchable.disabled);
        traitSlot.addActor(traitIcon);
        // The "+" shows while no trait is selected. showExtras toggles it against traitIcon.
        emptyTrait = label("+", "yellow");
        emptyTrait.setFontScale(1.6f);
        emptyTrait.setAlignment(Align.center);
        emptyTrait.setBounds(0, 0, SLOT, SLOT);
        emptyTrait.setTouchable(Touchable.disabled);
        traitSlot.addActor(emptyTrait);
        traitTip = HudTooltip.text(ui, "Выбрать особенность героя");
        traitSlot.addListener(traitTip);
        traitSlot.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Only the hero may open the traits panel. Nothing happens with no target, for a
                // pet, or for any other partner.
                if (current == null || current.isPet() || !current.partner().self()) return;
                PartyWindow.this.panels.openTraits();
            }
        });
        addActor(traitSlot);

        traitCaption = label("Особенность", "beige");
        traitCaption.setFontScale(0.9f);
        traitCaption.setColor(0.28f, 0.055f, 0.012f, 1);
        traitCaption.setAlignment(Align.center);
        traitCaption.setTouchable(Touchable.disabled);
        put(traitCaption, layout.x("keyBtn") - 8, 245, 71, 19);

        gear.setBounds(0, 0, getWidth(), getHeight());
        // childrenOnly lets the full-window gear group pass touches through, so only its slot
        // cells react.
        gear.setTouchable(Touchable.childrenOnly);
        addActor(gear);

        shelf = new ItemGrid(ui, SHELF_COLUMNS, drag, shelfListener(), "bare")
                .columnGap(SHELF_COLUMN_GAP);
        // No target gives no double-click hint; otherwise the hint names the equip action.
        shelf.cards(gameData, new ItemGrid.DoubleClickHint() {
            @Override public String forItem(Item item) {
                return current == null ? null : "Надеть";
            }
        });
        put(shelf, SHELF_X, SHELF_Y, SHELF_WIDTH, SHELF_HEIGHT);

        infoButton = new PackButton(ui, PACK, layout,
                "infoBtn", false, new Runnable() { @Override public void run() {
                    PartyWindow.this.panels.toggleInfo();
                } });
        addActor(infoButton);
        // Shown from the hero's DISMISS_LEVEL on; disabled for the hero and mining guards.
        dismiss = new PackButton(ui, PACK, layout,
                "deletePat", false, new Runnable() { @Override public void run() {
                    PartyWindow.this.askDismiss();
                } });
        dismiss.setVisible(false);
        addActor(dismiss);

        addFilters(ui);

        attributesTab = new PackButton(ui, PACK, layout, "attrBtn", true, new Runnable() { @Override public void run() {
            PartyWindow.this.selectTab(true);
        } });
        talentsTab = new PackButton(ui, PACK, layout, "talentBtn", true, new Runnable() { @Override public void run() {
            PartyWindow.this.selectTab(false);
        } });
        addActor(attributesTab);
        addActor(talentsTab);

        // The whole window is the drop target, and drag accepts every payload, so a drop always
        // shows as allowed. wear then ignores items that do not fit. Payloads are expected to
        // carry an ItemGrid.Cargo.
        drag.addTarget(new DragAndDrop.Target(this) {
            @Override
            public boolean drag(DragAndDrop.Source src, DragAndDrop.Payload payload, float x, float y, int pointer) {
                return true;
            }

            @Override
            public void drop(DragAndDrop.Source src, DragAndDrop.Payload payload, float x, float y, int pointer) {
                wear((ItemGrid.Cargo) payload.getObject());
            }
        });

        // Sets the tab choice before the first show, so applyTab has a preference to apply when
        // pet mode is off.
        selectTab(true);
        show(party.partners());
    }

    /** Pick the role the roster shows selected. */
    public void select(int roleId) {
        targets.select(roleId);
    }

    public void onTalent(IntConsumer action) {
        talents.onTalent(action);
    }

    public void showTalents(TalentStudySnapshot state, boolean openTreeOnUnlock) {
        talents.showTalents(state, openTreeOnUnlock);
    }

    public void onShare(BagWindow.ItemShare share) {
        this.share = share;
    }

    /** The hero's plaque shows this rank. */
    private int fameRank;

    /**
     * Nothing happens if the rank is unchanged. Otherwise the whole roster and current view are
     * rebuilt with fresh partners, so the hero plaque shows the new rank.
     */
    public void showFameRank(int rank) {
        if (fameRank == rank) return;
        fameRank = rank;
        show(party.partners());
    }

    /**
     * Turns partners into roster targets and adds one target per pet. It tells the roster which
     * role to prefer: the selected partner's role, or -1 when none is selected. It then redraws
     * whatever current holds. A null list yields a roster with pets only.
     */
    public void show(List<Partner> partners) {
        List<ForgeTarget> people = new ArrayList<>();
        if (partners != null) for (Partner p : partners) {
            if (p != null) people.add(ForgeTarget.of(p, PartnerPlaque.displayName(p)));
        }
        Partner selected = party.selected();
        targets.prefer(selected == null ? -1 : selected.roleId());
        // The hero's level gates pet targets and the roster, using TargetList's own lookup.
        int heroLevel = TargetList.heroLevel(partners);
        targets.show(people, petTargets(heroLevel), heroLevel);
        showCurrent();
    }

    public void showPets() {
        show(party.partners());
    }

    /** One roster target per pet the character owns. */
    private List<ForgeTarget> petTargets(int heroLevel) {
        List<ForgeTarget> result = new ArrayList<>();
        for (Pet pet : pets.pets()) {
            if (pet == null) continue;
            PetConfig config = gameData.pet(pet.entId());
            // A pet with no config still gets a row, with a generic name and an empty icon key.
            result.add(ForgeTarget.of(pet, config == null ? "Питомец" : config.name(),
                    config == null ? "" : config.icon(), pets.petEquips(pet.id()), heroLevel));
        }
        return result;
    }

    public void showBag(Bag bag) {
        // Only bag type 0 feeds the shelf; updates for any other bag type, or a null bag, are
        // ignored.
        if (bag == null || bag.type() != 0) return;
        buildShelf(bag, current);
    }

    public void showStats(PlayerStats stats) {
        training.showStats(stats);
    }

    public void showRoll(int roleId, int addInt, int addDex, int addMnd) {
        training.showRoll(roleId, addInt, addDex, addMnd);
    }

    /** Select a pet's row in the roster. */
    public void selectPet(int petId) {
        // Pets share the roster's role-id space through PetRole.roleOf, so the plain role select
        // finds them.
        targets.select(PetRole.roleOf(petId));
    }

    /** Whether the attributes tab is wanted; while it is locked the talents tab shows instead. */
    private boolean preferredAttributesTab = true;

    public void selectTab(boolean attributes) {
        preferredAttributesTab = attributes;
        applyTab();
    }

    private void applyTab() {
        if (petMode) return;
        // The attributes tab is shown only if it is wanted and not disabled. For example,
        // preferred true while locked shows the talents panel and checks talentsTab.
        boolean attributes = preferredAttributesTab && !attributesTab.isDisabled();
        attributesTab.setChecked(attributes);
        talentsTab.setChecked(!attributes);
        // Both panels are removed, then the chosen one is inserted right after the plaque in child
        // order, so it draws just above the plaque.
        training.remove();
        talents.remove();
        addActorAfter(plaque, attributes ? training : talents);
    }

    /** Updates the attributes tab's lock and re-applies the tab choice when the lock changes. */
    public void refreshTrainingLock(ShaderProgram gray, String reason) {
        // applyTab runs only when the lock flips. A changed reason or shader alone leaves the open
        // panel in place.
        boolean wasLocked = attributesTab.isDisabled();
        attributesTab.setGrayShader(gray);
        attributesTab.setLocked(reason);
        if (wasLocked != attributesTab.isDisabled()) applyTab();
    }

    private void wear(ItemGrid.Cargo cargo) {
        // Only cargo from container 0, the same bag the shelf shows, can be worn by dropping.
        if (cargo == null || cargo.container() != 0) return;
        Item item = cargo.item();
        if (!item.isEquip() || current == null) return;
        // A pet takes pet gear and nothing else, and hero gear is not worn on a pet.
        if (item.config() != null && item.config().isPetEquip() != current.isPet()) return;
        party.equip(item.position(), item.itemId(), current.roleId());
    }

    private void addTargets() {
        put(targets, ROSTER_X, ROSTER_Y, ROSTER_WIDTH, ROSTER_HEIGHT);
    }

    /** A roster pick: show the target, or first make a partner the selected one. */
    private void onTarget(ForgeTarget target) {
        // current is set before the early return, so the later redraw shows this target. If the
        // pick is a partner other than the selected one, only party.select is called and nothing
        // is redrawn here. A pet, or the already-selected partner, is redrawn at once.
        current = target;
        if (target != null && !target.isPet() && target.partner() != null
                && (party.selected() == null || party.selected().roleId() != target.roleId())) {
            party.select(target.roleId());
            return;
        }
        showCurrent();
    }

    /**
     * setPetMode runs first so the right panels are in place before their content is filled. For
     * pets, partner is null, which hides the plaque, the extras, and the training and talent
     * content.
     */
    private void showCurrent() {
        ForgeTarget target = current;
        boolean pet = target != null && target.isPet();
        Partner partner = target == null || pet ? null : target.partner();
        setPetMode(pet);
        showPlaque(partner, heroLevel(party.partners()));
        showExtras(partner);
        buildGear(target);
        showAvatar(target);
        training.show(partner);
        talents.show(partner);
        showPetStats(pet ? target.pet() : null);
        // The shelf is always rebuilt from bag 0 for the new target, since usability and the
        // filter depend on it.
        buildShelf(bags.bag(0), target);
    }

    /** A pet has no plaque, tabs or info button; it gets the pet stats panel instead. */
    private boolean petMode;

    /**
     * Repeated calls with the same mode do nothing.
     */
    private void setPetMode(boolean pet) {
        if (petMode == pet) return;
        petMode = pet;
        plaque.setVisible(!pet);
        attributesTab.setVisible(!pet);
        talentsTab.setVisible(!pet);
        infoButton.setVisible(!pet);
        if (pet) {
            training.remove();
            talents.remove();
            // Both inserts go right after the plaque. The button, inserted second, therefore comes
            // before petStats in child order.
            addActorAfter(plaque, petStats);
            addActorAfter(plaque, petTrainButton);
            petTrainButton.setVisible(true);
            // The pet view has no info button, so an open info window is closed.
            panels.hideInfo();
        } else {
            petStats.remove();
            petTrainButton.remove();
            petTrainButton.setVisible(false);
            // applyTab re-inserts the training or talent panel that the preferred tab allows.
            applyTab();
        }
    }

    private void showPetStats(Pet pet) {
        petStats.show(pet, pet == null ? null : gameData.pet(pet.entId()));
        // Training is offered only when a pet is actually shown.
        petTrainButton.setDisabled(pet == null);
    }

    /** Opens the pet window for the shown pet. */
    private void openPetWindow() {
        if (current == null || !current.isPet() || current.pet() == null) return;
        panels.openPet(current.pet().id());
    }

    /**
     * Snapshot of the last buildShelf call. shelfCell reads it to match cells to items and their
     * owner.
     */
    private List<Item> shelfItems = Collections.emptyList();
    private ForgeTarget shelfOwner;

    private EquipFilter filter = EquipFilter.ALL;

    public void attachTraits(MainCharacterTraitsUseCase traits, StarKeyUseCase keys) {
        this.traits = traits;
        this.starKeys = keys;
        // Refreshes the keys badge and trait slot straight away with the newly supplied use cases.
        refreshExtras();
    }

    public void refreshExtras() {
        showExtras(current == null || current.isPet() ? null : current.partner());
    }

    private void showExtras(Partner partner) {
        // The keys badge shows for any partner, but the trait slot and its caption only for the
        // hero. Showing anyone else also asks the host to hide the traits panel.
        keysBadge.setVisible(partner != null);
        boolean self = partner != null && partner.self();
        traitSlot.setVisible(self);
        traitCaption.setVisible(self);
        if (!self) panels.hideTraits();
        RoleStarKeys keys = starKeys == null || partner == null
                ? null : starKeys.role(partner.roleId());
        // Shows worn keys over usable slots. For example, two keys with useNum 3 reads "2/3".
        keyCount.setText(keys == null ? "…" : keys.keys().size() + "/" + keys.useNum());
        // The highlighted badge art is used as soon as at least one key is worn.
        keyImage.setDrawable(ui.image(PACK, keys != null && !keys.keys().isEmpty()
                ? "keyBtn-over" : "keyBtn"));
        StringBuilder tip = new StringBuilder("Звёздные ключи");
        if (keys != null) {
            if (keys.keys().isEmpty()) tip.append("\nКлючи не надеты");
            for (StarKey key : keys.keys()) {
                StarKeyConfig config = gameData.starKey(key.entId());
                tip.append("\n").append(config == null ? "Ключ" : config.name())
                        .append(" (ур. ").append(key.level()).append(")");
                if (config != null) {
                    tip.append(" · ").append(ItemProperties.name(config.propertyId()))
                            .append(" +").append(config.defaultProperty()
                                    + config.propertyGrow() * key.level());
                }
            }
        }
        HudTooltip.setText(keyTip, tip.toString());
        MainCharacterTraitsState state = traits == null ? null : traits.state();
        MainCharacterTrait trait = state == null ? null : state.entry(state.selected);
        // A trait counts as selected only for the hero, and only when the traits state's job
        // equals the hero's job. Otherwise the "+" placeholder and default caption stay.
        boolean selected = self && trait != null && state.job == partner.job();
        emptyTrait.setVisible(!selected);
        traitIcon.setVisible(selected);
        // Jobs 0, 1 and 2 each get their own caption; any other job value falls through to the
        // last caption.
        traitCaption.setText(!selected ? "Особенность"
                : state.job == 0 ? "Жала" : state.job == 1 ? "Стихии"
                : state.job == 2 ? "Защита" : "Дипломатия");
        // The trait icon is looked up in the "traits" icons by the trait's numeric id.
        if (selected) traitIcon.setDrawable(ui.icon("traits", Integer.toString(trait.id)));
        HudTooltip.setText(traitTip, selected
                ? trait.name + "\n" + trait.description + "\nНажмите, чтобы сменить или снять"
                : "Выбрать особенность героя");
    }

    private void showPlaque(Partner partner, int heroLevel) {
        if (partner == null) {
            // With no partner the plaque is cleared and dismiss is hidden. This path covers pets
            // and an empty view.
            plaque.show(null, 0, "");
            dismiss.setVisible(false);
            return;
        }
        // The hero's rank comes from showFameRank. A partner takes its config rank, or 0 without a
        // config.
        int rank = partner.self() ? fameRank
                : partner.config() == null ? 0 : partner.config().rank();
        plaque.show(partner, rank, jobName(partner));
        // For example, a hero at level 29 hides the button. At 30 it shows, but disabled for the
        // hero or a mining guard.
        dismiss.setVisible(heroLevel >= DISMISS_LEVEL);
        dismiss.setDisabled(partner.self() || party.miningGuard(partner.roleId()));
    }

    private void showAvatar(ForgeTarget target) {
        // The id is -1 with no target. A pet uses petAvatarId; a partner uses the avatar of its
        // mage role.
        int id = target == null ? -1 : target.isPet() ? petAvatarId(target.pet())
                : mageAvatarId(target.partner());
        AvatarConfig avatar = id < 0 ? null : gameData.avatar(id);
        // A negative id or missing avatar config hides the actor instead of showing stale art.
        if (avatar == null) {
            this.avatar.hide();
            return;
        }
        this.avatar.show(avatar.idle());
    }

    private int mageAvatarId(Partner partner) {
        return partner == null ? -1 : gameData.avatarIdOfRole(partner.mageId());
    }

    private int petAvatarId(Pet pet) {
        if (pet == null) return -1;
        PetWing wing = pets.wing(pet.id());
        // Without wing data the step is null. PetAppearance then picks the id from the config and
        // unlock flag alone.
        PetWingStep step = wing == null ? null
                : gameData.petWingStep(pet.entId(), wing.level());
        return PetAppearance.avatarId(gameData.pet(pet.entId()), pet.wingsUnlocked(), step);
    }

    /** The six equipment slots in two columns; y counts down from the window's top edge. */
    private void buildGear(ForgeTarget target) {
        // Drops any pending menu first, so a delayed menu cannot open for a cell that is about to
        // be discarded.
        cancelMenu();
        gear.clearChildren();
            boolean pet = target != null && target.isPet();
        for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
            float x = SLOTS_X + SLOT_FIRST_X + (slot % 2) * SLOT_STEP_X;
            float y = SLOTS_Y + (slot / 2) * SLOT_STEP_Y + (slot > 3 ? SLOT_BIG_SHIFT : 0);
            // A null target still draws all six empty frames, each with its slot-name tooltip.
            Item item = target == null ? null : target.equipAt(slot);
            addSlot(slot, x, y, item, target, pet);
        }
    }

    private void addSlot(int slot, float x, float y, Item item, ForgeTarget target, boolean pet) {
        // Slots 4 and 5 use the big frame and its own offsets.
        boolean weapon = slot > 3;
        float frameWidth = weapon ? BIG_FRAME_WIDTH : FRAME;
        float frameHeight = weapon ? BIG_FRAME_HEIGHT : FRAME;
        Image border = new Image(ui.image(PACK, "equip" + slot));
        // For slot 0, the cell is at x 450, y getHeight()-186. Its 56-square frame is at x 446, y
        // getHeight()-191, so the frame overhangs by 4 on the left and 5 on top and bottom.
        border.setBounds(Math.round(x - (weapon ? BIG_FRAME_SHIFT : FRAME_SHIFT)),
                Math.round(getHeight() - (y - (weapon ? BIG_FRAME_SHIFT_Y : FRAME_SHIFT_Y))
                        - frameHeight),
                frameWidth, frameHeight);
        border.setTouchable(Touchable.disabled);
        gear.addActor(border);
        Group cell = new Group();
        // The slot's y counts down from the top, so it is flipped into actor coordinates with
        // getHeight() - y - SLOT.
        cell.setBounds(Math.round(x), Math.round(getHeight() - y - SLOT), SLOT, SLOT);
        cell.setTouchable(Touchable.enabled);
        gear.addActor(cell);
        if (item != null) {
            Drawable icon = ui.icon("item", item.icon());
            if (icon != null) {
                Image picture = new Image(icon);
                picture.setScaling(Scaling.fit);
                picture.setBounds(ICON_INSET, ICON_INSET, SLOT_ICON, SLOT_ICON);
                picture.setTouchable(Touchable.disabled);
                cell.addActor(picture);
            } else {
                Label name = label(item.name(), "gray");
                UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
                name.setEllipsis(true);
                name.setBounds(ICON_INSET, ICON_INSET, SLOT_ICON, SLOT_ICON);
                cell.addActor(name);
            }
        }
        if (item != null && target != null) {
            ItemTooltip.attachEquipped(cell, ui, gameData, item, "Снять",
                    pet ? null : target.partner());
            // The upgrade check uses the current bag 0 contents and the target's equipment level.
            // It decides both the recipe mark and the "Улучшить" menu entry.
            EquipUpgrade upgrade = EquipUpgrade.of(upgradeTables, bags.bag(0), item,
                    target.equipmentLevel());
            if (upgrade.hasRecipe()) {
                Image badge = new Image(ui.image(PACK, RECIPE_ICON));
                // The mark belongs to gear rather than the cell, so it uses the same top-down flip
                // as the cell, offset by RECIPE_ICON_X and RECIPE_ICON_Y.
                badge.setBounds(Math.round(x + RECIPE_ICON_X),
                        Math.round(getHeight() - y - RECIPE_ICON_Y - RECIPE_ICON_SIZE),
                        RECIPE_ICON_SIZE, RECIPE_ICON_SIZE);
                badge.setTouchable(Touchable.disabled);
                if (!upgrade.canUp()) badge.setColor(RECIPE_ICON_DIM, RECIPE_ICON_DIM, RECIPE_ICON_DIM, 1);
                gear.addActor(badge);
            }
            cell.setTouchable(Touchable.enabled);
            cell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float cellX, float cellY) {
                    // A double tap unequips; a single tap opens the slot menu after a delay.
                    if (getTapCount() > 1) {
                        cancelMenu();
                        setTapCount(0);
                        unequip(item, target);
                        return;
                    }
                    scheduleMenu(item, target, upgrade, event.getStageX(), event.getStageY());
                }
            });
        } else {
            // Empty slots, or a null target, get only a name tooltip, such as the slot name
            // followed by "пусто".
            cell.addListener(HudTooltip.text(ui, slotTip(slot, item, pet)));
        }
    }

    private void slotMenu(Item item, ForgeTarget target, EquipUpgrade upgrade,
                          float stageX, float stageY) {
        List<ContextMenu.Entry> entries = ContextMenu.entries();
        // The first row is the item's title, disabled, with a no-op action.
        entries.add(new ContextMenu.Entry(itemTitle(item), NOTHING, false));
        // The unequip entry is enabled only when the item has a slot index, matching unequip's own
        // guard.
        entries.add(new ContextMenu.Entry("Снять", unequipAction(item, target), item.subType() >= 0));
        if (upgrade.hasRecipe()) entries.add(new ContextMenu.Entry("Улучшить", forgeAction(target)));
        // Slot items share with the wearer's role; shelf items pass -1 instead.
        addShare(entries, item, target.roleId());
        menu(stageX, stageY, entries);
    }

    private void addShare(List<ContextMenu.Entry> entries, Item item, int partnerRole) {
        if (share == null) return;
        entries.add(new ContextMenu.Entry("Показать",
                new Runnable() { @Override public void run() {
                    share.share(partnerRole, item.position(), item.name());
                } }));
    }

    private Runnable unequipAction(Item item, ForgeTarget target) {
        return new Runnable() { @Override public void run() { unequip(item, target); } };
    }

    private Runnable forgeAction(ForgeTarget target) {
        return new Runnable() { @Override public void run() {
            // Opens the forge on the target's role, whether partner or pet.
            panels.openForge(target.roleId());
        } };
    }

    /** Take the item off by its slot; an item without a slot stays. */
    private void unequip(Item item, ForgeTarget target) {
        // A negative subType means no slot to free, so the request is skipped.
        if (item.subType() < 0) return;
        party.unequip(item.subType(), target.roleId());
    }

    /** Opens the slot menu after {@link #MENU_DELAY} unless a second tap cancels it first. */
    private void scheduleMenu(Item item, ForgeTarget target, EquipUpgrade upgrade,
                              float stageX, float stageY) {
        // Only one menu may be pending, so a new tap replaces any earlier scheduled menu.
        cancelMenu();
        RunnableAction action = new RunnableAction();
        action.setRunnable(new Runnable() { @Override public void run() {
            // Cleared before the menu opens, so a later cancelMenu does not try to remove an
            // action that has already finished.
            pendingMenu = null;
            slotMenu(item, target, upgrade, stageX, stageY);
        } });
        DelayAction delay = new DelayAction(MENU_DELAY);
        delay.setAction(action);
        pendingMenu = delay;
        // The delay runs on gear's actions as the stage acts. gear.clearChildren does not remove
        // actions from gear itself, which is why buildGear cancels the menu explicitly.
        gear.addAction(delay);
    }

    private void cancelMenu() {
        if (pendingMenu == null) return;
        gear.removeAction(pendingMenu);
        pendingMenu = null;
    }

    /** Leaving the stage drops a pending slot menu. */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the window was removed. A menu still pending would otherwise open
        // later over a hidden window.
        if (stage == null) cancelMenu();
    }

    private String slotTip(int slot, Item item, boolean pet) {
        String[] names = pet ? PET_SLOT_NAMES : SLOT_NAMES;
        // An out-of-range slot gets "?" instead of throwing.
        String slotName = slot >= 0 && slot < names.length ? names[slot] : "?";
        return item == null ? slotName + ": пусто" : slotName + ": " + itemTitle(item);
    }

    private void addFilters(UiSkin ui) {
        EquipFilter[] options = EquipFilter.values();
        for (int i = 0; i < options.length; i++) {
            final EquipFilter option = options[i];
            PackButton button = new PackButton(ui, PACK, layout,
                    FILTER_BUTTONS[i], true, new Runnable() { @Override public void run() {
                PartyWindow.this.select(option);
            } });
            // Only the button of the current filter starts checked; at construction that is ALL.
            button.setChecked(option == filter);
            filterButtons[i] = button;
            addActor(button);
        }
    }

    private void select(EquipFilter option) {
        // Re-picking the active filter does nothing. Otherwise every button's checked state is
        // recomputed and the shelf is rebuilt for current.
        if (option == filter) return;
        filter = option;
        EquipFilter[] options = EquipFilter.values();
        for (int i = 0; i < options.length; i++) filterButtons[i].setChecked(options[i] == filter);
        buildShelf(bags.bag(0), current);
    }

    /** The 15-cell shelf; {@link #filter} thins it and greys what the target cannot equip. */
    private void buildShelf(Bag bag, ForgeTarget target) {
        // The filtered list is padded in place, so applyTo must return a mutable list. For
        // example, 4 matching items get 11 nulls appended. Lists longer than 15 are not trimmed
        // here.
        List<Item> items = EquipFilter.applyTo(filter, bag == null ? Collections.emptyList() : bag.items(), target);
        while (items.size() < SHELF_CELLS) items.add(null);
        shelfItems = items;
        shelfOwner = target;
        // Items the target cannot equip stay on the shelf; the usable check lets the grid grey
        // them.
        shelf.showItems(items, 0, new ItemGrid.Usable() {
            @Override public boolean canUse(Item item) { return EquipFilter.usableBy(item, target); }
        });
    }

    /** A click opens the small menu; a double click equips the item on the shown target. */
    private ItemGrid.Listener shelfListener() {
        return new ItemGrid.Listener() {
            @Override
            public void onItem(Item item, float stageX, float stageY) {
                // The target is captured at click time, so "Надеть" still equips on it even if
                // current changes before the menu is used.
                ForgeTarget target = current;
                if (target == null) return;
                List<ContextMenu.Entry> entries = ContextMenu.entries();
                entries.add(new ContextMenu.Entry(itemTitle(item), NOTHING, false));
                entries.add(new ContextMenu.Entry("Надеть", new Runnable() { @Override public void run() {
                    equip(item, target);
                } }));
                // Shelf items are not worn by anyone yet, so the share role is -1.
                addShare(entries, item, -1);
                menu(stageX, stageY, entries);
            }

            @Override
            public void onDoubleClick(Item item) {
                if (current != null) equip(item, current);
            }

            @Override
            public void onLock(int position) { }

            @Override
            public void onDropOutside(Item item) { }
        };
    }

    private void equip(Item item, ForgeTarget target) {
        party.equip(item.position(), item.itemId(), target.roleId());
    }

    private final PackButton dismiss;
    private final ConfirmWindow.Ask confirm;

    /** Asks before dismissing the selected partner; the hero cannot be dismissed. */
    private void askDismiss() {
        // A disabled button covers the hero and mining guards. The self check below guards the
        // hero again.
        if (dismiss.isDisabled()) return;
        // The action uses party.selected() rather than current. Partner picks go through
        // party.select first, which is what aligns the two.
        final Partner partner = party.selected();
        if (partner == null || partner.self()) return;
        confirm.ask("Уволить бойца «" + PartnerPlaque.displayName(partner) + "»?",
                new Runnable() { @Override public void run() { party.dismiss(partner.roleId()); } });
    }

    public Actor closeButton() { return closeButton; }

    /** The attribute panel. */
    public TrainingPanel training() { return training; }

    /**
     * The first shelf cell whose item the shown target can use, else the first cell, or
     * {@code null} when the shelf has no cells yet.
     */
    public Actor shelfCell() {
        // The grid's actor is expected to be the Group of cells, with children in the same order
        // as shelfItems.
        Actor holder = shelf.getActor();
        if (!(holder instanceof Group)) return null;
        Group cells = (Group) holder;
        int children = cells.getChildren().size;
        if (children == 0) return null;
        // The scan stops at the smallest of the cell count, the item count and 15. For example,
        // with shelf [null, unusable, usable] it returns cell 2. With no usable item it falls back
        // to cell 0.
        int limit = Math.min(Math.min(children, shelfItems.size()), SHELF_CELLS);
        for (int i = 0; i < limit; i++) {
            Item item = shelfItems.get(i);
            if (item != null && EquipFilter.usableBy(item, shelfOwner))
                return cells.getChildren().get(i);
        }
        return cells.getChildren().get(0);
    }

    /** The shown partner's roleId, or {@code -1} for a pet or nothing shown. */
    public int shownRoleId() {
        return current == null || current.isPet() ? -1 : current.roleId();
    }

    /** Pick the hero row. */
    public void selectHero() {
        // Finds the first partner marked self and selects its role in the roster. With no hero,
        // nothing happens.
        for (Partner p : party.partners())
            if (p != null && p.self()) {
                select(p.roleId());
                return;
            }
    }

    /**
     * Returns 0 for a null list or no hero, which hides the dismiss button.
     */
    private int heroLevel(List<Partner> partners) {
        if (partners == null) return 0;
        for (Partner partner : partners)
            if (partner != null && partner.self()) return partner.level();
        return 0;
    }

    private String jobName(Partner partner) {
        // The job label comes from the job rates of the partner's job, as EquipFilter reports it.
        return PartnerPlaque.jobName(gameData.jobRates(EquipFilter.job(partner)));
    }

    private String itemTitle(Item item) {
        return NamaiEquipment.itemTitle(item);
    }

    private Label label(String text, String style) {
        Label value = new Label(text, ui.skin(), style);
        // Every label made here ignores touches, so clicks reach the slot or badge underneath.
        value.setTouchable(Touchable.disabled);
        return value;
    }

    private void menu(float stageX, float stageY, List<ContextMenu.Entry> entries) {
        // Menus are added to stageRoot so they lie above this window and are positioned in stage
        // coordinates.
        ContextMenu.show(ui, stageRoot, stageX, stageY, entries);
    }

    @Override
    public void dispose() {
        // Only the avatar and talent panel are released here; other actors are not disposed by
        // this method.
        avatar.dispose();
        talents.dispose();
    }

    /**
     * Callbacks into the screens hosting this window. openTraits and hideTraits default to doing
     * nothing, so hosts without a traits panel need not implement them.
     */
    public interface Panels {
        void toggleInfo();

        /** The forge, on the given partner. */
        void openForge(int partnerRoleId);

        void openPet(int petId);

        /** A hero may select its job trait; pets have no such row in this window. */
        default void openTraits() { }

        default void hideTraits() { }

        /** Hides the info window. */
        void hideInfo();
    }
}
