package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.panel.AfkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.BroadcastBar;
import ru.mibevex.ft.adapters.ui.hud.panel.DarkPanel;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementPopView;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementWindow;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityWindow;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.boss.BossOverlay;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.caravan.CaravanWindow;
import ru.mibevex.ft.adapters.ui.module.challenge.ChallengeWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.adapters.ui.module.chat.ChatLootText;
import ru.mibevex.ft.adapters.ui.module.chat.ChatPanel;
import ru.mibevex.ft.adapters.ui.module.classchange.ClassChangeWindow;
import ru.mibevex.ft.adapters.ui.module.continent.ContinentEnemyInfoPanel;
import ru.mibevex.ft.adapters.ui.module.crystalshop.CrystalShopWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.DarkWorldWindow;
import ru.mibevex.ft.adapters.ui.module.dragon.DragonWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1FightWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1Window;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.farm.FarmWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashMiraWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashWindow;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerRecordWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.friend.FriendWindow;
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
import ru.mibevex.ft.adapters.ui.module.guild.GuildInfoWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyPlate;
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
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magicshop.MagicShopWindow;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.npc.SettlementText;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.FightRankWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.LevelRaceWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.module.sail.SailText;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeHud;
import ru.mibevex.ft.adapters.ui.module.task.JournalWindow;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.GroupRunOverlay;
import ru.mibevex.ft.adapters.ui.module.traits.MainCharacterTraitsWindow;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.RoadSignText;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.platform.CaravanPendingStore;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.ManacatPendingStore;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SiegeStructure;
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
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.initClient.ClientBootstrap;

/** Точка сборки клиента: окна и сцены. */
public class FtGame extends ApplicationAdapter {
    private AchievementPopView achievementPopView;
    private AchievementWindow achievementWindow;
    /**
     * Set once act1 state has been requested for the current actor. ActorSelected clears it, so
     * each selected actor asks again.
     */
    private boolean act1Asked;
    private Act1FightWindow act1FightWindow;
    private Act1Window act1Window;
    private ActivityWindow activityWindow;
    private AfkPanel afkPanel;
    private ArenaRankScreen arenaRankScreen;
    private ArenaScreen arenaScreen;
    private AttributeWindow attributeWindow;
    private AuctionScreen auctionScreen;
    private BagWindow bagWindow;
    private BattleDefeatWindow battleDefeatWindow;
    private BattleResultWindow battleResultWindow;
    private BattleScene battleScene;
    private BeerFestWindow beerFestWindow;
    private BlueFlamePendingStore blueFlamePendingStore;
    private ClientBootstrap bootstrap;
    private BossOverlay bossOverlay;
    private BountyWindow bountyWindow;
    private BroadcastBar broadcastBar;
    private CaravanPendingStore caravanPendingStore;
    private CaravanWindow caravanWindow;
    private CashGiftWindow cashGiftWindow;
    private Label challengeDuelCaption;
    private ChallengePendingStore challengePendingStore;
    private ChallengeWindow challengeWindow;
    /**
     * A separate window manager that holds only the chapter window. Chapter visibility is checked
     * and toggled here, not through windows.
     */
    private WindowManager chapterLayer;
    private ChapterWindow chapterWindow;
    private ChatPanel chatPanel;
    private ClassChangeWindow classChangeWindow;
    /**
     * Set by the first ConnectionFailed handled while connectionFailureHandler is non-null. Later
     * failures then return early without a second teardown.
     */
    private boolean connectionEnded;
    /**
     * When non-null, a connection failure disposes the bootstrap and passes the reason here
     * instead of returning to the login window.
     */
    private Consumer<String> connectionFailureHandler;
    private ContinentEnemyInfoPanel continentEnemyInfoPanel;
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
    private FirstCashMiraWindow firstCashMiraWindow;
    /**
     * A second FirstCashMiraWindow instance, used for every FirstCashScreen other than FIRST and
     * SECOND.
     */
    private FirstCashMiraWindow firstCashVip4Window;
    private FirstCashWindow firstCashWindow;
    private FishingWindow fishingWindow;
    private FlowerRecordWindow flowerRecordWindow;
    private FlowerWindow flowerWindow;
    private ForgeWindow forgeWindow;
    private FriendWindow friendWindow;
    private GardenShopWindow gardenShopWindow;
    private GardenWindow gardenWindow;
    private GemCombineWindow gemCombineWindow;
    private GemInlayWindow gemInlayWindow;
    /**
     * Set once gmg state has been requested for the current actor. ActorSelected clears it
     * together with act1Asked.
     */
    private boolean gmgAsked;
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
    private GuildBuffWindow guildBuffWindow;
    private GuildBuildWindow guildBuildWindow;
    private GuildContributeWindow guildContributeWindow;
    private GuildInfoWindow guildInfoWindow;
    private GuildListWindow guildListWindow;
    private GuildPartyPlate guildPartyPlate;
    private GuildShopWindow guildShopWindow;
    private GuildUpgradeWindow guildUpgradeWindow;
    private GuildWelfareWindow guildWelfareWindow;
    private HallOfFameWindow hallOfFameWindow;
    private HalloweenPendingStore halloweenPendingStore;
    private HalloweenWindow halloweenWindow;
    private HeFuWindow hefuWindow;
    private HoardWindow hoardWindow;
    private HudEffects hudEffects;
    private HudStage hudStage;
    private IdentityCardWindow identityCardWindow;
    private InheritWindow inheritWindow;
    private InnScreen innScreen;
    private JournalWindow journalWindow;
    private LabaWindow labaWindow;
    private LayoutWindow layoutWindow;
    private LevelAwardPanel levelAwardPanel;
    private LevelRaceWindow levelRaceWindow;
    private LoginWindow loginWindow;
    private LuckyDiceWindow luckyDiceWindow;
    private MagicShopWindow magicShopWindow;
    private MagicStudyWindow magicStudyWindow;
    private MagicWindow magicWindow;
    private MailWindow mailWindow;
    private MainCharacterTraitsWindow mainCharacterTraitsWindow;
    private ManacatPendingStore manacatPendingStore;
    private ManacatWindow manacatWindow;

