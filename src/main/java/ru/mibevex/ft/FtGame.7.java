package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import java.util.List;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bag.StoreWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.cdkey.CdKeyWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FightSlotsPopup;
import ru.mibevex.ft.adapters.ui.module.intro.IntroView;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.ShopPanels;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipPanel;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipTexts;
import ru.mibevex.ft.adapters.ui.module.protect.ProtectScreen;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeAwardWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.LoadingScreen;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.window.PackGate;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PowerTip;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * Root libGDX application. It holds the scenes, the HUD, and two window managers: `windows` for
 * top-level screens and `tabs` for the panels opened from the HUD.
 */
public class FtGame extends ApplicationAdapter {
    private final GameConfig config;
    private ClientBootstrap bootstrap;
    private UiAssets assets;
    private UiSkin uiSkin;
    private PackGate packGate;
    private UiFrameStage windowStage;
    private WindowManager windows;
    private BattleScene battleScene;
    private MapScene mapScene;
    private LoadingScreen loadingScreen;
    private HudStage hudStage;
    private MapButtonPanel mapButtonPanel;
    private PowerTipPanel powerTipPanel;
    private QuickTaskPanel quickTaskPanel;
    private FightSlotsPopup fightSlotsPopup;
    private StoryDialogs storyDialogs;
    private IntroView introView;
    private WindowManager tabs;
    private StoreWindow storeWindow;
    private BagWindow bagWindow;
    private ChapterWindow chapterWindow;
    private EnemyInfoWindow enemyInfoWindow;
    private EliteWindow eliteWindow;
    private NamaiForgeWindow namaiForgeWindow;
    private ProtectScreen protectScreen;
    private AuctionScreen auctionScreen;
    private SiegeAwardWindow siegeAwardWindow;
    private BeerFestWindow beerFestWindow;
    private CdKeyWindow cdKeyWindow;
    /**
     * Records which of the two code activities (1 or 9) opened the cdkey window. joinActivity sets
     * it just before opening; it starts at 1.
     */
    private int cdKeyActivityId = 1;

    /**
     * Maps a sub-window key to the key of the window that hosts it; keys without a host map to
     * themselves.
     */
    private String groupOf(String key) {
        if ("store".equals(key) || "npcshop".equals(key) || "guild-shop".equals(key))
            return "bag";
        if ("party-info".equals(key) || "main-character-traits".equals(key) || "talent-study".equals(key))
            return "party";
        if ("magic-forge".equals(key) || "magic-runes".equals(key))
            return "magic";
        if ("gems-combine".equals(key))
            return "gems";
        if ("smithy-forge".equals(key) || "smithy-enchant".equals(key))
            return "smithy";
        if ("guild-list".equals(key) || "guild-build".equals(key) || "laba".equals(key))
            return "guild";
        if ("guild-upgrade".equals(key))
            return "guild-contribute";
        if ("tower-room".equals(key))
            return "tower";
        if ("arena-rank".equals(key))
            return "arena";
        if ("act1-fight".equals(key) || "act1-exchange".equals(key))
            return "act1";
        if ("gmg-teams".equals(key) || "gmg-opponent".equals(key) || "gmg-rank".equals(key)
                || "gmg-shop".equals(key) || "gmg-reward".equals(key))
            return "gmg";
        // The fight comparison belongs to whichever host is open beneath it.
        if ("fight-compare".equals(key) && windows.isVisible("arena")) return "arena";
        if ("fight-compare".equals(key) && tabs.isVisible("friends")) return "friends";
        // Must stay above the next check. Otherwise enemy info over an open elite window would be
        // grouped under the chapter.
        if ("enemy-info".equals(key) && windows.isVisible("elite-dungeons")) return "elite-dungeons";
        if ("enemy-info".equals(key) || "sweep".equals(key) || "battle".equals(key)
                || "battle-result".equals(key))
            return "chapter";
        // A key with no host is its own group, so a top-level window groups with itself.
        return key;
    }

    /**
     * A second call closes the store. Opening it first hides the other two shop tabs and the
     * relics view, so only one shop shows beside the bag.
     */
    private void toggleStore() {
        if (tabs.isVisible("store")) {
            closeStore();
            return;
        }
        tabs.hide("npcshop");
        tabs.hide("guild-shop");
        bagWindow.closeRelics();
        openWindow("store", storeWindow);
        bagWindow.showStore(true);
    }

