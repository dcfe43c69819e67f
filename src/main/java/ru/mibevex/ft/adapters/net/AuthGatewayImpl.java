/*
 * Implements the client's outgoing network gateways over two GameClient connections: an auth
 * connection for login and registration, and a game connection for actor selection and everything
 * after it. Apart from the channel-opening methods and requestGuildReputation, each overriding
 * method builds one codec request from its arguments and passes it to sendToAuth or sendToGame.
 * Some methods also add fixed mode numbers or turn booleans into 0/1 first. Both clients share one
 * FrameHandler for incoming frames, and channel events are forwarded to callbacks that the on*
 * setters can replace. openGameChannel disconnects the auth client and resets the router before it
 * starts a new game client, and pump and disconnectAll act on whichever clients exist.
 */
package ru.mibevex.ft.adapters.net;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.net.codec.AcceptMissionRequest;
import ru.mibevex.ft.adapters.net.codec.Act1BlitzRequest;
import ru.mibevex.ft.adapters.net.codec.Act1ExchangeRequest;
import ru.mibevex.ft.adapters.net.codec.Act1FightRequest;
import ru.mibevex.ft.adapters.net.codec.Act1InfoRequest;
import ru.mibevex.ft.adapters.net.codec.Act1RefreshRequest;
import ru.mibevex.ft.adapters.net.codec.Act1ViewRequest;
import ru.mibevex.ft.adapters.net.codec.ActorListRequest;
import ru.mibevex.ft.adapters.net.codec.ActorMoveRequest;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageRequest;
import ru.mibevex.ft.adapters.net.codec.ArenaRecordListRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionBidRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCancelLotRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCreateLotRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.AuctionShopListRequest;
import ru.mibevex.ft.adapters.net.codec.BeerFestSpinRequest;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateRequest;
import ru.mibevex.ft.adapters.net.codec.BlueFlameExchangeRequest;
import ru.mibevex.ft.adapters.net.codec.BossActionRequest;
import ru.mibevex.ft.adapters.net.codec.BuyChallengeTimesRequest;
import ru.mibevex.ft.adapters.net.codec.BuyExchangeShopRequest;
import ru.mibevex.ft.adapters.net.codec.BuyKeyCellRequest;
import ru.mibevex.ft.adapters.net.codec.BuyShopItemRequest;
import ru.mibevex.ft.adapters.net.codec.BuyVitRequest;
import ru.mibevex.ft.adapters.net.codec.CanoeRequest;
import ru.mibevex.ft.adapters.net.codec.CaravanRequest;
import ru.mibevex.ft.adapters.net.codec.CashGiftRequest;
import ru.mibevex.ft.adapters.net.codec.CdKeyRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeActionRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeInvitationsRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeRivalRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeRosterRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeSentInvitationsRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeStateRequest;
import ru.mibevex.ft.adapters.net.codec.ChatSendRequest;
import ru.mibevex.ft.adapters.net.codec.ChoiceInstanceRequest;
import ru.mibevex.ft.adapters.net.codec.ClaimArenaPrizeRequest;
import ru.mibevex.ft.adapters.net.codec.ClassChangeRequest;
import ru.mibevex.ft.adapters.net.codec.CleanupBagRequest;
import ru.mibevex.ft.adapters.net.codec.ClearUpgradeTimeRequest;
import ru.mibevex.ft.adapters.net.codec.CombineGemRequest;
import ru.mibevex.ft.adapters.net.codec.ConfirmTrainingRequest;
import ru.mibevex.ft.adapters.net.codec.ContinentEnemyInfoRequest;
import ru.mibevex.ft.adapters.net.codec.CreateActorRequest;
import ru.mibevex.ft.adapters.net.codec.CrossRealmRequest;
import ru.mibevex.ft.adapters.net.codec.CucumberUseRequest;
import ru.mibevex.ft.adapters.net.codec.DailySignClaimRequest;
import ru.mibevex.ft.adapters.net.codec.DarkWorldStateRequest;
import ru.mibevex.ft.adapters.net.codec.DismissPartnerRequest;
import ru.mibevex.ft.adapters.net.codec.DragonEnterRequest;
import ru.mibevex.ft.adapters.net.codec.DragonGuideRequest;
import ru.mibevex.ft.adapters.net.codec.DropItemRequest;
import ru.mibevex.ft.adapters.net.codec.DropMissionRequest;
import ru.mibevex.ft.adapters.net.codec.DuelAnswerRequest;
import ru.mibevex.ft.adapters.net.codec.DuelChallengeRequest;
import ru.mibevex.ft.adapters.net.codec.EnterBattleRequest;
import ru.mibevex.ft.adapters.net.codec.EnterChapterRequest;
import ru.mibevex.ft.adapters.net.codec.EnterExchangeShopRequest;
import ru.mibevex.ft.adapters.net.codec.EnterTowerFloorRequest;
import ru.mibevex.ft.adapters.net.codec.EquipOffRequest;
import ru.mibevex.ft.adapters.net.codec.EquipOnRequest;
import ru.mibevex.ft.adapters.net.codec.EquipRecastRequest;
import ru.mibevex.ft.adapters.net.codec.EquipUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.ExchangeKeyRequest;
import ru.mibevex.ft.adapters.net.codec.ExpandBagRequest;
import ru.mibevex.ft.adapters.net.codec.FameActionRequest;
import ru.mibevex.ft.adapters.net.codec.FarmCompleteRequest;
import ru.mibevex.ft.adapters.net.codec.FarmPlantRequest;
import ru.mibevex.ft.adapters.net.codec.FarmSeedRefreshRequest;
import ru.mibevex.ft.adapters.net.codec.FarmUpRequest;
import ru.mibevex.ft.adapters.net.codec.FeedSpiritRequest;
import ru.mibevex.ft.adapters.net.codec.FightGiftClaimRequest;
import ru.mibevex.ft.adapters.net.codec.FightPointRequest;
import ru.mibevex.ft.adapters.net.codec.FinishMissionByCashRequest;
import ru.mibevex.ft.adapters.net.codec.FinishMissionRequest;
import ru.mibevex.ft.adapters.net.codec.FirstCashAwardRequest;
import ru.mibevex.ft.adapters.net.codec.FishingItemUseRequest;
import ru.mibevex.ft.adapters.net.codec.FishingResolveRequest;
import ru.mibevex.ft.adapters.net.codec.FishingStartRequest;
import ru.mibevex.ft.adapters.net.codec.FishingStateRequest;
import ru.mibevex.ft.adapters.net.codec.FlowerGiftRequest;
import ru.mibevex.ft.adapters.net.codec.ForgeEquipRequest;
import ru.mibevex.ft.adapters.net.codec.FriendOperateRequest;
import ru.mibevex.ft.adapters.net.codec.GardenClaimRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopStateRequest;
import ru.mibevex.ft.adapters.net.codec.GardenStateRequest;
import ru.mibevex.ft.adapters.net.codec.GetGiftRequest;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeClaimRequest;
import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessRequest;
import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelRequest;
import ru.mibevex.ft.adapters.net.codec.GmgBuyTimesRequest;
import ru.mibevex.ft.adapters.net.codec.GmgChallengeRequest;
import ru.mibevex.ft.adapters.net.codec.GmgClaimRewardRequest;
import ru.mibevex.ft.adapters.net.codec.GmgClearCooldownRequest;
import ru.mibevex.ft.adapters.net.codec.GmgInfoRequest;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentRequest;
import ru.mibevex.ft.adapters.net.codec.GmgPlayFightRequest;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageRequest;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableRequest;
import ru.mibevex.ft.adapters.net.codec.GmgSetTeamRequest;
import ru.mibevex.ft.adapters.net.codec.GmgShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GmgShopListRequest;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderConsumeRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderDailyStateRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderDeathAckRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderFightViewRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderJoinRequest;
import ru.mibevex.ft.adapters.net.codec.GuideBookAwardRequest;
import ru.mibevex.ft.adapters.net.codec.GuideRequest;
import ru.mibevex.ft.adapters.net.codec.GuildAttackNo1Request;
import ru.mibevex.ft.adapters.net.codec.GuildBuffBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GuildBuildRequest;
import ru.mibevex.ft.adapters.net.codec.GuildCaptainRequest;
import ru.mibevex.ft.adapters.net.codec.GuildContributeRequest;
import ru.mibevex.ft.adapters.net.codec.GuildHallRequest;
import ru.mibevex.ft.adapters.net.codec.GuildJoinRequest;
import ru.mibevex.ft.adapters.net.codec.GuildListRequest;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityRequest;
import ru.mibevex.ft.adapters.net.codec.GuildMemberRequest;
import ru.mibevex.ft.adapters.net.codec.GuildOfficerRequest;
import ru.mibevex.ft.adapters.net.codec.GuildOutRequest;
import ru.mibevex.ft.adapters.net.codec.GuildReputationRequest;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareRequest;
import ru.mibevex.ft.adapters.net.codec.HalloweenActionRequest;
import ru.mibevex.ft.adapters.net.codec.HalloweenStateRequest;
import ru.mibevex.ft.adapters.net.codec.HeFuRequest;
import ru.mibevex.ft.adapters.net.codec.HireRoleRequest;
import ru.mibevex.ft.adapters.net.codec.IdentityCardRequest;
import ru.mibevex.ft.adapters.net.codec.InheritRequest;
import ru.mibevex.ft.adapters.net.codec.InlayStoneRequest;
import ru.mibevex.ft.adapters.net.codec.InnBidRequest;
import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardRequest;
import ru.mibevex.ft.adapters.net.codec.InnGameNormalStartRequest;
import ru.mibevex.ft.adapters.net.codec.InnTicketExchangeRequest;
import ru.mibevex.ft.adapters.net.codec.LabaStartRequest;
import ru.mibevex.ft.adapters.net.codec.LeaveChapterRequest;
import ru.mibevex.ft.adapters.net.codec.LeaveTowerFloorRequest;
import ru.mibevex.ft.adapters.net.codec.LevelAwardRequest;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanClaimRequest;
import ru.mibevex.ft.adapters.net.codec.LocationAttackRequest;
import ru.mibevex.ft.adapters.net.codec.LoginRequest;
import ru.mibevex.ft.adapters.net.codec.LongOpenListRequest;
import ru.mibevex.ft.adapters.net.codec.LuckyDiceActionRequest;
import ru.mibevex.ft.adapters.net.codec.LuckyDiceStateRequest;
import ru.mibevex.ft.adapters.net.codec.MagicDestroyRequest;
import ru.mibevex.ft.adapters.net.codec.MagicEquipRequest;
import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelupRequest;
import ru.mibevex.ft.adapters.net.codec.MagicSwapRequest;
import ru.mibevex.ft.adapters.net.codec.MagicUnequipRequest;
import ru.mibevex.ft.adapters.net.codec.MagicUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.MailActionRequest;
import ru.mibevex.ft.adapters.net.codec.MainCharacterTraitsRequest;
import ru.mibevex.ft.adapters.net.codec.ManacatRequest;
import ru.mibevex.ft.adapters.net.codec.MapJoinRequest;
import ru.mibevex.ft.adapters.net.codec.MapTestJoinRequest;
import ru.mibevex.ft.adapters.net.codec.MaturityCrystalUseRequest;
import ru.mibevex.ft.adapters.net.codec.MineCrystalRequest;
import ru.mibevex.ft.adapters.net.codec.MineGuardRosterRequest;
import ru.mibevex.ft.adapters.net.codec.MineMachineRequest;
import ru.mibevex.ft.adapters.net.codec.MoveItemRequest;
import ru.mibevex.ft.adapters.net.codec.NamaiCatalogRequest;
import ru.mibevex.ft.adapters.net.codec.NamaiForgeDevelopRequest;
import ru.mibevex.ft.adapters.net.codec.NamaiForgePreviewRequest;
import ru.mibevex.ft.adapters.net.codec.NamaiTradeRequest;
import ru.mibevex.ft.adapters.net.codec.OpponentRequest;
import ru.mibevex.ft.adapters.net.codec.PartnerPositionRequest;
import ru.mibevex.ft.adapters.net.codec.PetFightRequest;
import ru.mibevex.ft.adapters.net.codec.PetFlyRequest;
import ru.mibevex.ft.adapters.net.codec.PetShowRequest;
import ru.mibevex.ft.adapters.net.codec.PetTrainRequest;
import ru.mibevex.ft.adapters.net.codec.PetWingUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.PotentialTrainRequest;
import ru.mibevex.ft.adapters.net.codec.ProtectFinishRequest;
import ru.mibevex.ft.adapters.net.codec.ProtectNextRequest;
import ru.mibevex.ft.adapters.net.codec.RankMyPageRequest;
import ru.mibevex.ft.adapters.net.codec.RankPageRequest;
import ru.mibevex.ft.adapters.net.codec.RankSearchRequest;
import ru.mibevex.ft.adapters.net.codec.RefreshOfferBoardRequest;
import ru.mibevex.ft.adapters.net.codec.RefreshRivalsRequest;
import ru.mibevex.ft.adapters.net.codec.RegisterRequest;
import ru.mibevex.ft.adapters.net.codec.RelicBagMoveRequest;
import ru.mibevex.ft.adapters.net.codec.RelicMergeRequest;
import ru.mibevex.ft.adapters.net.codec.RemoveStoneRequest;
import ru.mibevex.ft.adapters.net.codec.ReplayArenaFightRequest;
import ru.mibevex.ft.adapters.net.codec.RuneInlayRequest;
import ru.mibevex.ft.adapters.net.codec.RuneRingUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.SailContributeRequest;
import ru.mibevex.ft.adapters.net.codec.SailDepartRequest;
import ru.mibevex.ft.adapters.net.codec.SailStateRequest;
import ru.mibevex.ft.adapters.net.codec.SailTicketRequest;
import ru.mibevex.ft.adapters.net.codec.SanctuaryChestClaimRequest;
import ru.mibevex.ft.adapters.net.codec.SelectActorRequest;
import ru.mibevex.ft.adapters.net.codec.SelectMainCharacterTraitRequest;
import ru.mibevex.ft.adapters.net.codec.SellItemRequest;
import ru.mibevex.ft.adapters.net.codec.SendMailRequest;
import ru.mibevex.ft.adapters.net.codec.SettlementRequest;
import ru.mibevex.ft.adapters.net.codec.ShopCatalogRequest;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoRequest;
import ru.mibevex.ft.adapters.net.codec.SiegeRequest;
import ru.mibevex.ft.adapters.net.codec.SlayerPromotionRequest;
import ru.mibevex.ft.adapters.net.codec.SolarTrialRequest;
import ru.mibevex.ft.adapters.net.codec.SpinTurntableRequest;
import ru.mibevex.ft.adapters.net.codec.SpiritFightRequest;
import ru.mibevex.ft.adapters.net.codec.SplitStackRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyCombineRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyDropRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpBuyRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitRequest;
import ru.mibevex.ft.adapters.net.codec.StreetAttackRequest;
import ru.mibevex.ft.adapters.net.codec.StreetEnterRequest;
import ru.mibevex.ft.adapters.net.codec.StreetLeaveRequest;
import ru.mibevex.ft.adapters.net.codec.StreetViewFightRequest;
import ru.mibevex.ft.adapters.net.codec.TalentStudyMutationRequest;
import ru.mibevex.ft.adapters.net.codec.TalentStudyStateRequest;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyPaymentRequest;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyStatusRequest;
import ru.mibevex.ft.adapters.net.codec.TeamActionRequest;
import ru.mibevex.ft.adapters.net.codec.TeamMemberActionRequest;
import ru.mibevex.ft.adapters.net.codec.ThiefCatchRequest;
import ru.mibevex.ft.adapters.net.codec.TrainAttributeRequest;
import ru.mibevex.ft.adapters.net.codec.TrainGuaRequest;
import ru.mibevex.ft.adapters.net.codec.TreeFriendWaterRequest;
import ru.mibevex.ft.adapters.net.codec.TreeInfoRequest;
import ru.mibevex.ft.adapters.net.codec.TreeOperateRequest;
import ru.mibevex.ft.adapters.net.codec.TreeVisitRequest;
import ru.mibevex.ft.adapters.net.codec.TurnBagActionRequest;
import ru.mibevex.ft.adapters.net.codec.UpgradeElementRequest;
import ru.mibevex.ft.adapters.net.codec.UseItemRequest;
import ru.mibevex.ft.adapters.net.codec.WheelSpinRequest;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiClaimRequest;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiRequest;
import ru.mibevex.ft.boundary.net.Act1Gateway;
import ru.mibevex.ft.boundary.net.ActivityGateway;
import ru.mibevex.ft.boundary.net.AfkGateway;
import ru.mibevex.ft.boundary.net.ArenaGateway;
import ru.mibevex.ft.boundary.net.AuctionGateway;
import ru.mibevex.ft.boundary.net.AuthGateway;
import ru.mibevex.ft.boundary.net.BagGateway;
import ru.mibevex.ft.boundary.net.BattleGateway;
import ru.mibevex.ft.boundary.net.BeerFestGateway;
import ru.mibevex.ft.boundary.net.BlueFlameGateway;
import ru.mibevex.ft.boundary.net.BossGateway;
import ru.mibevex.ft.boundary.net.BountyGateway;
import ru.mibevex.ft.boundary.net.CanoeGateway;
import ru.mibevex.ft.boundary.net.CaravanGateway;
import ru.mibevex.ft.boundary.net.ChallengeGateway;
import ru.mibevex.ft.boundary.net.ChannelListener;
import ru.mibevex.ft.boundary.net.ChapterGateway;
import ru.mibevex.ft.boundary.net.ChatGateway;
import ru.mibevex.ft.boundary.net.ClassChangeGateway;
import ru.mibevex.ft.boundary.net.CrystalShopGateway;
import ru.mibevex.ft.boundary.net.DailySignGateway;
import ru.mibevex.ft.boundary.net.DarkWorldGateway;
import ru.mibevex.ft.boundary.net.DarkWorldStatusGateway;
import ru.mibevex.ft.boundary.net.DragonGateway;
import ru.mibevex.ft.boundary.net.ElementGateway;
import ru.mibevex.ft.boundary.net.FameGateway;
import ru.mibevex.ft.boundary.net.FarmGateway;
import ru.mibevex.ft.boundary.net.FightPointGateway;
import ru.mibevex.ft.boundary.net.FirstCashGateway;
import ru.mibevex.ft.boundary.net.FishingGateway;
import ru.mibevex.ft.boundary.net.FlowerGateway;
import ru.mibevex.ft.boundary.net.ForgeGateway;
import ru.mibevex.ft.boundary.net.FrameHandler;
import ru.mibevex.ft.boundary.net.FriendGateway;
import ru.mibevex.ft.boundary.net.FunctionRowGateway;
import ru.mibevex.ft.boundary.net.GameGateway;
import ru.mibevex.ft.boundary.net.GardenGateway;
import ru.mibevex.ft.boundary.net.GemGateway;
import ru.mibevex.ft.boundary.net.GlobalMapGateway;
import ru.mibevex.ft.boundary.net.GmgGateway;
import ru.mibevex.ft.boundary.net.GrinderGateway;
import ru.mibevex.ft.boundary.net.GuideBookGateway;
import ru.mibevex.ft.boundary.net.GuideGateway;
import ru.mibevex.ft.boundary.net.GuildBuffGateway;
import ru.mibevex.ft.boundary.net.GuildGateway;
import ru.mibevex.ft.boundary.net.GuildReputationGateway;
import ru.mibevex.ft.boundary.net.HallOfFameGateway;
import ru.mibevex.ft.boundary.net.HalloweenGateway;
import ru.mibevex.ft.boundary.net.HeFuGateway;
import ru.mibevex.ft.boundary.net.HoardGateway;
import ru.mibevex.ft.boundary.net.IdentityCardGateway;
import ru.mibevex.ft.boundary.net.InheritGateway;
import ru.mibevex.ft.boundary.net.InnGateway;
import ru.mibevex.ft.boundary.net.LevelAwardGateway;
import ru.mibevex.ft.boundary.net.LocationCombatGateway;
import ru.mibevex.ft.boundary.net.LuckyDiceGateway;
import ru.mibevex.ft.boundary.net.MagicGateway;
import ru.mibevex.ft.boundary.net.MagicShopGateway;
import ru.mibevex.ft.boundary.net.MagicStudyGateway;
import ru.mibevex.ft.boundary.net.MailGateway;
import ru.mibevex.ft.boundary.net.MainCharacterTraitsGateway;
import ru.mibevex.ft.boundary.net.ManacatGateway;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.net.MineGateway;
import ru.mibevex.ft.boundary.net.MineMachineGateway;
import ru.mibevex.ft.boundary.net.MissionGateway;
import ru.mibevex.ft.boundary.net.MoveGateway;
import ru.mibevex.ft.boundary.net.NamaiForgeGateway;
import ru.mibevex.ft.boundary.net.NamaiShopGateway;
import ru.mibevex.ft.boundary.net.NpcShopGateway;
import ru.mibevex.ft.boundary.net.OnlineGiftGateway;
import ru.mibevex.ft.boundary.net.OpenServerGateway;
import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.boundary.net.PartyGateway;
import ru.mibevex.ft.boundary.net.PetGateway;
import ru.mibevex.ft.boundary.net.PlayerGateway;
import ru.mibevex.ft.boundary.net.PlayerMenuGateway;
import ru.mibevex.ft.boundary.net.PotentialGateway;
import ru.mibevex.ft.boundary.net.PromotionGateway;
import ru.mibevex.ft.boundary.net.ProtectGateway;
import ru.mibevex.ft.boundary.net.RankGateway;
import ru.mibevex.ft.boundary.net.RelicMergeGateway;
import ru.mibevex.ft.boundary.net.SailGateway;
import ru.mibevex.ft.boundary.net.SanctuaryChestGateway;
import ru.mibevex.ft.boundary.net.SettlementGateway;
import ru.mibevex.ft.boundary.net.ShopGateway;
import ru.mibevex.ft.boundary.net.SiegeGateway;
import ru.mibevex.ft.boundary.net.SolarTrialsGateway;
import ru.mibevex.ft.boundary.net.StarKeyGateway;
import ru.mibevex.ft.boundary.net.StreetGateway;
import ru.mibevex.ft.boundary.net.SweepGateway;
import ru.mibevex.ft.boundary.net.TalentStudyGateway;
import ru.mibevex.ft.boundary.net.TavernPenaltyGateway;
import ru.mibevex.ft.boundary.net.TeamGateway;
import ru.mibevex.ft.boundary.net.TowerGateway;
import ru.mibevex.ft.boundary.net.TreeGateway;
import ru.mibevex.ft.boundary.net.VipGateway;
import ru.mibevex.ft.boundary.net.WheelGateway;
import ru.mibevex.ft.boundary.platform.ConnectionFactory;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.domain.entity.ChallengeAction;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.IdentityCardChange;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.ManacatIntent;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.entity.TalentStudyPending;

