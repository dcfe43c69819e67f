package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.List;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.caravan.CaravanWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.functionrow.SportAwardWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuffWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildContributeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.NpcShopWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyPurchase;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.shop.ShopWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.module.traits.MainCharacterTraitsWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.scene.CanoeScene;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.FunctionCell;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;
import ru.mibevex.ft.domain.service.GuildPlan;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NpcShopShelf;
import ru.mibevex.ft.initClient.ClientBootstrap;

public class FtGame extends ApplicationAdapter {

    private ClientBootstrap bootstrap;
    private Stage tabStage;
    private WindowManager tabs;
    private WindowManager windows;
    private AttributeWindow attributeWindow;
    private PartyWindow partyWindow;
    private TalentStudyWindow talentStudyWindow;
    private ShopWindow shopWindow;
    private FameWindow fameWindow;
    private PetWindow petWindow;
    private MainCharacterTraitsWindow mainCharacterTraitsWindow;
    private BagWindow bagWindow;
    private NpcShopWindow npcShopWindow;
    private GuildShopWindow guildShopWindow;
    private EquipForgeWindow equipForgeWindow;
    private SportAwardWindow sportAwardWindow;
    private int selectedTalentIndex = -1;
    private int selectedTalentRole = -1;
    private GuildContributeWindow guildContributeWindow;
    private GuildBuffWindow guildBuffWindow;
    private GuildPartyWindow guildPartyWindow;
    private WorldMapWindow worldMapWindow;
    private CanoeScene canoeScene;
    private CaravanWindow caravanWindow;
    private NamaiForgeWindow namaiForgeWindow;
    private NpcDialogWindow dialogWindow;
    private StoryDialogs storyDialogs;
    private BountyWindow bountyWindow;
    private ManacatWindow manacatWindow;

    private final ConfirmWindow.Ask confirmAsk = new ConfirmWindow.Ask() {
        @Override public void ask(String text, Runnable onYes) {
            confirm(text, onYes);
        }

        @Override public void ask(String key, String text, Runnable onYes) {
            confirm(key, text, onYes);
        }
    };

