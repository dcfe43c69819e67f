/*
 * Checks in a headless scene2d stage that game windows, HUD panels and pop-ups put their controls,
 * text and pictures where a 1250 by 650 screen can use them. Each test builds its views from
 * HeadlessUi stubs or JSON game data and places them with center or place. It then adds them to
 * the stage and validates their layout before measuring stage rectangles with bounds, walking the
 * visible tree with walk and probing clicks with Stage.hit. Pixel tests load the atlas page behind
 * a picture into a Pixmap. They find the region either from the .atlas file or by handing the
 * drawable a proxy Batch that records what it would draw. check and checkWhole add messages to the
 * shared faults list instead of failing at once, so a test ends by asserting the list empty and
 * reports every misplaced control together.
 */
package ru.mibevex.ft.adapters.ui.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementPopView;
import ru.mibevex.ft.adapters.ui.module.cdkey.CdKeyWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogView;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.identitycards.IdentityCardWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.NpcShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.ShopPanels;
import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.boundary.domain.usecase.IdentityCardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NamaiShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeEffect;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityWindow;
import ru.mibevex.ft.adapters.ui.module.inherit.InheritWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.RelicMergeWindow;
import ru.mibevex.ft.boundary.domain.usecase.RelicMergeUseCase;
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.tower.TowerFloorsScreen;
import ru.mibevex.ft.adapters.ui.module.yao.YaoPlan;
import ru.mibevex.ft.adapters.ui.module.yao.YaoWindow;
import ru.mibevex.ft.boundary.domain.usecase.InheritUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.dragon.DragonWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.boundary.domain.usecase.BeerFestUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.domain.entity.BeerFestState;
import ru.mibevex.ft.domain.entity.DragonCosts;
import ru.mibevex.ft.domain.entity.DragonState;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTabWindow;
import ru.mibevex.ft.adapters.ui.module.forge.StrengthenWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemCombineWindow;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.battle.SweepWindow;
import ru.mibevex.ft.adapters.ui.module.challenge.ChallengeWindow;
import ru.mibevex.ft.boundary.net.ChallengeGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ChallengeInvitations;
import ru.mibevex.ft.domain.entity.ChallengeState;
import ru.mibevex.ft.domain.entity.SweepState;
import ru.mibevex.ft.domain.usecase.ChallengeUseCase;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.boundary.domain.usecase.BountyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magic.RuneWindow;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.adapters.ui.module.gem.GemInlayWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgShopWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderHud;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderListWindow;
import ru.mibevex.ft.boundary.domain.usecase.GemUseCase;
import ru.mibevex.ft.adapters.ui.module.sail.SailTab;
import ru.mibevex.ft.adapters.ui.module.sail.SailWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeAwardWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeHud;
import ru.mibevex.ft.adapters.ui.module.protect.ProtectScreen;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.boundary.domain.usecase.ProtectUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.domain.entity.ProtectPath;
import ru.mibevex.ft.adapters.ui.module.userinfo.UserInfoWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.domain.entity.WorldMapPoint;
import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActivityState;
import ru.mibevex.ft.domain.entity.FlowerBouquet;
import ru.mibevex.ft.domain.entity.ForgeCosts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1FightWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1Window;
import ru.mibevex.ft.adapters.ui.module.fame.FameCard;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuildWindow;
import ru.mibevex.ft.adapters.ui.module.halloffame.HallOfFameWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildWelfareWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuffWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildContributeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.LabaWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildUpgradeWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FightSlotsPopup;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.domain.entity.GuildBuffs;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.domain.entity.GuildWelfareState;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.adapters.ui.module.notice.NoticeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.rank.RankScreen;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyWindow;
import ru.mibevex.ft.adapters.ui.module.vip.VipWindow;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.TeamWindow;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ContainerLimits;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.RankUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.crystalshop.CrystalShopWindow;
import ru.mibevex.ft.adapters.ui.module.guidebook.GuideBookWindow;
import ru.mibevex.ft.adapters.ui.module.levelaward.LevelAwardPanel;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.sign.SignWindow;
import ru.mibevex.ft.adapters.ui.module.starkey.ExchangeWindow;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.domain.usecase.CrystalShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HallOfFameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MailUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NoticeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PotentialUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PromotionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TavernPenaltyUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.ArenaRankRow;
import ru.mibevex.ft.domain.entity.CrystalShopOffer;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SignDay;

public class WindowPlacementTest {

    /**
     * Messages gathered by check, checkWhole and a few direct checks. JUnit 4 makes a fresh
     * instance for each test method, so each test starts with an empty list, and its final
     * assertion prints every message, one per line.
     */
    private final List<String> faults = new ArrayList<>();

    /**
     * Builds a list of windows with filled data, centres each one on the screen and runs check on
     * it, then does the same for the quick-task panel; failures pile up and are asserted together
     * at the end.
     */
    @Test
    public void everyClickableControlLiesOnScreenInsideItsWindowAndOverNothingElse() {
        UiSkin ui = HeadlessUi.skin();
        List<SignDay> days = new ArrayList<>();
        List<GuideBookEntry> entries = new ArrayList<>();
        List<CrystalShopOffer> offers = new ArrayList<>();
        List<ArenaRankRow> ranks = new ArrayList<>();
        // Ten arena rank rows placed 1 to 10, so the arena rank screen has a list of rows to lay
        // out when it is shown.
        for (int place = 0; place < 10; place++) {
            ranks.add(new ArenaRankRow(place + 1, "a" + place, "Боец " + place, 1, 100, place, 0, 1, 2, "Гильдия"));
        }
        List<Partner> fighters = new ArrayList<>();
        // Five fighters in slots 0 to 4 feed both sides of the fight comparison, so each side has
        // rows with their controls.
        for (int slot = 0; slot < 5; slot++) {
            fighters.add(new Partner(101, slot, "Боец " + slot, 12, 0, 0, slot, 0, 0, 0, new int[0], new int[0], 0,
                    new int[0], List.of(), List.of(), null, null));
        }
        // Eight entries each for sign days, guide-book entries and crystal-shop offers; day % 4
        // cycles the guide-book entry's second value through 0, 1, 2, 3, 0, 1, 2, 3.
        for (int day = 0; day < 8; day++) {
            days.add(new SignDay(day, 6004, new int[] {6004, 1}));
            entries.add(new GuideBookEntry(50 + day, day % 4));
            offers.add(new CrystalShopOffer(day, day, 1, 6004, 0, 1));
        }
        // One repository stub serves most of the windows; each name after the class is paired with
        // the value the stub hands out for that member, here bag sizes, sign days, dragon costs
        // and three flower bouquets.
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class,
                "turnBagSize", 20, "keyBagSize", 20, "signDays", days, "dragonCosts", new DragonCosts(5, 10),
                "flowerBouquets", List.of(new FlowerBouquet(0, 1, 1, 1000, 0, 0), new FlowerBouquet(1, 9, 10, 0, 10, 0),
                        new FlowerBouquet(2, 99, 100, 0, 99, 3)));
        // Two mails, so the mail window has entries to list once refreshed; the second differs
        // from the first only in its fourth argument.
        MailUseCase mail = HeadlessUi.stub(MailUseCase.class, "mailbox", List.of(
                new Mail(1, "Добро пожаловать", false, false, false, 0, "", "", 0L),
                new Mail(2, "Подарок", false, true, false, 0, "", "", 0L)));
        // A confirmation that never calls onYes, so no window built with it can run a confirmed
        // action during these checks.
        ConfirmWindow.Ask ask = (text, onYes) -> { };
        GuildUseCase guild = HeadlessUi.stub(GuildUseCase.class);
        Stage stage = HeadlessUi.stage();

