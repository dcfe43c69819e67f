/*
 * Builds the game's configuration catalog from JSON assets and answers every GameDataRepository
 * query from maps, lists, arrays and scalar fields filled during loading. load first runs parse on
 * the base catalog. It then merges add-on files in a fixed order: item lists, fishing items,
 * identity cards, seasonal roles and states, a hired-role pack, world locations with their
 * scripted NPCs, then dungeon, mine, hamlet and pyramid maps. Most add-ons parse their own JSON
 * into a separate JsonGameData, check ids, counts and fields against what is already loaded, and
 * copy chosen maps across only after every check passes. Later add-ons attach entrance signs to
 * maps added by earlier steps, so the call order in load matters.
 */
package ru.mibevex.ft.adapters.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.domain.entity.AchievementConfig;
import ru.mibevex.ft.domain.entity.Act1Costs;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.AfkMapConfig;
import ru.mibevex.ft.domain.entity.ArenaReward;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.BossCosts;
import ru.mibevex.ft.domain.entity.BossFight;
import ru.mibevex.ft.domain.entity.BountyCosts;
import ru.mibevex.ft.domain.entity.ChapterConfig;
import ru.mibevex.ft.domain.entity.ChatCosts;
import ru.mibevex.ft.domain.entity.ContainerLimits;
import ru.mibevex.ft.domain.entity.CrystalShopPrice;
import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.DragonAnswer;
import ru.mibevex.ft.domain.entity.DragonCosts;
import ru.mibevex.ft.domain.entity.DragonQuestion;
import ru.mibevex.ft.domain.entity.EffectAnimation;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.ElementConfig;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.ExpenseTier;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.FamousMageStep;
import ru.mibevex.ft.domain.entity.FarmCosts;
import ru.mibevex.ft.domain.entity.Farmer;
import ru.mibevex.ft.domain.entity.FightActTier;
import ru.mibevex.ft.domain.entity.FirstCashGift;
import ru.mibevex.ft.domain.entity.FlowerBouquet;
import ru.mibevex.ft.domain.entity.ForgeCosts;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.FunctionConfig;
import ru.mibevex.ft.domain.entity.FuseRecipe;
import ru.mibevex.ft.domain.entity.GemConfig;
import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderRankStep;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildCosts;
import ru.mibevex.ft.domain.entity.GuildLevel;
import ru.mibevex.ft.domain.entity.GuildParty;
import ru.mibevex.ft.domain.entity.GuildPartyTier;
import ru.mibevex.ft.domain.entity.GuildWelfarePack;
import ru.mibevex.ft.domain.entity.HeFuTier;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.LabaSymbol;
import ru.mibevex.ft.domain.entity.LevelActTier;
import ru.mibevex.ft.domain.entity.LevelGift;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;
import ru.mibevex.ft.domain.entity.MagicShopOffer;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MineCosts;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionRequirement;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetTrainConfig;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.PetWingUpgrade;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.ProtectStage;
import ru.mibevex.ft.domain.entity.RecastMode;
import ru.mibevex.ft.domain.entity.RecastName;
import ru.mibevex.ft.domain.entity.RechargeTier;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleGrowth;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.RolePromotion;
import ru.mibevex.ft.domain.entity.ShopOffer;
import ru.mibevex.ft.domain.entity.SiegeCosts;
import ru.mibevex.ft.domain.entity.SiegeRewardTier;
import ru.mibevex.ft.domain.entity.SignDay;
import ru.mibevex.ft.domain.entity.SignStoneFight;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.SkillEffectConfig;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarKeyLevels;
import ru.mibevex.ft.domain.entity.StarKeyPrize;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.entity.StateConfig;
import ru.mibevex.ft.domain.entity.StoneExchangeOffer;
import ru.mibevex.ft.domain.entity.StoryDialog;
import ru.mibevex.ft.domain.entity.StoryStep;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.entity.TavernGame;
import ru.mibevex.ft.domain.entity.TavernLot;
import ru.mibevex.ft.domain.entity.TavernOffer;
import ru.mibevex.ft.domain.entity.TimeGiftConfig;
import ru.mibevex.ft.domain.entity.TimeGiftReward;
import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TreeCosts;
import ru.mibevex.ft.domain.entity.TurntableCost;
import ru.mibevex.ft.domain.entity.VipLevelConfig;
import ru.mibevex.ft.domain.entity.VitOffer;
import ru.mibevex.ft.domain.entity.VitRecovery;
import ru.mibevex.ft.domain.entity.WorldMapPoint;
import ru.mibevex.ft.domain.service.BlueFlame;
import ru.mibevex.ft.domain.service.DragonPlan;
import ru.mibevex.ft.domain.service.IdentityCardPlan;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiElderQuests;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiMerchant;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.PetForgeDrops;

/** The game-data repository backed by {@code data/game-data.json} and its add-on catalogs. Parsing happens
 *  once, in {@link #load()}; every read after that is a map lookup. */
public final class JsonGameData implements GameDataRepository {

    /**
     * Internal asset path of the base catalog; its contents become the instance that every add-on
     * file is checked against and merged into.
     */
    public static final String PATH = "data/game-data.json";

    /** Каталог предметов рыбалки. */
    public static final String FISHING_ITEMS_PATH = "data/fishing-items.json";

    /** Карточки идентичности живут отдельно от базового каталога, но попадают в общий runtime. */
    public static final String IDENTITY_CARDS_PATH = "data/identity-cards.json";

    /** Каталог Хэллоуина: роли, предметы, навыки и состояния. */
    public static final String HALLOWEEN_CONTENT_PATH = "data/halloween-content.json";