    private DialogScript.Actions dialogActions() {
        return new DialogScript.Actions() {
            @Override public void accept(int id) {
                bootstrap.missions().accept(id);
            }

            @Override public void finish(int id) {
                bootstrap.missions().finish(id);
            }

            @Override public void openGuild() {
                showGuild("guild");
            }

            @Override public void openGuildParty() {
                openWindow("guild-party", guildPartyWindow);
            }

            @Override public void openGuildBuffs() {
                guildBuffWindow.refresh();
                openWindow("guild-buffs", guildBuffWindow);
            }

            @Override public void recruit() {
                bootstrap.inn().open();
            }

            @Override public void shop(int shopId) {
                // Shop ids that are not ported show a notice instead of opening.
                if (!NpcShopShelf.ported(shopId)) {
                    notPorted("«Лавка пляжного события»");
                    return;
                }
                bootstrap.npcShop().open(shopId);
            }

            @Override public void openNamaiShop() {
                bootstrap.namaiShop().open(bootstrap.mapRepository().currentMapId());
            }

            /* A refusal is shown first; an unresolved earlier exchange is only re-checked. */
            @Override public void exchangeBlueFlame() {
                String refusal = bootstrap.blueFlame().refusal();
                if (!refusal.isEmpty()) {
                    alert(refusal);
                    return;
                }
                String warning = bootstrap.blueFlame().unresolved()
                        ? "Проверить прежний обмен? Повторная оплата не выполняется."
                        : "Вы уверены, что хотите обменять 1м серебра, 1000 маг. кристалов и "
                        + "250т энергии стихий на сущность магии?";
                // The exchange runs only after the player confirms. A refusal ends the flow before
                // any prompt is shown.
                confirm(warning, () -> bootstrap.blueFlame().exchange());
            }

            @Override public void openNamaiForge() {
                // The Namai forge opens only on map 32129. On any other map the request is
                // silently ignored.
                if (bootstrap.mapRepository().currentMapId() != 32129) {
                    return;
                }
                // Here onShown runs after the window is shown. The contribute window uses the
                // opposite order.
                openWindow("namai-forge", namaiForgeWindow);
                namaiForgeWindow.onShown();
            }

            @Override public void contribute() {
                // onShown runs before the window is opened.
                guildContributeWindow.onShown();
                openWindow("guild-contribute", guildContributeWindow);
            }

            @Override public void guildShop() {
                showGuildShop();
            }

            @Override public void bountyBoard() {
                openWindow("board", bountyWindow);
            }

            @Override public void openSail() {
                bootstrap.sail().open();
            }

            @Override public void openNamaiTravel() {
                bootstrap.globalMap().beginDeparture();
                openWorldMapForDeparture();
            }

            @Override public void openNamaiCanoe() {
                // Nothing happens unless the canoe NPC is visible.
                if (!bootstrap.globalMap().canoeNpcVisible()) {
                    return;
                }
                int roleId = heroMageId();
                int avatarId = bootstrap.gameData().avatarIdOfRole(roleId);
                canoeScene.open(bootstrap.gameData().avatar(avatarId));
            }

            @Override public void openNamaiCaravan() {
                // The NPC is taken from the dialog window's current id. Caravan and settlement act
                // only for an elder.
                MapNpc npc = bootstrap.gameData().npc(dialogWindow.npcId());
                if (!NamaiElder.isElder(npc)) {
                    return;
                }
                openWindow("namai-caravan", caravanWindow);
                bootstrap.caravan().open(npc.mapId());
            }

            @Override public void settleNamai() {
                MapNpc npc = bootstrap.gameData().npc(dialogWindow.npcId());
                if (NamaiElder.isElder(npc)) {
                    bootstrap.settlement().settle(npc.mapId());
                }
            }

            @Override public void challengeStrongest() {
                String reason = bootstrap.guild().challengeStrongest();
                // A null reason means the challenge went ahead, and there is nothing to show.
                if (reason != null) {
                    alert(reason);
                }
            }

            /* The refusal is checked before the strongest player's card is requested. */
            @Override public void compareStrongest() {
                GuildStrongest strongest = bootstrap.guild().strongest();
                ActorInfo self = bootstrap.actors().selected();
                // With no selected actor, an empty id is passed in its place.
                String reason = GuildPlan.compareRefusal(strongest, self == null ? "" : self.id());
                if (reason != null) {
                    alert(reason);
                    return;
                }
                // This is reached only when compareRefusal returned null.
                bootstrap.playerMenu().inspect(strongest.actorId(), strongest.name());
            }

            @Override public void attackBoss() {
                bootstrap.boss().attack();
            }

            @Override public void story(int storyId) {
                storyDialogs.play(storyId, null);
            }

            @Override public void notPorted(String title) {
                // The title is wrapped in guillemets before the notice is shown.
                FtGame.this.notPorted("«" + DialogScript.title(title) + "»");
            }
        };
    }

    /* The hero's mage id, falling back to the selected actor's role id. */
    private int heroMageId() {
        // The first partner flagged as self wins. If none is flagged and no actor is selected, the
        // result is -1.
        for (Partner partner : bootstrap.party().partners()) {
            if (partner.self()) {
                return partner.mageId();
            }
        }
        return bootstrap.actors().selected() == null ? -1 : bootstrap.actors().selected().roleId();
    }

    private void openManacat() {
        // A locked manacat shows an alert and opens nothing.
        if (!manacatUnlocked()) {
            return;
        }
        bootstrap.manacat().refresh();
        manacatWindow.refresh();
        openWindow("manacat", manacatWindow);
    }

    private boolean manacatUnlocked() {
        if (bootstrap.manacat().unlocked()) {
            return true;
        }
        alert("Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.");
        return false;
    }

