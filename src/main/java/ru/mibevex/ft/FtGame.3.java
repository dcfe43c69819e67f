package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import java.util.function.Consumer;
import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.input.GuideClickWatcher;
import ru.mibevex.ft.adapters.input.LayerInput;
import ru.mibevex.ft.adapters.input.MapInput;
import ru.mibevex.ft.adapters.input.MapPointerCover;
import ru.mibevex.ft.adapters.input.TextFocus;
import ru.mibevex.ft.adapters.platform.HttpNoticeSource;
import ru.mibevex.ft.adapters.platform.PreferencesCredentialStore;
import ru.mibevex.ft.adapters.platform.PreferencesHudFoldsSetting;
import ru.mibevex.ft.adapters.platform.PreferencesHudScaleSetting;
import ru.mibevex.ft.adapters.platform.PreferencesMapZoomSetting;
import ru.mibevex.ft.adapters.platform.PreferencesMusicSetting;
import ru.mibevex.ft.adapters.platform.PreferencesNoticeReadStore;
import ru.mibevex.ft.adapters.platform.PreferencesPlayersSetting;
import ru.mibevex.ft.adapters.platform.PreferencesUiFontSetting;
import ru.mibevex.ft.adapters.repository.GdxBlueFlamePendingStore;
import ru.mibevex.ft.adapters.repository.GdxCaravanPendingStore;
import ru.mibevex.ft.adapters.repository.GdxChallengePendingStore;
import ru.mibevex.ft.adapters.repository.GdxHalloweenPendingStore;
import ru.mibevex.ft.adapters.repository.GdxManacatPendingStore;
import ru.mibevex.ft.adapters.repository.GdxNamaiForgePendingStore;
import ru.mibevex.ft.adapters.repository.GdxTalentStudyPendingStore;
import ru.mibevex.ft.adapters.repository.GdxTavernPenaltyPendingStore;
import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.guide.GuideOverlay;
import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.guide.GuideTaskArrow;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsCharacter;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsDungeon;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsHud;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsMagic;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsSpirits;
import ru.mibevex.ft.adapters.ui.guide.targets.GuideTargetsWindows;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.effect.TitleRelicOverlay;
import ru.mibevex.ft.adapters.ui.hud.panel.AfkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.BroadcastBar;
import ru.mibevex.ft.adapters.ui.hud.panel.DarkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ProgressPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconWatch;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementPopView;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementWindow;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityWindow;
import ru.mibevex.ft.adapters.ui.module.actor.CreateActorWindow;
import ru.mibevex.ft.adapters.ui.module.actor.SelectActorWindow;
import ru.mibevex.ft.adapters.ui.module.alert.PopAlertWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.adapters.ui.module.bag.StoreWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.battle.SweepWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.boss.BossOverlay;
import ru.mibevex.ft.adapters.ui.module.boss.BossText;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.caravan.CaravanWindow;
import ru.mibevex.ft.adapters.ui.module.cdkey.CdKeyWindow;
import ru.mibevex.ft.adapters.ui.module.challenge.ChallengeWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.adapters.ui.module.chat.ChatPanel;
import ru.mibevex.ft.adapters.ui.module.classchange.ClassChangeWindow;
import ru.mibevex.ft.adapters.ui.module.continent.ContinentEnemyInfoPanel;
import ru.mibevex.ft.adapters.ui.module.continent.MaturityCrystalTargetPanel;
import ru.mibevex.ft.adapters.ui.module.continent.NamaiWyvernInfoPanel;
import ru.mibevex.ft.adapters.ui.module.crystalshop.CrystalShopWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.DarkWorldWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.RelicMergeWindow;
import ru.mibevex.ft.adapters.ui.module.dragon.DragonWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1FightWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1Window;
import ru.mibevex.ft.adapters.ui.module.edolas.StoneExchangeWindow;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FightSlotsPopup;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.farm.FarmWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashMiraWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashWindow;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerRecordWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTabWindow;
import ru.mibevex.ft.adapters.ui.module.forge.StrengthenWindow;
import ru.mibevex.ft.adapters.ui.module.friend.FriendWindow;
import ru.mibevex.ft.adapters.ui.module.functionrow.SportAwardText;
import ru.mibevex.ft.adapters.ui.module.functionrow.SportAwardWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenShopWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemCombineWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemInlayWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgMainScreen;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgOpponentWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRankWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRewardWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgShopWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgTeamsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderComboWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderFightsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderHud;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderListWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderResultPanel;
import ru.mibevex.ft.adapters.ui.module.guidebook.GuideBookWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuffWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuildWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildContributeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallDecoration;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallOverlay;
import ru.mibevex.ft.adapters.ui.module.guild.GuildInfoWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyMenuEntry;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyPlate;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildUpgradeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildWelfareWindow;
import ru.mibevex.ft.adapters.ui.module.guild.LabaWindow;
import ru.mibevex.ft.adapters.ui.module.halloffame.HallOfFameWindow;
import ru.mibevex.ft.adapters.ui.module.halloween.HalloweenWindow;
import ru.mibevex.ft.adapters.ui.module.hefu.HeFuWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.CashGiftWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.HoardWindow;
import ru.mibevex.ft.adapters.ui.module.identitycards.IdentityCardWindow;
import ru.mibevex.ft.adapters.ui.module.inherit.InheritWindow;
import ru.mibevex.ft.adapters.ui.module.inn.InnScreen;
import ru.mibevex.ft.adapters.ui.module.institute.MagicStudyWindow;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.levelaward.LevelAwardPanel;
import ru.mibevex.ft.adapters.ui.module.login.LoginWindow;
import ru.mibevex.ft.adapters.ui.module.login.RegisterWindow;
import ru.mibevex.ft.adapters.ui.module.login.ServerListWindow;
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magic.RuneWindow;
import ru.mibevex.ft.adapters.ui.module.magicshop.MagicShopWindow;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineMachineWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineWindow;
import ru.mibevex.ft.adapters.ui.module.modulepop.ModulePopView;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.notice.NoticeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.NpcShopWindow;
import ru.mibevex.ft.adapters.ui.module.onlinegift.OnlineGiftWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.FightRankWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.LevelRaceWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.OpenServerHubWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.RechargeGiftWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.module.player.OtherPlayerWindow;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipPanel;
import ru.mibevex.ft.adapters.ui.module.protect.ProtectScreen;
import ru.mibevex.ft.adapters.ui.module.rank.RankScreen;
import ru.mibevex.ft.adapters.ui.module.sail.SailText;
import ru.mibevex.ft.adapters.ui.module.sail.SailWindow;
import ru.mibevex.ft.adapters.ui.module.sakura.SakuraWindow;
import ru.mibevex.ft.adapters.ui.module.settings.HudSettingsWindow;
import ru.mibevex.ft.adapters.ui.module.shop.ShopWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeAwardWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeHud;
import ru.mibevex.ft.adapters.ui.module.sign.SignWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialArt;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialHud;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogView;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.adapters.ui.module.task.JournalWindow;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyPanel;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyWindow;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.GroupRunOverlay;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.TeamWindow;
import ru.mibevex.ft.adapters.ui.module.tower.TowerFloorsScreen;
import ru.mibevex.ft.adapters.ui.module.tower.TowerRoomScreen;
import ru.mibevex.ft.adapters.ui.module.traits.MainCharacterTraitsWindow;
import ru.mibevex.ft.adapters.ui.module.userinfo.UserInfoWindow;
import ru.mibevex.ft.adapters.ui.module.vip.VipText;
import ru.mibevex.ft.adapters.ui.module.vip.VipWindow;
import ru.mibevex.ft.adapters.ui.module.wheel.WheelWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.module.yao.YaoWindow;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.CanoeScene;
import ru.mibevex.ft.adapters.ui.scene.LoadingScreen;
import ru.mibevex.ft.adapters.ui.scene.MapBubbles;
import ru.mibevex.ft.adapters.ui.scene.MapPlayerPicker;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.scene.RoadSignWindow;
import ru.mibevex.ft.adapters.ui.scene.SceneUpscale;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackGate;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.platform.CaravanPendingStore;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.HudFoldsSetting;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.SessionHandoff;
import ru.mibevex.ft.common.config.UiMode;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.event.MaturityCrystalTargetingChanged;
import ru.mibevex.ft.domain.event.MissionsChanged;
import ru.mibevex.ft.domain.event.TimedBuffsChanged;
import ru.mibevex.ft.domain.service.BlueFlame;
import ru.mibevex.ft.domain.service.ForgeMaterialTravel;
import ru.mibevex.ft.domain.service.GuildHallEntry;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.SailMaterialSources;
import ru.mibevex.ft.domain.usecase.NoticeUseCaseImpl;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * libGDX entry point for the client. create() builds the bootstrap, the stages, every window, HUD
 * panel and scene, and the input routing. Parts are kept in fields so that callbacks created
 * earlier can reach parts built later.
 */
public class FtGame extends ApplicationAdapter {

