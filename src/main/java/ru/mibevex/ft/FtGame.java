/*
 * Runs the whole game client as a libGDX application: create() builds a ClientBootstrap with its
 * services, then every window, HUD panel and scene, wires them to the client's event bus in
 * subscribe(), and installs one InputMultiplexer over all layers. Windows live in three
 * WindowManagers on separate stages (windows on windowStage, tabs on tabStage, chapterLayer on
 * chapterStage), and most opening and closing goes through openWindow, closeOthers, groupOf and
 * closeWindow, which leave at most one host from the EXCLUSIVE list open together with its
 * sub-windows. Bus handlers mostly refresh a window from event data or open it, while clicks call
 * bootstrap services whose replies return as further events. Each frame, render() advances the
 * bootstrap in updateLogic, pumps popups, loading and scale in updatePresentation, then draws map,
 * chapter, HUD, tab and window layers in that order in drawFrame. create() must run before
 * anything else, since most fields it sets are later read without null checks.
 */
package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import ru.mibevex.ft.adapters.assets.JsonFishingSpots;
import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.input.GuideClickWatcher;
import ru.mibevex.ft.adapters.input.LayerInput;
import ru.mibevex.ft.adapters.input.MapInput;
import ru.mibevex.ft.adapters.input.MapPointerCover;
import ru.mibevex.ft.adapters.input.TextFocus;
import ru.mibevex.ft.adapters.platform.HttpNoticeSource;
import ru.mibevex.ft.adapters.platform.PreferencesConfirmFlagStore;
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
import ru.mibevex.ft.adapters.ui.hud.effect.TitleRelicWeather;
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
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmPolicy;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.alert.PopAlertWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.bag.AmountWindow;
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
import ru.mibevex.ft.adapters.ui.module.chat.ChatLootText;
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
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderWindowSelection;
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
import ru.mibevex.ft.adapters.ui.module.intro.IntroView;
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
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.npc.SettlementText;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.NpcShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.ShopPanels;
import ru.mibevex.ft.adapters.ui.module.onlinegift.OnlineGiftWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.FightRankWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.LevelRaceWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.OpenServerHubWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.RechargeGiftWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyPurchase;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.module.player.OtherPlayerWindow;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipPanel;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipTexts;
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
import ru.mibevex.ft.adapters.ui.module.solar.SolarDifficultyWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarMindWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialArt;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialHud;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogView;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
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
import ru.mibevex.ft.adapters.ui.module.yao.YaoPlan;
import ru.mibevex.ft.adapters.ui.module.yao.YaoWindow;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.CanoeScene;
import ru.mibevex.ft.adapters.ui.scene.LoadingScreen;
import ru.mibevex.ft.adapters.ui.scene.MapBubbles;
import ru.mibevex.ft.adapters.ui.scene.MapPlayerPicker;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.scene.RoadSignText;
import ru.mibevex.ft.adapters.ui.scene.RoadSignWindow;
import ru.mibevex.ft.adapters.ui.scene.SceneUpscale;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackGate;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.UiScaleGeometry;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.domain.usecase.NoticeUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.platform.CaravanPendingStore;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.boundary.platform.ChatFontSource;
import ru.mibevex.ft.boundary.platform.ConnectionFactory;
import ru.mibevex.ft.boundary.platform.DisplayMode;
import ru.mibevex.ft.boundary.platform.DisplaySettings;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.HudFoldsSetting;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.platform.ManacatPendingStore;
import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.boundary.platform.PlayersSetting;
import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.SessionHandoff;
import ru.mibevex.ft.common.config.UiMode;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.FirstCashGift;
import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.FunctionCell;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PowerTip;
import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.entity.SiegeStructure;
import ru.mibevex.ft.domain.entity.SolarMinefield;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;
import ru.mibevex.ft.domain.event.AchievementPopShown;
import ru.mibevex.ft.domain.event.AchievementsChanged;
import ru.mibevex.ft.domain.event.Act1ExchangeOpened;
import ru.mibevex.ft.domain.event.Act1FightOpened;
import ru.mibevex.ft.domain.event.Act1Opened;
import ru.mibevex.ft.domain.event.Act1StateChanged;
import ru.mibevex.ft.domain.event.ActivityChanged;
import ru.mibevex.ft.domain.event.ActivityOpened;
import ru.mibevex.ft.domain.event.ActorListReceived;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.AfkChanged;
import ru.mibevex.ft.domain.event.ArenaChampionChanged;
import ru.mibevex.ft.domain.event.ArenaOpened;
import ru.mibevex.ft.domain.event.ArenaRankPageChanged;
import ru.mibevex.ft.domain.event.ArenaRecordsChanged;
import ru.mibevex.ft.domain.event.ArenaStateChanged;
import ru.mibevex.ft.domain.event.AuctionCreateChanged;
import ru.mibevex.ft.domain.event.AuctionLotUpdated;
import ru.mibevex.ft.domain.event.AuctionLotsChanged;
import ru.mibevex.ft.domain.event.AuctionRefused;
import ru.mibevex.ft.domain.event.AuctionShopChanged;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.BattleClosed;
import ru.mibevex.ft.domain.event.BattleContinued;
import ru.mibevex.ft.domain.event.BattleFinished;
import ru.mibevex.ft.domain.event.BattleReplayed;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.BeerFestSpun;
import ru.mibevex.ft.domain.event.BeerFestStateChanged;
import ru.mibevex.ft.domain.event.BlueFlameNotice;
import ru.mibevex.ft.domain.event.BossChanged;
import ru.mibevex.ft.domain.event.BossClosed;
import ru.mibevex.ft.domain.event.BossHit;
import ru.mibevex.ft.domain.event.BossOpened;
import ru.mibevex.ft.domain.event.BossRefused;
import ru.mibevex.ft.domain.event.BroadcastShown;
import ru.mibevex.ft.domain.event.CaravanChanged;
import ru.mibevex.ft.domain.event.CashGiftOpened;
import ru.mibevex.ft.domain.event.CashGiftStateChanged;
import ru.mibevex.ft.domain.event.ChallengeChanged;
import ru.mibevex.ft.domain.event.ChallengeOpened;
import ru.mibevex.ft.domain.event.ChallengeSourceNotice;
import ru.mibevex.ft.domain.event.ChapterClosed;
import ru.mibevex.ft.domain.event.ChapterOpened;
import ru.mibevex.ft.domain.event.ChapterPointsChanged;
import ru.mibevex.ft.domain.event.ChatBubbleShown;
import ru.mibevex.ft.domain.event.ChatBugleMissing;
import ru.mibevex.ft.domain.event.ChatLinesChanged;
import ru.mibevex.ft.domain.event.ChatTrumpetShown;
import ru.mibevex.ft.domain.event.ChatWhisperTargetChanged;
import ru.mibevex.ft.domain.event.ClassChangeResolved;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.CrystalShopCatalogChanged;
import ru.mibevex.ft.domain.event.CrystalShopOpened;
import ru.mibevex.ft.domain.event.CurrencyGained;
import ru.mibevex.ft.domain.event.DailySignChanged;
import ru.mibevex.ft.domain.event.DailySignOpened;
import ru.mibevex.ft.domain.event.DarkWorldChanged;
import ru.mibevex.ft.domain.event.DarkWorldStatusChanged;
import ru.mibevex.ft.domain.event.DarkWorldWindowOpened;
import ru.mibevex.ft.domain.event.DragonAwarded;
import ru.mibevex.ft.domain.event.DragonOpened;
import ru.mibevex.ft.domain.event.DragonStateChanged;
import ru.mibevex.ft.domain.event.DuelInviteReceived;
import ru.mibevex.ft.domain.event.EliteChanged;
import ru.mibevex.ft.domain.event.EliteClosed;
import ru.mibevex.ft.domain.event.EliteOpened;
import ru.mibevex.ft.domain.event.EnemyInfoClosed;
import ru.mibevex.ft.domain.event.EnemyInfoShown;
import ru.mibevex.ft.domain.event.FameChanged;
import ru.mibevex.ft.domain.event.FarmChanged;
import ru.mibevex.ft.domain.event.FarmOpened;
import ru.mibevex.ft.domain.event.FightBreakdownChanged;
import ru.mibevex.ft.domain.event.FightRankChanged;
import ru.mibevex.ft.domain.event.FightRankOpened;
import ru.mibevex.ft.domain.event.FightSlotsGrew;
import ru.mibevex.ft.domain.event.FirstCashChanged;
import ru.mibevex.ft.domain.event.FirstCashOpened;
import ru.mibevex.ft.domain.event.FishingChanged;
import ru.mibevex.ft.domain.event.FlowerCardReceived;
import ru.mibevex.ft.domain.event.FlowerStateChanged;
import ru.mibevex.ft.domain.event.FriendRequestReceived;
import ru.mibevex.ft.domain.event.FriendsChanged;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GardenOpened;
import ru.mibevex.ft.domain.event.GardenShopOpened;
import ru.mibevex.ft.domain.event.GardenShopStateChanged;
import ru.mibevex.ft.domain.event.GardenStateChanged;
import ru.mibevex.ft.domain.event.GardenUnavailable;
import ru.mibevex.ft.domain.event.GemInlayChanged;
import ru.mibevex.ft.domain.event.GlobalMapAccessChanged;
import ru.mibevex.ft.domain.event.GmgClosed;
import ru.mibevex.ft.domain.event.GmgMatchFinished;
import ru.mibevex.ft.domain.event.GmgOpened;
import ru.mibevex.ft.domain.event.GmgOpponentShown;
import ru.mibevex.ft.domain.event.GmgRankPageChanged;
import ru.mibevex.ft.domain.event.GmgRefused;
import ru.mibevex.ft.domain.event.GmgRewardChanged;
import ru.mibevex.ft.domain.event.GmgRewardOpened;
import ru.mibevex.ft.domain.event.GmgRewardTableChanged;
import ru.mibevex.ft.domain.event.GmgShopPageChanged;
import ru.mibevex.ft.domain.event.GmgStateChanged;
import ru.mibevex.ft.domain.event.GmgTeamsChanged;
import ru.mibevex.ft.domain.event.GmgTeamsOpened;
import ru.mibevex.ft.domain.event.GrinderAttackEnded;
import ru.mibevex.ft.domain.event.GrinderAttackStarted;
import ru.mibevex.ft.domain.event.GrinderChanged;
import ru.mibevex.ft.domain.event.GrinderDailyStateChanged;
import ru.mibevex.ft.domain.event.GrinderFinished;
import ru.mibevex.ft.domain.event.GroupRunFinished;
import ru.mibevex.ft.domain.event.GroupRunUpdated;
import ru.mibevex.ft.domain.event.GuideBookOpened;
import ru.mibevex.ft.domain.event.GuideBookUpdated;
import ru.mibevex.ft.domain.event.GuildApplicationsChanged;
import ru.mibevex.ft.domain.event.GuildBuffsChanged;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.event.GuildHallPeopleChanged;
import ru.mibevex.ft.domain.event.GuildListChanged;
import ru.mibevex.ft.domain.event.GuildMembersChanged;
import ru.mibevex.ft.domain.event.GuildOfficersChanged;
import ru.mibevex.ft.domain.event.GuildPartyChanged;
import ru.mibevex.ft.domain.event.GuildReputationChanged;
import ru.mibevex.ft.domain.event.GuildWelfareChanged;
import ru.mibevex.ft.domain.event.GuildWelfareOpened;
import ru.mibevex.ft.domain.event.HallOfFameOpened;
import ru.mibevex.ft.domain.event.HalloweenChanged;
import ru.mibevex.ft.domain.event.HalloweenOpened;
import ru.mibevex.ft.domain.event.HeFuOpened;
import ru.mibevex.ft.domain.event.HeFuStateChanged;
import ru.mibevex.ft.domain.event.HeFuUnavailable;
import ru.mibevex.ft.domain.event.HoardOpened;
import ru.mibevex.ft.domain.event.HoardStateChanged;
import ru.mibevex.ft.domain.event.HoardUnavailable;
import ru.mibevex.ft.domain.event.IdentityCardStateChanged;
import ru.mibevex.ft.domain.event.InheritDone;
import ru.mibevex.ft.domain.event.InnAuctionChanged;
import ru.mibevex.ft.domain.event.InnGameChanged;
import ru.mibevex.ft.domain.event.InnLocked;
import ru.mibevex.ft.domain.event.InnOpened;
import ru.mibevex.ft.domain.event.InnShelfChanged;
import ru.mibevex.ft.domain.event.IntroRequested;
import ru.mibevex.ft.domain.event.ItemsReceived;
import ru.mibevex.ft.domain.event.LabaOpened;
import ru.mibevex.ft.domain.event.LabaResultArrived;
import ru.mibevex.ft.domain.event.LevelAwardChanged;
import ru.mibevex.ft.domain.event.LevelRaceChanged;
import ru.mibevex.ft.domain.event.LevelRaceOpened;
import ru.mibevex.ft.domain.event.LimitsChanged;
import ru.mibevex.ft.domain.event.LuckyDiceChanged;
import ru.mibevex.ft.domain.event.MageCouncilChanged;
import ru.mibevex.ft.domain.event.MagicBagChanged;
import ru.mibevex.ft.domain.event.MagicPositionsChanged;
import ru.mibevex.ft.domain.event.MagicShopOpened;
import ru.mibevex.ft.domain.event.MagicStudyOpened;
import ru.mibevex.ft.domain.event.MailOpened;
import ru.mibevex.ft.domain.event.MailSent;
import ru.mibevex.ft.domain.event.MailboxChanged;
import ru.mibevex.ft.domain.event.MainCharacterTraitsChanged;
import ru.mibevex.ft.domain.event.ManacatChanged;
import ru.mibevex.ft.domain.event.ManacatOperationFinished;
import ru.mibevex.ft.domain.event.ManacatQuoteReady;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.MapRosterChanged;
import ru.mibevex.ft.domain.event.MaturityCrystalTargetingChanged;
import ru.mibevex.ft.domain.event.MineDug;
import ru.mibevex.ft.domain.event.MineGuardRosterChanged;
import ru.mibevex.ft.domain.event.MineMachineChanged;
import ru.mibevex.ft.domain.event.MineOpened;
import ru.mibevex.ft.domain.event.MissionsChanged;
import ru.mibevex.ft.domain.event.ModuleGuideStarting;
import ru.mibevex.ft.domain.event.ModulePopShown;
import ru.mibevex.ft.domain.event.MoneyGained;
import ru.mibevex.ft.domain.event.NamaiForgeChanged;
import ru.mibevex.ft.domain.event.NamaiForgeSucceeded;
import ru.mibevex.ft.domain.event.NamaiShopChanged;
import ru.mibevex.ft.domain.event.NamaiShopNotice;
import ru.mibevex.ft.domain.event.NoticeArrived;
import ru.mibevex.ft.domain.event.NpcReached;
import ru.mibevex.ft.domain.event.NpcShopOpened;
import ru.mibevex.ft.domain.event.OnlineGiftChanged;
import ru.mibevex.ft.domain.event.OnlineGiftOpened;
import ru.mibevex.ft.domain.event.OpenServerOpened;
import ru.mibevex.ft.domain.event.OpponentShown;
import ru.mibevex.ft.domain.event.OpponentTeamChanged;
import ru.mibevex.ft.domain.event.PartnerExpGained;
import ru.mibevex.ft.domain.event.PartnerLevelledUp;
import ru.mibevex.ft.domain.event.PartyChanged;
import ru.mibevex.ft.domain.event.PetEquipsChanged;
import ru.mibevex.ft.domain.event.PetWingsChanged;
import ru.mibevex.ft.domain.event.PetsChanged;
import ru.mibevex.ft.domain.event.PlayerMenuHidden;
import ru.mibevex.ft.domain.event.PlayerMenuShown;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.PowerTipHidden;
import ru.mibevex.ft.domain.event.PowerTipShown;
import ru.mibevex.ft.domain.event.ProtectChanged;
import ru.mibevex.ft.domain.event.ProtectSkipConfirmed;
import ru.mibevex.ft.domain.event.RankOpened;
import ru.mibevex.ft.domain.event.RankPageChanged;
import ru.mibevex.ft.domain.event.RechargeGiftChanged;
import ru.mibevex.ft.domain.event.RechargeGiftOpened;
import ru.mibevex.ft.domain.event.RelicMergeResolved;
import ru.mibevex.ft.domain.event.RelicMergeTimedOut;
import ru.mibevex.ft.domain.event.RoadSignChoiceAsked;
import ru.mibevex.ft.domain.event.RoadSignReached;
import ru.mibevex.ft.domain.event.RoadSignTravelRefused;
import ru.mibevex.ft.domain.event.SailRefused;
import ru.mibevex.ft.domain.event.SailStateChanged;
import ru.mibevex.ft.domain.event.SailWindowOpened;
import ru.mibevex.ft.domain.event.ServerListReceived;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.event.SettlementResult;
import ru.mibevex.ft.domain.event.ShopChanged;
import ru.mibevex.ft.domain.event.ShortcutsChanged;
import ru.mibevex.ft.domain.event.SiegeChanged;
import ru.mibevex.ft.domain.event.SiegeFinished;
import ru.mibevex.ft.domain.event.SolarTrialNotice;
import ru.mibevex.ft.domain.event.StarKeyExpLimitChanged;
import ru.mibevex.ft.domain.event.StarKeysChanged;
import ru.mibevex.ft.domain.event.StarSpiritsChanged;
import ru.mibevex.ft.domain.event.StatGainsShown;
import ru.mibevex.ft.domain.event.StreetChanged;
import ru.mibevex.ft.domain.event.StreetOpened;
import ru.mibevex.ft.domain.event.SweepChanged;
import ru.mibevex.ft.domain.event.SweepClosed;
import ru.mibevex.ft.domain.event.SweepOpened;
import ru.mibevex.ft.domain.event.SweepRefused;
import ru.mibevex.ft.domain.event.TalentStudyChanged;
import ru.mibevex.ft.domain.event.TavernPenaltyChanged;
import ru.mibevex.ft.domain.event.TeamAllCleared;
import ru.mibevex.ft.domain.event.TeamInstancesChanged;
import ru.mibevex.ft.domain.event.TeamOpened;
import ru.mibevex.ft.domain.event.TeamRosterChanged;
import ru.mibevex.ft.domain.event.TimedBuffsChanged;
import ru.mibevex.ft.domain.event.TitleRelicEffectShown;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.domain.event.TowerFloorsOpened;
import ru.mibevex.ft.domain.event.TowerRoomOpened;
import ru.mibevex.ft.domain.event.TowerStateChanged;
import ru.mibevex.ft.domain.event.TrainingRolled;
import ru.mibevex.ft.domain.event.TreeOpened;
import ru.mibevex.ft.domain.event.TreeUpdated;
import ru.mibevex.ft.domain.event.TreeVisitLoaded;
import ru.mibevex.ft.domain.event.TurntablePersonsChanged;
import ru.mibevex.ft.domain.event.TurntableSpun;
import ru.mibevex.ft.domain.event.UserInfoWindowOpened;
import ru.mibevex.ft.domain.event.VipAwardsChanged;
import ru.mibevex.ft.domain.event.VipWindowOpened;
import ru.mibevex.ft.domain.event.WheelNoticed;
import ru.mibevex.ft.domain.event.WheelOpened;
import ru.mibevex.ft.domain.event.WheelStateChanged;
import ru.mibevex.ft.domain.service.AfkEntry;
import ru.mibevex.ft.domain.service.BlueFlame;
import ru.mibevex.ft.domain.service.ForgeMaterialTravel;
import ru.mibevex.ft.domain.service.GuildHallEntry;
import ru.mibevex.ft.domain.service.GuildPlan;
import ru.mibevex.ft.domain.service.InheritPlan;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.NpcShopShelf;
import ru.mibevex.ft.domain.service.SailMaterialSources;
import ru.mibevex.ft.domain.usecase.NoticeUseCaseImpl;
import ru.mibevex.ft.initClient.ClientBootstrap;

public class FtGame extends ApplicationAdapter {

    /**
     * Map id used by the BattleStarted handler for challenge battles: its music is played and
     * battleScene.showOnMap draws the fight on it, instead of the instance's own map that ordinary
     * battles reach through playMapMusic.
     */
    private static final int CHALLENGE_BATTLE_MAP = 549;
    /**
     * Horizontal offset added to the elite window's x in placeEnemyInfo before rounding; with the
     * elite window at x = 100 the enemy info window lands at x = 135, its top edge level with the
     * elite window's top.
     */
    private static final float ENEMY_INFO_ON_ELITE_X = 35f;
    /**
     * Seconds that announceFightSlots waits, through a delay action on windowStage, before
     * showFightSlots adds, fills and centers the popup, so the popup appears 1.5 seconds after the
     * FightSlotsGrew event.
     */
    private static final float FIGHT_SLOTS_DELAY = 1.5f;
    /** Иконки кнопок. */
    private static final String ICON_ACT1 = "act1";
    /**
     * Same text as the "sports" case that openTopModule turns into bootstrap.arena().open() and
     * that openYaoTarget passes for its ARENA target.
     */
    private static final String ICON_ARENA = "sports";
    private static final String ICON_AUCTION = "auction";
    private static final String ICON_BAG = "bag";
    private static final String ICON_BEER_FEST = "beerfest";
    /**
     * Same text as the "aoyi" cases in hudActions: openModule toggles the bounty window under the
     * "board" key and showModule opens it.
     */
    private static final String ICON_BOARD = "aoyi";
    private static final String ICON_BOSS = "testBoss";
    private static final String ICON_CRYSTAL_SHOP = "crystalShop";
    private static final String ICON_DARK_WORLD = "darkmagic";
    private static final String ICON_DRAGON = "dragon";
    private static final String ICON_ELEMENT = "element";
    private static final String ICON_ELITE = "elite";
    private static final String ICON_FAME = "upLevel";
    private static final String ICON_FARM = "plant";
    private static final String ICON_FIRST_CASH = "firstConsume";
    private static final String ICON_FRIENDS = "friend";
    private static final String ICON_GARDEN = "chongzhijiangli";
    private static final String ICON_GEMS = "equipStone";
    private static final String ICON_GMG = "worldSports";
    private static final String ICON_GOOD_PARTNER = "goodPartner";
    private static final String ICON_GUILD = "group";
    private static final String ICON_HEFU = "hefu";
    private static final String ICON_HOARD = "cashgift";
    private static final String ICON_LAYOUT = "layout";
    private static final String ICON_MAGIC = "skill";
    private static final String ICON_MAGIC_SHOP = "catch";
    private static final String ICON_MAGIC_STUDY = "magicStudy";
    private static final String ICON_MINE = "gem";
    /** Иконка «Денежное дерево». */
    private static final String ICON_MONEY_TREE = "moneyTree";
    private static final String ICON_NEW_BOOK = "newBook";
    private static final String ICON_ONLINE_GIFT = "onlineGift";
    private static final String ICON_OPEN_SERVER = "opengift";
    private static final String ICON_PARTY = "partner";
    private static final String ICON_PET = "pet";
    private static final String ICON_RANK = "rank";
    private static final String ICON_SIGN = "sign";
    private static final String ICON_SMITHY = "strength";
    private static final String ICON_STAR_KEYS = "cloud";
    private static final String ICON_TEAM = "team";
    private static final String ICON_TOWER = "tower";
    private static final String ICON_WHEEL = "zhongqiu";

    /** Номера модулей. */
    private static final int MODULE_AUTO_PLAY = 18;
    /**
     * Gates both the rune window (showRunes) and the Act 1 screens (showEdolas);
     * refreshProgressionTabs also builds the rune tab's lock text from this module.
     */
    private static final int MODULE_EDOLAS = 53;
    /**
     * Module that showSmithy checks before opening the "smithy-enchant" sub-window.
     */
    private static final int MODULE_ENCHANT = 38;
    /**
     * Module that showSmithy checks before opening the "smithy-forge" sub-window.
     */
    private static final int MODULE_EQUIP_FORGE = 19;
    /**
     * showGems checks this single module for both the inlay and the combine window, so while it is
     * closed neither opens and the bag's combine shortcut does nothing beyond the lock alert.
     */
    private static final int MODULE_GEMS = 52;
    /**
     * Gates the magic forge tab in showForge and supplies the forge lock text that
     * refreshProgressionTabs hands to the magic and rune windows.
     */
    private static final int MODULE_MAGIC_FUSION = 25;
    /**
     * Default module in showSmithy: any key other than the forge and enchant keys, including
     * "smithy" itself, is checked against this one.
     */
    private static final int MODULE_STRENGTHEN = 9;
    /**
     * Guards the training tab opened from row 1 of openFightSource and feeds the party window's
     * training lock in refreshProgressionTabs.
     */
    private static final int MODULE_TRAINING = 8;
    /** Страница пополнения. */
    private static final String PAYMENT_URL =
            "https://game.example/cabinet/#donate";
    /** Карта, на которой подсказка про «могущество» не показывается. */
    private static final int POWER_TIP_EXCLUDED_MAP = 60000;
    /** Имя скрипта осадного боя. */
    private static final String SIEGE_FIGHT_SCRIPT = "fight";
    /**
     * Sort values passed to tabs.showDocked: the store docks with 0, the bag with 997, the NPC and
     * guild shops with 999 and the party with 1000.
     */
    private static final int SORT_BAG = 997;
    private static final int SORT_NPC_SHOP = 999;
    private static final int SORT_PARTY = 1000;
    private static final int SORT_STORE = 0;