    /**
     * Also runs whenever the bag is closed, so the bag never stays in store mode.
     */
    private void closeStore() {
        tabs.hide("store");
        bagWindow.showStore(false);
    }

    /**
     * NPC shop actions: open the bag, the tree or the payment page, or sell an item from the bag.
     */
    private ShopPanels npcShopPanels() {
        return new ShopPanels() {
            @Override
            public void openBag() {
                if (!tabs.isVisible("bag")) openWindow("bag", bagWindow);
            }

            @Override
            public void openTree() {
                bootstrap.tree().open();
            }

            @Override
            public void openPayment() {
                Gdx.net.openURI("https://game.example/cabinet/#donate");
            }

            @Override
            public void sell(Item item) {
                bagWindow.sell(item);
            }
        };
    }

    /** Closes the window for the given key together with the sub-windows it hosts. */
    private void closeWindow(String tag) {
        if ("mine-machine".equals(tag)) {
            bootstrap.mineMachine().close();
            tabs.hide(tag);
            return;
        }
        if ("talent-study".equals(tag)) {
            tabs.hide(tag);
            // While the party window is open it still hosts talent study, so the study is closed
            // only when party is not visible. Closing party closes the study itself.
            if (!tabs.isVisible("party")) bootstrap.talentStudy().close();
            return;
        }
        // The namai forge cannot be closed while it is busy.
        if ("namai-forge".equals(tag) && namaiForgeWindow.busy()) return;
        if ("fishing".equals(tag)) {
            bootstrap.fishing().close();
            tabs.hide(tag);
            return;
        }
        if ("chapter".equals(tag)) {
            bootstrap.chapters().leave();
            return;
        }
        if ("gmg".equals(tag)) { closeGmg(); return; }
        if ("gmg-teams".equals(tag)) { bootstrap.gmg().closeTeams(); windows.hide("gmg-teams"); return; }
        if ("gmg-opponent".equals(tag)) { bootstrap.gmg().closeOpponent(); windows.hide("gmg-opponent"); return; }
        if ("gmg-rank".equals(tag)) { bootstrap.gmg().closeRank(); windows.hide("gmg-rank"); return; }
        if ("gmg-shop".equals(tag)) { bootstrap.gmg().closeShop(); windows.hide("gmg-shop"); return; }
        if ("gmg-reward".equals(tag)) { bootstrap.gmg().closeReward(); windows.hide("gmg-reward"); return; }
        if ("tower".equals(tag)) { closeTower(); return; }
        if ("street".equals(tag)) { closeStreet(); return; }
        if ("auction".equals(tag)) { closeAuction(); return; }
        if ("challenge".equals(tag)) { bootstrap.challenge().close(); windows.hide(tag); return; }
        if ("smithy-forge".equals(tag)) { bootstrap.challenge().cancelSource(); tabs.hide(tag); return; }
        if ("halloween".equals(tag)) { bootstrap.halloween().close(); tabs.hide(tag); return; }
        if ("beerfest".equals(tag)) {
            // The beerfest close callbacks run only if the tab is visible, so a repeated close
            // notifies once. The hide is unconditional.
            if (tabs.isVisible(tag)) {
                beerFestWindow.closed();
                bootstrap.beerFest().close();
            }
            tabs.hide(tag);
            return;
        }
        if ("luckydice".equals(tag)) { windows.hide(tag); return; }
        if ("inn".equals(tag)) { windows.hide("inn"); return; }
        if ("arena".equals(tag)) { closeArena(); return; }
        if ("arena-rank".equals(tag)) { windows.hide(tag); return; }
        if ("team".equals(tag)) { closeTeam(); return; }
        if ("sakura".equals(tag)) { closeSakura(); return; }
        if ("elite-dungeons".equals(tag)) { closeElite(); return; }
        if ("guide-book".equals(tag)) { closeGuideBook(); return; }
        if ("act1".equals(tag)) { closeAct1(); return; }
        if ("farm".equals(tag)) { bootstrap.farm().close(); tabs.hide(tag); return; }
        if ("activity".equals(tag)) { closeActivity(); return; }
        if ("user-info".equals(tag)) { closeUserInfo(); return; }
        if ("vip".equals(tag)) { closeVip(); return; }
        if ("darkworld".equals(tag)) { closeDarkWorldWindow(); return; }
        if ("sail".equals(tag)) { closeSailWindow(); return; }
        if ("hefu".equals(tag)) { closeHeFu(); return; }
        if ("hoard".equals(tag)) { bootstrap.hoard().closeHoard(); tabs.hide(tag); return; }
        if ("cashgift".equals(tag)) { bootstrap.hoard().closeCashGift(); tabs.hide(tag); return; }
        if ("openserver".equals(tag)) { bootstrap.openServer().closeHub(); tabs.hide(tag); return; }
        if ("garden".equals(tag)) { bootstrap.garden().close(); tabs.hide(tag); return; }
        if ("gardenshop".equals(tag)) { bootstrap.garden().closeShop(); tabs.hide(tag); return; }
        if ("levelrace".equals(tag)) { bootstrap.openServer().closeLevelRace(); tabs.hide(tag); return; }
        if ("fightrank".equals(tag)) { bootstrap.openServer().closeFightRank(); tabs.hide(tag); return; }
        if ("rechargegift".equals(tag)) { bootstrap.openServer().closeRecharge(); tabs.hide(tag); return; }
        // Fight comparison can sit in either manager, depending on whether arena or friends hosts
        // it, so both are hidden.
        if ("fight-compare".equals(tag)) { windows.hide(tag); tabs.hide(tag); return; }
        if ("world-map".equals(tag)) { closeWorldMap(); return; }
        if ("element".equals(tag) || "star-keys".equals(tag)) { windows.hide(tag); return; }
        // Reached only by keys with no branch above; every listed key returns early. It hides the
        // tab, then closes the sub-windows a host owns.
        tabs.hide(tag);
        if ("bag".equals(tag)) closeStore();
        if ("party".equals(tag)) {
            tabs.hide("party-info");
            tabs.hide("main-character-traits");
            tabs.hide("talent-study");
            bootstrap.talentStudy().close();
        }
        if ("magic".equals(tag)) {
            tabs.hide("magic-forge");
            tabs.hide("magic-runes");
        }
        if ("gems".equals(tag)) {
            tabs.hide("gems-combine");
        }
        if ("guild".equals(tag)) {
            windows.hide("guild");
            tabs.hide("guild-list");
            tabs.hide("guild-build");
        }
        if ("smithy".equals(tag)) {
            // Goes through closeWindow so closing the forge also cancels the challenge source.
            closeWindow("smithy-forge");
            tabs.hide("smithy-enchant");
        }
    }
    /**
     * Sub-windows are hidden before the arena host itself.
     */
    private void closeArena() {
        bootstrap.arena().close();
        windows.hide("arena-rank");
        windows.hide("fight-compare");
        tabs.hide("fight-compare");
        windows.hide("arena");
    }

