/*
 * Builds the client's domain layer in one pass. Each use case is created over the shared
 * AuthGatewayImpl, the repositories and the EventBus, and is then handed to the use cases and
 * handlers that need it. Data arrives as decoded message objects published on the bus. Subscribed
 * handler objects or inline lambdas pass each message on to a use case, and lifecycle events such
 * as GameServerConnecting, MapEntered and ConnectionFailed reset or refresh state in the same way.
 * A few links are set after construction through setters, and gateway callbacks cover channel open
 * and failure. Every call creates new instances and adds a new set of bus subscriptions.
 */
package ru.mibevex.ft.initClient;

import java.util.function.IntPredicate;

import ru.mibevex.ft.adapters.net.AuthGatewayImpl;
import ru.mibevex.ft.adapters.net.codec.AchievementRefreshMessage;
import ru.mibevex.ft.adapters.net.codec.Act1StateMessage;
import ru.mibevex.ft.adapters.net.codec.ActivityListMessage;
import ru.mibevex.ft.adapters.net.codec.ActorJoinMessage;
import ru.mibevex.ft.adapters.net.codec.ActorLeaveMessage;
import ru.mibevex.ft.adapters.net.codec.ActorListMessage;
import ru.mibevex.ft.adapters.net.codec.ActorMissionMessage;
import ru.mibevex.ft.adapters.net.codec.ActorMoveMessage;
import ru.mibevex.ft.adapters.net.codec.ActorPositionMessage;
import ru.mibevex.ft.adapters.net.codec.ActorUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaChampionMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaInfoMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionBidMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionShopMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionStateMessage;
import ru.mibevex.ft.adapters.net.codec.BagUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.BattleResultMessage;
import ru.mibevex.ft.adapters.net.codec.BeerFestSpinMessage;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateMessage;
import ru.mibevex.ft.adapters.net.codec.BossInfoMessage;
import ru.mibevex.ft.adapters.net.codec.BossMapInfoMessage;
import ru.mibevex.ft.adapters.net.codec.BossMyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.CashGiftStateMessage;
import ru.mibevex.ft.adapters.net.codec.ChapterEnteredMessage;
import ru.mibevex.ft.adapters.net.codec.ChapterListMessage;
import ru.mibevex.ft.adapters.net.codec.ChatMessage;
import ru.mibevex.ft.adapters.net.codec.ClassChangeResultMessage;
import ru.mibevex.ft.adapters.net.codec.ContinentEnemyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.CucumberBasketMessage;
import ru.mibevex.ft.adapters.net.codec.CucumberUseMessage;
import ru.mibevex.ft.adapters.net.codec.DailySignMessage;
import ru.mibevex.ft.adapters.net.codec.DarkWorldStateMessage;
import ru.mibevex.ft.adapters.net.codec.DarkWorldVisitMessage;
import ru.mibevex.ft.adapters.net.codec.DragonInfoMessage;
import ru.mibevex.ft.adapters.net.codec.DuelInviteMessage;
import ru.mibevex.ft.adapters.net.codec.ExchangeShopCatalogMessage;
import ru.mibevex.ft.adapters.net.codec.FameInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FarmInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FarmSeedInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FightActivityMessage;
import ru.mibevex.ft.adapters.net.codec.FightPointMessage;
import ru.mibevex.ft.adapters.net.codec.FightRecordListMessage;
import ru.mibevex.ft.adapters.net.codec.FishingItemUseMessage;
import ru.mibevex.ft.adapters.net.codec.FishingStateMessage;
import ru.mibevex.ft.adapters.net.codec.FlowerCardMessage;
import ru.mibevex.ft.adapters.net.codec.FlowerInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FriendListMessage;
import ru.mibevex.ft.adapters.net.codec.FriendUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.GardenShopMessage;
import ru.mibevex.ft.adapters.net.codec.GardenStateMessage;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeMessage;
import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessMessage;
import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelResultMessage;
import ru.mibevex.ft.adapters.net.codec.GmgInfoMessage;
import ru.mibevex.ft.adapters.net.codec.GmgMatchResultMessage;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRewardOfferMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableMessage;
import ru.mibevex.ft.adapters.net.codec.GmgShopListMessage;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackResultMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderBoostMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderCrownsMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderDailyStateMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderPlayersMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderRankMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderResultMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderScoreMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderTopMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderWaitMessage;
import ru.mibevex.ft.adapters.net.codec.GroupRunMessage;
import ru.mibevex.ft.adapters.net.codec.GuideBookMessage;
import ru.mibevex.ft.adapters.net.codec.GuideMessage;
import ru.mibevex.ft.adapters.net.codec.GuildBuffsMessage;
import ru.mibevex.ft.adapters.net.codec.GuildCaptainMessage;
import ru.mibevex.ft.adapters.net.codec.GuildHallStateMessage;
import ru.mibevex.ft.adapters.net.codec.GuildInfoMessage;
import ru.mibevex.ft.adapters.net.codec.GuildLeftMessage;
import ru.mibevex.ft.adapters.net.codec.GuildListMessage;
import ru.mibevex.ft.adapters.net.codec.GuildLoginMessage;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityMessage;
import ru.mibevex.ft.adapters.net.codec.GuildMemberMessage;
import ru.mibevex.ft.adapters.net.codec.GuildPosterMessage;
import ru.mibevex.ft.adapters.net.codec.GuildStrongMessage;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareMessage;
import ru.mibevex.ft.adapters.net.codec.HalloweenResultMessage;
import ru.mibevex.ft.adapters.net.codec.HalloweenStateMessage;
import ru.mibevex.ft.adapters.net.codec.HeFuStateMessage;
import ru.mibevex.ft.adapters.net.codec.IdentityCardResultMessage;
import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardMessage;
import ru.mibevex.ft.adapters.net.codec.InnGameInitMessage;
import ru.mibevex.ft.adapters.net.codec.InnRoleUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.InnSuperRoleMessage;
import ru.mibevex.ft.adapters.net.codec.InnTicketExchangeMessage;
import ru.mibevex.ft.adapters.net.codec.JoinMapMessage;
import ru.mibevex.ft.adapters.net.codec.LabaResultMessage;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanMessage;
import ru.mibevex.ft.adapters.net.codec.LimitInfoMessage;
import ru.mibevex.ft.adapters.net.codec.LocationCombatMessage;
import ru.mibevex.ft.adapters.net.codec.LongOpenListMessage;
import ru.mibevex.ft.adapters.net.codec.LuckyDiceStateMessage;
import ru.mibevex.ft.adapters.net.codec.MageCouncilStateMessage;
import ru.mibevex.ft.adapters.net.codec.MagicPositionInfoMessage;
import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelUpMessage;
import ru.mibevex.ft.adapters.net.codec.MailDetailMessage;
import ru.mibevex.ft.adapters.net.codec.MailListMessage;
import ru.mibevex.ft.adapters.net.codec.MailWriteResultMessage;
import ru.mibevex.ft.adapters.net.codec.MainCharacterTraitsMessage;
import ru.mibevex.ft.adapters.net.codec.MapInfoMessage;
import ru.mibevex.ft.adapters.net.codec.MapInviteMessage;
import ru.mibevex.ft.adapters.net.codec.MineResultMessage;
import ru.mibevex.ft.adapters.net.codec.MissionCompleteMessage;
import ru.mibevex.ft.adapters.net.codec.NpcMissionMessage;
import ru.mibevex.ft.adapters.net.codec.OfferBoardTimerMessage;
import ru.mibevex.ft.adapters.net.codec.OpponentListMessage;
import ru.mibevex.ft.adapters.net.codec.PartnerListMessage;
import ru.mibevex.ft.adapters.net.codec.PetEquipMessage;
import ru.mibevex.ft.adapters.net.codec.PetLevelUpMessage;
import ru.mibevex.ft.adapters.net.codec.PetListMessage;
import ru.mibevex.ft.adapters.net.codec.PetWingsMessage;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoMessage;
import ru.mibevex.ft.adapters.net.codec.PopAlertMessage;
import ru.mibevex.ft.adapters.net.codec.ProtectInfoMessage;
import ru.mibevex.ft.adapters.net.codec.RankPageMessage;
import ru.mibevex.ft.adapters.net.codec.RelicMergeResultMessage;
import ru.mibevex.ft.adapters.net.codec.SailActionReplyMessage;
import ru.mibevex.ft.adapters.net.codec.SailDepartReplyMessage;
import ru.mibevex.ft.adapters.net.codec.SailStateMessage;
import ru.mibevex.ft.adapters.net.codec.SailTicketReplyMessage;
import ru.mibevex.ft.adapters.net.codec.ServerListMessage;
import ru.mibevex.ft.adapters.net.codec.SettlementResultMessage;
import ru.mibevex.ft.adapters.net.codec.ShopCatalogMessage;
import ru.mibevex.ft.adapters.net.codec.ShopUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeEndMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeNpcsMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeOwnerMessage;
import ru.mibevex.ft.adapters.net.codec.SiegePlayerMessage;
import ru.mibevex.ft.adapters.net.codec.SiegePlayersMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeRankMessage;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitMessage;
import ru.mibevex.ft.adapters.net.codec.StarKeyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.StarKeyRoleMessage;
import ru.mibevex.ft.adapters.net.codec.StarSpiritListMessage;
import ru.mibevex.ft.adapters.net.codec.StreetInfoMessage;
import ru.mibevex.ft.adapters.net.codec.StreetMyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.SweepResultMessage;
import ru.mibevex.ft.adapters.net.codec.SystemMessage;
import ru.mibevex.ft.adapters.net.codec.TeamInstanceInfoMessage;
import ru.mibevex.ft.adapters.net.codec.TeamRosterMessage;
import ru.mibevex.ft.adapters.net.codec.TimeGiftMessage;
import ru.mibevex.ft.adapters.net.codec.TimedBuffsMessage;
import ru.mibevex.ft.adapters.net.codec.TowerFloorEnteredMessage;
import ru.mibevex.ft.adapters.net.codec.TowerStateMessage;
import ru.mibevex.ft.adapters.net.codec.TrainingResultMessage;
import ru.mibevex.ft.adapters.net.codec.TreeUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.TreeVisitMessage;
import ru.mibevex.ft.adapters.net.codec.TurntablePersonsMessage;
import ru.mibevex.ft.adapters.net.codec.TurntableResultMessage;
import ru.mibevex.ft.adapters.net.codec.VipAwardListMessage;
import ru.mibevex.ft.adapters.net.codec.VitMessage;
import ru.mibevex.ft.adapters.net.codec.WheelNoticeMessage;
import ru.mibevex.ft.adapters.net.codec.WheelStateMessage;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiStateMessage;
import ru.mibevex.ft.adapters.net.handler.AchievementHandlers;
import ru.mibevex.ft.adapters.net.handler.Act1StateHandler;
import ru.mibevex.ft.adapters.net.handler.ActivityListHandler;
import ru.mibevex.ft.adapters.net.handler.ActorJoinHandler;
import ru.mibevex.ft.adapters.net.handler.ActorLeaveHandler;
import ru.mibevex.ft.adapters.net.handler.ActorListHandler;
import ru.mibevex.ft.adapters.net.handler.ActorMissionHandler;
import ru.mibevex.ft.adapters.net.handler.ActorMoveHandler;
import ru.mibevex.ft.adapters.net.handler.ActorUpdateHandler;
import ru.mibevex.ft.adapters.net.handler.ArenaHandlers;
import ru.mibevex.ft.adapters.net.handler.AuctionHandlers;
import ru.mibevex.ft.adapters.net.handler.BagUpdateHandler;
import ru.mibevex.ft.adapters.net.handler.BattleResultHandler;
import ru.mibevex.ft.adapters.net.handler.BeerFestHandlers;
import ru.mibevex.ft.adapters.net.handler.BossHandlers;
import ru.mibevex.ft.adapters.net.handler.ChapterEnteredHandler;
import ru.mibevex.ft.adapters.net.handler.ChapterListHandler;
import ru.mibevex.ft.adapters.net.handler.ChatHandler;
import ru.mibevex.ft.adapters.net.handler.ClassChangeResultHandler;
import ru.mibevex.ft.adapters.net.handler.ContinentEnemyInfoHandler;
import ru.mibevex.ft.adapters.net.handler.DailySignHandler;
import ru.mibevex.ft.adapters.net.handler.DarkWorldStateHandler;
import ru.mibevex.ft.adapters.net.handler.DragonInfoHandler;
import ru.mibevex.ft.adapters.net.handler.DuelInviteHandler;
import ru.mibevex.ft.adapters.net.handler.ExchangeShopCatalogHandler;
import ru.mibevex.ft.adapters.net.handler.FameInfoHandler;
import ru.mibevex.ft.adapters.net.handler.FarmHandlers;
import ru.mibevex.ft.adapters.net.handler.FightPointHandler;
import ru.mibevex.ft.adapters.net.handler.FishingItemUseHandler;
import ru.mibevex.ft.adapters.net.handler.FishingStateHandler;
import ru.mibevex.ft.adapters.net.handler.FlowerHandlers;
import ru.mibevex.ft.adapters.net.handler.FriendListHandler;
import ru.mibevex.ft.adapters.net.handler.FriendUpdateHandler;
import ru.mibevex.ft.adapters.net.handler.GardenHandlers;
import ru.mibevex.ft.adapters.net.handler.GlobalMapAccessHandler;
import ru.mibevex.ft.adapters.net.handler.GlobalMapTravelResultHandler;
import ru.mibevex.ft.adapters.net.handler.GmgHandlers;
import ru.mibevex.ft.adapters.net.handler.GrinderHandler;
import ru.mibevex.ft.adapters.net.handler.GuideBookHandler;
import ru.mibevex.ft.adapters.net.handler.GuideHandler;
import ru.mibevex.ft.adapters.net.handler.GuildBuffsHandler;
import ru.mibevex.ft.adapters.net.handler.GuildHandlers;
import ru.mibevex.ft.adapters.net.handler.HalloweenHandlers;
import ru.mibevex.ft.adapters.net.handler.HeFuStateHandler;
import ru.mibevex.ft.adapters.net.handler.HoardHandlers;
import ru.mibevex.ft.adapters.net.handler.IdentityCardResultHandler;
import ru.mibevex.ft.adapters.net.handler.InnHandlers;
import ru.mibevex.ft.adapters.net.handler.JoinMapHandler;
import ru.mibevex.ft.adapters.net.handler.LimitInfoHandler;
import ru.mibevex.ft.adapters.net.handler.LocationCombatHandler;
import ru.mibevex.ft.adapters.net.handler.MageCouncilStateHandler;
import ru.mibevex.ft.adapters.net.handler.MagicPositionHandler;
import ru.mibevex.ft.adapters.net.handler.MagicPositionLevelUpHandler;
import ru.mibevex.ft.adapters.net.handler.MailHandlers;
import ru.mibevex.ft.adapters.net.handler.MainCharacterTraitsHandler;
import ru.mibevex.ft.adapters.net.handler.MapInfoHandler;
import ru.mibevex.ft.adapters.net.handler.MapInviteHandler;
import ru.mibevex.ft.adapters.net.handler.MineResultHandler;
import ru.mibevex.ft.adapters.net.handler.MissionCompleteHandler;
import ru.mibevex.ft.adapters.net.handler.NpcMissionHandler;
import ru.mibevex.ft.adapters.net.handler.OfferBoardTimerHandler;
import ru.mibevex.ft.adapters.net.handler.OpenServerHandlers;
import ru.mibevex.ft.adapters.net.handler.OpponentListHandler;
import ru.mibevex.ft.adapters.net.handler.PartnerListHandler;
import ru.mibevex.ft.adapters.net.handler.PetEquipHandler;
import ru.mibevex.ft.adapters.net.handler.PetLevelUpHandler;
import ru.mibevex.ft.adapters.net.handler.PetListHandler;
import ru.mibevex.ft.adapters.net.handler.PetWingsHandler;
import ru.mibevex.ft.adapters.net.handler.PlayerInfoHandler;
import ru.mibevex.ft.adapters.net.handler.PopAlertHandler;
import ru.mibevex.ft.adapters.net.handler.ProtectHandler;
import ru.mibevex.ft.adapters.net.handler.RankPageHandler;
import ru.mibevex.ft.adapters.net.handler.RelicMergeResultHandler;
import ru.mibevex.ft.adapters.net.handler.SailActionReplyHandler;
import ru.mibevex.ft.adapters.net.handler.SailDepartReplyHandler;
import ru.mibevex.ft.adapters.net.handler.SailStateHandler;
import ru.mibevex.ft.adapters.net.handler.SailTicketReplyHandler;
import ru.mibevex.ft.adapters.net.handler.ServerListHandler;
import ru.mibevex.ft.adapters.net.handler.ShopCatalogHandler;
import ru.mibevex.ft.adapters.net.handler.ShopUpdateHandler;
import ru.mibevex.ft.adapters.net.handler.SiegeHandler;
import ru.mibevex.ft.adapters.net.handler.StarKeyExpLimitHandler;
import ru.mibevex.ft.adapters.net.handler.StarKeyInfoHandler;
import ru.mibevex.ft.adapters.net.handler.StarKeyRoleHandler;
import ru.mibevex.ft.adapters.net.handler.StarSpiritListHandler;
import ru.mibevex.ft.adapters.net.handler.StreetHandlers;
import ru.mibevex.ft.adapters.net.handler.SweepResultHandler;
import ru.mibevex.ft.adapters.net.handler.SystemMessageHandler;
import ru.mibevex.ft.adapters.net.handler.TeamHandlers;
import ru.mibevex.ft.adapters.net.handler.TimeGiftHandler;
import ru.mibevex.ft.adapters.net.handler.TimedBuffsHandler;
import ru.mibevex.ft.adapters.net.handler.TowerHandlers;
import ru.mibevex.ft.adapters.net.handler.TrainingResultHandler;
import ru.mibevex.ft.adapters.net.handler.TreeUpdateHandler;
import ru.mibevex.ft.adapters.net.handler.TreeVisitHandler;
import ru.mibevex.ft.adapters.net.handler.TurntablePersonsHandler;
import ru.mibevex.ft.adapters.net.handler.TurntableResultHandler;
import ru.mibevex.ft.adapters.net.handler.VipHandler;
import ru.mibevex.ft.adapters.net.handler.VitHandler;
import ru.mibevex.ft.adapters.net.handler.WheelHandlers;
import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.domain.usecase.ActivityUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.boundary.domain.usecase.AfkUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BeerFestUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BossUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BountyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ClassChangeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.CrystalShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldStatusUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ElementUseCase;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FarmUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionRowUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GardenUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GemUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HallOfFameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HalloweenUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HeFuUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HoardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.IdentityCardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.InheritUseCase;
import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicPositionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MailUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MainCharacterTraitsUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MineUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ModulePopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.OnlineGiftUseCase;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerMenuUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PotentialUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PowerTipUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PromotionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ProtectUseCase;
import ru.mibevex.ft.boundary.domain.usecase.RankUseCase;
import ru.mibevex.ft.boundary.domain.usecase.RelicMergeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SettlementUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.UserInfoUseCase;
import ru.mibevex.ft.boundary.domain.usecase.VipUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WheelUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.boundary.repository.SessionRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ChatCosts;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.ZoneLocation;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.DarkWorldChanged;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.HalloweenChanged;
import ru.mibevex.ft.domain.event.LuckyDiceChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MissionsChanged;
import ru.mibevex.ft.domain.event.ModuleOpened;
import ru.mibevex.ft.domain.event.PartyChanged;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.service.FightSlots;
import ru.mibevex.ft.domain.service.InstanceAttackClock;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.domain.usecase.AchievementUseCaseImpl;
import ru.mibevex.ft.domain.usecase.Act1UseCaseImpl;
import ru.mibevex.ft.domain.usecase.ActivityUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ActorUseCaseImpl;
import ru.mibevex.ft.domain.usecase.AfkUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ArenaUseCaseImpl;
import ru.mibevex.ft.domain.usecase.AuctionUseCaseImpl;
import ru.mibevex.ft.domain.usecase.AuthUseCaseImpl;
import ru.mibevex.ft.domain.usecase.BagUseCaseImpl;
import ru.mibevex.ft.domain.usecase.BattleUseCaseImpl;
import ru.mibevex.ft.domain.usecase.BeerFestUseCaseImpl;
import ru.mibevex.ft.domain.usecase.BossUseCaseImpl;
import ru.mibevex.ft.domain.usecase.BountyUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ChapterUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ChatUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ClassChangeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.CrystalShopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.DailySignUseCaseImpl;
import ru.mibevex.ft.domain.usecase.DarkWorldStatusUseCaseImpl;
import ru.mibevex.ft.domain.usecase.DarkWorldUseCaseImpl;
import ru.mibevex.ft.domain.usecase.DragonUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ElementUseCaseImpl;
import ru.mibevex.ft.domain.usecase.EliteUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FameUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FarmUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FirstCashUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FishingUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FlowerUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ForgeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FriendUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FunctionRowUseCaseImpl;
import ru.mibevex.ft.domain.usecase.FunctionUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GardenUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GemUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GlobalMapUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GmgUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GrinderUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GuideBookUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GuideUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GuildBuffUseCaseImpl;
import ru.mibevex.ft.domain.usecase.GuildUseCaseImpl;
import ru.mibevex.ft.domain.usecase.HallOfFameUseCaseImpl;
import ru.mibevex.ft.domain.usecase.HalloweenUseCaseImpl;
import ru.mibevex.ft.domain.usecase.HeFuUseCaseImpl;
import ru.mibevex.ft.domain.usecase.HoardUseCaseImpl;
import ru.mibevex.ft.domain.usecase.IdentityCardUseCaseImpl;
import ru.mibevex.ft.domain.usecase.InheritUseCaseImpl;
import ru.mibevex.ft.domain.usecase.InnUseCaseImpl;
import ru.mibevex.ft.domain.usecase.LevelAwardUseCaseImpl;
import ru.mibevex.ft.domain.usecase.LimitUseCaseImpl;
import ru.mibevex.ft.domain.usecase.LocationCombatUseCaseImpl;
import ru.mibevex.ft.domain.usecase.LuckyDiceUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MagicPositionUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MagicShopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MagicUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MailUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MainCharacterTraitsUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MapUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MineUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MissionUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ModulePopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.MoveUseCaseImpl;
import ru.mibevex.ft.domain.usecase.NpcShopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.OnlineGiftUseCaseImpl;
import ru.mibevex.ft.domain.usecase.OpenServerUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PartyUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PetUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PlayerMenuUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PlayerUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PotentialUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PowerTipUseCaseImpl;
import ru.mibevex.ft.domain.usecase.PromotionUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ProtectUseCaseImpl;
import ru.mibevex.ft.domain.usecase.RankUseCaseImpl;
import ru.mibevex.ft.domain.usecase.RelicMergeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.SailUseCaseImpl;
import ru.mibevex.ft.domain.usecase.SettlementUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ShopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.SiegeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.StarKeyUseCaseImpl;
import ru.mibevex.ft.domain.usecase.StreetUseCaseImpl;
import ru.mibevex.ft.domain.usecase.SweepUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TaskNavUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TeamUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TimedBuffUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TowerUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TreeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.UserInfoUseCaseImpl;
import ru.mibevex.ft.domain.usecase.VipUseCaseImpl;
import ru.mibevex.ft.domain.usecase.WheelUseCaseImpl;
import ru.mibevex.ft.domain.usecase.WorldCombatUseCaseImpl;
import ru.mibevex.ft.domain.usecase.WorldMapUseCaseImpl;

