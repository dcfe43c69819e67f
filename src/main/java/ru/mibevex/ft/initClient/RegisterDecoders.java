/*
 * Builds the client's server-to-client message decoders and hands each one to a MessageRouter,
 * using one register call per decoder inside the single static method registerAll. Most decoders
 * are built with no arguments. Three receive the shared GameDataRepository. LocationCombatDecoder
 * and TalentStudyResultDecoder are built several times, each time with a different int.
 * AuctionLotListDecoder is registered once plainly and once with a boolean flag. The class has no
 * fields and cannot be instantiated, so its only work is the ordered sequence of constructor and
 * register calls.
 */
package ru.mibevex.ft.initClient;

import ru.mibevex.ft.adapters.net.codec.AchievementRefreshDecoder;
import ru.mibevex.ft.adapters.net.codec.Act1StateDecoder;
import ru.mibevex.ft.adapters.net.codec.ActivityListDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorJoinDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorLeaveDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorListDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorMissionDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorMoveDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorPositionDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.ArenaChampionDecoder;
import ru.mibevex.ft.adapters.net.codec.ArenaInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionBidDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionShopDecoder;
import ru.mibevex.ft.adapters.net.codec.AuctionStateDecoder;
import ru.mibevex.ft.adapters.net.codec.BagUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.BattleResultDecoder;
import ru.mibevex.ft.adapters.net.codec.BeerFestSpinDecoder;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateDecoder;
import ru.mibevex.ft.adapters.net.codec.BlueFlameExchangeDecoder;
import ru.mibevex.ft.adapters.net.codec.BossInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.BossMapInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.BossMyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.CanoeDecoder;
import ru.mibevex.ft.adapters.net.codec.CaravanDecoder;
import ru.mibevex.ft.adapters.net.codec.CashGiftStateDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeActionDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeInvitationsDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeResultDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeRosterDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeSentInvitationsDecoder;
import ru.mibevex.ft.adapters.net.codec.ChallengeStateDecoder;
import ru.mibevex.ft.adapters.net.codec.ChapterEnteredDecoder;
import ru.mibevex.ft.adapters.net.codec.ChapterListDecoder;
import ru.mibevex.ft.adapters.net.codec.ChatDecoder;
import ru.mibevex.ft.adapters.net.codec.ClassChangeResultDecoder;
import ru.mibevex.ft.adapters.net.codec.ContinentEnemyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.CucumberBasketDecoder;
import ru.mibevex.ft.adapters.net.codec.CucumberUseDecoder;
import ru.mibevex.ft.adapters.net.codec.DailySignDecoder;
import ru.mibevex.ft.adapters.net.codec.DarkWorldStateDecoder;
import ru.mibevex.ft.adapters.net.codec.DarkWorldVisitDecoder;
import ru.mibevex.ft.adapters.net.codec.DragonInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.DuelInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.ExchangeShopCatalogDecoder;
import ru.mibevex.ft.adapters.net.codec.FameInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FarmInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FarmSeedInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FightActivityDecoder;
import ru.mibevex.ft.adapters.net.codec.FightPointDecoder;
import ru.mibevex.ft.adapters.net.codec.FightRecordListDecoder;
import ru.mibevex.ft.adapters.net.codec.FishingItemUseDecoder;
import ru.mibevex.ft.adapters.net.codec.FishingStateDecoder;
import ru.mibevex.ft.adapters.net.codec.FlowerCardDecoder;
import ru.mibevex.ft.adapters.net.codec.FlowerInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.FriendListDecoder;
import ru.mibevex.ft.adapters.net.codec.FriendUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenShopDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeDecoder;
import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessDecoder;
import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgMatchResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRewardOfferDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgShopListDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderBoostDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderCrownsDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderDailyStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderPlayersDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderRankDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderScoreDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderTopDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderWaitDecoder;
import ru.mibevex.ft.adapters.net.codec.GroupRunDecoder;
import ru.mibevex.ft.adapters.net.codec.GuideBookDecoder;
import ru.mibevex.ft.adapters.net.codec.GuideDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildBuffsDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildCaptainDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildHallStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildLeftDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildListDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildLoginMessageDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildMemberDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildPosterDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildReputationDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildStrongDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareDecoder;
import ru.mibevex.ft.adapters.net.codec.HalloweenResultDecoder;
import ru.mibevex.ft.adapters.net.codec.HalloweenStateDecoder;
import ru.mibevex.ft.adapters.net.codec.HeFuStateDecoder;
import ru.mibevex.ft.adapters.net.codec.IdentityCardResultDecoder;
import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardDecoder;
import ru.mibevex.ft.adapters.net.codec.InnGameInitDecoder;
import ru.mibevex.ft.adapters.net.codec.InnRoleUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.InnSuperRoleDecoder;
import ru.mibevex.ft.adapters.net.codec.InnTicketExchangeDecoder;
import ru.mibevex.ft.adapters.net.codec.JoinMapDecoder;
import ru.mibevex.ft.adapters.net.codec.LabaResultDecoder;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanDecoder;
import ru.mibevex.ft.adapters.net.codec.LimitInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.LocationCombatDecoder;
import ru.mibevex.ft.adapters.net.codec.LongOpenListDecoder;
import ru.mibevex.ft.adapters.net.codec.LuckyDiceStateDecoder;
import ru.mibevex.ft.adapters.net.codec.MageCouncilStateDecoder;
import ru.mibevex.ft.adapters.net.codec.MagicPositionInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelUpDecoder;
import ru.mibevex.ft.adapters.net.codec.MailDetailDecoder;
import ru.mibevex.ft.adapters.net.codec.MailListDecoder;
import ru.mibevex.ft.adapters.net.codec.MailWriteResultDecoder;
import ru.mibevex.ft.adapters.net.codec.MainCharacterTraitsDecoder;
import ru.mibevex.ft.adapters.net.codec.ManacatDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.MaturityCrystalEffectsDecoder;
import ru.mibevex.ft.adapters.net.codec.MaturityCrystalUseDecoder;
import ru.mibevex.ft.adapters.net.codec.MineGuardRosterDecoder;
import ru.mibevex.ft.adapters.net.codec.MineMachineDecoder;
import ru.mibevex.ft.adapters.net.codec.MineResultDecoder;
import ru.mibevex.ft.adapters.net.codec.MissionCompleteDecoder;
import ru.mibevex.ft.adapters.net.codec.NamaiCatalogDecoder;
import ru.mibevex.ft.adapters.net.codec.NamaiForgeDevelopDecoder;
import ru.mibevex.ft.adapters.net.codec.NamaiForgePreviewDecoder;
import ru.mibevex.ft.adapters.net.codec.NamaiTradeDecoder;
import ru.mibevex.ft.adapters.net.codec.NpcMissionDecoder;
import ru.mibevex.ft.adapters.net.codec.OfferBoardTimerDecoder;
import ru.mibevex.ft.adapters.net.codec.OpponentListDecoder;
import ru.mibevex.ft.adapters.net.codec.PartnerListDecoder;
import ru.mibevex.ft.adapters.net.codec.PetEquipDecoder;
import ru.mibevex.ft.adapters.net.codec.PetLevelUpDecoder;
import ru.mibevex.ft.adapters.net.codec.PetListDecoder;
import ru.mibevex.ft.adapters.net.codec.PetTrainedDecoder;
import ru.mibevex.ft.adapters.net.codec.PetWingsDecoder;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.PopAlertDecoder;
import ru.mibevex.ft.adapters.net.codec.ProtectInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.RankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.RelicMergeResultDecoder;
import ru.mibevex.ft.adapters.net.codec.SailActionReplyDecoder;
import ru.mibevex.ft.adapters.net.codec.SailDepartReplyDecoder;
import ru.mibevex.ft.adapters.net.codec.SailStateDecoder;
import ru.mibevex.ft.adapters.net.codec.SailTicketReplyDecoder;
import ru.mibevex.ft.adapters.net.codec.SanctuaryChestClaimDecoder;
import ru.mibevex.ft.adapters.net.codec.SanctuaryChestStateDecoder;
import ru.mibevex.ft.adapters.net.codec.ServerListDecoder;
import ru.mibevex.ft.adapters.net.codec.SettlementResultDecoder;
import ru.mibevex.ft.adapters.net.codec.ShopCatalogDecoder;
import ru.mibevex.ft.adapters.net.codec.ShopUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeEndDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeNpcsDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeOwnerDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegePlayerDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegePlayersDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeRankDecoder;
import ru.mibevex.ft.adapters.net.codec.SolarTrialDecoder;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitDecoder;
import ru.mibevex.ft.adapters.net.codec.StarKeyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.StarKeyRoleDecoder;
import ru.mibevex.ft.adapters.net.codec.StarSpiritListDecoder;
import ru.mibevex.ft.adapters.net.codec.StreetInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.StreetMyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.SweepResultDecoder;
import ru.mibevex.ft.adapters.net.codec.SystemMessageDecoder;
import ru.mibevex.ft.adapters.net.codec.TalentStudyResultDecoder;
import ru.mibevex.ft.adapters.net.codec.TalentStudyStateDecoder;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyPaymentDecoder;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyStatusDecoder;
import ru.mibevex.ft.adapters.net.codec.TeamInstanceInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.TeamRosterDecoder;
import ru.mibevex.ft.adapters.net.codec.TimeGiftDecoder;
import ru.mibevex.ft.adapters.net.codec.TimedBuffsDecoder;
import ru.mibevex.ft.adapters.net.codec.TowerFloorEnteredDecoder;
import ru.mibevex.ft.adapters.net.codec.TowerStateDecoder;
import ru.mibevex.ft.adapters.net.codec.TrainingResultDecoder;
import ru.mibevex.ft.adapters.net.codec.TreeUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.TreeVisitDecoder;
import ru.mibevex.ft.adapters.net.codec.TurntablePersonsDecoder;
import ru.mibevex.ft.adapters.net.codec.TurntableResultDecoder;
import ru.mibevex.ft.adapters.net.codec.VipAwardListDecoder;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.adapters.net.codec.WheelNoticeDecoder;
import ru.mibevex.ft.adapters.net.codec.WheelStateDecoder;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiStateDecoder;
import ru.mibevex.ft.boundary.repository.GameDataRepository;

