package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.ui.hud.panel.DarkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ProgressPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.friend.FriendWindow;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.notice.NoticeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.settings.HudSettingsWindow;
import ru.mibevex.ft.adapters.ui.module.userinfo.UserInfoWindow;
import ru.mibevex.ft.adapters.ui.module.yao.YaoWindow;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.HudFoldsSetting;
import ru.mibevex.ft.boundary.platform.PlayersSetting;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * LibGDX {@link ApplicationAdapter} for the game client.
 */
public class FtGame extends ApplicationAdapter {

    private ClientBootstrap bootstrap;

    private UserInfoPanel userInfoPanel;
    private MapButtonPanel mapButtonPanel;
    private ShortcutPanel shortcutPanel;
    private FunctionRowPanel functionRowPanel;
    private TopIconPanel topIconPanel;
    private QuickTaskPanel quickTaskPanel;
    private DarkPanel darkPanel;
    private ProgressPanel progressPanel;
    private MapScene mapScene;
    private WindowManager windows;
    private WindowManager tabs;

    private PlayersSetting playersSetting;
    private HudFoldsSetting foldsSetting;
    private GameMusic music;

    private PartyWindow partyWindow;
    private BagWindow bagWindow;
    private FriendWindow friendWindow;
    private PetWindow petWindow;
    private FameWindow fameWindow;
    private LayoutWindow layoutWindow;
    private MagicWindow magicWindow;
    private BountyWindow bountyWindow;
    private HudSettingsWindow hudSettingsWindow;
    private MailWindow mailWindow;
    private NoticeWindow noticeWindow;
    private UserInfoWindow userInfoWindow;
    private YaoWindow yaoWindow;
    private NpcDialogWindow dialogWindow;

    private String gemsLast = "gems";

    /** Switches the HUD to dark-world mode; excluded maps only drop the shortcut dark state. */
    private void showDarkWorld(boolean dark) {
        // On an excluded map the shortcut panel is always set to non-dark, even when dark is true,
        // and the rest of the HUD keeps its current state. That is why this call comes before the
        // early return.
        boolean excluded = DARK_EXCLUDED_MAPS.contains(bootstrap.mapRepository().currentMapId());
        shortcutPanel.dark(dark && !excluded);
        if (excluded) {
            return;
        }
        topIconPanel.setVisible(!dark);
        functionRowPanel.setVisible(!dark);
        quickTaskPanel.setVisible(!dark);
        darkPanel.setVisible(dark);
        progressPanel.dark(dark);
        userInfoPanel.darkWorld(dark);
        mapScene.dark(dark);
    }