    private void openFunctionCell(FunctionCell cell) {
        // Function cells not listed here are ignored.
        switch (cell) {
            case MAGIC_UP_LEVEL:
                openWindow("fame", fameWindow);
                break;
            case DAY_WAGES:
                sportAwardWindow.show(SportAwardWindow.Mode.WAGES);
                openWindow("sport-award", sportAwardWindow);
                break;
            case SPORTS_REWARD:
                sportAwardWindow.show(SportAwardWindow.Mode.ARENA);
                openWindow("sport-award", sportAwardWindow);
                break;
            default:
                break;
        }
    }

    private void toggle(String key, Actor window) {
        // Visibility is checked in the tab layer only.
        if (tabs.isVisible(key)) {
            closeWindow(key);
        } else {
            openWindow(key, window);
        }
    }

    private void toggleWorldMap() {
        // The world map lives in the window layer, not the tab layer, so it is toggled here
        // instead of through toggle.
        if (windows.isVisible("world-map")) {
            closeWorldMap();
            return;
        }
        closeOthers("world-map");
        // Access is requested only once continents are loaded.
        if (worldMapWindow.hasContinents()) {
            bootstrap.globalMap().requestAccess();
        }
        worldMapWindow.show();
        // The world map is pinned at 0,0 each time it is shown.
        worldMapWindow.setPosition(0, 0);
        windows.show("world-map", worldMapWindow);
    }

    /* Closing the map also cancels a pending departure. */
    private void closeWorldMap() {
        worldMapWindow.cancelDeparture();
        windows.hide("world-map");
    }

    private void openWindow(String key, Actor window) {
        // While the Namai forge reports busy, every open request except its own key is dropped, so
        // no other window can replace it. The null check covers calls made before that window
        // exists.
        if (namaiForgeWindow != null && namaiForgeWindow.busy() && !"namai-forge".equals(key)) {
            return;
        }
        // Opening the party hides talent study first, because the two are not meant to show
        // together.
        if ("party".equals(key)) {
            tabs.hide("talent-study");
        }
        // Other exclusive windows close before the new one is shown.
        closeOthers(key);
        /* The guild opens full-screen at 0,0 in the window layer. */
        if ("guild".equals(key)) {
            window.setPosition(0, 0);
            windows.show(key, window);
            return;
        }
        // Bag, store and party dock at fixed slots. Talent study and the default case go through
        // layoutWindows afterwards.
        switch (key) {
            case "bag":
                tabs.showDocked(key, window, 997);
                break;
            case "store":
                tabs.showDocked(key, window, 0);
                break;
            case "party":
                tabs.showDocked(key, window, 1000);
                // Showing the party also opens talent study data, so the talent panel has
                // something to show.
                bootstrap.talentStudy().open();
                refreshTalentStudy();
                break;
            case "talent-study":
                tabs.show(key, window);
                bootstrap.talentStudy().open();
                refreshTalentStudy();
                layoutWindows();
                break;
            default:
                tabs.show(key, window);
                layoutWindows();
                break;
        }
    }

    private void openTalentStudy() {
        // Without a selected partner, talent study does not open.
        if (bootstrap.party().selected() == null) {
            return;
        }
        // The party window is closed before talent study is shown. Going back reverses this and
        // opens the party again.
        closeWindow("party");
        talentStudyWindow.showParty(bootstrap.party().partners());
        openWindow("talent-study", talentStudyWindow);
    }

    private void backFromTalentStudy() {
        closeWindow("talent-study");
        openWindow("party", partyWindow);
        // selectTab(false) runs after reopening, so the party window returns to the tab it shows
        // for false.
        partyWindow.selectTab(false);
    }