/**
 * Реализация сетевых шлюзов поверх двух каналов {@code GameClient}.
 * Входящие фреймы передаются в {@link FrameHandler}; отсюда — только отправка
 * исходящих запросов {@link OutgoingRequest} и хуки состояний каналов.
 * <ul>
 *   <li>{@code auth} — логин и регистрация;</li>
 *   <li>{@code game} — выбор актёра и вход в игру (и всё последующее).</li>
 * </ul>
 */
public final class AuthGatewayImpl implements
        ChallengeGateway,
        SanctuaryChestGateway,
        MainCharacterTraitsGateway,
        AuthGateway,
        GameGateway,
        MapGateway,
        MoveGateway,
        PartyGateway,
        BagGateway,
        MagicGateway,
        FriendGateway,
        PlayerGateway,
        MissionGateway,
        FameGateway,
        ChapterGateway,
        ChatGateway,
        PetGateway,
        BattleGateway,
        ForgeGateway,
        GemGateway,
        ElementGateway,
        ShopGateway,
        DarkWorldGateway,
        BountyGateway,
        StarKeyGateway,
        GuildGateway,
        PlayerMenuGateway,
        TowerGateway,
        AfkGateway,
        MailGateway,
        ArenaGateway,
        MineGateway,
        RankGateway,
        Act1Gateway,
        MagicShopGateway,
        MagicStudyGateway,
        TeamGateway,
        TreeGateway,
        FarmGateway,
        DragonGateway,
        HallOfFameGateway,
        CrystalShopGateway,
        GuideBookGateway,
        GuideGateway,
        OnlineGiftGateway,
        DailySignGateway,
        FirstCashGateway,
        HeFuGateway,
        HalloweenGateway,
        HoardGateway,
        OpenServerGateway,
        GmgGateway,
        InnGateway,
        NpcShopGateway,
        GuildBuffGateway,
        BossGateway,
        PromotionGateway,
        PotentialGateway,
        DarkWorldStatusGateway,
        StreetGateway,
        RelicMergeGateway,
        FightPointGateway,
        VipGateway,
        ActivityGateway,
        ProtectGateway,
        GrinderGateway,
        SiegeGateway,
        FlowerGateway,
        WheelGateway,
        AuctionGateway,
        GardenGateway,
        SweepGateway,
        ClassChangeGateway,
        IdentityCardGateway,
        BeerFestGateway,
        LuckyDiceGateway,
        CanoeGateway,
        SolarTrialsGateway,
        LevelAwardGateway,
        FunctionRowGateway,
        GlobalMapGateway,
        InheritGateway,
        SailGateway,
        SettlementGateway,
        LocationCombatGateway,
        FishingGateway,
        NamaiShopGateway,
        NamaiForgeGateway,
        TavernPenaltyGateway,
        BlueFlameGateway,
        GuildReputationGateway,
        TalentStudyGateway,
        CaravanGateway,
        ManacatGateway,
        MineMachineGateway {
    // Shop type used by both sendBuyMagic and sendBuyNpcItem, which differ only in the mode
    // argument (2 versus 1). sendBuyHeritageCard passes -1 as a literal rather than through this
    // constant, so changing the constant would not change heritage-card purchases.
    private static final int MAGIC_SHOP_TYPE = -1;
    // Each openAuthChannel or openGameChannel call makes its own create call here, so a reopened
    // channel gets whatever fresh connection the factory returns rather than the one the previous
    // client held.
    private final ConnectionFactory factory;
    // Supplies the two endpoints: loginUrl for the auth channel and gameUrl(port) for the game
    // channel, where the port is the value the caller passes to openGameChannel.
    private final GameConfig config;
    // Shared by the auth and game clients as the receiver of incoming frames. It is reset when a
    // game channel opens and again when the game client reports recovering, so whatever it holds
    // does not carry over into a new or recovering game session.
    private final FrameHandler router;
    // Null until the first openAuthChannel. Nothing in this class sets it back to null, not even
    // openGameChannel or disconnectAll, which only disconnect it, so sendToAuth throws its
    // IllegalStateException only before the first open.
    private GameClient auth;
    // Null until the first openGameChannel. While it is null, sendToGame throws,
    // requestGuildReputation returns false, recovering() returns false and gameReady() returns
    // true. Once set, it is only replaced by a later openGameChannel, never cleared.
    private GameClient game;
    // Starts as a no-op so that an open event arriving before onAuthOpen is called does nothing
    // instead of throwing. The listener reads this field each time the event fires, so a handler
    // registered after openAuthChannel still gets later open events.
    private Runnable authOpenHandler = () -> {
    };
    // Run on each open event of the game client. It has the same no-op default and the same late
    // binding as authOpenHandler, because the game listener also reads the field only when the
    // event fires.
    private Runnable gameOpenHandler = () -> {
    };
    // Gets error messages from both channels, but close events only from the game channel, because
    // the auth listener ignores closes. If null were registered through onFailure, the next such
    // event would throw NullPointerException inside the listener.
    private Consumer<String> failureHandler = reason -> {
    };
    // Called only from the game listener's recovering callback, and always after router.reset, so
    // code that runs here sees the router already cleared. The auth listener does not override the
    // recovering callback.
    private Runnable recoveringHandler = () -> {
    };
    // Counterpart of recoveringHandler, run when the game client reports that it is restored. No
    // router reset happens at this point; the only reset tied to recovery happens when recovery
    // starts.
    private Runnable restoredHandler = () -> {
    };

    // Only stores the three collaborators and opens no connection. Until the matching open method
    // runs, sendToAuth and sendToGame throw IllegalStateException and requestGuildReputation
    // returns false.
    public AuthGatewayImpl(ConnectionFactory factory, GameConfig config, FrameHandler router) {
        this.factory = factory;
        this.config = config;
        this.router = router;
    }

    // The intent object is passed whole to ManacatRequest, so its wire encoding lives in that
    // request class. Like other game-channel calls, this throws IllegalStateException if
    // openGameChannel has not run yet.
    @Override
    public void sendManacat(ManacatIntent intent) {
        sendToGame(new ManacatRequest(intent));
    }

    // All six values go to MineMachineRequest in the order received, with the partners array
    // passed as the same reference. Argument order must match that request's constructor, because
    // mapId and side are both plain ints and the compiler cannot catch a swap.
    @Override
    public void mineMachine(int mode, int mapId, int side, String installId, String requestId,
                            int[] partners) {
        sendToGame(new MineMachineRequest(mode, mapId, side, installId, requestId, partners));
    }

    @Override
    public void requestMineGuardRoster() {
        sendToGame(new MineGuardRosterRequest());
    }

    // departure and destination are both ints passed in this order; swapping them compiles fine,
    // so callers must keep the order that CaravanRequest expects.
    @Override
    public void sendCaravan(int mode, String requestId, int departure, int destination) {
        sendToGame(new CaravanRequest(mode, requestId, departure, destination));
    }

    @Override
    public void sendSettlement(int mapId) {
        sendToGame(new SettlementRequest(mapId));
    }

    // The only sender here that reports an outcome instead of throwing. It returns true only when
    // a game client exists and is ready, the request was handed to send, and the client was not
    // recovering right after that.
    @Override
    public boolean requestGuildReputation() {
        // No game channel yet gives a plain false instead of the IllegalStateException that
        // sendToGame would throw.
        if (game == null) return false;
        // The ready check, the send and the recovering check all run while holding the client's
        // monitor, so other code that locks the same client object cannot run between them.
        synchronized (game) {
            // A client that exists but is not ready also gives false, and nothing is sent in that
            // case.
            if (!game.ready()) return false;
            game.send(new GuildReputationRequest());
            // During recovery the request has already been passed to send, but the caller is still
            // told false. So a false result does not by itself mean that nothing went out.
            return !game.recovering();
        }
    }

    @Override
    public void requestTavernPenalty() {
        sendToGame(new TavernPenaltyStatusRequest());
    }

    // hours and requestId go straight into the payment request. The matching status query at
    // requestTavernPenalty takes no arguments, so the caller must already know the hours to pay.
    @Override
    public void payTavernPenalty(int hours, String requestId) {
        sendToGame(new TavernPenaltyPaymentRequest(hours, requestId));
    }

    @Override
    public void exchangeBlueFlame(int mapId, String requestId) {
        sendToGame(new BlueFlameExchangeRequest(mapId, requestId));
    }

    // Requests talent state for a single roleId; mutateTalents sends the pending change object as
    // one unit through TalentStudyMutationRequest.
    @Override
    public void requestTalents(int roleId) {
        sendToGame(new TalentStudyStateRequest(roleId));
    }

    @Override
    public void mutateTalents(TalentStudyPending request) {
        sendToGame(new TalentStudyMutationRequest(request));
    }

    // Preview and develop take the same NamaiForgeTarget; develop also carries a requestId, while
    // the preview request carries none.
    @Override
    public void sendNamaiForgePreview(NamaiForgeTarget target) {
        sendToGame(new NamaiForgePreviewRequest(target));
    }

    @Override
    public void sendNamaiForgeDevelop(NamaiForgeTarget target, String requestId) {
        sendToGame(new NamaiForgeDevelopRequest(target, requestId));
    }

    // The second constructor argument is fixed to true here, so callers of this gateway cannot
    // choose the other value.
    @Override
    public void sendNamaiCatalog(int mapId) {
        sendToGame(new NamaiCatalogRequest(mapId, true));
    }

    // Four-argument overload: NamaiTradeRequest is built without an expectedBenefit. The overload
    // below adds it, and the compiler picks one by argument count.
    @Override
    public void sendNamaiTrade(int mapId, int offerId, int batches, String requestId) {
        sendToGame(new NamaiTradeRequest(mapId, offerId, batches, requestId));
    }

    // Same trade, but also passes expectedBenefit to the request's five-argument constructor.
    @Override
    public void sendNamaiTrade(int mapId, int offerId, int batches, String requestId,
                               int expectedBenefit) {
        sendToGame(new NamaiTradeRequest(mapId, offerId, batches, requestId, expectedBenefit));
    }

    // Opens a new auth connection. Any earlier auth client is disconnected first, a new client is
    // built on a fresh connection and the shared router, a listener is attached, and the client
    // connects to the login URL.
    @Override
    public void openAuthChannel() {
        // Disconnecting the previous auth client before replacing the field means repeated calls
        // leave only the newest auth client referenced here. The old object is then no longer
        // reachable from this class.
        if (auth != null) {
            auth.disconnect();
        }
        // Built with the two-argument constructor; the game client gets an extra true argument,
        // and only the game listener handles the recovering and restored callbacks.
        auth = new GameClient(factory.create(), router);
        // The listener is attached before connect, so an open or error event caused by the connect
        // call cannot arrive before there is a listener to receive it.
        auth.channelListener(new ChannelListener() {
            @Override
            public void onChannelOpen() {
                authOpenHandler.run();
            }

            @Override
            public void onChannelClose(int code, String reason) {
                // Закрытие auth-канала не считается сбоем.
            }

            @Override
            public void onChannelError(String message) {
                // Auth errors go to the same failureHandler as game errors, so that handler cannot
                // tell from the call alone which channel failed unless the message says so.
                failureHandler.accept(message);
            }
        });
        // Target comes from config.loginUrl(); the game channel uses config.gameUrl(port) instead.
        auth.connect(config.loginUrl());
    }

    // Replaces rather than adds: one handler is kept per event, so a second registration silently
    // overwrites the first. The same holds for onGameOpen, onRecovering, onRestored and onFailure.
    public void onAuthOpen(Runnable handler) {
        this.authOpenHandler = handler;
    }

    public void onGameOpen(Runnable handler) {
        this.gameOpenHandler = handler;
    }

    // The handler runs after router.reset, inside the game listener's recovering callback.
    public void onRecovering(Runnable handler) {
        this.recoveringHandler = handler;
    }

    public void onRestored(Runnable handler) {
        this.restoredHandler = handler;
    }

    // Returns false when no game client exists. Otherwise it asks the current client, which may be
    // one that disconnectAll has already disconnected, since the field is not cleared.
    public boolean recovering() {
        return game != null && game.recovering();
    }

    // Returns true when there is no game client yet, so a true result does not mean sends will
    // work: sendToGame still throws in that state.
    public boolean gameReady() {
        return game == null || game.ready();
    }

    public void onFailure(Consumer<String> handler) {
        this.failureHandler = handler;
    }

    // Sent on the auth channel; calling this before openAuthChannel throws IllegalStateException
    // from sendToAuth, carrying the request's protocol id.
    @Override
    public void sendLogin(String login, String password) {
        sendToAuth(new LoginRequest(login, password));
    }

    // Also on the auth channel, with email as the only extra field compared with login. After
    // openGameChannel the auth client is disconnected but still referenced, so this no longer
    // throws here.
    @Override
    public void sendRegistration(String login, String password, String email) {
        sendToAuth(new RegisterRequest(login, password, email));
    }

    // Starts a game session. It disconnects the auth client, clears the router, disconnects any
    // earlier game client, and then builds, wires and connects a new one on the given port.
    @Override
    public void openGameChannel(int port) {
        // вход в шард — новое соединение, auth-канал закрываем
        if (auth != null) {
            // Only disconnects: the auth field keeps its reference, so pump and disconnectAll
            // still reach that client afterwards.
            auth.disconnect();
        }
        // состояние маршрутизатора сбрасывается перед новым сеансом game-канала
        router.reset();
        // The previous game client is disconnected before the field is replaced, so calling
        // openGameChannel twice leaves one game client referenced, and the old one has already
        // been asked to disconnect.
        if (game != null) {
            game.disconnect();
        }
        // The extra third argument, true, is passed only for the game client; this is also the
        // only listener here that overrides the recovering and restored callbacks.
        game = new GameClient(factory.create(), router, true);
        game.channelListener(new ChannelListener() {
            @Override
            public void onChannelOpen() {
                gameOpenHandler.run();
            }

            @Override
            public void onChannelRecovering() {
                // Router state is cleared before recoveringHandler runs, so the handler never sees
                // routing state from before the interruption.
                router.reset();
                recoveringHandler.run();
            }

            @Override
            public void onChannelRestored() {
                // No reset here: the router was already cleared when recovery began, and
                // restoredHandler runs on whatever state has built up since then.
                restoredHandler.run();
            }

            @Override
            public void onChannelClose(int code, String reason) {
                // Unlike the auth channel, a closed game channel counts as a failure. The handler
                // receives a fixed Russian prefix followed by the reason; a close with reason
                // "timeout" arrives as the prefix and then "timeout". The close code is dropped.
                failureHandler.accept("Соединение с сервером закрыто: " + reason);
            }

            @Override
            public void onChannelError(String message) {
                failureHandler.accept(message);
            }
        });
        // The port given by the caller is turned into the full endpoint by config.gameUrl, so the
        // same config can serve several shard ports.
        game.connect(config.gameUrl(port));
    }

    // Goes over the game channel, not auth, so openGameChannel must already have run even though
    // the request carries login and session data.
    @Override
    public void sendActorList(String login, long serverCode, String sessionId) {
        sendToGame(new ActorListRequest(login, serverCode, sessionId));
    }

    // All eight values are forwarded in order. sex, job and roleId are adjacent ints, so a swapped
    // argument compiles silently; keep the order of CreateActorRequest's constructor.
    @Override
    public void sendCreateActor(String vcode, String nick, int sex, int job, int roleId,
                                String login, long serverCode, String sessionId) {
        sendToGame(new CreateActorRequest(vcode, nick, sex, job, roleId, login, serverCode, sessionId));
    }

    // Stores the session data on the game client before the select request is sent, so the client
    // already holds login, actorId, vcode and sessionId when the request goes out.
    @Override
    public void sendSelectActor(String login, String actorId, String vcode, String sessionId) {
        // With no game client the session step is skipped, and sendToGame below then throws
        // IllegalStateException, so nothing is half-applied.
        if (game != null) {
            game.session(login, actorId, vcode, sessionId);
        }
        sendToGame(new SelectActorRequest(login, actorId, vcode, sessionId));
    }

    @Override
    public void sendMapJoin(int mapId) {
        sendToGame(new MapJoinRequest(mapId));
    }

    @Override
    public void sendTestJoinMap(int mapId) {
        sendToGame(new MapTestJoinRequest(mapId));
    }

    @Override
    public void sendActorMove(int x, int y) {
        sendToGame(new ActorMoveRequest(x, y));
    }

    @Override
    public void sendEnterChapter(int chapterId, int gateIndex) {
        sendToGame(new EnterChapterRequest(chapterId, gateIndex));
    }

    @Override
    public void sendLeaveChapter() {
        sendToGame(new LeaveChapterRequest());
    }

    @Override
    public void sendEnterBattle(int instanceId) {
        sendToGame(new EnterBattleRequest(instanceId));
    }

    // Uses the EnterBattleRequest.sweep factory instead of the constructor that sendEnterBattle
    // uses, so both send the same request class, built in two ways.
    @Override
    public void sendSweepBattle(int instanceId, boolean autoSale) {
        sendToGame(EnterBattleRequest.sweep(instanceId, autoSale));
    }

    @Override
    public void sendEnterTowerFloor(int floor) {
        sendToGame(new EnterTowerFloorRequest(floor));
    }

    @Override
    public void sendLeaveTowerFloor() {
        sendToGame(new LeaveTowerFloorRequest());
    }

    // ChallengeRivalRequest has two factories: challenge carries a rival index, while unfreeze, in
    // the next method, takes no index.
    @Override
    public void sendChallengeRival(int rivalIndex) {
        sendToGame(ChallengeRivalRequest.challenge(rivalIndex));
    }

    @Override
    public void sendUnfreeze() {
        sendToGame(ChallengeRivalRequest.unfreeze());
    }

    @Override
    public void sendBuyChallengeTimes() {
        sendToGame(new BuyChallengeTimesRequest());
    }

    @Override
    public void sendRefreshRivals() {
        sendToGame(new RefreshRivalsRequest());
    }

    // Wraps the box number in ClaimArenaPrizeRequest. sendArenaRankReward builds the same request
    // with a fixed 5, so sendClaimBox(5) and sendArenaRankReward() produce identical requests.
    @Override
    public void sendClaimBox(int box) {
        sendToGame(new ClaimArenaPrizeRequest(box));
    }

    @Override
    public void sendRecordList() {
        sendToGame(new ArenaRecordListRequest());
    }

    @Override
    public void sendReplayFight(int recordIndex) {
        sendToGame(new ReplayArenaFightRequest(recordIndex));
    }

    // Arena rank page takes only a page and builds ArenaRankPageRequest. The two-argument
    // sendRankPage(mode, page) further down builds RankPageRequest instead; overload choice
    // depends only on the number of arguments.
    @Override
    public void sendRankPage(int page) {
        sendToGame(new ArenaRankPageRequest(page));
    }

    @Override
    public void sendMineCrystal(int mode) {
        // The second constructor argument is fixed at 1, so callers choose only the mode.
        sendToGame(new MineCrystalRequest(mode, 1));
    }

    @Override
    public void sendMagicPositionLevelUp(int node) {
        sendToGame(new MagicPositionLevelupRequest(node));
    }

    @Override
    public void sendChoiceInstance(int insId) {
        sendToGame(new ChoiceInstanceRequest(insId));
    }

    @Override
    public void sendTeamAction(int mode) {
        sendToGame(new TeamActionRequest(mode));
    }

    @Override
    public void sendMemberAction(int mode, int position) {
        sendToGame(new TeamMemberActionRequest(mode, position));
    }

    // Two-argument overload for the general ranking, distinct from the arena's one-argument
    // sendRankPage. Passing a single int picks the arena version.
    @Override
    public void sendRankPage(int mode, int page) {
        sendToGame(new RankPageRequest(mode, page));
    }

    @Override
    public void sendMyRankPage(int mode) {
        sendToGame(new RankMyPageRequest(mode));
    }

    @Override
    public void sendRankSearch(int mode, String name) {
        sendToGame(new RankSearchRequest(mode, name));
    }

    @Override
    public void sendHireRole(int mageId) {
        // Builds the same HireRoleRequest as sendTavernHire, but with first argument 2 instead of
        // 1; mageId is passed the same way in both.
        sendToGame(new HireRoleRequest(2, mageId));
    }

    @Override
    public void sendPromotion(int roleId) {
        sendToGame(new SlayerPromotionRequest(roleId));
    }

    @Override
    public void sendPotential(int roleId, int itemId, int mode) {
        sendToGame(new PotentialTrainRequest(roleId, itemId, mode));
    }

    @Override
    public void sendTavernHire(int mageId) {
        sendToGame(new HireRoleRequest(1, mageId));
    }

    @Override
    public void sendBuyHeritageCard(int shopId) {
        // Reuses BuyShopItemRequest with mode 4, shop type -1 written as a literal, count 1 and an
        // empty final string. Only the shop item id comes from the caller.
        sendToGame(new BuyShopItemRequest(shopId, 4, -1, 1, ""));
    }

    @Override
    public void sendInnBid(int money) {
        sendToGame(new InnBidRequest(money));
    }

    @Override
    public void sendInnGameEnter(int mode, int moneyType) {
        // Entering the inn game sends InnGameChangeCardRequest, while sendInnGameRound sends
        // InnGameNormalStartRequest. Both take the same (mode, moneyType) pair.
        sendToGame(new InnGameChangeCardRequest(mode, moneyType));
    }

    @Override
    public void sendInnTicketExchange(int requestId, int fromType, int toType, int count) {
        // requestId is an int here, unlike the String requestId that the cucumber, fishing and
        // namai senders take. fromType, toType and count are forwarded unchanged.
        sendToGame(new InnTicketExchangeRequest(requestId, fromType, toType, count));
    }

    @Override
    public void sendInnGameRound(int mode, int moneyType) {
        sendToGame(new InnGameNormalStartRequest(mode, moneyType));
    }

    @Override
    public void sendEnterExchangeShop() {
        sendToGame(new EnterExchangeShopRequest());
    }

    @Override
    public void sendBuyExchangeItem(int id) {
        sendToGame(new BuyExchangeShopRequest(id));
    }

    @Override
    public void sendGuideBookAward(int moduleId) {
        sendToGame(new GuideBookAwardRequest(moduleId));
    }

    @Override
    public void sendGuideStep(int stepId) {
        sendToGame(new GuideRequest(stepId));
    }

    @Override
    public void sendGetGift() {
        sendToGame(new GetGiftRequest());
    }

    @Override
    public void sendClaimSign() {
        sendToGame(new DailySignClaimRequest());
    }

    @Override
    public void sendFirstCashAward(int rank) {
        sendToGame(new FirstCashAwardRequest(rank));
    }

    @Override
    public void sendLevelAward() {
        sendToGame(new LevelAwardRequest());
    }

    @Override
    public void sendAct1Info() {
        sendToGame(new Act1InfoRequest());
    }

    @Override
    public void sendAct1Refresh() {
        sendToGame(new Act1RefreshRequest());
    }

    @Override
    public void sendAct1Fight() {
        sendToGame(new Act1FightRequest());
    }

    @Override
    public void sendAct1Blitz() {
        sendToGame(new Act1BlitzRequest());
    }

    @Override
    public void sendAct1View(int index) {
        sendToGame(new Act1ViewRequest(index));
    }

    @Override
    public void sendAct1Exchange(int id) {
        sendToGame(new Act1ExchangeRequest(id));
    }

    @Override
    public void sendTreeInfo(String ownerId) {
        sendToGame(new TreeInfoRequest(ownerId));
    }

    @Override
    public void sendTreeOperate(int mode) {
        sendToGame(new TreeOperateRequest(mode));
    }

    @Override
    public void sendTreeFriendWater(String ownerId) {
        sendToGame(new TreeFriendWaterRequest(ownerId));
    }

    @Override
    public void sendTreeVisitInfo(int page) {
        sendToGame(new TreeVisitRequest(page));
    }

    @Override
    public void sendFarmUp() {
        sendToGame(new FarmUpRequest());
    }

    @Override
    public void sendFarmPlant(int roleId, int position, int type) {
        sendToGame(new FarmPlantRequest(roleId, position, type));
    }

    @Override
    public void sendFarmComplete(int position, int type) {
        sendToGame(new FarmCompleteRequest(position, type));
    }

    @Override
    public void sendFarmSeedRefresh(int type) {
        sendToGame(new FarmSeedRefreshRequest(type));
    }

    @Override
    public void sendDragonEnter(int mode) {
        sendToGame(new DragonEnterRequest(mode));
    }

    @Override
    public void sendDragonGuide(int answerId) {
        sendToGame(new DragonGuideRequest(answerId));
    }

    @Override
    public void sendHeFuInfo() {
        sendToGame(new HeFuRequest());
    }

    @Override
    public void sendHalloweenState() {
        sendToGame(new HalloweenStateRequest());
    }

    // The action object goes to HalloweenActionRequest whole; the state query above carries no
    // arguments.
    @Override
    public void sendHalloweenAction(HalloweenAction action) {
        sendToGame(new HalloweenActionRequest(action));
    }

    @Override
    public void sendHoardScreen() {
        // The hoard gateway is backed by three request classes: the screen sends
        // LongOpenListRequest, the info call XiaoFeiRequest, and the claim XiaoFeiClaimRequest
        // with a tier id.
        sendToGame(new LongOpenListRequest());
    }

    @Override
    public void sendHoardInfo() {
        sendToGame(new XiaoFeiRequest());
    }

    @Override
    public void sendHoardClaim(int tierId) {
        sendToGame(new XiaoFeiClaimRequest(tierId));
    }

    @Override
    public void sendCashGiftInfo() {
        sendToGame(new CashGiftRequest());
    }

    // Three tiered claims each use their own request class: level race uses
    // LevelMadmanClaimRequest, fight rank uses FightGiftClaimRequest, and recharge uses
    // GiftRechargeClaimRequest. All take the same int tier.
    @Override
    public void sendLevelRaceClaim(int tier) {
        sendToGame(new LevelMadmanClaimRequest(tier));
    }

    @Override
    public void sendFightRankClaim(int tier) {
        sendToGame(new FightGiftClaimRequest(tier));
    }

    @Override
    public void sendRechargeClaim(int tier) {
        sendToGame(new GiftRechargeClaimRequest(tier));
    }

    @Override
    public void sendLotList(int page, int sort, boolean ascending, int filterItemId) {
        sendToGame(new AuctionLotListRequest(page, sort, ascending, filterItemId));
    }

    @Override
    public void sendSpecialLotList(int page, int sort, boolean ascending, int filterItemId) {
        // Same four arguments as sendLotList plus a fifth true argument, which the regular list
        // does not pass, so both listings share AuctionLotListRequest.
        sendToGame(new AuctionLotListRequest(page, sort, ascending, filterItemId, true));
    }

    @Override
    public void sendBid(long lotId, int expectedPrice, int increment) {
        // lotId is a long while expectedPrice and increment are ints. The caller supplies the
        // price it expects, and this method forwards it without checking it against anything.
        sendToGame(new AuctionBidRequest(lotId, expectedPrice, increment));
    }

    @Override
    public void sendCreatePanel() {
        sendToGame(new AuctionCreatePanelRequest());
    }

    @Override
    public void sendCreateLot(int bagIndex, int itemId, int startPrice) {
        sendToGame(new AuctionCreateLotRequest(bagIndex, itemId, startPrice));
    }

    @Override
    public void sendCreateLot(int bagIndex, int itemId, int startPrice, int quantity) {
        // Overload that adds quantity; the three-argument sendCreateLot uses
        // AuctionCreateLotRequest's constructor without it.
        sendToGame(new AuctionCreateLotRequest(bagIndex, itemId, startPrice, quantity));
    }

    @Override
    public void sendShopList(int page, int category) {
        // Auction shop list with page and category; the one-argument sendShopList(version) further
        // down sends ShopCatalogRequest instead, so the argument count decides which shop is
        // asked.
        sendToGame(new AuctionShopListRequest(page, category));
    }

    @Override
    public void sendShopBuy(int slotId, int category) {
        sendToGame(new AuctionShopBuyRequest(slotId, category));
    }

    @Override
    public void sendCancelLot(long lotId) {
        sendToGame(new AuctionCancelLotRequest(lotId));
    }

    @Override
    public void sendGardenState() {
        sendToGame(new GardenStateRequest());
    }

    @Override
    public void sendGardenClaim(int no) {
        sendToGame(new GardenClaimRequest(no));
    }

    @Override
    public void sendGardenShopState() {
        sendToGame(new GardenShopStateRequest());
    }

    @Override
    public void sendGardenShopBuy(int id) {
        sendToGame(new GardenShopBuyRequest(id));
    }

    @Override
    public void sendGmgInfo() {
        sendToGame(new GmgInfoRequest());
    }

    @Override
    public void sendGmgChallenge(int index, String defenderActorId) {
        // The slot index and the defender's actor id are sent together in one request.
        sendToGame(new GmgChallengeRequest(index, defenderActorId));
    }

    @Override
    public void sendGmgBuyTimes() {
        sendToGame(new GmgBuyTimesRequest());
    }

    @Override
    public void sendGmgClearCooldown() {
        sendToGame(new GmgClearCooldownRequest());
    }

    @Override
    public void sendGmgClaimReward() {
        sendToGame(new GmgClaimRewardRequest());
    }

    @Override
    public void sendGmgPlayFight(long challengeId, int slot) {
        // challengeId is a long and slot an int; both go to GmgPlayFightRequest unchanged.
        sendToGame(new GmgPlayFightRequest(challengeId, slot));
    }

    @Override
    public void sendGmgRankPage(int page) {
        sendToGame(new GmgRankPageRequest(page));
    }

    @Override
    public void sendGmgSetTeam(int slot, int roleId, int position) {
        // slot, roleId and position are three adjacent ints; their order has to match
        // GmgSetTeamRequest's constructor.
        sendToGame(new GmgSetTeamRequest(slot, roleId, position));
    }

    @Override
    public void sendGmgTeams() {
        sendToGame(new GmgTeamsRequest());
    }

    @Override
    public void sendGmgShopPage(int page) {
        sendToGame(new GmgShopListRequest(page));
    }

    @Override
    public void sendGmgShopBuy(int shopItemId) {
        sendToGame(new GmgShopBuyRequest(shopItemId));
    }

    @Override
    public void sendGmgOpponent(String actorId) {
        sendToGame(new GmgOpponentRequest(actorId));
    }

    @Override
    public void sendGmgRewardTable() {
        sendToGame(new GmgRewardTableRequest());
    }

    @Override
    public void sendMailAction(int id, int mode) {
        sendToGame(new MailActionRequest(id, mode));
    }

    @Override
    public void sendMail(String targetId, String title, String text) {
        // targetId, title and text are passed in that order; all three are Strings, so a swapped
        // argument would still compile.
        sendToGame(new SendMailRequest(targetId, title, text));
    }

    @Override
    public void sendEquipOn(int position, int itemId, int roleId) {
        sendToGame(new EquipOnRequest(position, itemId, roleId));
    }

    @Override
    public void sendEquipOff(int subType, int roleId) {
        sendToGame(new EquipOffRequest(subType, roleId));
    }

    @Override
    public void sendUpgradeEquip(int roleId, int subType) {
        // The third argument is fixed at 0, so this gateway exposes only roleId and subType for an
        // upgrade.
        sendToGame(new EquipUpgradeRequest(roleId, subType, 0));
    }

    @Override
    public void sendClearUpgradeTime() {
        sendToGame(new ClearUpgradeTimeRequest());
    }

    @Override
    public void sendRecastEquip(int roleId, int subType, int mode, boolean[] locks) {
        // The locks array is passed through as the same reference alongside roleId, subType and
        // mode.
        sendToGame(new EquipRecastRequest(roleId, subType, mode, locks));
    }

    @Override
    public void sendForgeEquip(boolean overWorn, int subType, int blueprintPos, int roleId, boolean protect) {
        // Both booleans become ints before construction: overWorn true gives 1, and protect false
        // gives 0. So sendForgeEquip(true, 3, 0, 7, false) builds ForgeEquipRequest(1, 3, 0, 7,
        // 0).
        sendToGame(new ForgeEquipRequest(overWorn ? 1 : 0, subType, blueprintPos, roleId, protect ? 1 : 0));
    }

    @Override
    public void sendInlayStone(int roleId, int subType, int bagIndex) {
        sendToGame(new InlayStoneRequest(roleId, subType, bagIndex));
    }

    @Override
    public void sendRemoveStone(int roleId, int subType, int stoneId) {
        sendToGame(new RemoveStoneRequest(roleId, subType, stoneId));
    }

    @Override
    public void sendCombineGem(int gemId, boolean all) {
        // flag — 0 обычное объединение, 1 — «объединить всё»
        sendToGame(new CombineGemRequest(gemId, all ? 1 : 0));
    }

    @Override
    public void sendUpgradeElement(int roleId, int elementId) {
        sendToGame(new UpgradeElementRequest(roleId, elementId));
    }

    @Override
    public void sendGuildList(int page) {
        sendToGame(new GuildListRequest(page));
    }

    @Override
    public void sendGuildBuild(String name, int icon) {
        sendToGame(new GuildBuildRequest(name, icon));
    }

    @Override
    public void sendGuildJoin(String guildId) {
        sendToGame(new GuildJoinRequest(guildId));
    }

    @Override
    public void sendGuildOut() {
        sendToGame(new GuildOutRequest());
    }

    @Override
    public void sendGuildHall(int type) {
        sendToGame(new GuildHallRequest(type));
    }

    @Override
    public void sendGuildMembers(int page) {
        sendToGame(new GuildMemberRequest(page));
    }

    @Override
    public void sendGuildMemberActivity(int page, long requestId) {
        // requestId here is a long, unlike the String request ids used elsewhere in this class.
        sendToGame(new GuildMemberActivityRequest(page, requestId));
    }

    @Override
    public void sendGuildCaptains() {
        sendToGame(new GuildCaptainRequest());
    }

    @Override
    public void sendGuildAttackNo1() {
        sendToGame(new GuildAttackNo1Request());
    }

    @Override
    public void sendGuildOfficer(int operation, String id) {
        // Two-argument GuildOfficerRequest; sendGuildParty below uses the three-argument
        // constructor instead.
        sendToGame(new GuildOfficerRequest(operation, id));
    }

    @Override
    public void sendGuildParty(int type) {
        // Builds a three-argument GuildOfficerRequest with operation 10 and an empty id, plus the
        // caller's type. Calling sendGuildOfficer(10, ...) would use the two-argument constructor
        // and carry no type.
        sendToGame(new GuildOfficerRequest(10, "", type));
    }

    @Override
    public void sendGuildContribute(int type, int num) {
        sendToGame(new GuildContributeRequest(type, num));
    }

    @Override
    public void sendLabaStart(int mode) {
        sendToGame(new LabaStartRequest(mode));
    }

    @Override
    public void sendGuildWelfare(int type) {
        sendToGame(new GuildWelfareRequest(type));
    }

    @Override
    public void sendGuildBuffBuy(int id, long maxSilver) {
        // maxSilver is a long passed next to the buff id; nothing here checks it.
        sendToGame(new GuildBuffBuyRequest(id, maxSilver));
    }

    @Override
    public void sendSpinTurntable(int table) {
        sendToGame(new SpinTurntableRequest(table));
    }

    @Override
    public void sendTurnBagAction(boolean sell, int position) {
        // sell true maps to 0 and sell false to 1, so sendTurnBagAction(true, 5) sends
        // TurnBagActionRequest(0, 5). Auto sale below uses 2 with position -1.
        sendToGame(new TurnBagActionRequest(sell ? 0 : 1, position));
    }

    @Override
    public void sendTurnBagAutoSale() {
        // Uses value 2, which the boolean mapping in sendTurnBagAction never produces, and
        // position -1 in place of a real slot.
        sendToGame(new TurnBagActionRequest(2, -1));
    }

    @Override
    public void sendBuyKeyCell(int index) {
        sendToGame(new BuyKeyCellRequest(index));
    }

    @Override
    public void sendExchangeKey(boolean buy, int entId) {
        // The polarity here is true to 1, the opposite of the 0-for-true mapping used by
        // sendSpiritFight, sendConfirmTraining, sendCrossRealm and sendDuelAnswer.
        sendToGame(new ExchangeKeyRequest(buy ? 1 : 0, entId));
    }

    @Override
    public void sendFeedSpirit(int spiritId, int position) {
        sendToGame(new FeedSpiritRequest(spiritId, position));
    }

    @Override
    public void sendSpiritFight(int spiritId, boolean fight) {
        // fight true sends 0 and false sends 1. sendPetFight, by contrast, passes its boolean
        // unconverted.
        sendToGame(new SpiritFightRequest(spiritId, fight ? 0 : 1));
    }

    @Override
    public void sendMoveKey(int keyId, int index) {
        // type=0 — перемещение ключа
        sendToGame(new StarKeyDropRequest(0, keyId, index, -1));
    }

    @Override
    public void sendEquipKey(int keyId, int slot, int roleId) {
        // type=1 — надеть ключ на роль
        sendToGame(new StarKeyDropRequest(1, keyId, slot, roleId));
    }

    @Override
    public void sendUnequipKey(int keyId, int index, int roleId) {
        // type=-1 — снять ключ
        sendToGame(new StarKeyDropRequest(-1, keyId, index, roleId));
    }

    @Override
    public void sendCombineKeys(int fromId, int toId) {
        // combineType=0 — слияние двух ключей
        sendToGame(new StarKeyCombineRequest(0, fromId, toId));
    }

    @Override
    public void sendCombineAllKeys() {
        // combineType=1 — «объединить всё»
        sendToGame(new StarKeyCombineRequest(1, 0, 0));
    }

    @Override
    public void sendExpLimitRequest() {
        sendToGame(new StarKeyExpLimitRequest());
    }

    @Override
    public void sendBuyExp(int entId, int count) {
        sendToGame(new StarKeyExpBuyRequest(entId, count));
    }

    @Override
    public void sendDismissPartner(int roleId) {
        sendToGame(new DismissPartnerRequest(roleId));
    }

    @Override
    public void sendPartnerPosition(int roleId, int position) {
        sendToGame(new PartnerPositionRequest(roleId, position));
    }

    @Override
    public void sendTrainAttributes(int roleId, int mode) {
        sendToGame(new TrainAttributeRequest(roleId, mode));
    }

    @Override
    public void sendConfirmTraining(int roleId, boolean save) {
        // save true sends 0 and false sends 1; sendConfirmTraining(4, true) builds
        // ConfirmTrainingRequest(4, 0).
        sendToGame(new ConfirmTrainingRequest(roleId, save ? 0 : 1));
    }

    @Override
    public void sendUseItem(int position, int itemId, int num) {
        sendToGame(new UseItemRequest(position, itemId, num));
    }

    @Override
    public void sendCucumberUse(String requestId, int position, int num) {
        // The String requestId goes first, then position and num. There is no itemId, unlike
        // sendUseItem.
        sendToGame(new CucumberUseRequest(requestId, position, num));
    }

    @Override
    public void sendMaturityCrystalUse(String requestId, int position,
                                       LocationKey target) {
        // A LocationKey target is passed whole to MaturityCrystalUseRequest, while
        // requestLocationInformation reads two fields out of a LocationKey itself.
        sendToGame(new MaturityCrystalUseRequest(requestId, position, target));
    }

    @Override
    public void claimSanctuaryChest(String requestId, LocationKey chest) {
        sendToGame(new SanctuaryChestClaimRequest(requestId, chest));
    }

    @Override
    public void sendFishingItemUse(String requestId, int position, int itemId, int num) {
        // Same leading requestId and position as the other item-use senders, plus itemId and num.
        sendToGame(new FishingItemUseRequest(requestId, position, itemId, num));
    }

    @Override
    public void requestFishingState() {
        sendToGame(new FishingStateRequest());
    }

    @Override
    public void startFishing(String spotId) {
        sendToGame(new FishingStartRequest(spotId));
    }

    @Override
    public void resolveFishing(String attemptId,
                               int mode, long clickAt) {
        // attemptId ties this resolve to an earlier start; mode and the long clickAt are forwarded
        // as given.
        sendToGame(new FishingResolveRequest(attemptId, mode, clickAt));
    }

    @Override
    public void sendSellItem(int position, int itemId, int num) {
        sendToGame(new SellItemRequest(position, itemId, num));
    }

    @Override
    public void sendDropItem(int position, int itemId, int num, int type) {
        sendToGame(new DropItemRequest(position, itemId, num, type));
    }

    @Override
    public void sendMoveItem(int fromPosition, int itemId, int num, int toPosition, int from, int to) {
        // Six values in a fixed order: the source position, item and count, then the target
        // position and the from/to containers. from and to are plain ints, so a swap compiles
        // silently.
        sendToGame(new MoveItemRequest(fromPosition, itemId, num, toPosition, from, to));
    }

    @Override
    public void sendSplitStack(int position, int itemId, int expectedNum, int num) {
        // Both expectedNum and num are sent, so the request carries the count the caller believes
        // is in the stack alongside the count to split.
        sendToGame(new SplitStackRequest(position, itemId, expectedNum, num));
    }

    @Override
    public void sendCleanupBag(int target) {
        sendToGame(new CleanupBagRequest(target));
    }

    @Override
    public void sendExpandBag(int mode, int num) {
        sendToGame(new ExpandBagRequest(mode, num));
    }

    @Override
    public void sendRelicBagMove(int mode, int pos, int itemId) {
        sendToGame(new RelicBagMoveRequest(mode, pos, itemId));
    }

    @Override
    public void sendBuyVit() {
        sendToGame(new BuyVitRequest());
    }

    @Override
    public void sendFameUpLevel() {
        // Fame actions share FameActionRequest: 0 here, 1 in sendFameWages.
        sendToGame(new FameActionRequest(0));
    }

    @Override
    public void sendFameWages() {
        sendToGame(new FameActionRequest(1));
    }

    @Override
    public void sendArenaRankReward() {
        // Fixed box value 5 in ClaimArenaPrizeRequest, the same request that sendClaimBox builds
        // from its argument.
        sendToGame(new ClaimArenaPrizeRequest(5));
    }

    @Override
    public void sendMagicEquip(int roleId, int bagIndex, int slotId) {
        sendToGame(new MagicEquipRequest(roleId, bagIndex, slotId));
    }

    @Override
    public void sendMagicUnequip(int roleId, int slotId) {
        sendToGame(new MagicUnequipRequest(roleId, slotId));
    }

    @Override
    public void sendMagicSwap(int roleId, int fromSlot, int toSlot) {
        sendToGame(new MagicSwapRequest(roleId, fromSlot, toSlot));
    }

    @Override
    public void sendMagicUpgrade(int roleId, int slotId) {
        sendToGame(new MagicUpgradeRequest(roleId, slotId));
    }

    @Override
    public void sendMagicDestroy(int position) {
        sendToGame(new MagicDestroyRequest(position));
    }

    @Override
    public void sendRuneInlay(int roleId, int slotId, int bagIndex) {
        // Inlay and removal share RuneInlayRequest. Inlay passes the caller's bagIndex with a
        // final 0, and removal passes bagIndex 0 with a final 1.
        sendToGame(new RuneInlayRequest(roleId, slotId, bagIndex, 0));
    }

    @Override
    public void sendRuneRemove(int roleId, int slotId) {
        sendToGame(new RuneInlayRequest(roleId, slotId, 0, 1));
    }

    @Override
    public void sendRuneRingUpgrade(int roleId, int slotId, int ringPosition) {
        sendToGame(new RuneRingUpgradeRequest(roleId, slotId, ringPosition));
    }

    @Override
    public void sendFriendOperate(int type, int action, String actorId) {
        sendToGame(new FriendOperateRequest(type, action, actorId));
    }

    @Override
    public void sendChat(int channel, String message, String toActorId, int[] itemRefs, int faceSize, String face) {
        // All six chat values go through unchanged, including the itemRefs array and faceSize next
        // to face.
        sendToGame(new ChatSendRequest(channel, message, toActorId, itemRefs, faceSize, face));
    }

    @Override
    public void sendPetTrain(int petId, int mode) {
        sendToGame(new PetTrainRequest(petId, mode));
    }

    @Override
    public void sendPetFight(int petId, boolean inFight) {
        // Unlike most boolean senders here, the boolean is passed to the request as is rather than
        // mapped to 0 or 1 in this method; sendPetShow and sendPetFly do the same.
        sendToGame(new PetFightRequest(petId, inFight));
    }

    @Override
    public void sendPetShow(boolean show) {
        sendToGame(new PetShowRequest(show));
    }

    @Override
    public void sendPetFly(int petId, boolean fly) {
        sendToGame(new PetFlyRequest(petId, fly));
    }

    @Override
    public void sendPetWingUpgrade(int type, int petId) {
        sendToGame(new PetWingUpgradeRequest(type, petId));
    }

    @Override
    public void sendAcceptMission(int npcId, int missionId) {
        sendToGame(new AcceptMissionRequest(npcId, missionId));
    }

    @Override
    public void sendFinishMission(int missionId) {
        sendToGame(new FinishMissionRequest(missionId));
    }

    @Override
    public void sendDropMission(int missionId) {
        sendToGame(new DropMissionRequest(missionId));
    }

    @Override
    public void sendRefreshOfferBoard() {
        sendToGame(new RefreshOfferBoardRequest());
    }

    @Override
    public void sendFinishMissionByCash(int missionId) {
        sendToGame(new FinishMissionByCashRequest(missionId));
    }

    // Drives the auth client first and then the game client, skipping any that was never created.
    // A disconnected client is still pumped, because the fields are not cleared.
    public void pump() {
        if (auth != null) {
            auth.pump();
        }
        if (game != null) {
            game.pump();
        }
    }

    // Disconnects both clients but keeps the references. Afterwards sendToGame and sendToAuth no
    // longer throw their not-opened exception, and recovering() and gameReady() still consult the
    // disconnected game client.
    public void disconnectAll() {
        if (auth != null) {
            auth.disconnect();
        }
        if (game != null) {
            game.disconnect();
        }
    }

    @Override
    public void sendShopList(int version) {
        // Catalog request with a version number; this is the one-argument overload, distinct from
        // the auction sendShopList(page, category).
        sendToGame(new ShopCatalogRequest(version));
    }

    @Override
    public void sendBuyShopItem(int shopItemId, int mode, int shopType, int count) {
        // General shop purchase: the caller picks mode, shop type and count. The final String is
        // empty here, as in the three fixed-purpose purchase methods.
        sendToGame(new BuyShopItemRequest(shopItemId, mode, shopType, count, ""));
    }

    @Override
    public void sendBuyMagic(int shopItemId) {
        // Fixed mode 2, MAGIC_SHOP_TYPE and count 1; the NPC variant below differs only in mode 1.
        sendToGame(new BuyShopItemRequest(shopItemId, 2, MAGIC_SHOP_TYPE, 1, ""));
    }

    @Override
    public void sendBuyNpcItem(int shopItemId) {
        sendToGame(new BuyShopItemRequest(shopItemId, 1, MAGIC_SHOP_TYPE, 1, ""));
    }

    @Override
    public void sendCrossRealm(boolean enter) {
        // enter true gives 0 and false gives 1. The darkMode and roundMult factories below build
        // the same request class from other values.
        sendToGame(new CrossRealmRequest(enter ? 0 : 1));
    }

    @Override
    public void sendDarkMode(int mode) {
        sendToGame(CrossRealmRequest.darkMode(mode));
    }

    @Override
    public void sendRoundMult(int mult) {
        sendToGame(CrossRealmRequest.roundMult(mult));
    }

    @Override
    public void sendMonsterAttack(String actorId) {
        // ThiefCatchRequest serves four attack kinds, told apart only by the second argument: 0
        // here, 1 for grinder, 2 for siege and 3 for dark world. The four values must stay
        // distinct.
        sendToGame(new ThiefCatchRequest(actorId, 0));
    }

    @Override
    public void sendLocationAttack(String serverId, String targetId) {
        sendToGame(new LocationAttackRequest(serverId, targetId));
    }

    @Override
    public void requestLocationInformation(LocationKey target) {
        // Reads serverId and id from the key before anything is sent, so a null target throws
        // NullPointerException here rather than in sendToGame.
        sendToGame(new ContinentEnemyInfoRequest(target.serverId, target.id));
    }

    @Override
    public void sendGrinderAttack(String actorId) {
        sendToGame(new ThiefCatchRequest(actorId, 1));
    }

    @Override
    public void sendSiegeAttack(String targetId) {
        sendToGame(new ThiefCatchRequest(targetId, 2));
    }

    @Override
    public void sendDarkWorldChallenge(String actorId) {
        sendToGame(new ThiefCatchRequest(actorId, 3));
    }

    @Override
    public void sendDailyStateQuery() {
        sendToGame(new GrinderDailyStateRequest());
    }

    @Override
    public void sendJoin() {
        sendToGame(new GrinderJoinRequest());
    }

    @Override
    public void sendInspire(boolean ten) {
        // Grinder consume values: ten true gives 2 and false gives 0, heal sends 1, and leave
        // sends -1, all through GrinderConsumeRequest.
        sendToGame(new GrinderConsumeRequest(ten ? 2 : 0));
    }

    @Override
    public void sendHeal() {
        sendToGame(new GrinderConsumeRequest(1));
    }

    @Override
    public void sendLeave() {
        sendToGame(new GrinderConsumeRequest(-1));
    }

    @Override
    public void sendDeathSeen() {
        sendToGame(new GrinderDeathAckRequest());
    }

    @Override
    public void sendFightView(long fightId) {
        sendToGame(new GrinderFightViewRequest(fightId));
    }

    @Override
    public void sendDarkWorldStatus() {
        sendToGame(new DarkWorldStateRequest());
    }

    @Override
    public void sendGlobalMapAccess() {
        sendToGame(new GlobalMapAccessRequest());
    }

    @Override
    public void sendGlobalMapTravel(int targetMapId) {
        sendToGame(new GlobalMapTravelRequest(targetMapId));
    }

    @Override
    public void sendSailState() {
        sendToGame(new SailStateRequest());
    }

    @Override
    public void sendSailContribute(int place, int row, long amount) {
        // place and row are ints and amount a long, forwarded in order.
        sendToGame(new SailContributeRequest(place, row, amount));
    }

    @Override
    public void sendSailTickets(int mode, int guildId, long price) {
        // mode, guildId and the long price are forwarded as given. The price is whatever the
        // caller passes and is not checked here.
        sendToGame(new SailTicketRequest(mode, guildId, price));
    }

    @Override
    public void sendSailDepart(int targetMapId) {
        sendToGame(new SailDepartRequest(targetMapId));
    }

    @Override
    public void sendFightPoints() {
        sendToGame(new FightPointRequest());
    }

    @Override
    public void claimVipAward(int level) {
        // Builds the same FirstCashAwardRequest as sendFirstCashAward, with level in the position
        // that method fills with rank, so both gateways produce identical requests for the same
        // number.
        sendToGame(new FirstCashAwardRequest(level));
    }

    @Override
    public void sendRelicMerge(int itemId, int mode) {
        sendToGame(new RelicMergeRequest(itemId, mode));
    }

    @Override
    public void requestMainCharacterTraits() {
        sendToGame(new MainCharacterTraitsRequest());
    }

    @Override
    public void selectMainCharacterTrait(int traitId) {
        sendToGame(new SelectMainCharacterTraitRequest(traitId));
    }

    @Override
    public void sendClassChange(int job) {
        sendToGame(new ClassChangeRequest(job));
    }

    @Override
    public void sendIdentityCardChange(IdentityCardChange change) {
        sendToGame(new IdentityCardRequest(change));
    }

    @Override
    public void sendInherit(int recipient, int donor, int position) {
        sendToGame(new InheritRequest(recipient, donor, position));
    }

    @Override
    public void sendCanoe(int kind, String token, boolean paid, int tick,
                          int x, int y, long sentAt) {
        // Seven values are forwarded in order, ending with the caller's sentAt timestamp. The tick
        // and x, y coordinates are plain ints, so their order must match CanoeRequest.
        sendToGame(new CanoeRequest(kind, token, paid, tick, x, y, sentAt));
    }

    @Override
    public void sendSolarTrial(int action, int trial, int difficulty, int runId, byte[] reveals) {
        // The reveals byte array is passed as the same reference, after action, trial, difficulty
        // and runId.
        sendToGame(new SolarTrialRequest(action, trial, difficulty, runId, reveals));
    }

    @Override
    public void sendLuckyDiceState() {
        sendToGame(new LuckyDiceStateRequest());
    }

    @Override
    public void sendLuckyDiceAction(int action, int value, int expectedRevision) {
        // expectedRevision goes with each action, so the request carries the revision the caller
        // last saw.
        sendToGame(new LuckyDiceActionRequest(action, value, expectedRevision));
    }

    @Override
    public void sendBeerFestState() {
        sendToGame(new BeerFestStateRequest());
    }

    @Override
    public void sendBeerFestSpin(int mode) {
        sendToGame(new BeerFestSpinRequest(mode));
    }

    @Override
    public void sendFlowerCardRequest(String actorId) {
        // A card request is a FlowerGiftRequest with mode -1; sendFlowerGift sends the caller's
        // mode instead.
        sendToGame(new FlowerGiftRequest(actorId, -1));
    }

    @Override
    public void sendFlowerGift(String actorId, int mode) {
        sendToGame(new FlowerGiftRequest(actorId, mode));
    }

    @Override
    public void sendCdKey(int activityId, String code) {
        sendToGame(new CdKeyRequest(activityId, code));
    }

    @Override
    public void sendEnterStreet(int streetId) {
        sendToGame(new StreetEnterRequest(streetId));
    }

    @Override
    public void sendLeaveStreet() {
        sendToGame(new StreetLeaveRequest());
    }

    @Override
    public void sendStreetAttack(int shopId, boolean force) {
        sendToGame(new StreetAttackRequest(shopId, force));
    }

    @Override
    public void sendNextWave() {
        sendToGame(new ProtectNextRequest());
    }

    @Override
    public void sendFinishFight() {
        sendToGame(new ProtectFinishRequest());
    }

    @Override
    public void sendStreetViewFight(long time) {
        sendToGame(new StreetViewFightRequest(time));
    }

    @Override
    public void sendBossAttack() {
        // Boss actions share BossActionRequest: attack 0, clear cooldown 1, boost 2 and exit 3.
        sendToGame(new BossActionRequest(0));
    }

    @Override
    public void sendBossClearCooldown() {
        sendToGame(new BossActionRequest(1));
    }

    @Override
    public void sendBossBoost() {
        sendToGame(new BossActionRequest(2));
    }

    @Override
    public void sendBossExit() {
        sendToGame(new BossActionRequest(3));
    }

    @Override
    public void sendAfkToggle() {
        // Carries no arguments, so the same request is sent whichever way the toggle is meant to
        // go.
        sendToGame(new TrainGuaRequest());
    }

    @Override
    public void sendOpponentRequest(String actorId) {
        sendToGame(new OpponentRequest(actorId));
    }

    @Override
    public void sendDuelChallenge(String actorId) {
        sendToGame(new DuelChallengeRequest(actorId));
    }

    @Override
    public void sendDuelAnswer(String actorId, boolean accept) {
        // accept true gives 0 and false gives 1, so declining a duel from "a1" sends
        // DuelAnswerRequest("a1", 1).
        sendToGame(new DuelAnswerRequest(actorId, accept ? 0 : 1));
    }

    // Guard for auth-channel sends: a null client raises IllegalStateException whose Russian
    // message ends with the request's protocol id. Otherwise the request goes straight to
    // auth.send.
    private void sendToAuth(OutgoingRequest request) {
        if (auth == null) {
            throw new IllegalStateException(
                    "Запрос к /auth до открытия канала: " + request.protocolId());
        }
        auth.send(request);
    }

    // Shared exit for all game-channel requests except requestGuildReputation, which calls
    // game.send itself. The only check here is for a missing client; readiness and recovery are
    // left to GameClient.send.
    private void sendToGame(OutgoingRequest request) {
        if (game == null) {
            throw new IllegalStateException(
                    "Запрос к шарду до открытия канала: " + request.protocolId());
        }
        game.send(request);
    }

    @Override
    public void sendSiegeJoin() {
        // Siege actions share SiegeRequest: join 0, revive 1, leave 2, battle closed 3 and clear
        // attack cooldown 4. The methods appear in a different order from these values.
        sendToGame(new SiegeRequest(0));
    }

    @Override
    public void sendSiegeLeave() {
        sendToGame(new SiegeRequest(2));
    }

    @Override
    public void sendSiegeRevive() {
        sendToGame(new SiegeRequest(1));
    }

    @Override
    public void sendSiegeClearAttackCooldown() {
        sendToGame(new SiegeRequest(4));
    }

    @Override
    public void sendSiegeBattleClosed() {
        sendToGame(new SiegeRequest(3));
    }

    @Override
    public void sendSiegeFightView(long fightId) {
        // Siege fight views use their own SiegeFightInfoRequest with a long fightId, not
        // SiegeRequest.
        sendToGame(new SiegeFightInfoRequest(fightId));
    }

    @Override
    public void sendWheelState() {
        // Wheel calls share WheelSpinRequest: state 4, paid 0, inner 2 and free 3. No method here
        // sends value 1.
        sendToGame(new WheelSpinRequest(4));
    }

    @Override
    public void sendWheelPaid() {
        sendToGame(new WheelSpinRequest(0));
    }

    @Override
    public void sendWheelFree() {
        sendToGame(new WheelSpinRequest(3));
    }

    @Override
    public void sendWheelInner() {
        sendToGame(new WheelSpinRequest(2));
    }

    @Override
    public void sendChallengeState(int stageId) {
        sendToGame(new ChallengeStateRequest(stageId));
    }

    @Override
    public void sendChallengeRoster(String teamId) {
        // The roster is looked up by a String teamId, while sendChallengeState takes an int
        // stageId.
        sendToGame(new ChallengeRosterRequest(teamId));
    }

    @Override
    public void sendChallengeInvitations() {
        sendToGame(new ChallengeInvitationsRequest());
    }

    @Override
    public void sendChallengeSentInvitations() {
        sendToGame(new ChallengeSentInvitationsRequest());
    }

    @Override
    public void sendChallengeAction(ChallengeAction action) {
        // The whole ChallengeAction is handed to ChallengeActionRequest; the invitation lists
        // above carry no arguments.
        sendToGame(new ChallengeActionRequest(action));
    }
}
