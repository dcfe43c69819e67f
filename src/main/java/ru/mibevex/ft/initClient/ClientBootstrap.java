/*
 * Builds the client's whole object graph once in the constructor and then drives it from a
 * per-frame update. The constructor creates an event bus and a router over it, registers decoders,
 * and builds the gateway on that router. It then builds the repositories and use cases, mostly
 * through RegisterUseCases, and builds a few use cases by hand, wiring each to its decoded message
 * classes and domain events with bus.subscribe. Gateway recovery and restore callbacks clear or
 * re-request use-case state. update releases what the router holds and pumps the gateway, and
 * ticks use cases only once the gateway reports the game ready.
 */
package ru.mibevex.ft.initClient;

import ru.mibevex.ft.adapters.net.AuthGatewayImpl;
import ru.mibevex.ft.adapters.net.codec.BlueFlameExchangeMessage;
import ru.mibevex.ft.adapters.net.codec.CanoeMessage;
import ru.mibevex.ft.adapters.net.codec.CaravanMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeActionMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeInvitationsMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeResultMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeRosterMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeSentInvitationsMessage;
import ru.mibevex.ft.adapters.net.codec.ChallengeStateMessage;
import ru.mibevex.ft.adapters.net.codec.GuildReputationMessage;
import ru.mibevex.ft.adapters.net.codec.ManacatMessage;
import ru.mibevex.ft.adapters.net.codec.MaturityCrystalEffectsMessage;
import ru.mibevex.ft.adapters.net.codec.MaturityCrystalUseMessage;
import ru.mibevex.ft.adapters.net.codec.MineGuardRosterDecoder;
import ru.mibevex.ft.adapters.net.codec.MineMachineDecoder;
import ru.mibevex.ft.adapters.net.codec.NamaiCatalogMessage;
import ru.mibevex.ft.adapters.net.codec.NamaiForgeDevelopMessage;
import ru.mibevex.ft.adapters.net.codec.NamaiForgePreviewMessage;
import ru.mibevex.ft.adapters.net.codec.NamaiTradeMessage;
import ru.mibevex.ft.adapters.net.codec.SanctuaryChestClaimMessage;
import ru.mibevex.ft.adapters.net.codec.SanctuaryChestStateMessage;
import ru.mibevex.ft.adapters.net.codec.SolarTrialMessage;
import ru.mibevex.ft.adapters.net.codec.TalentStudyResultMessage;
import ru.mibevex.ft.adapters.net.codec.TalentStudyStateMessage;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyPaymentMessage;
import ru.mibevex.ft.adapters.net.codec.TavernPenaltyStatusMessage;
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
import ru.mibevex.ft.boundary.domain.usecase.BlueFlameUseCase;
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
import ru.mibevex.ft.boundary.domain.usecase.FigureMarks;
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
import ru.mibevex.ft.boundary.domain.usecase.GuildReputationUseCase;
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
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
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
import ru.mibevex.ft.boundary.domain.usecase.NamaiForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NamaiShopUseCase;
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
import ru.mibevex.ft.boundary.domain.usecase.TalentStudyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TavernPenaltyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.UserInfoUseCase;
import ru.mibevex.ft.boundary.domain.usecase.VipUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WheelUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.platform.ConnectionFactory;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.boundary.repository.SessionRepository;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.ManacatState;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.PartyChanged;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.domain.usecase.BlueFlameUseCaseImpl;
import ru.mibevex.ft.domain.usecase.CanoeUseCase;
import ru.mibevex.ft.domain.usecase.CaravanUseCase;
import ru.mibevex.ft.domain.usecase.ChallengeUseCase;
import ru.mibevex.ft.domain.usecase.GuildReputationUseCaseImpl;
import ru.mibevex.ft.domain.usecase.LuckyDiceUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ManacatUseCase;
import ru.mibevex.ft.domain.usecase.MaturityCrystalUseCase;
import ru.mibevex.ft.domain.usecase.MineMachineUseCase;
import ru.mibevex.ft.domain.usecase.NamaiForgeUseCaseImpl;
import ru.mibevex.ft.domain.usecase.NamaiShopUseCaseImpl;
import ru.mibevex.ft.domain.usecase.SanctuaryChestUseCase;
import ru.mibevex.ft.domain.usecase.SolarTrialsUseCase;
import ru.mibevex.ft.domain.usecase.TalentStudyUseCaseImpl;
import ru.mibevex.ft.domain.usecase.TavernPenaltyUseCaseImpl;