    private void refreshTalentStudy() {
        // This may run before the talent window is built, and it does nothing then.
        if (talentStudyWindow == null) {
            return;
        }
        Partner selected = bootstrap.party().selected();
        if (selected == null) {
            // With no selection, both the party talents and the study window are cleared.
            partyWindow.showTalents(null, false);
            talentStudyWindow.show(null);
            return;
        }
        // The chosen talent index belongs to one role. Switching to a different role resets it to
        // -1, so a stale index is never applied to another fighter.
        if (selectedTalentRole != selected.roleId()) {
            selectedTalentRole = selected.roleId();
            selectedTalentIndex = -1;
        }
        TalentStudySnapshot snapshot = bootstrap.talentStudy().snapshot(selected.roleId());
        partyWindow.showTalents(snapshot,
                bootstrap.talentStudy().fresh(selected.roleId()));
        List<TalentStudyWindow.Entry> entries = new ArrayList<>();
        TalentStudyWindow.Mode[] modes = new TalentStudyWindow.Mode[3];
        if (snapshot != null) {
            for (TalentStudySnapshot.Entry entry : snapshot.entries) {
                // The list is padded with nulls up to each entry's index, so entries keep their
                // slot positions. For example, index 2 arriving first on an empty list gives
                // [null, null, entry], and unfilled slots stay null.
                while (entries.size() <= entry.index) {
                    entries.add(null);
                }
                entries.set(entry.index, new TalentStudyWindow.Entry(
                        entry.skillId, entry.level, entry.quality));
            }
            for (TalentStudySnapshot.Mode mode : snapshot.modes) {
                // Only mode numbers 0 to 2 fit the three slots. Others are ignored, and modes
                // missing from the snapshot stay null.
                if (mode.mode >= 0 && mode.mode < modes.length) {
                    modes[mode.mode] = new TalentStudyWindow.Mode(
                            mode.costSilver, mode.costGold,
                            mode.vip, mode.remaining, mode.enabled);
                }
            }
        }
        // The level lock applies only when a snapshot exists. Without one, the status falls back
        // to the service's own text.
        boolean levelLocked = snapshot != null && selected.level() < snapshot.minCharacterLevel;
        String status = levelLocked
                ? "Требуется уровень бойца " + snapshot.minCharacterLevel + '.'
                : bootstrap.talentStudy().status();
        // Study stays disabled while a request is pending, loading or unresolved, when there is no
        // snapshot, when the level is too low, or when the data for this role is not fresh. The
        // last flag is set only for an unresolved result with nothing pending.
        talentStudyWindow.show(new TalentStudyWindow.State(
                selected.roleId(), entries,
                snapshot == null ? null : snapshot.equipped(),
                snapshot == null ? 0 : snapshot.openSlots,
                modes,
                bootstrap.talentStudy().pending() || bootstrap.talentStudy().loading()
                        || bootstrap.talentStudy().unresolved()
                        || snapshot == null || levelLocked
                        || !bootstrap.talentStudy().fresh(selected.roleId()),
                status, selectedTalentIndex,
                bootstrap.talentStudy().unresolved() && !bootstrap.talentStudy().pending()));
    }

    private void studyTalent(int mode) {
        // The visibility check and the index are passed as lambdas, so the purchase reads them
        // when it runs rather than at creation.
        new TalentStudyPurchase(bootstrap.talentStudy(), confirmAsk,
                () -> tabs.isVisible("talent-study"), () -> selectedTalentIndex).buy(mode);
    }

    private PartyWindow.Panels panels() {
        return new PartyWindow.Panels() {
            @Override public void toggleInfo() {
                if (tabs.isVisible("party-info")) {
                    tabs.hide("party-info");
                } else {
                    tabs.show("party-info", attributeWindow);
                    attributeWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
                }
            }
            @Override public void hideInfo() {
                tabs.hide("party-info");
            }
            @Override public void openForge(int roleId) {
                if (showSmithy("smithy-forge")) {
                    equipForgeWindow.select(roleId);
                }
            }
            @Override public void openTraits() {
                mainCharacterTraitsWindow.open();
                tabs.show("main-character-traits", mainCharacterTraitsWindow);
                mainCharacterTraitsWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
            }
            @Override public void hideTraits() {
                tabs.hide("main-character-traits");
            }
            @Override public void openPet(int petId) {
                openWindow("pet", petWindow);
                petWindow.select(petId);
            }
        };
    }