/**
 * Собирает use-case домена и подписывает обработчики серверных сообщений и событий на шине.
 * Собранный граф возвращается целиком — {@link UseCases}.
 */
final class RegisterUseCases {

    /**
     * The private constructor keeps the class from being instantiated. Every member is static and
     * only creates and wires objects, so the class holds no instance state of its own.
     */
    private RegisterUseCases() {
    }

    /** Use-case рыбалки. */
    static FishingUseCase registerFishing(EventBus events, AuthGatewayImpl gateway,
                                          MapRepository maps, MoveUseCase move) {
        // The caller's move use case is a constructor argument here. Move must therefore already
        // exist before this helper runs. The gateway, the bus and the map repository are the same
        // shared objects that the other use cases receive.
        FishingUseCase fishing = new FishingUseCaseImpl(gateway, events, maps, move);
        // A FishingStateHandler is created inline, and the bus keeps only its bound handle method.
        // No other variable refers to that handler, so every FishingStateMessage goes through this
        // one instance, which is tied to the fishing object created just above.
        events.subscribe(FishingStateMessage.class, new FishingStateHandler(fishing)::handle);
        // The same instance that the handler was bound to is returned. The caller and the bus
        // subscription therefore work on one shared object.
        return fishing;
    }

    /** Use-case ID-карт; сессия сбрасывается при подключении к игровому серверу. */
    static IdentityCardUseCase registerIdentityCards(EventBus events, AuthGatewayImpl gateway,
                                                     BagUseCase bags) {
        // The bag use case is a constructor dependency, so it must be created before this helper
        // is called.
        IdentityCardUseCase identity = new IdentityCardUseCaseImpl(gateway, bags, events);
        events.subscribe(IdentityCardResultMessage.class, new IdentityCardResultHandler(identity)::handle);
        // The lambda ignores the event payload. It needs only the fact that a game-server
        // connection is starting.
        events.subscribe(GameServerConnecting.class, handoff -> identity.resetSession());
        return identity;
    }