        // The refresh and show calls below reach windows by their index in this list (3, 5, 14 and
        // 15), so inserting or reordering entries must move those indices too, or the casts fail
        // with ClassCastException.
        List<PackWindow> windows = List.of(
                new TurntableWindow(ui, data, HeadlessUi.stub(StarKeyUseCase.class, "persons", new boolean[5]),
                        HeadlessUi.stub(PartyUseCase.class), ask, text -> { }, () -> { }),
                new ArenaScreen(ui, HeadlessUi.stub(ArenaUseCase.class), data, HeadlessUi.stub(AssetSource.class),
                        ask, text -> { }, rival -> { }, () -> { }),
                new CrystalShopWindow(ui, HeadlessUi.stub(CrystalShopUseCase.class, "offers", offers), data, () -> { }),
                new GuideBookWindow(ui, HeadlessUi.stub(GuideBookUseCase.class, "entries", entries), data,
                        text -> { }, () -> { }),
                new SignWindow(ui, HeadlessUi.stub(DailySignUseCase.class), data, () -> { }),
                new MailWindow(ui, mail, HeadlessUi.stub(FriendUseCase.class), data, text -> { }, () -> { }),
                new GuildListWindow(ui, guild, HeadlessUi.stub(GuildListWindow.Screens.class), text -> { }, () -> { }),
                new GuildBuildWindow(ui, guild, data, text -> { }, () -> { }, () -> { }),
                new NpcDialogWindow(ui, data, HeadlessUi.stub(MissionUseCase.class), HeadlessUi.stub(AssetSource.class),
                        HeadlessUi.stub(DialogScript.Actions.class), () -> { }),
                new AuctionScreen(ui, data, HeadlessUi.stub(AuctionUseCase.class), () -> { }, () -> { }),
                new Act1Window(ui, HeadlessUi.stub(Act1UseCase.class), HeadlessUi.stub(BagUseCase.class), data, ask,
                        text -> { }, () -> { }, () -> { }),
                new Act1FightWindow(ui, HeadlessUi.stub(Act1UseCase.class), data, text -> { }, () -> { }),
                new RankScreen(ui, HeadlessUi.stub(RankUseCase.class), data, row -> { }, text -> { }, () -> { }),
                new TeamWindow(ui, HeadlessUi.stub(TeamUseCase.class), data, () -> { }),
                new ArenaRankScreen(ui, HeadlessUi.stub(ArenaUseCase.class), row -> { }, () -> { }),
                new FightCompareWindow(ui, data, () -> { }),
                new FirstCashWindow(ui, new UiAssets(new LocalAssets()), HeadlessUi.stub(FirstCashUseCase.class), data,
                        text -> { }, () -> { }, gift -> { }, () -> { }),
                new SlayerPromotionWindow(ui, HeadlessUi.stub(PromotionUseCase.class), data,
                        HeadlessUi.stub(AssetSource.class), text -> { },
                        HeadlessUi.stub(SlayerPromotionWindow.Panels.class), () -> { }),
                new PotentialWindow(ui, HeadlessUi.stub(PotentialUseCase.class), data, HeadlessUi.stub(AssetSource.class),
                        text -> { }, ask, HeadlessUi.stub(PotentialWindow.Panels.class), () -> { }),
                new DragonWindow(ui, HeadlessUi.stub(DragonUseCase.class, "state", DragonState.empty()), data, ask,
                        text -> { }, () -> { }),
                new BeerFestWindow(ui, data, HeadlessUi.stub(AssetSource.class),
                        HeadlessUi.stub(BeerFestUseCase.class, "state", BeerFestState.NONE), () -> { }),
                new EliteWindow(ui, data, HeadlessUi.stub(EliteUseCase.class), () -> { }),
                new HallOfFameWindow(ui, HeadlessUi.stub(HallOfFameUseCase.class), data,
                        HeadlessUi.stub(AssetSource.class), text -> { }, () -> { }, () -> { }),
                new VipWindow(ui, new UiAssets(new LocalAssets()), data, () -> { }, level -> { }, () -> { }),
                new FlowerWindow(ui, HeadlessUi.stub(FlowerUseCase.class), data, () -> { }, text -> { }, () -> { }));
        ((GuideBookWindow) windows.get(3)).refresh();
        ((ArenaRankScreen) windows.get(14)).show(new ArenaRankPage(2, 3, ranks));
        ((FightCompareWindow) windows.get(15)).showMine(fighters);
        ((FightCompareWindow) windows.get(15)).showOpponents(fighters, "Соперник");
        ((MailWindow) windows.get(5)).refresh();
        // Each window is centred before check, because check measures its controls against both
        // the window frame and the 1250 by 650 screen.
        for (PackWindow window : windows) {
            window.center(1250, 650);
            check(stage, window, window.getClass().getSimpleName());
        }
        // The quick-task panel is placed against the screen size with place rather than centred,
        // then checked under its own name.
        QuickTaskPanel tasks = new QuickTaskPanel(ui, HeadlessUi.stub(MissionUseCase.class), data,
                HeadlessUi.stub(TaskNavUseCase.class), () -> { });
        tasks.place(1250, 650);
        check(stage, tasks, "QuickTaskPanel");
        // Asserting only after every view has been checked lists all misplaced controls in one
        // failure message.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * A second batch of windows and HUDs, several first driven into a given state (an activity
     * list, a dice roll, each Yao tab, each sail tab, guild welfare before and after buying),
     * because each state shows different controls.
     */
    @Test
    public void theOtherWindowsControlsLieOnScreenInsideTheirWindowsAndOverNothingElse() {
        UiSkin ui = HeadlessUi.skin();
        ActivityConfig config = new ActivityConfig(7, "Защита лавки", "Событие дня.", "Участвуйте каждый день.",
                0, 0, 1, 0, 1);
        // Repository stub with the activity config, forge costs and two world-map points, so the
        // activity, forge and world-map windows have content to lay out.
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class, "activity", config,
                "forgeCosts", new ForgeCosts(100, 10, 10, 10, 4), "worldMapPoints",
                List.of(new WorldMapPoint(1001, 1, 300, 300, 300, 250), new WorldMapPoint(1002, 2, 600, 350, 600, 300)));
        Stage stage = HeadlessUi.stage();
        ConfirmWindow.Ask ask = (text, onYes) -> { };
        // Kept in a variable because its second tab is checked again after the loop.
        UserInfoWindow info = new UserInfoWindow(HeadlessUi.stub(AssetSource.class), ui, data,
                () -> { }, () -> { }, () -> { }, () -> { }, row -> { }, () -> { });
        // Given three activity entries below, so the activity list has rows before check walks it.
        ActivityWindow activities = new ActivityWindow(ui, data, id -> { }, id -> { }, () -> { });
        activities.showState(new ActivityState().with(List.of(new ActivityEntry(7, 1, 0, 0),
                new ActivityEntry(8, 1, 0, 0), new ActivityEntry(9, 1, 0, 0))), 10);
        WorldMapWindow map = new WorldMapWindow(ui, HeadlessUi.stub(WorldMapUseCase.class), data,
                HeadlessUi.stub(GlobalMapUseCase.class), HeadlessUi.stub(GlobalMapRepository.class),
                HeadlessUi.stub(AssetSource.class), () -> { });
        GemInlayWindow inlay = new GemInlayWindow(ui, HeadlessUi.stub(PartyUseCase.class), data,
                HeadlessUi.stub(GemUseCase.class), text -> { }, () -> { }, () -> { });
        GemCombineWindow combine = new GemCombineWindow(ui, HeadlessUi.stub(BagUseCase.class), data,
                HeadlessUi.stub(GemUseCase.class), text -> { }, () -> { }, () -> { }, () -> { });
        ForgeTabWindow.Tabs forgeTabs = HeadlessUi.stub(ForgeTabWindow.Tabs.class);
        StrengthenWindow strengthen = new StrengthenWindow(ui, HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(PetUseCase.class), data, HeadlessUi.stub(ForgeUseCase.class), ask, forgeTabs, () -> { });
        EquipForgeWindow forge = new EquipForgeWindow(ui, HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(PetUseCase.class), HeadlessUi.stub(BagUseCase.class), data,
                HeadlessUi.stub(ForgeUseCase.class), ask, text -> { }, forgeTabs, () -> { });
        EnchantWindow enchant = new EnchantWindow(ui, HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(PetUseCase.class), data, HeadlessUi.stub(ForgeUseCase.class), ask, forgeTabs, () -> { });
        MagicWindow magic = new MagicWindow(ui, stage.getRoot(), HeadlessUi.stub(MagicUseCase.class),
                HeadlessUi.stub(PartyUseCase.class), data, new DragAndDrop(), ask, () -> { }, () -> { }, () -> { });
        ForgeWindow fusion = new ForgeWindow(ui, HeadlessUi.stub(BagUseCase.class), HeadlessUi.stub(MagicUseCase.class),
                data, () -> { }, () -> { }, () -> { });
        LayoutWindow formation = new LayoutWindow(ui, HeadlessUi.stub(PartyUseCase.class), data, new DragAndDrop(),
                () -> { });
        PetWindow pet = new PetWindow(ui, HeadlessUi.stub(PetUseCase.class), data, HeadlessUi.stub(AssetSource.class),
                ask, () -> { });
        BountyWindow bounty = new BountyWindow(ui, HeadlessUi.stub(MissionUseCase.class),
                HeadlessUi.stub(BountyUseCase.class), HeadlessUi.stub(LimitUseCase.class), HeadlessUi.stub(BagUseCase.class),
                HeadlessUi.stub(GuildUseCase.class), data, ask, text -> { }, () -> { });
        LuckyDiceWindow dice = new LuckyDiceWindow(ui, data, HeadlessUi.stub(LuckyDiceUseCase.class), ask, () -> { });
        dice.act(0); // shows the free roll or the cooldown skip, which share a spot
        // Every window here, whether set up above or built inline, is centred and checked the same
        // way; an inline window keeps whatever its constructor shows first.
        for (PackWindow window : List.of(info, activities, map, inlay, combine, strengthen, forge, enchant, magic,
                fusion, formation, pet, bounty, dice,
                new TowerFloorsScreen(ui, HeadlessUi.stub(TowerUseCase.class), HeadlessUi.stub(BagUseCase.class), data,
                        () -> { }),
                new InheritWindow(ui, data, HeadlessUi.stub(BagUseCase.class), HeadlessUi.stub(InheritUseCase.class), ask,
                        text -> { }, () -> { }),
                new RelicMergeWindow(ui, data, HeadlessUi.stub(RelicMergeUseCase.class), text -> { }, () -> { }),
                new AchievementWindow(ui, HeadlessUi.stub(AchievementUseCase.class), () -> { }, () -> { }),
                new GrinderListWindow(ui, HeadlessUi.stub(GrinderUseCase.class), () -> { }),
                new GmgShopWindow(ui, HeadlessUi.stub(GmgUseCase.class), data, () -> { }),
                new RuneWindow(ui, HeadlessUi.stub(MagicUseCase.class), HeadlessUi.stub(PartyUseCase.class), data,
                        () -> { }, () -> { }, () -> { }, () -> { }),
                new SiegeAwardWindow(ui, data, () -> { }),
                new CdKeyWindow(ui, code -> { }, text -> { }, () -> { }),
                new EnemyInfoWindow(ui, data, HeadlessUi.stub(PartyUseCase.class), HeadlessUi.stub(BattleUseCase.class),
                        HeadlessUi.stub(SweepUseCase.class), HeadlessUi.stub(AssetSource.class), () -> { }))) {
            window.center(1250, 650);
            check(stage, window, window.getClass().getSimpleName());
        }
        // showTab(true) switches the info window to the other tab; walk skips hidden actors, so
        // the first check saw only the first tab's controls.
        info.showTab(true);
        check(stage, info, "UserInfoWindow fight tab");
        // Checked once per tab: select switches tabs and act(1) advances one second, so whatever
        // the window sets while acting is in place before check.
        YaoWindow yao = new YaoWindow(ui, target -> { }, () -> { });
        yao.center(1250, 650);
        // The number of tabs comes from YaoPlan.TABS; each pass adds and removes the window
        // itself, because check removes it when done.
        for (int tab = 0; tab < YaoPlan.TABS.length; tab++) {
            yao.select(tab);
            yao.act(1);
            check(stage, yao, "YaoWindow tab " + tab);
            // Each tab's caption, which the code sets over the tab, lies on the tab's picture.
            stage.addActor(yao);
            // check has already taken the window off the stage, so it is added back and validated
            // before the caption positions are read.
            HeadlessUi.validate(yao);
            // Only direct children are looked at: each Label is treated as a tab caption and must
            // sit on the painted part of at least one tab button's picture.
            for (Actor caption : yao.getChildren()) {
                if (!(caption instanceof Label)) continue;
                boolean on = false;
                for (Actor button : yao.getChildren().toArray(Actor.class)) {
                    if (!(button instanceof ImageButton)) continue;
                    Image picture = ((ImageButton) button).getImage();
                    // The picture shows either the idle or the pressed tab region; picking the one
                    // it actually shows lets painted pass its assertion and measure the right
                    // opaque box.
                    String region = shows(picture, ui, YaoWindow.PACK, "tab") ? "tab" : "tab-down";
                    // The caption, shrunk by one unit on each side, must fit inside the opaque
                    // pixels of a picture; on accumulates over all buttons, so one matching tab is
                    // enough.
                    on |= painted(ui, picture, YaoWindow.PACK, region).contains(bounds(caption, 1));
                }
                // The message carries the caption's text and full bounds for any caption that lies
                // on no tab picture.
                assertTrue(((Label) caption).getText() + " " + bounds(caption, 0), on);
            }
            // Removed so the next tab's check starts with the window off the stage, as check
            // expects to add it itself.
            yao.remove();
        }
        // The grinder HUD shows its heal and inspire panels one at a time, so each is opened and
        // checked in turn after place positions the HUD.
        GrinderHud grinder = new GrinderHud(new UiAssets(new LocalAssets()), ui, data,
                HeadlessUi.stub(GrinderUseCase.class), HeadlessUi.stub(GrinderHud.Actions.class));
        grinder.place(1250, 650);
        grinder.showHealPanel();
        check(stage, grinder, "GrinderHud heal");
        grinder.showInspirePanel();
        check(stage, grinder, "GrinderHud inspire");
        SiegeHud siege = new SiegeHud(new UiAssets(new LocalAssets()), ui, HeadlessUi.stub(SiegeUseCase.class),
                HeadlessUi.stub(SiegeHud.Actions.class));
        siege.place(1250, 650);
        // expandPanels(true) opens the siege HUD's panels so their controls are visible to walk
        // and get checked.
        siege.expandPanels(true);
        check(stage, siege, "SiegeHud");
        // The guild shop, banquet and welfare windows: every control clear under a click all over it, the shop's cards
        // inside it, the welfare's free claim and buy button live, then the bought pack's claim in the buy button's place.
        GuildUseCase guild = HeadlessUi.stub(GuildUseCase.class);
        // The shop gets a bare Actor and a stubbed ShopPanels, enough for it to build its cards
        // and controls on its own.
        GuildShopWindow guildShop = new GuildShopWindow(ui, HeadlessUi.stub(NpcShopUseCase.class), guild, data,
                new DragAndDrop(), new Actor(), ask, HeadlessUi.stub(ShopPanels.class), () -> { });
        // The welfare window reads the real JSON game data, not the stub, so what it lays out
        // comes from the shipped data.
        GuildWelfareWindow welfare = new GuildWelfareWindow(ui, guild, JsonGameData.load(), text -> { }, () -> { });
        // The first state shown; the later show call with other flags lays the window out again
        // for the second checkWhole.
        welfare.show(GuildWelfareState.of(1, false, false, false, 100));
        GuildPartyWindow banquet = new GuildPartyWindow(ui, guild, data, ask, () -> { });
        // Each of these three gets both the middle-point check and the full checkWhole scan, so a
        // control half covered by a neighbour also fails.
        for (PackWindow window : List.of(guildShop, banquet, welfare)) {
            window.center(1250, 650);
            check(stage, window, window.getClass().getSimpleName());
            checkWhole(stage, window, window.getClass().getSimpleName());
        }
        // Cards are recognised by their class's simple name, and each must lie wholly inside the
        // shop's frame.
        walk(guildShop, card -> {
            if (card.getClass().getSimpleName().equals("NpcShopCard") && !bounds(guildShop, 0).contains(bounds(card, 0))) {
                faults.add("GuildShopWindow: card outside " + bounds(card, 0));
            }
        });
        // Shown again with other flags, then scanned whole, so the control that takes the buy
        // button's place must also be clear under clicks.
        welfare.show(GuildWelfareState.of(1, true, false, true, 100));
        checkWhole(stage, welfare, "GuildWelfareWindow bought");
        SailWindow sail = new SailWindow(ui, data, HeadlessUi.stub(SailWindow.Actions.class), (text, max, then) -> { },
                text -> { }, () -> { });
        sail.center(1250, 650);
        // SailTab children are collected so that each can be made the only visible tab in turn;
        // walk skips hidden actors, so check sees only that tab's controls.
        List<Actor> tabs = new ArrayList<>();
        for (Actor child : sail.getChildren()) {
            if (child instanceof SailTab) tabs.add(child);
        }
        for (Actor tab : tabs) {
            // Leaves only the current tab visible; the last tab stays visible after the loop.
            tabs.forEach(other -> other.setVisible(other == tab));
            check(stage, sail, "SailWindow " + tab.getClass().getSimpleName());
        }
        // Collects the messages from every check and checkWhole of this test into one failure.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Runs the guild lottery, buff and contribution windows through check and checkWhole, then
     * makes sure no text label overlaps a control, and finally checks the buff window's six tiles
     * against their buy buttons and tooltips.
     */
    @Test
    public void theGuildBuffLotteryAndContributionWindowsKeepTheirControlsOnThemAndTheirLinesClear() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        GuildUseCase guild = HeadlessUi.stub(GuildUseCase.class);
        // Real JSON data, so guildBuff(id) below decides which buff tiles must carry tooltips.
        GameDataRepository data = JsonGameData.load();
        GuildBuffWindow buffs = new GuildBuffWindow(ui, HeadlessUi.stub(GuildBuffUseCase.class, "buffs",
                GuildBuffs.unknown()), guild, data, text -> { }, (text, onYes) -> { }, () -> { });
        GuildContributeWindow contribute = new GuildContributeWindow(ui, guild, data, text -> { }, () -> { }, () -> { });
        // LabaWindow is built inline; buffs and contribute are kept in variables for the tile
        // checks after the loop.
        for (PackWindow window : List.of(new LabaWindow(ui, guild, data, () -> { }), buffs, contribute)) {
            window.center(1250, 650);
            // The × and every button on the window, clear under a click all over them.
            check(stage, window, window.getClass().getSimpleName());
            checkWhole(stage, window, window.getClass().getSimpleName());
            // No line the code writes lies under a button (the contribution's Info button lay on its silver line).
            stage.addActor(window);
            // Lines are visible labels with non-empty text and controls are the actors clickable()
            // accepts, both gathered from the whole tree in one walk.
            List<Actor> lines = new ArrayList<>(), controls = new ArrayList<>();
            walk(window, actor -> {
                if (actor instanceof Label && ((Label) actor).getText().length > 0) lines.add(actor);
                if (clickable(actor)) controls.add(actor);
            });
            for (Actor line : lines) {
                for (Actor control : controls) {
                    // Both rectangles are shrunk by one unit on each side, so a label and a button
                    // that only share an edge, such as one ending at x 100 and the next starting
                    // there, do not count as overlapping.
                    if (bounds(control, 1).overlaps(bounds(line, 1))) {
                        faults.add(window.getClass().getSimpleName() + ": '" + ((Label) line).getText() + "' under " + control);
                    }
                }
            }
            // Removed before the next window is checked, so no later stage.hit reaches actors of
            // an earlier window.
            window.remove();
        }
        // Each buy button stands under its buff's tile, the tile of a buff the data names carrying its tooltip.
        List<Actor> tiles = new ArrayList<>();
        // Tiles are the GrayImage direct children in child order; the loop below takes the first
        // six as buff ids 0 to 5, so the tiles must be added in id order.
        for (Actor child : buffs.getChildren()) {
            if (child instanceof GrayImage) tiles.add(child);
        }
        // Buttons are found by the names guild-buff-buy-0 to guild-buff-buy-5; if a name is
        // absent, findActor returns null and bounds throws.
        for (int id = 0; id < 6; id++) {
            Rectangle tile = bounds(tiles.get(id), 0), button = bounds(buffs.findActor("guild-buff-buy-" + id), 0);
            // The button is under its tile when the tile's bottom is at or above the button's top
            // and the button's middle lies within the tile's width; for example a button at x 100,
            // 40 wide, has middle 120, so a tile from 90 to 150 passes and one starting at 125
            // fails.
            if (tile.y < button.y + button.height || tile.x > button.x + button.width / 2
                    || tile.x + tile.width < button.x + button.width / 2) {
                faults.add("GuildBuffWindow: buy " + id + " " + button + " not under its tile " + tile);
            }
            // A tile carries a tooltip when any of its listeners is a TextTooltip.
            boolean tip = tiles.get(id).getListeners().select(l -> l instanceof TextTooltip).iterator().hasNext();
            // A tooltip must exist exactly when the data has a buff for that id, and ids 0 and 1
            // must have one in any case; either mismatch adds a message.
            if (tip != (data.guildBuff(id) != null) || id < 2 && !tip) faults.add("GuildBuffWindow: tile " + id + " tooltip");
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** The guild upgrade window: each tile's amount and minutes stand under that tile, nothing of it on another. */
    @Test
    public void theGuildUpgradeWindowsFiguresStandUnderTheirTilesApart() {
        // Checks the upgrade window's controls first, then adds it back so its tiles and labels
        // can be measured on the stage.
        Stage stage = HeadlessUi.stage();
        GuildUpgradeWindow window = new GuildUpgradeWindow(HeadlessUi.skin(), HeadlessUi.stub(GuildUseCase.class),
                JsonGameData.load(), () -> false, () -> { });
        window.center(1250, 650);
        check(stage, window, "GuildUpgradeWindow");
        stage.addActor(window);
        // Gathered from direct children in order; the index arithmetic below relies on that order,
        // tiles 0 to 11 and labels 0 to 23.
        List<Actor> tiles = new ArrayList<>(), labels = new ArrayList<>();
        for (Actor child : window.getChildren()) {
            if (child instanceof GrayImage) tiles.add(child);
            if (child instanceof Label) labels.add(child); // the twelve minutes, then the twelve amounts
        }
        List<Actor> all = new ArrayList<>(tiles);
        all.addAll(labels);
        for (int i = 0; i < 12; i++) {
            // Tile i pairs with label i for its minutes and label 12 + i for its amount, so tile 3
            // goes with labels 3 and 15.
            Rectangle tile = bounds(tiles.get(i), 0), minutes = bounds(labels.get(i), 0), amount = bounds(labels.get(12 + i), 0);
            for (Rectangle figure : List.of(amount, minutes)) {
                // A figure is out of place if it sticks out left or right of its tile or if its
                // top rises above the tile's bottom edge.
                if (figure.x < tile.x || figure.x + figure.width > tile.x + tile.width || figure.y + figure.height > tile.y) {
                    faults.add("tile " + i + " " + tile + ": figure " + figure + " not under it");
                }
            }
            // The minutes must end at or below the amount's bottom, which makes the amount the
            // upper of the two figures.
            if (minutes.y + minutes.height > amount.y) faults.add("tile " + i + ": minutes " + minutes + " not under " + amount);
        }
        // Every tile and label is tested against every other, each shrunk by one unit so
        // neighbours that only touch pass; an overlapping pair is reported twice, once from each
        // side.
        for (Actor one : all) {
            for (Actor other : all) {
                if (one != other && bounds(one, 1).overlaps(bounds(other, 1))) faults.add(one + " on " + other);
            }
        }
        window.remove();
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** The rank-up pop-up is as wide as the code centres its count in, the OK under the count. */
    @Test
    public void theRankUpPopupIsTheSizeItsCountIsCentredIn() {
        Stage stage = HeadlessUi.stage();
        FightSlotsPopup popup = new FightSlotsPopup(HeadlessUi.skin(), () -> { });
        // show(3) fills the count before center, so the popup already has its final size when it
        // is centred.
        popup.show(3);
        popup.center(1250, 650);
        check(stage, popup, "FightSlotsPopup");
        // The last Label child is taken as the count and the last clickable child as the OK
        // button; another label or button added later in the child list would be picked instead.
        Actor count = null, ok = null;
        for (Actor child : popup.getChildren()) {
            if (child instanceof Label) count = child;
            if (clickable(child)) ok = child;
        }
        Rectangle frame = bounds(popup, 0), number = bounds(count, 0), button = bounds(ok, 0);
        // The count's horizontal middle must lie within one unit of the frame's; a frame 200 wide
        // at x 500 has its middle at 600, so a 40-wide count must start between 579 and 581.
        assertTrue(number + " in " + frame, Math.abs(number.x + number.width / 2 - (frame.x + frame.width / 2)) <= 1);
        // The button's top must not rise above the count's bottom, and the whole button must lie
        // inside the frame.
        assertTrue(button + " under " + number, button.y + button.height <= number.y && frame.contains(button));
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    @Test
    public void theGuildLotteryStandsInTheMiddleOfTheScreen() {
        // Uses the real JSON data and checks only where center puts the window.
        LabaWindow window = new LabaWindow(HeadlessUi.skin(), HeadlessUi.stub(GuildUseCase.class), JsonGameData.load(), () -> { });
        window.center(1250, 650);
        // 625 is the middle of the 1250-wide screen; the window's middle may be off by at most one
        // unit.
        assertTrue(window.getX() + " of " + window.getWidth(), Math.abs(window.getX() + window.getWidth() / 2 - 625) <= 1);
    }

    /** The magic window's crystal count has its caption painted on the ground to its left. */
    @Test
    public void theMagicWindowsCrystalCountHasACaption() {
        Stage stage = HeadlessUi.stage();
        MagicWindow window = new MagicWindow(HeadlessUi.skin(), stage.getRoot(), HeadlessUi.stub(MagicUseCase.class),
                HeadlessUi.stub(PartyUseCase.class), HeadlessUi.stub(GameDataRepository.class), new DragAndDrop(),
                (text, onYes) -> { }, () -> { }, () -> { }, () -> { });
        stage.addActor(window);
        HeadlessUi.validate(window);
        Actor count = null;
        // The crystal count is taken as the Label child whose text is exactly "0"; if several
        // match, the last one wins.
        for (Actor child : window.getChildren()) {
            if (child instanceof Label && "0".contentEquals(((Label) child).getText())) count = child;
        }
        Rectangle box = bounds(count, 0);
        // Holds the brightest luma met along a line through the count's mid height, from 50 units
        // left of the count to 2 units short of it.
        float brightest = 0;
        for (float x = box.x - 50; x < box.x - 2; x++) {
            // Each step samples the window's first child, taken as its ground picture, one unit
            // further right.
            brightest = Math.max(brightest, luma(pixel((Image) window.getChildren().first(), new Vector2(x, box.y + box.height / 2))));
        }
        window.remove();
        // One light pixel (luma above 0.6) anywhere in the strip is taken as the painted caption's
        // letters.
        assertTrue("no caption left of " + box + ": " + brightest, brightest > 0.6f);
    }

    /** The sweep window's log lies in its box on the window's ground, with nothing of the window's over it, and the
     *  window's controls apart. */
    @Test
    public void theSweepWindowsLogLiesInItsBoxClearOfItsControls() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        // The sweep state is built directly, and refresh below shows the controls that match it.
        SweepWindow window = new SweepWindow(ui, HeadlessUi.stub(SweepUseCase.class, "state",
                new SweepState(1, false, false, "5", 25, false, "", List.of())), () -> { });
        window.refresh(); // shows the start or the stop button, which share a spot
        window.center(1250, 650);
        check(stage, window, "SweepWindow");
        assertTrue(String.join("\n", faults), faults.isEmpty());
        stage.addActor(window);
        HeadlessUi.validate(window);
        Actor log = null;
        for (Actor child : window.getChildren()) {
            if (child instanceof ScrollPane) log = child;
        }
        // The first child is taken as the ground picture the log box is painted on.
        Image ground = (Image) window.getChildren().first();
        Rectangle box = bounds(log, 0);
        // Two pixels two units inside opposite corners of the log's box must match, while a pixel
        // four units left of the box at mid height must differ; so the box is one colour and
        // stands apart from the ground beside it.
        Color inside = pixel(ground, new Vector2(box.x + 2, box.y + 2));
        assertTrue(box + " on " + inside, inside.equals(pixel(ground, new Vector2(box.x + box.width - 2, box.y + box.height - 2)))
                && !inside.equals(pixel(ground, new Vector2(box.x - 4, box.y + box.height / 2))));
        // No other visible child may overlap the log's box; the ground and the log itself are left
        // out.
        for (Actor child : window.getChildren()) {
            assertFalse(child + " " + bounds(child, 0) + " over the log " + box, child != log && child != ground
                    && child.isVisible() && bounds(child, 0).overlaps(box));
        }
        window.remove();
    }

    /** The challenge window of a leader whose team has fought: its buttons lie apart, its captions too (Начать on the
     *  bare create button), and the invitation's dark lines read on the light ground the panel lists them on. */
    @Test
    public void theChallengeWindowsButtonsAndCaptionsLieApartAndTheInvitationReads() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        // A real ChallengeUseCase over a stubbed gateway, party and battle, later given a state
        // and an inbox so the window has a leader's team with a last run and one pending
        // invitation to show.
        ChallengeUseCase challenge = new ChallengeUseCase(HeadlessUi.stub(ChallengeGateway.class),
                HeadlessUi.stub(PartyUseCase.class, "partners", List.of(new Partner(1, 0, "Лидер", 60, 0, 0, 0, 0, 0, 0,
                        new int[0], new int[0], 0, new int[0], List.of(), List.of(), null, null))),
                HeadlessUi.stub(BattleUseCase.class), new EventBus());
        // The selected actor "a" is the id that the state below uses for its leader and its only
        // member.
        challenge.connected();
        challenge.selectActor("a");
        // A state for team "t" with a single member who is also the leader; lastRunId is set,
        // which marks the team as one that has fought.
        ChallengeState state = new ChallengeState();
        state.version = 1;
        state.epoch = "e";
        state.revision = 1;
        state.ownTeamId = "t";
        state.leaderId = "a";
        state.lastRunId = "r";
        ChallengeState.Team team = new ChallengeState.Team();
        team.id = "t";
        team.leaderId = "a";
        team.stageId = 1;
        ChallengeState.Member leader = new ChallengeState.Member();
        leader.actorId = "a";
        leader.name = "Лидер";
        team.members = List.of(leader);
        state.teams = List.of(team);
        challenge.onState(state);
        // One invitation with 300 seconds left, using the same epoch and revision as the state.
        ChallengeInvitations inbox = new ChallengeInvitations();
        inbox.epoch = "e";
        inbox.revision = 1;
        ChallengeInvitations.Invitation invitation = new ChallengeInvitations.Invitation();
        invitation.id = "i";
        invitation.inviterName = "Гость";
        invitation.chapter = "1";
        invitation.stageId = 1;
        invitation.remainingSeconds = 300;
        inbox.invitations = List.of(invitation);
        challenge.onInvitations(inbox);
        ChallengeWindow window = new ChallengeWindow(ui, new UiAssets(new LocalAssets()), challenge,
                HeadlessUi.stub(GameDataRepository.class), () -> { });
        // Acted once with no elapsed time before checkWhole, which adds, validates and removes the
        // window just like check.
        window.act(0);
        checkWhole(stage, window, "ChallengeWindow");
        // Stops the test here if any control is partly covered, before the caption and ink checks
        // run.
        assertTrue(String.join("\n", faults), faults.isEmpty());
        stage.addActor(window);
        HeadlessUi.validate(window);
        // Gathers every visible label with text anywhere in the tree, including nested panels.
        List<Label> lines = new ArrayList<>();
        walk(window, actor -> {
            if (actor instanceof Label && ((Label) actor).getText().length() > 0) lines.add((Label) actor);
        });
        for (Label one : lines) {
            for (Label other : lines) {
                // Overlap is tested between the glyph rectangles from text(), not between label
                // boxes, so labels whose boxes overlap but whose drawn words do not still pass.
                assertFalse(one.getText() + " on " + other.getText(), one != other && text(one).overlaps(text(other)));
            }
        }
        // The assertion below needs the invitation panel visible after retryLoad before its lines
        // are inspected.
        window.retryLoad();
        Group panel = window.findActor("challenge-invite-panel");
        assertTrue(panel.isVisible());
        HeadlessUi.validate(panel);
        List<Actor> drawn = new ArrayList<>();
        walk(panel, drawn::add);
        for (Actor actor : drawn) {
            // Only dark lines are tested: ink is the style's font colour tinted by the label's
            // colour, and lines with luma above 0.35 are skipped.
            if (!(actor instanceof Label) || luma(new Color(((Label) actor).getStyle().fontColor).mul(actor.getColor())) > 0.35f) continue;
            // The last picture drawn before the line under its middle must be light, luma above
            // 0.6.
            assertTrue(((Label) actor).getText() + "", luma(groundUnder(actor, drawn)) > 0.6f);
        }
        window.remove();
    }

    /** Stage bounds of the text a label draws: its glyphs' width and height, placed by its alignment. */
    private static Rectangle text(Label label) {
        Rectangle box = bounds(label, 0);
        // The GlyphLayout gives the size of the laid-out text, which can be narrower or shorter
        // than the label itself.
        float width = label.getGlyphLayout().width, height = label.getGlyphLayout().height;
        int align = label.getLabelAlign();
        // Left or right alignment puts the text against that edge; anything else centres it, so a
        // label 100 wide at x 0 with text 40 wide gives x 30.
        float x = (align & Align.left) != 0 ? box.x : (align & Align.right) != 0 ? box.x + box.width - width
                : box.x + (box.width - width) / 2;
        // The vertical position is always centred in the label's box, whatever its vertical
        // alignment flags say.
        return new Rectangle(x, box.y + (box.height - height) / 2, width, height);
    }

    /** Clickable actors: on the stage, inside the window, and the ones a click at their middle reaches;
     *  labels inside the group that holds them, unless that group is a box or a scroll pane's content that clips them. */
    private void check(Stage stage, Group window, String name) {
        // check manages the window's place on the stage: it adds it here and removes it at the
        // end, so a caller that needs the window on the stage afterwards must add it again.
        stage.addActor(window);
        // Validation lays out the whole tree, so sizes and positions are final before any bounds
        // are read.
        HeadlessUi.validate(window);
        Rectangle frame = bounds(window, 0);
        walk(window, actor -> {
            Rectangle box = bounds(actor, 1);
            // A label is checked only if its parent has width, is not a ClipBox and is not a
            // ScrollPane's content; then its one-unit-shrunk bounds must fit inside the parent's
            // bounds.
            if (actor instanceof Label && actor.getParent().getWidth() > 0 // a ClipBox or ScrollPane cuts what runs past it
                    && !actor.getParent().getClass().getSimpleName().equals("ClipBox")
                    && !(actor.getParent().getParent() instanceof ScrollPane)
                    && !bounds(actor.getParent(), 0).contains(box)) {
                faults.add(name + ": label '" + ((Label) actor).getText() + "' outside its group " + box);
            }
            // Actors that are not clickable, and controls held out of view by a scroll pane or
            // clip box, stop here; the rest must be on the window and screen and reachable.
            if (!clickable(actor) || scrolledAway(actor)) return;
            // The screen rectangle reaches one unit past each edge of 1250 by 650, and box is
            // already shrunk by one unit, so a control flush with a screen edge and off by a unit
            // of rounding still passes.
            if (!frame.contains(box) || !new Rectangle(-1, -1, 1252, 652).contains(box)) {
                faults.add(name + ": " + actor + " outside the window or the screen " + box);
            }
            Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            // Asks for the touchable actor a real click would reach; a hit on the control or any
            // of its descendants passes, anything else means something lies over its middle.
            Actor hit = stage.hit(middle.x, middle.y, true);
            // A null hit, meaning nothing touchable at that point, is reported as covered by null.
            if (hit == null || !hit.isDescendantOf(actor)) {
                faults.add(name + ": " + actor + " " + box + " covered by " + hit);
            }
        });
        window.remove();
    }

    /** Clickable actors that a click reaches all over (every 6 units), not only at their middle: nothing lies on any part. */
    private void checkWhole(Stage stage, Group window, String name) {
        // Like check, adds, validates and removes the window on its own.
        stage.addActor(window);
        HeadlessUi.validate(window);
        walk(window, actor -> {
            if (!clickable(actor)) return;
            // An inset of 2 keeps the probes off the outermost units, where neighbouring controls
            // may share an edge.
            Rectangle box = bounds(actor, 2);
            // Probes start at the box's corner and step 6 units both ways; a 50 by 20 control
            // shrinks to 46 by 16 and is probed at x offsets 0 to 42 and y offsets 0, 6 and 12, 24
            // points in all.
            for (float x = box.x; x <= box.x + box.width; x += 6) {
                for (float y = box.y; y <= box.y + box.height; y += 6) {
                    Actor hit = stage.hit(x, y, true);
                    if (hit == null || !hit.isDescendantOf(actor)) {
                        faults.add(name + ": " + actor + " " + box + " partly under " + hit);
                        // One message per control is enough; the return ends this actor's scan and
                        // walk moves on to the next actor.
                        return;
                    }
                }
            }
        });
        window.remove();
    }

    /** A control a scroll pane or clip box holds out of its view (a page or floor not shown now). */
    private static boolean scrolledAway(Actor actor) {
        // The control's middle in stage coordinates is the point that every clipping ancestor must
        // contain.
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Every ancestor up to the root is tested, so a control inside nested panes counts as away
        // if any of them cuts off its middle.
        for (Group box = actor.getParent(); box != null; box = box.getParent()) {
            if ((box instanceof ScrollPane || box.getClass().getSimpleName().equals("ClipBox"))
                    && !bounds(box, 0).contains(middle)) return true;
        }
        return false;
    }

    private static boolean clickable(Actor actor) {
        // Disabled actors take no clicks; enabled and childrenOnly actors still count when they
        // carry a click listener.
        if (actor.getTouchable() == Touchable.disabled) return false;
        // Any ClickListener, including the subclasses that scene2d buttons install, makes the
        // actor clickable; other listeners do not.
        for (EventListener listener : actor.getListeners()) {
            if (listener instanceof ClickListener) return true;
        }
        return false;
    }

    /**
     * Depth-first, each parent before its children and in child order, which is the order scene2d
     * draws them; groundUnder relies on that order.
     */
    private static void walk(Group group, java.util.function.Consumer<Actor> visit) {
        for (Actor child : group.getChildren()) {
            // A hidden child is skipped together with all its descendants, so hidden tabs and
            // panels are neither checked nor used as ground.
            if (!child.isVisible()) continue;
            visit.accept(child);
            if (child instanceof Group) walk((Group) child, visit);
        }
    }

    /** Stage bounds, shrunk by {@code inset} on each side (positions are rounded to whole units). */
    private static Rectangle bounds(Actor actor, float inset) {
        // Only the local origin is mapped to the stage and the unscaled size is added, so the
        // rectangle matches what is drawn only for actors with no rotation or scale.
        Vector2 corner = actor.localToStageCoordinates(new Vector2());
        // A negative inset grows the rectangle; inset 1 on a 100 by 40 actor at (10, 20) gives
        // (11, 21, 98, 38), and inset -1 gives (9, 19, 102, 42).
        return new Rectangle(corner.x + inset, corner.y + inset, actor.getWidth() - 2 * inset,
                actor.getHeight() - 2 * inset);
    }

    /**
     * A bag with its relic tab shown on the stage root: every grid cell in view must receive a
     * click at its middle itself, not the tab.
     */
    @Test
    public void theBagsRelicTabLeavesEveryCellOfTheGridToTheGrid() {
        Stage stage = HeadlessUi.stage();
        Bag bag = new Bag(0);
        // The bag is filled through apply with an empty list before the window reads it through
        // the stubbed use case.
        bag.apply(40, true, List.of());
        BagWindow window = new BagWindow(HeadlessUi.skin(), stage.getRoot(), HeadlessUi.stub(BagUseCase.class, "bag", bag),
                HeadlessUi.stub(PartyUseCase.class), HeadlessUi.stub(GameDataRepository.class, "limits",
                new ContainerLimits(40, 80, 20, 80)), new DragAndDrop(), (text, onYes) -> { }, (text, max, then) -> { },
                () -> { }, () -> { });
        window.center(1250, 650);
        stage.addActor(window);
        // One frame with no elapsed time runs before the visible buttons on the stage root are
        // counted.
        stage.act(0);
        HeadlessUi.validate(window);
        List<Actor> tabs = new ArrayList<>();
        // Visible Buttons sitting directly on the stage root, outside the window, are counted;
        // exactly one must be there.
        stage.getRoot().getChildren().forEach(actor -> { if (actor instanceof Button && actor.isVisible()) tabs.add(actor); });
        assertTrue("relic tab " + tabs, tabs.size() == 1);
        List<Actor> grids = new ArrayList<>();
        walk(window, actor -> { if (actor instanceof ItemGrid) grids.add(actor); });
        int seen = 0;
        // The cells are the children of the group the first ItemGrid holds.
        for (Actor cell : ((Group) ((ItemGrid) grids.get(0)).getActor()).getChildren()) {
            Vector2 middle = cell.localToStageCoordinates(new Vector2(cell.getWidth() / 2, cell.getHeight() / 2));
            if (!bounds(grids.get(0), 0).contains(middle)) continue; // scrolled out of view
            seen++;
            Actor hit = stage.hit(middle.x, middle.y, true);
            // Each cell's middle must hit the cell or one of its children, not the tab or another
            // cell.
            assertTrue(bounds(cell, 0) + " hit " + hit, hit != null && hit.isDescendantOf(cell));
        }
        // At least 54 cells must have been in view, so a grid mostly scrolled away or hidden
        // cannot pass by testing next to nothing.
        assertTrue("cells in view " + seen, seen >= 54);
    }

    /**
     * Both screens must exactly fill the 1250 by 650 frame, with the protect route's stop points
     * and the street's fight log inside it.
     */
    @Test
    public void theProtectAndStreetScreensFillTheFrameWithTheTrainsRouteAndTheFightLogInside() {
        UiSkin ui = HeadlessUi.skin();
        ProtectScreen protect = new ProtectScreen(ui, HeadlessUi.stub(ProtectUseCase.class),
                HeadlessUi.stub(PartyUseCase.class), HeadlessUi.stub(ProtectScreen.Actions.class));
        StreetScreen street = new StreetScreen(ui, HeadlessUi.stub(StreetUseCase.class),
                HeadlessUi.stub(PartyUseCase.class), HeadlessUi.stub(BagUseCase.class),
                HeadlessUi.stub(LimitUseCase.class), HeadlessUi.stub(GameDataRepository.class),
                HeadlessUi.stub(StreetScreen.Actions.class));
        Rectangle frame = new Rectangle(0, 0, 1250, 650);
        for (PackWindow screen : List.of(protect, street)) {
            // Rectangle.equals compares exact floats, so each screen must sit at (0, 0) with
            // exactly the screen's size.
            assertTrue(screen + " " + bounds(screen, 0), bounds(screen, 0).equals(frame));
        }
        // The route's middle points, where the train stops between waves (the last one runs out at the right).
        for (int point = 0; point < ProtectPath.POINTS - 5; point += ProtectPath.POINTS_PER_WAVE) {
            // ProtectPath's y is flipped with 650 - y to stage coordinates; the loop visits every
            // POINTS_PER_WAVE-th point and stops before the last five.
            assertTrue("route point " + point, frame.contains(ProtectPath.x(point), 650 - ProtectPath.y(point)));
        }
        // Every ScrollPane child of the street screen, its fight log, must lie wholly inside the
        // frame.
        for (Actor child : street.getChildren()) {
            if (child instanceof ScrollPane) assertTrue("fight log", frame.contains(bounds(child, 0)));
        }
    }

    /**
     * Each of the tower's 18 floor-card pictures must end below the top of its block, measured
     * without the screen ever being added to a stage.
     */
    @Test
    public void theTowersFloorCardsLieBelowTheTopOfTheirBlockWhichTheScreenShowsWhole() {
        UiSkin ui = HeadlessUi.skin();
        TowerFloorsScreen tower = new TowerFloorsScreen(ui, HeadlessUi.stub(TowerUseCase.class),
                HeadlessUi.stub(BagUseCase.class), HeadlessUi.stub(GameDataRepository.class), () -> { });
        List<String> past = new ArrayList<>();
        int[] cards = {0};
        // cards is a one-element array because the lambda cannot assign a local counter.
        walk(tower, actor -> {
            if (actor instanceof Image image && shows(image, ui, "towerLayer", "card")) {
                // layout() runs on each card picture because the screen itself is never validated,
                // and painted reads the image's drawn position and size.
                image.layout();
                Rectangle card = painted(ui, image, "towerLayer", "card");
                // card, floor card, block: a block is as tall as the screen and is scrolled to fill it.
                Group block = image.getParent().getParent();
                // The block's top is its local y equal to the screen's height mapped to the stage,
                // which treats the block as exactly as tall as the screen.
                float top = block.localToStageCoordinates(new Vector2(0, tower.getHeight())).y;
                if (card.y + card.height > top) past.add(card + " past " + top);
                cards[0]++;
            }
        });
        // Passes only if no card rises past its block's top and exactly 18 cards were found, so a
        // missing card also fails.
        assertTrue(past.toString(), past.isEmpty() && cards[0] == 18);
    }

    /**
     * The level-gift panel, placed for a 1250 by 650 screen, must overlap none of the visible
     * icons of a shortcut row showing thirteen entries.
     */
    @Test
    public void theLevelGiftPanelLiesClearOfAFullShortcutRow() {
        UiSkin ui = HeadlessUi.skin();
        UiAssets assets = new UiAssets(new LocalAssets());
        ShortcutPanel shortcuts = new ShortcutPanel(assets, HeadlessUi.stub(HudActions.class));
        shortcuts.show(List.of("partner", "bag", "friend", "skill", "upLevel", "cloud", "layout", "group",
                "strength", "pet", "aoyi", "element", "equipStone"));
        shortcuts.place(1250, 650);
        // The last argument is null; the panel is only placed and measured here.
        LevelAwardPanel gift = new LevelAwardPanel(assets, ui, HeadlessUi.stub(LevelAwardUseCase.class),
                HeadlessUi.stub(GameDataRepository.class), null);
        gift.place(1250, 650);
        // Only visible icons are compared, each against the whole gift panel's bounds.
        for (Actor icon : shortcuts.getChildren()) {
            if (icon.isVisible()) assertFalse(icon + " " + bounds(icon, 0), bounds(gift, 0).overlaps(bounds(icon, 0)));
        }
    }

    /**
     * Three places where one picture is drawn over or beside another: the fame stars against the
     * level-up button, the flowers rank tab in its two states, and the auction quantity row
     * against the create panel.
     */
    @Test
    public void picturesTheCodePlacesOnOneAnotherDrawApart() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        // Fame: the next card's level-up button, placed at the card's star row, below its three stars.
        FameCard card = new FameCard(ui, "fame", new FameStep(3, 1, 3, 15, 300, 0, 0, 3, 4, 0, 3000, 0, 0, 0, 1,
                List.of()), null);
        stage.addActor(card);
        // The level-up button is shown before validating, so its picture is laid out where the
        // card puts it.
        card.setUpLevel(true, () -> { });
        HeadlessUi.validate(card);
        // The button and each star are measured by their opaque pixels, not their actor boxes, so
        // transparent margins are allowed to overlap.
        Rectangle button = painted(ui, ((ImageButton) card.upLevelButton()).getImage(), "fame", "upLevelBtn");
        walk(card, actor -> {
            if (actor instanceof Image && shows((Image) actor, ui, "fame", "star")) {
                Rectangle star = painted(ui, (Image) actor, "fame", "star");
                assertFalse("star " + star + " under " + button, star.overlaps(button));
            }
        });
        // Rank: the flowers tab's picture, which the code shifts by its state, stays in its place in the row.
        RankScreen rank = new RankScreen(ui, HeadlessUi.stub(RankUseCase.class), HeadlessUi.stub(GameDataRepository.class),
                row -> { }, text -> { }, () -> { });
        rank.center(1250, 650);
        stage.addActor(rank);
        List<ImageButton> tabs = new ArrayList<>();
        walk(rank, actor -> {
            if (actor.getClass().getSimpleName().equals("RankTab")) tabs.add((ImageButton) actor);
        });
        // The fourth RankTab in walk order is taken as the flowers tab.
        ImageButton flowers = tabs.get(3);
        // The unchecked tab is expected to show btn4-down and the checked one btn4; painted inside
        // drawnTab asserts each region.
        Rectangle idle = drawnTab(ui, flowers, "btn4-down");
        flowers.setChecked(true);
        Rectangle checked = drawnTab(ui, flowers, "btn4");
        // The painted box must be the same in both states and lie within the tab's bounds grown by
        // one unit on each side.
        assertTrue(idle + " checked " + checked, idle.equals(checked) && bounds(flowers, -1).contains(idle));
        // Auction: the quantity row under the create panel lies on the window's ground, off the panel.
        AuctionScreen auction = new AuctionScreen(ui, HeadlessUi.stub(GameDataRepository.class),
                HeadlessUi.stub(AuctionUseCase.class), () -> { }, () -> { });
        stage.addActor(auction);
        HeadlessUi.validate(auction);
        // Scans the quantity field's siblings for images showing createPanel; none of the three
        // quantity actors may overlap such a panel.
        for (Actor actor : auction.findActor("auction-quantity").getParent().getChildren()) {
            if (!(actor instanceof Image) || !shows((Image) actor, ui, "auction", "createPanel")) continue;
            Rectangle panel = painted(ui, (Image) actor, "auction", "createPanel");
            // The three actors are found by name in the whole screen, and each must lie clear of
            // the panel's opaque box.
            for (String name : List.of("auction-quantity", "auction-quantity-less", "auction-quantity-all")) {
                Rectangle row = bounds(auction.findActor(name), 0);
                assertFalse(name + " " + row + " on " + panel, panel.overlaps(row));
            }
        }
    }

    /** The inheritance window's four role pickers show their arrows, not a dot: each fills a third of its button. */
    @Test
    public void theInheritancePickersArrowsFillAThirdOfTheirButtons() {
        UiSkin ui = HeadlessUi.skin();
        InheritWindow inherit = new InheritWindow(ui, HeadlessUi.stub(GameDataRepository.class),
                HeadlessUi.stub(BagUseCase.class), HeadlessUi.stub(InheritUseCase.class), (text, onYes) -> { },
                text -> { }, () -> { });
        HeadlessUi.validate(inherit);
        int[] pickers = {0};
        walk(inherit, actor -> {
            // Only image buttons whose picture is pagerLeft or pagerRight count as pickers; every
            // other actor is skipped.
            if (!(actor instanceof ImageButton button)) return;
            Image picture = button.getImage();
            String region = shows(picture, ui, InheritWindow.PACK, "pagerLeft") ? "pagerLeft"
                    : shows(picture, ui, InheritWindow.PACK, "pagerRight") ? "pagerRight" : null;
            if (region == null) return;
            pickers[0]++;
            // The atlas entry gives where the region lies on its page; the whole page is loaded
            // into a Pixmap and disposed after the scan.
            TextureAtlas.TextureAtlasData.Region entry = atlasEntry(InheritWindow.PACK, region);
            Pixmap page = new Pixmap(entry.page.textureFile);
            // left starts past the last column and right before the first, so after the scan right
            // - left + 1 is the width taken by the light pixels.
            int left = entry.width, right = -1;
            for (int y = 0; y < entry.height; y++) {
                for (int x = 0; x < entry.width; x++) {
                    // A pixel belongs to the arrow when its luma is at least 0.9; darker pixels
                    // are treated as background.
                    if (luma(new Color(page.getPixel(entry.left + x, entry.top + y))) < 0.9f) continue;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            page.dispose();
            // The arrow's width in atlas pixels is scaled to drawn units by the image's drawn
            // width over the region's width; 12 light columns in a 24-pixel region drawn 48 wide
            // give 24.
            float arrow = (right - left + 1) * picture.getImageWidth() / entry.width;
            // The arrow must span at least a third of its button, so at least 20 for a button 60
            // wide.
            assertTrue(region + " arrow " + arrow + " on " + button.getWidth(), arrow >= button.getWidth() / 3);
        });
        // Exactly four pickers must have been measured.
        assertTrue(pickers[0] == 4);
    }

    /** A key exchange row names what its buy and exchange buttons take (their price is on hover): light words of
     *  the row's picture under each button. */
    @Test
    public void theKeyExchangeRowsNameTheCurrencyUnderTheirBuyAndExchangeButtons() {
        UiSkin ui = HeadlessUi.skin();
        // A single shelf entry, so the window shows one exchange row with one buy and one exchange
        // button.
        StarKeyConfig key = new StarKeyConfig(1, "Ключ Овна", "", 1, 0, 0, 1, 10, 2, 1000, 10, "", 0, 0);
        ExchangeWindow exchange = new ExchangeWindow(ui, HeadlessUi.stub(GameDataRepository.class, "starKeyShelf",
                List.of(key)), HeadlessUi.stub(StarKeyUseCase.class), (text, onYes) -> { }, text -> { }, () -> { });
        exchange.show();
        HeadlessUi.validate(exchange);
        // The row picture's atlas entry and page are loaded once, shared by both buttons and
        // disposed after the walk.
        TextureAtlas.TextureAtlasData.Region entry = atlasEntry("starsprite", "changeRow");
        Pixmap page = new Pixmap(entry.page.textureFile);
        int[] buttons = {0};
        walk(exchange, actor -> {
            if (!(actor instanceof ImageButton button) || !(shows(button.getImage(), ui, "starsprite", "buyBtn")
                    || shows(button.getImage(), ui, "starsprite", "changeBtn"))) return;
            buttons[0]++;
            // The row picture is the first child of the button's parent and is treated as drawn at
            // that parent's origin.
            Image row = (Image) button.getParent().getChildren().first();
            assertTrue(shows(row, ui, "starsprite", "changeRow"));
            // Scale factors from drawn units to atlas pixels on each axis.
            float sx = entry.width / row.getImageWidth(), sy = entry.height / row.getImageHeight();
            int light = 0;
            // Atlas rows count downward, so a button whose bottom sits at y in the row starts
            // atlas row (height - y) * sy; the scan runs from there to three rows short of the
            // picture's bottom, the part of the picture below the button.
            for (int y = (int) ((row.getHeight() - button.getY()) * sy); y < entry.height - 3; y++) {
                // Columns cover the button's horizontal span converted to atlas pixels.
                for (int x = (int) (button.getX() * sx); x < (button.getX() + button.getWidth()) * sx; x++) {
                    if (luma(new Color(page.getPixel(entry.left + x, entry.top + y))) > 0.7f) light++;
                }
            }
            // At least ten pixels with luma above 0.7 under each button are taken as the light
            // words naming the currency.
            assertTrue(light + " light pixels under the button at " + button.getX(), light >= 10);
        });
        page.dispose();
        // Both the buy and the exchange button must have been found.
        assertTrue(buttons[0] == 2);
    }

    private static Rectangle drawnTab(UiSkin ui, ImageButton tab, String region) {
        tab.draw(HeadlessUi.stub(Batch.class), 1f); // the tab sets its picture's shift when it draws
        // Validated after drawing, so the shifted picture's position is settled before painted
        // reads it.
        HeadlessUi.validate(tab);
        return painted(ui, tab.getImage(), "rank", region);
    }

    private static boolean shows(Image image, UiSkin ui, String pack, String region) {
        // Compares the drawable's region by reference with the skin's region, so it only holds
        // when the skin hands back the same TextureRegion object for a pack and name.
        return image.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) image.getDrawable()).getRegion() == ui.region(pack, region);
    }

    /** A pack's atlas entry of a region: where its picture lies on its page. */
    private static TextureAtlas.TextureAtlasData.Region atlasEntry(String pack, String region) {
        // Atlases are read from the classpath at ui/<pack>/<pack>.atlas, with page files looked up
        // in the same folder.
        FileHandle file = Gdx.files.classpath("ui/" + pack + "/" + pack + ".atlas");
        // TextureAtlasData only parses the atlas file, so no texture is created; iterator().next()
        // throws NoSuchElementException when no region has that name.
        return new TextureAtlas.TextureAtlasData(file, file.parent(), false)
                .getRegions().select(r -> r.name.equals(region)).iterator().next();
    }

    /** Stage bounds of the pixels an image paints: its picture's opaque box, where the image draws it. */
    private static Rectangle painted(UiSkin ui, Image image, String pack, String region) {
        // Fails at once when the image shows another region, so the box is never measured on the
        // wrong picture.
        assertTrue(pack + "/" + region, shows(image, ui, pack, region));
        TextureAtlas.TextureAtlasData.Region entry = atlasEntry(pack, region);
        Pixmap page = new Pixmap(entry.page.textureFile);
        // Same sentinel start as the arrow scan: afterwards right - left + 1 and bottom - top + 1
        // give the opaque box's size in atlas pixels.
        int left = entry.width, right = -1, top = entry.height, bottom = -1;
        for (int y = 0; y < entry.height; y++) {
            for (int x = 0; x < entry.width; x++) {
                // getPixel returns RGBA8888, so the low byte is alpha; only fully transparent
                // pixels are skipped.
                if ((page.getPixel(entry.left + x, entry.top + y) & 0xFF) == 0) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        page.dispose();
        // Scale from atlas pixels to drawn units, using the image's drawn size, which can differ
        // from its actor size.
        float sx = image.getImageWidth() / entry.width, sy = image.getImageHeight() / entry.height;
        // The corner of the drawn picture within the image, mapped to stage coordinates.
        Vector2 corner = image.localToStageCoordinates(new Vector2(image.getImageX(), image.getImageY()));
        // Atlas rows grow downward while stage y grows upward, so the box starts entry.height - 1
        // - bottom rows above the picture's corner; in a 20-row region with opaque rows 2 to 15
        // and sy 1, it starts 4 units up and is 14 tall.
        return new Rectangle(corner.x + left * sx, corner.y + (entry.height - 1 - bottom) * sy,
                (right - left + 1) * sx, (bottom - top + 1) * sy);
    }

    /**
     * The penalty timer must clear the title plaque and read dark on the window's light
     * background.
     */
    @Test
    public void theTavernPenaltyWindowsDarkLinesReadOnItsBackgroundBelowItsTitlePlaque() {
        TavernPenaltyWindow window = new TavernPenaltyWindow(HeadlessUi.skin(),
                HeadlessUi.stub(TavernPenaltyUseCase.class), (text, onYes) -> { }, () -> { });
        window.center(1250, 650);
        Stage stage = HeadlessUi.stage();
        stage.addActor(window);
        // Window places its title table over its top inset when it draws its background.
        window.getTitleTable().setBounds(window.getPadLeft(), window.getHeight() - window.getPadTop(),
                window.getWidth() - window.getPadLeft() - window.getPadRight(), window.getPadTop());
        HeadlessUi.validate(window);
        Actor timer = window.findActor("tavern-penalty-timer");
        // The plaque is the title table's first child; the timer, shrunk by one unit, must not
        // overlap it.
        Rectangle plaque = bounds(window.getTitleTable().getChildren().first(), 0);
        assertFalse(plaque + " " + bounds(timer, 0), plaque.overlaps(bounds(timer, 1)));
        // The background is a SpriteDrawable whose sprite colour stands for the paper, while the
        // timer's actor colour stands for the ink.
        Color paper = ((SpriteDrawable) window.getBackground()).getSprite().getColor(), ink = timer.getColor();
        // The paper's luma minus the ink's, with the same weights as luma(); it must be above 0.4.
        float light = 0.3f * (paper.r - ink.r) + 0.59f * (paper.g - ink.g) + 0.11f * (paper.b - ink.b);
        assertTrue(paper + " under " + ink, light > 0.4f);
        window.remove();
    }

    /** The story dialog's line and names lie in the frame drawn for the speaker (bg1 or bg2); the achievement
     *  pop-up is the size of what it shows, with its close button at its top right corner. */
    @Test
    public void theStoryLineLiesInItsFrameAndTheAchievementPopUpClosesAtItsCorner() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        StoryDialogView story = new StoryDialogView(ui, HeadlessUi.stub(AssetSource.class));
        stage.addActor(story);
        HeadlessUi.validate(story);
        List<Actor> frames = new ArrayList<>(), lines = new ArrayList<>();
        walk(story, actor -> {
            if (actor instanceof Label) lines.add(actor);
            if (actor instanceof Image && (shows((Image) actor, ui, StoryDialogView.PACK, "bg1")
                    || shows((Image) actor, ui, StoryDialogView.PACK, "bg2"))) frames.add(actor);
        });
        // Exactly two speaker frames and three labels must exist, and every label must fit inside
        // both frames, whichever speaker is drawn.
        assertTrue(frames + " " + lines, frames.size() == 2 && lines.size() == 3);
        for (Actor frame : frames) {
            for (Actor line : lines) assertTrue(bounds(line, 0) + " in " + bounds(frame, 0), bounds(frame, 0).contains(bounds(line, 0)));
        }
        AchievementPopView pop = new AchievementPopView(ui, HeadlessUi.stub(AchievementUseCase.class), () -> { });
        pop.center(1250, 650);
        stage.addActor(pop);
        HeadlessUi.validate(pop);
        Rectangle window = bounds(pop, 0), shown = null;
        for (Actor child : pop.getChildren()) {
            if (child == pop.getChildren().first()) continue; // the ground the rest lies on
            // shown accumulates the union of the other children's bounds, the area the popup
            // actually displays.
            shown = shown == null ? bounds(child, 0) : shown.merge(bounds(child, 0));
            if (!(child instanceof Button)) continue;
            Rectangle close = bounds(child, 0);
            // Each Button child must lie inside the popup, with its right and top edges within 8
            // units of the popup's own.
            assertTrue(close + " in " + window, window.contains(close) && window.x + window.width - close.x - close.width <= 8
                    && window.y + window.height - close.y - close.height <= 8);
        }
        // The popup may be at most 32 units wider or taller than what it shows.
        assertTrue(shown + " in " + window, window.width - shown.width <= 32 && window.height - shown.height <= 32);
    }

    /** The forge's protection box draws its tick while it is on and none while it is off. */
    @Test
    public void theForgeProtectionBoxShowsItsTickOnlyWhileItIsOn() {
        UiSkin ui = HeadlessUi.skin();
        EquipForgeWindow forge = new EquipForgeWindow(ui, HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(PetUseCase.class), HeadlessUi.stub(BagUseCase.class),
                HeadlessUi.stub(GameDataRepository.class, "forgeCosts", new ForgeCosts(100, 10, 10, 10, 4)),
                HeadlessUi.stub(ForgeUseCase.class), (text, onYes) -> { }, text -> { },
                HeadlessUi.stub(ForgeTabWindow.Tabs.class), () -> { });
        ImageButton box = null;
        for (Actor child : forge.getChildren()) {
            // The protection box is the ImageButton child whose up image is the selBtn region; if
            // none matches, box stays null.
            if (child instanceof ImageButton button && ((TextureRegionDrawable) button.getStyle().imageUp).getRegion()
                    == ui.region(EquipForgeWindow.PACK, "selBtn")) box = button;
        }
        // Off first, then on; each state is drawn before its picture is read.
        for (boolean on : new boolean[] {false, true}) {
            box.setChecked(on);
            box.draw(HeadlessUi.stub(Batch.class), 1f); // the button takes its state's picture when it draws
            // After drawing, the image holds the drawable of the button's current state.
            TextureRegion picture = ((TextureRegionDrawable) box.getImage().getDrawable()).getRegion();
            // The page behind the picture's texture is loaded again from its file into a Pixmap.
            Pixmap page = new Pixmap(((FileTextureData) picture.getTexture().getTextureData()).getFileHandle());
            int tick = 0;
            // A three-pixel border is left out, so the box's own outline does not count as a tick.
            for (int y = 3; y < picture.getRegionHeight() - 3; y++) {
                for (int x = 3; x < picture.getRegionWidth() - 3; x++) {
                    Color c = new Color(page.getPixel(picture.getRegionX() + x, picture.getRegionY() + y));
                    // A tick pixel is near white, with every channel above 0.9.
                    if (c.r > 0.9f && c.g > 0.9f && c.b > 0.9f) tick++;
                }
            }
            page.dispose();
            // Passes only when near-white pixels appear in the on state and in no other.
            assertTrue((on ? "on " : "off ") + tick, on == tick > 0);
        }
    }

    /** The name on the selected fighter's plaque, in its rank's colour, reads on the plaque for every rank. */
    @Test
    public void everyRanksNameReadsOnTheFightersPlaque() {
        UiSkin ui = HeadlessUi.skin();
        PartnerPlaque plaque = new PartnerPlaque(ui);
        HeadlessUi.stage().addActor(plaque);
        HeadlessUi.validate(plaque);
        Partner mage = new Partner(106, 0, "Маг 106", 1, 0, 0, 0, 0, 0, 0, new int[0], new int[0], 0, new int[0],
                List.of(), List.of(), null, null);
        // Each rank from 1 to 8 is shown on the same plaque with the same fighter.
        for (int rank = 1; rank <= 8; rank++) {
            plaque.show(mage, rank, "Маг");
            Label name = null;
            for (Actor child : plaque.getChildren()) {
                // Only the first Label child is kept, as the name.
                if (name == null && child instanceof Label label) name = label;
            }
            Vector2 middle = name.localToStageCoordinates(new Vector2(name.getWidth() / 2, name.getHeight() / 2));
            // The paper is the luma of the plaque's first child picture under the name's middle.
            float paper = luma(pixel((Image) plaque.getChild(0), middle));
            // The ink is the font colour tinted by the label's colour, which changes with the
            // rank.
            Color ink = new Color(name.getStyle().fontColor).mul(name.getColor());
            // The name reads when ink and paper luma differ by more than 0.2 either way, so dark
            // on light and light on dark both pass.
            assertTrue("rank " + rank + " " + ink + " on " + paper, Math.abs(luma(ink) - paper) > 0.2f);
        }
    }

    /** The Namai shop's active tab is drawn checked, as a tab, where it was drawn disabled. */
    @Test
    public void theNamaiShopsActiveTabIsCheckedAndTheOtherIsNot() {
        UiSkin ui = HeadlessUi.skin();
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class);
        NpcShopWindow shop = new NpcShopWindow(ui, HeadlessUi.stub(NpcShopUseCase.class), data, new DragAndDrop(),
                new Actor(), (text, onYes) -> { }, HeadlessUi.stub(ShopPanels.class), () -> { });
        // configureNamai wires in the Namai use case before showNamai switches the shop to its
        // Namai view.
        shop.configureNamai(data, HeadlessUi.stub(NamaiShopUseCase.class), (text, onYes) -> { }, text -> { });
        shop.showNamai();
        TextButton active = shop.findActor("namai-purchase-tab"), other = shop.findActor("namai-exchange-tab");
        // The active tab must be checked, enabled and carry a checked style; the other must be
        // neither checked nor disabled.
        assertTrue(active.isChecked() && !active.isDisabled() && active.getStyle().checked != null);
        assertFalse(other.isChecked() || other.isDisabled());
    }

    /** A double click buys only when both presses land on one card, and a third quick press does not buy again. */
    @Test
    public void quickPressesOnTwoCardsBuyNothingAndATripleClickBuysOnce() {
        List<Object> bought = new ArrayList<>();
        List<NpcShopOffer> shelf = List.of(new NpcShopOffer(1, 0, 0, 1, 0, 0), new NpcShopOffer(2, 0, 0, 1, 0, 0));
        // A proxy use case whose shelf returns the two offers and whose buy records its first
        // argument; every other call returns null.
        NpcShopUseCase shop = (NpcShopUseCase) Proxy.newProxyInstance(NpcShopUseCase.class.getClassLoader(),
                new Class<?>[] {NpcShopUseCase.class}, (proxy, method, args) -> {
                    if (method.getName().equals("buy")) bought.add(args[0]);
                    return method.getName().equals("shelf") ? shelf : null;
                });
        NpcShopWindow window = new NpcShopWindow(HeadlessUi.skin(), shop, HeadlessUi.stub(GameDataRepository.class),
                new DragAndDrop(), new Actor(), (text, onYes) -> { }, HeadlessUi.stub(ShopPanels.class), () -> { });
        Stage stage = HeadlessUi.stage();
        stage.addActor(window);
        HeadlessUi.validate(window);
        List<Actor> cards = new ArrayList<>();
        for (Actor child : window.getChildren()) if (child.getClass().getSimpleName().equals("NpcShopCard")) cards.add(child);
        // Presses card 0 once, then card 1 three times, each through HeadlessUi.click in quick
        // succession.
        for (int card : new int[] {0, 1, 1, 1}) HeadlessUi.click(stage, cards.get(card));
        // Exactly one buy, whose first argument equals 2 like the second offer's first constructor
        // value: the press on card 0 then card 1 buys nothing, and the third press on card 1 does
        // not buy again.
        assertTrue(bought.toString(), bought.equals(List.of(2)));
    }

    /** The fishing window's × is drawn at the shape of its picture, so its mark is not squeezed to a sliver. */
    @Test
    public void theFishingWindowsCloseMarkKeepsItsShape() {
        FishingWindow window = new FishingWindow(HeadlessUi.skin(), HeadlessUi.stub(GameDataRepository.class),
                HeadlessUi.stub(FishingUseCase.class), () -> { });
        // The close mark is found by its actor name.
        Image close = window.findActor("close");
        TextureRegion picture = ((TextureRegionDrawable) close.getDrawable()).getRegion();
        // The region's aspect ratio divided by the drawn one; a 30 by 20 region drawn 30 by 20
        // gives 1, drawn 15 by 20 gives 2 and fails.
        float squeeze = picture.getRegionWidth() / close.getWidth() * close.getHeight() / picture.getRegionHeight();
        assertTrue(picture.getRegionWidth() + "x" + picture.getRegionHeight() + " drawn " + close.getWidth() + "x"
                + close.getHeight(), squeeze > 0.8f && squeeze < 1.25f);
    }

    /** Dark lines (the nick card's nick and rules, the fishing cost and status, the flowers' history, the Namai
     *  shop's header, the gift code's caption) lie on a light ground: the pixel of the picture drawn under each line's middle. */
    @Test
    public void darkLinesReadOnTheLightGroundOfThePictureUnderThem() {
        UiSkin ui = HeadlessUi.skin();
        Stage stage = HeadlessUi.stage();
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class);
        ConfirmWindow.Ask ask = (text, onYes) -> { };
        IdentityCardWindow identity = new IdentityCardWindow(ui, data,
                HeadlessUi.stub(IdentityCardUseCase.class, "message", ""), ask, () -> { });
        // show fills the identity window with an item and a name, so its lines have text to lay
        // out.
        identity.show(new Item(0, 12100, 1, 3, 1, new int[0], new int[0], 0, null), "Corvin", 0);
        NpcShopWindow shop = new NpcShopWindow(ui, HeadlessUi.stub(NpcShopUseCase.class), data, new DragAndDrop(),
                new Actor(), ask, HeadlessUi.stub(ShopPanels.class), () -> { });
        shop.configureNamai(data, HeadlessUi.stub(NamaiShopUseCase.class), ask, text -> { });
        shop.showNamai();
        for (PackWindow window : List.of(identity, shop, new FishingWindow(ui, data, HeadlessUi.stub(FishingUseCase.class),
                () -> { }), new FlowerWindow(ui, HeadlessUi.stub(FlowerUseCase.class), data, () -> { }, text -> { }, () -> { }),
                new CdKeyWindow(ui, code -> { }, text -> { }, () -> { }))) {
            window.center(1250, 650);
            stage.addActor(window);
            HeadlessUi.validate(window);
            List<Actor> drawn = new ArrayList<>();
            walk(window, drawn::add);
            // An index loop keeps each label's place in drawing order, which groundUnder uses to
            // look only at pictures drawn before it.
            for (int i = 0; i < drawn.size(); i++) {
                if (!(drawn.get(i) instanceof Label)) continue;
                Label line = (Label) drawn.get(i);
                Color ink = new Color(line.getStyle().fontColor).mul(line.getColor());
                // Light lines, luma above 0.35, are skipped, since only dark lines are tested
                // here.
                if (luma(ink) > 0.35f) continue;
                // The ground must be lighter than the ink by more than 0.4 luma.
                float paper = luma(groundUnder(line, drawn));
                assertTrue(window.getClass().getSimpleName() + " '" + line.getText() + "' on " + paper,
                        paper - luma(ink) > 0.4f);
            }
            window.remove();
        }
    }

    /** The Namai forge: its stat table and counts read on the info panel, a material cell's frame leaves its icon in
     *  sight, the hearts' "Не требуется" fits its count box and the hammer's strike lies off the headers. */
    @Test
    public void theNamaiForgesTableCellsAndCountsReadAndItsStrikeLiesOffTheHeaders() {
        Stage stage = HeadlessUi.stage();
        NamaiForgeWindow window = new NamaiForgeWindow(HeadlessUi.skin(), HeadlessUi.stub(GameDataRepository.class),
                HeadlessUi.stub(PartyUseCase.class), new LocalAssets(), NamaiForgeWindow.UNAVAILABLE, () -> { });
        window.center(1250, 650);
        stage.addActor(window);
        HeadlessUi.validate(window);
        // The stat line and the count of material 3 are found by name.
        Label stat = window.findActor("namai-forge-before"), hearts = window.findActor("namai-forge-material-count-3");
        for (Label line : List.of(stat, hearts)) {
            Vector2 middle = line.localToStageCoordinates(new Vector2(line.getWidth() / 2, line.getHeight() / 2));
            Image ground = null;
            // The ground is a window child image drawn below the line (lower z-index) that covers
            // its middle; the last such child wins.
            for (Actor child : window.getChildren()) {
                if (child instanceof Image && child.getZIndex() < line.getZIndex() && bounds(child, 0).contains(middle)) ground = (Image) child;
            }
            // The ground must be lighter than the line's actor colour by more than 0.4 luma.
            assertTrue(line.getName() + " on " + luma(pixel(ground, middle)), luma(pixel(ground, middle)) - luma(line.getColor()) > 0.4f);
        }
        Image frame = ((Group) window.findActor("namai-forge-material-0")).findActor("slot-gold-frame");
        // A fully transparent pixel at the frame's centre lets the icon drawn beneath it show
        // through.
        assertTrue("frame", pixel(frame, frame.localToStageCoordinates(new Vector2(frame.getWidth() / 2, frame.getHeight() / 2))).a == 0);
        // After this text is set, it must fit in the count label's laid-out width without growing
        // it.
        hearts.setText("Не требуется");
        HeadlessUi.validate(hearts);
        assertTrue(hearts.getPrefWidth() + " in " + hearts.getWidth(), hearts.getPrefWidth() <= hearts.getWidth());
        // The strike, once loaded, draws its skeleton's box where the window sets it.
        NamaiForgeEffect effect = null;
        // The effect is the last NamaiForgeEffect child, or null if there is none.
        for (Actor child : window.getChildren()) effect = child instanceof NamaiForgeEffect ? (NamaiForgeEffect) child : effect;
        // Acts the stage for at most five frames of 1/24 s while the effect loads, stopping early
        // once it is ready.
        for (int frame2 = 0; frame2 < 5 && !effect.ready(); frame2++) stage.act(1f / 24f);
        Rectangle strike = new Rectangle();
        // A proxy Batch records the last sprite-vertex draw and answers getters with a new Color,
        // 0 or 0f, so the draw code can run.
        effect.draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
                (proxy, method, args) -> {
                    if (args != null && args.length == 4 && args[1] instanceof float[]) {
                        float[] v = (float[]) args[1];
                        // Batch vertices take five floats each (x, y, colour, u, v): index 0 and 1
                        // are the first corner, 6 is the second corner's y and 10 the third
                        // corner's x, which give the quad's width and height.
                        strike.set(v[0], v[1], v[10] - v[0], v[6] - v[1]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == Color.class ? new Color() : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
                }), 1f);
        assertTrue(strike.width > 0);
        for (String header : List.of("namai-forge-title", "namai-forge-partners-title", "namai-forge-equipment-title")) {
            Actor title = window.findActor(header);
            // Titles are compared by their position within their parent, not by stage bounds,
            // because the recorded strike is in the coordinates the effect draws in when drawn
            // directly.
            Rectangle place = new Rectangle(title.getX(), title.getY(), title.getWidth(), title.getHeight());
            assertFalse(header + " " + place + " under " + strike, strike.overlaps(place));
        }
        window.remove();
    }

    /**
     * Weighted brightness of a colour, 0 for black to 1 for white; alpha is ignored.
     */
    private static float luma(Color c) {
        return 0.3f * c.r + 0.59f * c.g + 0.11f * c.b;
    }

    /** The pixel under a line's middle of the last picture drawn before it, of the actors in drawing order. */
    private static Color groundUnder(Actor line, List<Actor> drawn) {
        Vector2 middle = line.localToStageCoordinates(new Vector2(line.getWidth() / 2, line.getHeight() / 2));
        Image ground = null;
        // Only actors before the line in drawing order are considered, and the last image among
        // them covering the middle is the one seen under the line.
        for (Actor below : drawn.subList(0, drawn.indexOf(line))) {
            if (below instanceof Image && bounds(below, 0).contains(middle)) ground = (Image) below;
        }
        // If no image covers the middle, ground stays null and the pixel lookup fails.
        return pixel(ground, middle);
    }

    /** The colour an image paints at a stage point: its region's pixel there, or a nine-patch's middle. */
    private static Color pixel(Image image, Vector2 point) {
        // Single-element holders, so the proxy's lambda can hand back the region and texture
        // coordinates it sees.
        TextureRegion[] region = {null};
        float[] uv = new float[2];
        // A copy of the point is converted, so the caller's vector is left unchanged.
        Vector2 local = image.stageToLocalCoordinates(new Vector2(point));
        // Fractions of the drawn picture's width and height at the point, 0 at its left or bottom
        // and 1 at its right or top.
        float fx = (local.x - image.getImageX()) / image.getImageWidth(), fy = (local.y - image.getImageY()) / image.getImageHeight();
        image.getDrawable().draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
                (proxy, method, args) -> {
                    // A region drawable draws through a TextureRegion overload; u runs from U to
                    // U2, and v from V2 at the bottom to V at the top, because texture v grows
                    // downward.
                    if (args != null && args[0] instanceof TextureRegion) {
                        region[0] = (TextureRegion) args[0];
                        uv[0] = region[0].getU() + fx * (region[0].getU2() - region[0].getU());
                        uv[1] = region[0].getV2() + fy * (region[0].getV() - region[0].getV2());
                    } else if (args != null && args.length == 4 && args[1] instanceof float[]) {
                        float[] v = (float[]) args[1];
                        int middle = NinePatch.MIDDLE_CENTER * 20; // the quad of the middle patch: its corners' u, v
                        region[0] = new TextureRegion((Texture) args[0]);
                        // The middle patch's u and v are averaged over its first and third
                        // corners, giving the centre of that patch on the page, whichever point
                        // was asked for.
                        uv[0] = (v[middle + 3] + v[middle + 13]) / 2;
                        uv[1] = (v[middle + 4] + v[middle + 14]) / 2;
                    }
                    // Getters returning Color get a white copy so drawables that read the batch
                    // colour can run; all other calls return null.
                    return method.getReturnType() == Color.class ? new Color(Color.WHITE) : null;
                }), 0, 0, image.getImageWidth(), image.getImageHeight());
        Texture texture = region[0].getTexture();
        // The texture's file is read again as a Pixmap, so the page must come from a file-backed
        // texture.
        Pixmap page = new Pixmap(((FileTextureData) texture.getTextureData()).getFileHandle());
        // The coordinates scale to page pixels; u 0.25 on a 512-wide page reads column 128.
        Color color = new Color(page.getPixel((int) (uv[0] * page.getWidth()), (int) (uv[1] * page.getHeight())));
        page.dispose();
        return color;
    }

    /** The notice's text box clips its label: the first line's capitals reach no higher than its top. */
    @Test
    public void theNoticesFirstLineIsNotCutOffAtTheTopOfItsTextBox() {
        NoticeWindow window = new NoticeWindow(HeadlessUi.skin(),
                HeadlessUi.stub(NoticeUseCase.class, "has", true, "text", "НОВОСТИ"), () -> { });
        window.show();
        Label text = null;
        // The text box is taken as a direct child group holding exactly one Label.
        for (Actor child : window.getChildren()) {
            if (child instanceof Group && ((Group) child).getChildren().size == 1
                    && ((Group) child).getChild(0) instanceof Label) text = (Label) ((Group) child).getChild(0);
        }
        float[] top = {0};
        // The label is drawn onto a proxy Batch without its parent's transform, so its vertices
        // are in the parent's coordinates.
        text.draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
                (proxy, method, args) -> {
                    if (args != null && args.length == 4 && args[1] instanceof float[]) {
                        // Reads indices 1, 6, 11 and so on up to the count passed, the y values of
                        // successive vertices; the largest is the top of the drawn glyphs.
                        for (int i = 1; i < (int) args[3]; i += 5) top[0] = Math.max(top[0], ((float[]) args[1])[i]);
                    }
                    return method.getReturnType() == Color.class ? new Color() : null;
                }), 1);
        // The box's own height is the clip line that the top of the glyphs may reach but not pass.
        float box = text.getParent().getHeight();
        assertTrue(top[0] + " above " + box, top[0] <= box);
    }
}