    /**
     * This returns a new instance on each call. The callbacks read the window and panel fields
     * when they run, not when the instance is created, so those fields must be assigned before any
     * callback fires.
     */
    private HudActions hudActions() {
        return new HudActions() {
            @Override
            public void notPorted(String module) {
                // The qualifier is required. An unqualified call would resolve to this anonymous
                // class's own notPorted and recurse forever.
                FtGame.this.notPorted(module);
            }

            @Override
            public void openModule(String icon, String title) {
                // openModule toggles, so a second click closes the window. Icons not listed here,
                // including "elite", "forgeEquip" and "catch", fall through to notPorted.
                switch (icon) {
                    case "partner": toggle("party", partyWindow); break;
                    case "bag": toggle("bag", bagWindow); break;
                    case "friend": toggle("friends", friendWindow); break;
                    case "skill": toggle("magic", magicWindow); break;
                    case "upLevel": toggle("fame", fameWindow); break;
                    case "pet": toggle("pet", petWindow); break;
                    case "layout": toggle("layout", layoutWindow); break;
                    case "strength": toggleSmithy(); break;
                    case "equipStone": toggleGems(); break;
                    case "group": toggleGuild(); break;
                    case "element": toggleElement(); break;
                    case "cloud": toggleStarKeys(); break;
                    case "aoyi": toggle("board", bountyWindow); break;
                    default: notPorted(title); break;
                }
            }

            @Override
            public void showModule(String icon, String title, int flag) {
                // The flag is used only for "elite"; every other icon ignores it.
                if ("elite".equals(icon)) {
                    bootstrap.elite().openAt(flag);
                } else {
                    showModule(icon, title);
                }
            }

            @Override
            public void showModule(String icon, String title) {
                if ("elite".equals(icon)) {
                    bootstrap.elite().open();
                    return;
                }
                // Unlike openModule, this only opens. Unknown icons are passed on to
                // openTopModule, so top-bar icons also work through here.
                switch (icon) {
                    case "partner": openWindow("party", partyWindow); break;
                    case "bag": openWindow("bag", bagWindow); break;
                    case "friend": openWindow("friends", friendWindow); break;
                    case "skill": openWindow("magic", magicWindow); break;
                    case "upLevel": openWindow("fame", fameWindow); break;
                    case "pet": openWindow("pet", petWindow); break;
                    case "layout": openWindow("layout", layoutWindow); break;
                    case "strength": showSmithy("smithy"); break;
                    case "forgeEquip": showSmithy("smithy-forge"); break;
                    // This reopens the gems view with gemsLast, which starts as "gems".
                    case "equipStone": showGems(gemsLast); break;
                    case "group": enterGuildHall(); break;
                    case "element": showElement(); break;
                    case "cloud": showStarKeys(); break;
                    case "aoyi": openWindow("board", bountyWindow); break;
                    case "catch": bootstrap.magicShop().open(); break;
                    default: openTopModule(icon, title); break;
                }
            }

            @Override
            public void openTopModule(String icon, String title) {
                if ("car".equals(icon)) openManacat();
                else if ("tower".equals(icon)) bootstrap.tower().open();
                else if ("sports".equals(icon)) bootstrap.arena().open();
                else if ("gem".equals(icon)) bootstrap.mine().open();
                else if ("catch".equals(icon)) bootstrap.magicShop().open();
                else if ("magicStudy".equals(icon)) bootstrap.magicPositions().open();
                else if ("team".equals(icon)) bootstrap.team().open();
                else if ("moneyTree".equals(icon)) bootstrap.tree().open();
                else if ("plant".equals(icon)) bootstrap.farm().open();
                else if ("elite".equals(icon)) bootstrap.elite().open();
                else if ("zhongqiu".equals(icon)) bootstrap.wheel().open();
                else if ("dragon".equals(icon)) bootstrap.dragon().open();
                else if ("rank".equals(icon)) bootstrap.rank().open();
                else if ("goodPartner".equals(icon)) bootstrap.hallOfFame().open();
                else if ("crystalShop".equals(icon)) bootstrap.crystalShop().open();
                else if ("newBook".equals(icon)) bootstrap.guideBook().open();
                else if ("onlineGift".equals(icon)) bootstrap.onlineGift().open();
                else if ("sign".equals(icon)) bootstrap.sign().open();
                else if ("firstConsume".equals(icon)) bootstrap.firstCash().open();
                else if ("hefu".equals(icon)) bootstrap.hefu().open();
                else if ("opengift".equals(icon)) bootstrap.openServer().open();
                else if ("auction".equals(icon)) openAuction();
                else if ("challenge".equals(icon)) {
                    // Challenge and lucky dice are looked up in windows, while halloween, beerfest
                    // and darkworld are looked up in tabs. A visible window is closed. Opening is
                    // refused while the "battle" window is visible.
                    if (windows.isVisible("challenge")) closeWindow("challenge");
                    else if (!windows.isVisible("battle"))
                        bootstrap.challenge().open();
                }
                else if ("halloween".equals(icon)) {
                    if (tabs.isVisible("halloween"))
                        closeWindow("halloween");
                    else bootstrap.halloween().open();
                }
                else if ("luckydice".equals(icon)) {
                    if (windows.isVisible("luckydice"))
                        closeWindow("luckydice");
                    else if (!windows.isVisible("battle"))
                        openLuckyDice();
                }
                else if ("beerfest".equals(icon)) {
                    if (tabs.isVisible("beerfest"))
                        closeWindow("beerfest");
                    else openBeerFest();
                }
                else if ("chongzhijiangli".equals(icon)) bootstrap.garden().open();
                else if ("cashgift".equals(icon)) bootstrap.hoard().open();
                else if ("worldSports".equals(icon)) bootstrap.gmg().open();
                else if ("testBoss".equals(icon)) bootstrap.boss().join();
                else if ("act1".equals(icon)) showEdolas();
                else if ("darkmagic".equals(icon)) {
                    if (tabs.isVisible("darkworld"))
                        closeWindow("darkworld");
                    else bootstrap.darkWorldStatus().open();
                }
                else notPorted(title);
            }

            @Override
            public void closeDialog() {
                // This hides "npc-dialog" in tabs, which is the same key openDialog uses when it
                // opens the window.
                tabs.hide("npc-dialog");
            }

            @Override
            public void showOtherPlayers(boolean show) {
                mapScene.showOtherActors(show);
                // Besides showing or hiding the actors, this stores the choice. playersVisible
                // reports the stored value, not the scene state.
                playersSetting.on(show);
            }

            @Override
            public boolean playersVisible() {
                return playersSetting.on();
            }

            @Override
            public boolean topFolded() {
                return foldsSetting.top();
            }

            @Override
            public void foldTop(boolean folded) {
                foldsSetting.top(folded);
            }

            @Override
            public boolean bottomFolded() {
                return foldsSetting.bottom();
            }

            @Override
            public void foldBottom(boolean folded) {
                foldsSetting.bottom(folded);
            }

            @Override
            public boolean musicOn() {
                return music.on();
            }

            @Override
            public void musicOn(boolean on) {
                music.on(on);
            }

            @Override
            public void openShop() {
            toggleShop();
            }

            @Override
            public void openHudSettings() {
                // The refresh runs on every call, even when the toggle below closes the window.
                hudSettingsWindow.refresh();
                toggle("hud-settings", hudSettingsWindow);
            }

            @Override
            public void openMail() {
            toggle("mail", mailWindow);
            }

            @Override
            public void openNotice() {
                // The unread marker is cleared on every call, after the window has been opened.
                noticeWindow.show();
                openWindow("notice", noticeWindow);
                mapButtonPanel.showNoticeUnread(false);
            }

            @Override
            public void openActivity() {
                bootstrap.activities().open();
            }

            @Override
            public void openUserInfo(boolean fight) {
                // If the user-info tab is already open on the requested tab, it closes. If it is
                // open on the other tab, the view switches tabs and the matching selection
                // follows. Otherwise it opens directly on the requested tab.
                if (tabs.isVisible("user-info")) {
                    if (bootstrap.userInfo().fightTab() == fight)
                        closeUserInfo();
                    else {
                        userInfoWindow.showTab(fight);
                        if (fight) {
                            bootstrap.userInfo().selectFight();
                        } else {
                            bootstrap.userInfo().selectRole();
                        }
                    }
                } else {
                    bootstrap.userInfo().open(fight);
                }
            }

            @Override
            public void openVip() {
                if (tabs.isVisible("vip")) closeVip();
                else bootstrap.vip().open();
            }

            @Override
            public void openYao() {
                if (tabs.isVisible("yao")) {
                    tabs.hide("yao");
                } else {
                    // The reset happens only when the window opens, never when it is hidden.
                    yaoWindow.reset();
                    openWindow("yao", yaoWindow);
                }
            }

            @Override
            public void toggleAfk() {
                requestAfk();
            }

            @Override
            public void openWorldMap() {
                toggleWorldMap();
            }

            @Override
            public void message(String text) {
                alert(text);
            }

            @Override
            public void confirm(String question, Runnable onYes) {
                // The qualifier avoids calling this same override again. The same applies to the
                // three-argument confirm below.
                FtGame.this.confirm(question, onYes);
            }

            @Override
            public void confirm(String key, String question, Runnable onYes) {
                FtGame.this.confirm(key, question, onYes);
            }

            @Override
            public void buyVit() {
                bootstrap.player().buyVit();
            }

            @Override
            public void openPayment() {
                Gdx.net.openURI("https://game.example/cabinet/#donate");
            }

            @Override
            public void joinGrinder() {
                // Joining is refused with an alert while chapters().open() reports true.
                if (bootstrap.chapters().open())
                    alert("Сначала выйдите из подземелья.");
                else bootstrap.grinder().join();
            }
        };
    }

    /**
     * npc.script() must not be null, because isEmpty is called on it. A non-empty script bypasses
     * the dialog window. "fight" attacks the structure with the NPC's id, and any other script
     * runs from step 0.
     */
    private void openDialog(MapNpc npc) {
        if (!npc.script().isEmpty()) {
            if ("fight".equals(npc.script())) {
                bootstrap.siege().attackStructure(npc.id());
            } else {
                DialogScript.run(npc.script(), 0, dialogActions());
            }
            return;
        }
        dialogWindow.show(npc);
        openWindow("npc-dialog", dialogWindow);
    }
}