    /** Use-case хэллоуинского события. */
    static HalloweenUseCase registerHalloween(EventBus events, AuthGatewayImpl gateway,
                                              FunctionUseCase functions) {
        // The event use case is built without functions. Functions is reached only from the
        // HalloweenChanged listener below, so neither object needs the other at construction time.
        HalloweenUseCase event = new HalloweenUseCaseImpl(gateway, events);
        // One handler object serves both Halloween message classes. Any state it keeps is shared
        // between state handling and result handling.
        HalloweenHandlers handlers = new HalloweenHandlers(event);
        events.subscribe(HalloweenStateMessage.class, handlers::onState);
        events.subscribe(HalloweenResultMessage.class, handlers::onResult);
        // On each HalloweenChanged, functions receives one boolean computed at that moment from
        // the event use case, not from the notification, whose payload is ignored. The value is
        // true when the event is active or still needs recovery. For example, active() false with
        // needsRecovery() true still gives true, and only both false gives false.
        events.subscribe(HalloweenChanged.class,
                ignored -> functions.onHalloweenEvent(event.active() || event.needsRecovery()));
        // A new game-server connection starts a fresh session on the event object. The actor, map
        // and failure listeners that follow keep it in step with the rest of the connection
        // lifecycle.
        events.subscribe(GameServerConnecting.class, ignored -> event.resetSession());
        // Only the id of the selected actor is passed on, read through selected.actor().id() when
        // the event is delivered.
        events.subscribe(ActorSelected.class, selected -> event.selectActor(selected.actor().id()));
        // connected() runs when a map has been entered, not when the server connection starts.
        // Between those two events the event object has been reset but not yet marked connected.
        events.subscribe(MapEntered.class, ignored -> event.connected());
        events.subscribe(ConnectionFailed.class, ignored -> event.disconnected());
        return event;
    }

    /** Use-case «Lucky dice»: приём состояния и сброс при смене соединения или персонажа. */
    static LuckyDiceUseCaseImpl registerLuckyDice(EventBus events, AuthGatewayImpl gateway,
                                                  FunctionUseCase functions) {
        // The variable and the return type are the concrete LuckyDiceUseCaseImpl. No use-case
        // interface for lucky dice appears in this file.
        LuckyDiceUseCaseImpl luckyDice = new LuckyDiceUseCaseImpl(gateway, events);
        // Only the state carried by the message is handed over. The message object itself is not
        // kept.
        events.subscribe(LuckyDiceStateMessage.class, message -> luckyDice.receive(message.state()));
        // Functions gets a single flag read from luckyDice.state().enabled() at delivery time. The
        // LuckyDiceChanged payload is not used.
        events.subscribe(LuckyDiceChanged.class,
                event -> functions.onLuckyDiceEvent(luckyDice.state().enabled()));
        // Four separate triggers all call reset: a new game-server connection, a failed
        // connection, a recovering connection and a new actor selection. Each of them marks the
        // point where the state that was held belongs to an earlier session or character.
        events.subscribe(GameServerConnecting.class, event -> luckyDice.reset());
        events.subscribe(ConnectionFailed.class, event -> luckyDice.reset());
        events.subscribe(ConnectionRecovering.class, event -> luckyDice.reset());
        events.subscribe(ActorSelected.class, event -> luckyDice.reset());
        // Entering a map is the only trigger for connected(), the same as in the Halloween wiring
        // above.
        events.subscribe(MapEntered.class, event -> luckyDice.connected());
        return luckyDice;
    }