/**
 * Composition root of the client: connection, message routing, use cases and repositories.
 * The connection factory and credential store are passed in from outside. While the gateway
 * reconnects, subscribers to {@link ConnectionRecovering} are notified.
 */
public final class ClientBootstrap {

    /**
     * Only read back through config(); the constructor also passes it to the gateway.
     */
    private final GameConfig config;
    private final EventBus bus;
    /**
     * Built on the same bus the use cases subscribe to; update() calls its releaseHeld() every
     * frame, and its rewardHold() is handed to RegisterUseCases and to the Namai forge.
     */
    private final MessageRouter router;
    private final GameDataRepository gameData;
    /**
     * Single gateway shared by every use case built here; its recovery and restore callbacks are
     * registered at the end of the constructor.
     */
    private final AuthGatewayImpl gateway;
    /**
     * Every field from here on is final and set exactly once in the constructor, either by
     * building the use case directly or by copying it from the RegisterUseCases result.
     */
    private final CanoeUseCase canoe;
    private final SessionRepository session;
    private final ActorRepository actorRepository;
    private final MapRepository mapRepository;
    private final SolarTrialsUseCase solarTrials;
    private final GlobalMapRepository globalMaps;
    private final AuthUseCase auth;
    private final ActorUseCase actors;
    private final MapUseCase map;
    private final MoveUseCase move;
    private final PartyUseCase party;
    private final MineMachineUseCase mineMachine;
    private final TalentStudyUseCase talentStudy;
    private final BagUseCase bags;
    private final TavernPenaltyUseCase tavernPenalty;
    private final BlueFlameUseCase blueFlame;
    private final CaravanUseCase caravan;
    private final NamaiForgeUseCase namaiForge;
    private final NamaiShopUseCase namaiShop;
    private final MagicUseCase magic;
    private final FriendUseCase friends;
    private final PlayerUseCase player;
    private final MissionUseCase missions;
    private final TaskNavUseCase taskNav;
    private final WorldMapUseCase worldMap;
    private final GlobalMapUseCase globalMap;
    private final FameUseCase fame;
    private final ChapterUseCase chapters;
    private final ChatUseCase chat;
    private final PetUseCase pets;
    private final ForgeUseCase forge;
    private final GemUseCase gems;
    private final ElementUseCase elements;
    private final GuildUseCase guild;
    private final GuildReputationUseCase guildReputation;
    private final ShopUseCase shop;
    private final BattleUseCase battles;
    private final DarkWorldUseCase darkWorld;
    private final DarkWorldStatusUseCase darkWorldStatus;
    private final SailUseCase sail;
    private final FishingUseCase fishing;
    private final UserInfoUseCase userInfo;
    private final VipUseCase vip;
    private final RelicMergeUseCase relicMerge;
    private final ClassChangeUseCase classChange;
    private final IdentityCardUseCase identityCards;
    private final MainCharacterTraitsUseCase mainCharacterTraits;
    private final InheritUseCase inherit;
    private final FlowerUseCase flowers;
    private final AchievementUseCase achievements;
    private final PowerTipUseCase powerTips;
    private final StreetUseCase street;
    private final ProtectUseCase protect;
    private final GrinderUseCase grinder;
    private final SiegeUseCase siege;
    private final AfkUseCase afk;
    private final WorldCombatUseCase combat;
    private final LocationCombatUseCase locationCombat;
    private final MaturityCrystalUseCase maturityCrystals;
    private final SanctuaryChestUseCase sanctuaryChests;
    private final SettlementUseCase settlement;
    private final PlayerMenuUseCase playerMenu;
    private final BountyUseCase bounty;
    private final StarKeyUseCase starKeys;
    private final TowerUseCase tower;
    private final ArenaUseCase arena;
    private final MineUseCase mine;
    private final MagicShopUseCase magicShop;
    private final NpcShopUseCase npcShop;
    private final EliteUseCase elite;
    private final RankUseCase rank;
    private final HallOfFameUseCase hallOfFame;
    private final PromotionUseCase promotion;
    private final PotentialUseCase potential;
    private final FunctionUseCase functions;
    private final ManacatUseCase manacat;
    private final HalloweenUseCase halloween;
    private final ChallengeUseCase challenge;
    /**
     * Typed as the implementation class rather than LuckyDiceUseCase, because update() calls its
     * tick() without a delta and the restore callback calls connected(); luckyDice() still hands
     * it out as the interface.
     */
    private final LuckyDiceUseCaseImpl luckyDice;
    private final InnUseCase inn;
    private final CrystalShopUseCase crystalShop;
    private final OnlineGiftUseCase onlineGift;
    private final DailySignUseCase sign;
    private final Act1UseCase act1;
    private final MagicPositionUseCase magicPositions;
    private final TeamUseCase team;
    private final TreeUseCase tree;
    private final FarmUseCase farm;
    private final DragonUseCase dragon;
    private final WheelUseCase wheel;
    private final GuideBookUseCase guideBook;
    private final GuideUseCase guide;
    private final ModulePopUseCase modulePop;
    private final FirstCashUseCase firstCash;
    private final HeFuUseCase hefu;
    private final HoardUseCase hoard;
    private final OpenServerUseCase openServer;
    private final AuctionUseCase auction;
    private final GardenUseCase garden;
    private final BeerFestUseCase beerFest;
    private final TimedBuffUseCase timedBuffs;
    private final LevelAwardUseCase levelAward;
    private final FunctionRowUseCase functionRow;
    private final SweepUseCase sweep;
    private final ActivityUseCase activities;
    private final BossUseCase boss;
    private final MailUseCase mail;
    private final GuildBuffUseCase guildBuffs;
    private final GmgUseCase gmg;
    private final LimitUseCase limits;