/**
 * Regisztrálja a szerver→kliens üzenet-dekódereket a {@link MessageRouter}-en.
 */
final class RegisterDecoders {

    /**
     * The private constructor means nothing can create an instance, so the class is used only
     * through its static method; together with the package-private final class, only code in
     * ru.mibevex.ft.initClient can reach registerAll.
     */
    private RegisterDecoders() {
    }

    /**
     * Regisztrálja az összes dekódert; néhány a játékadat-tárolót is megkapja.
     */
    static void registerAll(final MessageRouter router, final GameDataRepository gameData) {
        // Calls run strictly in source order, and every line builds a fresh decoder that no local
        // variable keeps, so the router receives the only reference this method leaves behind.
        // Calling registerAll a second time hands the same router a second, separate set of
        // instances. If any constructor or register call throws, the method stops there: the
        // earlier calls have already been made and the later ones are not.
        router.register(new ServerListDecoder());
        router.register(new PopAlertDecoder());
        router.register(new ActorListDecoder());
        router.register(new MapInviteDecoder());
        router.register(new JoinMapDecoder());
        router.register(new MapInfoDecoder());
        router.register(new ActorJoinDecoder());
        router.register(new ActorLeaveDecoder());
        router.register(new ActorUpdateDecoder());
        router.register(new ActorMoveDecoder());
        router.register(new ActorPositionDecoder());
        // Up to here, and through most of the method, decoders take no constructor arguments, so
        // their registration does not depend on gameData or on any earlier line in this method.
        router.register(new PlayerInfoDecoder());
        router.register(new VitDecoder());
        router.register(new FameInfoDecoder());

        router.register(new MagicPositionInfoDecoder());
        router.register(new MagicPositionLevelUpDecoder());

        router.register(new PartnerListDecoder());
        router.register(new ChapterListDecoder());
        router.register(new ChapterEnteredDecoder());
        router.register(new BattleResultDecoder());
        router.register(new SweepResultDecoder());
        router.register(new TowerStateDecoder());
        router.register(new TowerFloorEnteredDecoder());
        router.register(new ArenaInfoDecoder());
        router.register(new ArenaChampionDecoder());
        router.register(new ArenaRankPageDecoder());
        router.register(new FightRecordListDecoder());
        router.register(new MineResultDecoder());
        router.register(new InnRoleUpdateDecoder());
        router.register(new InnSuperRoleDecoder());
        router.register(new InnGameChangeCardDecoder());
        router.register(new InnGameInitDecoder());
        router.register(new InnTicketExchangeDecoder());
        router.register(new RankPageDecoder());
        router.register(new DailySignDecoder());
        router.register(new Act1StateDecoder());
        router.register(new TeamInstanceInfoDecoder());
        router.register(new TeamRosterDecoder());
        router.register(new GroupRunDecoder());

        router.register(new TreeUpdateDecoder());
        router.register(new TreeVisitDecoder());

        router.register(new FarmInfoDecoder());
        router.register(new FarmSeedInfoDecoder());

        router.register(new DragonInfoDecoder());

        router.register(new WheelStateDecoder());
        router.register(new WheelNoticeDecoder());

        router.register(new ExchangeShopCatalogDecoder());

        router.register(new GuideBookDecoder());
        router.register(new GuideDecoder());

        router.register(new TimeGiftDecoder());
        router.register(new HeFuStateDecoder());
        router.register(new XiaoFeiStateDecoder());
        router.register(new CashGiftStateDecoder());
        router.register(new LongOpenListDecoder());

        router.register(new LevelMadmanDecoder());

        router.register(new FightActivityDecoder());

        router.register(new GiftRechargeDecoder());

        // Aukció.
        router.register(new AuctionLotListDecoder());
        // This is the second instance of the same class, built through its one-argument
        // constructor with true, so the router is handed two distinct AuctionLotListDecoder
        // objects. What the flag changes lives inside that class, and both lines must stay if both
        // variants are wanted.
        router.register(new AuctionLotListDecoder(true));
        router.register(new AuctionBidDecoder());
        router.register(new AuctionCreatePanelDecoder());
        router.register(new AuctionShopDecoder());
        router.register(new AuctionStateDecoder());

        // Kert.
        router.register(new GardenStateDecoder());
        router.register(new GardenShopDecoder());

        // Sötét világ.
        router.register(new DarkWorldStateDecoder());
        router.register(new DarkWorldVisitDecoder());

        // This line begins a run of registrations with no blank lines or grouping comments between
        // them, running until the canoe decoder; their order here is only the order in which the
        // router receives them.
        router.register(new FightPointDecoder());
        router.register(new GlobalMapAccessDecoder());
        router.register(new GlobalMapTravelResultDecoder());
        router.register(new ContinentEnemyInfoDecoder());
        // Helyszíni harc: parancsonként külön dekóder-példány.
        for (int command = 5550; command <= 5556; command++) {
            // Each iteration passes the current loop value to a new decoder, so every instance
            // carries its own int rather than sharing one object across values.
            router.register(new LocationCombatDecoder(command));
        }
        // The rest of the values are not contiguous, so they are listed one by one: 5558, 5559,
        // 5622, 5623, 5624 and 5643 add six instances. Together with the seven from the loop, that
        // makes thirteen LocationCombatDecoder registrations. A new value must get its own line
        // here, or the loop range must be extended if it follows 5556 directly.
        router.register(new LocationCombatDecoder(5558));
        router.register(new LocationCombatDecoder(5559));
        router.register(new LocationCombatDecoder(5622));
        router.register(new LocationCombatDecoder(5623));
        router.register(new LocationCombatDecoder(5624));
        router.register(new LocationCombatDecoder(5643));
        // LocationCombatDecoder registration ends here, and the following lines go back to one
        // no-argument instance per class.
        router.register(new SailStateDecoder());
        router.register(new SailActionReplyDecoder());
        router.register(new SailTicketReplyDecoder());
        router.register(new SailDepartReplyDecoder());
        router.register(new FishingStateDecoder());
        router.register(new FishingItemUseDecoder());
        router.register(new CucumberUseDecoder());
        router.register(new CucumberBasketDecoder());
        router.register(new MaturityCrystalUseDecoder());
        router.register(new MaturityCrystalEffectsDecoder());
        router.register(new SanctuaryChestClaimDecoder());
        router.register(new SanctuaryChestStateDecoder());
        router.register(new SettlementResultDecoder());
        router.register(new NamaiCatalogDecoder());
        router.register(new NamaiTradeDecoder());
        router.register(new BlueFlameExchangeDecoder());
        router.register(new TalentStudyStateDecoder());
        // The same class is built twice with different int arguments, 5611 and 5612, giving two
        // separate instances, the same pattern as the location-combat decoders above.
        router.register(new TalentStudyResultDecoder(5611));
        router.register(new TalentStudyResultDecoder(5612));
        router.register(new CaravanDecoder());
        router.register(new MineMachineDecoder());
        router.register(new MineGuardRosterDecoder());
        router.register(new ManacatDecoder());
        router.register(new NamaiForgePreviewDecoder());
        router.register(new NamaiForgeDevelopDecoder());
        router.register(new TavernPenaltyStatusDecoder());
        router.register(new TavernPenaltyPaymentDecoder());
        router.register(new MageCouncilStateDecoder());
        router.register(new RelicMergeResultDecoder());
        router.register(new ClassChangeResultDecoder());
        router.register(new IdentityCardResultDecoder());
        router.register(new MainCharacterTraitsDecoder());
        router.register(new ChallengeStateDecoder());
        router.register(new ChallengeRosterDecoder());
        router.register(new ChallengeInvitationsDecoder());
        router.register(new ChallengeSentInvitationsDecoder());
        router.register(new ChallengeActionDecoder());
        router.register(new ChallengeResultDecoder());
        router.register(new HalloweenStateDecoder());
        router.register(new HalloweenResultDecoder());
        router.register(new BeerFestStateDecoder());
        router.register(new LuckyDiceStateDecoder());

        // The blank-line-separated single registrations from here on are independent one-line
        // calls; removing or moving one affects only whether and when that decoder reaches the
        // router.
        router.register(new CanoeDecoder());

        router.register(new SolarTrialDecoder());

        router.register(new BeerFestSpinDecoder());

        router.register(new TimedBuffsDecoder());

        router.register(new GrinderPlayersDecoder());
        router.register(new GrinderAttackDecoder());
        router.register(new GrinderAttackResultDecoder());
        router.register(new GrinderBoostDecoder());
        router.register(new GrinderTopDecoder());
        router.register(new GrinderScoreDecoder());
        router.register(new GrinderResultDecoder());
        router.register(new GrinderWaitDecoder());
        router.register(new GrinderRankDecoder());
        router.register(new GrinderCrownsDecoder());
        router.register(new GrinderDailyStateDecoder());
        // SiegePlayersDecoder begins the siege registrations, seven in all, each built with no
        // arguments.
        router.register(new SiegePlayersDecoder());

        router.register(new SiegeNpcsDecoder());

        router.register(new SiegePlayerDecoder());

        router.register(new SiegeRankDecoder());

        router.register(new SiegeFightInfoDecoder());

        router.register(new SiegeEndDecoder());

        router.register(new SiegeOwnerDecoder());

        router.register(new StreetInfoDecoder());

        router.register(new StreetMyInfoDecoder());

        router.register(new VipAwardListDecoder());

        router.register(new ActivityListDecoder());

        router.register(new BossMapInfoDecoder());

        router.register(new BossInfoDecoder());

        router.register(new BossMyInfoDecoder());

        router.register(new ProtectInfoDecoder());
        // The Gmg decoders, eight in all, are registered as an unbroken run, each built with no
        // arguments.
        router.register(new GmgInfoDecoder());
        router.register(new GmgTeamsDecoder());
        router.register(new GmgOpponentDecoder());
        router.register(new GmgRankPageDecoder());
        router.register(new GmgShopListDecoder());
        router.register(new GmgRewardTableDecoder());
        router.register(new GmgRewardOfferDecoder());
        router.register(new GmgMatchResultDecoder());

        // This is the first place where registerAll's gameData parameter is used. The repository
        // is forwarded unchanged and without any null check, so whatever the caller supplied is
        // what this decoder receives.
        router.register(new BagUpdateDecoder(gameData));

        router.register(new FriendListDecoder());
        router.register(new FriendUpdateDecoder());

        router.register(new FlowerInfoDecoder());
        router.register(new FlowerCardDecoder());

        router.register(new AchievementRefreshDecoder());

        router.register(new TrainingResultDecoder());
        router.register(new OpponentListDecoder());
        router.register(new DuelInviteDecoder());
        router.register(new NpcMissionDecoder());
        router.register(new ActorMissionDecoder());
        router.register(new MissionCompleteDecoder());
        router.register(new OfferBoardTimerDecoder());
        router.register(new LimitInfoDecoder());
        // This is the second decoder given gameData. It receives the same object reference as the
        // bag decoder above, so both work from one repository instance rather than separate
        // copies.
        router.register(new ChatDecoder(gameData));
        router.register(new ShopUpdateDecoder());
        router.register(new ShopCatalogDecoder());
        router.register(new SystemMessageDecoder());
        router.register(new PetListDecoder());
        router.register(new PetTrainedDecoder());
        router.register(new PetLevelUpDecoder());
        router.register(new PetWingsDecoder());
        router.register(new PetEquipDecoder());
        // The star-key, turntable and star-spirit registrations are interleaved rather than
        // grouped by class name; only the source order decides the sequence the router sees.
        router.register(new StarKeyInfoDecoder());
        router.register(new TurntableResultDecoder());
        router.register(new TurntablePersonsDecoder());
        router.register(new StarSpiritListDecoder());
        router.register(new StarKeyRoleDecoder());
        router.register(new StarKeyExpLimitDecoder());

        // The guild decoders are registered as a block, with the Laba result decoder placed
        // between the guild captain and guild welfare registrations.
        router.register(new GuildInfoDecoder());
        router.register(new GuildReputationDecoder());
        router.register(new GuildPosterDecoder());
        router.register(new GuildListDecoder());
        router.register(new GuildLeftDecoder());
        router.register(new GuildStrongDecoder());
        router.register(new GuildHallStateDecoder());
        router.register(new GuildMemberDecoder());
        router.register(new GuildMemberActivityDecoder());
        router.register(new GuildLoginMessageDecoder());
        router.register(new GuildCaptainDecoder());

        router.register(new LabaResultDecoder());

        router.register(new GuildWelfareDecoder());

        router.register(new GuildBuffsDecoder());

        router.register(new MailListDecoder());
        // This is the third and last decoder that receives gameData. Only three constructors in
        // the whole method take the repository, so a new decoder that needs it must be passed
        // gameData explicitly in the same way.
        router.register(new MailDetailDecoder(gameData));
        // This is the final registration. The method returns void and reports nothing, so a caller
        // cannot tell from it how many decoders were registered or whether the router accepted
        // them.
        router.register(new MailWriteResultDecoder());
    }
}