    /**
     * Builds the full use-case graph and subscribes it to the bus. The construction order is fixed
     * by constructor dependencies: a use case passed to another constructor must be created above
     * it. For example, missions comes before guide, guide before modulePop, and fame before
     * functionRow and magicShop. Links that would otherwise need an object before it exists are
     * set later through setters. Each parameter is shared by every use case that receives it.
     */
    static UseCases registerAll(EventBus events, AuthGatewayImpl gateway, SessionRepository session,
                                ActorRepository actorRepository, MapRepository mapRepository,
                                GameDataRepository gameData, GlobalMapRepository globalMaps,
                                CredentialStore credentials, RewardHold rewards) {
        // Auth, actors and pets come first because the map constructor takes both actors and pets.
        // Auth is also the target of the server-list and pop-alert handlers and of both gateway
        // callbacks at the end.
        AuthUseCase auth = new AuthUseCaseImpl(gateway, session, credentials, events);
        // Actors gets the session and the actor repository. ActorListHandler later feeds it, and
        // the game-open callback tells it that the game channel is open.
        ActorUseCase actors = new ActorUseCaseImpl(gateway, session, actorRepository, events);
        PetUseCase pets = new PetUseCaseImpl(gateway, events);
        // The gateway is passed twice, in two parameter positions, so the one AuthGatewayImpl
        // object fills two roles that the constructor declares separately. The same pattern
        // appears again for chapters, boss, grinder and siege.
        MapUseCase map = new MapUseCaseImpl(gateway, gateway, actors, mapRepository, gameData, events, pets);
        // Move is held as MoveUseCaseImpl rather than as the interface, so that chapters,
        // darkWorld and setMoveLimit can be called on it below. It is created before the use cases
        // it is later linked to.
        MoveUseCaseImpl move = new MoveUseCaseImpl(gateway, mapRepository, gameData, events);
        ChapterUseCase chapters = new ChapterUseCaseImpl(gateway, gateway, mapRepository, gameData, events);
        // Chapters is attached to move by a setter as soon as both exist, instead of through
        // move's constructor. Boss, further down, receives both move and chapters directly.
        move.chapters(chapters);
        // Player takes the bus first and the gateway last, unlike most constructors here. The
        // three argument types are distinct classes, so the compiler rejects a swapped order.
        PlayerUseCase player = new PlayerUseCaseImpl(events, gameData, gateway);
        // Functions gets no gateway. It is created early because many constructors and handlers
        // below take it, among them auction, sweep, functionRow, powerTips, taskNav and the wheel,
        // hoard, open-server, garden and beer-fest handlers.
        FunctionUseCase functions = new FunctionUseCaseImpl(gameData, events);
        PartyUseCase party = new PartyUseCaseImpl(gateway, events);
        BagUseCase bags = new BagUseCaseImpl(gateway, events);
        MagicUseCase magic = new MagicUseCaseImpl(gateway, events);
        FriendUseCase friends = new FriendUseCaseImpl(gateway, events);
        // Chat costs are read from game data once, here, and the returned object is handed to
        // chat. The fame and power-tip lambdas below, by contrast, query gameData on every call.
        ChatCosts costs = gameData.chatCosts();
        // Chat takes bags as well as the map repository, which is why bags is created just above
        // it.
        ChatUseCase chat = new ChatUseCaseImpl(gateway, events, mapRepository, bags, costs);
        MissionUseCase missions = new MissionUseCaseImpl(gateway, gameData, events);
        BountyUseCase bounty = new BountyUseCaseImpl(gateway, events);
        // Limits receives only the bus. In this method its data comes through LimitInfoHandler,
        // and functionRow reads from it later.
        LimitUseCase limits = new LimitUseCaseImpl(events);
        StarKeyUseCase starKeys = new StarKeyUseCaseImpl(gateway, events);
        // Tower and arena read game data. Arena is also passed to functionRow below.
        TowerUseCase tower = new TowerUseCaseImpl(gateway, gameData, events);
        ArenaUseCase arena = new ArenaUseCaseImpl(gateway, gameData, events);
        MineUseCase mine = new MineUseCaseImpl(gateway, events);
        // Rank is the only use case besides actors that receives the actor repository.
        RankUseCase rank = new RankUseCaseImpl(gateway, actorRepository, events);
        HallOfFameUseCase hallOfFame = new HallOfFameUseCaseImpl(gateway, events);
        // Promotion and potential get only the gateway and no bus. Nothing in this method
        // subscribes them or passes them to another use case.
        PromotionUseCase promotion = new PromotionUseCaseImpl(gateway);
        PotentialUseCase potential = new PotentialUseCaseImpl(gateway);
        // Inn takes gameData last. InnHandlers later routes five inn message classes to it, and
        // ChapterListHandler also updates it.
        InnUseCase inn = new InnUseCaseImpl(gateway, events, gameData);
        CrystalShopUseCase crystalShop = new CrystalShopUseCaseImpl(gateway, gameData, events);
        OnlineGiftUseCase onlineGift = new OnlineGiftUseCaseImpl(gateway, events);
        DailySignUseCase sign = new DailySignUseCaseImpl(gateway, events);
        FirstCashUseCase firstCash = new FirstCashUseCaseImpl(gateway, events);
        LevelAwardUseCase levelAward = new LevelAwardUseCaseImpl(gateway, events);
        Act1UseCase act1 = new Act1UseCaseImpl(gateway, events);
        TreeUseCase tree = new TreeUseCaseImpl(gateway, events);
        FarmUseCase farm = new FarmUseCaseImpl(gateway, events);
        // Elite gets no gateway and works from game data and the bus. ChapterListHandler feeds it,
        // and taskNav receives it.
        EliteUseCase elite = new EliteUseCaseImpl(gameData, events);
        DragonUseCase dragon = new DragonUseCaseImpl(gateway, events);
        // Wheel is the first of several use cases given the shared RewardHold. BeerFest, battles,
        // team, guild and relicMerge receive the same instance, so any rewards held there are
        // visible to all of them.
        WheelUseCase wheel = new WheelUseCaseImpl(gateway, events, rewards);
        GuideBookUseCase guideBook = new GuideBookUseCaseImpl(gateway, events);
        // Guide depends on missions, and modulePop on guide, so these three must keep this order.
        GuideUseCase guide = new GuideUseCaseImpl(gameData, missions, gateway, events);
        // The guide's session reset is subscribed right after guide exists. The lambda ignores the
        // event and only restarts guide's session.
        events.subscribe(GameServerConnecting.class, handoff -> guide.resetSession());
        ModulePopUseCase modulePop = new ModulePopUseCaseImpl(gameData, guide, events);
        HeFuUseCase hefu = new HeFuUseCaseImpl(gateway, events);
        HoardUseCase hoard = new HoardUseCaseImpl(gateway, events);
        OpenServerUseCase openServer = new OpenServerUseCaseImpl(gateway, events);
        // Auction receives functions, which is one reason functions is created near the top of the
        // method.
        AuctionUseCase auction = new AuctionUseCaseImpl(gateway, functions, events);
        GardenUseCase garden = new GardenUseCaseImpl(gateway, events);
        BeerFestUseCase beerFest = new BeerFestUseCaseImpl(gateway, events, rewards);
        // TimedBuffs receives only the bus. Within this method, TimedBuffsHandler is its only
        // source of data.
        TimedBuffUseCase timedBuffs = new TimedBuffUseCaseImpl(events);
        ActivityUseCase activities = new ActivityUseCaseImpl(gateway, events);
        // Boss takes chapters, move and the map repository, plus the gateway twice, so it must
        // come after all of them. The move it gets is the same MoveUseCaseImpl that is later
        // linked to darkWorld and to siege's limit.
        BossUseCase boss = new BossUseCaseImpl(gateway, gateway, gameData, chapters, move, mapRepository, events);
        MailUseCase mail = new MailUseCaseImpl(gateway, events);
        GmgUseCase gmg = new GmgUseCaseImpl(gateway, events);
        // Fame's third argument is a function from a fame id to FightSlots. It calls
        // gameData.fameSteps() on every call instead of capturing the steps now, so each lookup
        // uses the table that gameData returns at that time.
        FameUseCase fame = new FameUseCaseImpl(gateway, events,
                fameId -> FightSlots.of(gameData.fameSteps(), fameId));
        // FunctionRow combines fame, limits, arena, functions and the gateway, all created above.
        FunctionRowUseCase functionRow = new FunctionRowUseCaseImpl(fame, limits, arena, functions, gateway);
        // MagicShop takes fame too, so fame must stay above it.
        MagicShopUseCase magicShop = new MagicShopUseCaseImpl(gateway, gameData, fame, events);
        NpcShopUseCase npcShop = new NpcShopUseCaseImpl(gateway, gameData, events);
        MagicPositionUseCase magicPositions = new MagicPositionUseCaseImpl(gateway, events);
        // A single InstanceAttackClock is shared by battles and sweep, so any timing it keeps is
        // common to both. It is not stored in the returned holder.
        InstanceAttackClock attackClock = new InstanceAttackClock(events);
        // Battles gets only the cleared query of chapters, as a bound method reference, and not
        // the whole chapter use case.
        BattleUseCase battles = new BattleUseCaseImpl(gateway, events, gameData,
                chapters::cleared, rewards, attackClock);
        // Sweep needs battles, party, functions and the shared clock, and team needs battles as
        // well. Both must therefore follow battles.
        SweepUseCase sweep = new SweepUseCaseImpl(gateway, gameData, party, functions, battles, events, attackClock);
        TeamUseCase team = new TeamUseCaseImpl(gateway, battles, party, gameData, events, rewards);
        // Forge receives party, while gems and elements get only the gateway.
        ForgeUseCase forge = new ForgeUseCaseImpl(gateway, party);
        GemUseCase gems = new GemUseCaseImpl(gateway);
        ElementUseCase elements = new ElementUseCaseImpl(gateway);
        // Guild gets OnlineGiftClock.Ticks.SYSTEM as a constructor argument, so its time source is
        // chosen here rather than inside guild.
        GuildUseCase guild = new GuildUseCaseImpl(gateway, events, OnlineGiftClock.Ticks.SYSTEM, rewards);
        // GuildBuffs takes guild and game data, so guild must exist first.
        GuildBuffUseCase guildBuffs = new GuildBuffUseCaseImpl(gateway, guild, gameData, events);
        // Shop takes gameData before the gateway, the reverse of most constructors here.
        ShopUseCase shop = new ShopUseCaseImpl(gameData, gateway, events);
        // Player stats reach shop through an inline lambda rather than a handler object. Only
        // event.stats() is passed on.
        events.subscribe(PlayerStatsUpdated.class, event -> shop.onPlayerStats(event.stats()));
        // WorldMap gets no bus, so in this method it neither subscribes to events nor has anything
        // subscribed for it.
        WorldMapUseCase worldMap = new WorldMapUseCaseImpl(gameData, mapRepository, gateway);
        // GlobalMap is held as the concrete GlobalMapUseCaseImpl because setDepartureSink is
        // called on it further down. It is stored under its interface type in the holder.
        GlobalMapUseCaseImpl globalMap = new GlobalMapUseCaseImpl(gateway, globalMaps, events);
        DarkWorldUseCase darkWorld = new DarkWorldUseCaseImpl(gateway, events);
        // Move gets darkWorld by a setter here, because darkWorld is created long after move.
        // JoinMapHandler, ActorUpdateHandler, MageCouncilStateHandler and combat also receive this
        // same darkWorld.
        move.darkWorld(darkWorld);
        // DarkWorldStatus is a separate object from darkWorld. DarkWorldStateMessage feeds
        // darkWorldStatus, while DarkWorldVisitMessage and MageCouncilStateMessage go to
        // darkWorld.
        DarkWorldStatusUseCase darkWorldStatus = new DarkWorldStatusUseCaseImpl(gateway, events);
        // Sail takes globalMap in its constructor, and globalMap later receives sail::depart. The
        // two-way link is completed by setDepartureSink below.
        SailUseCase sail = new SailUseCaseImpl(gateway, events, globalMap);
        SettlementUseCase settlement = new SettlementUseCaseImpl(gateway, events);
        MainCharacterTraitsUseCase mainCharacterTraits = new MainCharacterTraitsUseCaseImpl(gateway, events);
        // Traits are wired next to their creation instead of in the handler block further down.
        // The handler is created inline, so the bus holds the only reference to it.
        events.subscribe(MainCharacterTraitsMessage.class, new MainCharacterTraitsHandler(mainCharacterTraits)::handle);
        // Both connection events call reset. After either of them, the next MapEntered decides
        // whether to ask for fresh traits.
        events.subscribe(GameServerConnecting.class, event -> mainCharacterTraits.reset());
        events.subscribe(ConnectionFailed.class, event -> mainCharacterTraits.reset());
        // Traits are requested on map entry only when state() is null. Once a state is present,
        // later map entries leave it alone, so this listener does not send a request every time
        // the player changes maps.
        events.subscribe(MapEntered.class, event -> {
            if (mainCharacterTraits.state() == null) {
                mainCharacterTraits.refresh();
            }
        });
        // The settlement result is unpacked from three public fields of the message, result,
        // settlementMapId and silver, and passed as separate arguments. Settlement never sees the
        // message object.
        events.subscribe(SettlementResultMessage.class, message -> settlement.onResult(message.result,
                message.settlementMapId, message.silver));
        // This closes the globalMap–sail link: sail already holds globalMap, and from here
        // globalMap can call sail.depart through this bound reference.
        globalMap.setDepartureSink(sail::depart);
        RelicMergeUseCase relicMerge = new RelicMergeUseCaseImpl(gateway, events, rewards);
        // ClassChange, inherit and flowers each receive only the gateway and the bus.
        ClassChangeUseCase classChange = new ClassChangeUseCaseImpl(gateway, events);
        InheritUseCase inherit = new InheritUseCaseImpl(gateway, events);
        FlowerUseCase flowers = new FlowerUseCaseImpl(gateway, events);
        // Achievements gets no gateway. It is fed through AchievementHandlers and through the
        // MapEntered listener subscribed below.
        AchievementUseCase achievements = new AchievementUseCaseImpl(gameData, events);
        // The third argument is a supplier evaluated on each call. PowerTips therefore reads the
        // forge upgrade silver cost from gameData at that moment, not a value copied now.
        PowerTipUseCase powerTips = new PowerTipUseCaseImpl(functions, party,
                () -> gameData.forgeCosts().upgradeSilver(), events);
        // UserInfo takes party and game data. FightPointHandler is its feed in this method.
        UserInfoUseCase userInfo = new UserInfoUseCaseImpl(gateway, party, gameData, events);
        VipUseCase vip = new VipUseCaseImpl(gateway, events);
        // Street, protect, grinder and siege, unlike fame and powerTips, get their tables read
        // from gameData once, at construction.
        StreetUseCase street = new StreetUseCaseImpl(gateway, gameData.streetShops(), events);
        ProtectUseCase protect = new ProtectUseCaseImpl(gateway, gameData.protectInstances(),
                gameData.protectStages(), events);
        // Protect, like shop above, gets player stats straight from the bus, and only
        // event.stats() is passed.
        events.subscribe(PlayerStatsUpdated.class, event -> protect.onPlayerStats(event.stats()));
        // Grinder receives move, the war ranks and the grinder costs. Move is the same instance
        // that boss, locationCombat, combat and taskNav hold.
        GrinderUseCase grinder = new GrinderUseCaseImpl(gateway, gateway, mapRepository,
                gameData.warRanks(), gameData.grinderCosts(), events, move);
        // Siege gets the whole gameData and, as a separate argument, its siegeCosts.
        SiegeUseCase siege = new SiegeUseCaseImpl(gateway, gateway, mapRepository, gameData, gameData.siegeCosts(), events);
        // Move calls siege.clampX through this bound reference to limit the X coordinate. It is
        // set by setter because siege's constructor does not take move.
        move.setMoveLimit(siege::clampX);
        // Afk takes the map repository and game data. MapInfoHandler and ActorUpdateHandler both
        // update it.
        AfkUseCase afk = new AfkUseCaseImpl(gateway, mapRepository, gameData, events);
        // PlayerMenu is fed by OpponentListHandler and DuelInviteHandler, and combat receives it
        // as a dependency.
        PlayerMenuUseCase playerMenu = new PlayerMenuUseCaseImpl(gateway, events);
        // Карта западной страны: шахта западной ели или любая локация глобальной карты 1.
        IntPredicate westCountryMap = mapId -> {
            // The mine check runs first and answers without touching the global-map repository.
            if (WesternSpruceMine.contains(mapId)) {
                return true;
            }
            // Global map 1 is looked up on every call, so the answer follows whatever globalMaps
            // holds at that moment. Nothing is cached in the predicate.
            GlobalMap west = globalMaps.globalMap(1);
            // When global map 1 is absent, only mine maps count. A map id outside the mine returns
            // false here.
            if (west == null) {
                return false;
            }
            // A linear scan over all zones and their locations that returns at the first location
            // whose mapId equals the argument. For example, with zones of three and five locations
            // and the match at the fourth location of the second zone, seven comparisons run.
            for (GlobalZone zone : west.zones()) {
                for (ZoneLocation location : zone.locations()) {
                    if (location.mapId() == mapId) {
                        return true;
                    }
                }
            }
            // This is reached when global map 1 exists but none of its zones lists the map id.
            return false;
        };
        // The same predicate object goes to locationCombat and combat, so both use one rule to
        // decide whether a map belongs to the west country.
        LocationCombatUseCase locationCombat = new LocationCombatUseCaseImpl(gateway, gameData, events,
                mapRepository, move, westCountryMap);
        // Combat depends on most of the movement and fight use cases built above: move, darkWorld,
        // playerMenu, grinder, siege and locationCombat. That is why it is one of the last to be
        // created.
        WorldCombatUseCase combat = new WorldCombatUseCaseImpl(gateway, mapRepository, move, darkWorld,
                playerMenu, grinder, siege, locationCombat, westCountryMap);
        // Location-combat messages are subscribed here, next to the use case, with their handlers
        // created inline. This handler is the only one built in this method that also receives the
        // bus.
        events.subscribe(LocationCombatMessage.class, new LocationCombatHandler(locationCombat, events)::handle);
        events.subscribe(ContinentEnemyInfoMessage.class,
                new ContinentEnemyInfoHandler(locationCombat)::handle);
        // TaskNav takes eight collaborators, among them elite, chapters and functions, and is the
        // last use case constructed.
        TaskNavUseCase taskNav = new TaskNavUseCaseImpl(gameData, move, gateway, mapRepository,
                chapters, elite, functions, events);

        // From here on, each handler is created once and bound to its use cases, and the block
        // below subscribes them. A handler created here but never subscribed would receive
        // nothing.
        ServerListHandler serverList = new ServerListHandler(auth);
        PopAlertHandler popAlert = new PopAlertHandler(auth);
        ActorListHandler actorList = new ActorListHandler(actors);
        MapInviteHandler mapInvite = new MapInviteHandler(map);
        // Several handlers take more than one target. JoinMapHandler also gets darkWorld, and
        // MapInfoHandler gets afk and gameData, so one message can update several use cases.
        JoinMapHandler joinMap = new JoinMapHandler(map, darkWorld);
        MapInfoHandler mapInfo = new MapInfoHandler(map, afk, gameData);
        ActorJoinHandler actorJoin = new ActorJoinHandler(map, gameData);
        ActorLeaveHandler actorLeave = new ActorLeaveHandler(map);
        ActorUpdateHandler actorUpdate = new ActorUpdateHandler(darkWorld, afk, map);
        // Actor movement goes to move through ActorMoveHandler, while raw actor positions use the
        // lambda subscribed below.
        ActorMoveHandler actorMove = new ActorMoveHandler(move);
        // PlayerInfoHandler passes one message on to six targets: player, functions, firstCash,
        // openServer, levelAward and powerTips.
        PlayerInfoHandler playerInfo = new PlayerInfoHandler(player, functions, firstCash, openServer, levelAward, powerTips);
        VitHandler vit = new VitHandler(player);
        // FameInfoHandler updates both player and fame.
        FameInfoHandler fameInfo = new FameInfoHandler(player, fame);
        MagicPositionHandler magicPositionInfo = new MagicPositionHandler(magicPositions);
        MagicPositionLevelUpHandler magicPositionLevelUp = new MagicPositionLevelUpHandler(magicPositions);
        // PartnerListHandler updates player, party, firstCash and levelAward from one partner
        // list, using game data.
        PartnerListHandler partners = new PartnerListHandler(player, party, firstCash, levelAward, gameData);
        OpponentListHandler opponents = new OpponentListHandler(playerMenu, gameData);
        DuelInviteHandler duelInvite = new DuelInviteHandler(playerMenu);
        // ChapterListHandler feeds six use cases: functions, map, chapters, elite, inn and sweep.
        ChapterListHandler chapterList = new ChapterListHandler(functions, map, chapters, elite, inn, sweep);
        ChapterEnteredHandler chapterEntered = new ChapterEnteredHandler(chapters);
        // BagUpdateHandler updates both bags and magic, with game data at hand.
        BagUpdateHandler bagUpdate = new BagUpdateHandler(bags, magic, gameData);
        FriendListHandler friendList = new FriendListHandler(friends);
        FriendUpdateHandler friendUpdate = new FriendUpdateHandler(friends);
        TrainingResultHandler trainingResult = new TrainingResultHandler(party);
        NpcMissionHandler npcMission = new NpcMissionHandler(missions);
        ActorMissionHandler actorMission = new ActorMissionHandler(missions);
        MissionCompleteHandler missionComplete = new MissionCompleteHandler(missions);
        OfferBoardTimerHandler offerBoardTimer = new OfferBoardTimerHandler(bounty);
        LimitInfoHandler limitInfo = new LimitInfoHandler(limits);
        StarKeyInfoHandler starKeyInfo = new StarKeyInfoHandler(starKeys);
        // Handler classes with plural names group several message classes under one object.
        // TowerHandlers, for example, serves both tower state and floor-entered messages below.
        TowerHandlers towerHandlers = new TowerHandlers(tower);
        ArenaHandlers arenaHandlers = new ArenaHandlers(arena);
        MineResultHandler mineResult = new MineResultHandler(mine);
        InnHandlers innHandlers = new InnHandlers(inn);
        TeamHandlers teamHandlers = new TeamHandlers(team);
        RankPageHandler rankPage = new RankPageHandler(rank);
        TimeGiftHandler timeGift = new TimeGiftHandler(onlineGift);
        DailySignHandler dailySign = new DailySignHandler(sign);
        Act1StateHandler act1State = new Act1StateHandler(act1);
        TreeUpdateHandler treeUpdate = new TreeUpdateHandler(tree);
        TreeVisitHandler treeVisit = new TreeVisitHandler(tree);
        FarmHandlers farmHandlers = new FarmHandlers(farm);
        DragonInfoHandler dragonInfo = new DragonInfoHandler(dragon);
        // Several grouped handlers also receive functions: wheel, hoard, openServer, garden and
        // beerFest.
        WheelHandlers wheelHandlers = new WheelHandlers(wheel, functions);
        ExchangeShopCatalogHandler crystalShopCatalog = new ExchangeShopCatalogHandler(crystalShop);
        GuideBookHandler guideBookHandler = new GuideBookHandler(guideBook);
        GuideHandler guideHandler = new GuideHandler(guide);
        HeFuStateHandler hefuState = new HeFuStateHandler(hefu);
        HoardHandlers hoardHandlers = new HoardHandlers(hoard, functions);
        OpenServerHandlers openServerHandlers = new OpenServerHandlers(openServer, functions);
        AuctionHandlers auctionHandlers = new AuctionHandlers(auction);
        GardenHandlers gardenHandlers = new GardenHandlers(garden, functions);
        BeerFestHandlers beerFestHandlers = new BeerFestHandlers(beerFest, functions);
        TimedBuffsHandler timedBuffHandler = new TimedBuffsHandler(timedBuffs);
        DarkWorldStateHandler darkWorldState = new DarkWorldStateHandler(darkWorldStatus);
        SailStateHandler sailState = new SailStateHandler(sail);
        SailActionReplyHandler sailActionReply = new SailActionReplyHandler(sail);
        SailTicketReplyHandler sailTicketReply = new SailTicketReplyHandler(sail);
        SailDepartReplyHandler sailDepartReply = new SailDepartReplyHandler(sail);
        GlobalMapAccessHandler globalMapAccess = new GlobalMapAccessHandler(globalMap);
        GlobalMapTravelResultHandler globalMapTravelResult = new GlobalMapTravelResultHandler(globalMap);
        // Mage-council state goes to darkWorld, not to darkWorldStatus, which has its own
        // DarkWorldStateHandler.
        MageCouncilStateHandler councilState = new MageCouncilStateHandler(darkWorld);
        RelicMergeResultHandler relicMergeResult = new RelicMergeResultHandler(relicMerge);
        ClassChangeResultHandler classChangeResult = new ClassChangeResultHandler(classChange);
        FlowerHandlers flowerHandlers = new FlowerHandlers(flowers);
        AchievementHandlers achievementHandlers = new AchievementHandlers(achievements);
        FightPointHandler fightPoint = new FightPointHandler(userInfo);
        VipHandler vipAwards = new VipHandler(vip);
        StreetHandlers streetHandlers = new StreetHandlers(street);
        ProtectHandler protectHandler = new ProtectHandler(protect);
        GrinderHandler grinderHandler = new GrinderHandler(grinder);
        SiegeHandler siegeHandler = new SiegeHandler(siege);
        ActivityListHandler activityList = new ActivityListHandler(activities);
        BossHandlers bossHandlers = new BossHandlers(boss);
        GmgHandlers gmgHandlers = new GmgHandlers(gmg);
        MailHandlers mailHandlers = new MailHandlers(mail, gameData);
        // The two turntable handlers and the star-spirit, role and exp-limit handlers all share
        // the one starKeys use case with StarKeyInfoHandler.
        TurntableResultHandler turntableResult = new TurntableResultHandler(starKeys);
        TurntablePersonsHandler turntablePersons = new TurntablePersonsHandler(starKeys);
        StarSpiritListHandler starSpiritList = new StarSpiritListHandler(starKeys);
        StarKeyRoleHandler starKeyRole = new StarKeyRoleHandler(starKeys);
        StarKeyExpLimitHandler starKeyExpLimit = new StarKeyExpLimitHandler(starKeys);
        GuildHandlers guildHandlers = new GuildHandlers(guild);
        // Chat receives ordinary chat through ChatHandler, which also gets game data, and system
        // messages through SystemMessageHandler.
        ChatHandler chatMessage = new ChatHandler(chat, gameData);
        ShopUpdateHandler shopUpdate = new ShopUpdateHandler(shop);
        ShopCatalogHandler shopCatalog = new ShopCatalogHandler(shop);
        SystemMessageHandler systemMessage = new SystemMessageHandler(chat);
        BattleResultHandler battleResult = new BattleResultHandler(battles);
        SweepResultHandler sweepResult = new SweepResultHandler(sweep);
        PetListHandler petList = new PetListHandler(pets);
        PetWingsHandler petWings = new PetWingsHandler(pets);
        PetLevelUpHandler petLevelUp = new PetLevelUpHandler(pets);
        // PetEquipHandler also gets game data. All four pet handlers share the same pets use case
        // that map received.
        PetEquipHandler petEquip = new PetEquipHandler(pets, gameData);

        // Each subscription line routes one decoded message class to a method of a handler built
        // above, or to an inline lambda. A message class with no line in this method gets no
        // listener from it.
        events.subscribe(ServerListMessage.class, serverList::handle);
        events.subscribe(PopAlertMessage.class, popAlert::handle);

        // The actor and map handlers in this group were all built on the same map use case, except
        // ActorMoveHandler, which uses move.
        events.subscribe(ActorListMessage.class, actorList::handle);
        events.subscribe(MapInviteMessage.class, mapInvite::handle);
        events.subscribe(JoinMapMessage.class, joinMap::handle);
        events.subscribe(MapInfoMessage.class, mapInfo::handle);
        events.subscribe(ActorJoinMessage.class, actorJoin::handle);
        events.subscribe(ActorLeaveMessage.class, actorLeave::handle);
        events.subscribe(ActorUpdateMessage.class, actorUpdate::handle);
        events.subscribe(ActorMoveMessage.class, actorMove::handle);
        // Actor positions bypass any handler object. The lambda reads actorId, x and y directly
        // from the message's fields and calls move.
        events.subscribe(ActorPositionMessage.class,
                message -> move.onActorPosition(message.actorId, message.x, message.y));

        events.subscribe(PlayerInfoMessage.class, playerInfo::handle);
        events.subscribe(VitMessage.class, vit::handle);
        events.subscribe(FameInfoMessage.class, fameInfo::handle);
        events.subscribe(MagicPositionInfoMessage.class, magicPositionInfo::handle);
        events.subscribe(MagicPositionLevelUpMessage.class, magicPositionLevelUp::handle);
        events.subscribe(PartnerListMessage.class, partners::handle);
        events.subscribe(OpponentListMessage.class, opponents::handle);
        events.subscribe(DuelInviteMessage.class, duelInvite::handle);
        events.subscribe(ChapterListMessage.class, chapterList::handle);
        events.subscribe(ChapterEnteredMessage.class, chapterEntered::handle);
        events.subscribe(BagUpdateMessage.class, bagUpdate::handle);
        events.subscribe(FriendListMessage.class, friendList::handle);
        events.subscribe(FriendUpdateMessage.class, friendUpdate::handle);
        events.subscribe(TrainingResultMessage.class, trainingResult::handle);
        events.subscribe(NpcMissionMessage.class, npcMission::handle);
        events.subscribe(ActorMissionMessage.class, actorMission::handle);
        events.subscribe(MissionCompleteMessage.class, missionComplete::handle);
        events.subscribe(ChatMessage.class, chatMessage::handle);
        events.subscribe(SystemMessage.class, systemMessage::handle);
        // Battle and sweep results go to separate handlers, bound to battles and to sweep.
        events.subscribe(BattleResultMessage.class, battleResult::handle);
        events.subscribe(SweepResultMessage.class, sweepResult::handle);
        events.subscribe(PetListMessage.class, petList::handle);
        // The item-use handler is created inline and bound to bags, not to a fishing use case.
        events.subscribe(FishingItemUseMessage.class, new FishingItemUseHandler(bags)::handle);
        // Cucumber results are unpacked into requestId, success, message and consumed for bags.
        // The basket message goes to locationCombat, so the two cucumber message classes reach
        // different use cases.
        events.subscribe(CucumberUseMessage.class, result -> bags.onCucumberResult(
                result.requestId, result.success, result.message, result.consumed));
        events.subscribe(CucumberBasketMessage.class,
                message -> locationCombat.onCucumberBasket(message.basket));
        events.subscribe(PetWingsMessage.class, petWings::handle);
        events.subscribe(PetLevelUpMessage.class, petLevelUp::handle);
        events.subscribe(PetEquipMessage.class, petEquip::handle);
        events.subscribe(ShopUpdateMessage.class, shopUpdate::handle);
        events.subscribe(ShopCatalogMessage.class, shopCatalog::handle);
        events.subscribe(OfferBoardTimerMessage.class, offerBoardTimer::handle);
        events.subscribe(LimitInfoMessage.class, limitInfo::handle);
        events.subscribe(StarKeyInfoMessage.class, starKeyInfo::handle);
        events.subscribe(StarKeyRoleMessage.class, starKeyRole::handle);
        events.subscribe(StarKeyExpLimitMessage.class, starKeyExpLimit::handle);
        // From here on, tower, arena, inn, team, farm, wheel and other groups map each message
        // class to a distinct method of one shared handler object.
        events.subscribe(TowerStateMessage.class, towerHandlers::handleState);
        events.subscribe(TowerFloorEnteredMessage.class, towerHandlers::handleFloorEntered);
        events.subscribe(ArenaInfoMessage.class, arenaHandlers::handleInfo);
        events.subscribe(ArenaChampionMessage.class, arenaHandlers::handleChampion);
        events.subscribe(ArenaRankPageMessage.class, arenaHandlers::handleRankPage);
        // Fight record lists are handled by the arena handler group, through handleRecords.
        events.subscribe(FightRecordListMessage.class, arenaHandlers::handleRecords);
        events.subscribe(MineResultMessage.class, mineResult::handle);
        events.subscribe(InnRoleUpdateMessage.class, innHandlers::handleShelf);
        events.subscribe(InnSuperRoleMessage.class, innHandlers::handleAuction);
        events.subscribe(InnGameChangeCardMessage.class, innHandlers::handleGameEntered);
        events.subscribe(InnGameInitMessage.class, innHandlers::handleRound);
        events.subscribe(InnTicketExchangeMessage.class, innHandlers::handleTicketExchange);
        events.subscribe(RankPageMessage.class, rankPage::handle);
        events.subscribe(TimeGiftMessage.class, timeGift::handle);
        events.subscribe(DailySignMessage.class, dailySign::handle);
        events.subscribe(Act1StateMessage.class, act1State::handle);
        events.subscribe(TeamInstanceInfoMessage.class, teamHandlers::handleInstances);
        events.subscribe(TeamRosterMessage.class, teamHandlers::handleRoster);
        events.subscribe(GroupRunMessage.class, teamHandlers::handleGroupRun);
        events.subscribe(TreeUpdateMessage.class, treeUpdate::handle);
        events.subscribe(TreeVisitMessage.class, treeVisit::handle);
        events.subscribe(FarmInfoMessage.class, farmHandlers::handleInfo);
        events.subscribe(FarmSeedInfoMessage.class, farmHandlers::handleSeeds);
        events.subscribe(DragonInfoMessage.class, dragonInfo::handle);
        events.subscribe(WheelStateMessage.class, wheelHandlers::onState);
        events.subscribe(WheelNoticeMessage.class, wheelHandlers::onNotice);
        events.subscribe(ExchangeShopCatalogMessage.class, crystalShopCatalog::handle);
        events.subscribe(GuideBookMessage.class, guideBookHandler::handle);
        events.subscribe(GuideMessage.class, guideHandler::handle);
        // Guide reacts only to mission changes whose actorSnapshot() is true. Any other
        // MissionsChanged is ignored by this listener.
        events.subscribe(MissionsChanged.class, event -> {
            if (event.actorSnapshot()) {
                guide.onMissions();
            }
        });
        // Only the module id is passed on to modulePop.
        events.subscribe(ModuleOpened.class, event -> modulePop.onModuleOpened(event.moduleId()));
        events.subscribe(HeFuStateMessage.class, hefuState::handle);
        // The hoard handler object covers three message classes: the XiaoFei state, the cash-gift
        // state and the long-open list.
        events.subscribe(XiaoFeiStateMessage.class, hoardHandlers::onHoardState);
        events.subscribe(CashGiftStateMessage.class, hoardHandlers::onCashGiftState);
        events.subscribe(LongOpenListMessage.class, hoardHandlers::onScreen);
        // The open-server handler object covers the level race, the fight activity rank and the
        // recharge gift messages.
        events.subscribe(LevelMadmanMessage.class, openServerHandlers::onLevelRace);
        events.subscribe(FightActivityMessage.class, openServerHandlers::onFightRank);
        events.subscribe(GiftRechargeMessage.class, openServerHandlers::onRecharge);
        // Five auction message classes share auctionHandlers.
        events.subscribe(AuctionStateMessage.class, auctionHandlers::onState);
        events.subscribe(AuctionLotListMessage.class, auctionHandlers::onLotList);
        events.subscribe(AuctionBidMessage.class, auctionHandlers::onBid);
        events.subscribe(AuctionCreatePanelMessage.class, auctionHandlers::onCreatePanel);
        events.subscribe(AuctionShopMessage.class, auctionHandlers::onShopList);
        events.subscribe(GardenStateMessage.class, gardenHandlers::onGardenState);
        events.subscribe(GardenShopMessage.class, gardenHandlers::onShopState);
        events.subscribe(DarkWorldStateMessage.class, darkWorldState::handle);
        // Dark-world visits bypass a handler object. The mode and roundMult fields are taken from
        // the message and handed to darkWorld.restoreVisit.
        events.subscribe(DarkWorldVisitMessage.class, m -> darkWorld.restoreVisit(m.mode, m.roundMult));
        // Each of the four sail message classes has its own handler, but all four handlers were
        // built on the same sail.
        events.subscribe(SailStateMessage.class, sailState::handle);
        events.subscribe(SailActionReplyMessage.class, sailActionReply::handle);
        events.subscribe(SailTicketReplyMessage.class, sailTicketReply::handle);
        events.subscribe(SailDepartReplyMessage.class, sailDepartReply::handle);
        // Both global-map message classes reach the same GlobalMapUseCaseImpl that holds sail's
        // departure sink.
        events.subscribe(GlobalMapAccessMessage.class, globalMapAccess::handle);
        events.subscribe(GlobalMapTravelResultMessage.class, globalMapTravelResult::handle);
        events.subscribe(MageCouncilStateMessage.class, councilState::handle);
        events.subscribe(RelicMergeResultMessage.class, relicMergeResult::handle);
        events.subscribe(ClassChangeResultMessage.class, classChangeResult::handle);
        events.subscribe(BeerFestStateMessage.class, beerFestHandlers::onState);
        events.subscribe(BeerFestSpinMessage.class, beerFestHandlers::onSpin);
        events.subscribe(TimedBuffsMessage.class, timedBuffHandler::handle);
        events.subscribe(FlowerInfoMessage.class, flowerHandlers::handleInfo);
        events.subscribe(FlowerCardMessage.class, flowerHandlers::handleCard);
        events.subscribe(AchievementRefreshMessage.class, achievementHandlers::handleRefresh);
        // Achievements is told about every map entry, and the event payload is ignored.
        events.subscribe(MapEntered.class, event -> achievements.onWorldEntered());
        // Shop, protect and powerTips all subscribe to PlayerStatsUpdated, so one stats event
        // reaches all three. PowerTips also tracks dark-world changes through the dark() flag.
        events.subscribe(PlayerStatsUpdated.class, event -> powerTips.onStats(event.stats()));
        events.subscribe(DarkWorldChanged.class, event -> powerTips.onDarkWorld(event.dark()));
        // Within this method, inherit gets data only through this PartyChanged listener, which
        // passes the event's partner list.
        events.subscribe(PartyChanged.class, event -> inherit.onParty(event.partners()));
        events.subscribe(FightPointMessage.class, fightPoint::handle);
        events.subscribe(VipAwardListMessage.class, vipAwards::handle);
        events.subscribe(ProtectInfoMessage.class, protectHandler::onInfo);
        // Ten grinder message classes share grinderHandler. The daily state alone bypasses it and
        // hands message.snapshot straight to grinder.
        events.subscribe(GrinderPlayersMessage.class, grinderHandler::onFighters);
        events.subscribe(GrinderAttackMessage.class, grinderHandler::onAttack);
        events.subscribe(GrinderAttackResultMessage.class, grinderHandler::onAttackResult);
        events.subscribe(GrinderBoostMessage.class, grinderHandler::onBoost);
        events.subscribe(GrinderTopMessage.class, grinderHandler::onTops);
        events.subscribe(GrinderScoreMessage.class, grinderHandler::onScore);
        events.subscribe(GrinderResultMessage.class, grinderHandler::onOutcome);
        events.subscribe(GrinderWaitMessage.class, grinderHandler::onWaiting);
        events.subscribe(GrinderRankMessage.class, grinderHandler::onRank);
        events.subscribe(GrinderCrownsMessage.class, grinderHandler::onCrowns);
        events.subscribe(GrinderDailyStateMessage.class, message -> grinder.onDailyState(message.snapshot));
        // Seven siege message classes go to the one siegeHandler.
        events.subscribe(SiegePlayersMessage.class, siegeHandler::onFighters);
        events.subscribe(SiegePlayerMessage.class, siegeHandler::onFighter);
        events.subscribe(SiegeNpcsMessage.class, siegeHandler::onStructures);
        events.subscribe(SiegeRankMessage.class, siegeHandler::onRank);
        events.subscribe(SiegeEndMessage.class, siegeHandler::onOutcome);
        events.subscribe(SiegeOwnerMessage.class, siegeHandler::onCityOwner);
        events.subscribe(SiegeFightInfoMessage.class, siegeHandler::onFightInfo);
        events.subscribe(StreetInfoMessage.class, streetHandlers::onInfo);
        events.subscribe(StreetMyInfoMessage.class, streetHandlers::onMyInfo);
        events.subscribe(ActivityListMessage.class, activityList::handle);
        // Three boss message classes share bossHandlers.
        events.subscribe(BossMapInfoMessage.class, bossHandlers::onMapInfo);
        events.subscribe(BossInfoMessage.class, bossHandlers::onInfo);
        events.subscribe(BossMyInfoMessage.class, bossHandlers::onMyInfo);
        // Eight Gmg message classes share gmgHandlers.
        events.subscribe(GmgInfoMessage.class, gmgHandlers::handleInfo);
        events.subscribe(GmgTeamsMessage.class, gmgHandlers::handleTeams);
        events.subscribe(GmgOpponentMessage.class, gmgHandlers::handleOpponent);
        events.subscribe(GmgRankPageMessage.class, gmgHandlers::handleRankPage);
        events.subscribe(GmgShopListMessage.class, gmgHandlers::handleShopPage);
        events.subscribe(GmgRewardTableMessage.class, gmgHandlers::handleRewardTable);
        events.subscribe(GmgRewardOfferMessage.class, gmgHandlers::handleRewardOffer);
        events.subscribe(GmgMatchResultMessage.class, gmgHandlers::handleMatchResult);
        events.subscribe(TurntableResultMessage.class, turntableResult::handle);
        events.subscribe(TurntablePersonsMessage.class, turntablePersons::handle);
        events.subscribe(StarSpiritListMessage.class, starSpiritList::handle);
        // Twelve guild message classes, LabaResultMessage among them, go to guildHandlers. Guild
        // buffs use a separate handler created inline and bound to guildBuffs.
        events.subscribe(GuildInfoMessage.class, guildHandlers::handleInfo);
        events.subscribe(GuildListMessage.class, guildHandlers::handleList);
        events.subscribe(GuildPosterMessage.class, guildHandlers::handlePoster);
        events.subscribe(GuildLeftMessage.class, guildHandlers::handleLeft);
        events.subscribe(GuildStrongMessage.class, guildHandlers::handleStrong);
        events.subscribe(GuildMemberMessage.class, guildHandlers::handleMembers);
        events.subscribe(GuildMemberActivityMessage.class, guildHandlers::handleMemberActivity);
        events.subscribe(GuildLoginMessage.class, guildHandlers::handleLoginMessage);
        events.subscribe(GuildCaptainMessage.class, guildHandlers::handleCaptains);
        events.subscribe(LabaResultMessage.class, guildHandlers::handleLaba);
        events.subscribe(GuildWelfareMessage.class, guildHandlers::handleWelfare);
        events.subscribe(GuildHallStateMessage.class, guildHandlers::handleHallState);
        events.subscribe(GuildBuffsMessage.class, new GuildBuffsHandler(guildBuffs)::handle);
        // MailHandlers was built with game data as well as mail, and it covers the list, detail
        // and send-result messages.
        events.subscribe(MailListMessage.class, mailHandlers::handleList);
        events.subscribe(MailDetailMessage.class, mailHandlers::handleContent);
        events.subscribe(MailWriteResultMessage.class, mailHandlers::handleSendResult);

        // При открытии игрового канала и при сбое соединения отменяем незавершённую атаку локационного боя.
        gateway.onAuthOpen(auth::onAuthChannelOpen);
        // The auth-channel callback just above goes straight to auth. This game-channel callback
        // runs two steps in a fixed order: the pending location attack is cancelled, and then
        // actors is told that the channel is open.
        gateway.onGameOpen(() -> {
            locationCombat.cancelAttack();
            actors.onGameChannelOpen();
        });
        // On failure, the same cancel runs first, and then auth receives the failure message msg
        // as it came from the gateway.
        gateway.onFailure(msg -> {
            locationCombat.cancelAttack();
            auth.onConnectionFailed(msg);
        });

        // The arguments follow the UseCases constructor's parameter order, not the order of
        // construction above. Every use case created in this method is passed, including the ones
        // held under concrete types, which widen to their interfaces. The shared
        // InstanceAttackClock is not part of the holder.
        return new UseCases(auth, actors, map, move, player, functions, party, bags, magic, friends, missions,
                taskNav, fame, worldMap, chapters, chat, pets, battles, forge, gems, elements, guild, shop,
                darkWorld, combat, playerMenu, bounty, limits,
                starKeys, tower, arena, mine, magicShop, rank, hallOfFame, inn, crystalShop, onlineGift,
                act1, hefu, hoard, openServer, activities, afk, mail, magicPositions, team, tree, farm, elite,
                dragon, guideBook, guide, modulePop, wheel, sign, firstCash, gmg, npcShop, guildBuffs, boss,
                promotion, potential, darkWorldStatus, sail, relicMerge, street, userInfo, vip, protect, grinder,
                siege, flowers, auction, garden, sweep, classChange, inherit, beerFest, timedBuffs, achievements, powerTips,
                levelAward, functionRow, globalMap, locationCombat, settlement, mainCharacterTraits);
    }