    public ClientBootstrap(GameConfig config,
                           ConnectionFactory connections,
                           CredentialStore credentials,
                           GameDataRepository gameData) {
        // Convenience constructor for callers without a global map repository; it supplies the one
        // from RegisterRepositories.noGlobalMaps() and delegates everything else.
        this(config, connections, credentials, gameData, RegisterRepositories.noGlobalMaps());
    }

    public ClientBootstrap(GameConfig config,
                           ConnectionFactory connections,
                           CredentialStore credentials,
                           GameDataRepository gameData,
                           GlobalMapRepository globalMaps) {
        // The statements below run in dependency order: a value has to be assigned before any
        // later use case takes it as an argument.
        this.config = config;
        bus = new EventBus();
        // The router needs the bus, so the bus is created first.
        router = new MessageRouter(bus);
        this.gameData = gameData;
        // Decoders are registered on the router before the gateway is given that router, so the
        // router is fully set up by the time the gateway holds it.
        RegisterDecoders.registerAll(router, gameData);
        gateway = new AuthGatewayImpl(connections, config, router);

        canoe = new CanoeUseCase(gateway);
        // The snapshot is stamped with wall-clock milliseconds at the moment the bus delivers it,
        // not with any time carried in the message.
        bus.subscribe(CanoeMessage.class,
                m -> canoe.receive(m.snapshot, System.currentTimeMillis()));

        session = RegisterRepositories.session();
        actorRepository = RegisterRepositories.actors();
        mapRepository = RegisterRepositories.map();
        // Built before RegisterUseCases runs; it needs only the gateway, the map repository and
        // the bus.
        solarTrials = new SolarTrialsUseCase(gateway, mapRepository, bus);
        bus.subscribe(SolarTrialMessage.class, m -> solarTrials.receive(m.snapshot, System.currentTimeMillis()));
        // Map entry and map load requests are passed on with only the map id, so the trials use
        // case can follow which map is loading and which one was entered.
        bus.subscribe(MapEntered.class, e -> solarTrials.mapEntered(e.mapId()));
        bus.subscribe(MapLoadRequested.class, e -> solarTrials.mapLoading(e.mapId()));
        // Stored here only for globalMapRepository(); the same instance also goes into
        // RegisterUseCases below.
        this.globalMaps = globalMaps;

        // Builds most use cases in one call from the shared bus, gateway, repositories,
        // credentials and the router's reward hold; the result is read field by field into this
        // class.
        var use = RegisterUseCases.registerAll(bus, gateway, session, actorRepository,
                mapRepository, gameData, globalMaps, credentials, router.rewardHold());
        auth = use.auth;
        actors = use.actors;
        map = use.map;
        move = use.move;
        party = use.party;
        // Needs move and party from the RegisterUseCases result, so it can only be built after
        // that call.
        mineMachine = new MineMachineUseCase(gateway, mapRepository, move, party, bus);
        // Party was built earlier than the mine machine, so the mine machine's guarded check is
        // handed to it afterwards as a method reference instead of through a constructor.
        party.configureMineGuards(mineMachine::guarded);
        bus.subscribe(MineMachineDecoder.Message.class, m -> mineMachine.onState(m.state));
        bus.subscribe(MineGuardRosterDecoder.Message.class, m -> mineMachine.onGuardRoster(m.roleIds));
        bus.subscribe(MapEntered.class, e -> mineMachine.enteredMap());
        // Choosing another actor clears mine machine state; the recovery callback below clears it
        // the same way.
        bus.subscribe(ActorSelected.class, e -> mineMachine.reset());
        // Built after party, which it takes as a dependency.
        talentStudy = new TalentStudyUseCaseImpl(gateway, party, bus);
        bus.subscribe(TalentStudyStateMessage.class, m -> talentStudy.onSnapshot(m.snapshot));
        bus.subscribe(TalentStudyResultMessage.class, m -> talentStudy.onResult(m.result));
        bags = use.bags;
        tavernPenalty = new TavernPenaltyUseCaseImpl(gateway, bus);
        bus.subscribe(TavernPenaltyStatusMessage.class, m -> tavernPenalty.onState(m.state));
        // A payment result carries its status, the request id it answers, the hours, the gold
        // charged and the resulting penalty state.
        bus.subscribe(TavernPenaltyPaymentMessage.class, m -> tavernPenalty.onResult(
                m.status, m.requestId, m.hours, m.chargedGold, m.state));
        blueFlame = new BlueFlameUseCaseImpl(gateway, mapRepository, bus);
        // Exchange results are matched by request id and carry the map id they apply to.
        bus.subscribe(BlueFlameExchangeMessage.class,
                m -> blueFlame.onResult(m.status, m.requestId, m.mapId));
        caravan = new CaravanUseCase(gateway, mapRepository, bus);
        bus.subscribe(CaravanMessage.class, m -> caravan.onState(m.state));
        // Receives the router's reward hold, as RegisterUseCases did.
        namaiForge = new NamaiForgeUseCaseImpl(gateway, mapRepository, bus, router.rewardHold());
        bus.subscribe(NamaiForgePreviewMessage.class,
                m -> namaiForge.onPreview(m.status, m.target, m.quote));
        // Previews and development results arrive as separate messages; only the development
        // result carries a request id.
        bus.subscribe(NamaiForgeDevelopMessage.class,
                m -> namaiForge.onResult(m.status, m.requestId, m.target, m.quote));
        // Takes the bag use case, so it must come after bags is assigned above.
        namaiShop = new NamaiShopUseCaseImpl(gateway, mapRepository, bags, bus);
        bus.subscribe(NamaiCatalogMessage.class,
                m -> namaiShop.onCatalog(m.status, m.mapId, m.offers));
        // Trade results carry the map, offer id and batches together with the request id they
        // answer.
        bus.subscribe(NamaiTradeMessage.class,
                m -> namaiShop.onResult(m.status, m.requestId, m.mapId, m.offerId, m.batches));
        magic = use.magic;
        friends = use.friends;
        player = use.player;
        missions = use.missions;
        taskNav = use.taskNav;
        worldMap = use.worldMap;
        globalMap = use.globalMap;
        fame = use.fame;
        chapters = use.chapters;
        chat = use.chat;
        pets = use.pets;
        forge = use.forge;
        gems = use.gems;
        elements = use.elements;
        guild = use.guild;
        // Depends on guild, assigned just above.
        guildReputation = new GuildReputationUseCaseImpl(gateway, guild, bus);
        bus.subscribe(GuildReputationMessage.class, m -> guildReputation.onSnapshot(
                m.status, m.guildId, m.points));
        shop = use.shop;
        battles = use.battles;
        darkWorld = use.darkWorld;
        darkWorldStatus = use.darkWorldStatus;
        sail = use.sail;
        // Registered through its own helper because it needs move, which exists only after the
        // main registration.
        fishing = RegisterUseCases.registerFishing(bus, gateway, mapRepository, move);
        userInfo = use.userInfo;
        vip = use.vip;
        relicMerge = use.relicMerge;
        classChange = use.classChange;
        // Built by a separate helper from bags, which must already be assigned.
        identityCards = RegisterUseCases.registerIdentityCards(bus, gateway, bags);
        mainCharacterTraits = use.mainCharacterTraits;
        inherit = use.inherit;
        flowers = use.flowers;
        achievements = use.achievements;
        powerTips = use.powerTips;
        street = use.street;
        protect = use.protect;
        grinder = use.grinder;
        siege = use.siege;
        afk = use.afk;
        combat = use.combat;
        locationCombat = use.locationCombat;
        // Needs both bags and locationCombat, so it has to follow both assignments.
        maturityCrystals = new MaturityCrystalUseCase(gateway, bags, locationCombat,
                mapRepository, bus);
        // The use result reports the request id, success flag, message and what was consumed;
        // effect snapshots come in a separate message.
        bus.subscribe(MaturityCrystalUseMessage.class, m -> maturityCrystals.onResult(
                m.requestId, m.success, m.message, m.consumed));
        bus.subscribe(MaturityCrystalEffectsMessage.class,
                m -> maturityCrystals.onEffects(m.state));
        // Takes move and locationCombat, both already assigned above.
        sanctuaryChests = new SanctuaryChestUseCase(
                gateway, mapRepository, move, locationCombat, bus);
        // A claim result is keyed by request id; state snapshots arrive on their own message.
        bus.subscribe(SanctuaryChestClaimMessage.class,
                m -> sanctuaryChests.result(m.requestId, m.success, m.message));
        bus.subscribe(SanctuaryChestStateMessage.class,
                m -> sanctuaryChests.snapshot(m.state));
        settlement = use.settlement;
        playerMenu = use.playerMenu;
        bounty = use.bounty;
        starKeys = use.starKeys;
        tower = use.tower;
        arena = use.arena;
        mine = use.mine;
        magicShop = use.magicShop;
        npcShop = use.npcShop;
        elite = use.elite;
        rank = use.rank;
        hallOfFame = use.hallOfFame;
        promotion = use.promotion;
        potential = use.potential;
        functions = use.functions;
        // Needs functions, assigned just above, as well as bags and the map repository.
        manacat = new ManacatUseCase(gateway, bags, functions, bus, mapRepository);
        // A new manacat state is stored first and only then applied to the own actor, so the
        // display reads the fresh state.
        bus.subscribe(ManacatMessage.class, m -> {
            manacat.onState(m.state);
            applyManacatDisplay();
        });
        // Entering a map or a change of the top icons reapplies the manacat display without any
        // new manacat state.
        bus.subscribe(MapEntered.class, e -> applyManacatDisplay());
        bus.subscribe(TopIconsChanged.class, e -> applyManacatDisplay());
        // Halloween is registered with functions, so it must follow that assignment.
        halloween = RegisterUseCases.registerHalloween(bus, gateway, functions);
        // Needs party and battles, both taken from the RegisterUseCases result above.
        challenge = new ChallengeUseCase(gateway, party, battles, bus);
        bus.subscribe(ChallengeStateMessage.class, m -> challenge.onState(m.state));
        bus.subscribe(ChallengeRosterMessage.class, m -> challenge.onRoster(m.roster));
        bus.subscribe(ChallengeInvitationsMessage.class, m -> challenge.onInvitations(m.inbox));
        bus.subscribe(ChallengeSentInvitationsMessage.class,
                m -> challenge.onSentInvitations(m.outbox));
        // Each map entry asks the challenge use case to fetch invitations again.
        bus.subscribe(MapEntered.class, e -> challenge.refreshInvitations());
        bus.subscribe(ChallengeActionMessage.class,
                m -> challenge.onAction(m.requestId, m.status, m.message, m.runId));
        bus.subscribe(ChallengeResultMessage.class, m -> challenge.onResult(m.result));
        // Every party change recomputes challenge availability and pushes it into the function use
        // case.
        bus.subscribe(PartyChanged.class,
                e -> functions.onChallengeAvailable(challenge.available()));
        // On actor selection the challenge switches to the new actor id and the function entry is
        // forced off; it can turn on again only on a later PartyChanged.
        bus.subscribe(ActorSelected.class, e -> {
            challenge.selectActor(e.actor().id());
            functions.onChallengeAvailable(false);
        });
        // Also built with functions; kept as the implementation type for the calls explained at
        // the field.
        luckyDice = RegisterUseCases.registerLuckyDice(bus, gateway, functions);
        inn = use.inn;
        crystalShop = use.crystalShop;
        onlineGift = use.onlineGift;
        sign = use.sign;
        act1 = use.act1;
        magicPositions = use.magicPositions;
        team = use.team;
        tree = use.tree;
        farm = use.farm;
        dragon = use.dragon;
        wheel = use.wheel;
        guideBook = use.guideBook;
        guide = use.guide;
        modulePop = use.modulePop;
        firstCash = use.firstCash;
        hefu = use.hefu;
        hoard = use.hoard;
        openServer = use.openServer;
        auction = use.auction;
        garden = use.garden;
        beerFest = use.beerFest;
        timedBuffs = use.timedBuffs;
        levelAward = use.levelAward;
        functionRow = use.functionRow;
        sweep = use.sweep;
        activities = use.activities;
        boss = use.boss;
        mail = use.mail;
        guildBuffs = use.guildBuffs;
        gmg = use.gmg;
        limits = use.limits;
        // While the gateway reconnects, stop active actions and drop pending requests.
        gateway.onRecovering(() -> {
            bags.stopUsingAll();
            namaiForge.disconnected();
            blueFlame.disconnected();
            talentStudy.disconnected();
            tavernPenalty.disconnected();
            identityCards.disconnected();
            halloween.disconnected();
            challenge.disconnected();
            // Fishing and the mine machine are reset, and the location attack is cancelled, rather
            // than given a disconnected() call.
            fishing.reset();
            mineMachine.reset();
            locationCombat.cancelAttack();
            bus.publish(new ConnectionRecovering());
        });
        // Once the connection is restored, let the use cases request their state again.
        gateway.onRestored(() -> {
            // Caravan and lucky dice get a connected() call only here; neither is touched in the
            // recovery callback.
            caravan.connected();
            // The mine machine is reset on recovery and asks for its guard roster again here.
            mineMachine.refreshRoster();
            namaiForge.connected();
            blueFlame.connected();
            talentStudy.connected();
            // The tavern penalty uses connectionRestored() where the other use cases use
            // connected().
            tavernPenalty.connectionRestored();
            identityCards.connected();
            halloween.connected();
            challenge.connected();
            luckyDice.connected();
        });
    }