    private static final String TEAM_ALL_CLEARED =
            "Все групповые подземелья на сегодня пройдены";
    /** Ключи окон. */
    private static final String WINDOW_ACHIEVEMENTS = "achievements";
    private static final String WINDOW_ACT1 = "act1";
    private static final String WINDOW_ACT1_EXCHANGE = "act1-exchange";
    private static final String WINDOW_ACT1_FIGHT = "act1-fight";
    private static final String WINDOW_ACTIVITY = "activity";
    private static final String WINDOW_ALERT = "alert";
    private static final String WINDOW_AMOUNT = "amount";
    private static final String WINDOW_ARENA = "arena";
    private static final String WINDOW_ARENA_RANK = "arena-rank";
    private static final String WINDOW_AUCTION = "auction";
    private static final String WINDOW_BAG = "bag";
    private static final String WINDOW_BATTLE = "battle";
    private static final String WINDOW_BATTLE_RESULT = "battle-result";
    private static final String WINDOW_BEER_FEST = "beerfest";
    /**
     * Slot of the bounty board window, opened from the "aoyi" icon, from the NPC dialog's
     * bountyBoard action and closed through its own tabs.hide callback.
     */
    private static final String WINDOW_BOARD = "board";
    /**
     * Caravan slot; openNamaiCaravan and the caravan window's close callback both use this exact
     * "namai-caravan" text.
     */
    private static final String WINDOW_CARAVAN = "namai-caravan";
    private static final String WINDOW_CASH_GIFT = "cashgift";
    private static final String WINDOW_CDKEY = "cdkey";
    private static final String WINDOW_CHALLENGE = "challenge";
    private static final String WINDOW_CHALLENGE_DUEL = "challenge-duel";
    private static final String WINDOW_CHAPTER = "chapter";
    private static final String WINDOW_CLASS_CHANGE = "classchange";
    /**
     * The comparison can live in either manager: over the arena screen the OpponentShown handler
     * shows it in windows, otherwise openWindow puts it in tabs, which is why closeWindow and
     * closeArena hide it in both.
     */
    private static final String WINDOW_COMPARE = "fight-compare";
    private static final String WINDOW_CONFIRM = "confirm";
    private static final String WINDOW_CREATE_ACTOR = "create-actor";
    private static final String WINDOW_CRYSTAL_SHOP = "crystal-shop";
    private static final String WINDOW_DARK_WORLD = "darkworld";
    private static final String WINDOW_DIALOG = "npc-dialog";
    private static final String WINDOW_DRAGON = "dragon";
    private static final String WINDOW_ELEMENT = "element";
    /**
     * Hosts enemy-info while open: groupOf maps "enemy-info" to this key then, so opening enemy
     * info from the elite list does not close the list through closeOthers.
     */
    private static final String WINDOW_ELITE = "elite-dungeons";
    private static final String WINDOW_ENEMY_INFO = "enemy-info";
    private static final String WINDOW_FAME = "fame";
    private static final String WINDOW_FARM = "farm";
    private static final String WINDOW_FIGHT_RANK = "fightrank";
    private static final String WINDOW_FIRST_CASH = "first-cash";
    private static final String WINDOW_FISHING = "fishing";
    private static final String WINDOW_FLOWER = "flower";
    private static final String WINDOW_FLOWER_RECORD = "flower-record";
    private static final String WINDOW_FORGE = "magic-forge";
    private static final String WINDOW_FRIENDS = "friends";
    private static final String WINDOW_GARDEN = "garden";
    private static final String WINDOW_GARDEN_SHOP = "gardenshop";
    private static final String WINDOW_GEMS = "gems";
    private static final String WINDOW_GEMS_COMBINE = "gems-combine";
    private static final String WINDOW_GMG = "gmg";
    private static final String WINDOW_GMG_OPPONENT = "gmg-opponent";
    private static final String WINDOW_GMG_RANK = "gmg-rank";
    private static final String WINDOW_GMG_REWARD = "gmg-reward";
    private static final String WINDOW_GMG_SHOP = "gmg-shop";
    private static final String WINDOW_GMG_TEAMS = "gmg-teams";
    private static final String WINDOW_GRINDER = "grinder";
    private static final String WINDOW_GROUP_RUN = "group-run";
    private static final String WINDOW_GUIDE_BOOK = "guide-book";
    private static final String WINDOW_GUILD = "guild";
    private static final String WINDOW_GUILD_BUFFS = "guild-buffs";
    private static final String WINDOW_GUILD_BUILD = "guild-build";
    private static final String WINDOW_GUILD_CONTRIBUTE = "guild-contribute";
    private static final String WINDOW_GUILD_LIST = "guild-list";
    private static final String WINDOW_GUILD_PARTY = "guild-party";
    private static final String WINDOW_GUILD_SHOP = "guild-shop";
    private static final String WINDOW_GUILD_UPGRADE = "guild-upgrade";
    private static final String WINDOW_GUILD_WELFARE = "guild-welfare";
    private static final String WINDOW_HALLOWEEN = "halloween";
    private static final String WINDOW_HALL_OF_FAME = "hall-of-fame";
    private static final String WINDOW_HEFU = "hefu";
    private static final String WINDOW_HOARD = "hoard";
    private static final String WINDOW_HUD_SETTINGS = "hud-settings";
    private static final String WINDOW_IDENTITY_CARDS = "identity-cards";
    /**
     * Attribute panel shown beside the party window; groupOf returns "party" for it and closing
     * the party hides it together with traits and talent study.
     */
    private static final String WINDOW_INFO = "party-info";
    private static final String WINDOW_INHERIT = "inherit";
    private static final String WINDOW_INN = "inn";
    private static final String WINDOW_INSTITUTE = "institute";
    private static final String WINDOW_INTRO = "intro";
    private static final String WINDOW_JOURNAL = "journal";
    private static final String WINDOW_LABA = "laba";
    private static final String WINDOW_LAYOUT = "layout";
    private static final String WINDOW_LEVEL_RACE = "levelrace";
    private static final String WINDOW_LOGIN = "login";
    private static final String WINDOW_LUCKY_DICE = "luckydice";
    private static final String WINDOW_MAGIC = "magic";
    private static final String WINDOW_MAGIC_SHOP = "magicshop";
    private static final String WINDOW_MAIL = "mail";
    private static final String WINDOW_MANACAT = "manacat";
    private static final String WINDOW_MINE = "mine";
    private static final String WINDOW_MINE_MACHINE = "mine-machine";
    private static final String WINDOW_MODULE_POP = "module-pop";
    private static final String WINDOW_NAMAI_FORGE = "namai-forge";
    private static final String WINDOW_NOTICE = "notice";
    private static final String WINDOW_NPC_SHOP = "npcshop";
    private static final String WINDOW_ONLINE_GIFT = "online-gift";
    private static final String WINDOW_OPEN_SERVER = "openserver";
    private static final String WINDOW_PARTY = "party";
    private static final String WINDOW_PET = "pet";
    private static final String WINDOW_POTENTIAL = "potential";
    private static final String WINDOW_PROMOTION = "promotion";
    private static final String WINDOW_PROTECT = "protect";
    private static final String WINDOW_RANK = "rank";
    private static final String WINDOW_RECHARGE_GIFT = "rechargegift";
    private static final String WINDOW_REGISTER = "register";
    private static final String WINDOW_RELIC_MERGE = "relicmerge";
    private static final String WINDOW_ROAD_SIGN = "roadSign";
    private static final String WINDOW_RUNES = "magic-runes";
    private static final String WINDOW_SAIL = "sail";
    private static final String WINDOW_SAKURA = "sakura";
    private static final String WINDOW_SELECT_ACTOR = "select-actor";
    private static final String WINDOW_SERVERS = "servers";
    private static final String WINDOW_SHOP = "shop";
    private static final String WINDOW_SIEGE_AWARD = "siege-award";
    private static final String WINDOW_SIGN = "sign";
    private static final String WINDOW_SMITHY = "smithy";
    private static final String WINDOW_SMITHY_ENCHANT = "smithy-enchant";

    /** Под-окна кузницы. */
    private static final String WINDOW_SMITHY_FORGE = "smithy-forge";
    private static final String WINDOW_SOLAR_DIFFICULTY = "solar-difficulty";
    private static final String WINDOW_SOLAR_MIND = "solar-mind";
    private static final String WINDOW_SPORT_AWARD = "sport-award";
    private static final String WINDOW_STAR_KEYS = "star-keys";
    private static final String WINDOW_STORE = "store";
    private static final String WINDOW_STORY = "story";
    private static final String WINDOW_STREET = "street";
    private static final String WINDOW_SWEEP = "sweep";
    private static final String WINDOW_TALENT_STUDY = "talent-study";
    private static final String WINDOW_TAVERN_PENALTY = "tavern-penalty";
    private static final String WINDOW_TEAM = "team";
    private static final String WINDOW_TOWER = "tower";
    private static final String WINDOW_TOWER_ROOM = "tower-room";
    private static final String WINDOW_TRAITS = "main-character-traits";
    private static final String WINDOW_USER_INFO = "user-info";
    private static final String WINDOW_VIP = "vip";
    private static final String WINDOW_WHEEL = "wheel";
    private static final String WINDOW_WORLD_MAP = "world-map";
    private static final String WINDOW_YAO = "yao";
    /** Окна, которые исключают друг друга — открытие одного закрывает остальные. */
    private static final String[] EXCLUSIVE = {
        WINDOW_PARTY, WINDOW_BAG, WINDOW_FRIENDS, WINDOW_IDENTITY_CARDS, WINDOW_FLOWER, WINDOW_FLOWER_RECORD,
        WINDOW_MAGIC, WINDOW_FAME, WINDOW_PROMOTION, WINDOW_POTENTIAL, WINDOW_PET, WINDOW_LAYOUT,
        WINDOW_JOURNAL, WINDOW_DIALOG, WINDOW_SMITHY, WINDOW_GEMS, WINDOW_SHOP, WINDOW_BOARD,
        WINDOW_ELEMENT, WINDOW_GUILD, WINDOW_LABA, WINDOW_GUILD_WELFARE, WINDOW_GUILD_PARTY,
        WINDOW_GUILD_BUFFS, WINDOW_GUILD_CONTRIBUTE, WINDOW_GUILD_UPGRADE, WINDOW_STAR_KEYS,
        WINDOW_COMPARE, WINDOW_WORLD_MAP, WINDOW_TOWER, WINDOW_ARENA, WINDOW_ARENA_RANK,
        WINDOW_INN, WINDOW_MAIL, WINDOW_MINE, WINDOW_MAGIC_SHOP, WINDOW_SAKURA,
        WINDOW_ELITE, WINDOW_RANK, WINDOW_HALL_OF_FAME, WINDOW_CRYSTAL_SHOP, WINDOW_GUIDE_BOOK,
        WINDOW_NOTICE, WINDOW_HUD_SETTINGS, WINDOW_ONLINE_GIFT, WINDOW_SPORT_AWARD, WINDOW_SIGN,
        WINDOW_FIRST_CASH, WINDOW_ACT1, WINDOW_INSTITUTE, WINDOW_TEAM, WINDOW_FARM, WINDOW_DRAGON,
        WINDOW_WHEEL, WINDOW_HEFU, WINDOW_HOARD, WINDOW_CASH_GIFT,
        WINDOW_OPEN_SERVER, WINDOW_GARDEN, WINDOW_GARDEN_SHOP,
        WINDOW_LEVEL_RACE, WINDOW_FIGHT_RANK, WINDOW_RECHARGE_GIFT,
        WINDOW_DARK_WORLD, WINDOW_SAIL, WINDOW_MANACAT, WINDOW_CARAVAN, WINDOW_MINE_MACHINE,
        WINDOW_NAMAI_FORGE, WINDOW_TAVERN_PENALTY, WINDOW_RELIC_MERGE, WINDOW_FISHING,
        WINDOW_CLASS_CHANGE, WINDOW_INHERIT, WINDOW_ACTIVITY, WINDOW_CDKEY,
        WINDOW_SIEGE_AWARD, WINDOW_USER_INFO, WINDOW_ACHIEVEMENTS, WINDOW_VIP, WINDOW_YAO,
        WINDOW_STREET, WINDOW_AUCTION, WINDOW_BEER_FEST, WINDOW_HALLOWEEN, WINDOW_CHALLENGE,
        WINDOW_LUCKY_DICE, WINDOW_PROTECT, WINDOW_GRINDER,
        WINDOW_GMG, WINDOW_GMG_TEAMS, WINDOW_GMG_OPPONENT, WINDOW_GMG_RANK,
        WINDOW_GMG_SHOP, WINDOW_GMG_REWARD
    };

    /**
     * Maps on which showDarkWorld leaves the HUD layout alone: it only sets the shortcut panel's
     * dark flag to false and returns, so with dark = true on map 20001 the top icons, function row
     * and task panel keep their current visibility.
     */
    private static final Set<Integer> DARK_EXCLUDED_MAPS =
            new HashSet<>(Arrays.asList(10000, 20000, 20001, 20002,
                                        50000, 50001, 50002,
                                        60000));
    private AchievementPopView achievementPopView;
    private AchievementWindow achievementWindow;
    /** Спрашивали ли уже про Первый акт. */
    private boolean act1Asked;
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
    /**
     * Caption shown under the "challenge-duel" key in windows while a challenge battle plays; it
     * is centered, ignores touches so clicks reach the battle, and layoutWindows gives it a 750 by
     * 28 strip 34 units below the top.
     */
    private Label challengeDuelCaption;

    private ChallengePendingStore challengePendingStore;
    private ChallengeWindow challengeWindow;
    /**
     * Third window layer, on chapterStage with its own 1250 by 650 FitViewport; in this code only
     * the chapter map goes there, and while anything in it is visible the HUD base is covered, map
     * input and pointer are blocked and the player picker is off.
     */
    private WindowManager chapterLayer;
    private Stage chapterStage;
    private ChapterWindow chapterWindow;
    private ChatPanel chatPanel;
    private ClassChangeWindow classChangeWindow;
    /** Соединение с сервером завершено. */
    private boolean connectionEnded;
    /** Обработчик ошибки соединения. */
    private Consumer<String> connectionFailureHandler;
    private ContinentEnemyInfoPanel continentEnemyInfoPanel;
    private CreateActorWindow createActorWindow;
    private CrystalShopWindow crystalShopWindow;
    private GmgMainScreen gmgScreen;
    /**
     * Same one-time guard as act1Asked, for the "worldSports" icon and
     * bootstrap.gmg().requestState(); also cleared on ActorSelected.
     */
    private boolean gmgAsked;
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
    /**
     * Second FirstCashMiraWindow instance, built for FirstCashScreen.THIRD; FirstCashOpened picks
     * it for any screen that is neither FIRST nor SECOND, and FirstCashChanged refreshes all three
     * first-cash windows.
     */
    private FirstCashMiraWindow firstCashVip4Window;
    private FirstCashWindow firstCashWindow;
    /**
     * Makes updatePresentation configure fishing spots only once, on the first frame in which the
     * asset source reports the spots file ready.
     */
    private boolean fishingSpotsLoaded;
    private FishingWindow fishingWindow;
    private FlowerRecordWindow flowerRecordWindow;
    private FlowerWindow flowerWindow;
    /** Настройка свёрнутых рядов HUD. */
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
    private GmgShopWindow gmgShopWindow;
    private final GameConfig config;
    private final ConnectionFactory connections;
    private final AssetSource assetSource;
    private final DisplaySettings displaySettings;
    private final ChatFontSource chatFontSource;
    private UiSkin uiSkin;
    private UiFontService uiFonts;
    private LoadingFrames loadingFrames;
    /**
     * Advanced each frame in updateLogic, started by TitleRelicEffectShown, drawn by the
     * TitleRelicOverlay on the HUD and read in drawFrame for the map's colour multiplier and
     * offset.
     */
    private final TitleRelicWeather titleRelicWeather = new TitleRelicWeather();
    private GameMusic music;
    /**
     * Set in BattleStarted when the lucky dice service accepts the battle and its window was
     * visible; BattleClosed then reopens the dice window, and LuckyDiceChanged clears it when the
     * event is disabled.
     */
    private boolean returnToLuckyDice;
    private MapScene mapScene;
    /**
     * Tab layer on a ScreenViewport stage; refreshUiScale rebinds its viewport whenever the scale
     * changes, and most module windows, keyed confirms and amount dialogs open here.
     */
    private WindowManager tabs;
    private Stage tabStage;
    /**
     * True from GameServerConnecting on the site-handoff path until ActorListReceived; while set,
     * updatePresentation shows the connecting message instead of map or battle loading progress.
     */
    private boolean sessionConnecting;
    private LoadingScreen loadingScreen;
    private InnScreen innScreen;
    private StreetScreen streetScreen;
    /**
     * Built at the start of create(), before the first frame, over the "ft-online" preferences,
     * so "don't ask again" marks persist between runs.
     */
    private ConfirmPolicy confirmPolicy;
    private HudStage hudStage;
    private UiFrameStage windowStage;
    /**
     * Window layer on windowStage, drawn after the tab layer; it carries full-screen views such as
     * battle, arena, tower and world map, plus login, alerts, road signs and over-screen confirms.
     */
    private WindowManager windows;
    private MapButtonPanel mapButtonPanel;
    private ProgressPanel progressPanel;
    private ShortcutPanel shortcutPanel;
    private QuickTaskPanel quickTaskPanel;
    private LevelAwardPanel levelAwardPanel;
    private TopIconPanel topIconPanel;
    private PowerTipPanel powerTipPanel;
    private TavernPenaltyPanel tavernPenaltyPanel;
    private TavernPenaltyPendingStore tavernPenaltyPendingStore;
    /**
     * Stops refreshTavernPenalty from opening the penalty window more than once; cleared on
     * GameServerConnecting, ConnectionRecovering and whenever no penalty and no request remain.
     */
    private boolean tavernPenaltyShown;
    /**
     * False until MapEntered, so the penalty window never opens automatically before the world is
     * shown; GameServerConnecting sets it back to false for each new server connection.
     */
    private boolean tavernPenaltyWorldReady;
    private TopIconWatch topIconWatch;
    private GuideOverlay guideOverlay;
    private SiegeHud siegeHud;
    private GuildHallOverlay guildHallOverlay;
    private GroupRunOverlay groupRunOverlay;
    private GuildHallDecoration guildHallDecoration;
    /**
     * Request helpers for entering the guild hall and toggling AFK; connection failure, server
     * connection, actor selection, map load requests and map entries all call invalidate() on
     * both.
     */
    private final GuildHallEntry guildHallEntry = new GuildHallEntry();
    private final AfkEntry afkEntry = new AfkEntry();
    private GuideTargets guideTargets;
    private GuildPartyPlate guildPartyPlate;
    private ServerListWindow serverListWindow;
    private LoginWindow loginWindow;
    private RegisterWindow registerWindow;
    private SelectActorWindow selectActorWindow;
    private UserInfoWindow userInfoWindow;
    private UserInfoPanel userInfoPanel;
    private GmgTeamsWindow gmgTeamsWindow;
    private GrinderComboWindow grinderComboWindow;
    private GrinderFightsWindow grinderFightsWindow;
    private GrinderHud grinderHud;
    private GrinderListWindow grinderListWindow;
    private GrinderResultPanel grinderResult;
    private GuideBookWindow guideBookWindow;
    private GuildBuffWindow guildBuffWindow;
    private GuildBuildWindow guildBuildWindow;
    private GuildContributeWindow guildContributeWindow;
    private GuildInfoWindow guildInfoWindow;
    private GuildListWindow guildListWindow;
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
    private IdentityCardWindow identityCardWindow;
    private InheritWindow inheritWindow;
    private IntroView introView;
    private JournalWindow journalWindow;
    private LabaWindow labaWindow;
    private LayoutWindow layoutWindow;
    private LevelRaceWindow levelRaceWindow;
    private LuckyDiceWindow luckyDiceWindow;
    private MagicShopWindow magicShopWindow;
    private MagicStudyWindow magicStudyWindow;
    private MagicWindow magicWindow;
    private MailWindow mailWindow;
    private MainCharacterTraitsWindow mainCharacterTraitsWindow;
    private ManacatPendingStore manacatPendingStore;
    private ManacatWindow manacatWindow;
    private MapInput mapInput;
    private Viewport mapViewport;
    private MineMachineWindow mineMachineWindow;
    private MineWindow mineWindow;
    private ModulePopView modulePopView;
    private NamaiForgePendingStore namaiForgePendingStore;
    private NamaiForgeWindow namaiForgeWindow;
    private NoticeUseCase notice;
    private NoticeWindow noticeWindow;
    private NpcShopWindow npcShopWindow;
    private OnlineGiftWindow onlineGiftWindow;
    private OpenServerHubWindow openServerWindow;
    private OtherPlayerWindow otherPlayerWindow;
    /**
     * Gate that both windows and tabs pass their shows through; packGate.waiting(key) is consulted
     * for "npc-dialog" and "fishing" so a window still waiting counts as open in several checks.
     */
    private PackGate packGate;
    private PartyWindow partyWindow;
    private PetWindow petWindow;
    private PlayersSetting playersSetting;
    private PotentialWindow potentialWindow;
    /**
     * Gray shader used to paint locked progression tabs in refreshProgressionTabs; disposed in
     * dispose().
     */
    private ShaderProgram progressionTabGray;
    private SlayerPromotionWindow promotionWindow;
    private ProtectScreen protectScreen;
    private RankScreen rankScreen;
    private RechargeGiftWindow rechargeGiftWindow;
    private RelicMergeWindow relicMergeWindow;
    private RoadSignWindow roadSignWindow;
    private RuneWindow runeWindow;
    private SailWindow sailWindow;
    private SakuraWindow sakuraWindow;
    /**
     * Wraps map rendering between begin and end in drawFrame and then draws the result with
     * darkness, relic colour and loading blur; F10 in hotkeys cycles its mode.
     */
    private SceneUpscale sceneUpscale;
    private ShopWindow shopWindow;
    /**
     * Wall-clock time in milliseconds after which updateSolarTrials may show the stored trial
     * result; solarTrialNotice adds 720 ms for trial 3 with status 1 and nothing otherwise.
     */
    private long showSolarResultAt;
    /**
     * Minefield last shown in the "solar-mind" window, compared by reference in updateSolarTrials
     * so a new window is built only when the service returns a different board object.
     */
    private SolarMinefield shownSolarBoard;
    private SiegeAwardWindow siegeAwardWindow;
    private SignWindow signWindow;
    private SolarDifficultyWindow solarDifficultyWindow;
    private SolarMindWindow solarMindWindow;
    private SolarTrialArt solarTrialArt;
    /**
     * Result notice waiting to be shown; updateSolarTrials clears it before alerting, and
     * closeSolarWindows drops it on map load.
     */
    private SolarTrialSnapshot solarTrialResult;
    private SportAwardWindow sportAwardWindow;
    private StoneExchangeWindow stoneExchangeWindow;
    private StoreWindow storeWindow;
    private StoryDialogs storyDialogs;
    private StrengthenWindow strengthenWindow;
    private SweepWindow sweepWindow;
    private TalentStudyPendingStore talentStudyPendingStore;
    private TalentStudyWindow talentStudyWindow;
    private TavernPenaltyWindow tavernPenaltyWindow;
    private TeamWindow teamWindow;
    private TextFocus textFocus;
    private TowerFloorsScreen towerFloorsScreen;
    private TowerRoomScreen towerRoomScreen;
    private TurntableWindow turntableWindow;
    private VipWindow vipWindow;
    private WheelWindow wheelWindow;
    private WorldMapWindow worldMapWindow;
    private YaoWindow yaoWindow;
    /**
     * Start at -1 so the first refreshUiScale(false) never matches; afterwards it returns early
     * when the setting and both computed scales equal these cached values.
     */
    private float appliedInterfaceScale = -1.0F;
    private float appliedWindowScale = -1.0F;
    private float appliedTabScale = -1.0F;
    // Routes window confirmation requests to the game's confirm dialogs.
    private final ConfirmWindow.Ask confirmAsk = new ConfirmWindow.Ask() {
        @Override
        public void ask(String text, Runnable onYes) {
            FtGame.this.confirm(text, onYes);
        }

        @Override
        public void ask(String key, String text, Runnable onYes) {
            FtGame.this.confirm(key, text, onYes);
        }
    };
    // Same as confirmAsk, but shows the dialog above full screens.
    private final ConfirmWindow.Ask confirmOverScreenAsk = new ConfirmWindow.Ask() {
        @Override
        public void ask(String text, Runnable onYes) {
            // The over-screen variant sends the question to windows on windowStage, which
            // drawFrame draws after tabStage, so the dialog appears above full-screen views shown
            // there.
            FtGame.this.confirmOverScreen(text, onYes);
        }

        @Override
        public void ask(String key, String text, Runnable onYes) {
            FtGame.this.confirmOverScreen(key, text, onYes);
        }
    };
    /**
     * Index of the learned talent picked in the talent study window, -1 for none;
     * refreshTalentStudy resets it to -1 whenever the selected partner's role differs from
     * selectedTalentRole.
     */
    private int selectedTalentIndex = -1;
    private int selectedTalentRole = -1;
    /**
     * Remember the last sub-window of gems and smithy, so toggleGems and toggleSmithy reopen the
     * one the player used last.
     */
    private String gemsLast = "gems";
    private String smithyLast = "smithy";
    /**
     * Built on GameServerConnecting as gameUrl(port) + "|" + port; ActorSelected appends "|" and
     * the actor id, so port 7001 and actor a1 give "<url>|7001|a1" as the scope for every pending
     * store.
     */
    private String namaiForgeEndpoint = "";
    /**
     * Activity id sent with a CD key; joinActivity stores 1 or 9 before opening the window, and
     * the CdKeyWindow lambda reads the field at redeem time, not at construction.
     */
    private int cdKeyActivityId = 1;
    /**
     * Used by showGrinderWindow with two callbacks, one hiding the shared "grinder" slot and one
     * refreshing and showing the chosen list, fights or combo window.
     */
    private final GrinderWindowSelection<PackWindow> grinderWindowSelection = new GrinderWindowSelection<>();

    /**
     * Only stores collaborators; nothing is loaded or built until libGDX calls create().
     */
    public FtGame(GameConfig config, ConnectionFactory connections, AssetSource assetSource,
                  DisplaySettings displaySettings, ChatFontSource chatFontSource) {
        this.config = config;
        this.connections = connections;
        this.assetSource = assetSource;
        this.displaySettings = displaySettings;
        this.chatFontSource = chatFontSource;
    }

    /**
     * Variant for platforms without display settings or a chat font, filling those with
     * DisplaySettings.UNSUPPORTED and ChatFontSource.NONE.
     */
    public FtGame(GameConfig config, ConnectionFactory connections, AssetSource assetSource) {
        this(config, connections, assetSource, DisplaySettings.UNSUPPORTED, ChatFontSource.NONE);
    }

    /**
     * Null until create() builds it over the window, tab and HUD stages.
     */
    public TextFocus textFocus() {
        return textFocus;
    }

    /**
     * Must be registered before create() to keep the login window hidden on a site handoff;
     * registered later, it still changes how ConnectionFailed and GameServerConnecting behave.
     */
    public void onConnectionFailure(Consumer<String> handler) { this.connectionFailureHandler = handler; }