    private ShopWindow.Panels shopPanels() {
        return new ShopWindow.Panels() {
            /* The payment page opens in the browser. */
            @Override public void openPayment() {
                Gdx.net.openURI("https://payments.example/cabinet/#donate");
            }
            @Override public void openVip() {
                bootstrap.vip().open();
            }
        };
    }

    private void toggleShop() {
        if (tabs.isVisible("shop")) {
            tabs.hide("shop");
        } else {
            openWindow("shop", shopWindow);
            shopWindow.onShown();
        }
    }

    private FameWindow.Panels famePanels() {
        return new FameWindow.Panels() {
            @Override public void showUserInfo() {
                bootstrap.userInfo().open(false);
            }
            @Override public void showPromotion() {
                FtGame.this.showPromotion();
            }
            @Override public void showPotential() {
                FtGame.this.showPotential();
            }
            @Override public boolean moduleOpen(int code) {
                return bootstrap.functions().moduleOpen(code);
            }
            @Override public void locked(int code) {
                alert(moduleLockText(code));
            }
        };
    }

    private SlayerPromotionWindow.Panels promotionPanels() {
        return new SlayerPromotionWindow.Panels() {
            @Override public void showFame() {
                openWindow("fame", fameWindow);
            }
            @Override public void showPotential() {
                FtGame.this.showPotential();
            }
            @Override public void showShop() {
                // The shop is toggled only while it is hidden, so this call never closes it.
                if (!tabs.isVisible("shop")) {
                    toggleShop();
                }
            }
            @Override public void openVip() {
                bootstrap.vip().open();
            }
        };
    }

    private PotentialWindow.Panels potentialPanels() {
        return new PotentialWindow.Panels() {
            @Override public void showFame() {
                openWindow("fame", fameWindow);
            }
            @Override public void showPromotion() {
                FtGame.this.showPromotion();
            }
            @Override public void showShop() {
                if (!tabs.isVisible("shop")) {
                    toggleShop();
                }
            }
        };
    }

    /**
     * Returns an empty id when no actor is selected.
     */
    private String ownActorId() {
        ActorInfo self = bootstrap.actors().selected();
        return self == null ? "" : self.id();
    }

    private void closeOthers(String key) {
        String group = groupOf(key);
        // Every exclusive window is closed except the one being opened and those sharing its
        // group.
        for (String other : EXCLUSIVE) {
            if (!other.equals(group) && !other.equals(key)) {
                closeWindow(other);
            }
        }
        /* Sweeping is closed when leaving the chapter group. */
        if (!"chapter".equals(group) && windows.isVisible("sweep")) {
            bootstrap.sweep().close();
        }
        /* Leaving the bag group also closes the shops docked beside the bag. */
        if (!"bag".equals(group)) {
            bootstrap.namaiShop().close();
            tabs.hide("npcshop");
            tabs.hide("guild-shop");
        }
    }

    private void showNpcShop(int shopId) {
        // The Namai shop is closed before another shop is shown in the slot beside the bag.
        bootstrap.namaiShop().close();
        npcShopWindow.show(shopId);
        showShopBesideBag("npcshop", npcShopWindow, "guild-shop");
    }

    private void showGuildShop() {
        bootstrap.namaiShop().close();
        guildShopWindow.show();
        showShopBesideBag("guild-shop", guildShopWindow, "npcshop");
    }

    /* Docks a shop next to the bag, closing the rival shop and opening the bag if needed. */
    private void showShopBesideBag(String key, Actor shop, String other) {
        // The order matters: other groups close first, then the store and the rival shop are
        // hidden, and the bag is opened last only if it is not already showing.
        closeOthers(key);
        closeStore();
        tabs.hide(other);
        bagWindow.closeRelics();
        tabs.showDocked(key, shop, 999);
        if (!tabs.isVisible("bag")) {
            openWindow("bag", bagWindow);
        }
    }

}