    /**
     * An immutable holder for the assembled graph. Every field is final and package-private and is
     * set once in the constructor, so code in this package reads the use cases directly, without
     * getters.
     */
    static final class UseCases {
        /**
         * The constructor assigns each field by name, so this field order is free of the
         * constructor's parameter order.
         */
        final AuthUseCase auth;
        final ActorUseCase actors;
        final MapUseCase map;
        /**
         * Declared as the interface, so the holder does not expose the setters used on move during
         * assembly. The same applies to globalMap.
         */
        final MoveUseCase move;
        final PlayerUseCase player;
        final FunctionUseCase functions;
        final PartyUseCase party;
        final BagUseCase bags;
        final MagicUseCase magic;
        final FriendUseCase friends;
        final MissionUseCase missions;
        final TaskNavUseCase taskNav;
        final FameUseCase fame;
        final WorldMapUseCase worldMap;
        final GlobalMapUseCase globalMap;
        final ChapterUseCase chapters;
        final ChatUseCase chat;
        final PetUseCase pets;
        final BattleUseCase battles;
        final ForgeUseCase forge;
        final GemUseCase gems;
        final ElementUseCase elements;
        final GuildUseCase guild;
        final ShopUseCase shop;
        final DarkWorldUseCase darkWorld;
        /**
         * Combat and locationCombat are separate fields, although combat was built on top of
         * locationCombat. Both refer to the objects wired in registerAll.
         */
        final WorldCombatUseCase combat;
        final LocationCombatUseCase locationCombat;
        final SettlementUseCase settlement;
        final MainCharacterTraitsUseCase mainCharacterTraits;
        final PlayerMenuUseCase playerMenu;
        final BountyUseCase bounty;
        final LimitUseCase limits;
        final StarKeyUseCase starKeys;
        final TowerUseCase tower;
        final ArenaUseCase arena;
        final AfkUseCase afk;
        final MailUseCase mail;
        final GmgUseCase gmg;
        final MineUseCase mine;
        final MagicShopUseCase magicShop;
        final RankUseCase rank;
        final HallOfFameUseCase hallOfFame;
        final InnUseCase inn;
        final CrystalShopUseCase crystalShop;
        final OnlineGiftUseCase onlineGift;
        final Act1UseCase act1;
        final MagicPositionUseCase magicPositions;
        final TeamUseCase team;
        final TreeUseCase tree;
        final FarmUseCase farm;
        final EliteUseCase elite;
        final DragonUseCase dragon;
        final WheelUseCase wheel;
        final GuideBookUseCase guideBook;
        final GuideUseCase guide;
        final ModulePopUseCase modulePop;
        final DailySignUseCase sign;
        final FirstCashUseCase firstCash;
        final HeFuUseCase hefu;
        final HoardUseCase hoard;
        final OpenServerUseCase openServer;
        final ActivityUseCase activities;
        final NpcShopUseCase npcShop;
        final GuildBuffUseCase guildBuffs;
        final BossUseCase boss;
        final PromotionUseCase promotion;
        final PotentialUseCase potential;
        final DarkWorldStatusUseCase darkWorldStatus;
        final SailUseCase sail;
        final RelicMergeUseCase relicMerge;
        final ClassChangeUseCase classChange;
        final InheritUseCase inherit;
        final UserInfoUseCase userInfo;
        final VipUseCase vip;
        final StreetUseCase street;
        final ProtectUseCase protect;
        final GrinderUseCase grinder;
        final SiegeUseCase siege;
        final FlowerUseCase flowers;
        final AchievementUseCase achievements;
        final PowerTipUseCase powerTips;
        final AuctionUseCase auction;
        final GardenUseCase garden;
        final BeerFestUseCase beerFest;
        final TimedBuffUseCase timedBuffs;
        final LevelAwardUseCase levelAward;
        final FunctionRowUseCase functionRow;
        final SweepUseCase sweep;