    /**
     * Builds everything in a fixed order: global maps and bootstrap, preference-backed settings,
     * batch, viewport and the three window managers, every window, HUD panels, scenes, guide
     * overlay, input chain and frame registrations, then bus subscriptions, login or site session,
     * fonts, display settings and a first resize. Later steps read fields set by earlier ones, and
     * subscribe() calls refreshProgressionTabs at once, so windows must exist before it.
     */
    @Override public void create() {
        // Loaded first because both ClientBootstrap and JsonGameData.load take the same global map
        // repository.
        GlobalMapRepository maps = JsonGlobalMaps.load();
        bootstrap = new ClientBootstrap(config, connections,
                new PreferencesCredentialStore(Gdx.app.getPreferences("ft-online")),
                JsonGameData.load(maps), maps);
        // The notice use case publishes on the bootstrap's bus, and load() runs right away so
        // mapButtonPanel can show the unread flag when it is built later in create().
        notice = new NoticeUseCaseImpl(new HttpNoticeSource(config),
                new PreferencesNoticeReadStore(Gdx.app.getPreferences("ft-online")), bootstrap.bus());
        notice.load();
        assets = new UiAssets(assetSource);
        music = new GameMusic(assetSource, new PreferencesMusicSetting(Gdx.app.getPreferences("ft-online")));
        playersSetting = new PreferencesPlayersSetting(Gdx.app.getPreferences("ft-online"));
        foldsSetting = new PreferencesHudFoldsSetting(Gdx.app.getPreferences("ft-online"));
        hudScaleSetting = new PreferencesHudScaleSetting(Gdx.app.getPreferences("ft-online"));
        // Built before any window receives confirmAsk, since keyed confirms consult it to decide
        // whether to ask at all.
        confirmPolicy = new ConfirmPolicy(new PreferencesConfirmFlagStore(Gdx.app.getPreferences("ft-online")));
        batch = new SpriteBatch();
        // Logical 1250 by 650 frame; windowStage, hudStage and tabStage are bound to it in
        // refreshUiScale, and resize updates it with the real window size.
        mapViewport = new FitViewport(1250.0F, 650.0F);
        windowStage = new UiFrameStage(batch);
        HudTooltip.hideOnScroll(windowStage);
        // Each manager is sized to the same 1250 by 650 frame; resize later passes the stages'
        // real world sizes through refreshUiScale.
        windows = new WindowManager(windowStage.getRoot(), 1250.0F, 650.0F);
        tabStage = new Stage(new ScreenViewport(), batch);
        HudTooltip.hideOnScroll(tabStage);
        tabs = new WindowManager(tabStage.getRoot(), 1250.0F, 650.0F);
        // Any window shown in windows, tabs or chapterLayer calls fishing().cancelApproach().
        windows.onShow(() -> bootstrap.fishing().cancelApproach());
        tabs.onShow(() -> bootstrap.fishing().cancelApproach());
        // The chapter layer keeps a plain FitViewport of the logical size and is updated directly
        // in resize rather than through refreshUiScale.
        chapterStage = new Stage(new FitViewport(1250.0F, 650.0F), batch);
        HudTooltip.hideOnScroll(chapterStage);
        chapterLayer = new WindowManager(chapterStage.getRoot(),
                1250.0F, 650.0F);
        chapterLayer.onShow(() -> bootstrap.fishing().cancelApproach());
        // The HUD is told whether the client runs in mobile UI mode; refreshUiScale makes the same
        // check for the tab frame.
        hudStage = new HudStage(batch, config.uiMode == UiMode.MOBILE);
        hudStage.scaleSetting(hudScaleSetting);
        loadingFrames = new LoadingFrames();
        // Shared by windows and tabs via gate(); it receives serviceMessage for its messages and
        // the window stage root to place its content.
        packGate = new PackGate(assets, loadingFrames, assetSource, windowStage.getRoot(),
                this::serviceMessage, 1250.0F, 650.0F);
        windows.gate(packGate);
        tabs.gate(packGate);
        loginWindow = new LoginWindow(assets, bootstrap.auth(), this::showRegister);
        registerWindow = new RegisterWindow(assets, bootstrap.auth(), this::alert);
        serverListWindow = new ServerListWindow(assets, bootstrap.auth());
        // The alert closes itself with windows.hide("alert"); alert() refills and re-shows this
        // one instance for every message.
        alertWindow = new PopAlertWindow(assets, "Сообщение", () -> windows.hide("alert"));
        uiSkin = new UiSkin("ui/skin/game.json", assets);
        progressionTabGray = GrayImage.loadShader();
        // The skin is created after the alert window, so the alert's scroll style is set from the
        // skin here rather than in its constructor.
        alertWindow.scrollStyle(uiSkin.skin().get(ScrollPane.ScrollPaneStyle.class));
        uiFonts = new UiFontService(new PreferencesUiFontSetting(Gdx.app.getPreferences("ft-online")),
                chatFontSource);
        // A choice in the road-sign window goes straight to globalMap().travel;
        // RoadSignChoiceAsked fills and shows it modally.
        roadSignWindow = new RoadSignWindow(uiSkin, bootstrap.globalMap()::travel,
                () -> windows.hide("roadSign"));
        // One DragAndDrop instance shared by the party, layout, bag, store, NPC shop, guild shop,
        // magic and GMG team windows, so items can be dragged from one of these to another.
        DragAndDrop drag = ItemGrid.dragAndDrop();
        attributeWindow = new AttributeWindow(uiSkin, bootstrap.gameData(),
                () -> tabs.hide("party-info"));
        // Closes through closeWindow("party"), which also hides party-info, traits and talent
        // study and closes the talent study service.
        partyWindow = new PartyWindow(uiSkin, tabStage.getRoot(), bootstrap.party(), bootstrap.bags(),
                bootstrap.pets(), bootstrap.gameData(), assetSource, drag, confirmAsk, panels(),
                () -> closeWindow("party"));
        mainCharacterTraitsWindow = new MainCharacterTraitsWindow(uiSkin, bootstrap.mainCharacterTraits(),
                () -> tabs.hide("main-character-traits"));
        // The party window reads traits and star keys itself; StarKeysChanged and
        // MainCharacterTraitsChanged later call refreshExtras on it.
        partyWindow.attachTraits(bootstrap.mainCharacterTraits(), bootstrap.starKeys());
        // Each pending store gets its own preferences file and starts with a null scope;
        // GameServerConnecting resets the scope to null and ActorSelected rescopes it with the
        // endpoint and actor id.
        talentStudyPendingStore = new GdxTalentStudyPendingStore(
                Gdx.app.getPreferences("ft-talent-study-pending"));
        bootstrap.talentStudy().configureStore(talentStudyPendingStore, null);
        // learn goes through studyTalent for the purchase confirm, back and showInnate both return
        // to the party window, and selectLearned only changes the local selection.
        talentStudyWindow = new TalentStudyWindow(uiSkin, bootstrap.gameData(), bootstrap.party(),
                new TalentStudyWindow.Actions() {
                    @Override public void select(int roleId) { bootstrap.talentStudy().select(roleId); }
                    @Override public void learn(int slot) { studyTalent(slot); }
                    @Override public void equip(int learnedIndex, int slot) { bootstrap.talentStudy().equip(learnedIndex, slot); }
                    @Override public void back() { backFromTalentStudy(); }
                    @Override public void showInnate() { backFromTalentStudy(); }
                    @Override public void retry() { bootstrap.talentStudy().retry(); }
                    // The chosen index is kept locally and redrawn; nothing is sent to the service
                    // until learn or equip.
                    @Override public void selectLearned(int learnedIndex) {
                        selectedTalentIndex = learnedIndex;
                        refreshTalentStudy();
                    }
                }, () -> closeWindow("talent-study"));
        // openTalentStudy already refreshes once with the old index, and that refresh may reset it
        // to -1 when the role changed, so the clicked index is stored afterwards and the window
        // refreshed again before asking for the talent's info.
        partyWindow.onTalent(index -> {
            openTalentStudy();
            selectedTalentIndex = index;
            refreshTalentStudy();
            talentStudyWindow.requestInfo(index);
        });
        layoutWindow = new LayoutWindow(uiSkin, bootstrap.party(), bootstrap.gameData(), drag,
                () -> tabs.hide("layout"));
        // Amount prompts use amount(), which opens a modal in tabs, and the bag's store button
        // goes to toggleStore.
        bagWindow = new BagWindow(uiSkin, tabStage.getRoot(), bootstrap.bags(), bootstrap.party(),
                bootstrap.gameData(), drag, confirmAsk, this::amount, this::toggleStore,
                () -> closeWindow("bag"));
        // The store raises the bag through openWindow and closes through closeStore, which also
        // clears the bag's store flag.
        storeWindow = new StoreWindow(uiSkin, tabStage.getRoot(), bootstrap.bags(),
                bootstrap.gameData(), drag, confirmAsk, this::raiseBag, this::closeStore);
        // Closing the NPC shop also closes the Namai shop in the service before hiding the tab;
        // the bag window is passed in for selling.
        npcShopWindow = new NpcShopWindow(uiSkin, bootstrap.npcShop(), bootstrap.gameData(), drag,
                bagWindow, confirmAsk,
                npcShopPanels(), () -> { bootstrap.namaiShop().close(); tabs.hide("npcshop"); });
        npcShopWindow.configureNamai(bootstrap.gameData(), bootstrap.namaiShop(), confirmAsk, this::alert);
        // Shop id 0 is what the bag's shop button requests.
        bagWindow.onShop(() -> bootstrap.npcShop().open(0));
        // Opening relics in the bag closes the store and both docked shops so the relic view has
        // the bag side to itself.
        bagWindow.onRelicOpen(() -> {
            closeStore();
            tabs.hide("npcshop");
            tabs.hide("guild-shop");
        });
        guildShopWindow = new GuildShopWindow(uiSkin, bootstrap.npcShop(), bootstrap.guild(),
                bootstrap.gameData(), drag, bagWindow, confirmAsk, npcShopPanels(),
                () -> tabs.hide("guild-shop"));
        // The flower record button fills the record window with the current flower state before
        // opening it.
        friendWindow = new FriendWindow(uiSkin, tabStage.getRoot(), bootstrap.friends(),
                bootstrap.chat(), bootstrap.flowers(),
                (id, name) -> bootstrap.playerMenu().inspect(id, name),
                () -> { flowerRecordWindow.show(bootstrap.flowers().state()); openWindow("flower-record", flowerRecordWindow); },
                () -> tabs.hide("friends"));
        // The rank button first opens the rank service, then selects the flowers mode.
        flowerWindow = new FlowerWindow(uiSkin, bootstrap.flowers(), bootstrap.gameData(),
                () -> { bootstrap.rank().open(); bootstrap.rank().selectMode(RankMode.FLOWERS); },
                this::alert, () -> tabs.hide("flower"));
        flowerRecordWindow = new FlowerRecordWindow(uiSkin, bootstrap.gameData(),
                () -> tabs.hide("flower-record"));
        // Each menu action re-reads the current target from playerMenu; with no target it does
        // nothing, otherwise it acts on the actor id and then hides the menu.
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
        // One tab switcher shared by strengthen, equipment forge and enchant windows; each tab
        // calls showSmithy with its key.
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
        // Clicking the panel refreshes the penalty service before toggling the window, so the
        // window opens on fresh data.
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
        // Two handlers: the first opens manacat with the chosen part, the second asks for a relic
        // quote and alerts when quoteRelic returns false; both do nothing but alert while manacat
        // is locked.
        bagWindow.onManacat(item -> { if (manacatUnlocked()) { manacatWindow.usePart(item); openManacat(); } },
                item -> { if (manacatUnlocked() && !bootstrap.manacat().quoteRelic(0, item))
                    alert("Выберите реликвию ТМ в обычном инвентаре после завершения текущей операции."); });
        // An activation that returns false alerts the player; manacatUnlocked is checked first and
        // alerts on its own when locked.
        bagWindow.onManacatCard(item -> { if (manacatUnlocked() && !bootstrap.manacat().activate(0, item))
            alert("Не удалось использовать карточку. Проверьте сумку и дождитесь завершения текущей операции. Если манакат уже активирован, карточка не расходуется."); });
        // Without a guild, level and contribution are both 0; a non-empty refusal from buyRefusal
        // is shown instead of buying.
        bootstrap.npcShop().onManacatPurchase(() -> {
            GuildInfo guild = bootstrap.guild().myGuild();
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
        // Every action converts owner and material through namaiForgeTarget, which yields null for
        // anything that is not Namai equipment, and hands that target to the forge service.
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
        // Material travel first works out whether the current map lies in Alakitasia from global
        // map 1, then passes that and the boss-map flag to ForgeMaterialTravel.
        equipForgeWindow.materialSource(item -> {
            boolean alakitasia = GuildHallEntry.inAlakitasia(
                    bootstrap.globalMapRepository().globalMap(1),
                    bootstrap.mapRepository().currentMapId());
            // When go returns true the forge sub-window is closed; otherwise it stays open and any
            // explanation comes through alert.
            if (ForgeMaterialTravel.go(item, bootstrap.gameData(), bootstrap.chapters(),
                    bootstrap.elite(), alakitasia, bootstrap.boss().onBossMap(), this::alert,
                    bootstrap.challenge()::openSource)) {
                closeWindow("smithy-forge");
            }
        });
        enchantWindow = new EnchantWindow(uiSkin, bootstrap.party(), bootstrap.pets(),
                bootstrap.gameData(), bootstrap.forge(), confirmAsk, forgeTabs,
                () -> closeWindow("smithy-enchant"));
        // Inlay and combine link to each other through showGems, which remembers the last one in
        // gemsLast.
        gemInlayWindow = new GemInlayWindow(uiSkin, bootstrap.party(), bootstrap.gameData(),
                bootstrap.gems(), this::alert, () -> showGems("gems-combine"),
                () -> closeWindow("gems"));
        gemCombineWindow = new GemCombineWindow(uiSkin, bootstrap.bags(), bootstrap.gameData(),
                bootstrap.gems(), this::alert, () -> showGems("gems"), this::toggleShop,
                () -> closeWindow("gems-combine"));
        // enterHall closes the guild window only after the hall request is dispatched; the self-id
        // supplier returns an empty string while no actor is selected.
        guildInfoWindow = new GuildInfoWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                new GuildInfoWindow.Screens() {
                    public void showList() { showGuild("guild-list"); }
                    public void enterHall() { enterGuildHall(() -> closeWindow("guild")); } },
                this::alert, this::confirmOverScreen,
                () -> { ActorInfo self = bootstrap.actors().selected();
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
        // The upgrade window reads the level-based stamina lazily from the guild buffs service.
        guildUpgradeWindow = new GuildUpgradeWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                () -> bootstrap.guildBuffs().buffs().levelBasedStamina(),
                () -> tabs.hide("guild-upgrade"));
        // Contributing refreshes the upgrade window before opening it.
        guildContributeWindow = new GuildContributeWindow(uiSkin, bootstrap.guild(), bootstrap.gameData(),
                this::alert, () -> { guildUpgradeWindow.refresh(); openWindow("guild-upgrade", guildUpgradeWindow); },
                () -> tabs.hide("guild-contribute"));
        elementWindow = new ElementWindow(uiSkin, bootstrap.gameData(), bootstrap.elements(),
                assetSource, this::alert, () -> windows.hide("element"));
        selectActorWindow = new SelectActorWindow(uiSkin, bootstrap.gameData(), bootstrap.actors(),
                assetSource, this::alert, this::showCreateActor);
        createActorWindow = new CreateActorWindow(uiSkin, bootstrap.gameData(), bootstrap.actors(),
                this::alert, () -> windows.hide("create-actor"));
        // Shown in windows as a fitted frame, so its confirms use confirmOverScreenAsk to appear
        // above it; the arena, inn, GMG and lucky dice screens do the same.
        turntableWindow = new TurntableWindow(uiSkin, bootstrap.gameData(), bootstrap.starKeys(),
                bootstrap.party(), confirmOverScreenAsk, this::alert, () -> windows.hide("star-keys"));
        // showGems returns false when the gems module is locked, and the item is only passed to
        // the combine window when it actually opened.
        bagWindow.onCombine(item -> { if (showGems("gems-combine")) gemCombineWindow.showGem(item); });
        magicWindow = new MagicWindow(uiSkin, tabStage.getRoot(), bootstrap.magic(), bootstrap.party(),
                bootstrap.gameData(), drag, confirmAsk, this::showForge, this::showRunes,
                () -> closeWindow("magic"));
        forgeWindow = new ForgeWindow(uiSkin, bootstrap.bags(), bootstrap.magic(), bootstrap.gameData(),
                this::showMagic, this::showRunes, () -> closeWindow("magic-forge"));
        runeWindow = new RuneWindow(uiSkin, bootstrap.magic(), bootstrap.party(), bootstrap.gameData(),
                this::showMagic, this::showForge, this::showEdolas,
                () -> closeWindow("magic-runes"));
        // Gets a fresh DialogScript.Actions from dialogActions(); openDialog builds another one
        // for scripted NPCs.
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
        // Story dialogs wait while the predicate is true; since && binds tighter than ||, it reads
        // as (NPC dialog visible or pending, and no battle) or a module pop showing or an
        // achievement pop showing.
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
        // Scale changes force refreshUiScale(true); font changes go through applyUiFonts.
        hudSettingsWindow = new HudSettingsWindow(uiSkin, hudScaleSetting,
                () -> refreshUiScale(true),
                displaySettings, uiFonts, this::applyUiFonts, music,
                () -> tabs.hide("hud-settings"));
        onlineGiftWindow = new OnlineGiftWindow(uiSkin, bootstrap.onlineGift(),
                bootstrap.gameData(), () -> tabs.hide("online-gift"));
        // Claimed arena rewards add a chat line; the item name is looked up only when the reward
        // has an item and the item exists, otherwise null is passed.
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
        // The payment buttons of these windows open an external page with Gdx.net.openURI;
        // received gifts go to showFirstCashGift.
        firstCashWindow = new FirstCashWindow(uiSkin, assets, bootstrap.firstCash(),
                bootstrap.gameData(), this::alert,
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                this::showFirstCashGift, () -> tabs.hide("first-cash"));
        // The same window class serves the SECOND and THIRD screens as two separate instances,
        // both closing the shared "first-cash" slot.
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
        // The sail window talks to the sail service directly; only depart and locateMaterial do
        // more than forward.
        sailWindow = new SailWindow(uiSkin, bootstrap.gameData(), new SailWindow.Actions() {
            public void contribute(int place, int row, long amount) { bootstrap.sail().contribute(place, row, amount); }
            public void buyTicket(int guildId) { bootstrap.sail().buyTicket(guildId); }
            public void setTicketPrice(long price) { bootstrap.sail().setTicketPrice(price); }
            public void setMemberDiscount(int rate) { bootstrap.sail().setMemberDiscount(rate); }
            public void setSaleLimit(int limit) { bootstrap.sail().setSaleLimit(limit); }
            // Departing closes the sail window, starts the departure in the global map service and
            // opens the world map in departure mode.
            public void depart() {
                closeSailWindow();
                bootstrap.globalMap().beginDeparture();
                openWorldMapForDeparture();
            }
            public void locateMaterial(int itemId) {
                // A material with a direct wallet source only shows that text and returns without
                // searching.
                String directSource = SailText.walletResourceSource(itemId);
                if (!directSource.isEmpty()) {
                    FtGame.this.alert(directSource);
                    return;
                }
                // Elite instances count as a source only when module 40 is open and the instance
                // id does not exceed the highest elite instance unlocked.
                int source = SailMaterialSources.find(
                        bootstrap.gameData(), itemId, bootstrap.chapters()::unlocked,
                        bootstrap.mapRepository()::isMapOpen,
                        instanceId -> bootstrap.functions().moduleOpen(40)
                                && instanceId <= bootstrap.elite().maxEliteInstanceId());
                // A result of -1 alerts that the source is closed, 0 that none was found; a
                // positive id closes the sail window and follows the source's link.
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
        // The duel caption ignores touches so clicks reach the battle scene beneath it.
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
        // The lambda reads cdKeyActivityId when a code is redeemed, so it always uses the id
        // stored by the latest joinActivity.
        cdKeyWindow = new CdKeyWindow(uiSkin, code -> bootstrap.activities().redeemCdKey(cdKeyActivityId, code), this::alert,
                () -> closeWindow("cdkey"));
        siegeAwardWindow = new SiegeAwardWindow(uiSkin, bootstrap.gameData(),
                () -> closeWindow("siege-award"));
        // Tab buttons switch both the window and the service; the achievements callback reads
        // achievementWindow when invoked, after it has been assigned below.
        userInfoWindow = new UserInfoWindow(assetSource, uiSkin, bootstrap.gameData(),
                () -> { userInfoWindow.showTab(false); bootstrap.userInfo().selectRole(); },
                () -> { userInfoWindow.showTab(true); bootstrap.userInfo().selectFight(); },
                () -> { achievementWindow.open(); openWindow("achievements", achievementWindow); },
                () -> openWindow("fame", fameWindow),
                this::openFightSource, () -> closeWindow("user-info"));
        achievementWindow = new AchievementWindow(uiSkin, bootstrap.achievements(),
                () -> alert("Данная функция недоступна"), () -> closeWindow("achievements"));
        // The pop removes itself from its stage when dismissed; AchievementPopShown re-adds it to
        // windowStage.
        achievementPopView = new AchievementPopView(uiSkin, bootstrap.achievements(),
                () -> achievementPopView.remove());
        vipWindow = new VipWindow(uiSkin, assets, bootstrap.gameData(),
                () -> Gdx.net.openURI("https://portal.example/cabinet/#donate"),
                level -> { bootstrap.vip().claim(level);
                    bootstrap.chat().addSystemLine(VipText.claimed(level)); },
                () -> closeWindow("vip"));
        teamWindow = new TeamWindow(uiSkin, bootstrap.team(), bootstrap.gameData(), () -> closeTeam());
        groupRunOverlay = new GroupRunOverlay(uiSkin, bootstrap.gameData());
        // Act 1 windows close through closeAct1, which closes all three Act 1 screens with their
        // checkpoints.
        act1Window = new Act1Window(uiSkin, bootstrap.act1(), bootstrap.bags(), bootstrap.gameData(),
                confirmAsk, this::alert, this::showRunes, this::closeAct1);
        act1FightWindow = new Act1FightWindow(uiSkin, bootstrap.act1(), bootstrap.gameData(),
                this::alert, this::closeAct1);
        // The stone exchange only closes its own screen, with the EXCHANGE checkpoint.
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
        // Choosing an instance on the chapter map closes other exclusive windows, then asks the
        // battles service for enemy info, which EnemyInfoShown turns into the window.
        chapterWindow = new ChapterWindow(uiSkin, bootstrap.chapters(), bootstrap.gameData(),
                assetSource, instanceId -> {
                    closeOthers("chapter");
                    bootstrap.battles().showEnemyInfo(instanceId);
                });
        // Closing enemy info goes through the battles service; the window is hidden by the
        // EnemyInfoClosed handler.
        enemyInfoWindow = new EnemyInfoWindow(uiSkin, bootstrap.gameData(),
                bootstrap.party(), bootstrap.battles(), bootstrap.sweep(), assetSource,
                () -> bootstrap.battles().closeEnemyInfo());
        // The sweep window also closes through its service; SweepClosed hides it.
        sweepWindow = new SweepWindow(uiSkin, bootstrap.sweep(), () -> bootstrap.sweep().close());
        towerFloorsScreen = new TowerFloorsScreen(uiSkin, bootstrap.tower(),
                bootstrap.bags(), bootstrap.gameData(), () -> closeTower());
        towerRoomScreen = new TowerRoomScreen(uiSkin, bootstrap.tower(), bootstrap.battles(),
                bootstrap.gameData(), () -> closeTower());
        // Protect screen chat lines are added in red (0xff0000).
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
                    // Opening the shop from the street closes the street first and only toggles
                    // the shop when it is not already visible, so the toggle never closes it.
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
        // The battle scene needs the plain asset font besides the skin; spine effects come from
        // the game config.
        battleScene = new BattleScene(uiSkin, bootstrap.gameData(), assets.font(), assetSource);
        canoeScene = new CanoeScene(bootstrap.canoe(), assetSource, assets.font());
        battleScene.spineEffects(config.spineEffects);
        battleResultWindow = new BattleResultWindow(uiSkin, bootstrap.gameData(),
                () -> bootstrap.battles().closeBattle(), () -> bootstrap.battles().replayBattle());
        // Closing the defeat window also tells the power tips service, before any replay request.
        battleDefeatWindow = new BattleDefeatWindow(uiSkin, bootstrap.gameData(),
                () -> {
                    bootstrap.battles().closeBattle();
                    bootstrap.powerTips().onDefeatClosed();
                }, () -> bootstrap.battles().replayBattle());
        // One HudActions instance serves the task navigator, the HUD panels, power tips and Yao.
        HudActions hud = hudActions();
        bootstrap.taskNav().actions(hud);
        powerTipPanel = new PowerTipPanel(uiSkin, bootstrap.powerTips(),
                tip -> followPowerTip(hud, tip), () -> powerTipPanel.remove());
        // The fight slots popup removes itself; showFightSlots re-adds it to windowStage when
        // needed.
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
        // Unread flags are set once from current state here; NoticeArrived, MailboxChanged and
        // openNotice keep them current.
        mapButtonPanel.showNoticeUnread(notice.unread());
        mapButtonPanel.showMailUnread(bootstrap.mail().hasUnread());
        progressPanel = new ProgressPanel(assets, hud);
        shortcutPanel = new ShortcutPanel(assets, hud);
        topIconPanel = new TopIconPanel(assets, bootstrap.gameData(), hud);
        // The challenge icon flag starts from the current invitations; ChallengeChanged refreshes
        // it.
        topIconPanel.showChallengeInvitations(!bootstrap.challenge().invitations().isEmpty());
        topIconWatch = new TopIconWatch(bootstrap.tree(), bootstrap.limits(), bootstrap.act1(),
                bootstrap.arena(), bootstrap.missions(), bootstrap.gameData(),
                bootstrap.dragon(), bootstrap.farm(), bootstrap.sign(), bootstrap.guideBook(),
                bootstrap.team(), bootstrap.gmg());
        topIconPanel.watch(topIconWatch);
        // The function row sits below the top icons, using their rows height, and collapses when
        // the top icon panel collapses.
        functionRowPanel = new FunctionRowPanel(assets, bootstrap.functionRow(),
                topIconPanel::rowsHeight, this::openFunctionCell);
        topIconPanel.watchCollapse(functionRowPanel::setCollapsed);
        darkPanel = new DarkPanel(assets, hud, bootstrap.darkWorld());
        afkPanel = new AfkPanel(assets);
        // Claimed items fly from the panel to the mail button; level 5 adds its own red chat
        // notice and every other level adds the second one.
        levelAwardPanel = new LevelAwardPanel(assets, uiSkin, bootstrap.levelAward(),
                bootstrap.gameData(), new LevelAwardPanel.Listener() {
                    public void fly(int itemId, float fromX, float fromY) {
                        hudEffects.showItemFrom(bootstrap.gameData().item(itemId), fromX, fromY,
                                mapButtonPanel.mailX(), mapButtonPanel.mailY());
                    }
                    public void claimed(int level) {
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
        // The revive confirm is keyed "BOSS_CLEAR_TIME", so confirmPolicy can skip it; its text
        // shows the clear-cooldown gold cost from boss costs.
        bossOverlay = new BossOverlay(assets, uiSkin, bootstrap.gameData(),
                on -> bootstrap.boss().auto(on),
                () -> bootstrap.boss().boost(),
                () -> confirm("BOSS_CLEAR_TIME",
                        BossText.reviveConfirm(
                                bootstrap.gameData().bossCosts().clearCooldownGold()),
                        () -> bootstrap.boss().clearCooldown()),
                () -> bootstrap.boss().leave());
        // Hidden until showBossScreen finds a boss map on MapEntered.
        bossOverlay.setVisible(false);
        grinderHud = new GrinderHud(assets, uiSkin, bootstrap.gameData(), bootstrap.grinder(),
                new GrinderHud.Actions() {
                    // Leaving the grinder always asks, with no key, so it cannot be skipped
                    // through confirmPolicy.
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
                    // Effects are played at the player's own map actor; without one nothing is
                    // played.
                    public void effect(int effectId) {
                        MapActor self = bootstrap.mapRepository().self();
                        if (self != null) mapScene.playEffect(effectId, self.x(), self.y()); } });
        grinderHud.setVisible(false);
        siegeHud = new SiegeHud(assets, uiSkin, bootstrap.siege(), new SiegeHud.Actions() {
            public void leave() { confirm("Вы уверены, что хотите выйти из осады?", () -> bootstrap.siege().leave()); }
            public void alert(String text) { FtGame.this.alert(text); }
            public void confirm(String text, Runnable yes) { FtGame.this.confirm(text, yes); } });
        siegeHud.setVisible(false);
        grinderResult = new GrinderResultPanel(uiSkin);
        // List, fights and combo windows share the single "grinder" slot in windows, and each
        // closes it with the same hide.
        grinderListWindow = new GrinderListWindow(uiSkin, bootstrap.grinder(),
                () -> windows.hide("grinder"));
        grinderFightsWindow = new GrinderFightsWindow(uiSkin, bootstrap.grinder(),
                () -> windows.hide("grinder"));
        grinderComboWindow = new GrinderComboWindow(uiSkin, bootstrap.gameData(), bootstrap.grinder(),
                bootstrap.gameData().grinderCosts().comboItems(), () -> windows.hide("grinder"));
        guildPartyPlate = new GuildPartyPlate(assets, bootstrap.guild());
        // The quick task panel's button toggles the journal in tabs.
        quickTaskPanel = new QuickTaskPanel(uiSkin, bootstrap.missions(),
                bootstrap.gameData(), bootstrap.taskNav(), () -> toggle("journal", journalWindow));
        chatPanel = new ChatPanel(uiSkin, bootstrap.chat(), bootstrap.friends(), bootstrap.gameData());
        // Chat, level award, function row, top icons and AFK panels are added with
        // addUnderChapter; the rest with add or addOnTop, and drawFrame tells the HUD whether the
        // chapter layer covers its base.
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
        // Starting or stopping crystal targeting closes the bag and its relic view.
        bootstrap.bus().subscribe(MaturityCrystalTargetingChanged.class, event -> {
            closeWindow("bag");
            bagWindow.closeRelics();
        });
        hudStage.add(new NamaiWyvernInfoPanel(uiSkin, bootstrap.gameData(), assetSource,
                bootstrap.locationCombat()));
        hudStage.add(new TitleRelicOverlay(assets, titleRelicWeather));
        // Effect targets are read from the panels on each call, so flights follow panel moves
        // after scale changes.
        hudEffects = new HudEffects(assets, uiSkin, bootstrap.gameData(),
                new HudEffects.Targets() {
                    public float expX() { return progressPanel.targetX(); }
                    public float expY() { return progressPanel.targetY(); }
                    public float bagX() { return shortcutPanel.targetX(); }
                    public float bagY() { return shortcutPanel.targetY(); }
                    public float avatarX(float imgX) { return userInfoPanel.avatarX(imgX); }
                    public float avatarY(float imgTop, float imgSize) {
                        return userInfoPanel.avatarY(imgTop, imgSize); } });
        hudStage.addOnTop(hudEffects);
        hudStage.addOnTop(broadcastBar);
        // Gold is checked before asking and again on acceptance, together with whether the battle
        // still plays, because either can change while the confirm is open.
        battleScene.paidSkip(() -> {
            if (!bootstrap.protect().canAffordFinish()) {
                alert("Недостаточно золота");
                return;
            }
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
            // Screen-space money flights are scaled from the 1250 wide design to the HUD width:
            // with a 2500 wide HUD, k = 2 and a flight from x = 100 starts at x = 200.
            float k = hudStage.width() / 1250.0F;
            hudEffects.showMoney(kind, sx * k, sy * k);
        });
        // Story ids before and after a battle are taken from the battles service, and playing goes
        // through storyDialogs.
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
        // Navigator, elder, forge and flame NPCs follow global map flags; NPC 110 shows only when
        // sailNpcVisible is true; every other NPC stays visible.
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
        // Guide targets are looked up by key in tabs first, then windows, then chapterLayer,
        // returning null when none holds the key.
        GuideSources guideSources = new GuideSources(shortcutPanel, topIconPanel, userInfoPanel,
                mapButtonPanel, quickTaskPanel, key -> {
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
        // The guide is hidden while the loading screen shows, a module pop shows or a story dialog
        // plays.
        GuideOverlay.Hidden guideHidden = () -> loadingScreen.isVisible()
                || bootstrap.modulePop().showing() != -1 || storyDialogs.showing();
        guideOverlay = new GuideOverlay(assets, uiSkin, batch, bootstrap.guide(), guideTargets, guideHidden);
        // The task arrow is blocked by module pops, battle, boss overlay or the intro, and reads
        // dialog state only while the NPC dialog tab is visible.
        GuideTaskArrow taskArrow = new GuideTaskArrow(
                bootstrap.guide(), bootstrap.gameData(), guideSources,
                new GuideTaskArrow.Scene() {
                    public boolean blockingViewOpen() {
                        return bootstrap.modulePop().showing() != -1
                                || windows.isVisible("battle")
                                || bossOverlay.isVisible() || introPlaying();
                    }
                    public boolean windowOpen() {
                        return tabs.anyVisible() || windows.anyVisible();
                    }
                    public boolean chapterMapOpen() {
                        return chapterLayer.isVisible("chapter");
                    }
                    public NpcDialogWindow dialog() {
                        return tabs.isVisible("npc-dialog") ? dialogWindow : null;
                    } });
        guideOverlay.taskArrow(taskArrow);
        // The arrow is told only about actor snapshots of missions, not every MissionsChanged.
        bootstrap.bus().subscribe(MissionsChanged.class, event -> {
            if (event.actorSnapshot()) taskArrow.journalArrived();
        });
        // Map clicks are blocked by any visible window in the three layers, or by a running
        // grinder fight; && binds tighter, so the grinder test needs both conditions.
        mapInput = new MapInput(mapViewport, mapScene, bootstrap.move(),
                () -> tabs.anyVisible() || windows.anyVisible() || chapterLayer.anyVisible()
                        || bootstrap.grinder().onGrinderMap() && bootstrap.grinder().fighting(),
                new MapInput.Typing() {
                    public boolean typing() { return chatPanel.inputFocused(); }
                    public void stopTyping() { chatPanel.unfocusInput(); } },
                bootstrap.combat(), () -> bootstrap.playerMenu().hide());
        mapInput.locationCombat(bootstrap.locationCombat());
        // If the machine opens but its window did not become visible (a busy Namai forge makes
        // openWindow return early), the service is closed again.
        mapInput.mineMachine(target -> {
            if (bootstrap.mineMachine().open(target)) {
                bootstrap.locationCombat().cancelAttack();
                mineMachineWindow.start();
                openWindow("mine-machine", mineMachineWindow);
                if (!tabs.isVisible("mine-machine")) bootstrap.mineMachine().close();
            }
        });
        // The player picker is active only on a siege map with a loaded, active scene, no loading
        // screen and an empty chapter layer.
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
        MapPointerCover mapCover = new MapPointerCover(windowStage, tabStage, hudStage.scene());
        // The pointer counts as covered while loading, while the chapter layer shows, during a
        // grinder fight, or when any window, tab or HUD actor lies under it.
        mapInput.pointerCover((screenX, screenY) -> loadingScreen.isVisible()
                || chapterLayer.anyVisible()
                || bootstrap.grinder().onGrinderMap() && bootstrap.grinder().fighting()
                || mapCover.covered(screenX, screenY));
        // InputMultiplexer asks processors in order and stops at the first that returns true:
        // releases and the canoe scene come first, then the recovery blocker, guide watcher,
        // hotkeys, loading screen, window, tab, HUD and chapter stages, and map input last.
        Gdx.input.setInputProcessor(new InputMultiplexer(mapInput.releases(),
                canoeScene,
                new InputAdapter() {
                    // Returning connectionRecovering() swallows every event during recovery, so
                    // nothing after this processor, including all stages and map input, sees it.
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
        // Text focus spans the window, tab and HUD stages, the ones that hold text fields.
        textFocus = new TextFocus(windowStage, tabStage, hudStage.scene());
        // The battle is registered as a fixed frame and the other full-screen views as fitted
        // frames on windowStage.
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
        // Runs only after every window exists, because subscribe() calls refreshProgressionTabs
        // immediately.
        subscribe();
        // The login window is skipped only when a failure handler is set and a site handoff is
        // present; that case resumes the session below.
        if (connectionFailureHandler == null || !config.handoff.isPresent()) {
            loginWindow.message(config.loginUrl());
            windows.show("login", loginWindow);
        }
        resumeSiteSession();
        // Fonts are applied once all font users exist; hudSettings calls this again on change.
        applyUiFonts();
        displaySettings.initialize();
        // A first resize computes scales and layout before the first frame.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Each target is null-checked; UiFontScopes.mark tags chat and mail so the tree walks in
     * applyFontTree give them their scope's fonts.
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
     * Null-safe walk over a stage's actor tree; drawFrame repeats it for each UI stage every frame
     * so newly added actors get fonts too.
     */
    private void applyFontTree(Stage stage) {
        if (stage != null) UiFontScopes.apply(stage.getRoot(), uiFonts);
    }

    /**
     * Without a handoff this does nothing; otherwise it resumes the site session on the configured
     * host with the handoff's server id and shard port, and an empty server name.
     */
    private void resumeSiteSession() {
        SessionHandoff site = config.handoff;
        if (!site.isPresent()) return;
        loginWindow.message("Вход через сайт: " + site.username() + "…");
        bootstrap.auth().resumeSession(site.username(), site.sessionId(), site.vcode(),
                new ServerInfo(site.serverId(), config.host, site.shardPort(), "", true));
    }

    /** Подписывает окна, панели и сцены на события шины клиента. */
    private void subscribe() {
        // Server list replaces login and register; layoutWindows recenters the list.
        bootstrap.bus().subscribe(ServerListReceived.class, event -> {
            windows.hide("login");
            windows.hide("register");
            serverListWindow.update(event.servers());
            windows.show("servers", serverListWindow);
            layoutWindows();
        });
        // Leaving a guild (null guild) closes the guild shop, and if the guild window is showing
        // it is swapped for the guild list.
        bootstrap.bus().subscribe(GuildChanged.class, event -> {
            guildHallEntry.membershipChanged(event.guild());
            guildInfoWindow.refresh();
            guildListWindow.refresh();
            guildWelfareWindow.refresh();
            guildBuffWindow.refresh();
            userInfoPanel.refreshGuildBuffs();
            guildContributeWindow.refresh();
            guildUpgradeWindow.refresh();
            userInfoWindow.showGuild(event.guild() == null ? "" : event.guild().name());
            guildShopWindow.refreshGuild();
            if (event.guild() == null) {
                tabs.hide("guild-shop");
            }
            if (event.guild() == null && windows.isVisible("guild")) {
                showGuild("guild-list");
            }
        });
        bootstrap.bus().subscribe(GuildReputationChanged.class, event -> guildInfoWindow.refreshReputation());
        bootstrap.bus().subscribe(GuildListChanged.class, event -> guildListWindow.refresh());
        bootstrap.bus().subscribe(LabaOpened.class, event -> {
            openWindow("laba", labaWindow);
            labaWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
            labaWindow.onShown();
        });
        bootstrap.bus().subscribe(LabaResultArrived.class, event -> labaWindow.show(event.result()));
        bootstrap.bus().subscribe(GuildWelfareOpened.class, event -> {
            guildWelfareWindow.show(bootstrap.guild().welfareState());
            openWindow("guild-welfare", guildWelfareWindow);
        });
        bootstrap.bus().subscribe(GuildWelfareChanged.class, event -> guildWelfareWindow.show(event.state()));
        bootstrap.bus().subscribe(GuildBuffsChanged.class, event -> {
            guildBuffWindow.refresh();
            guildUpgradeWindow.refresh();
            userInfoPanel.refreshGuildBuffs();
        });
        bootstrap.bus().subscribe(GuildPartyChanged.class, event -> guildPartyPlate.refresh());
        bootstrap.bus().subscribe(GuildMembersChanged.class, event -> guildInfoWindow.refreshTabs());
        bootstrap.bus().subscribe(GuildOfficersChanged.class, event -> guildInfoWindow.refreshTabs());
        bootstrap.bus().subscribe(GuildApplicationsChanged.class, event -> guildInfoWindow.refreshTabs());
        // Hall NPCs are re-substituted only while the current map is 10000, the map showGuildHall
        // treats as the hall.
        bootstrap.bus().subscribe(GuildHallPeopleChanged.class, event -> {
            if (bootstrap.mapRepository().currentMapId() == 10000) {
                mapScene.npcSubstitute(this::hallNpc);
            }
        });
        bootstrap.bus().subscribe(ServerNotice.class, event -> alert(event.text()));
        bootstrap.bus().subscribe(ChatLinesChanged.class, event -> chatPanel.refresh());
        bootstrap.bus().subscribe(ChatTrumpetShown.class, event -> chatPanel.showTrumpet(event.line()));
        bootstrap.bus().subscribe(ChatWhisperTargetChanged.class, event -> chatPanel.showWhisperTarget());
        // When the bugle item is unknown, a fixed fallback name is used; accepting the confirm
        // toggles the shop.
        bootstrap.bus().subscribe(ChatBugleMissing.class, event -> {
            ItemConfig bugle = bootstrap.gameData().item(event.itemId());
            String name = bugle == null ? "\u0420\u0443\u043f\u043e\u0440" : bugle.name();
            confirm(name
                    + " \u2014 \u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e: \u043d\u0443\u0436\u043d\u043e "
                    + event.need()
                    + ". \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u0414\u0430\u00bb, \u0447\u0442\u043e\u0431\u044b \u0432\u043e\u0439\u0442\u0438 \u0432 \u043c\u0430\u0433\u0430\u0437\u0438\u043d.",
                    this::toggleShop);
        });
        bootstrap.bus().subscribe(ChatBubbleShown.class, event -> mapScene.showBubble(event.actorId(), event.line()));
        bootstrap.bus().subscribe(BroadcastShown.class, event -> broadcastBar.show(event.text()));
        bootstrap.bus().subscribe(ConnectionFailed.class, event -> {
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            // Read before disconnected(), which may change these flags; the value decides whether
            // the identity card message is shown.
            boolean identityPending = bootstrap.identityCards().unresolved()
                    || bootstrap.identityCards().reconnectRequired();
            bootstrap.identityCards().disconnected();
            if (connectionFailureHandler != null) {
                // A second failure after the session ended returns here, so the bootstrap is
                // disposed and the handler called once.
                if (connectionEnded) {
                    return;
                }
                connectionEnded = true;
                // Disposes the bootstrap, removes the login window and detaches all input before
                // handing the reason to the handler.
                bootstrap.dispose();
                windows.hide("login");
                Gdx.input.setInputProcessor(null);
                connectionFailureHandler.accept(event.reason());
                return;
            }
            if (identityPending) {
                alert(bootstrap.identityCards().message());
                return;
            }
            // After a class change the failure is expected and no message or login is shown.
            if (bootstrap.classChange().changed()) {
                return;
            }
            String message = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c: "
                    + event.reason();
            serviceMessage(message);
            loginWindow.message("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c.");
            windows.show("login", loginWindow);
            layoutWindows();
        });
        // Resets per-connection state, rescopes every pending store to null, builds the endpoint
        // prefix and hides the server list; the site-handoff path then only marks
        // sessionConnecting, otherwise the login window shows a connecting message.
        bootstrap.bus().subscribe(GameServerConnecting.class, event -> {
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            tavernPenaltyShown = false;
            tavernPenaltyWorldReady = false;
            tabs.hide("tavern-penalty");
            bootstrap.tavernPenalty().configureStore(tavernPenaltyPendingStore, null);
            bootstrap.halloween().configureStore(halloweenPendingStore, null);
            namaiForgeEndpoint = config.gameUrl(event.server().port()) + "|" + event.server().port();
            bootstrap.caravan().configureStore(caravanPendingStore, null);
            bootstrap.namaiForge().configureStore(namaiForgePendingStore, null);
            bootstrap.blueFlame().configureStore(blueFlamePendingStore, null);
            bootstrap.talentStudy().configureStore(talentStudyPendingStore, null);
            windows.hide("servers");
            if (connectionFailureHandler != null && config.handoff.isPresent()) {
                sessionConnecting = true;
                windows.hide("login");
                return;
            }
            String name = event.server().name();
            loginWindow.message(name.isEmpty()
                    ? "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443\u2026"
                    : "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443 "
                    + name + "\u2026");
            windows.show("login", loginWindow);
            layoutWindows();
        });
        bootstrap.bus().subscribe(ActorListReceived.class, event -> {
            sessionConnecting = false;
            selectActorWindow.show(event.actors());
            // A non-empty list hides actor creation; select-actor is then shown unless creation is
            // still visible.
            if (!event.isEmpty()) {
                windows.hide("create-actor");
            }
            if (!windows.isVisible("create-actor")) {
                showSelectActor();
            }
        });
        bootstrap.bus().subscribe(ActorSelected.class, event -> {
            // Sets the remembered DARK_WORLD_ENTRY flag to false for the new actor before scoping
            // stores, so enterDarkWorld's keyed confirm starts from that value.
            confirmPolicy.remember("DARK_WORLD_ENTRY", false);
            bootstrap.canoe().reset();
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            // Every pending store is scoped to endpoint|actorId, so stored pending operations are
            // separated per server port and character.
            bootstrap.halloween().configureStore(halloweenPendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.challenge().configureStore(challengePendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.caravan().configureStore(caravanPendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.manacat().configureStore(manacatPendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.namaiForge().configureStore(namaiForgePendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.blueFlame().configureStore(blueFlamePendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.talentStudy()
                    .configureStore(talentStudyPendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.tavernPenalty()
                    .configureStore(tavernPenaltyPendingStore, namaiForgeEndpoint + "|" + event.actor().id());
            bootstrap.chat().setOwnActor(event.actor().id(), event.actor().name());
            bootstrap.darkWorld().setOwnActor(event.actor().id());
            bootstrap.afk().setOwnActor(event.actor().id());
            bootstrap.tree().setOwnActor(event.actor().id());
            sakuraWindow.showOwner(event.actor().name(), event.actor().roleId());
            // Both one-time state requests are re-armed for the new character.
            act1Asked = false;
            gmgAsked = false;
            windows.hide("login");
            windows.hide("servers");
            windows.hide("create-actor");
            windows.hide("select-actor");
            userInfoPanel.show(event.actor());
            progressPanel.show(event.actor().level());
            worldMapWindow.showRole(event.actor().roleId());
        });
        bootstrap.bus().subscribe(GlobalMapAccessChanged.class, event -> {
            mapScene.roadSignAccess(bootstrap.globalMap()::availableSign);
            worldMapWindow.showAccess();
        });
        // The chapter map replaces other exclusive windows, sits at 0,0 in the chapter layer, gets
        // its back button placed, shows the map name and takes focus away from chat.
        bootstrap.bus().subscribe(ChapterOpened.class, event -> {
            closeOthers("chapter");
            chapterWindow.show(event.mapId());
            chapterWindow.setPosition(0.0F, 0.0F);
            chapterLayer.show("chapter", chapterWindow);
            placeChapterBack();
            MapConfig chapterMap = bootstrap.gameData().map(event.mapId());
            if (chapterMap != null) {
                mapButtonPanel.showMap(chapterMap.name());
            }
            chatPanel.unfocusInput();
        });
        // Closing the chapter hides everything grouped under it, restores the town name and closes
        // any running battle in the service.
        bootstrap.bus().subscribe(ChapterClosed.class, event -> {
            windows.hide("enemy-info");
            windows.hide("sweep");
            windows.hide("battle-result");
            windows.hide("battle");
            chapterLayer.hide("chapter");
            chapterWindow.close();
            MapConfig town = bootstrap.gameData().map(bootstrap.mapRepository().currentMapId());
            mapButtonPanel.showMap(town == null ? "" : town.name());
            if (bootstrap.battles().battle() != null) {
                bootstrap.battles().closeBattle();
            }
        });
        // Enemy info replaces sweep and is placed beside the elite list when that is open,
        // centered otherwise.
        bootstrap.bus().subscribe(EnemyInfoShown.class, event -> {
            windows.hide("sweep");
            enemyInfoWindow.show(event.instanceId());
            placeEnemyInfo(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("enemy-info", enemyInfoWindow);
        });
        bootstrap.bus().subscribe(EnemyInfoClosed.class, event -> windows.hide("enemy-info"));
        bootstrap.bus().subscribe(SweepOpened.class, event -> {
            sweepWindow.refresh();
            sweepWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("sweep", sweepWindow);
        });
        bootstrap.bus().subscribe(SweepChanged.class, event -> sweepWindow.refresh());
        bootstrap.bus().subscribe(SweepClosed.class, event -> windows.hide("sweep"));
        bootstrap.bus().subscribe(SweepRefused.class, event -> alert(event.reason()));
        // Opening floors hides the room screen, which shares the "tower" group.
        bootstrap.bus().subscribe(TowerFloorsOpened.class, event -> {
            closeOthers("tower");
            windows.hide("tower-room");
            towerFloorsScreen.show(bootstrap.tower().state());
            towerFloorsScreen.setPosition(0.0F, 0.0F);
            windows.show("tower", towerFloorsScreen);
        });
        // The arena screen is filled from current service state before showing; later changes
        // refresh it only while visible.
        bootstrap.bus().subscribe(ArenaOpened.class, event -> {
            closeOthers("arena");
            arenaScreen.refresh(bootstrap.arena().state());
            arenaScreen.showChampion(bootstrap.arena().champion());
            arenaScreen.showParty(bootstrap.party().partners());
            arenaScreen.showRecords(bootstrap.arena().records());
            arenaScreen.setPosition(0.0F, 0.0F);
            windows.show("arena", arenaScreen);
        });
        bootstrap.bus().subscribe(ArenaStateChanged.class, event -> {
            if (windows.isVisible("arena")) {
                arenaScreen.refresh(event.state());
            }
        });
        bootstrap.bus().subscribe(ArenaChampionChanged.class, event -> arenaScreen.showChampion(event.champion()));
        bootstrap.bus().subscribe(ArenaRecordsChanged.class, event -> arenaScreen.showRecords(event.records()));
        bootstrap.bus().subscribe(InnOpened.class, event -> {
            closeOthers("inn");
            innScreen.showParty(bootstrap.party().partners());
            innScreen.showShelf(bootstrap.inn().soldOut());
            innScreen.showAuction(bootstrap.inn().auction());
            innScreen.showGame(bootstrap.inn().game());
            innScreen.open();
            innScreen.setPosition(0.0F, 0.0F);
            windows.show("inn", innScreen);
        });
        bootstrap.bus().subscribe(InnLocked.class, event -> alert(InnPlan.lockedText(event.missionName())));
        bootstrap.bus().subscribe(InnShelfChanged.class, event -> innScreen.showShelf(event.soldOut()));
        bootstrap.bus().subscribe(InnAuctionChanged.class, event -> innScreen.showAuction(event.auction()));
        bootstrap.bus().subscribe(InnGameChanged.class, event -> innScreen.showGame(event.state()));
        bootstrap.bus().subscribe(ArenaRankPageChanged.class, event -> {
            arenaRankScreen.show(event.page());
            arenaRankScreen.center(windowStage.getViewport().getWorldWidth(),
                    windowStage.getViewport().getWorldHeight());
            closeOthers("arena-rank");
            windows.show("arena-rank", arenaRankScreen);
        });
        // GMG main screen is filled from service state and placed at 0,0 in windows.
        bootstrap.bus().subscribe(GmgOpened.class, event -> {
            closeOthers("gmg");
            gmgScreen.refresh(bootstrap.gmg().state());
            gmgScreen.showParty(bootstrap.party().partners());
            gmgScreen.showRewardTable(bootstrap.gmg().rewardTable());
            gmgScreen.setPosition(0.0F, 0.0F);
            windows.show("gmg", gmgScreen);
        });
        bootstrap.bus().subscribe(GmgStateChanged.class, event -> {
            if (windows.isVisible("gmg")) {
                gmgScreen.refresh(event.state());
            }
        });
        // Closing GMG always runs closeGmg; a non-empty reason is alerted.
        bootstrap.bus().subscribe(GmgClosed.class, event -> {
            closeGmg();
            if (!event.reason().isEmpty()) {
                alert(event.reason());
            }
        });
        bootstrap.bus().subscribe(GmgRewardTableChanged.class, event -> gmgScreen.showRewardTable(event.table()));
        bootstrap.bus().subscribe(GmgRefused.class, event -> alert(event.reason()));
        bootstrap.bus().subscribe(GmgMatchFinished.class, event -> alert(event.summary()));
        bootstrap.bus().subscribe(GmgTeamsOpened.class, event -> {
            closeOthers("gmg-teams");
            gmgTeamsWindow.showTarget(event.target());
            gmgTeamsWindow.showParty(bootstrap.party().partners());
            gmgTeamsWindow.showTeams(bootstrap.gmg().teams());
            gmgTeamsWindow.showEnemy(null);
            gmgTeamsWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("gmg-teams", gmgTeamsWindow);
        });
        bootstrap.bus().subscribe(GmgTeamsChanged.class, event -> {
            if (windows.isVisible("gmg-teams")) {
                gmgTeamsWindow.showTeams(event.teams());
            }
        });
        // While the teams window is visible the opponent is shown inside it; otherwise a separate
        // opponent window opens with own name, server name and level.
        bootstrap.bus().subscribe(GmgOpponentShown.class, event -> {
            if (windows.isVisible("gmg-teams")) {
                gmgTeamsWindow.showEnemy(event.opponent());
                return;
            }
            gmgOpponentWindow.show(event.opponent(), selfName(), bootstrap.gmg().state().serverName(), selfLevel());
            gmgOpponentWindow.center(windowStage.getViewport().getWorldWidth(),
                    windowStage.getViewport().getWorldHeight());
            closeOthers("gmg-opponent");
            windows.show("gmg-opponent", gmgOpponentWindow);
        });
        bootstrap.bus().subscribe(GmgRankPageChanged.class, event -> {
            gmgRankWindow.show(event.page());
            gmgRankWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            closeOthers("gmg-rank");
            windows.show("gmg-rank", gmgRankWindow);
        });
        bootstrap.bus().subscribe(GmgShopPageChanged.class, event -> {
            gmgShopWindow.show(event.page());
            gmgShopWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            closeOthers("gmg-shop");
            windows.show("gmg-shop", gmgShopWindow);
        });
        bootstrap.bus().subscribe(GmgRewardOpened.class, event -> {
            gmgRewardWindow.show(event.offer());
            gmgRewardWindow.center(windowStage.getViewport().getWorldWidth(),
                    windowStage.getViewport().getWorldHeight());
            closeOthers("gmg-reward");
            windows.show("gmg-reward", gmgRewardWindow);
        });
        bootstrap.bus().subscribe(GmgRewardChanged.class, event -> gmgRewardWindow.show(event.offer()));
        bootstrap.bus().subscribe(AuctionLotsChanged.class, event -> auctionScreen.showLots(event.page()));
        bootstrap.bus().subscribe(AuctionLotUpdated.class, event -> auctionScreen.updateLot(event.lot()));
        bootstrap.bus().subscribe(AuctionCreateChanged.class, event -> auctionScreen.showCreate(event.panel()));
        bootstrap.bus().subscribe(AuctionShopChanged.class, event -> auctionScreen.showShop(event.page()));
        bootstrap.bus().subscribe(AuctionRefused.class, event -> alert(event.reason()));
        // The street is shown with streetScreen::refresh as the show callback in addition to the
        // refresh before it.
        bootstrap.bus().subscribe(StreetOpened.class, event -> {
            closeOthers("street");
            streetScreen.refresh();
            streetScreen.setPosition(0.0F, 0.0F);
            windows.show("street", streetScreen, streetScreen::refresh);
        });
        bootstrap.bus().subscribe(StreetChanged.class, event -> {
            if (bootstrap.street().shown()) {
                streetScreen.refresh();
            }
        });
        // Only on the grinder map: the HUD is refreshed and whichever grinder window occupies the
        // shared slot is redrawn.
        bootstrap.bus().subscribe(GrinderChanged.class, event -> {
            if (!bootstrap.grinder().onGrinderMap()) {
                return;
            }
            grinderHud.show();
            if (windows.window("grinder") == grinderListWindow) {
                grinderListWindow.show();
            }
            if (windows.window("grinder") == grinderFightsWindow) {
                grinderFightsWindow.show();
            }
            if (windows.window("grinder") == grinderComboWindow) {
                grinderComboWindow.show();
            }
        });
        // Destroyed structures are collected by NPC id and hidden; the map is grayed while a siege
        // death cooldown is running.
        bootstrap.bus().subscribe(SiegeChanged.class, event -> {
            if (!bootstrap.siege().onSiegeMap()) {
                return;
            }
            siegeHud.show();
            List<Integer> fallen = new ArrayList<>();
            for (SiegeStructure structure : bootstrap.siege().board().structures()) {
                if (structure.destroyed()) {
                    fallen.add(structure.npcId());
                }
            }
            mapScene.hideNpcs(fallen);
            mapScene.gray(siegeGray());
        });
        bootstrap.bus().subscribe(SiegeFinished.class, event -> alert(SiegeHud.outcome(event.outcome())));
        // During a fight on the grinder map the player's walk is stopped before the attack is
        // animated.
        bootstrap.bus().subscribe(GrinderAttackStarted.class, event -> {
            if (bootstrap.grinder().onGrinderMap()) {
                if (bootstrap.grinder().fighting()) {
                    bootstrap.move().stopWalk();
                }
                grinderHud.attack(event.attackerId(), event.defenderId(), event.attackerDamage(),
                        event.defenderDamage());
            }
        });
        bootstrap.bus().subscribe(GrinderAttackEnded.class, event -> {
            if (!bootstrap.grinder().onGrinderMap()) {
                return;
            }
            grinderHud.attackEnded(event.attackerId(), event.defenderId());
            if (event.attackerDied()) {
                grinderDied(event.attackerId());
            }
            if (event.defenderDied()) {
                grinderDied(event.defenderId());
            }
        });
        // The finish closes grinder windows, shows the outcome panel and alerts a fixed message.
        bootstrap.bus().subscribe(GrinderFinished.class, event -> {
            if (!bootstrap.grinder().onGrinderMap()) {
                return;
            }
            grinderHud.attackEnded();
            windows.hide("grinder");
            grinderResult.show(event.outcome());
            alert("\u0421\u043e\u0431\u044b\u0442\u0438\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e, \u043d\u0430\u0433\u0440\u0430\u0434\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0430 \u043d\u0430 \u0432\u0430\u0448 \u043f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u044f\u0449\u0438\u043a.");
        });
        bootstrap.bus().subscribe(ProtectChanged.class, event -> {
            if (bootstrap.protect().shown()) {
                protectScreen.onChanged(event.waveDone());
            }
        });
        // The skip is only applied while the battle scene is still playing.
        bootstrap.bus().subscribe(ProtectSkipConfirmed.class, event -> {
            if (battleScene.playing()) {
                battleScene.skipNow();
            }
        });
        // The room screen replaces floors; both stay in the "tower" group.
        bootstrap.bus().subscribe(TowerRoomOpened.class, event -> {
            closeOthers("tower");
            windows.hide("tower");
            towerRoomScreen.refresh(bootstrap.tower().state());
            towerRoomScreen.setPosition(0.0F, 0.0F);
            windows.show("tower-room", towerRoomScreen);
        });
        bootstrap.bus().subscribe(TowerStateChanged.class, event -> {
            if (windows.isVisible("tower")) {
                towerFloorsScreen.refresh(event.state());
            }
            if (windows.isVisible("tower-room")) {
                towerRoomScreen.refresh(event.state());
            }
        });
        bootstrap.bus().subscribe(PlayerMenuShown.class, event -> {
            otherPlayerWindow.show(event.actor(), bootstrap.friends().friends(0), bootstrap.friends().friends(1));
            windowStage.addActor(otherPlayerWindow);
            float areaWidth = windowStage.getViewport().getWorldWidth();
            float areaHeight = windowStage.getViewport().getWorldHeight();
            // x is clamped to at most 350 and to the stage width: 1250 wide with a 300 wide menu
            // gives 350, 500 wide gives 200, 200 wide gives 0; y sits 10 below the top, never
            // below 0.
            otherPlayerWindow.setPosition(Math.max(0.0F, Math.min(350.0F, areaWidth - otherPlayerWindow.getWidth())),
                    Math.max(0.0F, areaHeight - 10.0F - otherPlayerWindow.getHeight()));
        });
        bootstrap.bus().subscribe(PlayerMenuHidden.class, event -> otherPlayerWindow.remove());
        bootstrap.bus().subscribe(MapRosterChanged.class, event -> {
            // With no menu target there is nothing to check.
            MapActor target = bootstrap.playerMenu().target();
            if (target == null) {
                return;
            }
            // меню закрывается, только если выбранный игрок ушёл с карты
            for (MapActor actor : event.actors()) {
                // Finding the target in the new roster keeps the menu open.
                if (actor.actorId().equals(target.actorId())) {
                    return;
                }
            }
            bootstrap.playerMenu().hide();
        });
        // Over the arena the comparison goes into windows above it; elsewhere openWindow puts it
        // in tabs.
        bootstrap.bus().subscribe(OpponentShown.class, event -> {
            fightCompareWindow.showMine(bootstrap.party().partners());
            fightCompareWindow.showOpponents(bootstrap.playerMenu().opponents(), event.actorName());
            if (windows.isVisible("arena")) {
                closeOthers("fight-compare");
                windows.show("fight-compare", fightCompareWindow, this::layoutWindows);
            } else {
                openWindow("fight-compare", fightCompareWindow);
            }
        });
        bootstrap.bus().subscribe(OpponentTeamChanged.class, event -> {
            fightCompareWindow.showMine(bootstrap.party().partners());
            fightCompareWindow.showOpponents(event.partners(), fightCompareWindow.rivalName());
        });
        // Duel invites use confirmOrDecline so both answers are sent back.
        bootstrap.bus()
                .subscribe(DuelInviteReceived.class,
                event -> confirmOrDecline(event.actorName()
                + " \u0432\u044b\u0437\u044b\u0432\u0430\u0435\u0442 \u0432\u0430\u0441 \u043d\u0430 \u0434\u0443\u044d\u043b\u044c. \u041f\u0440\u0438\u043d\u044f\u0442\u044c?",
                () -> bootstrap.playerMenu().answerDuel(event.actorId(), true),
                () -> bootstrap.playerMenu().answerDuel(event.actorId(), false)));
        bootstrap.bus().subscribe(BattleStarted.class, event -> {
            // True only when the dice service accepts this battle and its window was visible; the
            // dice window is hidden either way.
            returnToLuckyDice = bootstrap.luckyDice().acceptBattle(event.log().instanceId())
                    && windows.isVisible("luckydice");
            windows.hide("luckydice");
            boolean group = bootstrap.team().running();
            boolean challenge = bootstrap.challenge().ownsBattle(event.log());
            // Challenge battles draw on CHALLENGE_BATTLE_MAP, solar waves on map 32140, and other
            // battles use their instance map music and the group flag.
            if (challenge) {
                playBattleMapMusic(CHALLENGE_BATTLE_MAP);
                battleScene.showOnMap(event.log(), battleCompletion(event.log()), CHALLENGE_BATTLE_MAP,
                        bootstrap.challenge().waitingTeams());
            } else if (solarWave(event.log())) {
                playBattleMapMusic(32140);
                battleScene.showOnMap(event.log(), battleCompletion(event.log()), 32140);
            } else {
                playMapMusic(event.log().instanceId());
                battleScene.show(event.log(), battleCompletion(event.log()), group);
            }
            battleScene.setPosition(0.0F, 0.0F);
            windows.show("battle", battleScene);
            // Challenge battles also hide the challenge window and show the duel caption; group
            // runs show the group run overlay.
            if (challenge) {
                windows.hide("challenge");
                challengeDuelCaption.setText(bootstrap.challenge().playbackCaption());
                windows.show("challenge-duel", challengeDuelCaption);
            }
            if (group) {
                groupRunOverlay.show(bootstrap.team().plan());
                windows.show("group-run", groupRunOverlay);
            }
            bootstrap.gmg().onBattleStarted();
        });
        bootstrap.bus().subscribe(BattleContinued.class, event -> {
            battleScene.continueWith(event.log(), battleCompletion(event.log()), bootstrap.challenge().waitingTeams());
            challengeDuelCaption.setText(bootstrap.challenge().playbackCaption());
        });
        // Both results use the same "battle-result" slot, so a win and a defeat window never show
        // at once.
        bootstrap.bus().subscribe(BattleFinished.class, event -> {
            if (event.log().win()) {
                battleResultWindow.show(event.log(), bootstrap.team().running());
                battleResultWindow.center(windowStage.getViewport().getWorldWidth(),
                        windowStage.getViewport().getWorldHeight());
                windows.show("battle-result", battleResultWindow);
            } else {
                battleDefeatWindow.show(bootstrap.team().running());
                battleDefeatWindow.center(windowStage.getViewport().getWorldWidth(),
                        windowStage.getViewport().getWorldHeight());
                windows.show("battle-result", battleDefeatWindow);
            }
        });
        // Closing a battle hides the battle windows, restores music, notifies team, challenge and
        // GMG, and reopens lucky dice if it had given up its window.
        bootstrap.bus().subscribe(BattleClosed.class, event -> {
            bootstrap.protect().battleClosed();
            windows.hide("battle-result");
            windows.hide("battle");
            music.back();
            bootstrap.team().onBattleClosed();
            windows.hide("challenge-duel");
            bootstrap.challenge().onBattleClosed();
            bootstrap.gmg().onBattleClosed();
            if (returnToLuckyDice) {
                returnToLuckyDice = false;
                openLuckyDice();
            }
            if (bootstrap.protect().shown()) {
                protectScreen.onBattleClosed();
            }
        });
        bootstrap.bus().subscribe(BattleReplayed.class, event -> {
            windows.hide("battle-result");
            battleScene.replay(bootstrap.battles().battle());
        });
        bootstrap.bus().subscribe(ChapterPointsChanged.class, event -> {
            if (chapterLayer.isVisible("chapter")) {
                chapterWindow.refresh();
            }
        });
        // First of two subscribers to PlayerStatsUpdated; both run for each event.
        bootstrap.bus().subscribe(PlayerStatsUpdated.class, event -> {
            userInfoPanel.show(event.stats());
            progressPanel.show(event.stats());
            topIconWatch.showStats(event.stats());
            afkPanel.showLevel(event.stats().level());
            partyWindow.showStats(event.stats());
            talentStudyWindow.showWallet(event.stats().silver(), event.stats().gold());
            layoutWindow.showStats(event.stats());
            journalWindow.showStats(event.stats());
            fightRankWindow.showStats(event.stats());
            quickTaskPanel.showStats(event.stats());
            flowerWindow.showStats(event.stats());
            bagWindow.showStats(event.stats());
            grinderHud.stats(event.stats());
            grinderListWindow.selfLevel(event.stats().level());
            siegeHud.stats(event.stats());
            npcShopWindow.showStats(event.stats());
            guildShopWindow.showStats(event.stats());
            petWindow.showStats(event.stats());
            arenaScreen.showStats(event.stats());
            innScreen.showStats(event.stats());
            luckyDiceWindow.showStats(event.stats());
            magicWindow.showStats(event.stats());
            forgeWindow.showStats(event.stats());
            shopWindow.showPlayer(event.stats());
            battleScene.showStats(event.stats());
            mineWindow.showStats(event.stats());
            magicShopWindow.showStats(event.stats());
            magicStudyWindow.showStats(event.stats());
            sakuraWindow.showStats(event.stats());
            farmWindow.showStats(event.stats());
            dragonWindow.showStats(event.stats());
            sailWindow.showStats(event.stats());
        });
        bootstrap.bus().subscribe(PlayerStatsUpdated.class, event -> {
            promotionWindow.showStats(event.stats());
            userInfoWindow.showBattleRating(event.stats().battleRating());
            vipWindow.showPlayer(event.stats().vip(), bootstrap.firstCash().state().maxGoldAgo());
            potentialWindow.showStats(event.stats());
            strengthenWindow.showStats(event.stats());
            equipForgeWindow.showStats(event.stats());
            enchantWindow.showStats(event.stats());
            gemInlayWindow.showStats(event.stats());
            gemCombineWindow.showStats(event.stats());
            relicMergeWindow.showStats(event.stats());
            wheelWindow.showStats(event.stats());
            elementWindow.showStats(event.stats());
            guildBuildWindow.showStats(event.stats());
            guildWelfareWindow.showStats(event.stats());
            guildBuffWindow.showStats(event.stats());
            guildContributeWindow.showStats(event.stats());
            turntableWindow.showStats(event.stats());
            bountyWindow.showStats(event.stats());
            act1Window.showStats(event.stats());
            stoneExchangeWindow.showStats(event.stats());
        });
        bootstrap.bus().subscribe(ShopChanged.class, event -> shopWindow.onShopChanged());
        bootstrap.bus().subscribe(PetsChanged.class, event -> {
            petWindow.refresh();
            strengthenWindow.showPets();
            equipForgeWindow.showPets();
            enchantWindow.showPets();
            partyWindow.showPets();
        });
        bootstrap.bus().subscribe(PetEquipsChanged.class, event -> {
            strengthenWindow.showPets();
            equipForgeWindow.showPets();
            enchantWindow.showPets();
            partyWindow.showPets();
        });
        bootstrap.bus().subscribe(PetWingsChanged.class, event -> petWindow.refresh());
        // Called once while subscribing to set the initial locks; ShortcutsChanged repeats it.
        refreshProgressionTabs();
        bootstrap.bus().subscribe(ShortcutsChanged.class, event -> {
            shortcutPanel.show(event.icons());
            hudStage.layout();
            refreshProgressionTabs();
        });
        bootstrap.bus().subscribe(TalentStudyChanged.class, event -> refreshTalentStudy());
        // The talent study selection follows the party's selected partner only while party or
        // talent study is visible.
        bootstrap.bus().subscribe(PartyChanged.class, event -> {
            partyWindow.show(event.partners());
            mineMachineWindow.refreshRoster();
            talentStudyWindow.showParty(event.partners());
            if (tabs.isVisible("party") || tabs.isVisible("talent-study")) {
                Partner chosen = bootstrap.party().selected();
                if (chosen != null) {
                    bootstrap.talentStudy().select(chosen.roleId());
                }
            }
            refreshTalentStudy();
            layoutWindow.show(event.partners());
            farmWindow.showParty();
            attributeWindow.show(bootstrap.party().selected());
            magicWindow.showParty(event.partners());
            turntableWindow.showParty(event.partners());
            arenaScreen.showParty(event.partners());
            gmgScreen.showParty(event.partners());
            gmgTeamsWindow.showParty(event.partners());
            innScreen.showParty(event.partners());
            runeWindow.showParty(event.partners());
            fameWindow.showParty(event.partners());
            promotionWindow.showParty(event.partners());
            inheritWindow.showParty(event.partners());
            potentialWindow.showParty(event.partners());
            strengthenWindow.showParty(event.partners());
            equipForgeWindow.showParty(event.partners());
            namaiForgeWindow.showParty(event.partners());
            enchantWindow.showParty(event.partners());
            gemInlayWindow.showParty(event.partners());
            hallOfFameWindow.showParty(event.partners());
            elementWindow.showParty(event.partners());
            friendWindow.showParty(event.partners());
            userInfoWindow.showParty(event.partners());
        });
        bootstrap.bus().subscribe(StatGainsShown.class, event -> {
            hudEffects.showGains(event.gains());
            // Each "zhan" gain delays the battle rating by its index plus 2: a gain at index 1
            // delays it by 3.0.
            for (int index = 0; index < event.gains().size(); index++) {
                if ("zhan".equals(event.gains().get(index).kind())) {
                    userInfoPanel.delayBattleRating(index + 2.0F);
                }
            }
        });
        bootstrap.bus().subscribe(MoneyGained.class, event -> hudEffects.showMoney(event.kind()));
        // Each received item also gets its own chat line.
        bootstrap.bus().subscribe(ItemsReceived.class, event -> {
            hudEffects.showItems(event.items());
            for (Item item : event.items()) {
                bootstrap.chat().addSystemLine(ChatLootText.received(item));
            }
        });
        bootstrap.bus()
                .subscribe(CurrencyGained.class,
                event -> bootstrap.chat()
                .addSystemLine(ChatLootText.currency(bootstrap.gameData().property(event.kind()), event.amount())));
        bootstrap.bus()
                .subscribe(PartnerExpGained.class,
                event -> bootstrap.chat().addSystemLine(ChatLootText.exp(event.name(), event.exp())));
        bootstrap.bus()
                .subscribe(PartnerLevelledUp.class,
                event -> bootstrap.chat().addSystemLine(ChatLootText.levelUp(event.name())));
        bootstrap.bus()
                .subscribe(TrainingRolled.class,
                event -> partyWindow.showRoll(event.roleId(), event.addInt(), event.addDex(), event.addMnd()));
        // The service's view decides visibility: a visible view opens the window unless it is
        // already shown or waiting in the pack gate; a hidden one cancels the gate and hides it.
        bootstrap.bus().subscribe(FishingChanged.class, event -> {
            fishingWindow.refresh();
            if (bootstrap.fishing().view().visible) {
                if (!tabs.isVisible("fishing") && !packGate.waiting("fishing")) {
                    openWindow("fishing", fishingWindow);
                }
            } else {
                packGate.cancel("fishing");
                tabs.hide("fishing");
            }
        });
        // One bag snapshot is pushed to every window that shows bag contents.
        bootstrap.bus().subscribe(BagChanged.class, event -> {
            bagWindow.show(event.bag());
            storeWindow.show(event.bag());
            partyWindow.showBag(event.bag());
            forgeWindow.showBag(event.bag());
            runeWindow.showBag(event.bag());
            equipForgeWindow.showBag(event.bag());
            namaiForgeWindow.showBag(event.bag());
            gemInlayWindow.showBag(event.bag());
            gemCombineWindow.showBag(event.bag());
            relicMergeWindow.showBag(event.bag());
            hallOfFameWindow.showBag(event.bag());
            promotionWindow.showBag(event.bag());
            potentialWindow.showBag(event.bag());
            bountyWindow.showBag(event.bag());
            sailWindow.showBag(event.bag());
            towerFloorsScreen.refreshBag();
            petWindow.showBag(event.bag());
            stoneExchangeWindow.showBag(event.bag());
        });
        bootstrap.bus().subscribe(LimitsChanged.class, event -> {
            bountyWindow.showLimits(event.limits());
            mineWindow.showLimits(event.limits());
            streetScreen.showLimits(event.limits());
        });
        bootstrap.bus().subscribe(GemInlayChanged.class, event -> gemInlayWindow.onInlayChanged());
        bootstrap.bus().subscribe(StarKeysChanged.class, event -> {
            turntableWindow.onKeysChanged();
            partyWindow.refreshExtras();
        });
        bootstrap.bus().subscribe(MainCharacterTraitsChanged.class, event -> {
            partyWindow.refreshExtras();
            mainCharacterTraitsWindow.refresh();
        });
        // Traits are refreshed only after their state has been loaded once.
        bootstrap.bus().subscribe(AchievementsChanged.class, event -> {
            if (bootstrap.mainCharacterTraits().state() != null) {
                bootstrap.mainCharacterTraits().refresh();
            }
        });
        bootstrap.bus().subscribe(StarKeyExpLimitChanged.class, event -> turntableWindow.onExpLimitChanged());
        bootstrap.bus().subscribe(TurntablePersonsChanged.class, event -> turntableWindow.onPersonsChanged());
        bootstrap.bus().subscribe(TurntableSpun.class, event -> turntableWindow.showAwards(event.awards()));
        bootstrap.bus().subscribe(StarSpiritsChanged.class, event -> turntableWindow.onSpiritsChanged());
        bootstrap.bus().subscribe(MagicBagChanged.class, event -> {
            magicWindow.showBag(event.stones(), event.size());
            forgeWindow.showStones(event.stones());
            magicShopWindow.refresh();
        });
        bootstrap.bus().subscribe(FriendsChanged.class, event -> {
            friendWindow.show(event.friends());
            sakuraWindow.refreshFriends();
        });
        bootstrap.bus().subscribe(MailboxChanged.class, event -> {
            mapButtonPanel.showMailUnread(bootstrap.mail().hasUnread());
            mailWindow.refresh();
        });
        bootstrap.bus().subscribe(MailOpened.class, event -> mailWindow.showContent(event.content()));
        bootstrap.bus().subscribe(MailSent.class, event -> mailWindow.sendResult(event.ok()));
        // FIRST uses the first-cash window; any other screen uses the Mira window for SECOND and
        // the VIP4 window otherwise, all under "first-cash".
        bootstrap.bus().subscribe(FirstCashOpened.class, event -> {
            if (event.screen() == FirstCashScreen.FIRST) {
                firstCashWindow.showState(bootstrap.firstCash().state());
                openWindow("first-cash", firstCashWindow);
            } else {
                FirstCashMiraWindow window = event.screen() == FirstCashScreen.SECOND
                        ? firstCashMiraWindow
                        : firstCashVip4Window;
                window.showState(bootstrap.firstCash().state());
                openWindow("first-cash", window);
            }
        });
        bootstrap.bus().subscribe(FirstCashChanged.class, event -> {
            firstCashWindow.showState(event.state());
            firstCashMiraWindow.showState(event.state());
            firstCashVip4Window.showState(event.state());
        });
        bootstrap.bus().subscribe(LevelAwardChanged.class, event -> levelAwardPanel.show(event.state()));
        bootstrap.bus().subscribe(MineOpened.class, event -> openWindow("mine", mineWindow));
        bootstrap.bus().subscribe(TeamOpened.class, event -> {
            teamWindow.showInstances();
            openWindow("team", teamWindow);
        });
        bootstrap.bus().subscribe(TeamInstancesChanged.class, event -> {
            if (tabs.isVisible("team")) {
                teamWindow.refresh();
            }
        });
        bootstrap.bus().subscribe(TeamRosterChanged.class, event -> {
            if (tabs.isVisible("team")) {
                teamWindow.showTeam();
            }
        });
        bootstrap.bus().subscribe(TeamAllCleared.class, event -> {
            tabs.hide("team");
            alert("\u0412\u0441\u0435 \u0433\u0440\u0443\u043f\u043f\u043e\u0432\u044b\u0435 \u043f\u043e\u0434\u0437\u0435\u043c\u0435\u043b\u044c\u044f \u043d\u0430 \u0441\u0435\u0433\u043e\u0434\u043d\u044f \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u044b");
        });
        bootstrap.bus().subscribe(GroupRunUpdated.class, event -> {
            closeTeam();
            groupRunOverlay.show(event.plan());
        });
        bootstrap.bus().subscribe(GroupRunFinished.class, event -> windows.hide("group-run"));
        bootstrap.bus().subscribe(EliteOpened.class, event -> {
            closeOthers("elite-dungeons");
            eliteWindow.show(this::showEnemyInfo);
            eliteWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("elite-dungeons", eliteWindow);
        });
        bootstrap.bus().subscribe(EliteChanged.class, event -> {
            if (!windows.isVisible("elite-dungeons")) {
                return;
            }
            bootstrap.battles().closeEnemyInfo();
            eliteWindow.show(this::showEnemyInfo);
        });
        bootstrap.bus().subscribe(EliteClosed.class, event -> {
            windows.hide("enemy-info");
            windows.hide("elite-dungeons");
        });
        bootstrap.bus().subscribe(RankOpened.class, event -> {
            rankScreen.reset();
            openWindow("rank", rankScreen);
        });
        bootstrap.bus().subscribe(RankPageChanged.class, event -> rankScreen.show(event.page(), ownActorId()));
        bootstrap.bus().subscribe(HallOfFameOpened.class, event -> openWindow("hall-of-fame", hallOfFameWindow));
        bootstrap.bus().subscribe(CrystalShopOpened.class, event -> openWindow("crystal-shop", crystalShopWindow));
        bootstrap.bus()
                .subscribe(CrystalShopCatalogChanged.class, event -> crystalShopWindow.showCatalog(event.offers()));
        bootstrap.bus().subscribe(MineDug.class, event -> mineWindow.showResult(event.result()));
        bootstrap.bus().subscribe(TreeOpened.class, event -> {
            sakuraWindow.refreshAll();
            openWindow("sakura", sakuraWindow);
        });
        bootstrap.bus().subscribe(TreeUpdated.class, event -> sakuraWindow.showTree(event.tree()));
        bootstrap.bus().subscribe(TreeVisitLoaded.class, event -> sakuraWindow.showVisitLog(event.page()));
        bootstrap.bus().subscribe(NpcShopOpened.class, event -> showNpcShop(event.type()));
        bootstrap.bus().subscribe(NamaiShopChanged.class, event -> {
            // Map id 0 means no Namai shop: the tab is closed only if it was showing the Namai
            // variant.
            if (bootstrap.namaiShop().mapId() == 0) {
                if (npcShopWindow.isNamai()) {
                    tabs.hide("npcshop");
                }
                return;
            }
            // Computed before showNamai: the shop docks beside the bag only when it was not
            // already showing the Namai shop.
            boolean opening = !(npcShopWindow.isNamai() && tabs.isVisible("npcshop"));
            npcShopWindow.showNamai();
            if (opening) {
                showShopBesideBag("npcshop", npcShopWindow, "guild-shop");
            }
        });
        bootstrap.bus().subscribe(NamaiShopNotice.class, event -> alert(event.text));
        bootstrap.bus().subscribe(BlueFlameNotice.class, event -> alert(event.text));
        bootstrap.bus().subscribe(TavernPenaltyChanged.class, event -> refreshTavernPenalty());
        bootstrap.bus().subscribe(CaravanChanged.class, event -> caravanWindow.refresh());
        bootstrap.bus().subscribe(MineMachineChanged.class, event -> mineMachineWindow.refresh());
        bootstrap.bus().subscribe(MineGuardRosterChanged.class, event -> {
            partyWindow.show(bootstrap.party().partners());
            layoutWindow.show(bootstrap.party().partners());
            mineMachineWindow.refreshRoster();
        });
        bootstrap.bus().subscribe(ManacatChanged.class, event -> manacatWindow.refresh());
        bootstrap.bus().subscribe(ManacatOperationFinished.class, event -> {
            // A non-zero status alerts the message or a fallback and stops.
            if (event.status != 0) {
                alert(event.message.isEmpty()
                        ? "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u0430 \u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430."
                        : event.message);
                return;
            }
            // Action 1 and action 8 each produce their own success message; other actions show
            // nothing.
            if (event.action == 1) {
                alert("\u041a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u043c\u0430\u043d\u0430\u043a\u0430\u0442\u0430 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0432 \u0441\u0443\u043c\u043a\u0443. \u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0435\u0451, \u0447\u0442\u043e\u0431\u044b \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442.");
            }
            if (event.action == 8) {
                serviceMessage("\u041c\u0430\u043d\u0430\u043a\u0430\u0442 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d.");
            }
        });
        // A mandatory confirm in tabs: accepting or declining sends the request id back to the
        // service.
        bootstrap.bus().subscribe(ManacatQuoteReady.class, event -> {
            ConfirmWindow question = ConfirmWindow.mandatory(uiSkin,
                    "\u041f\u043e\u0442\u0440\u0430\u0442\u0438\u0442\u044c \u0440\u0435\u043b\u0438\u043a\u0432\u0438\u044e \u00ab"
                    + event.name
                    + "\u00bb \u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c 1 \u043e\u0447\u043a\u043e \u0443\u0441\u0438\u043b\u0435\u043d\u0438\u044f \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u0430?",
                    () -> bootstrap.manacat().confirmQuote(event.requestId),
                    () -> bootstrap.manacat().cancelQuote(event.requestId), () -> tabs.hide("confirm"));
            tabs.showModal("confirm", question);
            question.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
        });
        bootstrap.bus().subscribe(NamaiForgeChanged.class, event -> namaiForgeWindow.onStateChanged());
        bootstrap.bus().subscribe(NamaiForgeSucceeded.class, event -> {
            // без видимого окна анимацию не ждём и сразу её завершаем
            if (namaiForgeWindow.getStage() == null || !namaiForgeWindow.isVisible()
                    || !namaiForgeWindow.startAnimation(event.target, event.quote)) {
                bootstrap.namaiForge().animationCompleted();
            }
        });
        bootstrap.bus().subscribe(MagicShopOpened.class, event -> {
            magicShopWindow.opened();
            openWindow("magicshop", magicShopWindow);
        });
        bootstrap.bus().subscribe(FarmOpened.class, event -> {
            farmWindow.showState(bootstrap.farm().state());
            farmWindow.showSeeds(bootstrap.farm().seeds());
            openWindow("farm", farmWindow);
        });
        bootstrap.bus().subscribe(FarmChanged.class, event -> {
            farmWindow.showState(event.state());
            farmWindow.showSeeds(event.seeds());
        });
        bootstrap.bus().subscribe(DragonOpened.class, event -> {
            dragonWindow.showFresh(bootstrap.dragon().state());
            openWindow("dragon", dragonWindow);
        });
        bootstrap.bus().subscribe(DragonStateChanged.class, event -> dragonWindow.showState(event.state()));
        bootstrap.bus()
                .subscribe(DragonAwarded.class, event -> dragonWindow.showAward(event.questionId(), event.answerId()));
        bootstrap.bus().subscribe(WheelOpened.class, event -> {
            wheelWindow.onShown();
            openWindow("wheel", wheelWindow);
        });
        bootstrap.bus()
                .subscribe(WheelStateChanged.class, event -> wheelWindow.showState(event.state(), event.series()));
        bootstrap.bus().subscribe(WheelNoticed.class, event -> wheelWindow.showNotices(event.lines()));
        bootstrap.bus().subscribe(GuideBookOpened.class, event -> {
            guideBookWindow.refresh();
            openWindow("guide-book", guideBookWindow);
        });
        bootstrap.bus().subscribe(GuideBookUpdated.class, event -> guideBookWindow.show(event.entries()));
        bootstrap.bus().subscribe(IntroRequested.class, event -> showIntro());
        // Module pops show modally in windows.
        bootstrap.bus().subscribe(ModulePopShown.class, event -> {
            windows.showModal("module-pop", modulePopView);
            modulePopView.show(event.moduleId(), event.cardImage());
        });
        bootstrap.bus().subscribe(ModuleGuideStarting.class, event -> closeForModuleGuide(event.moduleId()));
        bootstrap.bus().subscribe(NoticeArrived.class, event -> mapButtonPanel.showNoticeUnread(event.unread()));
        bootstrap.bus().subscribe(OnlineGiftOpened.class, event -> {
            openWindow("online-gift", onlineGiftWindow);
            onlineGiftWindow.show(bootstrap.onlineGift().state());
        });
        bootstrap.bus().subscribe(OnlineGiftChanged.class, event -> {
            onlineGiftWindow.show(event.gift());
            topIconPanel.showGift(event.gift());
        });
        bootstrap.bus().subscribe(DailySignOpened.class, event -> {
            signWindow.show(event.state());
            openWindow("sign", signWindow);
        });
        bootstrap.bus().subscribe(DailySignChanged.class, event -> signWindow.show(event.state()));
        bootstrap.bus().subscribe(HeFuOpened.class, event -> {
            hefuWindow.showState(bootstrap.hefu().state());
            openWindow("hefu", hefuWindow);
        });
        bootstrap.bus().subscribe(ChallengeOpened.class, event -> {
            closeOthers("challenge");
            challengeWindow.retryLoad();
            challengeWindow.refresh();
            challengeWindow.setPosition(0.0F, 0.0F);
            windows.show("challenge", challengeWindow);
        });
        bootstrap.bus().subscribe(ChallengeChanged.class, event -> {
            challengeWindow.refresh();
            topIconPanel.showChallengeInvitations(!bootstrap.challenge().invitations().isEmpty());
        });
        bootstrap.bus().subscribe(ChallengeSourceNotice.class, event -> alert(event.text));
        bootstrap.bus().subscribe(HalloweenOpened.class, event -> {
            halloweenWindow.showShop(false);
            openWindow("halloween", halloweenWindow);
        });
        bootstrap.bus().subscribe(HalloweenChanged.class, event -> halloweenWindow.refresh());
        bootstrap.bus().subscribe(HeFuStateChanged.class, event -> hefuWindow.showState(event.state()));
        bootstrap.bus().subscribe(HoardOpened.class, event -> {
            hoardWindow.showState(bootstrap.hoard().state());
            openWindow("hoard", hoardWindow);
        });
        bootstrap.bus().subscribe(HoardStateChanged.class, event -> hoardWindow.showState(event.state()));
        bootstrap.bus().subscribe(CashGiftOpened.class, event -> {
            cashGiftWindow.showState(bootstrap.hoard().cashGift());
            openWindow("cashgift", cashGiftWindow);
        });
        bootstrap.bus().subscribe(CashGiftStateChanged.class, event -> cashGiftWindow.showState(event.state()));
        bootstrap.bus().subscribe(HoardUnavailable.class, event -> {
            closeWindow("hoard");
            closeWindow("cashgift");
            alert("\u041c\u0435\u0440\u043e\u043f\u0440\u0438\u044f\u0442\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e");
        });
        bootstrap.bus().subscribe(GardenOpened.class, event -> {
            gardenWindow.show(event.state());
            openWindow("garden", gardenWindow);
        });
        bootstrap.bus().subscribe(GardenStateChanged.class, event -> gardenWindow.show(event.state()));
        bootstrap.bus().subscribe(GardenShopOpened.class, event -> {
            gardenShopWindow.show(event.state());
            openWindow("gardenshop", gardenShopWindow);
        });
        bootstrap.bus().subscribe(GardenShopStateChanged.class, event -> gardenShopWindow.show(event.state()));
        bootstrap.bus().subscribe(GardenUnavailable.class, event -> {
            closeWindow("garden");
            closeWindow("gardenshop");
            alert("\u0421\u043e\u0431\u044b\u0442\u0438\u0435 \u043d\u0435 \u043f\u0440\u043e\u0432\u043e\u0434\u0438\u0442\u0441\u044f");
        });
        bootstrap.bus().subscribe(OpenServerOpened.class, event -> openWindow("openserver", openServerWindow));
        bootstrap.bus().subscribe(LevelRaceOpened.class, event -> {
            levelRaceWindow.showState(event.state());
            openWindow("levelrace", levelRaceWindow);
        });
        bootstrap.bus().subscribe(LevelRaceChanged.class, event -> levelRaceWindow.showState(event.state()));
        bootstrap.bus().subscribe(FightRankOpened.class, event -> {
            fightRankWindow.showState(event.state());
            openWindow("fightrank", fightRankWindow);
        });
        bootstrap.bus().subscribe(FightRankChanged.class, event -> fightRankWindow.showState(event.state()));
        bootstrap.bus().subscribe(RechargeGiftOpened.class, event -> {
            rechargeGiftWindow.showState(event.state());
            openWindow("rechargegift", rechargeGiftWindow);
        });
        bootstrap.bus().subscribe(RechargeGiftChanged.class, event -> rechargeGiftWindow.showState(event.state()));
        bootstrap.bus().subscribe(DarkWorldWindowOpened.class, event -> {
            darkWorldWindow.showEmpty();
            openWindow("darkworld", darkWorldWindow);
        });
        bootstrap.bus().subscribe(DarkWorldStatusChanged.class, event -> darkWorldWindow.showState(event.status()));
        bootstrap.bus().subscribe(SailWindowOpened.class, event -> {
            sailWindow.showEmpty();
            openWindow("sail", sailWindow);
        });
        bootstrap.bus().subscribe(SailStateChanged.class, event -> sailWindow.showStatus(event.status()));
        bootstrap.bus().subscribe(SailRefused.class, event -> alert(SailText.refusal(event.status())));
        // Result 0 alerts the settlement's map name, with a fixed fallback when the map is
        // unknown; others use SettlementText.
        bootstrap.bus().subscribe(SettlementResult.class, event -> {
            if (event.result == 0) {
                MapConfig home = bootstrap.gameData().map(event.settlementMapId);
                alert("\u0412\u044b \u043f\u043e\u0441\u0435\u043b\u0438\u043b\u0438\u0441\u044c: "
                        + (home == null ? "\u041d\u0430\u043c\u0430\u0439" : home.name()) + ".");
            } else {
                alert(SettlementText.refusal(event.result));
            }
        });
        bootstrap.bus().subscribe(UserInfoWindowOpened.class, event -> {
            userInfoWindow.showTab(event.fightTab());
            openWindow("user-info", userInfoWindow);
        });
        bootstrap.bus().subscribe(FightBreakdownChanged.class, event -> userInfoWindow.showBreakdown(event.breakdown()));
        bootstrap.bus().subscribe(VipWindowOpened.class, event -> openWindow("vip", vipWindow));
        bootstrap.bus().subscribe(VipAwardsChanged.class, event -> {
            vipWindow.showAwards(event.levels());
            userInfoPanel.showVipAwards(event.levels().length > 0);
        });
        bootstrap.bus().subscribe(RelicMergeResolved.class, event -> relicMergeWindow.showResult(event.result()));
        bootstrap.bus().subscribe(ClassChangeResolved.class, event -> {
            if (event.result().ok()) {
                closeWindow("classchange");
            } else {
                classChangeWindow.refresh();
            }
        });
        bootstrap.bus().subscribe(IdentityCardStateChanged.class, event -> {
            identityCardWindow.refresh();
            if (bootstrap.identityCards().reconnectRequired()) {
                closeWindow("identity-cards");
                alert(bootstrap.identityCards().message());
            }
        });
        bootstrap.bus().subscribe(InheritDone.class, event -> {
            closeWindow("inherit");
            alert("\u041d\u0430\u0441\u043b\u0435\u0434\u0438\u0435 \u043f\u0430\u0440\u0442\u043d\u0435\u0440\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u0442\u0441\u044f!");
        });
        bootstrap.bus().subscribe(RelicMergeTimedOut.class, event -> relicMergeWindow.showTimeout());
        bootstrap.bus().subscribe(LuckyDiceChanged.class, event -> {
            // A disabled event cancels the return after battle and hides the window.
            if (!bootstrap.luckyDice().state().enabled()) {
                returnToLuckyDice = false;
                windows.hide("luckydice");
            } else {
                luckyDiceWindow.changed();
            }
        });
        bootstrap.bus().subscribe(BeerFestStateChanged.class, event -> beerFestWindow.onState(event.state()));
        bootstrap.bus().subscribe(BeerFestSpun.class, event -> beerFestWindow.onSpun(event.spin(), event.state()));
        bootstrap.bus().subscribe(FlowerCardReceived.class, event -> {
            flowerWindow.showCard(event.card());
            openWindow("flower", flowerWindow);
        });
        bootstrap.bus().subscribe(AchievementsChanged.class, event -> achievementWindow.refresh());
        bootstrap.bus().subscribe(PowerTipShown.class, event -> showPowerTip(event.tip()));
        bootstrap.bus().subscribe(PowerTipHidden.class, event -> powerTipPanel.remove());
        bootstrap.bus().subscribe(FightSlotsGrew.class, event -> announceFightSlots(event.slots()));
        // The achievement pop is re-added to windowStage and centered each time.
        bootstrap.bus().subscribe(AchievementPopShown.class, event -> {
            windowStage.addActor(achievementPopView);
            achievementPopView.show(event.achievement());
            achievementPopView.center(windowStage.getViewport().getWorldWidth(),
                    windowStage.getViewport().getWorldHeight());
        });
        bootstrap.bus().subscribe(FlowerStateChanged.class, event -> {
            friendWindow.showFlowers(event.state());
            flowerWindow.showState(event.state());
            flowerRecordWindow.show(event.state());
        });
        bootstrap.bus().subscribe(ActivityOpened.class, event -> {
            activityWindow.showState(bootstrap.activities().snapshot(), selfLevel());
            userInfoPanel.hideActivityTip();
            openWindow("activity", activityWindow);
        });
        bootstrap.bus().subscribe(GrinderDailyStateChanged.class, event -> {
            if (bootstrap.activities().shown()) {
                activityWindow.showState(bootstrap.activities().snapshot(), selfLevel());
            }
            if (bootstrap.grinder().onGrinderMap()) {
                grinderHud.show();
            }
        });
        bootstrap.bus().subscribe(ActivityChanged.class, event -> {
            userInfoPanel.onActivitySnapshot(event.frame());
            if (bootstrap.activities().shown()) {
                activityWindow.showState(event.state(), selfLevel());
            }
        });
        // In-chat refusals use red 16711680, the same value as 0xff0000.
        bootstrap.bus().subscribe(BossRefused.class, event -> {
            if (event.inChat()) {
                bootstrap.chat().addSystemLine(event.reason(), 16711680);
            } else {
                alert(event.reason());
            }
        });
        bootstrap.bus().subscribe(BossHit.class, event -> {
            MapNpc npc = bootstrap.gameData().npc(event.bossId());
            if (npc != null) {
                mapScene.showDamage(npc.x(), npc.y(), event.damage());
            }
        });
        bootstrap.bus().subscribe(BossOpened.class, event -> bootstrap.battles().display(1));
        bootstrap.bus().subscribe(BossClosed.class, event -> {
            bossOverlay.reset();
            bootstrap.battles().display(0);
        });
        bootstrap.bus().subscribe(BossChanged.class, event -> {
            if (event.onBossMap()) {
                bossOverlay.show(event.map(), event.vitals(), event.self(), event.auto());
            }
        });
        bootstrap.bus().subscribe(HeFuUnavailable.class, event -> {
            closeHeFu();
            alert("\u041c\u0435\u0440\u043e\u043f\u0440\u0438\u044f\u0442\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e");
        });
        // Opening Act 1 closes its fight screen with the CHAPTER_FIGHTS checkpoint.
        bootstrap.bus().subscribe(Act1Opened.class, event -> {
            hideAct1("act1-fight", Act1Screen.CHAPTER_FIGHTS);
            act1Window.showState(bootstrap.act1().state());
            openWindow("act1", act1Window);
        });
        bootstrap.bus().subscribe(Act1FightOpened.class, event -> {
            act1FightWindow.show(event.chapter(), bootstrap.act1().state());
            openWindow("act1-fight", act1FightWindow);
            hideAct1("act1", Act1Screen.CHAPTER_MAP);
            hideAct1("act1-exchange", Act1Screen.EXCHANGE);
        });
        bootstrap.bus().subscribe(Act1ExchangeOpened.class, event -> {
            stoneExchangeWindow.showState(bootstrap.act1().state());
            openWindow("act1-exchange", stoneExchangeWindow);
        });
        bootstrap.bus().subscribe(Act1StateChanged.class, event -> {
            if (tabs.isVisible("act1")) {
                act1Window.showState(event.state());
            }
            if (tabs.isVisible("act1-fight")) {
                act1FightWindow.refresh(event.state());
            }
            if (tabs.isVisible("act1-exchange")) {
                stoneExchangeWindow.showState(event.state());
            }
        });
        bootstrap.bus().subscribe(FameChanged.class, event -> {
            fameWindow.refresh();
            partyWindow.showFameRank(event.state().rank());
            talentStudyWindow.showFameRank(event.state().rank());
            magicWindow.showFameRank(event.state().rank());
            innScreen.showFame(event.state());
            layoutWindow.showFame(event.state().fameId());
            mapScene.showFameRank(event.state().rank());
            magicShopWindow.fameChanged();
            hallOfFameWindow.showFame(event.state().fame());
            userInfoWindow.showFame(event.state());
        });
        bootstrap.bus().subscribe(MagicPositionsChanged.class, event -> {
            layoutWindow.showMagicPositions(event.levels());
            gmgTeamsWindow.showMagicPositions(event.levels());
            magicStudyWindow.refresh();
        });
        bootstrap.bus().subscribe(MagicStudyOpened.class, event -> openWindow("institute", magicStudyWindow));
        bootstrap.bus().subscribe(NpcReached.class, event -> openDialog(event.npc()));
        bootstrap.bus().subscribe(RoadSignReached.class, event -> bootstrap.globalMap().travelFromSign(event.sign()));
        bootstrap.bus().subscribe(RoadSignChoiceAsked.class, event -> {
            roadSignWindow.show(event.sign(), bootstrap.gameData());
            windows.showModal("roadSign", roadSignWindow);
            layoutWindows();
        });
        bootstrap.bus().subscribe(RoadSignTravelRefused.class, event -> alert(RoadSignText.refusal(event.status())));
        // Second MissionsChanged subscriber: dialog and bounty always refresh; journal and quick
        // tasks only on actor snapshots.
        bootstrap.bus().subscribe(MissionsChanged.class, event -> {
            dialogWindow.refresh();
            bountyWindow.refresh();
            if (event.actorSnapshot()) {
                journalWindow.refresh();
                quickTaskPanel.refresh();
            }
        });
        bootstrap.bus()
                .subscribe(FriendRequestReceived.class,
                event -> alert(event.friend().name()
                + " \u0445\u043e\u0447\u0435\u0442 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432\u0430\u0441 \u0432 \u0434\u0440\u0443\u0437\u044c\u044f. \u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u043c\u043e\u0436\u043d\u043e \u0432\u043e \u0432\u043a\u043b\u0430\u0434\u043a\u0435 \u00ab\u0414\u0440\u0443\u0437\u044c\u044f\u00bb."));
        // Recovery cancels silver feeding, closes the mine machine, re-arms the tavern popup and
        // invalidates AFK.
        bootstrap.bus().subscribe(ConnectionRecovering.class, event -> {
            petWindow.cancelSilverFeeding();
            closeWindow("mine-machine");
            tavernPenaltyShown = false;
            afkEntry.invalidate();
            serviceMessage("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0441\u0432\u044f\u0437\u0438\u2026");
        });
        bootstrap.bus().subscribe(SolarTrialNotice.class, event -> solarTrialNotice(event.snapshot));
        bootstrap.bus().subscribe(MapLoadRequested.class, event -> {
            closeSolarWindows();
            closeWindow("mine-machine");
            // Canoe state is kept only when the requested map is 32129.
            if (event.mapId() != 32129) {
                bootstrap.canoe().reset();
            }
            guildHallEntry.invalidate();
            afkEntry.invalidate();
        });
        // Resets HUD visibility first, then the dark world, hall, boss, grinder and siege handlers
        // hide what they cover, so their order decides the final state.
        bootstrap.bus().subscribe(MapEntered.class, event -> {
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            worldMapWindow.onMapEntered();
            windows.hide("roadSign");
            closeWindow("mine-machine");
            MapConfig map = bootstrap.gameData().map(event.mapId());
            mapButtonPanel.showMap(map == null ? "" : map.name());
            music.play(map != null ? map.music() : "");
            hudStage.show();
            // The hall, boss, grinder and siege screens below hide these again where they cover them.
            mapButtonPanel.setVisible(true);
            userInfoPanel.setVisible(true);
            tavernPenaltyWorldReady = true;
            refreshTavernPenalty();
            continentEnemyInfoPanel.restore();
            darkPanel.setVisible(false);
            afkPanel.restore();
            levelAwardPanel.restore();
            // Dark world runs first and the hall, boss, grinder and siege screens may hide more
            // panels after it.
            showDarkWorld(bootstrap.darkWorld().dark());
            showGuildHall(event.mapId());
            showBossScreen();
            showGrinderScreen();
            showSiegeScreen();
            layoutWindows();
        });
        bootstrap.bus().subscribe(TitleRelicEffectShown.class, event -> titleRelicWeather.start(event.holy));
        bootstrap.bus().subscribe(DarkWorldChanged.class, event -> {
            showDarkWorld(event.dark());
            darkPanel.showMode(event.mode());
            darkPanel.showRoundMult(event.roundMult());
            // Entering dark mode closes the dark world window.
            if (event.dark()) {
                closeWindow("darkworld");
            }
        });
        bootstrap.bus().subscribe(MageCouncilChanged.class, event -> darkPanel.council(event.enabled()));
        bootstrap.bus().subscribe(AfkChanged.class, event -> {
            progressPanel.afk(event.active());
            if (event.active()) {
                afkPanel.start(event.exp(), event.tickSeconds());
            } else {
                afkPanel.stop();
            }
        });
        bootstrap.bus().subscribe(TopIconsChanged.class, event -> {
            topIconPanel.show(event.icons());
            hudStage.layout();
            // состояние модулей запрашивается один раз, когда появляется их иконка
            if (!act1Asked && event.icons().contains("act1")) {
                act1Asked = true;
                bootstrap.act1().requestState();
            }
            if (!gmgAsked && event.icons().contains("worldSports")) {
                gmgAsked = true;
                bootstrap.gmg().requestState();
            }
        });
    }

    /** Switches the HUD to dark-world mode; excluded maps only drop the shortcut dark state. */
    private void showDarkWorld(boolean dark) {
        // The shortcut panel's dark flag is set even on excluded maps, where it is always false.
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
     * openModule toggles tab windows and notPorted's unknown icons; showModule only opens, and
     * unknown icons fall through to openTopModule.
     */
    private HudActions hudActions() {
        return new HudActions() {
            @Override
            public void notPorted(String module) {
                FtGame.this.notPorted(module);
            }

            @Override
            public void openModule(String icon, String title) {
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
                // The elite icon opens at a given flag; other icons ignore the flag.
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
                // Service-backed modules are opened by calling their service, whose Opened event
                // shows the window; challenge and lucky dice toggle in windows and refuse during a
                // battle, halloween, beer fest and dark world toggle in tabs.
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
                tabs.hide("npc-dialog");
            }

            @Override
            public void showOtherPlayers(boolean show) {
                mapScene.showOtherActors(show);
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
                hudSettingsWindow.refresh();
                toggle("hud-settings", hudSettingsWindow);
            }

            @Override
            public void openMail() {
            toggle("mail", mailWindow);
            }

            @Override
            public void openNotice() {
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
                // Clicking the visible tab closes the window, clicking the other switches tabs;
                // when hidden, the service opens it and UserInfoWindowOpened shows it.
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
                // Yao is reset each time it opens.
                if (tabs.isVisible("yao")) {
                    tabs.hide("yao");
                } else {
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
                // The grinder cannot be joined from inside a dungeon.
                if (bootstrap.chapters().open())
                    alert("Сначала выйдите из подземелья.");
                else bootstrap.grinder().join();
            }
        };
    }

    private void openDialog(MapNpc npc) {
        // NPCs with a script never open the dialog window: "fight" attacks the siege structure,
        // any other script runs through DialogScript at step 0.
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
                // Shops not handled by NpcShopShelf only show the not-ported message.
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
                confirm(warning, () -> bootstrap.blueFlame().exchange());
            }

            @Override public void openNamaiForge() {
                // The Namai forge opens only on map 32129.
                if (bootstrap.mapRepository().currentMapId() != 32129) {
                    return;
                }
                openWindow("namai-forge", namaiForgeWindow);
                namaiForgeWindow.onShown();
            }

            @Override public void contribute() {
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
                // The canoe opens only when the canoe NPC is visible, with the hero's avatar.
                if (!bootstrap.globalMap().canoeNpcVisible()) {
                    return;
                }
                int roleId = heroMageId();
                int avatarId = bootstrap.gameData().avatarIdOfRole(roleId);
                canoeScene.open(bootstrap.gameData().avatar(avatarId));
            }

            @Override public void openNamaiCaravan() {
                // Caravan and settlement act only when the dialog's NPC is an elder, using that
                // NPC's map id.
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
                // A null reason means the challenge went out.
                String reason = bootstrap.guild().challengeStrongest();
                if (reason != null) {
                    alert(reason);
                }
            }

            /* The refusal is checked before the strongest player's card is requested. */
            @Override public void compareStrongest() {
                GuildStrongest strongest = bootstrap.guild().strongest();
                ActorInfo self = bootstrap.actors().selected();
                String reason = GuildPlan.compareRefusal(strongest, self == null ? "" : self.id());
                if (reason != null) {
                    alert(reason);
                    return;
                }
                bootstrap.playerMenu().inspect(strongest.actorId(), strongest.name());
            }

            @Override public void attackBoss() {
                bootstrap.boss().attack();
            }

            @Override public void story(int storyId) {
                storyDialogs.play(storyId, null);
            }

            @Override public void notPorted(String title) {
                FtGame.this.notPorted("«" + DialogScript.title(title) + "»");
            }
        };
    }

    /* The hero's mage id, falling back to the selected actor's role id. */
    private int heroMageId() {
        // Partners marked self win; with no such partner and no selected actor it returns -1.
        for (Partner partner : bootstrap.party().partners()) {
            if (partner.self()) {
                return partner.mageId();
            }
        }
        return bootstrap.actors().selected() == null ? -1 : bootstrap.actors().selected().roleId();
    }

    /**
     * Refreshes service and window before opening.
     */
    private void openManacat() {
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
        // Locked manacat alerts every time it is checked.
        alert("Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.");
        return false;
    }

    private void openFunctionCell(FunctionCell cell) {
        // Only three function cells open anything; other cells are ignored.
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

    /**
     * Visibility is checked in tabs only, so windows shown in windows always go through
     * openWindow.
     */
    private void toggle(String key, Actor window) {
        if (tabs.isVisible(key)) {
            closeWindow(key);
        } else {
            openWindow(key, window);
        }
    }

    /**
     * The map asks for access only when it has continents, and opens at 0,0 in windows.
     */
    private void toggleWorldMap() {
        if (windows.isVisible("world-map")) {
            closeWorldMap();
            return;
        }
        closeOthers("world-map");
        if (worldMapWindow.hasContinents()) {
            bootstrap.globalMap().requestAccess();
        }
        worldMapWindow.show();
        worldMapWindow.setPosition(0, 0);
        windows.show("world-map", worldMapWindow);
    }

    /* Closing the map also cancels a pending departure. */
    private void closeWorldMap() {
        worldMapWindow.cancelDeparture();
        windows.hide("world-map");
    }

    private void openWindow(String key, Actor window) {
        // While the Namai forge is busy, every other key is refused silently.
        if (namaiForgeWindow != null && namaiForgeWindow.busy() && !"namai-forge".equals(key)) {
            return;
        }
        // Opening the party hides talent study first.
        if ("party".equals(key)) {
            tabs.hide("talent-study");
        }
        closeOthers(key);
        /* The guild opens full-screen at 0,0 in the window layer. */
        if ("guild".equals(key)) {
            window.setPosition(0, 0);
            windows.show(key, window);
            return;
        }
        switch (key) {
            case "bag":
                // Docked windows use the SORT values; party and talent study open the talent
                // service and refresh it.
                tabs.showDocked(key, window, SORT_BAG);
                break;
            case "store":
                tabs.showDocked(key, window, SORT_STORE);
                break;
            case "party":
                tabs.showDocked(key, window, SORT_PARTY);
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
        // Without a selected partner talent study does not open.
        if (bootstrap.party().selected() == null) {
            return;
        }
        closeWindow("party");
        talentStudyWindow.showParty(bootstrap.party().partners());
        openWindow("talent-study", talentStudyWindow);
    }

    private void backFromTalentStudy() {
        closeWindow("talent-study");
        openWindow("party", partyWindow);
        partyWindow.selectTab(false);
    }

    /**
     * Null until create() builds it, since the PartyChanged handler may call earlier.
     */
    private void refreshTalentStudy() {
        if (talentStudyWindow == null) {
            return;
        }
        Partner selected = bootstrap.party().selected();
        if (selected == null) {
            partyWindow.showTalents(null, false);
            talentStudyWindow.show(null);
            return;
        }
        // Switching to another role drops the learned-talent selection.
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
                // Entries are padded with nulls up to each index: entries at 0 and 2 give [e0,
                // null, e2].
                while (entries.size() <= entry.index) {
                    entries.add(null);
                }
                entries.set(entry.index, new TalentStudyWindow.Entry(
                        entry.skillId, entry.level, entry.quality));
            }
            for (TalentStudySnapshot.Mode mode : snapshot.modes) {
                // Only modes 0 to 2 are kept; others are dropped.
                if (mode.mode >= 0 && mode.mode < modes.length) {
                    modes[mode.mode] = new TalentStudyWindow.Mode(
                            mode.costSilver, mode.costGold,
                            mode.vip, mode.remaining, mode.enabled);
                }
            }
        }
        // Level lock shows the required level instead of the service status.
        boolean levelLocked = snapshot != null && selected.level() < snapshot.minCharacterLevel;
        String status = levelLocked
                ? "Требуется уровень бойца " + snapshot.minCharacterLevel + '.'
                : bootstrap.talentStudy().status();
        // The window is busy while pending, loading, unresolved, missing, locked or stale; the
        // last flag is unresolved without pending.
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

    /**
     * A new purchase object per click, reading visibility and selection lazily.
     */
    private void studyTalent(int mode) {
        new TalentStudyPurchase(bootstrap.talentStudy(), confirmAsk,
                () -> tabs.isVisible("talent-study"), () -> selectedTalentIndex).buy(mode);
    }

    private PartyWindow.Panels panels() {
        return new PartyWindow.Panels() {
            // Party info toggles in tabs and is centered on the tab stage.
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
                // The forge selects the role only if the smithy forge actually opened.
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

    /**
     * The shop's onShown runs after openWindow.
     */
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
            // Fame checks module locks through the functions service and alerts the lock text.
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
     * Empty when no actor is selected.
     */
    private String ownActorId() {
        ActorInfo self = bootstrap.actors().selected();
        return self == null ? "" : self.id();
    }

    private void closeOthers(String key) {
        // Everything in EXCLUSIVE except the key and its group is closed: opening "store" keeps
        // "bag" open, closes others, closes sweep, and keeps shops since the group is "bag".
        String group = groupOf(key);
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
            // Any group other than the bag closes both docked shops and the Namai shop.
            bootstrap.namaiShop().close();
            tabs.hide("npcshop");
            tabs.hide("guild-shop");
        }
    }

    /**
     * The Namai shop is closed first so the window shows the regular shop.
     */
    private void showNpcShop(int shopId) {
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
        // Closes the rival shop and store, then docks; the bag opens only if not visible.
        closeOthers(key);
        closeStore();
        tabs.hide(other);
        bagWindow.closeRelics();
        tabs.showDocked(key, shop, SORT_NPC_SHOP);
        if (!tabs.isVisible("bag")) {
            openWindow("bag", bagWindow);
        }
    }

    /**
     * Maps a sub-window key to the key of the window that hosts it; keys without a host map to
     * themselves.
     */
    private String groupOf(String key) {
        // Examples: "npcshop" gives "bag", "fight-compare" gives "arena" over the arena, "friends"
        // over friends, else itself.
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
        if ("enemy-info".equals(key) && windows.isVisible("elite-dungeons")) return "elite-dungeons";
        // Sweep, battle and battle results keep the chapter open since "chapter" is not in
        // EXCLUSIVE.
        if ("enemy-info".equals(key) || "sweep".equals(key) || "battle".equals(key)
                || "battle-result".equals(key))
            return "chapter";
        return key;
    }

    /**
     * Opening the store closes both shops and relics and marks the bag's store flag.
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

    private void closeStore() {
        tabs.hide("store");
        bagWindow.showStore(false);
    }

    /**
     * NPC shop actions: open the bag, the tree or the payment page, or sell an item from the bag.
     */
    private ShopPanels npcShopPanels() {
        // Shop panel actions link the NPC shop to the bag, the tree and the payment page.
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
        // Special keys close their service and return early; the others hide in tabs then cascade.
        if ("mine-machine".equals(tag)) {
            bootstrap.mineMachine().close();
            tabs.hide(tag);
            return;
        }
        if ("talent-study".equals(tag)) {
            tabs.hide(tag);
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
        // Closing the chapter only asks the service to leave; ChapterClosed does the hiding.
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
        // Closing the smithy forge cancels a challenge source.
        if ("smithy-forge".equals(tag)) { bootstrap.challenge().cancelSource(); tabs.hide(tag); return; }
        if ("halloween".equals(tag)) { bootstrap.halloween().close(); tabs.hide(tag); return; }
        // Beer fest notifies window and service only when it was visible.
        if ("beerfest".equals(tag)) {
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
        if ("fight-compare".equals(tag)) { windows.hide(tag); tabs.hide(tag); return; }
        if ("world-map".equals(tag)) { closeWorldMap(); return; }
        if ("element".equals(tag) || "star-keys".equals(tag)) { windows.hide(tag); return; }
        tabs.hide(tag);
        // Closing the bag closes the store, the party its sub-windows and talent service.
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
        // The smithy goes through closeWindow("smithy-forge") so the challenge source is cancelled
        // too.
        if ("smithy".equals(tag)) {
            closeWindow("smithy-forge");
            tabs.hide("smithy-enchant");
        }
    }
    /**
     * Arena close hides rank and comparison in both managers.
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
        // A second request while playing is ignored.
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
     * Hides the intro, unregisters and disposes it, releases the "cg" assets and tells the guide.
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
     * Module pops wait for a loaded map, no battle loading, no NPC dialog, intro, pending story or
     * achievement.
     */
    private boolean modulePopCanShow() {
        return mapScene.isActive() && !mapScene.isLoading() && !battleScene.loading() && !tabs.isVisible("npc-dialog")
                && !packGate.waiting("npc-dialog") && !introPlaying() && !storyDialogs.pending()
                && bootstrap.achievements().showing() == -1 && !bootstrap.achievements().pending();
    }

    /**
     * Power tips wait for the map, no battle, no guide and a map other than the excluded one.
     */
    private boolean powerTipCanShow() {
        return mapScene.isActive() && !mapScene.isLoading() && !battleScene.loading() && !windows.isVisible("battle")
                && !bootstrap.guide().running() && bootstrap.mapRepository().currentMapId() != POWER_TIP_EXCLUDED_MAP;
    }

    /**
     * Re-added when removed, placed and brought to the front.
     */
    private void showPowerTip(PowerTip tip) {
        if (powerTipPanel.getStage() == null) windowStage.addActor(powerTipPanel);
        powerTipPanel.show(tip);
        placePowerTip();
        powerTipPanel.toFront();
    }

    private void placePowerTip() {
        powerTipPanel.placeInFrame(windowStage.getViewport().getWorldWidth(),
                windowStage.getViewport().getWorldHeight());
    }

    /** Opens the module the power tip points to, then dismisses the tip. */
    private void followPowerTip(HudActions actions, PowerTip tip) {
        // Tips are not followed during a guide.
        if (bootstrap.guide().running()) return;
        switch (PowerTipTexts.door(tip)) {
            case USER_INFO_FIGHT:
                // The fight tab opens unless already showing.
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
        // The popup is delayed FIGHT_SLOTS_DELAY seconds.
        windowStage.addAction(Actions.delay(FIGHT_SLOTS_DELAY, Actions.run(() -> showFightSlots(slots))));
    }

    private void showFightSlots(int slots) {
        if (fightSlotsPopup.getStage() == null) windowStage.addActor(fightSlotsPopup);
        fightSlotsPopup.show(slots);
        fightSlotsPopup.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        fightSlotsPopup.toFront();
    }

    /**
     * Achievement pops also wait for no battle and no module pop.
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
        // During a battle, visible exclusive windows stay and the chapter stays.
        boolean battle = windows.isVisible("battle") || windows.isVisible("battle-result");
        for (String tag : EXCLUSIVE) {
            if (!battle || !windows.isVisible(tag)) closeWindow(tag);
        }
        if (!battle) closeWindow("chapter");
        tabs.hide("npcshop");
        tabs.hide("guild-shop");
        if (module == MODULE_AUTO_PLAY) quickTaskPanel.showTab(true);
    }

    private void closeGuideBook() {
        bootstrap.guideBook().close();
        tabs.hide("guide-book");
    }

    private String selfName() {
        // Empty and 0 when the hero is missing.
        Partner hero = selfPartner();
        return hero == null ? "" : hero.name();
    }

    private int selfLevel() {
        Partner hero = selfPartner();
        return hero == null ? 0 : hero.level();
    }

    /** The player's own hero from the party roster, or null if it is not there. */
    private Partner selfPartner() {
        List<Partner> partners = bootstrap.party().partners();
        for (int index = 0; index < partners.size(); index++) if (partners.get(index).self()) return partners.get(index);
        return null;
    }

    /**
     * GMG close hides all its sub-windows after the service.
     */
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

    /**
     * Auction opens at 0,0 with its onShow callback.
     */
    private void openAuction() {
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
        // With no panel or width, NaN. Example: panel at x 600 on a 2500 HUD gives 300.
        float width = hudStage.width();
        if (!mapButtonPanel.isVisible() || width <= 0) {
            chapterWindow.placeBack(Float.NaN);
            return;
        }
        chapterWindow.placeBack(mapButtonPanel.localToStageCoordinates(
                new Vector2()).x * 1250.0F / width);
    }

    private void placeEnemyInfo(float width, float height) {
        if (windows.isVisible("elite-dungeons")) {
            // Top-aligned with the elite window, shifted right from its left edge.
            enemyInfoWindow.setPosition(
                    Math.round(eliteWindow.getX() + ENEMY_INFO_ON_ELITE_X),
                    Math.round(eliteWindow.getY() + eliteWindow.getHeight() - enemyInfoWindow.getHeight()));
        } else {
            // Outside the elite list enemy info uses centerLikeOriginal.
            enemyInfoWindow.centerLikeOriginal(width, height);
        }
    }

    /** Closes the activity hub. */
    private void closeActivity() {
        bootstrap.activities().close();
        tabs.hide("activity");
    }

    private void joinActivity(int id) {
        // Activities 4 and 7 join the boss, 2 and 3 open protect, 8 grinder, 10 siege, 5 street, 1
        // and 9 CD keys; dungeons block most.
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
        // Other ids show not-ported with the activity name or a fallback.
        ActivityConfig config = bootstrap.gameData().activity(id);
        notPorted(config == null ? "События дня" : config.name());
    }

    /**
     * Rules always open the siege award window regardless of id.
     */
    private void activityRules(int id) {
        closeActivity();
        siegeAwardWindow.open();
        openWindow("siege-award", siegeAwardWindow);
    }



    private void closeHeFu() {
        bootstrap.hefu().close();
        tabs.hide("hefu");
    }

	private void notPorted(String module) {
		// Not-ported goes through the service message bus.
		serviceMessage(module + " — этот модуль ещё не портирован.");
	}

	private void serviceMessage(String text) {
		// Published on the bus rather than shown directly.
		bootstrap.bus().publish(new ServiceMessage(text));
	}

	private void closeUserInfo() {
		bootstrap.userInfo().close();
		tabs.hide("user-info");
	}

	private void closeVip() {
		bootstrap.vip().close();
		tabs.hide("vip");
	}

	/** Открывает модуль, куда ведёт совет Яо. */
	private void openYaoTarget(HudActions actions, YaoPlan.Target target) {
		switch (target) {
			case MAGIC -> actions.showModule("skill", "Магия");
			case STAR_KEYS -> actions.showModule("cloud", "Звёздные ключи");
			case STRENGTHEN -> actions.showModule("strength", "Усиление снаряжения");
			case PAYMENT -> actions.openPayment();
			case VITALITY -> actions.buyVit();
			case ACTIVITY -> actions.openActivity();
			case SAKURA -> actions.showModule("moneyTree", "Сакура");
			case MINE -> actions.showModule("gem", "Кристальная шахта");
			case MAGIC_SHOP -> actions.showModule("catch", "Лавка магокристаллов");
			case TOWER -> actions.showModule("tower", "Райская башня");
			case ARENA -> actions.showModule("sports", "Арена");
			case BOUNTY -> actions.showModule("aoyi", "Награда за голову");
			case GRINDER -> actions.joinGrinder();
		}
	}

	/** Открывает окно, соответствующее строке источника силы. */
	private void openFightSource(int index) {
		// Row 0 is not ported; row 1 opens training if allowed; others open their modules.
		switch (index) {
			case 0 -> notPorted("Уровень персонажа");
			case 1 -> {
				if (requireModule(MODULE_TRAINING)) {
					openWindow("party", partyWindow);
					partyWindow.selectTab(true);
				}
			}
			case 2 -> showSmithy("smithy");
			case 3 -> showSmithy("smithy-enchant");
			case 4 -> showGems("gems");
			case 5 -> showStarKeys();
			case 6 -> openWindow("magic", magicWindow);
			case 7 -> openWindow("pet", petWindow);
			case 8 -> openWindow("institute", magicStudyWindow);
			default -> {
			}
		}
	}

	private void closeDarkWorldWindow() {
		bootstrap.darkWorldStatus().close();
		tabs.hide("darkworld");
	}

	private void closeSailWindow() {
		bootstrap.sail().close();
		tabs.hide("sail");
	}

	/**
	 * Opens the world map in departure mode.
	 */
	private void openWorldMapForDeparture() {
		closeOthers("world-map");
		if (worldMapWindow.hasContinents()) {
			bootstrap.globalMap().requestAccess();
		}
		worldMapWindow.showDeparture();
		worldMapWindow.setPosition(0f, 0f);
		windows.show("world-map", worldMapWindow);
		layoutWindows();
	}

	private void enterDarkWorld() {
		// Keyed confirm so the dark world entry can skip.
		confirm("DARK_WORLD_ENTRY",
				"Войти в Тёмный мир за 5 выносливости?",
				() -> {
					bootstrap.darkWorld().enter();
					closeDarkWorldWindow();
				});
	}

	private void openRelicMerge() {
		closeDarkWorldWindow();
		openWindow("relicmerge", relicMergeWindow);
	}

	private void openLuckyDice() {
		// Disabled or busy forge refuses.
		if (!bootstrap.luckyDice().state().enabled()) {
			return;
		}
		if (namaiForgeWindow != null && namaiForgeWindow.busy()) {
			return;
		}
		closeOthers("luckydice");
		luckyDiceWindow.setPosition(0f, 0f);
		// The show callback passes the avatar, 0 without a self actor, and refreshes.
		windows.show("luckydice", luckyDiceWindow, () -> {
			var self = bootstrap.mapRepository().self();
			luckyDiceWindow.opened(self == null ? 0 : self.avatarId());
			bootstrap.luckyDice().refresh();
		});
	}

	private void openBeerFest() {
		bootstrap.beerFest().open();
		beerFestWindow.opened();
		openWindow("beerfest", beerFestWindow);
	}

	/**
	 * Inherit refusal is alerted first.
	 */
	private void openInherit(Item item) {
		String reason = InheritPlan.openRefusal(bootstrap.party().partners());
		if (reason != null) {
			alert(reason);
			return;
		}
		bootstrap.inherit().reset();
		inheritWindow.open(item);
		openWindow("inherit", inheritWindow);
	}

	private void openClassChange() {
		bootstrap.classChange().open();
		// -1 without a self partner.
		int mageId = -1;
		for (Partner partner : bootstrap.party().partners()) {
			if (partner.self()) {
				mageId = partner.mageId();
				break;
			}
		}
		classChangeWindow.show(mageId);
		openWindow("classchange", classChangeWindow);
	}

	private void openIdentityCard(Item item) {
		int mainMageId = -1;
		for (Partner partner : bootstrap.party().partners()) {
			if (partner.self()) {
				mainMageId = partner.mageId();
				break;
			}
		}
		// The name comes from the actor repository.
		ActorInfo self = bootstrap.actorRepository().selected();
		identityCardWindow.show(item, self == null ? "" : self.name(), mainMageId);
		openWindow("identity-cards", identityCardWindow);
	}

	private void closeAct1() {
		hideAct1("act1-exchange", Act1Screen.EXCHANGE);
		hideAct1("act1-fight", Act1Screen.CHAPTER_FIGHTS);
		hideAct1("act1", Act1Screen.CHAPTER_MAP);
	}

	private void closeTeam() {
		tabs.hide("team");
		bootstrap.team().close();
	}

	/**
	 * Closes each Act 1 screen with its checkpoint.
	 */
	private void hideAct1(String key, Act1Screen checkpoint) {
		bootstrap.act1().close(checkpoint);
		tabs.hide(key);
	}

	private void closeSakura() {
		bootstrap.tree().close();
		tabs.hide("sakura");
	}

	private void raiseBag() {
		openWindow("bag", bagWindow);
	}

	private void showForge() {
		// Forge and runes check modules before switching.
		if (!requireModule(MODULE_MAGIC_FUSION)) {
			return;
		}
		tabs.hide("magic");
		tabs.hide("magic-runes");
		openWindow("magic-forge", forgeWindow);
	}

	private void showRunes() {
		if (!requireModule(MODULE_EDOLAS)) {
			return;
		}
		tabs.hide("magic");
		tabs.hide("magic-forge");
		openWindow("magic-runes", runeWindow);
	}

	private void showMagic() {
		tabs.hide("magic-forge");
		tabs.hide("magic-runes");
		openWindow("magic", magicWindow);
	}

	private void showEdolas() {
		if (requireModule(MODULE_EDOLAS)) {
			bootstrap.act1().open();
		}
	}

	private void showPromotion() {
		// Modules 50 and 51 gate promotion and potential.
		if (requireModule(50)) {
			openWindow("promotion", promotionWindow);
		}
	}

	private void showPotential() {
		if (requireModule(51)) {
			openWindow("potential", potentialWindow);
		}
	}

	/** Обновляет замки вкладок магии, рун и тренировки по открытости модулей. */
	private void refreshProgressionTabs() {
		String forgeLock = moduleLockText(MODULE_MAGIC_FUSION);
		String runeLock = moduleLockText(MODULE_EDOLAS);
		magicWindow.refreshTabLocks(progressionTabGray, forgeLock, runeLock);
		forgeWindow.refreshTabLocks(progressionTabGray, runeLock);
		runeWindow.refreshTabLocks(progressionTabGray, forgeLock);
		partyWindow.refreshTrainingLock(progressionTabGray, moduleLockText(MODULE_TRAINING));
		fameWindow.refreshTabs();
	}

	/** {@code null} ⇒ открыто. */
	private String moduleLockText(int moduleId) {
		// Null means open; next mission name, then game text, then generic.
		if (bootstrap.functions().moduleOpen(moduleId)) {
			return null;
		}
		MissionInfo nextMission = bootstrap.gameData().missionOpeningModule(moduleId);
		if (nextMission != null && !nextMission.name().isEmpty()) {
			return InnPlan.lockedText(nextMission.name());
		}
		String reason = bootstrap.gameData().moduleLockText(moduleId);
		return reason.isEmpty() ? InnPlan.lockedText("") : reason;
	}

	/** Заблокированный модуль показывает причину вместо ничего-не-делания. */
	private boolean requireModule(int moduleId) {
		// Locks alert and return false.
		String lock = moduleLockText(moduleId);
		if (lock == null) {
			return true;
		}
		alert(lock);
		return false;
	}

	/**
	 * Refreshes; absent penalty closes; otherwise auto-open only once, when ready, connected, no
	 * battle, confirm or busy forge.
	 */
	private void refreshTavernPenalty() {
		if (tavernPenaltyWindow == null || tavernPenaltyPanel == null) {
			return;
		}
		tavernPenaltyWindow.refresh();
		tavernPenaltyPanel.restore();
		if (!bootstrap.tavernPenalty().active() && bootstrap.tavernPenalty().request() == null) {
			tabs.hide("tavern-penalty");
			tavernPenaltyShown = false;
			return;
		}
		if (tabs.isVisible("tavern-penalty")) {
			tavernPenaltyWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		}
		if (!tavernPenaltyWorldReady || tavernPenaltyShown || !bootstrap.tavernPenalty().connected()) {
			return;
		}
		if (!bootstrap.tavernPenalty().active() && bootstrap.tavernPenalty().request() == null) {
			return;
		}
		if (windows.isVisible("battle") || windows.isVisible("battle-result")
				|| tabs.isVisible("confirm")
				|| (namaiForgeWindow != null && namaiForgeWindow.busy())) {
			return;
		}
		tavernPenaltyShown = true;
		openWindow("tavern-penalty", tavernPenaltyWindow);
	}

	/** {@code null}, если предмет не относится к снаряжению Намаи. */
	private NamaiForgeTarget namaiForgeTarget(Partner owner, Item item) {
		// Null for non-Namai items or missing owner.
		if (owner == null || item == null || !NamaiEquipment.isNamai(item.itemId())) {
			return null;
		}
		return new NamaiForgeTarget(bootstrap.mapRepository().currentMapId(), owner.roleId(),
				NamaiEquipment.expectedSlot(item.itemId()), item.itemId(), item.level());
	}

	private ForgeTabWindow.Tabs smithyTabs() {
		return new ForgeTabWindow.Tabs() {

			@Override
			public void showStrengthen() {
				showSmithy("smithy");
			}

			@Override
			public void showForge() {
				showSmithy("smithy-forge");
			}

			@Override
			public void showEnchant() {
				showSmithy("smithy-enchant");
			}
		};
	}

	/** Модули кузницы: 9 — усиление, 19 — ковка, 38 — зачарование. */
	private boolean showSmithy(String key) {
		// Sub-windows hide each other; the chosen one opens centered.
		int module = MODULE_STRENGTHEN;
		if ("smithy-forge".equals(key)) {
			module = MODULE_EQUIP_FORGE;
		} else if ("smithy-enchant".equals(key)) {
			module = MODULE_ENCHANT;
		}
		if (!requireModule(module)) {
			return false;
		}
		smithyLast = key;
		if (!"smithy".equals(key)) {
			tabs.hide("smithy");
		}
		if (!"smithy-forge".equals(key)) {
			closeWindow("smithy-forge");
		}
		if (!"smithy-enchant".equals(key)) {
			tabs.hide("smithy-enchant");
		}
		openWindow(key, smithyWindow(key));
		smithyWindow(key).center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		return true;
	}

	private void toggleSmithy() {
		// Any visible smithy window closes all.
		if (tabs.isVisible("smithy") || tabs.isVisible("smithy-forge") || tabs.isVisible("smithy-enchant")) {
			closeWindow("smithy");
		} else {
			showSmithy(smithyLast);
		}
	}

	private boolean showGems(String key) {
		if (!requireModule(MODULE_GEMS)) {
			return false;
		}
		gemsLast = key;
		// Inlay gets onShown; both are centered.
		tabs.hide("gems".equals(key) ? "gems-combine" : "gems");
		PackWindow target = "gems".equals(key) ? gemInlayWindow : gemCombineWindow;
		if (target == gemInlayWindow) {
			gemInlayWindow.onShown();
		}
		openWindow(key, target);
		target.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		return true;
	}

	private void requestAfk() {
		// AFK requests show mandatory confirms in tabs.
		afkEntry.request(new AfkEntry.Host() {

			@Override
			public int mapId() {
				return bootstrap.mapRepository().currentMapId();
			}

			@Override
			public String actorId() {
				return ownActorId();
			}

			@Override
			public boolean confirmationOpen() {
				return tabs.isVisible("confirm") || windows.isVisible("confirm");
			}

			@Override
			public boolean inAlakitasia(int mapId) {
				return GuildHallEntry.inAlakitasia(bootstrap.globalMapRepository().globalMap(1), mapId);
			}

			@Override
			public void confirm(String text, Runnable accept, Runnable reject) {
				ConfirmWindow window = ConfirmWindow.mandatory(uiSkin, text,
						accept, reject, () -> tabs.hide("confirm"));
				tabs.showModal("confirm", window);
				window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
			}

			@Override
			public void send() {
				bootstrap.afk().toggle();
			}
		});
	}

	private void enterGuildHall() {
		enterGuildHall(null);
	}

	private void enterGuildHall(Runnable result) {
		guildHallEntry.request(new GuildHallEntry.Host() {

			@Override
			public GuildHallEntry.State current() {
				// Hall state includes battle or dungeon.
				return new GuildHallEntry.State(bootstrap.mapRepository().currentMapId(), ownActorId(),
						bootstrap.guild().myGuild(),
						windows.isVisible("battle") || bootstrap.chapters().open());
			}

			@Override
			public boolean confirmationOpen() {
				return tabs.isVisible("confirm") || windows.isVisible("confirm");
			}

			@Override
			public boolean inAlakitasia(int mapId) {
				return GuildHallEntry.inAlakitasia(bootstrap.globalMapRepository().globalMap(1), mapId);
			}

			@Override
			public void confirm(String text, Runnable accept, Runnable reject) {
				ConfirmWindow window = ConfirmWindow.mandatory(uiSkin, text,
						accept, reject, () -> tabs.hide("confirm"));
				tabs.showModal("confirm", window);
				window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
			}

			@Override
			public void send() {
				bootstrap.guild().enterHall();
			}

			@Override
			public void onDispatched() {
				if (result != null) {
					result.run();
				}
			}

			@Override
			public void refuse(String text) {
				// Without a guild, refusal shows the list.
				if (bootstrap.guild().myGuild() == null) {
					showGuild("guild-list");
				} else {
					alert(text);
				}
			}
		});
	}

	/**
	 * Boss map hides panels and shows overlay.
	 */
	private void showBossScreen() {
		boolean bossMap = bootstrap.boss().onBossMap();
		if (bossMap) {
			topIconPanel.setVisible(false);
			mapButtonPanel.setVisible(false);
			quickTaskPanel.setVisible(false);
			bossOverlay.show(bootstrap.boss().mapState(), bootstrap.boss().vitals(),
					bootstrap.boss().self(), bootstrap.boss().auto());
		}
		bossOverlay.setVisible(bossMap);
	}

	private void showGrinderScreen() {
		// Grinder hides result, panels, sets role.
		boolean grinderMap = bootstrap.grinder().onGrinderMap();
		grinderResult.setVisible(false);
		if (grinderMap) {
			topIconPanel.setVisible(false);
			functionRowPanel.setVisible(false);
			mapButtonPanel.setVisible(false);
			quickTaskPanel.setVisible(false);
			userInfoPanel.setVisible(false);
			var self = bootstrap.mapRepository().self();
			grinderHud.role(self != null ? self.roleId() : 0);
			grinderHud.show();
		} else {
			grinderHud.reset();
			windows.hide("grinder");
		}
		grinderHud.setVisible(grinderMap);
	}

  private void showSiegeScreen() {
    // Siege hides panels, grays map.
    boolean siege = bootstrap.siege().onSiegeMap();
    if (siege) {
      topIconPanel.setVisible(false);
      functionRowPanel.setVisible(false);
      mapButtonPanel.setVisible(false);
      quickTaskPanel.setVisible(false);
      siegeHud.show();
    } else siegeHud.reset();
    siegeHud.setVisible(siege);
    userInfoPanel.battlefield(siege);
    progressPanel.battlefield(siege);
    mapScene.gray(siegeGray());
  }

  private boolean siegeGray() {
    return bootstrap.siege().onSiegeMap() && bootstrap.siege().deathCdEndsAt() > 0;
  }

  private int selfRoleId() {
    MapActor self = bootstrap.mapRepository().self();
    return self == null ? 0 : self.roleId();
  }

  /**
   * The grinder slot shows one window.
   */
  private void showGrinderWindow(PackWindow window, Runnable refresh) {
    closeOthers("grinder");
    grinderWindowSelection.show(window,
        () -> windows.hide("grinder"),
        () -> {
          refresh.run();
          windows.show("grinder", window, refresh);
        });
  }

  private void grinderStrike(String attackerId, String defenderId) {
    MapActor attacker = bootstrap.mapRepository().find(attackerId);
    MapActor defender = bootstrap.mapRepository().find(defenderId);
    if (attacker == null || defender == null) return;
    // Attacker at x 300, defender 200: attacker faces left.
    boolean attackerRight = attacker.x() > defender.x();
    attacker.facingLeft(attackerRight);
    defender.facingLeft(!attackerRight);
    attacker.strike();
    defender.strike();
  }

  private void grinderDamage(String actorId, long amount) {
    // strikeShown always runs first.
    bootstrap.grinder().strikeShown(actorId);
    MapActor actor = bootstrap.mapRepository().find(actorId);
    if (actor == null || amount <= 0) return;
    mapScene.showDamage(actor.x(), actor.y(), amount);
  }

  private void grinderDied(String actorId) {
    // Own death plays effect 78 and marks seen; others are removed.
    MapActor self = bootstrap.mapRepository().self();
    MapActor dead = self != null && self.actorId().equals(actorId)
        ? self : bootstrap.mapRepository().find(actorId);
    if (dead != null) mapScene.playEffect(78, dead.x(), dead.y());
    if (self != null && self.actorId().equals(actorId)) bootstrap.grinder().deathSeen();
    else bootstrap.mapRepository().removeActor(actorId);
  }

  /**
   * Music only when instance and map exist.
   */
  private void playMapMusic(int instanceId) {
    InstanceInfo instance = bootstrap.gameData().instance(instanceId);
    if (instance != null) playBattleMapMusic(instance.map());
  }

  private void playBattleMapMusic(int mapId) {
    MapConfig map = bootstrap.gameData().map(mapId);
    if (map != null) music.play(map.music());
  }

  /**
   * Map 10000 is the hall; NPCs substituted.
   */
  private void showGuildHall(int mapId) {
    boolean hall = mapId == 10000;
    guildPartyPlate.map(mapId);
    if (hall) {
      topIconPanel.setVisible(false);
      functionRowPanel.setVisible(false);
      mapButtonPanel.setVisible(false);
    }
    guildHallOverlay.setVisible(hall);
    guildHallOverlay.resetHover();
    guildInfoWindow.showHallButton(!hall);
    mapScene.npcSubstitute(hall ? this::hallNpc : null);
    mapScene.midDecoration(hall ? guildHallDecoration : null);
  }

  private MapNpc hallNpc(MapNpc npc) {
    return GuildPlan.hallNpc(npc, bootstrap.guild().myGuild(),
        bootstrap.guild().strongest(), bootstrap.gameData());
  }

  private void showGuild(String key) {
    // Without a guild the list is shown.
    if ("guild".equals(key) && bootstrap.guild().myGuild() == null) key = "guild-list";
    String[] ss = {"guild","guild-list","guild-build"};
    for (int i = 0; i < 3; i++) {
      String other = ss[i];
      if (!other.equals(key)) {
        if ("guild".equals(other)) windows.hide(other); else tabs.hide(other);
      }
    }
    PackWindow window = "guild-list".equals(key) ? guildListWindow
        : "guild-build".equals(key) ? guildBuildWindow : guildInfoWindow;
    if ("guild-list".equals(key)) guildListWindow.onShown();
    else if ("guild-build".equals(key)) guildBuildWindow.onShown();
    else guildInfoWindow.onShown();
    openWindow(key, window);
    if (!"guild".equals(key)) {
      window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }
  }

  private void toggleGuild() {
    // Members enter the hall; else toggle the list.
    if (bootstrap.guild().myGuild() != null) enterGuildHall();
    else if (windows.isVisible("guild") || tabs.isVisible("guild-list")
        || tabs.isVisible("guild-build")) closeWindow("guild");
    else showGuild("guild-list");
  }

  private void toggleGems() {
    if (tabs.isVisible("gems") || tabs.isVisible("gems-combine")) closeWindow("gems");
    else showGems(gemsLast);
  }

  private void toggleElement() {
    if (windows.isVisible("element")) windows.hide("element");
    else showElement();
  }

  private void showElement() {
    closeOthers("element");
    elementWindow.setPosition(0, 0);
    windows.show("element", elementWindow);
  }

  private void showSelectActor() {
    windows.hide("login");
    windows.hide("servers");
    selectActorWindow.setPosition(0, 0);
    windows.show("select-actor", selectActorWindow);
  }

  /**
   * Creation is reset each time.
   */
  private void showCreateActor() {
    createActorWindow.reset();
    createActorWindow.setPosition(0, 0);
    windows.show("create-actor", createActorWindow);
  }

  private void toggleStarKeys() {
    if (windows.isVisible("star-keys")) windows.hide("star-keys");
    else showStarKeys();
  }

  private void showStarKeys() {
    closeOthers("star-keys");
    turntableWindow.setPosition(0, 0);
    windows.show("star-keys", turntableWindow);
  }

  private void confirmOverScreen(String text, Runnable onYes) {
    confirmOverScreen(null, text, onYes);
  }

  private void confirmOverScreen(String key, String text, Runnable onYes) {
    // Null onYes alerts; policy may run immediately.
    if (onYes == null) {
      alert(text);
      return;
    }
    if (!confirmPolicy.asks(key)) {
      onYes.run();
      return;
    }
    ConfirmWindow window = new ConfirmWindow(uiSkin, confirmPolicy, key, text, onYes,
        () -> windows.hide("confirm"));
    windows.showModal("confirm", window);
    window.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
  }

  private ForgeTabWindow smithyWindow(String key) {
    if ("smithy-forge".equals(key)) return equipForgeWindow;
    return "smithy-enchant".equals(key) ? enchantWindow : strengthenWindow;
  }

  /**
   * F10 scene mode, F11 fullscreen or 1250 by 650 window.
   */
  private InputAdapter hotkeys() {
    return new InputAdapter() {
      @Override
      public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.F10) {
          Gdx.app.log("scene", "\u0432\u044b\u0432\u043e\u0434 \u0441\u0446\u0435\u043d\u044b: " + sceneUpscale.nextMode());
          return true;
        }
        if (keycode == Input.Keys.F11) {
          if (displaySettings.supported()) {
            displaySettings.mode(displaySettings.mode() == DisplayMode.WINDOWED
                ? DisplayMode.FULLSCREEN : DisplayMode.WINDOWED);
            hudSettingsWindow.refresh();
          } else if (Gdx.graphics.isFullscreen()) Gdx.graphics.setWindowedMode(1250, 650);
          else Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
          return true;
        }
        return false;
      }
    };
  }

  private void showRegister() {
    windows.hide("login");
    windows.show("register", registerWindow);
    layoutWindows();
  }

  private void showFirstCashGift(int itemId) {
    // A zero item; gifts 100 and 101 pick their texts.
    ItemConfig config = bootstrap.gameData().item(itemId);
    if (config != null) hudEffects.showItems(Collections.singletonList(
        new Item(0, itemId, 1, 0, 0, new int[0], new int[0], 0, config)));
    FirstCashGift mira = bootstrap.gameData().firstCashGift(100);
    FirstCashGift vip4 = bootstrap.gameData().firstCashGift(101);
    bootstrap.chat().addSystemLine(mira != null && itemId == mira.itemId()
        ? "\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f \u0414\u0443\u0448\u0438 \u0421\u0430\u0442\u0430\u043d\u044b \u041c\u0438\u0440\u0430\u0434\u0436\u0435\u0439\u043d, \u043f\u0440\u0435\u0442\u0435\u043d\u0437\u0438\u044f \u0438\u0437 \u0432\u0430\u0448\u0435\u0433\u043e \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430."
        : vip4 != null && itemId == vip4.itemId()
        ? "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043f\u043e\u0434\u0430\u0440\u043e\u043a \u0438\u0437 \u0441\u0432\u043e\u0435\u0433\u043e \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430, \u0435\u0433\u043e \u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0434\u043b\u044f \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f \u041c\u0438\u0440\u044b \u0434\u043e \u0440\u0430\u043d\u0433\u0430 S \u0432 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f."
        : "\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u043e\u0434\u0430\u0440\u043e\u0447\u043d\u044b\u0439 \u043f\u0430\u043a\u0435\u0442 \u00ab\u041f\u0435\u0440\u0432\u043e\u0435 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435\u00bb, \u043f\u0430\u043a\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d \u043d\u0430 \u0432\u0430\u0448 \u043f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u044f\u0449\u0438\u043a!");
  }

  private void openSolarTarget(int bid) {
    // Bid 0 on 32104 enters, positive on 32139 picks difficulty.
    if (bid == 0 && mapScene.currentMapId() == 32104) {
      confirm("\u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u043e\u043f\u0430\u0441\u0442\u044c \u0432 \u043a\u043e\u043c\u043d\u0430\u0442\u0443 \u0441 \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f\u043c\u0438?",
          bootstrap.solarTrials()::enter);
    } else if (bid > 0 && mapScene.currentMapId() == 32139) {
      solarDifficultyWindow = new SolarDifficultyWindow(uiSkin, solarTrialArt, bid,
          mode -> bootstrap.solarTrials().start(bid, mode), this::closeSolarDifficulty);
      windows.showModal("solar-difficulty", solarDifficultyWindow);
      layoutWindows();
    }
  }

  private void leaveSolarTrial() {
    int map = mapScene.currentMapId();
    SolarTrialSnapshot state = bootstrap.solarTrials().stateOnMap();
    // On 32139 or finished, leaves without asking.
    if (map == 32139 || state != null && state.event == 4) {
      bootstrap.solarTrials().leave();
    } else confirmOverScreen("\u0421\u0434\u0430\u0442\u044c\u0441\u044f \u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0437\u0430\u043b \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0439?",
        bootstrap.solarTrials()::leave);
  }

  private void solarTrialNotice(SolarTrialSnapshot notice) {
    // Event 4 stores results except status 2; others alert.
    if (notice.event == 4) {
      if (notice.status == 2) return;
      solarTrialResult = notice;
      showSolarResultAt = System.currentTimeMillis()
          + (notice.trial == 3 && notice.status == 1 ? 720 : 0);
      return;
    }
    switch (notice.status) {
      case 2:
        alert("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u044d\u043d\u0435\u0440\u0433\u0438\u0438 \u0434\u043b\u044f \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f.");
        break;
      case 3:
        alert("\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0441\u0430\u043f\u0451\u0440\u0430.");
        break;
      case 4:
        alert("\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f \u043f\u0438\u0440\u0430\u043c\u0438\u0434\u044b \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b.");
        break;
      default:
        alert("\u0421\u0435\u0439\u0447\u0430\u0441 \u044d\u0442\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e.");
        break;
    }
  }

  private void updateSolarTrials() {
    long now = System.currentTimeMillis();
    bootstrap.solarTrials().update(now);
    SolarMinefield board = bootstrap.solarTrials().field();
    // New board and no loading rebuild the mind window.
    if (board != shownSolarBoard && !mapScene.isLoading()) {
      windows.hide("solar-mind");
      shownSolarBoard = board;
      solarMindWindow = null;
      if (board != null) {
        solarMindWindow = new SolarMindWindow(uiSkin, solarTrialArt,
            bootstrap.solarTrials(), board, this::leaveSolarTrial);
        windows.showModal("solar-mind", solarMindWindow);
        layoutWindows();
      }
    }
    // Results wait for time and no battle.
    if (solarTrialResult != null && now >= showSolarResultAt
        && !windows.isVisible("battle")) {
      int status = solarTrialResult.status;
      solarTrialResult = null;
      alert(status == 0
          ? "\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e. \u041f\u043e\u043b\u0443\u0447\u0435\u043d \u0431\u0430\u0444 \u043d\u0430 6 \u0447\u0430\u0441\u043e\u0432."
          : "\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e.");
    }
  }

  private void closeSolarDifficulty() {
    windows.hide("solar-difficulty");
    solarDifficultyWindow = null;
  }

  private void closeSolarWindows() {
    closeSolarDifficulty();
    windows.hide("solar-mind");
    solarMindWindow = null;
    shownSolarBoard = null;
    solarTrialResult = null;
  }

  /**
   * One alert window, modal, relaid out.
   */
  private void alert(String text) {
    alertWindow.message(text);
    windows.showModal("alert", alertWindow);
    layoutWindows();
  }

  private void confirm(String text, Runnable onYes) {
    confirm(null, text, onYes);
  }

    /** Модальный вопрос с обработчиками «да» и «нет» поверх вкладок. */
    private void confirmOrDecline(String text, Runnable onYes, Runnable onNo) {
      ConfirmWindow w = new ConfirmWindow(uiSkin, text, onYes, onNo, () -> tabs.hide("confirm"));
      tabs.showModal("confirm", w);
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * Keyed confirms in tabs.
     */
    private void confirm(String slot, String text, Runnable onYes) {
      if (onYes == null) {
        alert(text);
        return;
      }
      if (!confirmPolicy.asks(slot)) {
        onYes.run();
        return;
      }
      ConfirmWindow w = new ConfirmWindow(uiSkin, confirmPolicy, slot, text, onYes, () -> tabs.hide("confirm"));
      tabs.showModal("confirm", w);
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * Amount dialogs are modal in tabs.
     */
    private void amount(String title, long max, AmountWindow.Result onOk) {
      AmountWindow w = new AmountWindow(uiSkin, title, max, onOk, () -> tabs.hide("amount"));
      tabs.showModal("amount", w);
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * Windows are centered on their stages.
     */
    private void layoutWindows() {
      float ww = windowStage.getViewport().getWorldWidth();
      float wh = windowStage.getViewport().getWorldHeight();
      if (solarDifficultyWindow != null) solarDifficultyWindow.center(ww, wh);
      if (solarMindWindow != null) solarMindWindow.center(ww, wh);
      loginWindow.center(ww, wh);
      registerWindow.center(ww, wh);
      serverListWindow.center(ww, wh);
      alertWindow.center(ww, wh);
      roadSignWindow.center(ww, wh);
      achievementPopView.center(ww, wh);
      fightSlotsPopup.center(ww, wh);
      placePowerTip();
      placeChapterBack();
      eliteWindow.center(ww, wh);
      placeEnemyInfo(ww, wh);
      sweepWindow.center(ww, wh);
      battleResultWindow.center(ww, wh);
      battleDefeatWindow.center(ww, wh);
      challengeDuelCaption.setBounds((ww - 750f) / 2f, wh - 34f, 750f, 28f);
      gmgTeamsWindow.center(ww, wh);
      gmgOpponentWindow.center(ww, wh);
      gmgRankWindow.center(ww, wh);
      gmgShopWindow.center(ww, wh);
      gmgRewardWindow.center(ww, wh);
      arenaRankScreen.center(ww, wh);
      grinderListWindow.center(ww, wh);
      grinderFightsWindow.center(ww, wh);
      grinderComboWindow.center(ww, wh);
      if (windows.isVisible("fight-compare")) fightCompareWindow.center(ww, wh);
      Actor cq = windows.window("confirm");
      // Confirm in windows is centered too.
      if (cq instanceof TabWindow t) t.center(ww, wh);
      if (otherPlayerWindow != null && otherPlayerWindow.getStage() != null)
        otherPlayerWindow.setPosition(
            Math.max(0f, Math.min(350f, ww - otherPlayerWindow.getWidth())),
            Math.max(0f, wh - 10f - otherPlayerWindow.getHeight()));
      float tw = tabStage.getViewport().getWorldWidth();
      float th = tabStage.getViewport().getWorldHeight();
      magicWindow.center(tw, th);
      forgeWindow.center(tw, th);
      runeWindow.center(tw, th);
      attributeWindow.center(tw, th);
      mainCharacterTraitsWindow.center(tw, th);
      journalWindow.center(tw, th);
      fameWindow.center(tw, th);
      achievementWindow.center(tw, th);
      promotionWindow.center(tw, th);
      potentialWindow.center(tw, th);
      shopWindow.center(tw, th);
      petWindow.center(tw, th);
      layoutWindow.center(tw, th);
      talentStudyWindow.center(tw, th);
      strengthenWindow.center(tw, th);
      equipForgeWindow.center(tw, th);
      enchantWindow.center(tw, th);
      gemInlayWindow.center(tw, th);
      gemCombineWindow.center(tw, th);
      mailWindow.center(tw, th);
      mineWindow.center(tw, th);
      magicShopWindow.center(tw, th);
      magicStudyWindow.center(tw, th);
      teamWindow.center(tw, th);
      sakuraWindow.center(tw, th);
      farmWindow.center(tw, th);
      dragonWindow.center(tw, th);
      rankScreen.center(tw, th);
      hallOfFameWindow.center(tw, th);
      crystalShopWindow.center(tw, th);
      guideBookWindow.center(tw, th);
      noticeWindow.center(tw, th);
      hudSettingsWindow.center(tw, th);
      onlineGiftWindow.center(tw, th);
      sportAwardWindow.center(tw, th);
      signWindow.center(tw, th);
      firstCashWindow.center(tw, th);
      firstCashMiraWindow.center(tw, th);
      firstCashVip4Window.center(tw, th);
      hefuWindow.center(tw, th);
      darkWorldWindow.center(tw, th);
      sailWindow.center(tw, th);
      caravanWindow.center(tw, th);
      mineMachineWindow.center(tw, th);
      manacatWindow.center(tw, th);
      namaiForgeWindow.center(tw, th);
      tavernPenaltyWindow.center(tw, th);
      relicMergeWindow.center(tw, th);
      fishingWindow.center(tw, th);
      classChangeWindow.center(tw, th);
      identityCardWindow.center(tw, th);
      halloweenWindow.center(tw, th);
      inheritWindow.center(tw, th);
      beerFestWindow.center(tw, th);
      activityWindow.center(tw, th);
      cdKeyWindow.center(tw, th);
      siegeAwardWindow.center(tw, th);
      yaoWindow.center(tw, th);
      wheelWindow.center(tw, th);
      vipWindow.center(tw, th);
      userInfoWindow.center(tw, th);
      hoardWindow.center(tw, th);
      cashGiftWindow.center(tw, th);
      flowerWindow.center(tw, th);
      flowerRecordWindow.center(tw, th);
      gardenWindow.center(tw, th);
      gardenShopWindow.center(tw, th);
      openServerWindow.center(tw, th);
      levelRaceWindow.center(tw, th);
      rechargeGiftWindow.center(tw, th);
      fightRankWindow.center(tw, th);
      act1Window.center(tw, th);
      act1FightWindow.center(tw, th);
      stoneExchangeWindow.center(tw, th);
      bountyWindow.center(tw, th);
      if (!windows.isVisible("fight-compare")) fightCompareWindow.center(tw, th);
      guildListWindow.center(tw, th);
      guildBuildWindow.center(tw, th);
      labaWindow.center(tw, th);
      guildWelfareWindow.center(tw, th);
      guildPartyWindow.center(tw, th);
      guildBuffWindow.center(tw, th);
      guildContributeWindow.center(tw, th);
      guildUpgradeWindow.center(tw, th);
      dialogWindow.center(tw, th);
      centerQuestion("confirm", tw, th);
      centerQuestion("amount", tw, th);
      tabs.layoutRow();
      // правый край, центр по вертикали.
      friendWindow.setPosition(tw - friendWindow.getWidth() - 8f, Math.round((th - friendWindow.getHeight()) * 0.5f));
    }

    private void centerQuestion(String slot, float w, float h) {
      Actor a = tabs.window(slot);
      if (a instanceof TabWindow tw) tw.center(w, h);
    }

    @Override
    public void resize(int width, int height) {
      // Viewports updated, scale forced.
      mapViewport.update(width, height, true);
      chapterStage.getViewport().update(width, height, true);
      config.viewportWidth = width;
      config.viewportHeight = height;
      refreshUiScale(true);
    }

    /** Applies the interface scale setting to every layer of scalable UI; skips work when nothing changed unless forced. */
    private void refreshUiScale(boolean event) {
        float setting = hudScaleSetting.scale(HudScalePart.INTERFACE);
        boolean compactLogicalFrame = config.uiMode == UiMode.MOBILE;
        float tabSpace = compactLogicalFrame ? mapViewport.getWorldWidth() : mapViewport.getScreenWidth();
        float tabViewportHeight = compactLogicalFrame ? mapViewport.getWorldHeight() : mapViewport.getScreenHeight();
        float tabScale = UiScaleGeometry.fit(
                setting, tabSpace, tabViewportHeight, tabs.requiredWidth(), tabs.requiredHeight());
        float windowScale = UiScaleGeometry.fit(
                setting, mapViewport.getWorldWidth(), mapViewport.getWorldHeight(), windows.requiredWidth(), windows.requiredHeight());
        // Unchanged scales skip work unless forced.
        if (!event && setting == appliedInterfaceScale && windowScale == appliedWindowScale && tabScale == appliedTabScale) return;
        appliedInterfaceScale = setting;
        appliedWindowScale = windowScale;
        appliedTabScale = tabScale;
        HudTooltip.manager().hideAll();
        windowStage.bindTo(mapViewport, windowScale);
        hudStage.bindTo(mapViewport);
        // Tabs use the logical frame on mobile and the screen frame otherwise.
        HudStage.bindToFrame(tabStage.getViewport(), mapViewport, compactLogicalFrame, tabScale);
        guideOverlay.resize(mapViewport, compactLogicalFrame, setting);
        windows.resize(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        tabs.resize(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
        packGate.resize(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        battleScene.uiScale(setting);
        chapterWindow.uiScale(setting);
        loadingScreen.uiScale(setting);
        layoutWindows();
    }

    public void updateLogic(float delta) {
        if (canoeScene != null) canoeScene.update();
        // Stops after the connection ended.
        if (bootstrap == null || connectionEnded) return;

        bootstrap.update(delta);
        titleRelicWeather.advance(delta);
    }

    @Override
    public void render() {
        // Deltas are capped at 0.1 seconds.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        updateLogic(dt);
        // Ended sessions only show the message.
        if (connectionEnded) {
            ScreenUtils.clear(0f, 0f, 0f, 1f);
            loadingScreen.showMessage("Связь потеряна. Обновите страницу.");
            loadingScreen.act(dt);
            loadingScreen.draw(batch, mapViewport);
            return;
        }

        updatePresentation(dt);
        drawFrame(dt);
    }

    /** Per-frame updates before drawing: notification pumps, story dialogs, pack gate, assets, UI scale, loading screen and hover. */
    private void updatePresentation(float dt) {
        updateSolarTrials();
        // Fishing spots load once.
        if (!fishingSpotsLoaded && assetSource.fileReady("continent/fishing-spots.json")) {
            bootstrap.fishing().configure(JsonFishingSpots.load(Gdx.files.internal("continent/fishing-spots.json")));
            fishingSpotsLoaded = true;
        }
        bootstrap.achievements().pump(achievementPopCanShow());
        bootstrap.modulePop().pump(modulePopCanShow());
        bootstrap.powerTips().pump(powerTipCanShow());
        storyDialogs.pump();
        packGate.act(dt);
        assets.update();
        refreshUiScale(false);

        // Connecting, map loading, battle loading, or hide.
        if (sessionConnecting) {
            loadingScreen.showMessage("Подключение к серверу…");
        } else if (mapScene.isLoading()) {
            loadingScreen.show();
            loadingScreen.progress(mapScene.loadedSteps(), mapScene.totalSteps());
        } else if (battleScene.loading()) {
            loadingScreen.show();
            loadingScreen.progress(battleScene.loadedTracks(), battleScene.totalTracks());
        } else {
            loadingScreen.hide();
        }
        loadingScreen.act(dt);
        guideOverlay.act(dt);
        mapInput.refreshHover(Gdx.input.getX(), Gdx.input.getY());
    }

    /** Draws the map scene, the UI stages and the loading screen on top, then advances map and music. */
    private void drawFrame(float dt) {
        // Later layers draw on top.
        ScreenUtils.clear(0f, 0f, 0f, 1f);

        if (mapScene.isActive()) {
            sceneUpscale.begin(mapScene.viewWidth(), mapScene.viewHeight());
            mapScene.render(batch, dt);
            sceneUpscale.end(mapViewport);
            sceneUpscale.dark(mapScene.darkAmount());
            boolean darkRelic = bootstrap.darkWorld().dark();
            sceneUpscale.relicColor(titleRelicWeather.multiplier(darkRelic), titleRelicWeather.offset(darkRelic));
            sceneUpscale.draw(batch, mapViewport, loadingScreen.blur());
        }

        chapterStage.act(dt);
        applyFontTree(chapterStage);
        chapterStage.draw();

        hudStage.coverBase(chapterLayer.anyVisible());
        hudStage.act(dt);
        hudStage.applyFonts(uiFonts);
        guideOverlay.applyFonts(uiFonts);
        hudStage.draw();
        guideOverlay.drawBottom();
        tabStage.act(dt);
        applyFontTree(tabStage);
        tabStage.draw();
        windowStage.act(dt);
        applyFontTree(windowStage);
        windowStage.draw();
        hudStage.drawTop();
        guideOverlay.drawTop();

        loadingScreen.draw(batch, mapViewport);
        canoeScene.render(batch, dt);
        mapScene.update(dt);
        music.update(dt);
    }

    @Override
    public void pause() {
        // Pausing cancels feeding and hover.
        if (petWindow != null) petWindow.cancelSilverFeeding();
        if (mapInput != null) mapInput.clearHover();
    }

    /** A battle is a solar trial wave when a non-role defender has mage id 200046. */
    private static boolean solarWave(BattleLog log) {
        // Solar waves have mage id 200046.
        for (BattleFighter enemy : log.defenders())
            if (!enemy.role() && enemy.mageId() == 200046) return true;
        return false;
    }

    private Runnable battleCompletion(BattleLog completed) {
        // postRunnable defers; stale battles are ignored.
        return () -> Gdx.app.postRunnable(() -> {
            if (bootstrap.battles().battle() != completed) return;
            if (solarWave(completed)) {
                bootstrap.battles().closeBattle();
                return;
            }
            if (bootstrap.challenge().continueAfterScreen(completed)
                    || bootstrap.team().continueAfterScreen()) return;
            bootstrap.battles().onBattlePlayed();
        });
    }

    @Override
    public void dispose() {
        // Windows before their skin, stages before batch, bootstrap last.
        if (solarTrialArt != null) solarTrialArt.dispose();
        if (canoeScene != null) canoeScene.dispose();
        if (challengeWindow != null) challengeWindow.dispose();
        if (mapInput != null) mapInput.dispose();
        if (music != null) music.dispose();
        if (uiFonts != null) uiFonts.dispose();
        if (mapScene != null) mapScene.dispose();
        if (sceneUpscale != null) sceneUpscale.dispose();
        if (loadingFrames != null) loadingFrames.dispose();
        if (hudEffects != null) hudEffects.dispose();
        if (guideOverlay != null) guideOverlay.dispose();
        if (introView != null) { introView.dispose(); introView = null; }
        if (topIconPanel != null) topIconPanel.dispose();
        if (functionRowPanel != null) functionRowPanel.dispose();
        if (mapButtonPanel != null) mapButtonPanel.dispose();
        if (chatPanel != null) chatPanel.dispose();
        if (sakuraWindow != null) sakuraWindow.dispose();
        if (fameWindow != null) fameWindow.dispose();
        if (progressionTabGray != null) progressionTabGray.dispose();
        if (firstCashMiraWindow != null) firstCashMiraWindow.dispose();
        if (firstCashVip4Window != null) firstCashVip4Window.dispose();
        if (promotionWindow != null) promotionWindow.dispose();
        if (potentialWindow != null) potentialWindow.dispose();
        if (petWindow != null) petWindow.dispose();
        if (towerFloorsScreen != null) towerFloorsScreen.dispose();
        if (streetScreen != null) streetScreen.dispose();
        if (gmgScreen != null) gmgScreen.dispose();
        if (arenaScreen != null) arenaScreen.dispose();
        if (innScreen != null) innScreen.dispose();
        if (chapterWindow != null) chapterWindow.dispose();
        if (groupRunOverlay != null) groupRunOverlay.dispose();
        if (hallOfFameWindow != null) hallOfFameWindow.dispose();
        if (enemyInfoWindow != null) enemyInfoWindow.dispose();
        if (battleScene != null) battleScene.dispose();
        if (battleResultWindow != null) battleResultWindow.dispose();
        if (battleDefeatWindow != null) battleDefeatWindow.dispose();
        if (worldMapWindow != null) worldMapWindow.dispose();
        if (elementWindow != null) elementWindow.dispose();
        if (selectActorWindow != null) selectActorWindow.dispose();
        if (hudStage != null) hudStage.dispose();
        if (tabStage != null) tabStage.dispose();
        if (modulePopView != null) {
            modulePopView.release();
        }
        if (windowStage != null) windowStage.dispose();
        if (chapterStage != null) chapterStage.dispose();
        if (batch != null) batch.dispose();
        if (assets != null) assets.dispose();
        if (partyWindow != null) partyWindow.dispose();
        if (talentStudyWindow != null) talentStudyWindow.dispose();
        if (manacatWindow != null) manacatWindow.dispose();
        if (dialogWindow != null) dialogWindow.dispose();
        if (userInfoWindow != null) userInfoWindow.dispose();
        if (uiSkin != null) {
            if (namaiForgeWindow != null) namaiForgeWindow.dispose();
            if (fishingWindow != null) fishingWindow.dispose();
            if (luckyDiceWindow != null) luckyDiceWindow.dispose();
            uiSkin.dispose();
        }
        if (bootstrap != null) bootstrap.dispose();
    }
}