    /** Whether the gateway is currently reconnecting. */
    public boolean connectionRecovering() {
        // Delegates to the gateway's own recovery flag; the same recovery also triggers the
        // onRecovering callback above.
        return gateway.recovering();
    }

    /** Processes incoming messages and advances the use cases by one frame. */
    public void update(float delta) {
        // Held router content is released before gateway.pump() handles this frame's traffic.
        router.releaseHeld();
        gateway.pump();
        // Until the gateway reports the game ready, messages are still pumped but no use case is
        // ticked.
        if (!gateway.gameReady()) {
            return;
        }
        // The own actor's location combatant is looked up only when the map repository has a self
        // actor; otherwise it stays null.
        LocationCombatant ownCombat;
        if (mapRepository.self() == null) {
            ownCombat = null;
        } else {
            ownCombat = locationCombat.player(mapRepository.self().actorId());
        }
        // Combat counts as active when a battle exists or the own combatant is in combat. For
        // example, with no battle and an own combatant whose combat() is true, the flag is true;
        // with no self actor, only the battle decides. The && binds tighter than ||.
        mainCharacterTraits.clientCombat(battles.battle() != null
                || ownCombat != null && ownCombat.combat());
        // The traits use case gets the combat flag before its tick, so the tick sees this frame's
        // value.
        mainCharacterTraits.tick(delta);
        // Unlike the other ticks, the grinder's daily state check takes no frame delta.
        grinder.tickDailyState();
        bags.tick(delta);
        maturityCrystals.tick(delta);
        sanctuaryChests.tick(delta);
        move.tick(delta);
        locationCombat.tick(delta);
        actors.tick(delta);
        chat.tick(delta);
        gmg.tick(delta);
        boss.tick(delta);
        darkWorldStatus.tick(delta);
        globalMap.tick(delta);
        sail.tick(delta);
        fishing.tick(delta);
        identityCards.tick(delta);
        halloween.tick(delta);
        challenge.tick(delta);
        // Lucky dice is ticked without the frame delta, unlike its neighbours.
        luckyDice.tick();
        settlement.tick(delta);
        namaiShop.tick(delta);
        caravan.tick(delta);
        mineMachine.tick(delta);
        manacat.tick(delta);
        namaiForge.tick(delta);
        blueFlame.tick(delta);
        talentStudy.tick(delta);
        tavernPenalty.tick(delta);
        relicMerge.tick(delta);
        street.tick(delta);
        auction.tick(delta);
        sweep.tick(delta);
    }