    private AchievementPopView achievementPopView;
    private AchievementWindow achievementWindow;
    private Act1FightWindow act1FightWindow;
    private Act1Window act1Window;
    private ActivityWindow activityWindow;
    private AfkPanel afkPanel;
    private PopAlertWindow alertWindow;
    private ArenaRankScreen arenaRankScreen;
    private ArenaScreen arenaScreen;
    private UiAssets assets;
    private AttributeWindow attributeWindow;
    private AuctionScreen auctionScreen;
    private BagWindow bagWindow;
    private SpriteBatch batch;
    private BattleDefeatWindow battleDefeatWindow;
    private BattleResultWindow battleResultWindow;
    private BattleScene battleScene;
    private BeerFestWindow beerFestWindow;
    private BlueFlamePendingStore blueFlamePendingStore;
    private ClientBootstrap bootstrap;
    private BossOverlay bossOverlay;
    private BountyWindow bountyWindow;
    private BroadcastBar broadcastBar;
    private CanoeScene canoeScene;
    private CaravanPendingStore caravanPendingStore;
    private CaravanWindow caravanWindow;
    private CashGiftWindow cashGiftWindow;
    private CdKeyWindow cdKeyWindow;
    private Label challengeDuelCaption;
    private ChallengePendingStore challengePendingStore;
    private ChallengeWindow challengeWindow;
    private WindowManager chapterLayer;
    private Stage chapterStage;
    private ChapterWindow chapterWindow;
    private ChatPanel chatPanel;
    private ClassChangeWindow classChangeWindow;
    private Consumer<String> connectionFailureHandler;
    private ContinentEnemyInfoPanel continentEnemyInfoPanel;
    private CreateActorWindow createActorWindow;
    private CrystalShopWindow crystalShopWindow;
    private DarkPanel darkPanel;
    private DarkWorldWindow darkWorldWindow;
    private NpcDialogWindow dialogWindow;
    private DragonWindow dragonWindow;
    private ElementWindow elementWindow;
    private EliteWindow eliteWindow;
    private EnchantWindow enchantWindow;
    private EnemyInfoWindow enemyInfoWindow;
    private EquipForgeWindow equipForgeWindow;
    private FameWindow fameWindow;
    private FarmWindow farmWindow;
    private FightCompareWindow fightCompareWindow;
    private FightRankWindow fightRankWindow;
    private FightSlotsPopup fightSlotsPopup;
    private FirstCashMiraWindow firstCashMiraWindow;
    private FirstCashMiraWindow firstCashVip4Window;
    private FirstCashWindow firstCashWindow;
    private FishingWindow fishingWindow;
    private FlowerRecordWindow flowerRecordWindow;
    private FlowerWindow flowerWindow;
    private HudFoldsSetting foldsSetting;
    private ForgeWindow forgeWindow;
    private FriendWindow friendWindow;
    private FunctionRowPanel functionRowPanel;
    private GardenShopWindow gardenShopWindow;
    private GardenWindow gardenWindow;
    private GemCombineWindow gemCombineWindow;
    private GemInlayWindow gemInlayWindow;
    private GmgOpponentWindow gmgOpponentWindow;
    private GmgRankWindow gmgRankWindow;
    private GmgRewardWindow gmgRewardWindow;
    private GmgMainScreen gmgScreen;
    private GmgShopWindow gmgShopWindow;
    private GmgTeamsWindow gmgTeamsWindow;
    private GrinderComboWindow grinderComboWindow;
    private GrinderFightsWindow grinderFightsWindow;
    private GrinderHud grinderHud;
    private GrinderListWindow grinderListWindow;
    private GrinderResultPanel grinderResult;
    private GroupRunOverlay groupRunOverlay;
    private GuideBookWindow guideBookWindow;
    private GuideOverlay guideOverlay;
    private GuideTargets guideTargets;
    private GuildBuffWindow guildBuffWindow;
    private GuildBuildWindow guildBuildWindow;
    private GuildContributeWindow guildContributeWindow;
    private GuildHallDecoration guildHallDecoration;
    private GuildHallOverlay guildHallOverlay;
    private GuildInfoWindow guildInfoWindow;
    private GuildListWindow guildListWindow;
    private GuildPartyPlate guildPartyPlate;
    private GuildPartyWindow guildPartyWindow;
    private GuildShopWindow guildShopWindow;
    private GuildUpgradeWindow guildUpgradeWindow;
    private GuildWelfareWindow guildWelfareWindow;
    private HallOfFameWindow hallOfFameWindow;
    private HalloweenPendingStore halloweenPendingStore;
    private HalloweenWindow halloweenWindow;
    private HeFuWindow hefuWindow;
    private HoardWindow hoardWindow;
    private HudEffects hudEffects;
    private HudScaleSetting hudScaleSetting;
    private HudSettingsWindow hudSettingsWindow;
    private HudStage hudStage;
    private IdentityCardWindow identityCardWindow;
    private InheritWindow inheritWindow;
    private InnScreen innScreen;
    private LoadingScreen loadingScreen;
    private LoginWindow loginWindow;
    private MailWindow mailWindow;
    private MapScene mapScene;
    private Stage tabStage;
    private UiFontService uiFonts;
    private UiFrameStage windowStage;
    private final GameConfig config;