    /**
     * Plays the opening cutscene as a modal window; if it cannot be built, it is skipped.
     */
    private void showIntro() {
        // Prevents building a second intro over one that is playing.
        if (introPlaying()) return;
        try {
            introView = new IntroView(
                    uiSkin, FtGame.this::finishIntro, loadingScreen::isVisible);
            windowStage.registerFittedFrame(introView);
            introView.setPosition(0, 0);
            introView.play();
            windows.showModal("intro", introView);
        } catch (RuntimeException broken) {
            Gdx.app.error("intro", "вступительный ролик не собрался — пропускаем", broken);
            finishIntro();
        }
    }

    /** True while the intro view exists and is playing. */
    private boolean introPlaying() {
        return introView != null && introView.playing();
    }

    /**
     * Safe to call when no view was built; it then only hides the key, releases the cg assets and
     * notifies the guide.
     */
    private void finishIntro() {
        windows.hide("intro");
        if (introView != null) {
            windowStage.unregisterFrame(introView);
            introView.dispose();
            introView = null;
        }
        assets.release("cg");
        bootstrap.guide().introFinished();
    }

    /**
     * Module pops wait for an active, loaded map with no battle loading, no NPC dialog shown or
     * pending, no intro and no story dialog. They also wait until no achievement is showing (-1)
     * or pending. achievementPopCanShow waits on module pops the same way, so the two never show
     * at once.
     */
    private boolean modulePopCanShow() {
        return mapScene.isActive() && !mapScene.isLoading() && !battleScene.loading() && !tabs.isVisible("npc-dialog")
                && !packGate.waiting("npc-dialog") && !introPlaying() && !storyDialogs.pending()
                && bootstrap.achievements().showing() == -1 && !bootstrap.achievements().pending();
    }