    /**
     * The accessors below hand out the instances built in the constructor; every call returns the
     * same object.
     */
    public GameConfig config() { return config; }
    public CanoeUseCase canoe() { return canoe; }

    public SolarTrialsUseCase solarTrials() {
        return solarTrials;
    }
    /** Event bus the UI subscribes to. */
    public EventBus bus() { return bus; }
    public MessageRouter router() { return router; }

    public AuthUseCase auth() { return auth; }
    public ActorUseCase actors() { return actors; }

    public SessionRepository session() { return session; }
    public ActorRepository actorRepository() { return actorRepository; }
    public MapRepository mapRepository() { return mapRepository; }
    public GameDataRepository gameData() { return gameData; }
    public GlobalMapRepository globalMapRepository() { return globalMaps; }
    public MapUseCase map() { return map; }
    public MoveUseCase move() { return move; }
    public FunctionUseCase functions() { return functions; }
    public PartyUseCase party() { return party; }
    public TalentStudyUseCase talentStudy() { return talentStudy; }
    public BagUseCase bags() { return bags; }
    public MagicUseCase magic() { return magic; }
    public FriendUseCase friends() { return friends; }
    public PlayerUseCase player() { return player; }
    public MissionUseCase missions() { return missions; }
    public BountyUseCase bounty() { return bounty; }
    public LimitUseCase limits() { return limits; }
    public StarKeyUseCase starKeys() { return starKeys; }
    public TowerUseCase tower() { return tower; }
    public ArenaUseCase arena() { return arena; }
    public HallOfFameUseCase hallOfFame() { return hallOfFame; }
    public PromotionUseCase promotion() { return promotion; }
    public PotentialUseCase potential() { return potential; }
    public InnUseCase inn() { return inn; }