    @Override public void create() {
        GlobalMapRepository maps = JsonGlobalMaps.load();
        // Most client settings share the "ft-online" preferences. Each pending store below gets
        // its own preferences name.
        bootstrap = new ClientBootstrap(config, connections,
                new PreferencesCredentialStore(Gdx.app.getPreferences("ft-online")),
                JsonGameData.load(maps), maps);
        notice = new NoticeUseCaseImpl(new HttpNoticeSource(config),
                new PreferencesNoticeReadStore(Gdx.app.getPreferences("ft-online")), bootstrap.bus());
        notice.load();
        assets = new UiAssets(assetSource);
        music = new GameMusic(assetSource, new PreferencesMusicSetting(Gdx.app.getPreferences("ft-online")));
        playersSetting = new PreferencesPlayersSetting(Gdx.app.getPreferences("ft-online"));
        foldsSetting = new PreferencesHudFoldsSetting(Gdx.app.getPreferences("ft-online"));
        hudScaleSetting = new PreferencesHudScaleSetting(Gdx.app.getPreferences("ft-online"));
        batch = new SpriteBatch();
        // 1250×650 is the design size. It is reused by every window manager, the pack gate, the
        // chapter viewport and the money-flight scaling.
        mapViewport = new FitViewport(1250.0F, 650.0F);
        windowStage = new UiFrameStage(batch);
        HudTooltip.hideOnScroll(windowStage);
        windows = new WindowManager(windowStage.getRoot(), 1250.0F, 650.0F);
        // The tab stage uses a ScreenViewport, one world unit per pixel. The chapter stage uses a
        // 1250×650 FitViewport. All stages draw through the single SpriteBatch created above.
        tabStage = new Stage(new ScreenViewport(), batch);
        HudTooltip.hideOnScroll(tabStage);
        tabs = new WindowManager(tabStage.getRoot(), 1250.0F, 650.0F);
        // Showing anything through any of the three window managers cancels a pending fishing
        // approach.
        windows.onShow(() -> bootstrap.fishing().cancelApproach());
        tabs.onShow(() -> bootstrap.fishing().cancelApproach());
        chapterStage = new Stage(new FitViewport(1250.0F, 650.0F), batch);
        HudTooltip.hideOnScroll(chapterStage);
        chapterLayer = new WindowManager(chapterStage.getRoot(),
                1250.0F, 650.0F);
        chapterLayer.onShow(() -> bootstrap.fishing().cancelApproach());
        hudStage = new HudStage(batch, config.uiMode == UiMode.MOBILE);
        hudStage.scaleSetting(hudScaleSetting);
        loadingFrames = new LoadingFrames();
        packGate = new PackGate(assets, loadingFrames, assetSource, windowStage.getRoot(),
                this::serviceMessage, 1250.0F, 650.0F);
        // Only windows and tabs go through the pack gate. The chapter layer is not gated.
        windows.gate(packGate);
        tabs.gate(packGate);
        loginWindow = new LoginWindow(assets, bootstrap.auth(), this::showRegister);
        registerWindow = new RegisterWindow(assets, bootstrap.auth(), this::alert);
        serverListWindow = new ServerListWindow(assets, bootstrap.auth());
        alertWindow = new PopAlertWindow(assets, "Сообщение", () -> windows.hide("alert"));
        uiSkin = new UiSkin("ui/skin/game.json", assets);
        progressionTabGray = GrayImage.loadShader();
        alertWindow.scrollStyle(uiSkin.skin().get(ScrollPane.ScrollPaneStyle.class));
        uiFonts = new UiFontService(new PreferencesUiFontSetting(Gdx.app.getPreferences("ft-online")),
                chatFontSource);
        roadSignWindow = new RoadSignWindow(uiSkin, bootstrap.globalMap()::travel,
                () -> windows.hide("roadSign"));
        // One DragAndDrop instance is shared by the party, layout, bag, store, NPC shop, guild
        // shop, magic and GMG team windows. libGDX only lets a drag reach targets registered on
        // the same instance, so this sharing is what lets items move between these windows.
        DragAndDrop drag = ItemGrid.dragAndDrop();
        attributeWindow = new AttributeWindow(uiSkin, bootstrap.gameData(),
                () -> tabs.hide("party-info"));
        partyWindow = new PartyWindow(uiSkin, tabStage.getRoot(), bootstrap.party(), bootstrap.bags(),
                bootstrap.pets(), bootstrap.gameData(), assetSource, drag, confirmAsk, panels(),
                () -> closeWindow("party"));
        mainCharacterTraitsWindow = new MainCharacterTraitsWindow(uiSkin, bootstrap.mainCharacterTraits(),
                () -> tabs.hide("main-character-traits"));
        partyWindow.attachTraits(bootstrap.mainCharacterTraits(), bootstrap.starKeys());
        // Each pending store is configured into its service right after it is created, before any
        // window that drives that service exists.
        talentStudyPendingStore = new GdxTalentStudyPendingStore(
                Gdx.app.getPreferences("ft-talent-study-pending"));
        bootstrap.talentStudy().configureStore(talentStudyPendingStore, null);
        talentStudyWindow = new TalentStudyWindow(uiSkin, bootstrap.gameData(), bootstrap.party(),
                new TalentStudyWindow.Actions() {
                    @Override public void select(int roleId) { bootstrap.talentStudy().select(roleId); }
                    @Override public void learn(int slot) { studyTalent(slot); }
                    @Override public void equip(int learnedIndex, int slot) { bootstrap.talentStudy().equip(learnedIndex, slot); }
                    @Override public void back() { backFromTalentStudy(); }
                    @Override public void showInnate() { backFromTalentStudy(); }
                    @Override public void retry() { bootstrap.talentStudy().retry(); }
                    @Override public void selectLearned(int learnedIndex) {
                        selectedTalentIndex = learnedIndex;
                        refreshTalentStudy();
                    }
                }, () -> closeWindow("talent-study"));
        // The clicked index is written after openTalentStudy(). Whatever that call does to the
        // selection is replaced before the refresh and the info request.
        partyWindow.onTalent(index -> {
            openTalentStudy();
            selectedTalentIndex = index;
            refreshTalentStudy();
            talentStudyWindow.requestInfo(index);
        });
        layoutWindow = new LayoutWindow(uiSkin, bootstrap.party(), bootstrap.gameData(), drag,
                () -> tabs.hide("layout"));
        bagWindow = new BagWindow(uiSkin, tabStage.getRoot(), bootstrap.bags(), bootstrap.party(),
                bootstrap.gameData(), drag, confirmAsk, this::amount, this::toggleStore,
                () -> closeWindow("bag"));
        storeWindow = new StoreWindow(uiSkin, tabStage.getRoot(), bootstrap.bags(),
                bootstrap.gameData(), drag, confirmAsk, this::raiseBag, this::closeStore);
        npcShopWindow = new NpcShopWindow(uiSkin, bootstrap.npcShop(), bootstrap.gameData(), drag,
                bagWindow, confirmAsk,
                npcShopPanels(), () -> { bootstrap.namaiShop().close(); tabs.hide("npcshop"); });
        npcShopWindow.configureNamai(bootstrap.gameData(), bootstrap.namaiShop(), confirmAsk, this::alert);
        bagWindow.onShop(() -> bootstrap.npcShop().open(0));
        // Opening relics closes the store and both shop tabs.
        bagWindow.onRelicOpen(() -> {
            closeStore();
            tabs.hide("npcshop");
            tabs.hide("guild-shop");
        });
        guildShopWindow = new GuildShopWindow(uiSkin, bootstrap.npcShop(), bootstrap.guild(),
                bootstrap.gameData(), drag, bagWindow, confirmAsk, npcShopPanels(),
                () -> tabs.hide("guild-shop"));
        friendWindow = new FriendWindow(uiSkin, tabStage.getRoot(), bootstrap.friends(),
                bootstrap.chat(), bootstrap.flowers(),
                (id, name) -> bootstrap.playerMenu().inspect(id, name),
                () -> { flowerRecordWindow.show(bootstrap.flowers().state()); openWindow("flower-record", flowerRecordWindow); },
                () -> tabs.hide("friends"));
        flowerWindow = new FlowerWindow(uiSkin, bootstrap.flowers(), bootstrap.gameData(),
                () -> { bootstrap.rank().open(); bootstrap.rank().selectMode(RankMode.FLOWERS); },
                this::alert, () -> tabs.hide("flower"));
        flowerRecordWindow = new FlowerRecordWindow(uiSkin, bootstrap.gameData(),
                () -> tabs.hide("flower-record"));
        otherPlayerWindow = new OtherPlayerWindow(uiSkin, bootstrap.gameData(), this::alert,
                () -> bootstrap.playerMenu().inspect(),
                () -> { MapActor target = bootstrap.playerMenu().target();
                    if (target != null) { bootstrap.friends().add(target.actorId()); bootstrap.playerMenu().hide(); } },
                () -> { MapActor target = bootstrap.playerMenu().target();
                    if (target != null) {
                        bootstrap.chat().whisperTo(target.actorId(), target.name(), target.roleId()); bootstrap.playerMenu().hide(); } },
                () -> { MapActor target = bootstrap.playerMenu().target();
                    if (target != null) { bootstrap.friends().block(target.actorId()); bootstrap.playerMenu().hide(); } },
                () -> bootstrap.playerMenu().challenge());
        fightCompareWindow = new FightCompareWindow(uiSkin, bootstrap.gameData(),
                () -> closeWindow("fight-compare"));
        ForgeTabWindow.Tabs forgeTabs = smithyTabs();
        strengthenWindow = new StrengthenWindow(uiSkin, bootstrap.party(), bootstrap.pets(),
                bootstrap.gameData(), bootstrap.forge(), confirmAsk, forgeTabs,
                () -> closeWindow("smithy"));
        equipForgeWindow = new EquipForgeWindow(uiSkin, bootstrap.party(), bootstrap.pets(),
                bootstrap.bags(), bootstrap.gameData(), bootstrap.forge(),
                confirmAsk, this::alert, forgeTabs, () -> closeWindow("smithy-forge"));
        tavernPenaltyPendingStore = new GdxTavernPenaltyPendingStore(
                Gdx.app.getPreferences("ft-tavern-penalty-pending"));
        bootstrap.tavernPenalty().configureStore(tavernPenaltyPendingStore, null);
        tavernPenaltyWindow = new TavernPenaltyWindow(uiSkin, bootstrap.tavernPenalty(),
                confirmAsk, () -> closeWindow("tavern-penalty"));
        // Clicking the panel refreshes the penalty state before the window is toggled.
        tavernPenaltyPanel = new TavernPenaltyPanel(uiSkin, bootstrap.tavernPenalty(), () -> {
            bootstrap.tavernPenalty().refresh();
            toggle("tavern-penalty", tavernPenaltyWindow);
        });
        blueFlamePendingStore = new GdxBlueFlamePendingStore(
                Gdx.app.getPreferences("ft-blue-flame-pending"));
        bootstrap.blueFlame().configureStore(blueFlamePendingStore, null);
        manacatPendingStore = new GdxManacatPendingStore(
                Gdx.app.getPreferences("ft-manacat-pending"));
        bootstrap.manacat().configureStore(manacatPendingStore, null);
        manacatWindow = new ManacatWindow(uiSkin, bootstrap.manacat(), bootstrap.gameData(),
                assetSource, () -> closeWindow("manacat"));
        // Both bag hooks act only once manacat is unlocked. A relic quote that returns false shows
        // the alert instead.
        bagWindow.onManacat(item -> { if (manacatUnlocked()) { manacatWindow.usePart(item); openManacat(); } },
                item -> { if (manacatUnlocked() && !bootstrap.manacat().quoteRelic(0, item))
                    alert("Выберите реликвию ТМ в обычном инвентаре после завершения текущей операции."); });
        // A false return from activate is reported with an alert and nothing else happens.
        bagWindow.onManacatCard(item -> { if (manacatUnlocked() && !bootstrap.manacat().activate(0, item))
            alert("Не удалось использовать карточку. Проверьте сумку и дождитесь завершения текущей операции. Если манакат уже активирован, карточка не расходуется."); });
        bootstrap.npcShop().onManacatPurchase(() -> {
            GuildInfo guild = bootstrap.guild().myGuild();
            // Without a guild, both level and contribution count as 0. An empty refusal text means
            // the purchase goes ahead. Any other text is shown as an alert and nothing is bought.
            int level = guild == null ? 0 : guild.level();
            int contribution = guild == null ? 0 : guild.myContribute();
            String reason = bootstrap.manacat().buyRefusal(level, contribution);
            if (!reason.isEmpty()) alert(reason);
            else bootstrap.manacat().buy(level, contribution);
        });
        caravanPendingStore = new GdxCaravanPendingStore(Gdx.app.getPreferences("ft-caravan-pending"));
        bootstrap.caravan().configureStore(caravanPendingStore, null);
        caravanWindow = new CaravanWindow(uiSkin, bootstrap.caravan(), bootstrap.gameData(),
                () -> closeWindow("namai-caravan"));
        mineMachineWindow = new MineMachineWindow(uiSkin, bootstrap.mineMachine(), bootstrap.party(),
                bootstrap.gameData(), () -> closeWindow("mine-machine"));
        namaiForgePendingStore = new GdxNamaiForgePendingStore(
                Gdx.app.getPreferences("ft-namai-forge-pending"));
        bootstrap.namaiForge().configureStore(namaiForgePendingStore, null);
        halloweenPendingStore = new GdxHalloweenPendingStore(Gdx.app.getPreferences("ft-halloween-pending"));
        bootstrap.halloween().configureStore(halloweenPendingStore, null);
        challengePendingStore = new GdxChallengePendingStore(
                Gdx.app.getPreferences("ft-challenge-pending"));
        bootstrap.challenge().configureStore(challengePendingStore, null);
        namaiForgeWindow = new NamaiForgeWindow(uiSkin, bootstrap.gameData(), bootstrap.party(), assetSource,
                new NamaiForgeWindow.Actions() {
                    public void select(Partner owner, Item material) {
                        bootstrap.namaiForge().select(namaiForgeTarget(owner, material)); }
                    public NamaiForgeQuote quote(Partner owner, Item material) {
                        return bootstrap.namaiForge().quoteFor(namaiForgeTarget(owner, material)); }
                    public void forge(Partner owner, Item material) {
                        bootstrap.namaiForge().develop(namaiForgeTarget(owner, material)); }
                    public boolean pending() { return bootstrap.namaiForge().pending(); }
                    public boolean retryable() { return bootstrap.namaiForge().retryable(); }
                    public String message() { return bootstrap.namaiForge().message(); }
                    public void retry() { bootstrap.namaiForge().retry(); }
                    public void animationCompleted() { bootstrap.namaiForge().animationCompleted(); }
                }, () -> closeWindow("namai-forge"));
        equipForgeWindow.materialSource(item -> {
            boolean alakitasia = GuildHallEntry.inAlakitasia(
                    bootstrap.globalMapRepository().globalMap(1),
                    bootstrap.mapRepository().currentMapId());
            // The smithy-forge window closes only when go returns true. On false it stays open.
            if (ForgeMaterialTravel.go(item, bootstrap.gameData(), bootstrap.chapters(),
                    bootstrap.elite(), alakitasia, bootstrap.boss().onBossMap(), this::alert,
                    bootstrap.challenge()::openSource)) {
                closeWindow("smithy-forge");
            }
        });
        enchantWindow = new EnchantWindow(uiSkin, bootstrap.party(), bootstrap.pets(),
                bootstrap.gameData(), bootstrap.forge(), confirmAsk, forgeTabs,
                () -> closeWindow("smithy-enchant"));
        gemInlayWindow = new GemInlayWindow(uiSkin, bootstrap.party(), bootstrap.gameData(),
                bootstrap.gems(), this::alert, () -> showGems("gems-combine"),
                () -> closeWindow("gems"));
        gemCombineWindow = new GemCombineWindow(uiSkin, bootstrap.bags(), bootstrap.gameData(),
                bootstrap.gems(), this::alert, () -> showGems("gems"), this::toggleShop,
                () -> closeWindow("gems-combine"));
        guildInfoWindow = new GuildInfoWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                new GuildInfoWindow.Screens() {
                    public void showList() { showGuild("guild-list"); }
                    public void enterHall() { enterGuildHall(() -> closeWindow("guild")); } },
                this::alert, this::confirm,
                () -> { ActorInfo self = bootstrap.actors().selected();
                    // An empty string is returned when no actor is selected. The story hero name
                    // and the street selfId follow the same rule.
                    return self == null ? "" : self.id(); }, () -> closeWindow("guild"));
        guildInfoWindow.reputationService(bootstrap.guildReputation());
        guildListWindow = new GuildListWindow(uiSkin, bootstrap.guild(),
                new GuildListWindow.Screens() {
                    public void showGuild() { FtGame.this.showGuild("guild"); }
                    public void showBuild() { FtGame.this.showGuild("guild-build"); } },
                this::alert, () -> closeWindow("guild-list"));
        guildBuildWindow = new GuildBuildWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                this::alert, () -> showGuild("guild-list"), () -> closeWindow("guild-build"));
        labaWindow = new LabaWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                () -> tabs.hide("laba"));
        guildWelfareWindow = new GuildWelfareWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                this::alert, () -> tabs.hide("guild-welfare"));
        guildPartyWindow = new GuildPartyWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                confirmAsk, () -> tabs.hide("guild-party"));
        guildBuffWindow = new GuildBuffWindow(uiSkin, bootstrap.guildBuffs(), bootstrap.guild(),
                bootstrap.gameData(), this::alert, confirmAsk, () -> tabs.hide("guild-buffs"));
        guildUpgradeWindow = new GuildUpgradeWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                () -> bootstrap.guildBuffs().buffs().levelBasedStamina(),
                () -> tabs.hide("guild-upgrade"));
        guildContributeWindow = new GuildContributeWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                this::alert, () -> { guildUpgradeWindow.refresh(); openWindow("guild-upgrade", guildUpgradeWindow); },
                () -> tabs.hide("guild-contribute"));
        elementWindow = new ElementWindow(uiSkin, bootstrap.gameData(), bootstrap.elements(),
                assetSource, this::alert, () -> windows.hide("element"));
        selectActorWindow = new SelectActorWindow(uiSkin, bootstrap.gameData(), bootstrap.actors(),
                assetSource, this::alert, this::showCreateActor);
        createActorWindow = new CreateActorWindow(uiSkin, bootstrap.gameData(), bootstrap.actors(),
                this::alert, () -> windows.hide("create-actor"));
        turntableWindow = new TurntableWindow(uiSkin, bootstrap.gameData(), bootstrap.starKeys(),
                bootstrap.party(), confirmOverScreenAsk, this::alert, () -> windows.hide("star-keys"));
        bagWindow.onCombine(item -> { if (showGems("gems-combine")) gemCombineWindow.showGem(item); });
        magicWindow = new MagicWindow(uiSkin, tabStage.getRoot(), bootstrap.magic(), bootstrap.party(),
                bootstrap.gameData(), drag, confirmAsk, this::showForge, this::showRunes,
                () -> closeWindow("magic"));
        forgeWindow = new ForgeWindow(uiSkin, bootstrap.bags(), bootstrap.magic(), bootstrap.gameData(),
                this::showMagic, this::showRunes, () -> closeWindow("magic-forge"));
        runeWindow = new RuneWindow(uiSkin, bootstrap.magic(), bootstrap.party(), bootstrap.gameData(),
                this::showMagic, this::showForge, this::showEdolas,
                () -> closeWindow("magic-runes"));
        dialogWindow = new NpcDialogWindow(uiSkin, bootstrap.gameData(), bootstrap.missions(),
                assetSource, dialogActions(),
                new GuildPartyMenuEntry(() -> bootstrap.guild().myGuild()),
                () -> tabs.hide("npc-dialog"));
        journalWindow = new JournalWindow(uiSkin, bootstrap.missions(), bootstrap.gameData(),
                bootstrap.taskNav(), confirmAsk, this::alert, () -> tabs.hide("journal"));
        bountyWindow = new BountyWindow(uiSkin, bootstrap.missions(), bootstrap.bounty(),
                bootstrap.limits(), bootstrap.bags(), bootstrap.guild(), bootstrap.gameData(),
                confirmAsk, this::alert, () -> tabs.hide("board"));
        mailWindow = new MailWindow(uiSkin, bootstrap.mail(), bootstrap.friends(),
                bootstrap.gameData(), this::alert, () -> tabs.hide("mail"));
        fameWindow = new FameWindow(uiSkin, bootstrap.fame(), bootstrap.missions(),
                bootstrap.gameData(), famePanels(), () -> tabs.hide("fame"));
        promotionWindow = new SlayerPromotionWindow(uiSkin, bootstrap.promotion(),
                bootstrap.gameData(),
                assetSource, this::alert, promotionPanels(), () -> tabs.hide("promotion"));
        potentialWindow = new PotentialWindow(uiSkin, bootstrap.potential(), bootstrap.gameData(),
                assetSource, this::alert, confirmAsk, potentialPanels(), () -> tabs.hide("potential"));
        // hudEffects is assigned much further down in create(). This callback reads the field only
        // when it runs, so it must not fire before that assignment.
        mineWindow = new MineWindow(uiSkin, bootstrap.mine(), bootstrap.gameData(),
                confirmAsk, this::alert, crystals -> hudEffects.showCrystals(crystals),
                () -> tabs.hide("mine"));
        magicShopWindow = new MagicShopWindow(uiSkin, bootstrap.magicShop(), bootstrap.magic(),
                bootstrap.gameData(), confirmAsk, this::alert, () -> bootstrap.mine().open(),
                () -> tabs.hide("magicshop"));
        magicStudyWindow = new MagicStudyWindow(uiSkin, bootstrap.magicPositions(),
                bootstrap.gameData(), this::alert, () -> tabs.hide("institute"));
        sakuraWindow = new SakuraWindow(uiSkin, bootstrap.tree(), bootstrap.friends(),
                bootstrap.gameData(), confirmAsk, this::alert, this::closeSakura);
        farmWindow = new FarmWindow(uiSkin, bootstrap.farm(), bootstrap.party(), bootstrap.gameData(),
                confirmAsk, this::alert, () -> closeWindow("farm"));
        eliteWindow = new EliteWindow(uiSkin, bootstrap.gameData(), bootstrap.elite(),
                () -> closeElite());
        dragonWindow = new DragonWindow(uiSkin, bootstrap.dragon(), bootstrap.gameData(),
                confirmAsk, this::alert, () -> tabs.hide("dragon"));
        wheelWindow = new WheelWindow(uiSkin, bootstrap.wheel(), bootstrap.gameData(), this::alert,
                confirmAsk, () -> tabs.hide("wheel"));
        rankScreen = new RankScreen(uiSkin, bootstrap.rank(), bootstrap.gameData(),
                row -> bootstrap.playerMenu().inspect(row.actorId(), row.name()),
                this::alert, () -> tabs.hide("rank"));
        hallOfFameWindow = new HallOfFameWindow(uiSkin, bootstrap.hallOfFame(),
                bootstrap.gameData(), assetSource, this::alert, this::toggleShop, () -> tabs.hide("hall-of-fame"));
        crystalShopWindow = new CrystalShopWindow(uiSkin, bootstrap.crystalShop(),
                bootstrap.gameData(), () -> tabs.hide("crystal-shop"));
        guideBookWindow = new GuideBookWindow(uiSkin, bootstrap.guideBook(),
                bootstrap.gameData(), this::alert, this::closeGuideBook);
        modulePopView = new ModulePopView(assets, uiSkin, bootstrap.modulePop(),
                () -> windows.hide("module-pop"));
        storyDialogs = new StoryDialogs(windows, "story",
                new StoryDialogView(uiSkin, assetSource), bootstrap.gameData(),
                new StoryDialogs.Hero() {
                    public String name() {
                        return bootstrap.actors().selected() == null ? "" : bootstrap.actors().selected().name(); }
                    public int mageId() { return heroMageId(); } },
                () -> (tabs.isVisible("npc-dialog") || packGate.waiting("npc-dialog"))
                        && !windows.isVisible("battle")
                        || bootstrap.modulePop().showing() != -1
                        || bootstrap.achievements().showing() != -1);
        noticeWindow = new NoticeWindow(uiSkin, notice, () -> tabs.hide("notice"));
        hudSettingsWindow = new HudSettingsWindow(uiSkin, hudScaleSetting,
                () -> refreshUiScale(true),
                displaySettings, uiFonts, this::applyUiFonts, music,
                () -> tabs.hide("hud-settings"));
        onlineGiftWindow = new OnlineGiftWindow(uiSkin, bootstrap.onlineGift(),
                bootstrap.gameData(), () -> tabs.hide("online-gift"));
        sportAwardWindow = new SportAwardWindow(uiSkin, bootstrap.gameData(),
                bootstrap.functionRow(), bootstrap.fame(),
                GrayImage.loadShader(),
                reward -> bootstrap.chat().addSystemLine(
                        SportAwardText.arenaClaimed(
                                reward, reward.hasItem() && bootstrap.gameData().item(reward.itemId()) != null
                                        ? bootstrap.gameData().item(reward.itemId()).name() : null)),
                () -> tabs.hide("sport-award"));
        signWindow = new SignWindow(uiSkin, bootstrap.sign(), bootstrap.gameData(),
                () -> tabs.hide("sign"));
        firstCashWindow = new FirstCashWindow(uiSkin, assets, bootstrap.firstCash(),
                bootstrap.gameData(), this::alert,
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                this::showFirstCashGift, () -> tabs.hide("first-cash"));
        firstCashMiraWindow = new FirstCashMiraWindow(uiSkin, FirstCashScreen.SECOND,
                bootstrap.firstCash(), bootstrap.gameData(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"), this::showPromotion,
                this::showFirstCashGift, () -> tabs.hide("first-cash"));
        firstCashVip4Window = new FirstCashMiraWindow(uiSkin, FirstCashScreen.THIRD,
                bootstrap.firstCash(), bootstrap.gameData(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"), this::showPromotion,
                this::showFirstCashGift, () -> tabs.hide("first-cash"));
        hefuWindow = new HeFuWindow(uiSkin, bootstrap.gameData(), this::closeHeFu);
        hoardWindow = new HoardWindow(uiSkin, bootstrap.hoard(), bootstrap.gameData(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                () -> closeWindow("hoard"));
        cashGiftWindow = new CashGiftWindow(uiSkin, bootstrap.hoard(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                () -> closeWindow("cashgift"));
        openServerWindow = new OpenServerHubWindow(uiSkin, bootstrap.openServer(),
                () -> closeWindow("openserver"));
        levelRaceWindow = new LevelRaceWindow(uiSkin, bootstrap.openServer(), bootstrap.gameData(),
                () -> closeWindow("levelrace"));
        fightRankWindow = new FightRankWindow(uiSkin, bootstrap.openServer(), bootstrap.gameData(),
                () -> closeWindow("fightrank"));
        rechargeGiftWindow = new RechargeGiftWindow(uiSkin, bootstrap.openServer(), bootstrap.gameData(),
                () -> closeWindow("rechargegift"));
        gardenWindow = new GardenWindow(uiSkin, bootstrap.garden(), bootstrap.gameData(),
                () -> closeWindow("garden"));
        gardenShopWindow = new GardenShopWindow(uiSkin, bootstrap.garden(), bootstrap.gameData(),
                confirmAsk, () -> closeWindow("gardenshop"));
        darkWorldWindow = new DarkWorldWindow(uiSkin, this::enterDarkWorld, this::openRelicMerge,
                this::closeDarkWorldWindow);
        sailWindow = new SailWindow(uiSkin, bootstrap.gameData(), new SailWindow.Actions() {
            public void contribute(int place, int row, long amount) { bootstrap.sail().contribute(place, row, amount); }
            public void buyTicket(int guildId) { bootstrap.sail().buyTicket(guildId); }
            public void setTicketPrice(long price) { bootstrap.sail().setTicketPrice(price); }
            public void setMemberDiscount(int rate) { bootstrap.sail().setMemberDiscount(rate); }
            public void setSaleLimit(int limit) { bootstrap.sail().setSaleLimit(limit); }
            // The sail window closes first, then the departure begins, then the world map opens
            // for it.
            public void depart() {
                closeSailWindow();
                bootstrap.globalMap().beginDeparture();
                openWorldMapForDeparture();
            }
            public void locateMaterial(int itemId) {
                // A material that has a direct wallet source only gets that text. No search or
                // navigation happens.
                String directSource = SailText.walletResourceSource(itemId);
                if (!directSource.isEmpty()) {
                    FtGame.this.alert(directSource);
                    return;
                }
                // Elite instances count as sources only while module 40 is open and the instance
                // id is no higher than the highest elite instance id.
                int source = SailMaterialSources.find(
                        bootstrap.gameData(), itemId, bootstrap.chapters()::unlocked,
                        bootstrap.mapRepository()::isMapOpen,
                        instanceId -> bootstrap.functions().moduleOpen(40)
                                && instanceId <= bootstrap.elite().maxEliteInstanceId());
                // A result of -1 shows the closed-source text. 0 and any other non-positive value
                // show the missing-source text. Only a positive result closes the sail window and
                // follows the link for that source.
                if (source <= 0) {
                    FtGame.this.alert(source == -1
                            ? SailText.materialSourceClosed()
                            : SailText.materialSourceMissing());
                    return;
                }
                closeSailWindow();
                bootstrap.taskNav().follow(SailMaterialSources.link(source));
            } }, this::amount, this::alert, this::closeSailWindow);
        relicMergeWindow = new RelicMergeWindow(uiSkin, bootstrap.gameData(), bootstrap.relicMerge(),
                this::alert, () -> closeWindow("relicmerge"));
        fishingWindow = new FishingWindow(uiSkin, bootstrap.gameData(), bootstrap.fishing(),
                assetSource, () -> closeWindow("fishing"));
        classChangeWindow = new ClassChangeWindow(uiSkin, bootstrap.gameData(), bootstrap.classChange(),
                confirmAsk, () -> closeWindow("classchange"));
        bagWindow.onClassChange(this::openClassChange);
        identityCardWindow = new IdentityCardWindow(uiSkin, bootstrap.gameData(), bootstrap.identityCards(),
                confirmAsk, () -> closeWindow("identity-cards"));
        bagWindow.onIdentityCard(this::openIdentityCard);
        inheritWindow = new InheritWindow(uiSkin, bootstrap.gameData(), bootstrap.bags(), bootstrap.inherit(),
                confirmAsk, this::alert, () -> closeWindow("inherit"));
        bagWindow.onInherit(this::openInherit);
        challengeWindow = new ChallengeWindow(uiSkin, assets, bootstrap.challenge(), bootstrap.gameData(),
                () -> closeWindow("challenge"));
        challengeDuelCaption = new Label("", uiSkin.skin());
        challengeDuelCaption.setAlignment(Align.center);
        challengeDuelCaption.setTouchable(Touchable.disabled);
        halloweenWindow = new HalloweenWindow(uiSkin, bootstrap.halloween(), bootstrap.gameData(),
                confirmAsk, () -> closeWindow("halloween"));
        beerFestWindow = new BeerFestWindow(uiSkin, bootstrap.gameData(), assetSource,
                bootstrap.beerFest(), () -> closeWindow("beerfest"));
        luckyDiceWindow = new LuckyDiceWindow(uiSkin, bootstrap.gameData(), bootstrap.luckyDice(),
                confirmOverScreenAsk, () -> closeWindow("luckydice"));
        activityWindow = new ActivityWindow(uiSkin, bootstrap.gameData(), this::joinActivity,
                this::activityRules, this::closeActivity);
        activityWindow.grinder(bootstrap.grinder());
        cdKeyWindow = new CdKeyWindow(uiSkin, code -> bootstrap.activities().redeemCdKey(cdKeyActivityId, code), this::alert,
                () -> closeWindow("cdkey"));
        siegeAwardWindow = new SiegeAwardWindow(uiSkin, bootstrap.gameData(),
                () -> closeWindow("siege-award"));
        userInfoWindow = new UserInfoWindow(assetSource, uiSkin, bootstrap.gameData(),
                () -> { userInfoWindow.showTab(false); bootstrap.userInfo().selectRole(); },
                () -> { userInfoWindow.showTab(true); bootstrap.userInfo().selectFight(); },
                () -> { achievementWindow.open(); openWindow("achievements", achievementWindow); },
                () -> openWindow("fame", fameWindow),
                this::openFightSource, () -> closeWindow("user-info"));
        achievementWindow = new AchievementWindow(uiSkin, bootstrap.achievements(),
                () -> alert("Данная функция недоступна"), () -> closeWindow("achievements"));
        achievementPopView = new AchievementPopView(uiSkin, bootstrap.achievements(),
                () -> achievementPopView.remove());
        vipWindow = new VipWindow(uiSkin, assets, bootstrap.gameData(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                level -> { bootstrap.vip().claim(level);
                    bootstrap.chat().addSystemLine(VipText.claimed(level)); },
                () -> closeWindow("vip"));
        teamWindow = new TeamWindow(uiSkin, bootstrap.team(), bootstrap.gameData(), () -> closeTeam());
        groupRunOverlay = new GroupRunOverlay(uiSkin, bootstrap.gameData());
        act1Window = new Act1Window(uiSkin, bootstrap.act1(), bootstrap.bags(), bootstrap.gameData(),
                confirmAsk, this::alert, this::showRunes, this::closeAct1);
        act1FightWindow = new Act1FightWindow(uiSkin, bootstrap.act1(), bootstrap.gameData(),
                this::alert, this::closeAct1);
        stoneExchangeWindow = new StoneExchangeWindow(uiSkin, bootstrap.act1(), bootstrap.bags(),
                bootstrap.gameData(), confirmAsk, this::alert,
                () -> hideAct1("act1-exchange", Act1Screen.EXCHANGE));
        shopWindow = new ShopWindow(uiSkin, bootstrap.shop(), bootstrap.gameData(),
                shopPanels(), () -> tabs.hide("shop"));
        petWindow = new PetWindow(uiSkin, bootstrap.pets(), bootstrap.gameData(),
                assetSource, confirmAsk, () -> tabs.hide("pet"));
        worldMapWindow = new WorldMapWindow(uiSkin, bootstrap.worldMap(), bootstrap.gameData(),
                bootstrap.globalMap(), bootstrap.globalMapRepository(), assetSource,
                this::closeWorldMap);
        chapterWindow = new ChapterWindow(uiSkin, bootstrap.chapters(), bootstrap.gameData(),
                assetSource, instanceId -> {
                    closeOthers("chapter");
                    bootstrap.battles().showEnemyInfo(instanceId);
                });
        enemyInfoWindow = new EnemyInfoWindow(uiSkin, bootstrap.gameData(),
                bootstrap.party(), bootstrap.battles(), bootstrap.sweep(), assetSource,
                () -> bootstrap.battles().closeEnemyInfo());
        sweepWindow = new SweepWindow(uiSkin, bootstrap.sweep(), () -> bootstrap.sweep().close());
        towerFloorsScreen = new TowerFloorsScreen(uiSkin, bootstrap.tower(),
                bootstrap.bags(), bootstrap.gameData(), () -> closeTower());
        towerRoomScreen = new TowerRoomScreen(uiSkin, bootstrap.tower(), bootstrap.battles(),
                bootstrap.gameData(), () -> closeTower());
        protectScreen = new ProtectScreen(uiSkin, bootstrap.protect(), bootstrap.party(),
                new ProtectScreen.Actions() {
                    public void back() { closeProtect(); }
                    public void alert(String text) { FtGame.this.alert(text); }
                    public void chat(String text) { bootstrap.chat().addSystemLine(text, 0xff0000); } });
        auctionScreen = new AuctionScreen(uiSkin, bootstrap.gameData(), bootstrap.auction(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                () -> closeWindow("auction"));
        streetScreen = new StreetScreen(uiSkin, bootstrap.street(), bootstrap.party(), bootstrap.bags(),
                bootstrap.limits(), bootstrap.gameData(), new StreetScreen.Actions() {
                    public void back() { closeStreet(); }
                    public void alert(String text) { FtGame.this.alert(text); }
                    public void confirm(String text, Runnable onYes) { confirmOverScreen(text, onYes); }
                    // toggleShop would close the shop if it were already open, so it is called
                    // only while the shop tab is hidden. The street screen closes in either case.
                    public void openShop() { closeStreet(); if (!tabs.isVisible("shop")) toggleShop(); }
                    public String selfId() {
                        ActorInfo self = bootstrap.actors().selected();
                        return self == null ? "" : self.id(); } });
        innScreen = new InnScreen(uiSkin, bootstrap.inn(), bootstrap.gameData(),
                assetSource, confirmOverScreenAsk, this::alert, () -> windows.hide("inn"));
        arenaScreen = new ArenaScreen(uiSkin, bootstrap.arena(), bootstrap.gameData(),
                assetSource, confirmOverScreenAsk, this::alert,
                rival -> bootstrap.playerMenu().inspect(rival.actorId(), rival.name()),
                () -> closeArena());
        arenaRankScreen = new ArenaRankScreen(uiSkin, bootstrap.arena(),
                row -> bootstrap.playerMenu().inspect(row.actorId(), row.name()),
                () -> closeWindow("arena-rank"));
        gmgScreen = new GmgMainScreen(uiSkin, bootstrap.gmg(), bootstrap.gameData(),
                assetSource, confirmOverScreenAsk, this::closeGmg);
        gmgTeamsWindow = new GmgTeamsWindow(uiSkin, bootstrap.gmg(), bootstrap.gameData(), drag,
                () -> closeWindow("gmg-teams"));
        gmgOpponentWindow = new GmgOpponentWindow(uiSkin, () -> closeWindow("gmg-opponent"));
        gmgRankWindow = new GmgRankWindow(uiSkin, bootstrap.gmg(), () -> closeWindow("gmg-rank"));
        gmgShopWindow = new GmgShopWindow(uiSkin, bootstrap.gmg(), bootstrap.gameData(),
                () -> closeWindow("gmg-shop"));
        gmgRewardWindow = new GmgRewardWindow(uiSkin, bootstrap.gmg(), bootstrap.gameData(),
                () -> closeWindow("gmg-reward"));
        battleScene = new BattleScene(uiSkin, bootstrap.gameData(), assets.font(), assetSource);
        canoeScene = new CanoeScene(bootstrap.canoe(), assetSource, assets.font());
        battleScene.spineEffects(config.spineEffects);
        battleResultWindow = new BattleResultWindow(uiSkin, bootstrap.gameData(),
                () -> bootstrap.battles().closeBattle(), () -> bootstrap.battles().replayBattle());
        // Closing a defeat notifies the power tips after the battle closes. Closing a result
        // window only closes the battle.
        battleDefeatWindow = new BattleDefeatWindow(uiSkin, bootstrap.gameData(),
                () -> {
                    bootstrap.battles().closeBattle();
                    bootstrap.powerTips().onDefeatClosed();
                }, () -> bootstrap.battles().replayBattle());
        // The same HudActions instance drives task navigation, power tips, Yao targets and the HUD
        // panels. Task navigation receives it before those panels exist.
        HudActions hud = hudActions();
        bootstrap.taskNav().actions(hud);
        powerTipPanel = new PowerTipPanel(uiSkin, bootstrap.powerTips(),
                tip -> followPowerTip(hud, tip), () -> powerTipPanel.remove());
        fightSlotsPopup = new FightSlotsPopup(uiSkin, () -> fightSlotsPopup.remove());
        yaoWindow = new YaoWindow(uiSkin, target -> openYaoTarget(hud, target),
                () -> closeWindow("yao"));
        userInfoPanel = new UserInfoPanel(assets, uiSkin, bootstrap.gameData(), hud);
        userInfoPanel.watchGuildBuffs(bootstrap.guildBuffs(), bootstrap.guild());
        userInfoPanel.watchTimedBuffs(bootstrap.timedBuffs());
        userInfoPanel.watchDeathDebuff(bootstrap.locationCombat());
        bootstrap.bus().subscribe(TimedBuffsChanged.class,
                event -> userInfoPanel.refreshGuildBuffs());
        mapButtonPanel = new MapButtonPanel(assets, hud);
        mapButtonPanel.settingsTooltip(uiSkin);
        mapButtonPanel.showNoticeUnread(notice.unread());
        mapButtonPanel.showMailUnread(bootstrap.mail().hasUnread());
        progressPanel = new ProgressPanel(assets, hud);
        shortcutPanel = new ShortcutPanel(assets, hud);
        topIconPanel = new TopIconPanel(assets, bootstrap.gameData(), hud);
        topIconPanel.showChallengeInvitations(!bootstrap.challenge().invitations().isEmpty());
        topIconWatch = new TopIconWatch(bootstrap.tree(), bootstrap.limits(), bootstrap.act1(),
                bootstrap.arena(), bootstrap.missions(), bootstrap.gameData(),
                bootstrap.dragon(), bootstrap.farm(), bootstrap.sign(), bootstrap.guideBook(),
                bootstrap.team(), bootstrap.gmg());
        topIconPanel.watch(topIconWatch);
        functionRowPanel = new FunctionRowPanel(assets, bootstrap.functionRow(),
                topIconPanel::rowsHeight, this::openFunctionCell);
        topIconPanel.watchCollapse(functionRowPanel::setCollapsed);
        darkPanel = new DarkPanel(assets, hud, bootstrap.darkWorld());
        afkPanel = new AfkPanel(assets);
        levelAwardPanel = new LevelAwardPanel(assets, uiSkin, bootstrap.levelAward(),
                bootstrap.gameData(), new LevelAwardPanel.Listener() {
                    // hudEffects and mapButtonPanel are read when fly runs, not when the listener
                    // is built. hudEffects is assigned only further down in create().
                    public void fly(int itemId, float fromX, float fromY) {
                        hudEffects.showItemFrom(bootstrap.gameData().item(itemId), fromX, fromY,
                                mapButtonPanel.mailX(), mapButtonPanel.mailY());
                    }
                    public void claimed(int level) {
                        // Level 5 gets the level-5 text. Every other level, not only 10, gets the
                        // level-10 text.
                        bootstrap.chat().addSystemLine(level == 5
                                ? "Уведомление о получении подарочного пакета 5-го уровня : Вы получили подарочный пакет Нацу 5-го уровня, заберите его из почтового ящика в правом верхнем углу!"
                                : "Уведомление о получении подарочного пакета 10-го уровня : Вы получили подарочный пакет аксессуаров 10-го уровня, заберите его из почтового ящика в правом верхнем углу!", 0xff0000);
                    } });
        levelAwardPanel.show(bootstrap.levelAward().state());
        broadcastBar = new BroadcastBar(assets);
        guildHallDecoration = new GuildHallDecoration(assets);
        guildHallOverlay = new GuildHallOverlay(assets, uiSkin, guildHallDecoration,
                () -> bootstrap.guild().openWelfare(), () -> bootstrap.guild().leaveHall(),
                () -> bootstrap.guild().openLaba());
        bossOverlay = new BossOverlay(assets, uiSkin, bootstrap.gameData(),
                on -> bootstrap.boss().auto(on),
                () -> bootstrap.boss().boost(),
                () -> confirm("BOSS_CLEAR_TIME",
                        BossText.reviveConfirm(
                                bootstrap.gameData().bossCosts().clearCooldownGold()),
                        () -> bootstrap.boss().clearCooldown()),
                () -> bootstrap.boss().leave());
        // The boss, grinder and siege overlays start hidden.
        bossOverlay.setVisible(false);
        grinderHud = new GrinderHud(assets, uiSkin, bootstrap.gameData(), bootstrap.grinder(),
                new GrinderHud.Actions() {
                    public void leave() {
                        FtGame.this.confirm("Если вы покинете поле боя, ваш комбо-удар будет сброшен!\n"
                                        + "Выбранный запуск сохранится на сегодня. "
                                        + "В этот же запуск можно вернуться.",
                                () -> bootstrap.grinder().leave()); }
                    public void alert(String text) { FtGame.this.alert(text); }
                    public void confirm(String code, String text, Runnable onYes) {
                        FtGame.this.confirm(code, text, onYes); }
                    public void openList() {
                        showGrinderWindow(grinderListWindow, grinderListWindow::show); }
                    public void openFights() {
                        showGrinderWindow(grinderFightsWindow, grinderFightsWindow::show); }
                    public void openCombo() {
                        showGrinderWindow(grinderComboWindow, grinderComboWindow::show); }
                    public void openPayment() {
                        Gdx.net.openURI("https://portal.example/cabinet/#donate"); }
                    public void strike(String attacker, String target) { grinderStrike(attacker, target); }
                    public void damage(String actorId, long hp) { grinderDamage(actorId, hp); }
                    public void died(String actorId) { grinderDied(actorId); }
                    public void effect(int effectId) {
                        MapActor self = bootstrap.mapRepository().self();
                        // mapScene is assigned later in create(). The field is read only when an
                        // effect arrives, and nothing plays when the map has no self actor.
                        if (self != null) mapScene.playEffect(effectId, self.x(), self.y()); } });
        grinderHud.setVisible(false);
        siegeHud = new SiegeHud(assets, uiSkin, bootstrap.siege(), new SiegeHud.Actions() {
            public void leave() { confirm("Вы уверены, что хотите выйти из осады?", () -> bootstrap.siege().leave()); }
            public void alert(String text) { FtGame.this.alert(text); }
            public void confirm(String text, Runnable yes) { FtGame.this.confirm(text, yes); } });
        siegeHud.setVisible(false);
        grinderResult = new GrinderResultPanel(uiSkin);
        grinderListWindow = new GrinderListWindow(uiSkin, bootstrap.grinder(),
                () -> windows.hide("grinder"));
        grinderFightsWindow = new GrinderFightsWindow(uiSkin, bootstrap.grinder(),
                () -> windows.hide("grinder"));
        grinderComboWindow = new GrinderComboWindow(uiSkin, bootstrap.gameData(), bootstrap.grinder(),
                bootstrap.gameData().grinderCosts().comboItems(), () -> windows.hide("grinder"));
        guildPartyPlate = new GuildPartyPlate(assets, bootstrap.guild());
        quickTaskPanel = new QuickTaskPanel(uiSkin, bootstrap.missions(),
                bootstrap.gameData(), bootstrap.taskNav(), () -> toggle("journal", journalWindow));
        chatPanel = new ChatPanel(uiSkin, bootstrap.chat(), bootstrap.friends(), bootstrap.gameData());
        hudStage.addUnderChapter(chatPanel, HudScalePart.CHAT);
        hudStage.addUnderChapter(levelAwardPanel);
        hudStage.addUnderChapter(functionRowPanel, HudScalePart.TOP);
        bagWindow.onShare(chatPanel::insertItem);
        partyWindow.onShare(chatPanel::insertItem);
        hudStage.add(userInfoPanel, HudScalePart.AVATAR);
        hudStage.add(mapButtonPanel, HudScalePart.MAP);
        hudStage.add(tavernPenaltyPanel);
        hudStage.add(progressPanel, HudScalePart.BOTTOM);
        hudStage.add(shortcutPanel, HudScalePart.BOTTOM);
        hudStage.addUnderChapter(topIconPanel, HudScalePart.TOP);
        hudStage.add(darkPanel);
        hudStage.addUnderChapter(afkPanel);
        hudStage.add(guildHallOverlay);
        hudStage.add(bossOverlay); hudStage.add(grinderHud); hudStage.add(siegeHud); hudStage.add(grinderResult); hudStage.add(guildPartyPlate); hudStage.add(quickTaskPanel);
        continentEnemyInfoPanel = new ContinentEnemyInfoPanel(uiSkin, bootstrap.gameData(),
                assetSource, bootstrap.locationCombat(), foldsSetting);
        hudStage.add(continentEnemyInfoPanel);
        hudStage.add(new MaturityCrystalTargetPanel(uiSkin, bootstrap.maturityCrystals()));
        // Any change in crystal targeting closes the bag and its relic view.
        bootstrap.bus().subscribe(MaturityCrystalTargetingChanged.class, event -> {
            closeWindow("bag");
            bagWindow.closeRelics();
        });
        hudStage.add(new NamaiWyvernInfoPanel(uiSkin, bootstrap.gameData(), assetSource,
                bootstrap.locationCombat()));
        hudStage.add(new TitleRelicOverlay(assets, titleRelicWeather));
        hudEffects = new HudEffects(assets, uiSkin, bootstrap.gameData(),
                new HudEffects.Targets() {
                    public float expX() { return progressPanel.targetX(); }
                    public float expY() { return progressPanel.targetY(); }
                    public float bagX() { return shortcutPanel.targetX(); }
                    public float bagY() { return shortcutPanel.targetY(); }
                    public float avatarX(float imgX) { return userInfoPanel.avatarX(imgX); }
                    public float avatarY(float imgTop, float imgSize) {
                        return userInfoPanel.avatarY(imgTop, imgSize); } });
        // Added on top after every other HUD part, so effects and the broadcast bar sit above the
        // panels.
        hudStage.addOnTop(hudEffects);
        hudStage.addOnTop(broadcastBar);
        battleScene.paidSkip(() -> {
            if (!bootstrap.protect().canAffordFinish()) {
                alert("Недостаточно золота");
                return;
            }
            // Affordability is checked before asking and again after the player confirms. The
            // battle may have ended while the dialog was open; in that case the skip is dropped
            // without a message.
            confirmOverScreen("Подтвердить стоимость пропуска 50 золота?", () -> {
                if (!battleScene.playing()) return;
                if (!bootstrap.protect().canAffordFinish()) {
                    alert("Недостаточно золота");
                    return;
                }
                bootstrap.protect().finishFight();
            });
        });
        battleScene.onMoneyFlight((kind, sx, sy) -> {
            // Battle coordinates are in the 1250-wide design space and are scaled to the HUD
            // width. Both axes use this one width-based factor. Example: a HUD 1875 wide gives k =
            // 1.5, so a coin starting at (100, 40) in the battle flies from (150, 60).
            float k = hudStage.width() / 1250.0F;
            hudEffects.showMoney(kind, sx * k, sy * k);
        });
        battleScene.stories(new BattleScene.Stories() {
            public int before() { return bootstrap.battles().takeStoryBefore(); }
            public int after() { return bootstrap.battles().takeStoryAfter(); }
            public void play(int storyId, Runnable thenRun) {
                storyDialogs.play(storyId, thenRun); } });
        mapScene = new MapScene(bootstrap.gameData(), bootstrap.map(),
                bootstrap.move(), bootstrap.mapRepository(), bootstrap.missions(),
                assets, bootstrap.bus(), assetSource,
                new PreferencesMapZoomSetting(Gdx.app.getPreferences("ft-online")));
        mapScene.locationCombat(bootstrap.locationCombat());
        mapScene.roadSignAccess(bootstrap.globalMap()::availableSign);
        mapScene.solarTrials(bootstrap.solarTrials());
        solarTrialArt = new SolarTrialArt(assetSource);
        hudStage.add(new SolarTrialHud(uiSkin, bootstrap.solarTrials(),
                mapScene::currentMapId, this::leaveSolarTrial));
        // The checks run in this order and the first match decides. The canoe navigator test comes
        // before the general navigator test. Elder, forge and blue-flame NPCs follow the same
        // western-country rule as the navigator. Every other NPC is visible, except id 110, which
        // shows only while sailNpcVisible() holds.
        mapScene.npcVisibility(npc -> {
            if (NamaiNavigator.isCanoeNavigator(npc))
                return bootstrap.globalMap().canoeNpcVisible();
            if (NamaiNavigator.isNavigator(npc)) return bootstrap.globalMap().isWesternCountryOpen();
            if (NamaiElder.isElder(npc) || NamaiForge.isForge(npc)
                    || BlueFlame.isFlame(npc)) return bootstrap.globalMap().isWesternCountryOpen();
            return npc.id() != 110 || bootstrap.globalMap().sailNpcVisible();
        });
        mapScene.bubbles(new MapBubbles(uiSkin, assets.font()));
        mapScene.numbers(uiSkin);
        mapScene.showOtherActors(playersSetting.on());
        mapScene.figureMarks(bootstrap.figureMarks());
        sceneUpscale = new SceneUpscale();
        loadingScreen = new LoadingScreen(assets, loadingFrames);
        guideTargets = new GuideTargets();
        GuideSources guideSources = new GuideSources(shortcutPanel, topIconPanel, userInfoPanel,
                mapButtonPanel, quickTaskPanel, key -> {
            // Lookup goes through tabs, then windows, then the chapter layer. A key held by more
            // than one manager resolves to the first match. The result is null when no manager has
            // the key.
            Actor actor = tabs.window(key);
            if (actor != null) return actor;
            actor = windows.window(key);
            return actor != null ? actor : chapterLayer.window(key);
        }, bootstrap.bus(), bootstrap.guide());
        GuideTargetsHud.register(guideTargets, guideSources);
        GuideTargetsDungeon.register(guideTargets, guideSources);
        GuideTargetsCharacter.register(guideTargets, guideSources);
        GuideTargetsMagic.register(guideTargets, guideSources);
        GuideTargetsWindows.register(guideTargets, guideSources);
        GuideTargetsSpirits.register(guideTargets, guideSources);
        // The same predicate goes to GuideClickWatcher below, so the overlay and the click watcher
        // agree on when the guide counts as hidden.
        GuideOverlay.Hidden guideHidden = () -> loadingScreen.isVisible()
                || bootstrap.modulePop().showing() != -1 || storyDialogs.showing();
        guideOverlay = new GuideOverlay(assets, uiSkin, batch, bootstrap.guide(), guideTargets, guideHidden);
        GuideTaskArrow taskArrow = new GuideTaskArrow(
                bootstrap.guide(), bootstrap.gameData(), guideSources,
                new GuideTaskArrow.Scene() {
                    public boolean blockingViewOpen() {
                        return bootstrap.modulePop().showing() != -1
                                || windows.isVisible("battle")
                                || bossOverlay.isVisible() || introPlaying();
                    }
                    public boolean windowOpen() {
                        // This ignores the chapter layer. An open chapter map is reported
                        // separately by chapterMapOpen.
                        return tabs.anyVisible() || windows.anyVisible();
                    }
                    public boolean chapterMapOpen() {
                        return chapterLayer.isVisible("chapter");
                    }
                    public NpcDialogWindow dialog() {
                        // Returns null while the NPC dialog tab is hidden.
                        return tabs.isVisible("npc-dialog") ? dialogWindow : null;
                    } });
        guideOverlay.taskArrow(taskArrow);
        bootstrap.bus().subscribe(MissionsChanged.class, event -> {
            // Only mission updates that carry an actor snapshot notify the task arrow.
            if (event.actorSnapshot()) taskArrow.journalArrived();
        });
        // && binds tighter than ||. Map input is blocked while any tab, window or chapter-layer
        // view is visible, or while the player is both on the grinder map and fighting.
        mapInput = new MapInput(mapViewport, mapScene, bootstrap.move(),
                () -> tabs.anyVisible() || windows.anyVisible() || chapterLayer.anyVisible()
                        || bootstrap.grinder().onGrinderMap() && bootstrap.grinder().fighting(),
                new MapInput.Typing() {
                    public boolean typing() { return chatPanel.inputFocused(); }
                    public void stopTyping() { chatPanel.unfocusInput(); } },
                bootstrap.combat(), () -> bootstrap.playerMenu().hide());
        mapInput.locationCombat(bootstrap.locationCombat());
        mapInput.mineMachine(target -> {
            // Only a successful open cancels the pending attack and starts the window. A false
            // return leaves combat state as it was.
            if (bootstrap.mineMachine().open(target)) {
                bootstrap.locationCombat().cancelAttack();
                mineMachineWindow.start();
                openWindow("mine-machine", mineMachineWindow);
                // If the tab is still not visible after openWindow, the machine opened above is
                // closed again, so it is not left open with no window showing it.
                if (!tabs.isVisible("mine-machine")) bootstrap.mineMachine().close();
            }
        });
        // Picking works only on an active, fully loaded siege map, with the loading screen hidden
        // and no chapter-layer view open.
        mapInput.playerPicker(new MapPlayerPicker(uiSkin, windowStage,
                () -> mapScene.isActive() && !mapScene.isLoading() && !loadingScreen.isVisible()
                        && !chapterLayer.anyVisible() && bootstrap.siege().onSiegeMap(),
                mapScene::currentMapId, mapScene::playerAvailable));
        mapInput.solarTrialObject(this::openSolarTarget);
        mapInput.maturityCrystals(bootstrap.maturityCrystals());
        mapScene.maturityCrystals(bootstrap.maturityCrystals());
        mapInput.sanctuaryChests(bootstrap.sanctuaryChests());
        mapScene.sanctuaryChests(bootstrap.sanctuaryChests());
        mapInput.fishing(bootstrap.fishing());
        // The cover checks only the window stage, the tab stage and the HUD scene. The chapter
        // stage is handled by the chapterLayer.anyVisible() term in the predicate below, which
        // blocks the whole map, not just the area under an actor.
        MapPointerCover mapCover = new MapPointerCover(windowStage, tabStage, hudStage.scene());
        mapInput.pointerCover((screenX, screenY) -> loadingScreen.isVisible()
                || chapterLayer.anyVisible()
                || bootstrap.grinder().onGrinderMap() && bootstrap.grinder().fighting()
                || mapCover.covered(screenX, screenY));
        // The order of processors is the input priority. libGDX InputMultiplexer passes each event
        // to them in turn and stops at the first one that returns true. mapInput.releases() and
        // canoeScene sit ahead of the recovery blocker, so they still get events during connection
        // recovery. After the blocker, events reach the guide watcher, then hotkeys, then the
        // loading screen. Next come the window stage, the tab stage, the HUD and the chapter
        // stage, in that order. mapInput is last and only sees what every layer above it let
        // through.
        Gdx.input.setInputProcessor(new InputMultiplexer(mapInput.releases(),
                canoeScene,
                new InputAdapter() {
                    // Returning true consumes the event. While bootstrap.connectionRecovering()
                    // holds, no key, touch, drag, cancel or scroll reaches the guide watcher,
                    // hotkeys, loading screen, UI layers or the map. When it is false, every
                    // method returns false and the event passes on unchanged.
                    public boolean keyDown(int keycode) { return bootstrap.connectionRecovering(); }
                    public boolean keyUp(int keycode) { return bootstrap.connectionRecovering(); }
                    public boolean keyTyped(char character) { return bootstrap.connectionRecovering(); }
                    public boolean touchDown(int x, int y, int pointer, int button) {
                        return bootstrap.connectionRecovering(); }
                    public boolean touchUp(int x, int y, int pointer, int button) {
                        return bootstrap.connectionRecovering(); }
                    public boolean touchDragged(int x, int y, int pointer) {
                        return bootstrap.connectionRecovering(); }
                    public boolean touchCancelled(int x, int y, int pointer, int button) {
                        return bootstrap.connectionRecovering(); }
                    public boolean scrolled(float x, float y) { return bootstrap.connectionRecovering(); } },
                new GuideClickWatcher(bootstrap.guide(), guideTargets, guideHidden, windowStage, tabStage),
                hotkeys(),
                loadingScreen.input(), new LayerInput(windowStage),
                new LayerInput(tabStage), hudStage.input(), new LayerInput(chapterStage), mapInput));
        // Text focus covers the same three stages as the pointer cover. The chapter stage is not
        // included.
        textFocus = new TextFocus(windowStage, tabStage, hudStage.scene());
        windowStage.registerFixedFrame(battleScene);
        windowStage.registerFittedFrame(groupRunOverlay);
        windowStage.registerFittedFrame(worldMapWindow);
        windowStage.registerFittedFrame(elementWindow);
        windowStage.registerFittedFrame(guildInfoWindow);
        windowStage.registerFittedFrame(turntableWindow);
        windowStage.registerFittedFrame(selectActorWindow);
        windowStage.registerFittedFrame(createActorWindow);
        windowStage.registerFittedFrame(towerFloorsScreen);
        windowStage.registerFittedFrame(towerRoomScreen);
        windowStage.registerFittedFrame(arenaScreen);
        windowStage.registerFittedFrame(innScreen);
        windowStage.registerFittedFrame(gmgScreen);
        windowStage.registerFittedFrame(streetScreen);
        windowStage.registerFittedFrame(auctionScreen);
        windowStage.registerFittedFrame(protectScreen);
        windowStage.registerFittedFrame(luckyDiceWindow);
        windowStage.registerFittedFrame(challengeWindow);
        windowStage.registerFittedFrame(modulePopView);
        // Subscriptions are made only after every window, panel and scene exists.
        subscribe();
        // The login window is skipped only when a connection failure handler is set and a site
        // handoff is present. With a handoff but no handler, the window is still shown, and
        // resumeSiteSession below replaces its message.
        if (connectionFailureHandler == null || !config.handoff.isPresent()) {
            loginWindow.message(config.loginUrl());
            windows.show("login", loginWindow);
        }
        resumeSiteSession();
        // Fonts are applied once everything is built. resize runs last, so every stage is laid out
        // for the current screen size.
        applyUiFonts();
        displaySettings.initialize();
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * This is also the HUD settings callback. Every target is null-checked, so it runs against
     * whatever has been built. The chat and mail scope marks are set before the stage trees are
     * walked.
     */
    private void applyUiFonts() {
        if (chatPanel != null) chatPanel.applyFonts(uiFonts.chatFont(), uiFonts.chatInputFont());
        if (mailWindow != null) mailWindow.applyFont(uiFonts.mailFont());
        if (chatPanel != null) UiFontScopes.mark(chatPanel, UiFontScope.CHAT);
        if (mailWindow != null) UiFontScopes.mark(mailWindow, UiFontScope.MAIL);
        if (mapScene != null) {
            mapScene.setCaptionFont(uiFonts.sceneFont());
            mapScene.applyFonts(uiFonts);
        }
        if (loadingScreen != null) loadingScreen.applyFonts(uiFonts);
        if (battleScene != null) battleScene.applyFonts(uiFonts);
        applyFontTree(windowStage);
        applyFontTree(tabStage);
        applyFontTree(chapterStage);
        if (hudStage != null) hudStage.applyFonts(uiFonts);
        if (guideOverlay != null) guideOverlay.applyFonts(uiFonts);
    }

    /**
     * A stage that is still null is skipped.
     */
    private void applyFontTree(Stage stage) {
        if (stage != null) UiFontScopes.apply(stage.getRoot(), uiFonts);
    }

    /**
     * Does nothing when no handoff is present. Otherwise it replaces the login message and resumes
     * the session with the handoff's username, session id and vcode. The server is config.host on
     * the handoff's shard port.
     */
    private void resumeSiteSession() {
        SessionHandoff site = config.handoff;
        if (!site.isPresent()) return;
        loginWindow.message("Вход через сайт: " + site.username() + "…");
        bootstrap.auth().resumeSession(site.username(), site.sessionId(), site.vcode(),
                new ServerInfo(site.serverId(), config.host, site.shardPort(), "", true));
    }

}
