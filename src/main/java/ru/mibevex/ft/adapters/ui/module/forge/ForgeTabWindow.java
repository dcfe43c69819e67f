/*
 * Abstract base for the forge tab windows. It places a title, a close button, a TargetList of
 * heroes and pets and an EquipList. Choosing a target fills the equipment list, and every
 * equipment selection ends in the subclass's showEquip. Subclasses add tab buttons with addTab and
 * addOwnTab, and may override equipmentForTarget, showTarget and onStats. showParty and showPets
 * rebuild the targets from a roster plus the pets from PetUseCase, and showStats stores player
 * stats and then re-renders the selected item.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;

/** Вкладка ковки: колонка вкладок, селектор цели и список экипировки. */
public abstract class ForgeTabWindow extends PackWindow {
    /**
     * Image names in the window's pack; addTab uses them both as button images and as keys for
     * tab().
     */
    public static final String TAB_STRENGTHEN = "equipStrengBtn";
    public static final String TAB_ENCHANT = "equipWashOtherBtn";
    public static final String TAB_FORGE = "upLevelBtn";

    private static final float TITLE_X = 254f;
    private static final float TITLE_Y = 28f;
    private static final float TITLE_WIDTH = 322f;
    private static final float TITLE_HEIGHT = 31f;
    private static final float TARGETS_X = 52f;
    private static final float TARGETS_Y = 126f;
    private static final float TARGETS_WIDTH = 200f;
    private static final float TARGETS_HEIGHT = 364f;
    private static final float EQUIPS_X = 277f;
    private static final float EQUIPS_Y = 110f;
    private static final float EQUIPS_WIDTH = 205f;
    private static final float EQUIPS_HEIGHT = 387f;
    private static final float CLOSE_X = 791f;
    private static final float CLOSE_Y = 38f;

    public interface Tabs {
        void showStrengthen();

        void showEnchant();

        void showForge();
    }

    /**
     * Filled only by addTab, so tab() returns null for the own tab and for unknown names.
     */
    private final Map<String, Actor> tabButtons = new HashMap<>();
    private Actor ownTab;

    protected final PartyUseCase party;
    protected final PetUseCase pets;
    protected final GameDataRepository gameData;
    protected final Tabs tabs;
    protected final TargetList targets;
    protected final EquipList equips;
    protected PlayerStats stats;

    protected ForgeTabWindow(UiSkin ui, String pack, String title,
                             PartyUseCase party, PetUseCase pets,
                             GameDataRepository gameData, Tabs tabs,
                             Runnable onClose) {
        super(ui, pack, onClose);
        this.party = party;
        this.pets = pets;
        this.gameData = gameData;
        this.tabs = tabs;
        addClose(CLOSE_X, CLOSE_Y);
        Label caption = new CaptionLabel(title, ui.skin(), false);
        caption.setAlignment(Align.center);
        caption.setTouchable(Touchable.disabled);
        put(caption, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);
        // Target choices go through showTarget, which subclasses may override to change what the
        // equipment list shows.
        targets = new TargetList(ui, new TargetList.Listener() {
            @Override
            public void onTarget(ForgeTarget target) {
                showTarget(target);
            }
        }, true, TARGETS_WIDTH, TARGETS_HEIGHT, gameData);
        put(targets, TARGETS_X, TARGETS_Y, TARGETS_WIDTH, TARGETS_HEIGHT);
        // The listener only fires from EquipList.rebuild, during show or a row click, so showEquip
        // never runs while this constructor or a subclass constructor is still executing.
        equips = new EquipList(ui, gameData, new EquipList.Listener() {
            @Override
            public void onEquip(Item selected) {
                showEquip(selected);
            }
        }, EQUIPS_WIDTH, EQUIPS_HEIGHT);
        put(equips, EQUIPS_X, EQUIPS_Y, EQUIPS_WIDTH, EQUIPS_HEIGHT);
    }

    /**
     * Registers the button under its tab name so tab() can return it.
     */
    protected final void addTab(String tab, Runnable onClick) {
        PackButton button = new PackButton(ui, pack, layout, tab,
            false, onClick);
        tabButtons.put(tab, button);
        addActor(button);
    }

    /**
     * The active tab is a plain non-clickable image positioned by place() from the tab's layout
     * entry.
     */
    protected final void addOwnTab(String tab) {
        Image image = new Image(ui.image(pack, tab));
        image.setTouchable(Touchable.disabled);
        place(image, tab);
        ownTab = image;
    }

    public Actor tab(String name) {
        return tabButtons.get(name);
    }

    public Actor ownTab() {
        return ownTab;
    }

    public Actor firstEquipRow() {
        return equips.firstRow();
    }

    public void showParty(List<Partner> roster) {
        refresh(roster);
    }

    /**
     * Same rebuild as showParty, but the roster is read from PartyUseCase.
     */
    public void showPets() {
        refresh(party.partners());
    }

    public void select(int roleId) {
        targets.select(roleId);
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        onStats();
    }

    /**
     * The gold, silver and vip getters return 0 until showStats has supplied stats.
     */
    protected final int gold() {
        return stats == null ? 0 : stats.gold();
    }

    protected final long silver() {
        return stats == null ? 0L : stats.silver();
    }

    protected final int vip() {
        return stats == null ? 0 : stats.vip();
    }

    /**
     * By default, new stats re-run showEquip for the current item so any text derived from stats
     * is refreshed.
     */
    protected void onStats() {
        showEquip(equips.selected());
    }

    private void refresh(List<Partner> roster) {
        // The hero level is computed once from the roster and stored in each pet target, where
        // equipmentLevel returns it.
        int heroLevel = TargetList.heroLevel(roster);
        List<ForgeTarget> heroes = new ArrayList<>();
        if (roster != null) {
            for (Partner partner : roster) {
                if (partner != null) {
                    heroes.add(ForgeTarget.of(partner, displayName(partner)));
                }
            }
        }
        List<ForgeTarget> tails = new ArrayList<>();
        for (Pet pet : pets.pets()) {
            if (pet == null) {
                continue;
            }
            PetConfig config = gameData.pet(pet.entId());
            // A pet without config data gets a generic name and an empty icon.
            tails.add(ForgeTarget.of(pet, config == null ? "Питомец" : config.name(),
                config == null ? "" : config.icon(), pets.petEquips(pet.id()), heroLevel));
        }
        targets.show(heroes, tails, heroLevel);
    }

    private String displayName(Partner partner) {
        return PartnerPlaque.displayName(partner);
    }

    protected void showTarget(ForgeTarget target) {
        equips.show(equipmentForTarget(target));
    }

    /**
     * A null target yields null, which EquipList.show treats as an empty list.
     */
    protected List<Item> equipmentForTarget(ForgeTarget target) {
        return target == null ? null : target.equips();
    }

    protected final ForgeTarget target() {
        return targets.selected();
    }

    /** Вкладка обновляет свои надписи и подсказки под выбранный предмет. */
    protected abstract void showEquip(Item equip);
}