    public MineUseCase mine() { return mine; }

    public MagicShopUseCase magicShop() { return magicShop; }

    public NpcShopUseCase npcShop() { return npcShop; }
    public BlueFlameUseCase blueFlame() { return blueFlame; }
    public CaravanUseCase caravan() { return caravan; }
    public MineMachineUseCase mineMachine() { return mineMachine; }
    public ManacatUseCase manacat() { return manacat; }

    /**
     * Applies the manacat's display model and speed to the own actor on the map.
     */
    private void applyManacatDisplay() {
        // State and self are both read first; nothing is applied while either is null, for example
        // before the first ManacatMessage or before the own actor is on the map.
        ManacatState state = manacat.state();
        MapActor self = mapRepository.self();
        if (state == null) return;
        if (self == null) return;
        // The actor's pet show id and wing level are passed back unchanged; only the display model
        // comes from the manacat.
        map.onActorPetDisplay(self.actorId(), self.petShowId(), self.petWingLevel(),
                manacat.displayModel());
        // The manacat's display speed is applied as the own actor's car speed.
        map.onActorCarSpeed(self.actorId(), manacat.displaySpeed());
    }
    public NamaiForgeUseCase namaiForge() { return namaiForge; }
    public TavernPenaltyUseCase tavernPenalty() { return tavernPenalty; }
    public NamaiShopUseCase namaiShop() { return namaiShop; }
    public EliteUseCase elite() { return elite; }
    public RankUseCase rank() { return rank; }
    public CrystalShopUseCase crystalShop() { return crystalShop; }
    public OnlineGiftUseCase onlineGift() { return onlineGift; }
    public DailySignUseCase sign() { return sign; }
    public Act1UseCase act1() { return act1; }
    public MagicPositionUseCase magicPositions() { return magicPositions; }
    public TeamUseCase team() { return team; }
    public TreeUseCase tree() { return tree; }
    public FarmUseCase farm() { return farm; }
    public DragonUseCase dragon() { return dragon; }
    public WheelUseCase wheel() { return wheel; }
    public GuideBookUseCase guideBook() { return guideBook; }
    public GuideUseCase guide() { return guide; }
    public ModulePopUseCase modulePop() { return modulePop; }
    public FirstCashUseCase firstCash() { return firstCash; }
    public HeFuUseCase hefu() { return hefu; }
    public HoardUseCase hoard() { return hoard; }
    public OpenServerUseCase openServer() { return openServer; }
    public AuctionUseCase auction() { return auction; }
    public GardenUseCase garden() { return garden; }
    /**
     * Returns the implementation object typed as the LuckyDiceUseCase interface.
     */
    public LuckyDiceUseCase luckyDice() { return luckyDice; }
    public BeerFestUseCase beerFest() { return beerFest; }
    public TimedBuffUseCase timedBuffs() { return timedBuffs; }
    public LevelAwardUseCase levelAward() { return levelAward; }
    public FunctionRowUseCase functionRow() { return functionRow; }
    public SweepUseCase sweep() { return sweep; }
    public ActivityUseCase activities() { return activities; }
    public BossUseCase boss() { return boss; }
    public GmgUseCase gmg() { return gmg; }
    public MailUseCase mail() { return mail; }
    public GuildBuffUseCase guildBuffs() { return guildBuffs; }
    public FameUseCase fame() { return fame; }
    public TaskNavUseCase taskNav() { return taskNav; }
    public WorldMapUseCase worldMap() { return worldMap; }