    /**
     * Power tips also stay hidden during a guide and on map 60000.
     */
    private boolean powerTipCanShow() {
        return mapScene.isActive() && !mapScene.isLoading() && !battleScene.loading() && !windows.isVisible("battle")
                && !bootstrap.guide().running() && bootstrap.mapRepository().currentMapId() != 60000;
    }

    private void showPowerTip(PowerTip tip) {
        // Added to the stage lazily on first show; a null stage means it has not been added yet.
        if (powerTipPanel.getStage() == null) windowStage.addActor(powerTipPanel);
        powerTipPanel.show(tip);
        placePowerTip();
        // Brought to front after placement so it draws above the windows already on the stage.
        powerTipPanel.toFront();
    }

    private void placePowerTip() {
        powerTipPanel.placeInFrame(windowStage.getViewport().getWorldWidth(),
                windowStage.getViewport().getWorldHeight());
    }

    /** Opens the module the power tip points to, then dismisses the tip. */
    private void followPowerTip(HudActions actions, PowerTip tip) {
        // Tips do nothing while a guide runs.
        if (bootstrap.guide().running()) return;
        switch (PowerTipTexts.door(tip)) {
            case USER_INFO_FIGHT:
                // The user-info window is reopened only if it is not already showing its fight
                // tab.
                if (!(tabs.isVisible("user-info") && bootstrap.userInfo().fightTab())) actions.openUserInfo(true);
                break;
            case MAGIC:
                actions.showModule("skill", "Магия");
                break;
            case ELEMENT:
                actions.showModule("element", "Стихии");
                break;
            default:
                actions.showModule("strength", "Усиление снаряжения");
                break;
        }
        powerTipPanel.dismiss();
    }

    private void announceFightSlots(int slots) {
        // Shown 1.5 seconds later through a stage action, so the delay advances only while
        // windowStage acts.
        windowStage.addAction(Actions.delay(1.5F, Actions.run(() -> showFightSlots(slots))));
    }

    private void showFightSlots(int slots) {
        if (fightSlotsPopup.getStage() == null) windowStage.addActor(fightSlotsPopup);
        fightSlotsPopup.show(slots);
        fightSlotsPopup.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        fightSlotsPopup.toFront();
    }

    /**
     * Counterpart of modulePopCanShow. It also holds back while the battle window is visible.
     */
    private boolean achievementPopCanShow() {
        return mapScene.isActive() && !mapScene.isLoading() && !battleScene.loading() && !windows.isVisible("battle")
                && !tabs.isVisible("npc-dialog") && !packGate.waiting("npc-dialog") && !introPlaying()
                && !storyDialogs.pending() && bootstrap.modulePop().showing() == -1;
    }

    /**
     * Closes the exclusive windows before a module guide; during a battle the visible ones stay
     * open.
     */
    private void closeForModuleGuide(int module) {
        // Hidden exclusive windows are closed even during a battle, which still runs their cleanup
        // and sub-window cascade.
        boolean battle = windows.isVisible("battle") || windows.isVisible("battle-result");
        for (String tag : EXCLUSIVE) {
            if (!battle || !windows.isVisible(tag)) closeWindow(tag);
        }
        // The chapter is not left during a battle, since battle and battle-result belong to the
        // chapter group.
        if (!battle) closeWindow("chapter");
        tabs.hide("npcshop");
        tabs.hide("guild-shop");
        if (module == 18) quickTaskPanel.showTab(true);
    }

    private void closeGuideBook() {
        bootstrap.guideBook().close();
        tabs.hide("guide-book");
    }

    /**
     * Empty name when the hero is not in the roster.
     */
    private String selfName() {
        Partner hero = selfPartner();
        return hero == null ? "" : hero.name();
    }

    /**
     * Level 0 when the hero is not in the roster.
     */
    private int selfLevel() {
        Partner hero = selfPartner();
        return hero == null ? 0 : hero.level();
    }

    /** The player's own hero from the party roster, or null if it is not there. */
    private Partner selfPartner() {
        List<Partner> partners = bootstrap.party().partners();
        // The first partner flagged as self is returned.
        for (int index = 0; index < partners.size(); index++) if (partners.get(index).self()) return partners.get(index);
        return null;
    }

    private void closeGmg() {
        bootstrap.gmg().close();
        windows.hide("gmg-teams");
        windows.hide("gmg-opponent");
        windows.hide("gmg-rank");
        windows.hide("gmg-shop");
        windows.hide("gmg-reward");
        windows.hide("gmg");
    }