    /** Подписывает окна, панели и сцены на события шины клиента. */
    private void subscribe() {
        // The server list replaces the login and register windows. layoutWindows runs after show,
        // so the new window gets positioned.
        bootstrap.bus().subscribe(ServerListReceived.class, event -> {
            windows.hide("login");
            windows.hide("register");
            serverListWindow.update(event.servers());
            windows.show("servers", serverListWindow);
            layoutWindows();
        });
        // Every guild view is refreshed here, whether the actor joined, left or the guild data
        // changed.
        bootstrap.bus().subscribe(GuildChanged.class, event -> {
            guildHallEntry.membershipChanged(event.guild());
            guildInfoWindow.refresh();
            guildListWindow.refresh();
            guildWelfareWindow.refresh();
            guildBuffWindow.refresh();
            userInfoPanel.refreshGuildBuffs();
            guildContributeWindow.refresh();
            guildUpgradeWindow.refresh();
            // A null guild means the actor has none, and an empty name is shown.
            userInfoWindow.showGuild(event.guild() == null ? "" : event.guild().name());
            guildShopWindow.refreshGuild();
            // Without a guild the guild shop tab closes, and an open guild window switches to the
            // guild list.
            if (event.guild() == null) {
                tabs.hide("guild-shop");
            }
            if (event.guild() == null && windows.isVisible("guild")) {
                showGuild("guild-list");
            }
        });
        bootstrap.bus().subscribe(GuildReputationChanged.class, event -> guildInfoWindow.refreshReputation());
        bootstrap.bus().subscribe(GuildListChanged.class, event -> guildListWindow.refresh());
        // Centering uses the tab stage viewport and runs after openWindow. onShown runs last, once
        // the window is placed.
        bootstrap.bus().subscribe(LabaOpened.class, event -> {
            openWindow("laba", labaWindow);
            labaWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
            labaWindow.onShown();
        });
        bootstrap.bus().subscribe(LabaResultArrived.class, event -> labaWindow.show(event.result()));
        bootstrap.bus().subscribe(GuildWelfareOpened.class, event -> {
            // Filled from the stored welfare state before opening, so it does not wait for a
            // GuildWelfareChanged.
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
        bootstrap.bus().subscribe(GuildHallPeopleChanged.class, event -> {
            // Hall NPCs are substituted only while the current map id is 10000. On any other map
            // the event is ignored.
            if (bootstrap.mapRepository().currentMapId() == 10000) {
                mapScene.npcSubstitute(this::hallNpc);
            }
        });
        bootstrap.bus().subscribe(ServerNotice.class, event -> alert(event.text()));
        bootstrap.bus().subscribe(ChatLinesChanged.class, event -> chatPanel.refresh());
        bootstrap.bus().subscribe(ChatTrumpetShown.class, event -> chatPanel.showTrumpet(event.line()));
        bootstrap.bus().subscribe(ChatWhisperTargetChanged.class, event -> chatPanel.showWhisperTarget());
        bootstrap.bus().subscribe(ChatBugleMissing.class, event -> {
            // A missing item config falls back to a fixed name. Answering yes opens the shop
            // through toggleShop.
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
            // Read before disconnected() is called, so the branch below uses the identity state as
            // it stood when the connection dropped.
            boolean identityPending = bootstrap.identityCards().unresolved()
                    || bootstrap.identityCards().reconnectRequired();
            bootstrap.identityCards().disconnected();
            // With an external handler the client tears down in this order: dispose, hide login,
            // detach input, then hand over the reason.
            if (connectionFailureHandler != null) {
                // A second or later failure returns here, so dispose and the handler run at most
                // once while connectionEnded stays true.
                if (connectionEnded) {
                    return;
                }
                connectionEnded = true;
                bootstrap.dispose();
                windows.hide("login");
                // Input is detached before the handler runs, so no stage keeps receiving events
                // after the bootstrap is disposed.
                Gdx.input.setInputProcessor(null);
                connectionFailureHandler.accept(event.reason());
                return;
            }
            // Without a handler, a pending identity check shows only the identity message. The
            // failure text and login window are skipped.
            if (identityPending) {
                alert(bootstrap.identityCards().message());
                return;
            }
            // After a class change, the failure is silent: no message and no login window.
            if (bootstrap.classChange().changed()) {
                return;
            }
            String message = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c: "
                    + event.reason();
            // The full reason goes to the service message. The login window gets only the short
            // text.
            serviceMessage(message);
            loginWindow.message("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c.");
            windows.show("login", loginWindow);
            layoutWindows();
        });
        bootstrap.bus().subscribe(GameServerConnecting.class, event -> {
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            // Tavern penalty state is reset for each server connection. MapEntered sets
            // tavernPenaltyWorldReady again.
            tavernPenaltyShown = false;
            tavernPenaltyWorldReady = false;
            tabs.hide("tavern-penalty");
            // Stores get a null key here because no actor is selected yet. ActorSelected later
            // sets a key per actor.
            bootstrap.tavernPenalty().configureStore(tavernPenaltyPendingStore, null);
            bootstrap.halloween().configureStore(halloweenPendingStore, null);
            // The key is the game URL and the port joined by "|". For a URL U and port 7001 this
            // gives U + "|7001", and ActorSelected appends "|" and the actor id.
            namaiForgeEndpoint = config.gameUrl(event.server().port()) + "|" + event.server().port();
            bootstrap.caravan().configureStore(caravanPendingStore, null);
            bootstrap.namaiForge().configureStore(namaiForgePendingStore, null);
            bootstrap.blueFlame().configureStore(blueFlamePendingStore, null);
            bootstrap.talentStudy().configureStore(talentStudyPendingStore, null);
            windows.hide("servers");
            // Handoff sessions skip the connecting text. Login stays hidden, and sessionConnecting
            // holds until ActorListReceived clears it.
            if (connectionFailureHandler != null && config.handoff.isPresent()) {
                sessionConnecting = true;
                windows.hide("login");
                return;
            }
            String name = event.server().name();
            // An empty server name gives the generic text. Otherwise the text includes the name.
            loginWindow.message(name.isEmpty()
                    ? "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443\u2026"
                    : "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443 "
                    + name + "\u2026");
            windows.show("login", loginWindow);
            layoutWindows();
        });
        bootstrap.bus().subscribe(ActorListReceived.class, event -> {
            // The actor list ends the handoff connecting phase.
            sessionConnecting = false;
            selectActorWindow.show(event.actors());
            // A non-empty list closes create-actor. With an empty list, an open create-actor
            // window stays and select-actor is not shown over it.
            if (!event.isEmpty()) {
                windows.hide("create-actor");
            }
            if (!windows.isVisible("create-actor")) {
                showSelectActor();
            }
        });
        bootstrap.bus().subscribe(ActorSelected.class, event -> {
            // Stores false for DARK_WORLD_ENTRY in the confirm policy on every actor selection.
            confirmPolicy.remember("DARK_WORLD_ENTRY", false);
            bootstrap.canoe().reset();
            guildHallEntry.invalidate();
            afkEntry.invalidate();
            // Each pending store is keyed by endpoint plus actor id, e.g. U + "|7001" and actor 42
            // give U + "|7001|42". Each actor on each server gets its own key.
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
            // Chat, dark world, afk and tree modules learn the own actor id before any later event
            // for this actor arrives.
            bootstrap.chat().setOwnActor(event.actor().id(), event.actor().name());
            bootstrap.darkWorld().setOwnActor(event.actor().id());
            bootstrap.afk().setOwnActor(event.actor().id());
            bootstrap.tree().setOwnActor(event.actor().id());
            sakuraWindow.showOwner(event.actor().name(), event.actor().roleId());
            // Cleared so the first TopIconsChanged for this actor requests act1 and gmg state
            // again.
            act1Asked = false;
            gmgAsked = false;
            // All pre-game windows close once an actor is chosen.
            windows.hide("login");
            windows.hide("servers");
            windows.hide("create-actor");
            windows.hide("select-actor");
            userInfoPanel.show(event.actor());
            progressPanel.show(event.actor().level());
            worldMapWindow.showRole(event.actor().roleId());
        });
        bootstrap.bus().subscribe(GlobalMapAccessChanged.class, event -> {
            // Passes a method reference, so the map scene asks the global map for sign
            // availability each time instead of taking a copy.
            mapScene.roadSignAccess(bootstrap.globalMap()::availableSign);
            worldMapWindow.showAccess();
        });
        bootstrap.bus().subscribe(ChapterOpened.class, event -> {
            // Other windows close first. The chapter goes to chapterLayer at the origin, and
            // placeChapterBack runs after it is shown.
            closeOthers("chapter");
            chapterWindow.show(event.mapId());
            chapterWindow.setPosition(0.0F, 0.0F);
            chapterLayer.show("chapter", chapterWindow);
            placeChapterBack();
            MapConfig chapterMap = bootstrap.gameData().map(event.mapId());
            // The map title changes only when the chapter map has config. Otherwise the previous
            // title stays.
            if (chapterMap != null) {
                mapButtonPanel.showMap(chapterMap.name());
            }
            chatPanel.unfocusInput();
        });
        bootstrap.bus().subscribe(ChapterClosed.class, event -> {
            // Hides every window a chapter can open on the main layer before closing the chapter
            // itself.
            windows.hide("enemy-info");
            windows.hide("sweep");
            windows.hide("battle-result");
            windows.hide("battle");
            chapterLayer.hide("chapter");
            chapterWindow.close();
            MapConfig town = bootstrap.gameData().map(bootstrap.mapRepository().currentMapId());
            // The title falls back to the current town, or to empty text when that map has no
            // config.
            mapButtonPanel.showMap(town == null ? "" : town.name());
            // The battle is closed only if one is still open.
            if (bootstrap.battles().battle() != null) {
                bootstrap.battles().closeBattle();
            }
        });
        bootstrap.bus().subscribe(EnemyInfoShown.class, event -> {
            // Sweep is hidden before enemy info opens, and enemy info is placed before it is
            // shown.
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
        bootstrap.bus().subscribe(TowerFloorsOpened.class, event -> {
            // The floors and room screens exclude each other: opening one hides the other.
            closeOthers("tower");
            windows.hide("tower-room");
            towerFloorsScreen.show(bootstrap.tower().state());
            towerFloorsScreen.setPosition(0.0F, 0.0F);
            windows.show("tower", towerFloorsScreen);
        });
        bootstrap.bus().subscribe(ArenaOpened.class, event -> {
            // Every arena section is filled from current state before the screen is shown.
            closeOthers("arena");
            arenaScreen.refresh(bootstrap.arena().state());
            arenaScreen.showChampion(bootstrap.arena().champion());
            arenaScreen.showParty(bootstrap.party().partners());
            arenaScreen.showRecords(bootstrap.arena().records());
            arenaScreen.setPosition(0.0F, 0.0F);
            windows.show("arena", arenaScreen);
        });
        bootstrap.bus().subscribe(ArenaStateChanged.class, event -> {
            // State changes apply only while the arena is visible. ArenaOpened reloads the state
            // on every opening.
            if (windows.isVisible("arena")) {
                arenaScreen.refresh(event.state());
            }
        });
        bootstrap.bus().subscribe(ArenaChampionChanged.class, event -> arenaScreen.showChampion(event.champion()));
        bootstrap.bus().subscribe(ArenaRecordsChanged.class, event -> arenaScreen.showRecords(event.records()));
        bootstrap.bus().subscribe(InnOpened.class, event -> {
            // open() runs after all inn sections are filled and before the screen is shown.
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
        bootstrap.bus().subscribe(GmgOpened.class, event -> {
            // Filled from current gmg state on opening. GmgStateChanged later updates it only
            // while it is visible.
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
        bootstrap.bus().subscribe(GmgClosed.class, event -> {
            closeGmg();
            // An empty reason closes silently. Otherwise the reason is alerted after closing.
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
            // showEnemy(null) clears an opponent left from a previous opening.
            gmgTeamsWindow.showEnemy(null);
            gmgTeamsWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("gmg-teams", gmgTeamsWindow);
        });
        bootstrap.bus().subscribe(GmgTeamsChanged.class, event -> {
            if (windows.isVisible("gmg-teams")) {
                gmgTeamsWindow.showTeams(event.teams());
            }
        });
        bootstrap.bus().subscribe(GmgOpponentShown.class, event -> {
            // While the teams window is open, the opponent goes into it, and the standalone
            // opponent window is not opened.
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
        bootstrap.bus().subscribe(StreetOpened.class, event -> {
            closeOthers("street");
            streetScreen.refresh();
            streetScreen.setPosition(0.0F, 0.0F);
            // The street screen is refreshed before showing, and refresh is also passed to show as
            // a callback.
            windows.show("street", streetScreen, streetScreen::refresh);
        });
        bootstrap.bus().subscribe(StreetChanged.class, event -> {
            // Refreshes only while the street module reports itself shown.
            if (bootstrap.street().shown()) {
                streetScreen.refresh();
            }
        });
        bootstrap.bus().subscribe(GrinderChanged.class, event -> {
            // Ignored off the grinder map.
            if (!bootstrap.grinder().onGrinderMap()) {
                return;
            }
            grinderHud.show();
            // The grinder slot holds one of three windows. Only the one currently in it is
            // refreshed, matched by identity.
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
        bootstrap.bus().subscribe(SiegeChanged.class, event -> {
            // Ignored off the siege map.
            if (!bootstrap.siege().onSiegeMap()) {
                return;
            }
            siegeHud.show();
            // Collects npc ids of destroyed structures. An empty list is passed when none are
            // destroyed.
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
        bootstrap.bus().subscribe(GrinderAttackStarted.class, event -> {
            if (bootstrap.grinder().onGrinderMap()) {
                // Walking stops only while the grinder reports fighting. The HUD animates the
                // attack either way while on the grinder map.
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
            // Both sides can die in the same exchange, and then grinderDied runs for both ids.
            if (event.attackerDied()) {
                grinderDied(event.attackerId());
            }
            if (event.defenderDied()) {
                grinderDied(event.defenderId());
            }
        });
        bootstrap.bus().subscribe(GrinderFinished.class, event -> {
            if (!bootstrap.grinder().onGrinderMap()) {
                return;
            }
            // Attack animation stops and the grinder window closes before the result and the alert
            // are shown.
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
        bootstrap.bus().subscribe(ProtectSkipConfirmed.class, event -> {
            // A skip applies only while the battle scene is playing.
            if (battleScene.playing()) {
                battleScene.skipNow();
            }
        });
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
            // Added to the window stage directly, not through windows. PlayerMenuHidden removes it
            // again.
            windowStage.addActor(otherPlayerWindow);
            float areaWidth = windowStage.getViewport().getWorldWidth();
            float areaHeight = windowStage.getViewport().getWorldHeight();
            // X is capped at 350, pulled left to fit, and not below 0. Y sits 10 below the top.
            // Width 800 with a 300-wide menu gives min(350, 500) = 350, width 500 gives 200.
            // Height 600 with a 200-tall menu gives 390.
            otherPlayerWindow.setPosition(Math.max(0.0F, Math.min(350.0F, areaWidth - otherPlayerWindow.getWidth())),
                    Math.max(0.0F, areaHeight - 10.0F - otherPlayerWindow.getHeight()));
        });
        bootstrap.bus().subscribe(PlayerMenuHidden.class, event -> otherPlayerWindow.remove());
        bootstrap.bus().subscribe(MapRosterChanged.class, event -> {
            MapActor target = bootstrap.playerMenu().target();
            if (target == null) {
                return;
            }
            // меню закрывается, только если выбранный игрок ушёл с карты
            for (MapActor actor : event.actors()) {
                if (actor.actorId().equals(target.actorId())) {
                    return;
                }
            }
            bootstrap.playerMenu().hide();
        });
        bootstrap.bus().subscribe(OpponentShown.class, event -> {
            fightCompareWindow.showMine(bootstrap.party().partners());
            fightCompareWindow.showOpponents(bootstrap.playerMenu().opponents(), event.actorName());
            // Over the arena, the comparison opens in the window layer with a layout callback.
            // Elsewhere it opens through openWindow.
            if (windows.isVisible("arena")) {
                closeOthers("fight-compare");
                windows.show("fight-compare", fightCompareWindow, this::layoutWindows);
            } else {
                openWindow("fight-compare", fightCompareWindow);
            }
        });
        bootstrap.bus().subscribe(OpponentTeamChanged.class, event -> {
            fightCompareWindow.showMine(bootstrap.party().partners());
            // The rival name already shown is kept. Only the partner lists are replaced.
            fightCompareWindow.showOpponents(event.partners(), fightCompareWindow.rivalName());
        });
        bootstrap.bus()
                .subscribe(DuelInviteReceived.class,
                event -> confirmOrDecline(event.actorName()
                + " \u0432\u044b\u0437\u044b\u0432\u0430\u0435\u0442 \u0432\u0430\u0441 \u043d\u0430 \u0434\u0443\u044d\u043b\u044c. \u041f\u0440\u0438\u043d\u044f\u0442\u044c?",
                () -> bootstrap.playerMenu().answerDuel(event.actorId(), true),
                () -> bootstrap.playerMenu().answerDuel(event.actorId(), false)));
        bootstrap.bus().subscribe(BattleStarted.class, event -> {
            // acceptBattle is always called. Visibility is checked second, so the flag is true
            // only if the dice took this battle and its window was showing.
            returnToLuckyDice = bootstrap.luckyDice().acceptBattle(event.log().instanceId())
                    && windows.isVisible("luckydice");
            windows.hide("luckydice");
            // Challenge battles and solar waves play on the map scene with fixed ids. Every other
            // battle uses the standard scene and music picked by instance.
            boolean group = bootstrap.team().running();
            boolean challenge = bootstrap.challenge().ownsBattle(event.log());
            if (challenge) {
                playBattleMapMusic(549);
                battleScene.showOnMap(event.log(), battleCompletion(event.log()), 549,
                        bootstrap.challenge().waitingTeams());
            } else if (solarWave(event.log())) {
                playBattleMapMusic(32140);
                battleScene.showOnMap(event.log(), battleCompletion(event.log()), 32140);
            } else {
                playMapMusic(event.log().instanceId());
                battleScene.show(event.log(), battleCompletion(event.log()), group);
            }
            // Anchored at the origin and shown under the battle key in every mode.
            battleScene.setPosition(0.0F, 0.0F);
            windows.show("battle", battleScene);
            // During challenge playback, the duel caption replaces the challenge window.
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
            // The same scene continues with the next log, and the caption is refreshed to match
            // it.
            battleScene.continueWith(event.log(), battleCompletion(event.log()), bootstrap.challenge().waitingTeams());
            challengeDuelCaption.setText(bootstrap.challenge().playbackCaption());
        });
        bootstrap.bus().subscribe(BattleFinished.class, event -> {
            // Win and defeat share the battle-result key, so BattleClosed and BattleReplayed hide
            // whichever one is open.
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
        bootstrap.bus().subscribe(BattleClosed.class, event -> {
            // Modules are notified in a fixed order after the battle windows close and the
            // previous music returns.
            bootstrap.protect().battleClosed();
            windows.hide("battle-result");
            windows.hide("battle");
            music.back();
            bootstrap.team().onBattleClosed();
            windows.hide("challenge-duel");
            bootstrap.challenge().onBattleClosed();
            bootstrap.gmg().onBattleClosed();
            // Lucky dice reopens once if the battle came from it. The flag is cleared before
            // reopening.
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
            // Refreshes only while the chapter layer shows the chapter.
            if (chapterLayer.isVisible("chapter")) {
                chapterWindow.refresh();
            }
        });
        bootstrap.bus().subscribe(PlayerStatsUpdated.class, event -> {
            // Stats fan out over two subscriptions to this event. Each view takes the fields it
            // needs.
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
            // The vip window also gets maxGoldAgo from the stored first cash state.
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
        // Initial refresh before any ShortcutsChanged arrives. ShortcutsChanged repeats it after
        // the HUD layout.
        refreshProgressionTabs();
        bootstrap.bus().subscribe(ShortcutsChanged.class, event -> {
            shortcutPanel.show(event.icons());
            // The HUD is laid out after the shortcut icons change and before the tabs are
            // refreshed.
            hudStage.layout();
            refreshProgressionTabs();
        });
        bootstrap.bus().subscribe(TalentStudyChanged.class, event -> refreshTalentStudy());
        bootstrap.bus().subscribe(PartyChanged.class, event -> {
            partyWindow.show(event.partners());
            mineMachineWindow.refreshRoster();
            talentStudyWindow.showParty(event.partners());
            // Talent study follows the selected partner only while party or talent-study is
            // visible and a partner is selected. The select comes before refreshTalentStudy.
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
            // Each "zhan" gain delays the battle rating by index + 2. Entries at positions 0 and 3
            // give 2 and 5.
            for (int index = 0; index < event.gains().size(); index++) {
                if ("zhan".equals(event.gains().get(index).kind())) {
                    userInfoPanel.delayBattleRating(index + 2.0F);
                }
            }
        });
        bootstrap.bus().subscribe(MoneyGained.class, event -> hudEffects.showMoney(event.kind()));
        bootstrap.bus().subscribe(ItemsReceived.class, event -> {
            hudEffects.showItems(event.items());
            // Each received item also adds one system chat line.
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
        bootstrap.bus().subscribe(FishingChanged.class, event -> {
            fishingWindow.refresh();
            // Opens when the view becomes visible, unless already shown or held by packGate. A
            // hidden view cancels the gate and closes the tab.
            if (bootstrap.fishing().view().visible) {
                if (!tabs.isVisible("fishing") && !packGate.waiting("fishing")) {
                    openWindow("fishing", fishingWindow);
                }
            } else {
                packGate.cancel("fishing");
                tabs.hide("fishing");
            }
        });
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
        bootstrap.bus().subscribe(AchievementsChanged.class, event -> {
            // Traits refresh is skipped while their state is still null.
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
        bootstrap.bus().subscribe(FirstCashOpened.class, event -> {
            // FIRST uses firstCashWindow, SECOND the mira window, and any other screen the vip4
            // instance. All share the first-cash key, so one is open at a time.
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
            // All three instances receive every change, whichever one is open.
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
            // Instances and roster refresh only while the team tab is visible.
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
            // The team window closes before the overlay shows the new plan.
            closeTeam();
            groupRunOverlay.show(event.plan());
        });
        bootstrap.bus().subscribe(GroupRunFinished.class, event -> windows.hide("group-run"));
        bootstrap.bus().subscribe(EliteOpened.class, event -> {
            closeOthers("elite-dungeons");
            // showEnemyInfo is passed as the callback for the window's entries.
            eliteWindow.show(this::showEnemyInfo);
            eliteWindow.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
            windows.show("elite-dungeons", eliteWindow);
        });
        bootstrap.bus().subscribe(EliteChanged.class, event -> {
            // Ignored while the elite window is hidden. Otherwise open enemy info closes before
            // the list is rebuilt.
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
            // Map id 0 closes the namai shop, but only when the npc shop is in namai mode, so
            // another shop type stays open.
            if (bootstrap.namaiShop().mapId() == 0) {
                if (npcShopWindow.isNamai()) {
                    tabs.hide("npcshop");
                }
                return;
            }
            // Decided before showNamai switches the mode. The tab opens only if it was not already
            // showing the namai shop.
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
            // A non-zero status alerts the message, or a fixed text when it is empty, and skips
            // the action handling.
            if (event.status != 0) {
                alert(event.message.isEmpty()
                        ? "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u0430 \u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430."
                        : event.message);
                return;
            }
            // Actions 1 and 8 each have their own success text. Other actions show nothing.
            if (event.action == 1) {
                alert("\u041a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u043c\u0430\u043d\u0430\u043a\u0430\u0442\u0430 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0432 \u0441\u0443\u043c\u043a\u0443. \u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0435\u0451, \u0447\u0442\u043e\u0431\u044b \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442.");
            }
            if (event.action == 8) {
                serviceMessage("\u041c\u0430\u043d\u0430\u043a\u0430\u0442 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d.");
            }
        });
        bootstrap.bus().subscribe(ManacatQuoteReady.class, event -> {
            // Mandatory question. Confirm or cancel goes to the manacat by request id, and the
            // third callback hides the confirm tab.
            ConfirmWindow question = ConfirmWindow.mandatory(uiSkin,
                    "\u041f\u043e\u0442\u0440\u0430\u0442\u0438\u0442\u044c \u0440\u0435\u043b\u0438\u043a\u0432\u0438\u044e \u00ab"
                    + event.name
                    + "\u00bb \u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c 1 \u043e\u0447\u043a\u043e \u0443\u0441\u0438\u043b\u0435\u043d\u0438\u044f \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u0430?",
                    () -> bootstrap.manacat().confirmQuote(event.requestId),
                    () -> bootstrap.manacat().cancelQuote(event.requestId), () -> tabs.hide("confirm"));
            tabs.showModal("confirm", question);
            // Centered after showModal, using the tab stage viewport.
            question.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
        });
        bootstrap.bus().subscribe(NamaiForgeChanged.class, event -> namaiForgeWindow.onStateChanged());
        bootstrap.bus().subscribe(NamaiForgeSucceeded.class, event -> {
            // без видимого окна анимацию не ждём и сразу её завершаем
            if (namaiForgeWindow.getStage() == null || !namaiForgeWindow.isVisible()
                    || !namaiForgeWindow.startAnimation(event.target, event.quote)) {
                // Also runs when startAnimation returns false.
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
        bootstrap.bus().subscribe(ModulePopShown.class, event -> {
            windows.showModal("module-pop", modulePopView);
            modulePopView.show(event.moduleId(), event.cardImage());
        });
        bootstrap.bus().subscribe(ModuleGuideStarting.class, event -> closeForModuleGuide(event.moduleId()));
        bootstrap.bus().subscribe(NoticeArrived.class, event -> mapButtonPanel.showNoticeUnread(event.unread()));
        bootstrap.bus().subscribe(OnlineGiftOpened.class, event -> {
            // The window opens first and is then filled from the current gift state.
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
            // retryLoad runs before refresh on every opening.
            challengeWindow.retryLoad();
            challengeWindow.refresh();
            challengeWindow.setPosition(0.0F, 0.0F);
            windows.show("challenge", challengeWindow);
        });
        bootstrap.bus().subscribe(ChallengeChanged.class, event -> {
            challengeWindow.refresh();
            // The invitation marker shows while the invitation list is non-empty.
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
            // Both hoard windows close together before the alert.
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
            // Both garden windows close together before the alert.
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
        bootstrap.bus().subscribe(SettlementResult.class, event -> {
            // Result 0 alerts the map name, with a fixed fallback when the map has no config.
            // Other results go through SettlementText.refusal.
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
            // The award marker shows when at least one level is present.
            userInfoPanel.showVipAwards(event.levels().length > 0);
        });
        bootstrap.bus().subscribe(RelicMergeResolved.class, event -> relicMergeWindow.showResult(event.result()));
        bootstrap.bus().subscribe(ClassChangeResolved.class, event -> {
            // Success closes the window. Failure keeps it open and refreshes it.
            if (event.result().ok()) {
                closeWindow("classchange");
            } else {
                classChangeWindow.refresh();
            }
        });
        bootstrap.bus().subscribe(IdentityCardStateChanged.class, event -> {
            identityCardWindow.refresh();
            // When a reconnect is required, the identity window closes and the module message is
            // alerted.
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
            // A disabled dice clears the return flag, so BattleClosed does not reopen the window.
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
        bootstrap.bus().subscribe(AchievementPopShown.class, event -> {
            // Added to the window stage before show and center, so its stage is set when it is
            // positioned.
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
            // The activity window refreshes only while shown. The grinder HUD refreshes only on
            // the grinder map.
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
        bootstrap.bus().subscribe(BossRefused.class, event -> {
            // In-chat refusals become a coloured system line. All others are alerted.
            if (event.inChat()) {
                bootstrap.chat().addSystemLine(event.reason(), 16711680);
            } else {
                alert(event.reason());
            }
        });
        bootstrap.bus().subscribe(BossHit.class, event -> {
            MapNpc npc = bootstrap.gameData().npc(event.bossId());
            // Damage is drawn at the boss NPC position, and skipped when the NPC has no config.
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
            // The overlay updates only on the boss map.
            if (event.onBossMap()) {
                bossOverlay.show(event.map(), event.vitals(), event.self(), event.auto());
            }
        });
        bootstrap.bus().subscribe(HeFuUnavailable.class, event -> {
            closeHeFu();
            alert("\u041c\u0435\u0440\u043e\u043f\u0440\u0438\u044f\u0442\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e");
        });
        bootstrap.bus().subscribe(Act1Opened.class, event -> {
            // The fight screen is hidden before the chapter map opens.
            hideAct1("act1-fight", Act1Screen.CHAPTER_FIGHTS);
            act1Window.showState(bootstrap.act1().state());
            openWindow("act1", act1Window);
        });
        bootstrap.bus().subscribe(Act1FightOpened.class, event -> {
            // The fight window opens before the chapter map and exchange are hidden.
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
            // Each act1 window refreshes only while its tab is visible.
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
        bootstrap.bus().subscribe(MissionsChanged.class, event -> {
            dialogWindow.refresh();
            bountyWindow.refresh();
            // Journal and quick task panel refresh only for actor snapshot updates.
            if (event.actorSnapshot()) {
                journalWindow.refresh();
                quickTaskPanel.refresh();
            }
        });
        bootstrap.bus()
                .subscribe(FriendRequestReceived.class,
                event -> alert(event.friend().name()
                + " \u0445\u043e\u0447\u0435\u0442 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432\u0430\u0441 \u0432 \u0434\u0440\u0443\u0437\u044c\u044f. \u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u043c\u043e\u0436\u043d\u043e \u0432\u043e \u0432\u043a\u043b\u0430\u0434\u043a\u0435 \u00ab\u0414\u0440\u0443\u0437\u044c\u044f\u00bb."));
        bootstrap.bus().subscribe(ConnectionRecovering.class, event -> {
            // Silver feeding is cancelled and the mine machine window closes while the link
            // recovers.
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
            // Canoe state resets on every map load except to map 32129.
            if (event.mapId() != 32129) {
                bootstrap.canoe().reset();
            }
            guildHallEntry.invalidate();
            afkEntry.invalidate();
        });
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
            // Set before refreshTavernPenalty, so the penalty check sees the world as ready.
            // GameServerConnecting clears it.
            tavernPenaltyWorldReady = true;
            refreshTavernPenalty();
            continentEnemyInfoPanel.restore();
            darkPanel.setVisible(false);
            afkPanel.restore();
            levelAwardPanel.restore();
            showDarkWorld(bootstrap.darkWorld().dark());
            showGuildHall(event.mapId());
            showBossScreen();
            showGrinderScreen();
            showSiegeScreen();
            // Layout runs last, after every HUD part and map screen has been shown.
            layoutWindows();
        });
        bootstrap.bus().subscribe(TitleRelicEffectShown.class, event -> titleRelicWeather.start(event.holy));
        bootstrap.bus().subscribe(DarkWorldChanged.class, event -> {
            showDarkWorld(event.dark());
            darkPanel.showMode(event.mode());
            darkPanel.showRoundMult(event.roundMult());
            // Entering the dark world closes the dark world window.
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
            // The HUD is laid out with the new icons before any state request goes out.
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
}