    public GlobalMapUseCase globalMap() {
        return globalMap;
    }
    public ChapterUseCase chapters() { return chapters; }
    public ChatUseCase chat() { return chat; }
    public PetUseCase pets() { return pets; }
    public ForgeUseCase forge() { return forge; }
    public GemUseCase gems() { return gems; }
    public GuildUseCase guild() { return guild; }
    public GuildReputationUseCase guildReputation() { return guildReputation; }
    public ElementUseCase elements() { return elements; }
    public ShopUseCase shop() { return shop; }
    public BattleUseCase battles() { return battles; }
    public DarkWorldUseCase darkWorld() { return darkWorld; }
    public DarkWorldStatusUseCase darkWorldStatus() { return darkWorldStatus; }
    public SailUseCase sail() { return sail; }
    public FishingUseCase fishing() { return fishing; }
    public UserInfoUseCase userInfo() { return userInfo; }
    public VipUseCase vip() { return vip; }
    public RelicMergeUseCase relicMerge() { return relicMerge; }
    public MainCharacterTraitsUseCase mainCharacterTraits() { return mainCharacterTraits; }
    public ClassChangeUseCase classChange() { return classChange; }
    public IdentityCardUseCase identityCards() { return identityCards; }
    public HalloweenUseCase halloween() { return halloween; }
    public ChallengeUseCase challenge() { return challenge; }
    public InheritUseCase inherit() { return inherit; }
    public FlowerUseCase flowers() { return flowers; }
    public AchievementUseCase achievements() { return achievements; }
    public PowerTipUseCase powerTips() { return powerTips; }
    public StreetUseCase street() { return street; }
    public ProtectUseCase protect() { return protect; }
    public GrinderUseCase grinder() { return grinder; }
    public SiegeUseCase siege() { return siege; }
    /**
     * Returns a new lambda on each call; it checks the grinder map on every invocation, using the
     * grinder's mark while on that map and the siege mark otherwise.
     */
    public FigureMarks figureMarks() {
        return actor -> grinder.onGrinderMap() ? grinder.figureMark(actor)
                : siege.figureMark(actor);
    }
    public AfkUseCase afk() { return afk; }
    public PlayerMenuUseCase playerMenu() { return playerMenu; }
    public WorldCombatUseCase combat() { return combat; }
    public LocationCombatUseCase locationCombat() { return locationCombat; }
    public MaturityCrystalUseCase maturityCrystals() { return maturityCrystals; }
    public SanctuaryChestUseCase sanctuaryChests() { return sanctuaryChests; }
    public SettlementUseCase settlement() { return settlement; }

    /** Stops item use and closes all connections. */
    public void dispose() {
        // Item use is stopped before the connections close, the same first step the recovery
        // callback takes.
        bags.stopUsingAll();
        gateway.disconnectAll();
    }
}