        /**
         * A positional constructor with one parameter per field. It only assigns and performs no
         * validation.
         */
        UseCases(AuthUseCase auth, ActorUseCase actors, MapUseCase map, MoveUseCase move,
                 PlayerUseCase player, FunctionUseCase functions, PartyUseCase party, BagUseCase bags,
                 MagicUseCase magic, FriendUseCase friends, MissionUseCase missions, TaskNavUseCase taskNav,
                 FameUseCase fame, WorldMapUseCase worldMap, ChapterUseCase chapters, ChatUseCase chat,
                 PetUseCase pets, BattleUseCase battles, ForgeUseCase forge,
                 GemUseCase gems, ElementUseCase elements, GuildUseCase guild, ShopUseCase shop,
                 DarkWorldUseCase darkWorld, WorldCombatUseCase combat, PlayerMenuUseCase playerMenu,
                 BountyUseCase bounty, LimitUseCase limits, StarKeyUseCase starKeys,
                 TowerUseCase tower, ArenaUseCase arena, MineUseCase mine, MagicShopUseCase magicShop,
                 RankUseCase rank, HallOfFameUseCase hallOfFame, InnUseCase inn, CrystalShopUseCase crystalShop,
                 OnlineGiftUseCase onlineGift, Act1UseCase act1, HeFuUseCase hefu, HoardUseCase hoard,
                 OpenServerUseCase openServer, ActivityUseCase activities, AfkUseCase afk, MailUseCase mail, MagicPositionUseCase magicPositions,
                 TeamUseCase team, TreeUseCase tree, FarmUseCase farm, EliteUseCase elite,
                 DragonUseCase dragon, GuideBookUseCase guideBook, GuideUseCase guide,
                 ModulePopUseCase modulePop, WheelUseCase wheel,
                 DailySignUseCase sign, FirstCashUseCase firstCash, GmgUseCase gmg,
                 NpcShopUseCase npcShop, GuildBuffUseCase guildBuffs, BossUseCase boss,
                 PromotionUseCase promotion, PotentialUseCase potential,
                 DarkWorldStatusUseCase darkWorldStatus, SailUseCase sail, RelicMergeUseCase relicMerge,
                 StreetUseCase street, UserInfoUseCase userInfo, VipUseCase vip, ProtectUseCase protect,
                 GrinderUseCase grinder, SiegeUseCase siege, FlowerUseCase flowers, AuctionUseCase auction,
                 GardenUseCase garden, SweepUseCase sweep, ClassChangeUseCase classChange, InheritUseCase inherit,
                 BeerFestUseCase beerFest, TimedBuffUseCase timedBuffs,
                 AchievementUseCase achievements, PowerTipUseCase powerTips, LevelAwardUseCase levelAward,
                 FunctionRowUseCase functionRow, GlobalMapUseCase globalMap,
                 LocationCombatUseCase locationCombat, SettlementUseCase settlement,
                 MainCharacterTraitsUseCase mainCharacterTraits) {
            // Each parameter goes to the field of the same name, and the assignments follow the
            // field grouping, not the parameter list.
            this.auth = auth;
            this.actors = actors;
            this.map = map;
            this.move = move;
            this.player = player;
            this.functions = functions;
            this.party = party;
            this.bags = bags;
            this.magic = magic;
            this.friends = friends;
            this.missions = missions;
            this.taskNav = taskNav;
            this.fame = fame;
            this.worldMap = worldMap;
            // GlobalMap arrives as the GlobalMapUseCaseImpl built in registerAll and is stored
            // under its interface type.
            this.globalMap = globalMap;
            this.chapters = chapters;
            this.chat = chat;
            this.pets = pets;
            this.battles = battles;
            this.forge = forge;
            this.gems = gems;
            this.elements = elements;
            this.guild = guild;
            this.shop = shop;
            this.darkWorld = darkWorld;
            this.combat = combat;
            this.locationCombat = locationCombat;
            this.settlement = settlement;
            this.mainCharacterTraits = mainCharacterTraits;
            this.playerMenu = playerMenu;
            this.bounty = bounty;
            this.limits = limits;
            this.starKeys = starKeys;
            this.tower = tower;
            this.arena = arena;
            this.afk = afk;
            this.mail = mail;
            this.gmg = gmg;
            this.mine = mine;
            this.magicShop = magicShop;
            this.rank = rank;
            this.hallOfFame = hallOfFame;
            this.inn = inn;
            this.crystalShop = crystalShop;
            this.onlineGift = onlineGift;
            this.act1 = act1;
            this.magicPositions = magicPositions;
            this.team = team;
            this.tree = tree;
            this.farm = farm;
            this.elite = elite;
            this.dragon = dragon;
            this.wheel = wheel;
            this.guideBook = guideBook;
            this.guide = guide;
            this.modulePop = modulePop;
            this.sign = sign;
            this.firstCash = firstCash;
            this.hefu = hefu;
            this.hoard = hoard;
            this.openServer = openServer;
            this.activities = activities;
            this.npcShop = npcShop;
            this.guildBuffs = guildBuffs;
            this.boss = boss;
            this.promotion = promotion;
            this.potential = potential;
            this.darkWorldStatus = darkWorldStatus;
            this.sail = sail;
            this.relicMerge = relicMerge;
            this.classChange = classChange;
            this.inherit = inherit;
            this.userInfo = userInfo;
            this.vip = vip;
            this.street = street;
            this.protect = protect;
            this.grinder = grinder;
            this.siege = siege;
            this.flowers = flowers;
            this.achievements = achievements;
            this.powerTips = powerTips;
            this.auction = auction;
            this.garden = garden;
            this.beerFest = beerFest;
            this.timedBuffs = timedBuffs;
            this.levelAward = levelAward;
            this.functionRow = functionRow;
            // Sweep is assigned last, matching its position at the end of the field list.
            this.sweep = sweep;
        }
    }
}