    private void closeTower() {
        bootstrap.tower().close();
        windows.hide("tower-room");
        windows.hide("tower");
    }

    private void closeStreet() {
        bootstrap.street().close();
        windows.hide("street");
    }

    private void openAuction() {
        // Other exclusive windows close first, so the auction shows alone.
        closeOthers("auction");
        auctionScreen.setPosition(0, 0);
        windows.show("auction", auctionScreen, auctionScreen::onShow);
    }

    private void closeAuction() {
        bootstrap.auction().close();
        windows.hide("auction");
    }

    private void closeProtect() {
        bootstrap.protect().close();
        windows.hide("protect");
    }

    private void closeElite() {
        bootstrap.battles().closeEnemyInfo();
        bootstrap.elite().close();
        windows.hide("enemy-info");
        windows.hide("elite-dungeons");
    }

    private void showEnemyInfo(int instance) {
        bootstrap.battles().showEnemyInfo(instance);
    }

    /**
     * Places the chapter back button by the map button panel, scaled to the 1250 wide design;
     * NaN when the panel is hidden or the HUD has no width.
     */
    private void placeChapterBack() {
        float width = hudStage.width();
        if (!mapButtonPanel.isVisible() || width <= 0) {
            chapterWindow.placeBack(Float.NaN);
            return;
        }
        // Converts the panel's stage x to the 1250-wide design. For example, x = 500 on a HUD 1000
        // wide gives 500 * 1250 / 1000 = 625.
        chapterWindow.placeBack(mapButtonPanel.localToStageCoordinates(
                new Vector2()).x * 1250.0F / width);
    }

    private void placeEnemyInfo(float width, float height) {
        if (windows.isVisible("elite-dungeons")) {
            // Top-aligned with the elite window, shifted right from its left edge.
            enemyInfoWindow.setPosition(
                    Math.round(eliteWindow.getX() + 35.0F),
                    Math.round(eliteWindow.getY() + eliteWindow.getHeight() - enemyInfoWindow.getHeight()));
        } else {
            // Without an elite window the popup is centred in the given area.
            enemyInfoWindow.centerLikeOriginal(width, height);
        }
    }

    /** Closes the activity hub. */
    private void closeActivity() {
        bootstrap.activities().close();
        tabs.hide("activity");
    }

    private void joinActivity(int id) {
        // Ids 4 and 7 join the boss without a dungeon check; ids 1 and 9 open the code window. Ids
        // 2, 3, 5, 8 and 10 refuse with an alert while a chapter is open and leave the hub open.
        if (id == 4 || id == 7) {
            closeActivity();
            tabs.hide("activity");
            bootstrap.boss().join();
            return;
        }
        if (id == 2 || id == 3) {
            if (bootstrap.chapters().open()) { alert("Сначала выйдите из подземелья."); return; }
            closeActivity();
            closeOthers("protect");
            bootstrap.protect().open();
            protectScreen.open();
            // The screen is reset to the origin before it is shown.
            protectScreen.setPosition(0, 0);
            windows.show("protect", protectScreen, protectScreen::update);
            return;
        }
        if (id == 8) {
            if (bootstrap.chapters().open()) { alert("Сначала выйдите из подземелья."); return; }
            closeActivity();
            bootstrap.grinder().join();
            return;
        }
        if (id == 10) {
            if (bootstrap.chapters().open()) { alert("Невозможно посетить событие осады в инстансе"); return; }
            closeActivity();
            bootstrap.siege().join();
            return;
        }
        if (id == 5) {
            if (bootstrap.chapters().open()) { alert("Сначала выйдите из подземелья."); return; }
            closeActivity();
            bootstrap.street().open();
            return;
        }
        if (id == 1 || id == 9) {
            cdKeyActivityId = id;
            closeActivity();
            openWindow("cdkey", cdKeyWindow);
            return;
        }
        // Any other id is reported as not ported, named from the activity config. A generic name
        // is used when the config is missing.
        ActivityConfig config = bootstrap.gameData().activity(id);
        notPorted(config == null ? "События дня" : config.name());
    }

    private void activityRules(int id) {
        closeActivity();
        siegeAwardWindow.open();
        openWindow("siege-award", siegeAwardWindow);
    }



    private void closeHeFu() {
        bootstrap.hefu().close();
        tabs.hide("hefu");
    }
}