    /**
     * Number of integers a role profile array must hold; profileOf returns null for any other
     * length, and addHalloweenContent rejects a seasonal role whose raw profile array has a
     * different size.
     */
    private static final int PROFILE_LENGTH = 16;
    private int elementUpgradePct;
    private int instanceVitCost;
    private int keyBagSize;
    private int keySlotCount;
    private int keySlotGapLevel;
    private int maxElementLevel;
    private int maxRuneRingLevel;
    private int potentialSilver;
    private int quickFightVip;
    private int starKeyExpRow;
    private int starKeyExpSilver;
    private int starSpiritOpenLevel;
    private int teamDailyLimit;
    /**
     * Highest floor number seen among tower rows, not the count of distinct floors: rows on floors
     * 1, 2 and 5 give 5.
     */
    private int towerFloorCount;
    private int turnBagSize;
    /**
     * All maps by id: base rows from parse, then rows added by the location and dungeon add-ons,
     * which either refuse an id that is already present or keep the older row.
     */
    private final Map<Integer, MapConfig> maps = new HashMap<>();
    private final List<WorldMapPoint> worldMap = new ArrayList<>();
    /**
     * Index of worldMap by WorldMapPoint.mapId(); when two points share a map, the later row wins
     * here while both stay in worldMap.
     */
    private final Map<Integer, WorldMapPoint> worldMapByMap = new HashMap<>();
    /**
     * NPCs per map in insertion order: JSON rows first, then the scripted NPCs that
     * addLocationMaps appends.
     */
    private final Map<Integer, List<MapNpc>> npcsByMap = new HashMap<>();
    private final Map<Integer, MapNpc> npcsById = new HashMap<>();
    private final Map<Integer, DialogNode> dialogs = new HashMap<>();
    private final Map<Integer, MissionInfo> missions = new HashMap<>();
    /**
     * Module id mapped to the id of the first mission row whose openFunc names that module; later
     * rows for the same module are ignored.
     */
    private final Map<Integer, Integer> missionsOpeningModule = new HashMap<>();
    private final Map<Integer, EnemyInfo> enemies = new HashMap<>();
    private final Map<Integer, InstanceInfo> instances = new HashMap<>();
    /**
     * Class-0 instances grouped by chapter in file order; instancesOfChapter hands these lists out
     * as they are.
     */
    private final Map<Integer, List<InstanceInfo>> instancesByChapter = new HashMap<>();
    /**
     * Class-3 instances, sorted by id once parse has read every instance row.
     */
    private final List<InstanceInfo> groupInstances = new ArrayList<>();
    /**
     * Class-6 instances, sorted by classLv once parse has read every instance row.
     */
    private final List<InstanceInfo> protectInstances = new ArrayList<>();
    private final List<ProtectStage> protectStages = new ArrayList<>();
    private final List<GrinderRankStep> warRanks = new ArrayList<>();
    /**
     * Stays GrinderCosts.NONE unless the JSON has a warCosts block.
     */
    private GrinderCosts grinderCosts = GrinderCosts.NONE;
    private final List<SiegeRewardTier> siegeRewards = new ArrayList<>();
    private SiegeCosts siegeCosts = SiegeCosts.NONE;
    private final List<InstanceInfo> eliteInstances = new ArrayList<>();
    private final Map<Integer, List<TowerRoom>> towerFloors = new HashMap<>();
    private final List<ArenaReward> arenaChests = new ArrayList<>();
    private final List<ArenaReward> arenaRankRewards = new ArrayList<>();
    private final List<SignDay> signDays = new ArrayList<>();
    private final Map<Integer, ChapterConfig> chapters = new HashMap<>();
    /**
     * Ascending ids of every class-0 instance, filled by indexInstances; nextInstanceId
     * binary-searches this array, so it has to stay sorted.
     */
    private int[] normalInstanceIds = new int[0];
    private final Map<Integer, AvatarConfig> avatars = new HashMap<>();
    /**
     * Role id to avatar id, stored for every role row with 0 when the row gives no avatar; the
     * Halloween check compares new roles against these values.
     */
    private final Map<Integer, Integer> roleAvatars = new HashMap<>();
    private final Map<Integer, RoleConfig> roles = new HashMap<>();
    private final Map<Integer, RoleProfile> roleProfiles = new HashMap<>();
    private final Map<Integer, EffectConfig> effects = new HashMap<>();
    private final Map<Integer, FunctionConfig> functions = new HashMap<>();
    /**
     * Per-module display data keyed by module id: parse stores the icon (default -1) and guide
     * start (default -2) for every module row, and stores lock text and card image only when they
     * are non-empty. The getters fall back to the same defaults for unknown modules.
     */
    private final Map<Integer, Integer> moduleIcons = new HashMap<>();
    private final Map<Integer, String> moduleLocks = new HashMap<>();
    private final Map<Integer, Integer> moduleGuides = new HashMap<>();
    private final Map<Integer, String> moduleImages = new HashMap<>();
    private final Map<Integer, GuideStep> guideSteps = new HashMap<>();
    private final Map<Integer, RolePromotion> promotions = new HashMap<>();
    /**
     * Rank to background id, taken from the first fame step of that rank with a non-zero
     * background.
     */
    private final Map<Integer, Integer> rankBackgrounds = new HashMap<>();
    private final Map<Integer, String> roleStories = new HashMap<>();
    private final Map<Integer, String> roleStoryPortraits = new HashMap<>();
    private final Map<Integer, StoryDialog> stories = new HashMap<>();
    private final List<AchievementConfig> achievements = new ArrayList<>();
    /**
     * Two-element arrays {before, after} of story ids, present only for instances where at least
     * one of the two is non-zero.
     */
    private final Map<Integer, int[]> instanceStories = new HashMap<>();
    private final List<RecastName> recastNames = new ArrayList<>();
    private final Map<Integer, ItemConfig> items = new HashMap<>();
    private final Map<Integer, SkillConfig> skills = new HashMap<>();
    private final Map<Integer, SkillEffectConfig> skillEffects = new HashMap<>();
    private final Map<Integer, StateConfig> states = new HashMap<>();
    private final Map<Integer, FuseRecipe> fuseRecipes = new HashMap<>();
    private final Map<Integer, ForgeRecipe> forgeRecipes = new HashMap<>();
    /** Рецепты, индексированные по результату. */
    private final Map<Integer, ForgeRecipe> forgeByResult = new HashMap<>();
    /** Чертежи снаряжения по номеру рецепта; при повторе остаётся первый. */
    private final Map<Integer, ItemConfig> forgeBlueprints = new HashMap<>();
    private final Map<Integer, GemConfig> gems = new HashMap<>();
    private final Map<Integer, StarKeyConfig> starKeys = new HashMap<>();
    /** Лестницы опыта звёздных ключей по типу ключа. */
    private final Map<Integer, StarKeyLevels> starKeyLevels = new HashMap<>();
    /**
     * Star keys in the order of the starKeyShelf id array; ids with no starKeys row are left out.
     */
    private final List<StarKeyConfig> starKeyShelf = new ArrayList<>();
    private final Map<Integer, StarKeyPrize> starKeyPrizes = new HashMap<>();
    /**
     * Turntable costs indexed by their position in the starKeyCosts array.
     */
    private TurntableCost[] turntableCosts = new TurntableCost[0];
    private final Map<Integer, StarSpiritConfig> starSpirits = new HashMap<>();
    /**
     * Star spirits in file order, next to the id map starSpirits.
     */
    private final List<StarSpiritConfig> starSpiritList = new ArrayList<>();
    private final Map<Integer, Integer> starSpiritSouls = new HashMap<>();
    private int[] skillPowerUp = new int[0];
    private int[] fightPoints = new int[0];
    private int[] wheelRewards = new int[0];
    private String[] randomNames = new String[0];
    private final Map<Integer, ElementConfig> elements = new HashMap<>();
    private final Map<Integer, PropertyEffect> properties = new HashMap<>();
    private ForgeCosts forgeCosts = new ForgeCosts(0, 0, 0, 0, 0);
    private BountyCosts bountyCosts = new BountyCosts(0, 0);
    private MineCosts mineCosts = new MineCosts(0, 0, 0, 0);
    private ChatCosts chatCosts = new ChatCosts(0, 0);
    private TreeCosts treeCosts = new TreeCosts(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    /**
     * Bouquets in file order; each record's id is its position in this list.
     */
    private final List<FlowerBouquet> flowerBouquets
            = new ArrayList<>();
    private final Map<Integer, Farmer> farmers = new HashMap<>();
    private FarmCosts farmCosts = FarmCosts.empty();
    private final Map<Integer, DragonQuestion> dragonQuestions = new HashMap<>();
    /**
     * Dragon answers grouped by question id, each list in file order.
     */
    private final Map<Integer, List<DragonAnswer>> dragonAnswers
            = new HashMap<>();
    private DragonCosts dragonCosts = DragonCosts.NONE;
    private final List<FirstCashGift> firstCashGifts
            = new ArrayList<>();
    private final List<LevelGift> levelGifts
            = new ArrayList<>();
    private GuildCosts guildCosts = new GuildCosts(0, 0, 0);
    private final List<String> guildIcons = new ArrayList<>();
    private final Map<Integer, GuildWelfarePack> guildWelfare = new HashMap<>();
    private final Map<Integer, GuildLevel> guildLevels = new HashMap<>();
    private final Map<Integer, GuildBuff> guildBuffs = new HashMap<>();
    private GuildParty guildParty = GuildParty.EMPTY;
    /**
     * Rune ring cost per level from the stateStone rows; maxRuneRingLevel holds the highest level
     * among them.
     */
    private final Map<Integer, Integer> runeRingCosts = new HashMap<>();
    private final List<SignStoneFight> signStoneFights = new ArrayList<>();
    private final Map<Integer, SignStoneFight> signStoneFightsById = new HashMap<>();
    private final List<StoneExchangeOffer> stoneExchangeOffers = new ArrayList<>();
    private final Map<Integer, CrystalShopPrice> itemChanges = new HashMap<>();
    private final List<FamousMage> famousMages = new ArrayList<>();
    private final List<TavernOffer> tavernOffers = new ArrayList<>();
    private final Map<Integer, TavernLot> tavernLots = new HashMap<>();
    private final Map<Integer, TavernGame> tavernGames = new HashMap<>();
    private final Map<Integer, TimeGiftConfig> timeGifts = new HashMap<>();
    private final Map<Integer, LabaSymbol> labaSymbols = new HashMap<>();
    /**
     * Laba type to display name; the last symbol row of a given type decides the name.
     */
    private final Map<Integer, String> labaTypeNames = new HashMap<>();
    private final Map<Integer, ActivityConfig> activities = new HashMap<>();
    /**
     * Boss fights keyed by map id, not by the boss row id, so bossFight is looked up by map.
     */
    private final Map<Integer, BossFight> bosses = new HashMap<>();
    private BossCosts bossCosts = BossCosts.NONE;
    private final List<StreetShopConfig> streetShops = new ArrayList<>();
    private final List<HeFuTier> heFuTiers = new ArrayList<>();
    private final List<ExpenseTier> expenseTiers = new ArrayList<>();
    private final List<LevelActTier> levelActTiers = new ArrayList<>();
    private final List<FightActTier> fightActTiers = new ArrayList<>();
    private final List<RechargeTier> rechargeTiers = new ArrayList<>();
    private Act1Costs act1Costs = Act1Costs.NONE;
    private final Map<Integer, JobRates> jobs = new HashMap<>();
    private final Map<Integer, RecastMode> recastModes = new HashMap<>();
    private final Map<Integer, BornSkillConfig> bornSkills = new HashMap<>();
    private final List<VitOffer> vitOffers = new ArrayList<>();
    private final List<VipLevelConfig> vipLevels = new ArrayList<>();
    private final Map<Integer, AfkMapConfig> afkMaps = new HashMap<>();
    private final List<FameStep> fameSteps = new ArrayList<>();
    private final List<ShopOffer> shopOffers
            = new ArrayList<>();
    private final List<MagicShopOffer> magicShopOffers
            = new ArrayList<>();
    private final List<NpcShopOffer> npcShopOffers
            = new ArrayList<>();
    private final List<MagicPositionNode> magicPositionNodes
            = new ArrayList<>();
    private final Map<Integer, MagicPositionStep> magicPositionSteps
            = new HashMap<>();
    private final List<PetConfig> pets
            = new ArrayList<>();
    private final Map<Integer, PetConfig> petsById = new HashMap<>();
    private final Map<Integer, Integer> petMaxExp = new HashMap<>();
    private final Map<Integer, PetTrainConfig> petTrain = new HashMap<>();
    private final List<PetWingUpgrade> petWings
            = new ArrayList<>();
    /**
     * Wing steps keyed by the string built in petWingKey from pet id and wing level.
     */
    private final Map<String, PetWingStep> petWingSteps = new HashMap<>();
    private VitRecovery vitRecovery = VitRecovery.EMPTY;
    /**
     * Level thresholds for talent slots; talentSlotLevels returns a copy of this array.
     */
    private int[] talentSlotLevels = new int[0];
    private ContainerLimits limits = ContainerLimits.EMPTY;
    /**
     * Slot prices for container 0; storeSlotPrices serves container 1, and slotPrices returns a
     * copy of either.
     */
    private int[] bagSlotPrices = new int[0];
    private int[] storeSlotPrices = new int[0];

    /**
     * Instances come only from parse; load and the add-on methods then change that one instance in
     * place.
     */
    private JsonGameData() { }

    /** Loads the catalog together with the default world maps. */
    public static JsonGameData load() {
        // Takes its world locations from JsonGlobalMaps.load() and leaves the whole assembly to
        // the overload below.
        return load(JsonGlobalMaps.load());
    }

    /** Каталог игры вместе с локациями мира и дополнительными каталогами контента. */
    public static JsonGameData load(GlobalMapRepository globalMaps) {
        // The base catalog has to be parsed first: every later step checks its ids against what is
        // already loaded, and the Halloween step reads base roles, skills, skill effects, avatars
        // and item 104 as templates.
        JsonGameData data = parse(Gdx.files.internal(PATH).readString("UTF-8"));
        // Both item lists go through addWesternItems, which throws on any id that is already
        // present, so these two files must not share ids with each other or with the base catalog.
        data.addWesternItems(Gdx.files.internal("data/namai-items.json").readString("UTF-8"));
        data.addWesternItems(Gdx.files.internal("data/namai-equipment.json").readString("UTF-8"));
        // Fishing runs after the item lists: if an earlier file already defined item 12001 or
        // 12003, that row is kept, while every other allowed fishing id replaces whatever row is
        // there.
        data.addFishingItems(Gdx.files.internal(FISHING_ITEMS_PATH).readString("UTF-8"));
        data.addIdentityCards(Gdx.files.internal(IDENTITY_CARDS_PATH).readString("UTF-8"));
        // Halloween content rejects any id that is already taken, including ids merged by the
        // steps above it.
        data.addHalloweenContent(Gdx.files.internal(HALLOWEEN_CONTENT_PATH).readString("UTF-8"));
        data.addRufusContent(Gdx.files.internal("data/rufus-content.json")
                .readString("UTF-8"));
        // Locations are merged after the item and role add-ons and before the dungeon steps,
        // because those steps attach entrance signs to maps such as 32101 and 32193 that must
        // already be present.
        List<Integer> clashes = data.addLocationMaps(globalMaps.locationMaps());
        // A clash only produces an error log; loading continues with the catalog's own row for
        // each clashing id.
        if (!clashes.isEmpty()) {
            // Совпавшие локации остаются в версии из game-data.json.
            Gdx.app.error("gameData", "локации материка " + clashes
                    + " уже есть в data/game-data.json — оставлены строки game-data.json");
        }
        // Each map add-on checks all of its maps before storing any of them; a failed check leaves
        // load through an IllegalArgumentException.
        data.addRiverRuinsDungeon(Gdx.files.internal("data/river-ruins-dungeon.json")
                .readString("UTF-8"));
        data.addWesternSpruceMine(Gdx.files.internal("data/western-spruce-mine.json")
                .readString("UTF-8"));
        data.addForestHamlet(Gdx.files.internal("data/forest-hamlet.json")
                .readString("UTF-8"));
        // Runs last; it needs only the room ids 32139 to 32142 and the mask id 200046 to be
        // unused.
        data.addSolarTrialRooms(Gdx.files.internal("data/solar-trials.json")
                .readString("UTF-8"));
        return data;
    }

    /** Лесной посёлок: пять комнат, построенных по общей геометрии из JSON, и входы в них из деревни. */
    void addForestHamlet(String json) {
        JsonValue root = new JsonReader().parse(json);
        // The village id comes from the file itself rather than from a constant.
        int villageId = root.getInt("village");
        MapConfig village = maps.get(villageId);
        // Without the village map nothing is added at all, not even the rooms, and no error is
        // raised.
        if (village == null) return;
        // Geometry shared by all five rooms; rooms differ only in id, name, floorTop, art and
        // their two doors.
        int width = root.getInt("width");
        int height = root.getInt("height");
        int left = root.getInt("left");
        int right = root.getInt("right");
        int bottom = root.getInt("bottom");
        int inset = root.getInt("inset");
        // Rooms collect here and reach maps only after all five pass, so a bad room leaves maps
        // untouched.
        Map<Integer, MapConfig> built = new HashMap<>();
        Iterator<JsonValue> it = root.get("rooms").iterator();
        while (it.hasNext()) {
            JsonValue room = it.next();
            int roomId = room.getInt("id");
            // entrance is the door placed in the village that leads into the room; exit is the
            // door inside the room that leads back to the village.
            RoadSign home = hamletDoor(room.get("entrance"), roomId);
            RoadSign back = hamletDoor(room.get("exit"), villageId);
            // The spawn position is the exit door raised by inset, for example an exit at (300,
            // 700) with inset 40 gives (300, 740). The art path sits under the village's layers
            // folder, and the music is taken from the village.
            MapConfig map = MapConfig.location(roomId, room.getString("name"), width, height, back.x(),
                    back.y() + inset, left, right, room.getInt("floorTop"), bottom,
                    village.layers() + "/" + room.getString("art"), village.music(),
                    Collections.singletonList(back));
            // Комната новая, её выход и точка рождения проходимы, а вход стоит на проходимом месте деревни.
            if (maps.containsKey(roomId) || built.putIfAbsent(roomId, map) != null
                    || !map.walkable(back.x(), back.y()) || !map.walkable(map.bornX(), map.bornY())
                    || !village.walkable(home.x(), home.y() + inset)) {
                // Any failed condition aborts the whole hamlet; putIfAbsent also catches two rows
                // in the file that share a room id.
                throw new IllegalArgumentException("Некорректная комната Лесного посёлка: " + roomId);
            }
            // The village gains one door per room; the value returned by withSign is kept in the
            // local variable, so doors accumulate across iterations.
            village = village.withSign(home);
        }
        // Exactly five rooms are required; four or six rooms that each pass their own checks still
        // fail here.
        if (built.size() != 5) throw new IllegalArgumentException("Ожидается пять комнат Лесного посёлка");
        maps.putAll(built);
        // The updated village replaces the stored row, carrying every new door.
        maps.put(villageId, village);
    }

    /** Дверь из строки JSON, ведущая на карту {@code target}. */
    private static RoadSign hamletDoor(JsonValue door, int target) {
        return RoadSign.door(door.getInt("x"), door.getInt("y"), door.getInt("top"),
                door.getInt("halfWidth"), target);
    }

    /** Контент Руфуса: проверяет диапазоны номеров и контракт найма/повышения, затем добавляет роли,
     *  внешность, предметы и навыки, не переопределяя базовый каталог. */
    void addRufusContent(String json) {
        JsonValue root = new JsonReader().parse(json);
        // A missing version reads as 0 and fails like a wrong one.
        if (root.getInt("version", 0) != 1) throw new IllegalArgumentException("Версия каталога Руфуса");
        // The sections are checked before anything is parsed: roles and promotions must be exactly
        // ids 944 and 945, born skills 82 and 83, and avatars, items and skills one fixed id each.
        // None of these ids may already be in the catalog.
        rufusRows(root, "roles", "role", 944, 2, roles);
        rufusRows(root, "avatars", "id", 195, 1, avatars);
        rufusRows(root, "items", "id", 7605, 1, items);
        rufusRows(root, "skills", "id", 3524, 1, skills);
        rufusRows(root, "born", "id", 82, 2, bornSkills);
        rufusRows(root, "promotions", "role", 944, 2, promotions);
        // The same file is parsed again as a standalone catalog so the normal row readers build
        // the records; parse's built-in extras in that catalog are never copied back.
        JsonGameData content = parse(json);
        // rufusRows has already guaranteed promotion rows 944 and 945, so both lookups find a
        // record.
        RolePromotion rufus = content.promotions.get(944);
        // Contract: 944 promotes to 945 at level 100 for 1500 of item 470 with no VIP requirement,
        // 945 promotes no further, and item 7605 carries exactly the card property string shown.
        if (rufus.next() != 945 || rufus.limitLevel() != 100 || rufus.itemId() != 470
                || rufus.itemNum() != 1500 || rufus.limitVip() != 0
                || content.promotions.get(945).hasNext()
                || !"944:1#".equals(content.items.get(7605).mageCardProp())) {
            throw new IllegalArgumentException("Контракт найма/повышения Руфуса");
        }
        // Both stages must share job 1, icon 30457, avatar 195 and born skill 3524 in their
        // profile.
        for (int role : new int[]{944, 945}) {
            RoleConfig config = content.roles.get(role);
            if (config.job() != 1 || !"30457".equals(config.icon())
                    || content.roleAvatars.get(role) != 195
                    || content.roleProfiles.get(role).bornSkill() != 3524) {
                throw new IllegalArgumentException("Профиль Руфуса " + role);
            }
        }
        // Copying starts only after every check passes, so a failure leaves the catalog as it was;
        // maps of the standalone catalog not listed here are not copied.
        avatars.putAll(content.avatars);
        roles.putAll(content.roles);
        roleAvatars.putAll(content.roleAvatars);
        roleProfiles.putAll(content.roleProfiles);
        roleStories.putAll(content.roleStories);
        promotions.putAll(content.promotions);
        items.putAll(content.items);
        skills.putAll(content.skills);
        bornSkills.putAll(content.bornSkills);
    }

    /** Проверяет секцию Руфуса: число строк, диапазон номеров, дубли и совпадение с уже существующими
     *  записями. */
    private static void rufusRows(JsonValue root, String section, String idKey,
                                  int first, int count, Map<Integer, ?> target) {
        JsonValue rows = root.get(section);
        Set<Integer> ids = new HashSet<>();
        // The section must be an array with exactly count rows; a missing section fails the same
        // way.
        if (rows == null || !rows.isArray() || rows.size != count) {
            throw new IllegalArgumentException("Секция Руфуса " + section);
        }
        for (JsonValue row = rows.child; row != null; row = row.next) {
            // A row without the id key reads as -1, which is below every first id passed in, so it
            // fails the range check.
            int id = row.getInt(idKey, -1);
            // Accepted ids form the half-open range from first to first + count: with 944 and 2,
            // only 944 and 945 pass, each once, and neither may already be in target.
            if (id < first || id >= first + count || !ids.add(id) || target.containsKey(id)) {
                throw new IllegalArgumentException("Коллизия Руфуса " + section + "/" + id);
            }
        }
    }

    /** Четыре комнаты Солнечной пирамиды и маска 200046 (внешность и противник); существующие id не
     *  затираются. */
    void addSolarTrialRooms(String json) {
        // The rooms are read by the shared location-map reader, so the file uses the same layout
        // as world locations.
        List<MapConfig> built = JsonGlobalMaps.parse(json).locationMaps();
        if (built.size() != 4) throw new IllegalArgumentException("Каталог Солнечной пирамиды");
        for (int i = 0; i < built.size(); i++) {
            MapConfig room = built.get(i);
            // Rooms must appear in id order, index 0 being 32139 and index 3 being 32142, each
            // 3840 by 1280 and not yet in maps.
            if (room.id() != 32139 + i || room.width() != 3840 || room.height() != 1280 || maps.containsKey(room.id())) {
                throw new IllegalArgumentException("Конфликт карты Солнечной пирамиды: " + room.id());
            }
        }
        // The same JSON is read again as a full catalog to pick up its avatar and enemy rows.
        JsonGameData catalog = parse(json);
        int mask = 200046;
        // The mask id must exist as both an avatar and an enemy in the file, and as neither in the
        // catalog.
        if (catalog.avatar(mask) == null || catalog.enemy(mask) == null
                || avatars.containsKey(mask) || enemies.containsKey(mask)) {
            throw new IllegalArgumentException("Каталог Солнечной маски");
        }
        // Maps, avatar and enemy are stored together only after all checks have passed.
        for (MapConfig room : built) maps.put(room.id(), room);
        avatars.put(mask, catalog.avatar(mask));
        enemies.put(mask, catalog.enemy(mask));
    }

    /** Шахта Западного ельника: три проверенных этажа, её предметы и вход с карты 32193. */
    void addWesternSpruceMine(String json) {
        // The file is read twice: as a raw tree for its version number and as location maps for
        // the floors.
        JsonValue manifest = new JsonReader().parse(json);
        List<MapConfig> built = JsonGlobalMaps.parse(json).locationMaps();
        if (manifest.getInt("version") != 1 || built.size() != 3) {
            throw new IllegalArgumentException("Каталог шахты Западного ельника");
        }
        for (int i = 0; i < built.size(); i++) {
            MapConfig room = built.get(i);
            // Floors must be 32195, 32196 and 32197 in that order, each 19200 wide and 1280 high.
            if (room.id() != 32195 + i || room.width() != 19200 || room.height() != 1280
                    || maps.containsKey(room.id())) {
                throw new IllegalArgumentException("Конфликт карты шахты: " + room.id());
            }
        }
        // The entrance sign goes on map 32193 only if that map exists; otherwise the floors are
        // still added, just without a sign there.
        MapConfig village = maps.get(32193);
        if (village != null) {
            // The sign is built into a local value and stored last, so a failure in the item merge
            // below leaves map 32193 unchanged.
            village = village.withSign(new RoadSign(RoadSign.Side.TOP, 1167, 910,
                    Collections.singletonList(32195)));
        }
        // Items from the same file merge through addWesternItems, which throws
        // IllegalStateException on any id already present; this runs before the floors are stored.
        addWesternItems(json);
        for (MapConfig room : built) maps.put(room.id(), room);
        if (village != null) maps.put(village.id(), village);
    }

    /** Подземелье руин: тринадцать карт после проверки версии, номеров, коллизий и проходимости краёв;
     *  вход с карты 32101. */
    void addRiverRuinsDungeon(String json) {
        // Version must be 2; a missing version reads as 0.
        if (new JsonReader().parse(json).getInt("version", 0) != 2) {
            throw new IllegalArgumentException("Версия подземелья руин");
        }
        List<MapConfig> built = JsonGlobalMaps.parse(json).locationMaps();
        if (built.size() != 13) throw new IllegalArgumentException("У подземелья руин тринадцать карт");
        // Expected ids advance alongside list positions: position 0 must be 32151 and position 12
        // must be 32163.
        for (int id = 32151, index = 0; index < built.size(); id++, index++) {
            MapConfig map = built.get(index);
            // Each map is 3840 by 1280 and must be walkable at height 1000 near both ends, at x
            // 180 and x 3660.
            if (map.id() != id || maps.containsKey(id) || map.width() != 3840 || map.height() != 1280
                    || !map.walkable(180, 1000) || !map.walkable(3660, 1000)) {
                throw new IllegalArgumentException("Конфликт/геометрия подземелья руин: " + map.id());
            }
        }
        MapConfig river = maps.get(32101);
        // The sign on 32101 is built before any store, so nothing changes until all thirteen maps
        // pass; it points to the right at (2295, 800) and leads to 32151.
        MapConfig riverWithSign = river == null ? null
                : river.withSign(new RoadSign(RoadSign.Side.RIGHT, 2295, 800, Collections.singletonList(32151)));
        for (MapConfig map : built) maps.put(map.id(), map);
        if (riverWithSign != null) maps.put(32101, riverWithSign);
    }

    /** Хэллоуин добавляет пять ролей, шесть предметов, пять навыков, пять пассивок и шесть состояний.
     *  Каждая запись сверяется с исходной ролью и навыком; уже существующие id не перезаписываются. */
    void addHalloweenContent(String json) {
        JsonValue root = new JsonReader().parse(json);
        // Only version 1 is accepted; a missing version reads as 0.
        halloweenCheck(root.getInt("version", 0) == 1, "Версия каталога Хэллоуина");
        // Every top-level key must be one of the six known section names; any other key aborts the
        // merge.
        for (JsonValue section = root.child; section != null; section = section.next) {
            String name = section.name;
            halloweenCheck("version".equals(name) || "roles".equals(name) || "items".equals(name)
                    || "skills".equals(name) || "born".equals(name) || "states".equals(name),
                    "Лишняя секция Хэллоуина: " + name);
        }
        // The id ranges checked are roles 1007 to 1011, items 13000 to 13005, skills 3519 to 3523,
        // born skills 77 to 81 and states 4700 to 4705, each unused in the catalog.
        Map<Integer, JsonValue> roleRows = halloweenRows(
                root, "roles", "role", 1007, 5, roles);
        halloweenRows(root, "items", "id", 13000, 6, items);
        halloweenRows(root, "skills", "id", 3519, 5, skills);
        halloweenRows(root, "born", "id", 77, 5, bornSkills);
        Map<Integer, JsonValue> stateRows = halloweenRows(
                root, "states", "id", 4700, 6, states);

        // Parsed as a standalone catalog for its records; only the checked maps are copied at the
        // end.
        JsonGameData content = parse(json);
        // Parallel arrays by position i: new role 1007 + i mirrors old role oldRoles[i] and old
        // skill oldSkills[i], and must have job jobs[i] and rank ranks[i].
        int[] oldRoles = {853, 829, 824, 807, 806};
        int[] oldSkills = {3429, 3359, 3357, 5035, 5034};
        int[] jobs = {2, 1, 3, 0, 2};
        int[] ranks = {6, 5, 6, 7, 6};
        // Example for i = 2: role 1009 must match role 824, skill 3521 is checked against skill
        // 3357, born skill 79 and card item 13002 belong to it, and job 3 and rank 6 are required.
        for (int i = 0; i < oldRoles.length; i++) {
            int role = i + 1007;
            int skill = i + 3519;
            int born = i + 77;
            RoleConfig source = roles.get(oldRoles[i]);
            RoleConfig hero = content.roles.get(role);
            halloweenCheck(source != null && skills.containsKey(oldSkills[i]),
                    "Нет исходной роли/магии Хэллоуина: " + oldRoles[i]);
            // The new role's avatar must exist among the catalog's avatars and equal the source
            // role's avatar.
            Integer body = content.roleAvatars.get(role);
            halloweenCheck(body != null && avatars.containsKey(body) && body.equals(roleAvatars.get(source.id())),
                    "Внешность Хэллоуина: " + role);
            // Name and icon must equal the source role's, and an empty icon is rejected even when
            // both are empty.
            halloweenCheck(hero.name().equals(source.name()) && hero.icon().equals(source.icon())
                    && !hero.icon().isEmpty(), "Имя/иконка Хэллоуина: " + role);
            halloweenCheck(hero.job() == jobs[i] && hero.rank() == ranks[i], "Профессия/ранг Хэллоуина: " + role);
            // Talents must match the source role, except at i = 1 (role 1008), whose talents are
            // compared with role 804 instead of 829.
            RoleConfig talentSource = roles.get(i == 1 ? 804 : oldRoles[i]);
            halloweenCheck(talentSource != null
                    && Arrays.equals(hero.talents(), talentSource.talents()),
                    "Таланты Хэллоуина: " + role);
            // Every talent must also be a skill that is already in the catalog.
            for (int talent : hero.talents()) {
                halloweenCheck(skills.containsKey(talent), "Нет таланта Хэллоуина: " + talent);
            }
            // Exactly one special, equal to the matching born skill id 77 + i.
            halloweenCheck(hero.specials().length == 1 && hero.specials()[0] == born,
                    "Пассивный навык Хэллоуина: " + role);

            // The profile is checked raw, as a 16-entry array in the row, and parsed, with
            // bornSkill equal to 3519 + i; the row exists because halloweenRows returned every id
            // in the range.
            JsonValue profile = roleRows.get(role).get("profile");
            RoleProfile passport = content.roleProfiles.get(role);
            halloweenCheck(profile != null && profile.isArray() && profile.size == PROFILE_LENGTH
                            && passport != null && passport.bornSkill() == skill,
                    "Профиль Хэллоуина: " + role);
            SkillConfig entry = content.skills.get(skill);
            SkillConfig oldSkill = skills.get(oldSkills[i]);
            BornSkillConfig bornSkill = content.bornSkills.get(born);
            // The new skill keeps the old skill's icon and effect id, and that effect must already
            // be in skillEffects; its job must match jobs[i], its attack must not be negative, and
            // its name and explanation must not be empty.
            halloweenCheck(entry.canJob() == jobs[i] && entry.atk() >= 0 && !entry.name().isEmpty()
                            && !entry.explain().isEmpty() && entry.icon().equals(oldSkill.icon())
                            && entry.effect() == oldSkill.effect()
                            && skillEffects.containsKey(entry.effect()),
                    "Родовой навык Хэллоуина: " + skill);
            // The passive needs a name and an explanation and reuses the old skill's icon.
            halloweenCheck(!bornSkill.name().isEmpty() && !bornSkill.explain().isEmpty()
                    && bornSkill.icon().equals(oldSkill.icon()),
                    "Пассивка Хэллоуина: " + born);

            // Card 13000 + i must have type 7, subType 0, pile 1, level 1, flag 196 and price 0,
            // the new role's icon, and a card property made of the role id plus the fixed suffix,
            // for example 1007:1#.
            ItemConfig card = content.items.get(13000 + i);
            halloweenCheck(card.type() == 7
                    && card.subType() == 0
                    && card.pile() == 1 && card.level() == 1 && card.flag() == 196
                    && card.price() == 0 && card.mageCardProp().equals(role + ":1#")
                    && card.icon().equals(hero.icon()), "Карта Хэллоуина: " + card.id());
        }

        // Item 13005 must copy type, subType, pile, flag and icon from base item 104 and carry the
        // fixed use-effect string; a missing item 104 also fails.
        ItemConfig energy = content.items.get(13005);
        ItemConfig oldEnergy = items.get(104);
        halloweenCheck(oldEnergy != null && energy.type() == oldEnergy.type()
                        && energy.subType() == oldEnergy.subType() && energy.pile() == oldEnergy.pile()
                        && energy.flag() == oldEnergy.flag() && energy.icon().equals(oldEnergy.icon())
                        && energy.useEffect().equals("41:5000:0#"),
                "Карта энергии Хэллоуина");

        // Per state 4700 + i, rounds[i] and basicEffects[i] are matched against the raw row; in
        // addition only 4701 and 4703 are debuffs, only 4700 and 4705 have base value 15, and
        // every badge uses the same path.
        int[] rounds = {2, 1, 1, 2, 2, 2};
        String[] basicEffects = {"24:7#", "1:6:0#", "1:6:0#", "1:7:0#", "1:7:0#", "51#"};
        for (int i = 0; i < rounds.length; i++) {
            int id = 4700 + i;
            StateConfig state = content.states.get(id);
            JsonValue row = stateRows.get(id);
            halloweenCheck(state != null && !state.name().isEmpty() && !state.describe().isEmpty()
                            && state.hasBadge() && state.badge().path().equals("effect/state/fangyu")
                            && state.debuff() == (i == 1 || i == 3)
                            && row.getInt("round", 0) == rounds[i]
                            && row.getString("basicState", "").equals(basicEffects[i])
                            && state.baseValue() == ((i == 0 || i == 5) ? 15 : 0),
                    "Состояние Хэллоуина: " + id);
        }

        // Copying starts only after every check has passed; a failed check leaves the catalog
        // unchanged.
        roles.putAll(content.roles);
        roleAvatars.putAll(content.roleAvatars);
        roleProfiles.putAll(content.roleProfiles);
        roleStories.putAll(content.roleStories);
        roleStoryPortraits.putAll(content.roleStoryPortraits);
        items.putAll(content.items);
        skills.putAll(content.skills);
        bornSkills.putAll(content.bornSkills);
        // States are copied by id rather than with putAll because the standalone catalog also
        // holds parse's built-in state 900001, which would replace the catalog's own.
        for (int id = 4700; id <= 4705; id++) states.put(id, content.states.get(id));
    }

    /**
     * Checks one section like rufusRows but also returns its rows by id so callers can read raw
     * fields. The count check combined with range and duplicate checks means every id from firstId
     * to firstId + count - 1 is present exactly once; a missing id reads as -1, outside every
     * range used.
     */
    private static Map<Integer, JsonValue> halloweenRows(
            JsonValue root,
            String section,
            String idKey,
            int firstId,
            int count,
            Map<Integer, ?> existing) {
        JsonValue rows = root.get(section);
        halloweenCheck(rows != null && rows.isArray() && rows.size == count, "Число строк Хэллоуина: " + section);
        Map<Integer, JsonValue> result = new HashMap<>();
        for (JsonValue row = rows.child; row != null; row = row.next) {
            int id = row.getInt(idKey, -1);
            halloweenCheck(id >= firstId && id < firstId + count && !result.containsKey(id),
                    "Номер/дубль Хэллоуина: " + section + "/" + id);
            halloweenCheck(!existing.containsKey(id), "Коллизия Хэллоуина: " + section + "/" + id);
            result.put(id, row);
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException with the message when the condition is false; callers build
     * the message string even when the check passes.
     */
    private static void halloweenCheck(boolean valid, String what) {
        if (!valid) throw new IllegalArgumentException(what);
    }

    /** Рыбалка добавляет только свои разрешённые предметы; 12001 и 12003 не перезаписывают уже
     *  существующие записи каталога. */
    void addFishingItems(String json) {
        // Only the items section matters; anything else the file holds is dropped along with the
        // standalone catalog.
        JsonGameData loaded = parse(json);
        for (Map.Entry<Integer, ItemConfig> entry : loaded.items.entrySet()) {
            int id = entry.getKey();
            // Allowed ids are 200, 12001, 12003, 12004 to 12007 and 12010 to 12012; any other item
            // id aborts with an exception.
            boolean fish = id == 200 || id == 12001 || id == 12003 || (id >= 12004 && id <= 12007)
                    || (id >= 12010 && id <= 12012);
            if (!fish) throw new IllegalArgumentException("Некорректный предмет рыбалки " + id);
            // && binds tighter than ||, so a row is stored unless its id is 12001 or 12003 and
            // already present: 12004 always replaces, while 12001 only fills a gap.
            if (id != 12001 && id != 12003 || !items.containsKey(id)) items.put(id, entry.getValue());
        }
    }

    /** Две новые дополнительные карточки проверяются и добавляются отдельно от базового каталога. */
    void addIdentityCards(String json) {
        // The raw JSON is checked before parsing; the items section must hold exactly two rows.
        JsonValue items = new JsonReader().parse(json).get("items");
        if (items == null || items.size != 2) {
            throw new IllegalArgumentException("Нужны две карточки идентичности");
        }
        Set<Integer> ids = new HashSet<>();
        for (JsonValue row = items.child; row != null; row = row.next) {
            int id = row.getInt("id");
            // IdentityCardPlan.isCard decides which ids count as cards; a repeated id within the
            // file fails too.
            if (!IdentityCardPlan.isCard(id) || !ids.add(id)) {
                throw new IllegalArgumentException("Некорректная карточка идентичности " + id);
            }
            // An id already in the catalog raises IllegalStateException, unlike the shape errors,
            // which raise IllegalArgumentException.
            if (this.items.containsKey(id)) throw new IllegalStateException("Карточка уже существует: " + id);
            // Fixed shape: type 10, flag 1216, pile 1, level 1, quality 3 and price 0; card 12100
            // has subType 6 and icon 24100, and the other card has subType 7 and icon 24101.
            if (row.getInt("type") != 10
                    || row.getInt("subType") != (id == 12100 ? 6 : 7)
                    || row.getInt("flag") != 1216
                    || row.getInt("pile") != 1 || row.getInt("level") != 1 || row.getInt("quality") != 3
                    || row.getInt("price") != 0
                    || !row.getString("icon").equals(id == 12100 ? "24100" : "24101")) {
                throw new IllegalArgumentException("Некорректные свойства карточки " + id);
            }
        }
        // Only after both rows pass is the file parsed and its items copied in.
        this.items.putAll(parse(json).items);
    }

    /**
     * Merges every item of another catalog file, ignoring its other sections; an id already
     * present raises IllegalStateException, so files loaded through here need disjoint ids.
     */
    void addWesternItems(String json) {
        JsonGameData western = parse(json);
        for (ItemConfig item : western.items.values()) {
            if (items.containsKey(item.id())) {
                throw new IllegalStateException("Предмет Намай уже существует: " + item.id());
            }
            items.put(item.id(), item);
        }
    }

    /** Каталог из уже прочитанного JSON вместе с локациями мира. */
    public static JsonGameData parse(String json, List<MapConfig> locations) {
        // Base catalog plus locations without any add-on files; the clash list returned by
        // addLocationMaps is discarded, so clashing ids quietly keep their parsed rows.
        JsonGameData data = parse(json);
        data.addLocationMaps(locations);
        return data;
    }

    /** Дописывает в каталог локации мира и их NPC. Возвращает id, уже занятые каталогом: такие локации
     *  остаются в прежней версии. */
    List<Integer> addLocationMaps(List<MapConfig> locations) {
        List<Integer> clashed = new ArrayList<>();
        // First pass stores only new ids and records the others.
        for (MapConfig map : locations) {
            Integer id = map.id();
            if (maps.containsKey(id)) {
                clashed.add(id);
                continue;
            }
            maps.put(id, map);
        }
        // Second pass visits every location, clashing ones included, so scripted NPCs attach by
        // map id whichever row won. Maps added later by the dungeon steps never pass through here.
        for (MapConfig map : locations) {
            // Each scripted source returns its NPC for this map or null; the npcsById check keeps
            // a JSON NPC with the same id and makes a repeated call add nothing new.
            MapNpc guide = NamaiNavigator.onMap(map.id());
            if (guide != null && !npcsById.containsKey(guide.id())) {
                npcsByMap.computeIfAbsent(map.id(), id -> new ArrayList<>()).add(guide);
                npcsById.put(guide.id(), guide);
                DialogNode dialog = NamaiNavigator.dialog(map.id());
                dialogs.put(dialog.id(), dialog);
            }
            // Besides the NPC, the elder brings a caravan dialog, a forgiveness dialog and this
            // map's quest missions with their dialogs; these overwrite any rows with equal ids.
            MapNpc elder = NamaiElder.onMap(map.id());
            if (elder != null && !npcsById.containsKey(elder.id())) {
                npcsByMap.computeIfAbsent(map.id(), id -> new ArrayList<>()).add(elder);
                npcsById.put(elder.id(), elder);
                dialogs.put(NamaiElder.caravanDialog().id(),
                        NamaiElder.caravanDialog());
                DialogNode forgiveness = NamaiElder.dialog();
                dialogs.put(forgiveness.id(), forgiveness);
                for (MissionInfo mission
                        : NamaiElderQuests.missions(map.id())) {
                    missions.put(mission.id(), mission);
                    for (DialogNode dialog : NamaiElderQuests.dialogs(mission)) {
                        dialogs.put(dialog.id(), dialog);
                    }
                }
            }
            MapNpc flame = BlueFlame.onMap(map.id());
            if (flame != null && !npcsById.containsKey(flame.id())) {
                npcsByMap.computeIfAbsent(map.id(), id -> new ArrayList<>()).add(flame);
                npcsById.put(flame.id(), flame);
            }
            MapNpc forgeObject = NamaiForge.onMap(map.id());
            if (forgeObject != null && !npcsById.containsKey(forgeObject.id())) {
                npcsByMap.computeIfAbsent(map.id(), id -> new ArrayList<>()).add(forgeObject);
                npcsById.put(forgeObject.id(), forgeObject);
            }
            // Each merchant adds its trade dialog; the forge dialog is added only on map 32129.
            MapNpc merchant = NamaiMerchant.onMap(map.id());
            if (merchant != null && !npcsById.containsKey(merchant.id())) {
                npcsByMap.computeIfAbsent(map.id(), id -> new ArrayList<>()).add(merchant);
                npcsById.put(merchant.id(), merchant);
                DialogNode trade = NamaiMerchant.dialog();
                dialogs.put(trade.id(), trade);
                if (map.id() == 32129) {
                    DialogNode forge = NamaiMerchant.forgeDialog();
                    dialogs.put(forge.id(), forge);
                }
            }
        }
        return clashed;
    }

    public static JsonGameData parse(String json) {
        // Sections are read in a fixed order, and some depend on earlier ones: instances come
        // before indexInstances, star keys before the shelf, pets before petsById, and states
        // before the built-in state 900001. A missing section leaves the field's initial value.
        JsonGameData data = new JsonGameData();
        JsonValue root = new JsonReader().parse(json);
        // child returns null for an absent section, so the loop runs zero times; getInt without a
        // default throws when a row lacks the key, as it does for id here.
        for (JsonValue map = child(root, "maps"); map != null; map = map.next) {
            // A later row with the same id replaces the earlier one; gates is null, not an empty
            // array, when the row has none.
            data.maps.put(map.getInt("id"), new MapConfig(
                    map.getInt("id"), map.getString("name", ""),
                    map.getInt("width", 0), map.getInt("height", 0),
                    map.getInt("bornX", 0), map.getInt("bornY", 0),
                    map.getInt("left", 0), map.getInt("right", 0),
                    map.getInt("top", 0), map.getInt("bottom", 0),
                    map.getString("layers", ""), map.getString("preview", ""),
                    map.getInt("outMap", 0),
                    map.get("gates") == null ? null : map.get("gates").asIntArray(),
                    map.getBoolean("fly", false),
                    map.getString("music", "")));
        }
        // Missing fields default to 0, so a point with no id is indexed under map 0.
        for (JsonValue point = child(root, "worldMap"); point != null; point = point.next) {
            WorldMapPoint built = new WorldMapPoint(point.getInt("id", 0), point.getInt("icon", 0),
                    point.getInt("x", 0), point.getInt("y", 0), point.getInt("headX", 0),
                    point.getInt("headY", 0));
            data.worldMap.add(built);
            data.worldMapByMap.put(built.mapId(), built);
        }
        for (JsonValue npc = child(root, "npcs"); npc != null; npc = npc.next) {
            // icon is an optional object whose path and frameTime are read by the helpers; without
            // it the NPC gets an empty path and frame time 0.
            JsonValue icon = npc.get("icon");
            int map = npc.getInt("map", 0);
            // Lists per map are created on first use; NPCs keep file order within a map.
            List<MapNpc> onMap = data.npcsByMap.get(map);
            if (onMap == null) {
                onMap = new ArrayList<>();
                data.npcsByMap.put(map, onMap);
            }
            MapNpc mapNpc = new MapNpc(npc.getInt("id", 0), map,
                    npc.getInt("x", 0), npc.getInt("y", 0),
                    npc.getBoolean("facingLeft", false),
                    npc.getInt("avatar", 0), npc.getString("name", ""),
                    path(icon), frameTime(icon),
                    path(npc.get("head")),
                    npc.getString("script", ""), ints(npc.get("dialogs")));
            onMap.add(mapNpc);
            data.npcsById.put(mapNpc.id(), mapNpc);
        }
        // Dialog id is required; the texts and script default to empty and next to 0.
        for (JsonValue node = child(root, "dialogs"); node != null; node = node.next) {
            data.dialogs.put(node.getInt("id"), new DialogNode(
                    node.getInt("id"), node.getString("npc", ""), node.getString("me", ""),
                    node.getInt("next", 0), node.getString("script", "")));
        }
        // MissionRequirement.parse turns the conditions text into the requirement, receiving an
        // empty string when the row has none.
        for (JsonValue mission = child(root, "missions"); mission != null; mission = mission.next) {
            data.missions.put(mission.getInt("id"), new MissionInfo(
                    mission.getInt("id"), mission.getInt("type", 0), mission.getInt("subType", 0),
                    mission.getString("name", ""), mission.getString("desc", ""),
                    mission.getString("request", ""),
                    mission.getInt("npc0", 0), mission.getInt("npc1", 0),
                    mission.getInt("talk0", 0), mission.getInt("talk1", 0), mission.getInt("talk2", 0),
                    mission.getInt("level", 0), mission.getInt("exp", 0), mission.getInt("silver", 0),
                    mission.getInt("fame", 0), mission.getInt("energy", 0),
                    mission.getInt("contribution", 0), mission.getInt("monkery", 0),
                    mission.getString("items", ""), mission.getInt("adviceBattle", 0),
                    mission.getInt("star", 0), mission.getInt("rank", 0),
                    MissionRequirement.parse(
                            mission.getString("conditions", ""))));
            // Модуль открывает первая миссия с его openFunc.
            int module = mission.getInt("openFunc", -1);
            // module >= 0 excludes the -1 default, so module 0 can still be opened; the first
            // mission row naming a module wins.
            if (module >= 0 && !data.missionsOpeningModule.containsKey(module)) {
                data.missionsOpeningModule.put(module, mission.getInt("id"));
            }
        }
        // job defaults to -1 when absent, unlike most fields here, which default to 0; combo
        // becomes an empty array when missing.
        for (JsonValue enemy = child(root, "enemies"); enemy != null; enemy = enemy.next) {
            data.enemies.put(enemy.getInt("id"), new EnemyInfo(
                    enemy.getInt("id"), enemy.getString("name", ""),
                    enemy.getInt("portrait", 0), enemy.getInt("icon", 0), enemy.getInt("head", 0),
                    enemy.getInt("avatar", 0), enemy.getInt("level", 0), enemy.getInt("job", -1),
                    enemy.getInt("hp", 0), enemy.getInt("atk", 0),
                    enemy.getInt("def", 0), enemy.getInt("speed", 0),
                    ints(enemy, "combo")));
        }
        // roster, rosterPos and drop become empty arrays when absent.
        for (JsonValue instance = child(root, "instances"); instance != null; instance = instance.next) {
            InstanceInfo fight = new InstanceInfo(
                    instance.getInt("id"), instance.getString("name", ""),
                    instance.getInt("chapter", 0), instance.getInt("class", 0),
                    instance.getInt("x", 0), instance.getInt("y", 0), instance.getInt("enemy", 0),
                    instance.getInt("map", 0), instance.getInt("classLv", 0),
                    instance.getInt("adviceLv", 0), instance.getInt("adviceBattle", 0),
                    instance.getInt("exp", 0), instance.getInt("silver", 0), instance.getInt("energy", 0),
                    instance.getInt("ownExp", 0), instance.getInt("ownSilver", 0),
                    instance.getInt("ownEnergy", 0), instance.getInt("fame", 0),
                    ints(instance, "roster"), ints(instance, "rosterPos"), ints(instance, "drop"));
            data.instances.put(fight.id(), fight);
            // Сюжетные вставки до и после боя; ноль — вставки нет.
            int before = instance.getInt("beforeStory", 0);
            int after = instance.getInt("endStory", 0);
            // When both ids are zero no entry is stored, and instanceStoryBefore and
            // instanceStoryAfter then return 0.
            if (before != 0 || after != 0) {
                data.instanceStories.put(fight.id(), new int[]{before, after});
            }
            // Class 0 rows are grouped per chapter in file order and class 1 rows join the elite
            // list; classes 3 and 6 are collected by the checks after the switch, and every other
            // class is only stored in instances.
            switch (fight.clazz()) {
                case 0:
                    List<InstanceInfo> inChapter = data.instancesByChapter.get(fight.chapter());
                    if (inChapter == null) {
                        inChapter = new ArrayList<>();
                        data.instancesByChapter.put(fight.chapter(), inChapter);
                    }
                    inChapter.add(fight);
                    break;
                case 1:
                    data.eliteInstances.add(fight);
                    break;
                default:
                    break;
            }
            if (fight.clazz() == 3) data.groupInstances.add(fight);
            if (fight.clazz() == 6) data.protectInstances.add(fight);
        }
        // Group instances ascend by id, protect instances by classLv and elite instances by id;
        // Collections.sort is stable, so ties keep file order.
        Collections.sort(data.groupInstances, new Comparator<InstanceInfo>() {
            @Override
            public int compare(InstanceInfo a, InstanceInfo b) {
                return a.id() - b.id();
            }
        });
        Collections.sort(data.protectInstances, new Comparator<InstanceInfo>() {
            @Override
            public int compare(InstanceInfo a, InstanceInfo b) {
                return a.classLv() - b.classLv();
            }
        });
        // Runs once every instance row is stored, building normalInstanceIds and firstInstanceId.
        data.indexInstances();
        Collections.sort(data.eliteInstances, new Comparator<InstanceInfo>() {
            @Override
            public int compare(InstanceInfo a, InstanceInfo b) {
                return a.id() - b.id();
            }
        });
        // Rooms are grouped by floor, and the highest floor seen becomes towerFloorCount.
        for (JsonValue tower = child(root, "towers"); tower != null; tower = tower.next) {
            TowerRoom room = new TowerRoom(
                    tower.getInt("id"), tower.getInt("floor", 0), tower.getInt("fight", 0),
                    tower.getInt("instance", 0), tower.getInt("itemId", 0), tower.getInt("itemNum", 0),
                    tower.getInt("needLevel", 0), ints(tower, "fixed"), ints(tower, "weighted"));
            List<TowerRoom> floor = data.towerFloors.get(room.floor());
            if (floor == null) {
                floor = new ArrayList<>();
                data.towerFloors.put(room.floor(), floor);
            }
            floor.add(room);
            data.towerFloorCount = Math.max(data.towerFloorCount, room.floor());
        }
        // Each floor's rooms ascend by fight number.
        for (List<TowerRoom> floor : data.towerFloors.values()) {
            Collections.sort(floor, new Comparator<TowerRoom>() {
                @Override
                public int compare(TowerRoom a, TowerRoom b) {
                    return a.fight() - b.fight();
                }
            });
        }
        // itemId defaults to -1 when absent.
        for (JsonValue award = child(root, "arenaRewards"); award != null; award = award.next) {
            ArenaReward reward = new ArenaReward(award.getInt("id"), award.getString("desc", ""),
                    award.getInt("rankFrom", 0), award.getInt("rankTo", 0),
                    award.getInt("winTimes", 0), award.getInt("silver", 0),
                    award.getInt("fame", 0), award.getInt("energy", 0),
                    award.getInt("itemId", -1));
            // Rows that are neither a chest nor a rank reward are dropped.
            if (reward.isChest()) data.arenaChests.add(reward);
            else if (reward.isRankReward()) data.arenaRankRewards.add(reward);
        }
        // Chests ascend by winTimes, and rank rewards ascend by rankFrom, which sets the scan
        // order used by arenaRankReward.
        Collections.sort(data.arenaChests, new Comparator<ArenaReward>() {
            @Override
            public int compare(ArenaReward a, ArenaReward b) {
                return a.winTimes() - b.winTimes();
            }
        });
        Collections.sort(data.arenaRankRewards, new Comparator<ArenaReward>() {
            @Override
            public int compare(ArenaReward a, ArenaReward b) {
                return a.rankFrom() - b.rankFrom();
            }
        });
        for (JsonValue day = child(root, "signs"); day != null; day = day.next) {
            data.signDays.add(new SignDay(day.getInt("id"), day.getInt("itemId", 0),
                    ints(day, "drop")));
        }
        for (JsonValue chapter = child(root, "chapters"); chapter != null; chapter = chapter.next) {
            data.chapters.put(chapter.getInt("id"), new ChapterConfig(
                    chapter.getInt("id"), chapter.getInt("map", 0),
                    chapter.getString("name", ""),
                    chapter.getInt("order", 0)));
        }
        // Role rows are keyed by their role field; an avatar entry is stored for every row, 0 when
        // absent.
        for (JsonValue role = child(root, "roles"); role != null; role = role.next) {
            int roleId = role.getInt("role");
            data.roleAvatars.put(roleId, role.getInt("avatar", 0));
            data.roles.put(roleId, new RoleConfig(
                    roleId, role.getString("name", ""), role.getInt("job", -1), role.getString("nick", ""),
                    role.getInt("rank", 0), role.getString("icon", ""), role.getString("head", ""),
                    ints(role.get("talents")), ints(role.get("specials")),
                    role.getInt("subType", 0), ints(role.get("elements"))));
            // A profile of any length other than 16, including none, produces no entry, and
            // roleProfile then returns null.
            RoleProfile profile = profileOf(ints(role.get("profile")));
            if (profile != null) data.roleProfiles.put(roleId, profile);
            // Story and portrait names are stored only when non-empty; the getters return an empty
            // string otherwise.
            String story = role.getString("story", "");
            if (!story.isEmpty()) data.roleStories.put(roleId, story);
            String portrait = role.getString("juqing", "");
            if (!portrait.isEmpty()) data.roleStoryPortraits.put(roleId, portrait);
        }
        for (JsonValue born = child(root, "born"); born != null; born = born.next) {
            data.bornSkills.put(born.getInt("id"), new BornSkillConfig(
                    born.getInt("id"), born.getString("name", ""), born.getString("explain", ""),
                    born.getString("icon", "")));
        }
        // Empty array when talentSlots is absent.
        data.talentSlotLevels = ints(root.get("talentSlots"));
        for (JsonValue job = child(root, "jobs"); job != null; job = job.next) {
            int id = job.getInt("id");
            data.jobs.put(id, new JobRates(id, job.getString("name", ""),
                    job.getFloat("atkRate", 0F), job.getFloat("defRate", 0F),
                    job.getFloat("speedRate", 0F), job.getFloat("hitRate", 0F),
                    job.getFloat("evadeRate", 0F), ints(job.get("positions"))));
        }
        for (JsonValue mode = child(root, "recast"); mode != null; mode = mode.next) {
            int id = mode.getInt("mode");
            data.recastModes.put(id, new RecastMode(id, mode.getInt("silver", 0),
                    mode.getInt("gold", 0), mode.getInt("vip", 0)));
        }
        for (JsonValue offer = child(root, "vipVit"); offer != null; offer = offer.next) {
            data.vitOffers.add(new VitOffer(offer.getInt("vip"), offer.getInt("times", 0),
                    offer.getInt("vit", 0), offer.getInt("cost", 0)));
        }
        // recharge is read as a long, unlike the other amounts; itemId defaults to -1.
        for (JsonValue level = child(root, "vipLevels"); level != null; level = level.next) {
            data.vipLevels.add(new VipLevelConfig(level.getInt("vip"),
                    level.getLong("recharge", 0L), level.getInt("itemId", -1),
                    strings(level, "award"), ints(level, "drop")));
        }
        for (JsonValue map = child(root, "afkMaps"); map != null; map = map.next) {
            data.afkMaps.put(map.getInt("map"), new AfkMapConfig(map.getInt("map"),
                    map.getInt("level", 0), map.getInt("delay", 0), map.getInt("exp", 0)));
        }
        // Nodes keep file order; openLevel, maxLevel and icon default to 0.
        for (JsonValue node = child(root, "magicPositions"); node != null; node = node.next) {
            data.magicPositionNodes.add(new MagicPositionNode(
                    node.getInt("node"), node.getInt("position"), node.getInt("propertyId", 0),
                    node.getInt("openLevel", 0), node.getInt("maxLevel", 0),
                    node.getInt("icon", 0)));
        }
        // Steps are keyed by their level number, so a repeated level keeps the last row.
        for (JsonValue level = child(root, "magicPositionLevels"); level != null; level = level.next) {
            int number = level.getInt("level");
            data.magicPositionSteps.put(number, new MagicPositionStep(
                    number, level.getInt("actorLevel", 0), level.getInt("levelLimit", 0),
                    level.getInt("cost", 0), level.getInt("all", 0), ints(level.get("values"))));
        }
        // Each offer carries its own VIP price list; num, subPage and position default to 1 rather
        // than 0.
        for (JsonValue offer = child(root, "shop"); offer != null; offer = offer.next) {
            List<ShopOffer.VipPrice> prices = new ArrayList<>();
            for (JsonValue vip = child(offer, "vipPrices"); vip != null; vip = vip.next) {
                prices.add(new ShopOffer.VipPrice(vip.getInt("vip"), vip.getInt("price", 0)));
            }
            data.shopOffers.add(new ShopOffer(
                    offer.getInt("id"), offer.getInt("cat", 0), offer.getInt("itemId", 0),
                    offer.getInt("num", 1), offer.getInt("subPage", 1), offer.getInt("position", 1),
                    offer.getInt("moneyType", 0), offer.getInt("price", 0),
                    offer.getInt("returnType", 0), offer.getInt("returnValue", 0), prices));
        }
        for (JsonValue offer = child(root, "skillShop"); offer != null; offer = offer.next) {
            data.magicShopOffers.add(new MagicShopOffer(
                    offer.getInt("id"), offer.getInt("skillId", 0), offer.getInt("shopRank", 0),
                    offer.getInt("moneyType", 0), offer.getInt("price", 0)));
        }
        for (JsonValue offer = child(root, "npcShop"); offer != null; offer = offer.next) {
            data.npcShopOffers.add(new NpcShopOffer(
                    offer.getInt("id"), offer.getInt("type", 0), offer.getInt("itemId", 0),
                    offer.getInt("num", 0), offer.getInt("moneyType", 0),
                    offer.getInt("price", 0)));
        }
        // Bonuses are read per step from its attributes array; a step without one gets an empty
        // list.
        for (JsonValue step = child(root, "fames"); step != null; step = step.next) {
            List<FameStep.Bonus> bonuses = new ArrayList<>();
            for (JsonValue bonus = child(step, "attributes"); bonus != null; bonus = bonus.next) {
                bonuses.add(new FameStep.Bonus(bonus.getInt("id"), bonus.getInt("value", 0)));
            }
            // Фон ранга берётся из первой ступени с ненулевым фоном.
            int background = step.getInt("background", 0);
            // Example: rank 2 rows with backgrounds 0, 7 and 9 in that order give rank 2 the
            // background 7.
            if (background != 0 && !data.rankBackgrounds.containsKey(step.getInt("rank", 0))) {
                data.rankBackgrounds.put(step.getInt("rank", 0), background);
            }
            data.fameSteps.add(new FameStep(step.getInt("id"), step.getInt("rank", 0),
                    step.getInt("star", 0), step.getInt("level", 0), step.getInt("fameLimit", 0),
                    step.getInt("missionLimit", 0), step.getInt("wolfPointLimit", 0),
                    step.getInt("fightNum", 0), step.getInt("roleNum", 0),
                    step.getInt("missionUp", 0), step.getInt("silver", 0),
                    step.getInt("crystal", 0), step.getInt("moneyTree", 0),
                    step.getInt("mineLv", 0), step.getInt("skillShop", 0), bonuses));
        }
        for (JsonValue pet = child(root, "pets"); pet != null; pet = pet.next) {
            data.pets.add(new PetConfig(pet.getInt("id"), pet.getString("name", ""),
                    pet.getString("icon", ""), pet.getInt("avatar", 0), pet.getInt("hpGrow", 0),
                    pet.getInt("actGrow", 0), pet.getInt("defGrow", 0), pet.getInt("speedGrow", 0),
                    pet.getInt("unitGrow", 0), pet.getInt("flyItem", 0)));
        }
        // Built after the pets loop; a repeated id leaves the later row in petsById while both
        // stay in pets.
        for (PetConfig pet : data.pets) data.petsById.put(pet.id(), pet);
        for (JsonValue level = child(root, "petLevels"); level != null; level = level.next) {
            data.petMaxExp.put(level.getInt("id"), level.getInt("maxExp", 0));
        }
        for (JsonValue train = child(root, "petTrain"); train != null; train = train.next) {
            data.petTrain.put(train.getInt("id"), new PetTrainConfig(
                    train.getInt("id"), train.getInt("cost", 0), train.getInt("dayTimes", 0)));
        }
        // Upgrade rows keep file order, which petWingUpgrade relies on when several rows of a type
        // match.
        for (JsonValue wing = child(root, "petWings"); wing != null; wing = wing.next) {
            data.petWings.add(new PetWingUpgrade(wing.getInt("id"),
                    wing.getInt("type", 0), wing.getInt("vip", 0), wing.getInt("minLv", 0),
                    wing.getInt("maxLv", 0), wing.getInt("silver", 0), wing.getInt("gold", 0),
                    wing.getInt("itemId", 0), wing.getInt("itemCount", 0)));
        }
        for (JsonValue step = child(root, "petWingProps"); step != null; step = step.next) {
            int pet = step.getInt("pet");
            int lv = step.getInt("lv");
            // The key joins pet and level, for example pet 12 at level 3 gives "12_3"; stats stays
            // null when the row has none.
            data.petWingSteps.put(petWingKey(pet, lv), new PetWingStep(
                    pet, lv, step.getInt("avatar", 0), step.getInt("exp", 0), step.getString("color", ""),
                    step.get("stats") == null ? null : step.get("stats").asIntArray()));
        }
        // Each action name absent from the row becomes AvatarAction.NONE; point arrays become
        // empty when absent.
        for (JsonValue avatar = child(root, "avatars"); avatar != null; avatar = avatar.next) {
            data.avatars.put(avatar.getInt("id"), new AvatarConfig(
                    avatar.getInt("id"), avatar.getInt("height", 0),
                    avatar.getInt("leftWidth", 0), avatar.getInt("rightWidth", 0),
                    action(avatar, "idle"), action(avatar, "run"), action(avatar, "warIdle"),
                    action(avatar, "attack"), action(avatar, "hurt"), action(avatar, "buff"),
                    action(avatar, "special"), action(avatar, "afk"), action(avatar, "attackRepeat"),
                    action(avatar, "petfly"), action(avatar, "petflyidle"),
                    action(avatar, "petfly1"), action(avatar, "petflyidle1"),
                    action(avatar, "petfly2"), action(avatar, "petflyidle2"),
                    floats(avatar, "attackPoint"), floats(avatar, "magicPoint"),
                    floats(avatar, "specialPoint")));
        }
        for (JsonValue effect = child(root, "effects"); effect != null; effect = effect.next) {
            data.effects.put(effect.getInt("id"), new EffectConfig(
                    effect.getInt("id"), effect.getString("path", ""), effect.getInt("frameTime", 0),
                    effect.getInt("frameCount", 0), effect.getInt("src", 0)));
        }
        for (JsonValue function = child(root, "functions"); function != null; function = function.next) {
            data.functions.put(function.getInt("id"), new FunctionConfig(
                    function.getInt("id"), function.getString("url", ""), function.getInt("type", 0)));
        }
        // Icons and guide starts are stored for every module with defaults -1 and -2, while lock
        // text and image only when non-empty.
        for (JsonValue module = child(root, "modules"); module != null; module = module.next) {
            data.moduleIcons.put(module.getInt("id"), module.getInt("shortIcon", -1));
            String lock = module.getString("openLevel", "");
            if (!lock.isEmpty()) data.moduleLocks.put(module.getInt("id"), lock);
            data.moduleGuides.put(module.getInt("id"), module.getInt("guide", -2));
            String card = module.getString("img", "");
            if (!card.isEmpty()) data.moduleImages.put(module.getInt("id"), card);
        }
        // Модуль 58 задаётся здесь поверх строк JSON.
        data.moduleIcons.put(58, -1);
        data.moduleLocks.put(58, "60");
        data.moduleGuides.put(58, -2);
        data.moduleImages.put(58, "challenge.jpg");
        // GuideStep.parseIgnoreSteps turns the ignore text into its parsed form; steps are keyed
        // by id.
        for (JsonValue row = child(root, "guide"); row != null; row = row.next) {
            GuideStep step = new GuideStep(row.getInt("id"), row.getInt("next", 0),
                    row.getInt("restart", 0), GuideStep.parseIgnoreSteps(row.getString("ignore", "")),
                    row.getInt("start", 0), row.getInt("end", 0), row.getInt("targetId", 0),
                    row.getString("targetStr", ""), row.getInt("targetIndex", 0),
                    row.getInt("arrow", 0), row.getString("rect", ""), row.getString("view", ""),
                    row.getString("txt", ""), row.getInt("txtX", 0), row.getInt("txtY", 0));
            data.guideSteps.put(step.id(), step);
        }
        for (JsonValue row = child(root, "promotions"); row != null; row = row.next) {
            int role = row.getInt("role");
            // Роль 113 повышается с 40-го уровня независимо от строки JSON.
            int upgradeLevel = role == 113 ? 40 : row.getInt("limitLevel", 0);
            // next defaults to -1, which the Rufus check treats as having no further promotion.
            data.promotions.put(role, new RolePromotion(
                    role, row.getInt("next", -1), row.getInt("int", 0), row.getInt("mnd", 0),
                    row.getInt("dex", 0), upgradeLevel, row.getInt("limitVip", 0),
                    row.getInt("itemId", 0), row.getInt("itemNum", 0), row.getInt("bornSkill", 0)));
        }
        for (JsonValue row = child(root, "recastNames"); row != null; row = row.next) {
            data.recastNames.add(new RecastName(row.getInt("id"),
                    row.getInt("min", 0), row.getInt("max", 0), row.getString("color", ""),
                    row.getString("name", "")));
        }
        // Without potentialCosts the silver cost stays 0.
        JsonValue potential = root.get("potentialCosts");
        if (potential != null) data.potentialSilver = potential.getInt("silver", 0);
        for (JsonValue item = child(root, "items"); item != null; item = item.next) {
            int id = item.getInt("id");
            int pile = item.getInt("pile", 1);
            // Ids 5000 to 5080 count as key seals.
            boolean keySeal = id >= 5000 && id <= 5080;
            // Стопки материалов подземелий и испытаний поднимаются минимум до 1000.
            boolean seal = PetForgeDrops.challengeStage(id) > 0
                    && !PetForgeDrops.blueprint(id);
            // Only items that already stack are raised: id 5010 with pile 99 becomes 1000, a pile
            // of 1 stays 1, and a pile of 2000 stays 2000.
            if (pile > 1 && (keySeal || seal)) pile = Math.max(pile, 1000);
            ItemConfig entry = new ItemConfig(
                    id, item.getString("name", ""), item.getInt("type", 0),
                    item.getInt("subType", 0), item.getInt("quality", 0),
                    item.getInt("level", 0), item.getInt("job", -1), pile,
                    item.getString("icon", ""), item.getInt("flag", 0),
                    item.getInt("dropListId", -1), item.getInt("equipmentType", 0),
                    item.getInt("incrent", 0), item.getInt("nextId", 0),
                    ints(item, "equipEffect"), item.getString("desc", ""),
                    item.getInt("price", 0), item.getString("getDesc", ""),
                    item.getString("useEffect", ""), item.getString("mageCardProp", ""),
                    item.getInt("sourceInstanceId", 0));
            data.items.put(id, entry);
            // The blueprint index is keyed by dropListId, and the first blueprint row for a recipe
            // wins.
            if (entry.isEquipForgeRecipe() && !data.forgeBlueprints.containsKey(entry.dropListId())) {
                data.forgeBlueprints.put(entry.dropListId(), entry);
            }
        }
        for (JsonValue fuse = child(root, "itemFuses"); fuse != null; fuse = fuse.next) {
            int formulaId = fuse.getInt("id");
            // Recipes that PetForgeDrops marks as retired are skipped and appear in neither recipe
            // map.
            if (PetForgeDrops.retiredRecipe(formulaId)) continue;
            int[] formula = ints(fuse, "materials");
            // Рецепты 218..223 используют первым материалом предметы 2706..2711.
            if (formulaId >= 218 && formulaId <= 223 && formula.length >= 2) {
                // Example: recipe 220 gets item 2708 as its first material; recipes with fewer
                // than two materials are left as read.
                formula[0] = 2706 + (formulaId - 218);
            }
            ForgeRecipe recipe = new ForgeRecipe(
                    formulaId, fuse.getString("name", ""), fuse.getString("desc", ""),
                    fuse.getInt("finalItemId", 0), formula);
            data.forgeRecipes.put(recipe.id(), recipe);
            // When several recipes share a final item, the last one read stays in forgeByResult.
            data.forgeByResult.put(recipe.finalItemId(), recipe);
        }
        for (JsonValue gem = child(root, "gems"); gem != null; gem = gem.next) {
            GemConfig entry = new GemConfig(gem.getInt("id"), gem.getString("name", ""),
                    gem.getInt("rank", 0), gem.getInt("type", 0),
                    gem.getInt("removeCost", 0), gem.getInt("combineCost", 0));
            data.gems.put(entry.id(), entry);
        }
        for (JsonValue key = child(root, "starKeys"); key != null; key = key.next) {
            StarKeyConfig entry = new StarKeyConfig(
                    key.getInt("id"), key.getString("name", ""), key.getString("icon", ""),
                    key.getInt("type", 0), key.getInt("sellPrice", 0), key.getInt("energy", 0),
                    key.getInt("propertyId", 0), key.getInt("defaultProperty", 0),
                    key.getInt("propertyGrow", 0), key.getInt("buyPrice", 0),
                    key.getInt("chipChangNum", 0), key.getString("icon1", ""),
                    key.getInt("effect", 0), key.getInt("defaultExp", 0));
            data.starKeys.put(entry.id(), entry);
        }
        for (JsonValue level = child(root, "starKeyLevels"); level != null; level = level.next) {
            // exp becomes an empty array when absent; ladders are keyed by key type.
            StarKeyLevels entry
                    = new StarKeyLevels(
                            level.getInt("type", 0), level.getInt("maxLv", 0),
                            level.get("exp") == null ? new int[0] : level.get("exp").asIntArray());
            data.starKeyLevels.put(entry.type(), entry);
        }
        // Read after starKeys because it resolves ids against them; unknown ids are skipped and
        // the array's order is kept.
        for (int entId : ints(root, "starKeyShelf")) {
            StarKeyConfig shelved = data.starKeys.get(entId);
            if (shelved != null) data.starKeyShelf.add(shelved);
        }
        data.starKeyExpSilver = root.getInt("starKeyExpSilver", 0);
        data.starKeyExpRow = root.getInt("starKeyExpRow", 0);
        for (JsonValue prize = child(root, "starKeyPrizes"); prize != null; prize = prize.next) {
            StarKeyPrize entry
                    = new StarKeyPrize(
                            prize.getInt("id"), prize.getString("name", ""), prize.getInt("kind", 0));
            data.starKeyPrizes.put(entry.id(), entry);
        }
        // A cost's index is its position in starKeyCosts; silver is read as a long.
        List<TurntableCost> tableCosts = new ArrayList<>();
        for (JsonValue cost = child(root, "starKeyCosts"); cost != null; cost = cost.next) {
            tableCosts.add(new TurntableCost(cost.getLong("silver", 0L), cost.getInt("gold", 0)));
        }
        data.turntableCosts = tableCosts.toArray(new TurntableCost[0]);
        data.turnBagSize = root.getInt("turnBagSize", 0);
        // Each spirit is stored both by id and in file order.
        for (JsonValue spirit = child(root, "starSpirits"); spirit != null; spirit = spirit.next) {
            StarSpiritConfig entry
                    = new StarSpiritConfig(
                            spirit.getInt("id"), spirit.getString("name", ""),
                            spirit.getInt("needSoul", 0), spirit.getInt("skillId", 0),
                            spirit.getInt("unitGrow", 0), spirit.getInt("actGrow", 0),
                            spirit.getInt("roleId", 0), spirit.getString("hand", ""));
            data.starSpirits.put(entry.id(), entry);
            data.starSpiritList.add(entry);
        }
        for (JsonValue soul = child(root, "starSpiritSouls"); soul != null; soul = soul.next) {
            data.starSpiritSouls.put(soul.getInt("level"), soul.getInt("soul", 0));
        }
        data.keyBagSize = root.getInt("keyBagSize", 0);
        data.starSpiritOpenLevel = root.getInt("starSpiritOpenLevel", 0);
        data.keySlotCount = root.getInt("keySlotCount", 0);
        data.keySlotGapLevel = root.getInt("keySlotGapLevel", 0);
        data.quickFightVip = root.getInt("quickFightVip", 0);
        data.instanceVitCost = root.getInt("instanceVitCost", 0);
        data.skillPowerUp = ints(root, "skillPowerUp");
        data.fightPoints = ints(root, "fightPoints");
        data.wheelRewards = ints(root, "wheel");
        data.randomNames = strings(root, "names");
        for (JsonValue story = child(root, "stories"); story != null; story = story.next) {
            List<StoryStep> steps = new ArrayList<>();
            for (JsonValue step = child(story, "steps"); step != null; step = step.next) {
                // dir and time default to 1 rather than 0.
                steps.add(new StoryStep(step.getString("kind", ""), step.getInt("pos", 0),
                        step.getInt("dir", 1), step.getString("name", ""), step.getString("text", ""),
                        step.getString("portrait", ""), step.getBoolean("pause", false),
                        step.getInt("time", 1)));
            }
            int storyId = story.getInt("id");
            data.stories.put(storyId, new StoryDialog(storyId, steps));
        }
        for (JsonValue row = child(root, "achievements"); row != null; row = row.next) {
            data.achievements.add(new AchievementConfig(row.getInt("id", 0), row.getInt("level", 0),
                    row.getInt("parent", 0), row.getString("name", ""), row.getString("desc", ""),
                    row.getInt("icon", 0)));
        }
        for (JsonValue element = child(root, "elements"); element != null; element = element.next) {
            ElementConfig entry = new ElementConfig(
                    element.getInt("id"), element.getString("desc", ""),
                    element.getInt("cost", 0), ints(element, "effects"));
            data.elements.put(entry.id(), entry);
        }
        for (JsonValue property = child(root, "properties"); property != null; property = property.next) {
            data.properties.put(property.getInt("id"), new PropertyEffect(
                    property.getInt("id"), property.getString("name", ""),
                    ints(property, "weight"), ints(property, "min"), ints(property, "max")));
        }
        // Cost blocks are optional; an absent block keeps the default set at the field.
        JsonValue costs = root.get("forgeCosts");
        if (costs != null) {
            data.forgeCosts = new ForgeCosts(
                    costs.getInt("upgradeSilver", 0), costs.getInt("clearCooldownGold", 0),
                    costs.getInt("forgeProtectGold", 0), costs.getInt("materialGold", 0),
                    costs.getInt("materialVip", 0));
        }
        JsonValue bounty = root.get("bountyCosts");
        if (bounty != null) data.bountyCosts = new BountyCosts(
                bounty.getInt("refreshGold", 0), bounty.getInt("finishNowGold", 0));
        JsonValue mining = root.get("mineCosts");
        if (mining != null) data.mineCosts = new MineCosts(
                mining.getInt("silver", 0), mining.getInt("gold", 0),
                mining.getInt("quickGold", 0), mining.getInt("quickVip", 0));
        JsonValue speech = root.get("chatCosts");
        if (speech != null) data.chatCosts = new ChatCosts(
                speech.getInt("bugleItemId", 0), speech.getInt("bugleCount", 0));
        JsonValue tree = root.get("treeCosts");
        if (tree != null) data.treeCosts = new TreeCosts(
                tree.getInt("dailyWater", 0), tree.getInt("waterCd", 0),
                tree.getInt("selfWaterExp", 0), tree.getInt("friendWaterExp", 0),
                tree.getInt("dailyShake", 0), tree.getInt("vipShakePerLevel", 0),
                tree.getInt("shakeCostBase", 0), tree.getInt("shakeSilverBase", 0),
                tree.getInt("quickWaterVip", 0), tree.getInt("quickShakeVip", 0),
                tree.getInt("clearCooldownGold", 0));
        for (JsonValue bouquet = child(root, "flowerBouquets"); bouquet != null; bouquet = bouquet.next) {
            // The id is the list size before adding, so the first bouquet gets 0 and the second 1.
            data.flowerBouquets.add(new FlowerBouquet(
                    data.flowerBouquets.size(), bouquet.getInt("roses", 0), bouquet.getInt("fame", 0),
                    bouquet.getInt("silver", 0), bouquet.getInt("gold", 0),
                    bouquet.getInt("vipLimit", 0)));
        }
        for (JsonValue farmer = child(root, "farmers"); farmer != null; farmer = farmer.next) {
            // Farmer rows are keyed by their id field, which is used as the seed type.
            int seedType = farmer.getInt("id", 0);
            data.farmers.put(seedType, new Farmer(seedType,
                    farmer.getString("name", ""), farmer.getInt("getCost", 0), ints(farmer, "items")));
        }
        JsonValue farm = root.get("farmCosts");
        if (farm != null) {
            data.farmCosts = new FarmCosts(farm.getInt("silverLimit", 0), farm.getInt("goldLimit", 0),
                    farm.getInt("refreshGold", 0), ints(farm, "tierMultipliers"));
        }
        for (JsonValue question = child(root, "dragonQuestions"); question != null; question = question.next) {
            int id = question.getInt("id", -1);
            data.dragonQuestions.put(id, new DragonQuestion(
                    id, question.getString("text", "")));
        }
        // Answers are grouped under their question id, defaulting to -1; DragonPlan.rewards turns
        // the guides text into the answer's rewards.
        for (JsonValue answer = child(root, "dragonAnswers"); answer != null; answer = answer.next) {
            int question = answer.getInt("question", -1);
            List<DragonAnswer> variants = data.dragonAnswers.get(question);
            if (variants == null) {
                variants = new ArrayList<>();
                data.dragonAnswers.put(question, variants);
            }
            variants.add(new DragonAnswer(
                    answer.getInt("id", -1), question, answer.getString("text", ""),
                    DragonPlan.rewards(answer.getString("guides", ""))));
        }
        JsonValue dragon = root.get("dragonCosts");
        if (dragon != null) data.dragonCosts = new DragonCosts(
                dragon.getInt("rounds", 0), dragon.getInt("clearGold", 0));
        // First-cash gifts keep file order; firstCashGift returns the first row with a matching
        // rank.
        for (JsonValue gift = child(root, "firstCashGifts"); gift != null; gift = gift.next) {
            data.firstCashGifts.add(new FirstCashGift(
                    gift.getInt("rank", 0), gift.getInt("itemId", 0),
                    gift.getLong("minRecharge", 0L), ints(gift, "drop")));
        }
        for (JsonValue gift = child(root, "levelGifts"); gift != null; gift = gift.next) {
            data.levelGifts.add(new LevelGift(
                    gift.getInt("level", 0), gift.getInt("itemId", 0), ints(gift, "drop")));
        }
        JsonValue guild = root.get("guildCosts");
        if (guild != null) {
            data.guildCosts = new GuildCosts(guild.getInt("createLevel", 0),
                    guild.getInt("createSilver", 0), guild.getInt("createGold", 0));
        }
        // Each array element is read as a plain string.
        for (JsonValue icon = child(root, "guildIcons"); icon != null; icon = icon.next) {
            data.guildIcons.add(icon.asString());
        }
        for (JsonValue pack = child(root, "guildWelfare"); pack != null; pack = pack.next) {
            int rank = pack.getInt("level", 0);
            data.guildWelfare.put(rank, new GuildWelfarePack(rank,
                    ints(pack, "free"), ints(pack, "premium")));
        }
        for (JsonValue level = child(root, "guildLevels"); level != null; level = level.next) {
            int rank = level.getInt("level", 0);
            data.guildLevels.put(rank, new GuildLevel(rank,
                    level.getInt("nextExp", 0), level.getInt("nextMate", 0),
                    level.getInt("expBonus", 0), level.getInt("silverBonus", 0),
                    level.getInt("elementBonus", 0), level.getInt("fameBonus", 0),
                    level.getInt("oreBonus", 0), level.getInt("staminaBonus", 0)));
        }
        for (JsonValue buff = child(root, "guildBuffs"); buff != null; buff = buff.next) {
            int id = buff.getInt("id", 0);
            data.guildBuffs.put(id, new GuildBuff(id,
                    buff.getString("icon", ""), buff.getInt("minutes", 0), buff.getString("tip", ""),
                    buff.getInt("price", 0)));
        }
        // Without a guildParty block the field stays GuildParty.EMPTY.
        JsonValue party = root.get("guildParty");
        if (party != null) {
            List<GuildPartyTier> tiers = new ArrayList<>();
            for (JsonValue tier = child(party, "tiers"); tier != null; tier = tier.next) {
                tiers.add(new GuildPartyTier(tier.getInt("type", 0),
                        tier.getInt("contribute", 0), tier.getInt("gold", 0)));
            }
            data.guildParty = new GuildParty(party.getInt("duration", 0),
                    party.getInt("tickInterval", 0), tiers);
        }
        // The talent array and banner action are optional, giving an empty array and
        // AvatarAction.NONE.
        for (JsonValue skill = child(root, "skills"); skill != null; skill = skill.next) {
            data.skills.put(skill.getInt("id"), new SkillConfig(
                    skill.getInt("id"), skill.getString("name", ""), skill.getString("explain", ""),
                    skill.getInt("type", 0), skill.getInt("canJob", -1), skill.getInt("canGrade", 0),
                    skill.getInt("atk", 0), skill.getString("elementProperty", ""),
                    skill.getInt("target", 0), skill.getString("icon", ""),
                    skill.getBoolean("ultimate", false), skill.getInt("attackMode", 0),
                    skill.getInt("moveMode", 0), skill.getInt("defendMode", 0),
                    skill.getInt("effect", 0), skill.getString("nameIcon", ""),
                    action(skill, "banner"), ints(skill, "talent")));
        }
        // Each animation phase list is empty when its key is absent.
        for (JsonValue effect = child(root, "skillEffects"); effect != null; effect = effect.next) {
            data.skillEffects.put(effect.getInt("id"), new SkillEffectConfig(
                    effect.getInt("id"), effect.getInt("mode", 0), effect.getInt("sleepTime", 0),
                    animations(effect, "attackBefore"), animations(effect, "attack"),
                    animations(effect, "attackAfter"), animations(effect, "defendBefore"),
                    animations(effect, "defend"), animations(effect, "defendAfter")));
        }
        for (JsonValue state = child(root, "states"); state != null; state = state.next) {
            data.states.put(state.getInt("id"), new StateConfig(state.getInt("id"), state.getString("name", ""),
                    state.getInt("type", 0), action(state, "badge"), animations(state, "auras"),
                    state.getString("describe", ""), state.getInt("perType", 0),
                    state.getInt("baseValue", 0), state.getInt("lvUpValue", 0),
                    state.getInt("chance", 0), state.getInt("lvUpChance", 0)));
        }
        // Состояние 900001 берёт значок и ауры состояния 33, если оно есть.
        StateConfig poison = data.states.get(33);
        // Stored after the states loop, so it replaces any JSON row with id 900001; name and
        // description are fixed text, type is 1 and the remaining numbers are 0.
        data.states.put(900001,
                new StateConfig(900001,
                        "Ядовитые жала", 1,
                        poison == null ? AvatarAction.NONE : poison.badge(),
                        poison == null ? Collections.emptyList() : poison.auras(),
                        "Яд наносит 25% урона попадания каждый раунд в течение двух раундов.", 0, 0, 0, 0, 0));
        // An absent skills array gives an empty formula.
        for (JsonValue fuse = child(root, "skillFuses"); fuse != null; fuse = fuse.next) {
            JsonValue skillFormula = fuse.get("skills");
            data.fuseRecipes.put(fuse.getInt("id"), new FuseRecipe(
                    fuse.getInt("id"), fuse.getString("name", ""), fuse.getString("desc", ""),
                    fuse.getInt("cost", 0), skillFormula == null ? new int[0] : skillFormula.asIntArray(),
                    fuse.getInt("finalSkill", 0)));
        }
        for (JsonValue stone = child(root, "stateStone"); stone != null; stone = stone.next) {
            int level = stone.getInt("level", 0);
            data.runeRingCosts.put(level, stone.getInt("cost", 0));
            // Example: stone rows for levels 1 to 10 give 10; without rows the maximum stays 0.
            if (level > data.maxRuneRingLevel) data.maxRuneRingLevel = level;
        }
        for (JsonValue fight = child(root, "signStone"); fight != null; fight = fight.next) {
            SignStoneFight entry = new SignStoneFight(fight.getInt("id", 0),
                    fight.getInt("chapter", 0), fight.getInt("fight", 0), fight.getInt("instance", 0),
                    fight.getString("chapterName", ""), fight.getString("advise", ""),
                    fight.getInt("chipItem", 0), fight.getInt("chipCount", 0),
                    stat(fight, "life"), stat(fight, "attack"), stat(fight, "defense"),
                    stat(fight, "speed"), stat(fight, "hit"));
            // Fights keep file order in the list, and a repeated id keeps the later row in the id
            // map.
            data.signStoneFights.add(entry);
            data.signStoneFightsById.put(entry.id(), entry);
        }
        for (JsonValue mage = child(root, "famousMages"); mage != null; mage = mage.next) {
            List<FamousMageStep> steps = new ArrayList<>();
            // Promotion steps are read per mage, with job defaulting to -1.
            for (JsonValue step = child(mage, "steps"); step != null; step = step.next) {
                steps.add(new FamousMageStep(step.getInt("role", 0), step.getInt("rank", 0),
                        step.getInt("job", -1), step.getInt("int", 0), step.getInt("mnd", 0),
                        step.getInt("dex", 0)));
            }
            data.famousMages.add(new FamousMage(mage.getInt("mage", 0), mage.getInt("limitLevel", 0),
                    mage.getInt("itemId", 0), mage.getInt("itemNum", 0), mage.getInt("fame", 0),
                    mage.getInt("bornSkill", 0), mage.getString("story", ""),
                    mage.getInt("maxRank", 0), steps));
        }
        for (JsonValue offer = child(root, "tavernOffers"); offer != null; offer = offer.next) {
            // Growth values are read from the same row into a nested RoleGrowth.
            data.tavernOffers.add(new TavernOffer(offer.getInt("mage", 0), offer.getInt("level", 0),
                    offer.getInt("page", 0), offer.getInt("mageRank", 0), offer.getInt("silver", 0),
                    offer.getInt("pointType", 0), offer.getInt("points", 0), offer.getInt("hp", 0),
                    offer.getInt("int", 0), offer.getInt("mnd", 0), offer.getInt("dex", 0),
                    offer.getInt("fame", 0), offer.getInt("subType", 0),
                    new RoleGrowth(
                            offer.getInt("start", 0), offer.getInt("intAdds", 0),
                            offer.getInt("mndAdds", 0), offer.getInt("dexAdds", 0),
                            offer.getInt("hpAdds", 0), offer.getInt("born", 0))));
        }
        for (JsonValue lot = child(root, "tavernLots"); lot != null; lot = lot.next) {
            TavernLot entry = new TavernLot(lot.getInt("mage", 0), lot.getInt("startPrice", 0),
                    lot.getInt("int", 0), lot.getInt("mnd", 0), lot.getInt("dex", 0));
            // Lots are keyed by mage; a repeated mage keeps the later row.
            data.tavernLots.put(entry.mage(), entry);
        }
        for (JsonValue game = child(root, "tavernGames"); game != null; game = game.next) {
            TavernGame entry = new TavernGame(game.getInt("type", 0), game.getInt("silver", 0),
                    game.getInt("winGold", 0), game.getInt("autoSilver", 0), game.getInt("autoVip", 0),
                    game.getInt("autoWinGold", 0), game.getInt("autoWinVip", 0),
                    ints(game.get("tickets")));
            data.tavernGames.put(entry.type(), entry);
        }
        for (JsonValue time = child(root, "timeGift"); time != null; time = time.next) {
            List<TimeGiftReward> gift
                    = new ArrayList<>();
            // Each time gift carries its item list in file order.
            for (JsonValue item = child(time, "items"); item != null; item = item.next) {
                gift.add(new TimeGiftReward(
                        item.getInt("item", 0), item.getInt("count", 0)));
            }
            int id = time.getInt("id", 0);
            data.timeGifts.put(id, new TimeGiftConfig(id, time.getInt("minutes", 0), gift));
        }
        for (JsonValue symbol = child(root, "laba"); symbol != null; symbol = symbol.next) {
            LabaSymbol entry = new LabaSymbol(symbol.getInt("id", 0), symbol.getInt("type", 0),
                    symbol.getString("name", ""), symbol.getInt("count", 0));
            data.labaSymbols.put(entry.id(), entry);
            // The last symbol row of a given type decides that type's name.
            data.labaTypeNames.put(entry.type(), entry.name());
        }
        for (JsonValue offer = child(root, "stoneExchange"); offer != null; offer = offer.next) {
            data.stoneExchangeOffers.add(new StoneExchangeOffer(offer.getInt("id", 0),
                    offer.getInt("rune", 0), offer.getString("runeName", ""),
                    offer.getInt("costItem", 0), offer.getInt("costCount", 0),
                    offer.getInt("convertTower", 0)));
        }
        for (JsonValue price = child(root, "itemChange"); price != null; price = price.next) {
            data.itemChanges.put(price.getInt("id", 0), new CrystalShopPrice(price.getInt("id", 0),
                    price.getInt("icon", 0), price.getInt("silver", 0), price.getInt("gold", 0),
                    price.getInt("honor", 0)));
        }
        for (JsonValue activity = child(root, "activity"); activity != null; activity = activity.next) {
            data.activities.put(activity.getInt("id", 0), new ActivityConfig(activity.getInt("id", 0),
                    activity.getString("name", ""), activity.getString("desc", ""),
                    activity.getString("rule", ""), activity.getInt("sort", 0),
                    activity.getInt("alarm", 0), activity.getInt("startLv", 0),
                    activity.getInt("icon", 0), activity.getInt("hasInfo", 0)));
        }
        // The map keys by mapId, not by the boss id.
        for (JsonValue boss = child(root, "boss"); boss != null; boss = boss.next) {
            data.bosses.put(boss.getInt("mapId", 0), new BossFight(boss.getInt("id", 0),
                    boss.getInt("mapId", 0), boss.getInt("enemy", 0), boss.getInt("fightTime", 0)));
        }
        // type defaults to 1.
        for (JsonValue shop = child(root, "street"); shop != null; shop = shop.next) {
            data.streetShops.add(new StreetShopConfig(shop.getInt("streetId", 0), shop.getInt("shopId", 0),
                    shop.getInt("level", 0), shop.getInt("capLv", 0), shop.getInt("capLf", 0),
                    shop.getInt("moneyType", 0), shop.getInt("count", 0), shop.getInt("moneyType1", 0),
                    shop.getInt("count1", 0), shop.getInt("maxTime", 0), shop.getString("name", ""),
                    shop.getInt("x", 0), shop.getInt("y", 0), shop.getInt("type", 1),
                    shop.getString("captureM", ""), shop.getString("captureS", ""),
                    shop.getString("captureO", "")));
        }
        for (JsonValue stage = child(root, "proSend"); stage != null; stage = stage.next) {
            data.protectStages.add(new ProtectStage(stage.getInt("level", 0), stage.getInt("silver", 0),
                    stage.getInt("crystal", 0), stage.getInt("fame", 0), ints(stage, "rewards")));
        }
        for (JsonValue rank = child(root, "warRanks"); rank != null; rank = rank.next) {
            data.warRanks.add(new GrinderRankStep(
                    rank.getInt("rank", 0), rank.getInt("killing", 0)));
        }
        JsonValue war = root.get("warCosts");
        if (war != null) data.grinderCosts = new GrinderCosts(war.getInt("healGold", 0),
                war.getInt("inspireGold", 0), war.getInt("inspireTenGold", 0),
                war.getInt("inspirePercent", 0), war.getInt("inspireMax", 0), ints(war, "comboItems"));
        // Gift ids and capDays default to -1; chestDrops is read as one int array per chest.
        for (JsonValue tier = child(root, "siegeRewards"); tier != null; tier = tier.next) {
            data.siegeRewards.add(new SiegeRewardTier(tier.getInt("rank", 0),
                    tier.getInt("scoreFrom", 0), tier.getInt("scoreTo", 0),
                    tier.getInt("guildExp", 0),
                    tier.getInt("attackerGift", -1),
                    tier.getInt("defenderGift", -1),
                    tier.getInt("capDays", -1),
                    tier.getInt("vit", 0),
                    tier.getInt("holdExp", 0), ints(tier, "chests"), ints(tier, "giftDrop"),
                    intRows(tier, "chestDrops")));
        }
        JsonValue siege = root.get("siegeCosts");
        if (siege != null) data.siegeCosts = new SiegeCosts(
                siege.getInt("clearDeathCdGold", 0), siege.getInt("clearBossCdGold", 0),
                siege.getInt("bombSkillId", 0), floats(siege, "dayMultipliers"));
        JsonValue boss = root.get("bossCosts");
        if (boss != null) data.bossCosts = new BossCosts(
                boss.getInt("excitePercent", 0), boss.getInt("exciteMax", 0),
                boss.getInt("exciteGold", 0), boss.getInt("clearCooldownGold", 0));
        for (JsonValue tier = child(root, "combineServer"); tier != null; tier = tier.next) {
            data.heFuTiers.add(new HeFuTier(
                    tier.getInt("id", 0), tier.getInt("totalCost", 0), ints(tier, "items")));
        }
        for (JsonValue tier = child(root, "expense"); tier != null; tier = tier.next) {
            data.expenseTiers.add(new ExpenseTier(
                    tier.getInt("id", 0), tier.getInt("totalExpense", 0), ints(tier, "items")));
        }
        for (JsonValue tier = child(root, "levelAct"); tier != null; tier = tier.next) {
            data.levelActTiers.add(new LevelActTier(
                    tier.getInt("no", 0), tier.getInt("start", 0), tier.getInt("end", 0),
                    ints(tier, "items")));
        }
        for (JsonValue tier = child(root, "fightAct"); tier != null; tier = tier.next) {
            data.fightActTiers.add(new FightActTier(
                    tier.getInt("no", 0), tier.getInt("value", 0), ints(tier, "items")));
        }
        for (JsonValue tier = child(root, "activityRecharge"); tier != null; tier = tier.next) {
            data.rechargeTiers.add(new RechargeTier(
                    tier.getInt("id", 0), tier.getInt("min", 0), ints(tier, "items")));
        }
        // The signStoneCosts block fills act1Costs.
        JsonValue act1 = root.get("signStoneCosts");
        if (act1 != null) data.act1Costs = new Act1Costs(act1.getInt("cardItem", 0),
                act1.getInt("cardCount", 0), ints(act1, "refreshGold"));
        JsonValue recover = root.get("vitRecover");
        if (recover != null) {
            data.vitRecovery = new VitRecovery(recover.getInt("seconds", 0), recover.getInt("amount", 0));
        }
        // teamDailyLimit is read only inside the limits block and stays 0 without it.
        JsonValue capacities = root.get("limits");
        if (capacities != null) {
            data.limits = new ContainerLimits(capacities.getInt("initBag", 0),
                    capacities.getInt("maxBag", 0), capacities.getInt("initStore", 0),
                    capacities.getInt("maxStore", 0));
            data.teamDailyLimit = capacities.getInt("teamDaily", 0);
        }
        data.maxElementLevel = root.getInt("maxElementLevel", 0);
        data.elementUpgradePct = root.getInt("elementUpgradePct", 0);
        JsonValue slots = root.get("slotPrices");
        if (slots != null) {
            // Контейнер 0 — сумка, 1 — хранилище.
            data.bagSlotPrices = ints(slots.get("bag"));
            data.storeSlotPrices = ints(slots.get("store"));
        }
        // The instance returned here may still be extended by load's add-on steps.
        return data;
    }

    /**
     * Absent arrays become empty arrays, so callers never see null.
     */
    private static int[] ints(JsonValue array) {
        return array == null ? new int[0] : array.asIntArray();
    }

    /**
     * Maps the 16 positions straight into the constructor; any other length gives null.
     */
    private static RoleProfile profileOf(int[] values) {
        if (values.length != PROFILE_LENGTH) return null;
        return new RoleProfile(values[0], values[1], values[2], values[3],
                values[4], values[5], values[6], values[7], values[8], values[9], values[10],
                values[11], values[12], values[13], values[14], values[15]);
    }

    /**
     * Returns the first child of the named value, the head of libGDX's linked child list that
     * callers walk with next; a missing name gives null.
     */
    private static JsonValue child(JsonValue root, String name) {
        JsonValue array = root.get(name);
        return array == null ? null : array.child;
    }

    /**
     * An absent action becomes AvatarAction.NONE; this form also reads fps.
     */
    private static AvatarAction action(JsonValue avatar, String name) {
        JsonValue action = avatar.get(name);
        if (action == null) return AvatarAction.NONE;
        return new AvatarAction(action.getString("path", ""), action.getInt("frameTime", 0),
                action.getInt("frameCount", 0), action.getBoolean("built", false),
                action.getFloat("fps", 0F));
    }

    /**
     * Unlike action, each entry is built without fps and carries a layer; an absent list gives an
     * empty list.
     */
    private static List<EffectAnimation> animations(JsonValue effect, String name) {
        List<EffectAnimation> animations = new ArrayList<>();
        for (JsonValue child = child(effect, name); child != null; child = child.next) {
            animations.add(new EffectAnimation(new AvatarAction(child.getString("path", ""),
                    child.getInt("frameTime", 0), child.getInt("frameCount", 0),
                    child.getBoolean("built", false)), child.getInt("layer", 0)));
        }
        return animations;
    }

    private static float[] floats(JsonValue avatar, String name) {
        JsonValue array = avatar.get(name);
        return array == null ? new float[0] : array.asFloatArray();
    }

    private static int[] ints(JsonValue owner, String name) {
        JsonValue array = owner.get(name);
        return array == null ? new int[0] : array.asIntArray();
    }

    /** Массив массивов целых; нет поля — пустой массив. */
    private static int[][] intRows(JsonValue owner, String name) {
        JsonValue array = owner.get(name);
        if (array == null) return new int[0][];
        // Sized from the child count, and each child is converted with asIntArray.
        int[][] rows = new int[array.size][];
        int row = 0;
        for (JsonValue child = array.child; child != null; child = child.next) rows[row++] = child.asIntArray();
        return rows;
    }

    private static String[] strings(JsonValue owner, String name) {
        JsonValue array = owner.get(name);
        return array == null ? new String[0] : array.asStringArray();
    }

    /** Пара чисел характеристики; меньше двух чисел — {@code Stat.NONE}. */
    private static SignStoneFight.Stat stat(JsonValue fight, String name) {
        int[] pair = ints(fight, name);
        return pair.length < 2 ? SignStoneFight.Stat.NONE
                : new SignStoneFight.Stat(pair[0], pair[1]);
    }

    /**
     * An absent object gives an empty path.
     */
    private static String path(JsonValue action) {
        return action != null ? action.getString("path", "") : "";
    }

    /**
     * An absent object gives frame time 0.
     */
    private static int frameTime(JsonValue action) {
        return action != null ? action.getInt("frameTime", 0) : 0;
    }

    @Override
    public int avatarIdOfRole(int roleId) {
        // Unknown roles give 0, the same value stored for roles without an avatar.
        Integer avatarId = roleAvatars.get(roleId);
        return avatarId == null ? 0 : avatarId;
    }

    @Override
    public String headOfRole(int roleId) {
        RoleConfig config = roles.get(roleId);
        return config == null ? "" : config.head();
    }

    @Override
    public MapConfig map(int mapId) {
        return maps.get(mapId);
    }

    @Override
    public List<WorldMapPoint> worldMapPoints() {
        // A read-only view of the live list.
        return Collections.unmodifiableList(worldMap);
    }

    @Override
    public WorldMapPoint worldMapPoint(int mapId) {
        return worldMapByMap.get(mapId);
    }

    @Override
    public List<MapNpc> npcsOnMap(int mapId) {
        List<MapNpc> onMap = npcsByMap.get(mapId);
        return onMap == null ? Collections.<MapNpc>emptyList()
                : Collections.unmodifiableList(onMap);
    }

    @Override
    public MapNpc npc(int npcId) {
        return npcsById.get(npcId);
    }

    @Override
    public DialogNode dialog(int dialogId) {
        return dialogs.get(dialogId);
    }

    @Override
    public MissionInfo mission(int missionId) {
        return missions.get(missionId);
    }

    @Override
    public MissionInfo missionOpeningModule(int moduleId) {
        // Two lookups, module to mission id and then mission; null when no mission opens the
        // module.
        Integer missionId = missionsOpeningModule.get(moduleId);
        return missionId == null ? null : missions.get(missionId);
    }

    @Override
    public EnemyInfo enemy(int enemyId) {
        return enemies.get(enemyId);
    }

    @Override
    public InstanceInfo instance(int instanceId) {
        return instances.get(instanceId);
    }

    @Override
    public List<InstanceInfo> instancesOfChapter(int chapterId) {
        List<InstanceInfo> inChapter = instancesByChapter.get(chapterId);
        // Returns the stored list itself, or an empty list for unknown chapters.
        return inChapter == null ? Collections.<InstanceInfo>emptyList() : inChapter;
    }

    @Override
    public List<InstanceInfo> normalInstances() {
        // Rebuilt on every call from the sorted ids, so the result ascends by id.
        List<InstanceInfo> result = new ArrayList<>(normalInstanceIds.length);
        for (int i = 0; i < normalInstanceIds.length; i++) {
            result.add(instances.get(normalInstanceIds[i]));
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public List<InstanceInfo> groupInstances() {
        // Already sorted by id in parse and returned without a wrapper.
        return groupInstances;
    }

    @Override
    public List<InstanceInfo> protectInstances() {
        return Collections.unmodifiableList(protectInstances);
    }

    @Override
    public List<ProtectStage> protectStages() {
        return Collections.unmodifiableList(protectStages);
    }

    @Override
    public List<GrinderRankStep> warRanks() {
        return Collections.unmodifiableList(warRanks);
    }

    @Override
    public GrinderCosts grinderCosts() {
        return grinderCosts;
    }

    @Override
    public List<SiegeRewardTier> siegeRewards() {
        return Collections.unmodifiableList(siegeRewards);
    }

    @Override
    public SiegeCosts siegeCosts() {
        return siegeCosts;
    }

    @Override
    public int teamDailyLimit() {
        return teamDailyLimit;
    }

    @Override
    public List<InstanceInfo> eliteInstances() {
        return Collections.unmodifiableList(eliteInstances);
    }

    @Override
    public List<TowerRoom> towerFloor(int floor) {
        List<TowerRoom> rooms = towerFloors.get(floor);
        return rooms == null ? Collections.<TowerRoom>emptyList() : rooms;
    }

    @Override
    public int towerFloorCount() {
        return towerFloorCount;
    }

    @Override
    public List<ArenaReward> arenaWinChests() {
        return Collections.unmodifiableList(arenaChests);
    }

    @Override
    public List<SignDay> signDays() {
        return Collections.unmodifiableList(signDays);
    }

    @Override
    public List<ArenaReward> arenaRankRewards() {
        return Collections.unmodifiableList(arenaRankRewards);
    }

    @Override
    public ArenaReward arenaRankReward(int place) {
        // Linear scan in rankFrom order; the first row covering the place wins, and null means no
        // row covers it.
        for (int i = 0; i < arenaRankRewards.size(); i++) {
            ArenaReward award = arenaRankRewards.get(i);
            if (award.coversPlace(place)) return award;
        }
        return null;
    }

    private void indexInstances() {
        // The array is sized for every instance and trimmed to the class-0 count.
        int[] normal = new int[instances.size()];
        int count = 0;
        int first = Integer.MAX_VALUE;
        for (InstanceInfo instance : instances.values()) {
            // The lowest id is taken over all classes, not only class 0, and becomes 0 for an
            // empty catalog.
            if (instance.id() < first) first = instance.id();
            if (instance.clazz() == 0) normal[count++] = instance.id();
        }
        normalInstanceIds = Arrays.copyOf(normal, count);
        Arrays.sort(normalInstanceIds);
        firstInstanceId = first == Integer.MAX_VALUE ? 0 : first;
    }

    /** Следующий по номеру обычный бой; 0, если номера нет среди обычных боёв или он последний. */
    @Override
    public int nextInstanceId(int afterInstanceId) {
        // Example with normal ids {101, 102, 105}: after 102 gives 105, after 105 gives 0, and
        // after 103, which is absent, gives 0.
        int index = Arrays.binarySearch(normalInstanceIds, afterInstanceId);
        return index >= 0 && index + 1 < normalInstanceIds.length ? normalInstanceIds[index + 1] : 0;
    }

    /**
     * Set by indexInstances during parse; 0 when there are no instances.
     */
    private int firstInstanceId;

    @Override
    public int firstInstanceId() {
        return firstInstanceId;
    }

    @Override
    public ChapterConfig chapter(int chapterId) {
        return chapters.get(chapterId);
    }

    @Override
    public AvatarConfig avatar(int avatarId) {
        return avatars.get(avatarId);
    }

    @Override
    public EffectConfig effect(int effectId) {
        return effects.get(effectId);
    }

    @Override
    public int shortIconOfModule(int moduleId) {
        Integer icon = moduleIcons.get(moduleId);
        return icon == null ? -1 : icon;
    }

    @Override
    public FunctionConfig function(int functionId) {
        return functions.get(functionId);
    }

    @Override
    public ItemConfig item(int itemId) {
        return items.get(itemId);
    }

    @Override
    public FuseRecipe fuseRecipe(int recipeId) {
        return fuseRecipes.get(recipeId);
    }

    @Override
    public ForgeRecipe forgeRecipe(int recipeId) {
        return forgeRecipes.get(recipeId);
    }

    @Override
    public ForgeRecipe forgeRecipeByResult(int itemId) {
        return forgeByResult.get(itemId);
    }

    @Override
    public ItemConfig forgeBlueprint(int recipeId) {
        return forgeBlueprints.get(recipeId);
    }

    @Override
    public GemConfig gem(int itemId) {
        return gems.get(itemId);
    }

    @Override
    public StarKeyConfig starKey(int entId) {
        return starKeys.get(entId);
    }

    @Override
    public StarKeyLevels starKeyLevels(int type) {
        return starKeyLevels.get(type);
    }

    @Override
    public List<StarKeyConfig> starKeyShelf() {
        return starKeyShelf;
    }

    @Override
    public int starKeyExpSilver() {
        return starKeyExpSilver;
    }

    @Override
    public int starKeyExpRow() {
        return starKeyExpRow;
    }

    @Override
    public StarKeyPrize starKeyPrize(int index) {
        return starKeyPrizes.get(index);
    }

    @Override
    public TurntableCost turntableCost(int table) {
        // Out-of-range indexes give null rather than throwing.
        return table >= 0 && table < turntableCosts.length ? turntableCosts[table] : null;
    }

    @Override
    public int turnBagSize() {
        return turnBagSize;
    }

    @Override
    public StarSpiritConfig starSpirit(int id) {
        return starSpirits.get(id);
    }

    @Override
    public List<StarSpiritConfig> starSpirits() {
        return Collections.unmodifiableList(starSpiritList);
    }

    @Override
    public int starSpiritLevelSoul(int level) {
        Integer need = starSpiritSouls.get(level);
        return need == null ? 0 : need;
    }

    @Override
    public int keyBagSize() {
        return keyBagSize;
    }

    @Override
    public int starSpiritOpenLevel() {
        return starSpiritOpenLevel;
    }

    @Override
    public int keySlotCount() {
        return keySlotCount;
    }

    @Override
    public int keySlotGapLevel() {
        return keySlotGapLevel;
    }

    @Override
    public int[] skillPowerUp() {
        return skillPowerUp;
    }

    @Override
    public int fightPointNorm(int level) {
        // Level 0 and negative levels give 0 even when fightPoints[0] is set; with five entries
        // only levels 1 to 4 are readable.
        return level > 0 && level < fightPoints.length ? fightPoints[level] : 0;
    }

    @Override
    public int wheelReward(int cell) {
        // Cells outside the array give 0.
        return cell >= 0 && cell < wheelRewards.length ? wheelRewards[cell] : 0;
    }

    @Override
    public int wheelCellCount() {
        return wheelRewards.length;
    }

    @Override
    public String randomName(int index) {
        // An index outside the list gives an empty string.
        return index >= 0 && index < randomNames.length ? randomNames[index] : "";
    }

    @Override
    public int randomNameCount() {
        return randomNames.length;
    }

    @Override
    public ElementConfig element(int elementId) {
        return elements.get(elementId);
    }

    @Override
    public int maxElementLevel() {
        return maxElementLevel;
    }

    @Override
    public int elementUpgradePct() {
        return elementUpgradePct;
    }

    @Override
    public int quickFightVip() {
        return quickFightVip;
    }

    @Override
    public int instanceVitCost() {
        return instanceVitCost;
    }

    @Override
    public PropertyEffect property(int propertyId) {
        return properties.get(propertyId);
    }

    @Override
    public ForgeCosts forgeCosts() {
        return forgeCosts;
    }

    @Override
    public BountyCosts bountyCosts() {
        return bountyCosts;
    }

    @Override
    public MineCosts mineCosts() {
        return mineCosts;
    }

    @Override
    public ChatCosts chatCosts() {
        return chatCosts;
    }

    @Override
    public TreeCosts treeCosts() {
        return treeCosts;
    }

    @Override
    public List<FlowerBouquet> flowerBouquets() {
        return flowerBouquets;
    }

    @Override
    public Farmer farmer(int seedType) {
        return farmers.get(seedType);
    }

    @Override
    public int farmerCount() {
        // Counts distinct seed types, since farmers are keyed by seed type.
        return farmers.size();
    }

    @Override
    public FarmCosts farmCosts() {
        return farmCosts;
    }

    @Override
    public DragonQuestion dragonQuestion(int questionId) {
        return dragonQuestions.get(questionId);
    }

    @Override
    public List<DragonAnswer>
            dragonAnswers(int questionId) {
        List<DragonAnswer> variants
                = dragonAnswers.get(questionId);
        // The stored list itself, or an empty list for unknown questions.
        return variants == null ? Collections.<DragonAnswer>emptyList()
                : variants;
    }

    @Override
    public DragonCosts dragonCosts() {
        return dragonCosts;
    }

    @Override
    public FirstCashGift firstCashGift(int rank) {
        // First row with a matching rank in file order; null when none.
        for (int i = 0; i < firstCashGifts.size(); i++) {
            FirstCashGift gift = firstCashGifts.get(i);
            if (gift.rank() == rank) return gift;
        }
        return null;
    }

    @Override
    public LevelGift levelGift(int level) {
        // First row with a matching level in file order; null when none.
        for (int i = 0; i < levelGifts.size(); i++) {
            LevelGift gift = levelGifts.get(i);
            if (gift.level() == level) return gift;
        }
        return null;
    }

    @Override
    public GuildCosts guildCosts() {
        return guildCosts;
    }

    @Override
    public GuildWelfarePack guildWelfarePack(int level) {
        return guildWelfare.get(level);
    }

    @Override
    public GuildLevel guildLevel(int level) {
        return guildLevels.get(level);
    }

    @Override
    public GuildBuff guildBuff(int id) {
        return guildBuffs.get(id);
    }

    @Override
    public GuildParty guildParty() {
        return guildParty;
    }

    @Override
    public List<String> guildIcons() {
        return guildIcons;
    }

    @Override
    public int runeRingCost(int realLevel) {
        // Levels without a stone row cost 0.
        Integer cost = runeRingCosts.get(realLevel);
        return cost == null ? 0 : cost;
    }

    @Override
    public int maxRuneRingLevel() {
        return maxRuneRingLevel;
    }

    @Override
    public List<SignStoneFight> signStoneFights() {
        return signStoneFights;
    }

    @Override
    public SignStoneFight signStoneFight(int fightId) {
        return signStoneFightsById.get(fightId);
    }

    @Override
    public List<StoneExchangeOffer> stoneExchangeOffers() {
        return stoneExchangeOffers;
    }

    @Override
    public List<FamousMage> famousMages() {
        return famousMages;
    }

    @Override
    public List<TavernOffer> tavernOffers() {
        return tavernOffers;
    }

    @Override
    public TavernLot tavernLot(int mage) {
        return tavernLots.get(mage);
    }

    @Override
    public TavernGame tavernGame(int type) {
        return tavernGames.get(type);
    }

    @Override
    public CrystalShopPrice itemChange(int id) {
        return itemChanges.get(id);
    }

    @Override
    public TimeGiftConfig timeGift(int giftId) {
        return timeGifts.get(giftId);
    }

    @Override
    public LabaSymbol labaSymbol(int symbolId) {
        return labaSymbols.get(symbolId);
    }

    @Override
    public String labaTypeName(int type) {
        String name = labaTypeNames.get(type);
        // Unknown types give an empty string.
        return name == null ? "" : name;
    }

    @Override
    public ActivityConfig activity(int id) {
        return activities.get(id);
    }

    @Override
    public BossFight bossFight(int mapId) {
        // Looked up by map id, matching the parse key.
        return bosses.get(mapId);
    }

    @Override
    public BossCosts bossCosts() {
        return bossCosts;
    }

    @Override
    public List<StreetShopConfig> streetShops() {
        return streetShops;
    }

    @Override
    public List<HeFuTier> heFuTiers() {
        return heFuTiers;
    }

    @Override
    public List<ExpenseTier> expenseTiers() {
        return expenseTiers;
    }

    @Override
    public List<LevelActTier> levelActTiers() {
        return levelActTiers;
    }

    @Override
    public List<FightActTier> fightActTiers() {
        return fightActTiers;
    }

    @Override
    public List<RechargeTier> rechargeTiers() {
        return rechargeTiers;
    }

    @Override
    public Act1Costs act1Costs() {
        return act1Costs;
    }

    @Override
    public SkillConfig skill(int skillId) {
        return skills.get(skillId);
    }

    @Override
    public SkillEffectConfig skillEffect(int effectId) {
        SkillEffectConfig config = skillEffects.get(effectId);
        // Unknown effects give SkillEffectConfig.NONE, never null.
        return config == null ? SkillEffectConfig.NONE : config;
    }

    @Override
    public StateConfig state(int stateId) {
        StateConfig config = states.get(stateId);
        // Unknown states get a new blank record carrying the requested id on every call, never
        // null.
        return config == null
                ? new StateConfig(
                        stateId, "", 0, AvatarAction.NONE, Collections.emptyList())
                : config;
    }

    @Override
    public RoleConfig role(int roleId) {
        return roles.get(roleId);
    }

    @Override
    public RoleProfile roleProfile(int roleId) {
        return roleProfiles.get(roleId);
    }

    @Override
    public JobRates jobRates(int job) {
        JobRates config = jobs.get(job);
        // Unknown jobs give JobRates.NONE.
        return config == null ? JobRates.NONE : config;
    }

    @Override
    public RecastMode recastMode(int mode) {
        return recastModes.get(mode);
    }

    @Override
    public BornSkillConfig bornSkill(int bornSkillId) {
        return bornSkills.get(bornSkillId);
    }

    @Override
    public int[] talentSlotLevels() {
        // Returns a copy, so callers cannot change the stored thresholds.
        return talentSlotLevels.clone();
    }

    @Override
    public List<VitOffer> vitOffers() {
        return Collections.unmodifiableList(vitOffers);
    }

    @Override
    public List<VipLevelConfig> vipLevels() {
        return Collections.unmodifiableList(vipLevels);
    }

    @Override
    public AfkMapConfig afkMap(int mapId) {
        return afkMaps.get(mapId);
    }

    @Override
    public List<MagicPositionNode> magicPositionNodes() {
        return Collections.unmodifiableList(magicPositionNodes);
    }

    @Override
    public MagicPositionStep magicPositionStep(int level) {
        return magicPositionSteps.get(level);
    }

    @Override
    public List<FameStep> fameSteps() {
        return Collections.unmodifiableList(fameSteps);
    }

    @Override
    public List<ShopOffer> shopOffers() {
        return Collections.unmodifiableList(shopOffers);
    }

    @Override
    public List<MagicShopOffer> magicShopOffers() {
        return Collections.unmodifiableList(magicShopOffers);
    }

    @Override
    public List<NpcShopOffer> npcShopOffers() {
        return Collections.unmodifiableList(npcShopOffers);
    }

    @Override
    public PetConfig pet(int petId) {
        return petsById.get(petId);
    }

    @Override
    public List<PetConfig> pets() {
        return Collections.unmodifiableList(pets);
    }

    @Override
    public int petMaxExp(int lvEntId) {
        Integer exp = petMaxExp.get(lvEntId);
        return exp == null ? 0 : exp;
    }

    @Override
    public PetTrainConfig petTrain(int mode) {
        return petTrain.get(mode);
    }

    @Override
    public PetWingUpgrade petWingUpgrade(int type, int wingLevel) {
        // First row of the type whose range covers the level; if none covers it, the first row of
        // that type in file order; null when the type has no rows.
        PetWingUpgrade fallback = null;
        for (PetWingUpgrade config : petWings) {
            if (config.type() != type) continue;
            if (config.covers(wingLevel)) return config;
            if (fallback == null) fallback = config;
        }
        return fallback;
    }

    @Override
    public PetWingStep petWingStep(int petId, int wingLevel) {
        return petWingSteps.get(petWingKey(petId, wingLevel));
    }

    /**
     * Joins the two numbers with an underscore, for example 12 and 3 give "12_3", matching the
     * keys built in parse.
     */
    private static String petWingKey(int petId, int wingLevel) {
        return petId + "_" + wingLevel;
    }

    @Override
    public RolePromotion rolePromotion(int roleId) {
        return promotions.get(roleId);
    }

    @Override
    public int rankBackground(int rank) {
        // Ranks without a background give 0.
        Integer background = rankBackgrounds.get(rank);
        return background == null ? 0 : background;
    }

    @Override
    public String roleStory(int roleId) {
        String name = roleStories.get(roleId);
        return name == null ? "" : name;
    }

    @Override
    public String roleStoryPortrait(int roleId) {
        String name = roleStoryPortraits.get(roleId);
        return name == null ? "" : name;
    }

    @Override
    public StoryDialog story(int storyId) {
        return stories.get(storyId);
    }

    @Override
    public List<AchievementConfig> achievements() {
        return Collections.unmodifiableList(achievements);
    }

    @Override
    public int instanceStoryBefore(int instanceId) {
        // 0 when the instance has no story entry; the array always holds two entries.
        int[] story = instanceStories.get(instanceId);
        return story == null ? 0 : story[0];
    }

    @Override
    public int instanceStoryAfter(int instanceId) {
        int[] story = instanceStories.get(instanceId);
        return story == null ? 0 : story[1];
    }

    @Override
    public List<RecastName> recastNames() {
        return Collections.unmodifiableList(recastNames);
    }

    @Override
    public int potentialSilverCost() {
        return potentialSilver;
    }

    @Override
    public String moduleLockText(int moduleId) {
        String text = moduleLocks.get(moduleId);
        return text == null ? "" : text;
    }

    @Override
    public GuideStep guideStep(int id) {
        return guideSteps.get(id);
    }

    @Override
    public int moduleGuideStart(int moduleId) {
        Integer start = moduleGuides.get(moduleId);
        // Unknown modules give -2, the same default parse stores for rows without a guide.
        return start == null ? -2 : start;
    }

    @Override
    public String moduleCardImage(int moduleId) {
        String name = moduleImages.get(moduleId);
        return name == null ? "" : name;
    }

    @Override
    public VitRecovery vitRecovery() {
        return vitRecovery;
    }

    @Override
    public ContainerLimits limits() {
        return limits;
    }

    @Override
    public int[] slotPrices(int container) {
        // Container 0 is the bag and 1 the store, each returned as a copy; any other number gives
        // an empty array.
        if (container == 0) return bagSlotPrices.clone();
        if (container == 1) return storeSlotPrices.clone();
        return new int[0];
    }
}
